/*
 * Process-wide SDK state. The static fields hold flags and callbacks that any screen reads or sets
 * directly. The lazily created singleton holds the screen orientation and the logged-in user.
 */
package com.valtaren.libs.config;

import android.content.pm.ActivityInfo;

import com.valtaren.libs.callback.PayAfterSelectListener;
import com.valtaren.libs.callback.RKLoginCallback;
import com.valtaren.libs.entity.User;

/**
 * SDK的全局状态: flags and callbacks that the screens share, the screen orientation given to rkInit and the
 * user who is logged in now.
 */
public class Config {

	public static boolean isInit = false;
	public static boolean isLogin = false;
	public static boolean isLogout = false;
	public static RKLoginCallback loginCallback = null;
	public static PayAfterSelectListener payAfterSelectListener = null;

	private static Config config = null;

	/**
	 * UNSPECIFIED lets the system choose the orientation until setScreenOrientation is called.
	 * BaseActivity applies this value in every onCreate.
	 */
	private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	/**
	 * Null while no one is logged in.
	 */
	private User currentLoginUser = null;

	private Config() {
	}

	public static Config getConfig() {
		if (config == null) {
			synchronized (Config.class) {
				if (config == null) {
					config = new Config();
				}
			}
		}
		return config;
	}

	public int getScreenOrientation() {
		return screenOrientation;
	}

	public void setScreenOrientation(int screenOrientation) {
		this.screenOrientation = screenOrientation;
	}

	public User getCurrentLoginUser() {
		return currentLoginUser;
	}

	public void setCurrentLoginUser(User currentLoginUser) {
		this.currentLoginUser = currentLoginUser;
	}
}
