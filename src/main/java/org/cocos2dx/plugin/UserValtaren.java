/*
 * User plugin that starts the Valtaren platform through ValtarenWrapper and passes login and
 * logout on to it, reporting results through UserWrapper.onActionResult. A successful login stores
 * the platform user id, which getSessionID then returns, and a successful logout clears it back to
 * an empty string. A failed login reports the init failure message ValtarenWrapper saved in fail
 * if there is one, or else "fail".
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.util.Log;

import com.valtaren.libs.callback.RKLoginCallback;
import com.valtaren.libs.callback.RKLogoutCallback;
import com.valtaren.libs.entity.RKUser;
import com.valtaren.libs.platform.RKPlatformManager;

import java.util.Hashtable;

public class UserValtaren implements InterfaceUser{
	private static Context mContext = null;
	protected static String TAG = "UserValtaren";
	protected static String uid = "";
	public static InterfaceUser mAdapter = null;
	/**
	 * Set by ValtarenWrapper when platform init fails, and read when reporting a login failure.
	 */
	public static String fail = null;
	private static boolean isDebug = false;
	protected static void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
        e.printStackTrace();
    }
	protected static void LogD(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }
	public UserValtaren(Context context) {
        mContext = context;
        mAdapter = this;
        
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		// Only the first call actually starts init; ValtarenWrapper ignores later calls while init
		// is pending or has already succeeded.
		ValtarenWrapper.initSDK(mContext,cpInfo,isDebug);
	}

	@Override
	public void login() {
		// Login is started on the main thread, while logout below is called on the caller's
		// thread.
		PluginWrapper.runOnMainThread(new Runnable() {
			public void run() {
				RKPlatformManager.getManager().rkLogin(mContext,new RKLoginCallback(){


					@Override
					public void onSuccess(RKUser user) {
						LogD("登陆成功"+user.getUid());
						uid = user.getUid();
						UserWrapper.onActionResult(mAdapter,UserWrapper.ACTION_RET_LOGIN_SUCCEED,"success");	
						
					}

					@Override
					public void onFail(String msg) {
						LogD("登陆失败"+msg);
						if (fail != null) 
						UserWrapper.onActionResult(mAdapter,UserWrapper.ACTION_RET_LOGIN_FAILED,fail);	
						else
							UserWrapper.onActionResult(mAdapter,UserWrapper.ACTION_RET_LOGIN_FAILED,"fail");	
					}
					
				});

			}

		});
		
	}

	@Override
	public void logout() {
		RKPlatformManager.getManager().rkLogout(mContext, new RKLogoutCallback() {
			
			@Override
			public void onSuccess(String msg) {
				LogD("注销成功!");
				uid = "";
				UserWrapper.onActionResult(mAdapter,UserWrapper.ACTION_RET_LOGOUT_SUCCEED,"success");
			}
			
			@Override
			public void onFail(String failMsg) {
				// A failed logout is only logged, and the game receives no result for it.
				LogD("注销失败!");
				
			}
		});
		
	}
	
	@Override
	public boolean isLogined() {
		return false;
	}

	@Override
	public String getSessionID() {
		LogD("getSessionID() invoked!");
		// Empty before any successful login and after logout.
		return uid;
	}

	public String getAccessToken() {
		LogD("需要登录验证 返回token 不验证返回空");
		return "";
		
	}

	@Override
	public void setDebugMode(boolean debug) {
		isDebug = debug;
		
	}

	@Override
	public String getPluginVersion() {
		return "1";
	}

	@Override
	public String getSDKVersion() {
		return ValtarenWrapper.getSDKVersion();
	}

}
