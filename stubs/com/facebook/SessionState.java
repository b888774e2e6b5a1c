/*
 * Stand-in for the Facebook Android SDK 3 (sign-in service): the states a Session reports.
 */
package com.facebook;

public enum SessionState {
	/**
	 * Lacks the Facebook SDK's OPENING and OPENED_TOKEN_UPDATED states.
	 */
	CREATED, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
