package com.valtaren.libs.exception;

import android.content.Context;

import com.valtaren.libs.utils.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 全局异常处理: logs an uncaught exception with where it happened, then hands it to the handler that was installed
 * before (which normally ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance = null;

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (instance == null) {
			synchronized (CrashHandler.class) {
				if (instance == null) {
					instance = new CrashHandler();
				}
			}
		}
		return instance;
	}

	public void init(Context context) {
		// The singleton holds this context for as long as the process runs.
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// init again must not make this handler hand crashes to itself
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		// context was set in init before this handler was installed, so it is set here.
		LogUtils.e("crash in " + context.getPackageName() + " on thread " + thread.getName() + ": " + trace);
		// With no earlier handler, the exception is only logged here.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
