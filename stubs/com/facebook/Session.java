/*
 * Stand-in for the Facebook Android SDK 3 (sign-in service). There is no Facebook account until a
 * caller of the stand-in sets one with setAccount(id, name, accessToken); then a click on
 * LoginButton opens a session with that token. closeAndClearTokenInformation closes it.
 */
package com.facebook;

import android.app.Activity;

import com.facebook.model.GraphUser;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static String accountId;
	private static String accountName;
	private static String accountToken;

	private final StatusCallback callback;
	private SessionState state = SessionState.CREATED;
	private String accessToken;

	Session(StatusCallback callback) {
		this.callback = callback;
	}

	/** Test hook: the Facebook account a login finds; a null id clears it. */
	public static synchronized void setAccount(String id, String name, String accessToken) {
		accountId = id;
		accountName = id == null ? null : name;
		accountToken = id == null ? null : accessToken;
	}

	static synchronized String accountId() {
		return accountId;
	}

	static synchronized String accountName() {
		return accountName;
	}

	static synchronized String accountToken() {
		return accountToken;
	}

	/** Logs in with the current account and reports the new state to the callback; true when opened. */
	boolean open() {
		// Opens at once with no login screen, unlike the Facebook SDK; only setAccount decides the
		// outcome.
		String token = accountToken();
		if (accountId() != null) {
			state = SessionState.OPENED;
			accessToken = token;
		} else {
			state = SessionState.CLOSED_LOGIN_FAILED;
			accessToken = null;
		}
		if (callback != null)
			callback.call(this, state, null);
		return isOpened();
	}

	/**
	 * Stand-in internal, for LoginButton: opens a session with the status callback of the
	 * UiLifecycleHelper of activity, then returns the user, or null when no account is set.
	 */
	public static GraphUser loginFromButton(Activity activity) {
		UiLifecycleHelper helper = activity == null ? null : UiLifecycleHelper.forActivity(activity);
		Session session = helper != null ? helper.openSession() : new Session(null);
		if (helper == null)
			session.open();
		if (!session.isOpened())
			return null;
		final String id = accountId();
		final String name = accountName();
		return new GraphUser() {
			@Override
			public String getId() {
				return id;
			}

			@Override
			public String getName() {
				return name;
			}
		};
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void closeAndClearTokenInformation() {
		boolean wasOpened = isOpened();
		state = SessionState.CLOSED;
		accessToken = null;
		if (wasOpened && callback != null)
			callback.call(this, state, null);
	}
}
