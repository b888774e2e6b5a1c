/*
 * Stand-in for the analytics SDK (analytics service): records each event's id in eventIds and
 * counts onResume/onPause calls.
 */
package com.valtaren.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
	/** Event ids, oldest first. */
	public static final List<String> eventIds = Collections.synchronizedList(new ArrayList<String>());
	public static volatile int resumed = 0;
	public static volatile int paused = 0;

	public static synchronized void onEvent(Context context, String eventId, Map<String, String> map) {
		eventIds.add(eventId);
	}

	public static synchronized void onResume(Context context) {
		resumed++;
	}

	public static synchronized void onPause(Context context) {
		paused++;
	}
}
