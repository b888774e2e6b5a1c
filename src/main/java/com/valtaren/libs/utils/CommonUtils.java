/*
 * Small helpers for the SDK screens: starting activities, toasts, hiding the keyboard and the
 * disclaimer dialog. It also reads and writes strings in the private preferences file
 * valtaren_sdk, such as dates from getToady.
 */
package com.valtaren.libs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

	private static final String SP_NAME = "valtaren_sdk";

	public static void openActivity(Context context, Class<?> cls) {
		openActivity(context, cls, null);
	}

	public static void openActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		// A null bundle starts the activity with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** A toast that stays for the given milliseconds. */
	public static void showCustomToast(Context context, String text, int duration) {
		// It starts as a long toast and is cancelled after the given delay. For example, 1000 ms
		// removes it after one second, but it cannot last longer than a LENGTH_LONG toast.
		final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.show();
		// Posting to the main looper means the cancel runs on the UI thread, whatever thread
		// called this method.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, duration);
	}

	/** Today as yyyy-MM-dd. */
	public static String getToady() {
		// Locale.US keeps the digits ASCII on every device, so saved dates compare as plain
		// strings.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/** A saved date (see getToady), empty when none is saved. */
	public static String getSPTime(Context context, String key) {
		// Returns "" when the key was never saved, so a comparison with today's date is simply
		// false.
		return getSP(context).getString(key, "");
	}

	public static void putSPString(Context context, String key, String value) {
		// apply() writes in the background, and getSPTime sees the new value at once.
		getSP(context).edit().putString(key, value).apply();
	}

	private static SharedPreferences getSP(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static void hideSoftKeyboard(Context context) {
		// Nothing happens unless the context is an Activity with a focused view, since the window
		// token comes from that view.
		if (context instanceof Activity) {
			View view = ((Activity) context).getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	/** 免责声明. */
	public static void showDisclaimerDialog(Context context) {
		new AlertDialog.Builder(context)
				.setTitle(ResUtils.getString("disclaimer", context))
				.setMessage(ResUtils.getString("valtaren_disclaimer", context))
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
