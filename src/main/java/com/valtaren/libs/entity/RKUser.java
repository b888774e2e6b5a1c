/*
 * The user data handed to the game, which here is only the uid.
 */
package com.valtaren.libs.entity;

/**
 * 返回给游戏的用户信息.
 */
public class RKUser {

	private String uid;

	public String getUid() {
		return uid;
	}

	/**
	 * Copies the uid into the given object and returns that object. User.setRKUser passes a new
	 * instance.
	 */
	public RKUser setRKUser(RKUser rkUser, User user) {
		rkUser.uid = user.getUid();
		return rkUser;
	}
}
