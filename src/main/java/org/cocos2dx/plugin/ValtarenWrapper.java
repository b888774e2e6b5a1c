/*
 * Static helper that starts the Valtaren platform once and ties its lifecycle hooks to the
 * activity. initSDK uses isInited and waitHandle so that only one init runs at a time: a call
 * while waiting, or after success, does nothing. A failure clears both flags, so a later call may
 * try again. The listener it registers also passes activity results to IAPValtaren's billing
 * helper and disposes of that helper on destroy.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.valtaren.libs.callback.RKInitCallback;
import com.valtaren.libs.platform.RKPlatformManager;

import java.util.Hashtable;

import org.json.JSONObject;

public class ValtarenWrapper {
	
	private static boolean isInited = false;
	private static Activity activity;
	public static JSONObject info = new JSONObject();
	public static String appid;
	private static boolean waitHandle = false;
	private static boolean mLogined = false;
	

	public static void initSDK(final Context ctx,final Hashtable<String, String> cpInfo,boolean isDebug) {
		// waitHandle is set before the asynchronous init starts, so a second call made before the
		// callback is skipped.
		if (!isInited && !waitHandle) {
			waitHandle = true;
			try {
				
				// Init always asks for portrait, whatever isLandscape would report.
				int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				
				RKPlatformManager.getManager().rkInit(ctx,orientation ,new RKInitCallback() {

					@Override
					public void onInitSuccess() {
						isInited = true;
						waitHandle = false;
						Log.d("IAPValtaren", "onInitSuccess");
							
					}

					@Override
					public void onInitFailed(String msg) {
						isInited = false;
						waitHandle = false;
						// The failure message is kept so that UserValtaren can report it when a
						// login fails.
						UserValtaren.fail = msg;
						Log.d("IAPValtaren", "onInitFailed");
						
					}
				});
				
				// A listener is added on every call that passes the guard, so each retry after a
				// failure registers one more.
				PluginWrapper.addListener(new PluginListener() {
					@Override
					public void onResume() {
						// ctx is cast to Activity in these hooks, so initSDK must be given an
						// Activity or the hook throws ClassCastException.
						RKPlatformManager.getManager().rkOnResume((Activity)ctx);
						
					}
					
					@Override
					public void onPause() {
						RKPlatformManager.getManager().rkOnPause((Activity)ctx);
					}
					
					@Override
					public void onDestroy() {
						RKPlatformManager.getManager().rkOnDestory((Activity)ctx);
						// The helper is disposed and then set to null, so later billing calls and
						// activity results find no helper.
						if (IAPValtaren.mHelper != null) IAPValtaren.mHelper.dispose();
						IAPValtaren.mHelper = null;
					}
					
					@Override
					public void onCreate() {
						
					}
					
					@Override
					public void onRestoreInstanceState(Bundle outState) {
						
					}
					
					@Override
					public void onSaveInstanceState(Bundle outState) {
						
					}

					@Override
					public void onStart() {
						
					}

					@Override
					public void onRestart() {
						
					}

					@Override
					public void onStop() {
						
					}
					
					@Override
					public void onNewIntent(Intent intent) {
						
					}
					
					@Override
					public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
						 Log.d("IAPValtaren", "onActivityResult(" + requestCode + ", " + resultCode + "," + data + ")");
						 // Returns true only when the billing helper exists and handles the result
						 // itself.
						 return IAPValtaren.mHelper == null ? false : IAPValtaren.mHelper.handleActivityResult(requestCode, resultCode, data);
						
					}

					@Override
					public void onBackPressed() {
						
					}
				});

			} catch (Exception e) {
				// A synchronous failure resets both flags so that a later call can retry.
				isInited = false;
				waitHandle = false;
			}
		}

	}
	

	public static boolean SDKInited() {
		return isInited;
	}

	public static boolean isLandscape(Context ctx) {
	    Configuration config = ctx.getResources().getConfiguration();
	    int orientation = config.orientation;
	    // Any orientation other than landscape or portrait, such as undefined, counts as portrait,
	    // so the method returns false for it.
	    if (orientation != Configuration.ORIENTATION_LANDSCAPE&& orientation != Configuration.ORIENTATION_PORTRAIT) {
	        orientation = Configuration.ORIENTATION_PORTRAIT;
	    }
	    return orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	public static String getSDKVersion() {
		return "2.3.8";

	}

	public static void userLogin() {
		

	}

	public static void userLogout(final Context ctx) {
		mLogined = false;
	}

	public static boolean isLogined() {
		return mLogined;
	}

	public static String getSessionID() {
		// optString returns an empty string for a missing key, so this yields the openid or an
		// empty string.
		return info!=null&&info.optString("openid")!=null?info.optString("openid"):"";
	
	}

}
