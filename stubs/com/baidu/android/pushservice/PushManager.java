/*
 * Stand-in for the Baidu push SDK (push service): startWork/stopWork record whether push runs
 * (working) and for which api key (apiKey).
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	/** True after startWork, false after stopWork. */
	public static volatile boolean working = false;
	/** The api key of the last startWork. */
	public static volatile String apiKey;

	public static void startWork(Context context, int loginType, String apiKey) {
		PushManager.apiKey = apiKey;
		working = true;
	}

	public static void stopWork(Context context) {
		working = false;
	}
}
