/*
 * Stand-in for cocos2d-x plugin-x (the engine's plugin bridge): keeps the game's context, hands
 * every activity lifecycle call to the added listeners, posts work to the main thread, reads the
 * application's meta-data and writes the game's SharedPreferences.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PluginWrapper {
	private static final String PREFS_NAME = "Cocos2dxPrefsFile";

	private static Context sContext;
	private static GLSurfaceView sGLSurfaceView;
	private static final List<PluginListener> sListeners = new ArrayList<PluginListener>();

	public static void init(Context context) {
		sContext = context;
	}

	public static void setGLSurfaceView(GLSurfaceView view) {
		sGLSurfaceView = view;
	}

	public static void addListener(PluginListener listener) {
		synchronized (sListeners) {
			sListeners.add(listener);
		}
	}

	/** A copy, so a listener may add another while the calls run. */
	private static List<PluginListener> listeners() {
		synchronized (sListeners) {
			return new ArrayList<PluginListener>(sListeners);
		}
	}

	public static void onCreate() {
		for (PluginListener l : listeners())
			l.onCreate();
	}

	public static void onStart() {
		for (PluginListener l : listeners())
			l.onStart();
	}

	public static void onRestart() {
		for (PluginListener l : listeners())
			l.onRestart();
	}

	public static void onResume() {
		for (PluginListener l : listeners())
			l.onResume();
	}

	public static void onPause() {
		for (PluginListener l : listeners())
			l.onPause();
	}

	public static void onStop() {
		for (PluginListener l : listeners())
			l.onStop();
	}

	public static void onDestroy() {
		for (PluginListener l : listeners())
			l.onDestroy();
	}

	public static void onNewIntent(Intent intent) {
		for (PluginListener l : listeners())
			l.onNewIntent(intent);
	}

	public static void onSaveInstanceState(Bundle outState) {
		for (PluginListener l : listeners())
			l.onSaveInstanceState(outState);
	}

	public static void onRestoreInstanceState(Bundle outState) {
		for (PluginListener l : listeners())
			l.onRestoreInstanceState(outState);
	}

	public static void onBackPressed() {
		for (PluginListener l : listeners())
			l.onBackPressed();
	}

	/** Hands the result to every listener; true when any of them handled it. */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean handled = false;
		for (PluginListener l : listeners()) {
			if (l.onActivityResult(requestCode, resultCode, data))
				handled = true;
		}
		return handled;
	}

	public static void runOnMainThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** The application's meta-data value for key, or null when it is missing. */
	public static String getMetaString(String key) {
		try {
			ApplicationInfo info = sContext.getPackageManager().getApplicationInfo(
					sContext.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData == null)
				return null;
			Object value = info.metaData.get(key);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static void setPreferencesString(String key, String value) {
		SharedPreferences prefs = sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putString(key, value).commit();
	}
}
