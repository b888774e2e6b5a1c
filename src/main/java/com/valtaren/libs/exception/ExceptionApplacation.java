/*
 * Application subclass that sets up the global crash handler when the app process starts.
 */
package com.valtaren.libs.exception;

import android.app.Application;

/**
 * 全局异常初始化
 */
public class ExceptionApplacation extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Init runs after super.onCreate, so the handler exists before any activity starts.
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this);
	}
}
