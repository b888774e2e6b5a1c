/*
 * Stand-in for cocos2d-x plugin-x (the engine's plugin bridge): hands a payment plugin's result to
 * the game side. Here it prints the result and keeps the last one (lastRet, lastMsg).
 */
package org.cocos2dx.plugin;

public class IAPWrapper {
	/** Last result handed to the game (0 = paid), -1 before any. */
	public static volatile int lastRet = -1;
	/** Last message handed to the game. */
	public static volatile String lastMsg;

	/**
	 * Stores on the caller's thread; plugin-x posts to the GL thread.
	 */
	public static void onPayResult(InterfaceIAP adapter, int ret, String msg) {
		lastMsg = msg;
		lastRet = ret;
		System.out.println("IAPWrapper.onPayResult ret=" + ret + " msg=" + msg);
	}
}
