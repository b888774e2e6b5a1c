/*
 * Stand-in for the Facebook Android SDK 3 (sign-in service): ties an activity to the Facebook
 * session. It keeps the activity's status callback, which LoginButton (in the same activity) hands
 * to the session it opens.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;
import java.util.WeakHashMap;

public class UiLifecycleHelper {
	private static final Map<Activity, UiLifecycleHelper> helpers = new WeakHashMap<Activity, UiLifecycleHelper>();

	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
		synchronized (helpers) {
			helpers.put(activity, this);
		}
	}

	/** The helper of activity, or null. */
	static UiLifecycleHelper forActivity(Activity activity) {
		synchronized (helpers) {
			return helpers.get(activity);
		}
	}

	/** Opens a new session with this helper's callback. */
	Session openSession() {
		Session session = new Session(callback);
		session.open();
		return session;
	}

	/**
	 * Empty here; the Facebook SDK's helper manages the active session in these.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onDestroy() {
		synchronized (helpers) {
			if (helpers.get(activity) == this)
				helpers.remove(activity);
		}
	}
}
