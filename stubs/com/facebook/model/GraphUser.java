/*
 * Stand-in for the Facebook Android SDK 3 (sign-in service): the signed-in Facebook user.
 */
package com.facebook.model;

public interface GraphUser {
	/**
	 * The Facebook SDK's GraphUser has more getters, such as getFirstName.
	 */
	String getId();

	String getName();
}
