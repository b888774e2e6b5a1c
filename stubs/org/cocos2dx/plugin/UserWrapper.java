/*
 * Stand-in for cocos2d-x plugin-x (the engine's plugin bridge): hands a user plugin's result to the
 * game side. Here it prints the result and keeps the last one (lastCode, lastMsg).
 */
package org.cocos2dx.plugin;

public class UserWrapper {
	public static final int ACTION_RET_LOGIN_SUCCEED = 0;
	public static final int ACTION_RET_LOGIN_FAILED = 1;
	public static final int ACTION_RET_LOGOUT_SUCCEED = 2;

	/** Last code handed to the game, -1 before any. */
	public static volatile int lastCode = -1;
	/** Last message handed to the game. */
	public static volatile String lastMsg;

	/**
	 * Stores on the caller's thread; plugin-x posts to the GL thread.
	 */
	public static void onActionResult(InterfaceUser adapter, int code, String msg) {
		lastMsg = msg;
		lastCode = code;
		System.out.println("UserWrapper.onActionResult code=" + code + " msg=" + msg);
	}
}
