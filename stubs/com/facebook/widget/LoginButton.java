/*
 * Stand-in for the Facebook Android SDK 3 (sign-in service): the Facebook login button. A click
 * opens a session for the account set with Session.setAccount (the status callback of the
 * UiLifecycleHelper of the same activity gets OPENED, or CLOSED_LOGIN_FAILED without an account),
 * then reports the user (or null) to the UserInfoChangedCallback.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.model.GraphUser;

public class LoginButton extends Button {

	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	private UserInfoChangedCallback userInfoChangedCallback;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login completes within the click, unlike the Facebook SDK, whose button opens a
				// login screen first.
				GraphUser user = Session.loginFromButton(findActivity());
				if (userInfoChangedCallback != null)
					userInfoChangedCallback.onUserInfoFetched(user);
			}
		});
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
		userInfoChangedCallback = callback;
	}

	private Activity findActivity() {
		Context c = getContext();
		while (c instanceof ContextWrapper) {
			if (c instanceof Activity)
				return (Activity) c;
			c = ((ContextWrapper) c).getBaseContext();
		}
		return null;
	}
}
