/*
 * Stand-in for the analytics SDK (analytics service): records each event (its id in eventIds, a
 * copy of its map in eventMaps) and counts onResume/onPause calls.
 */
package com.valtaren.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
	/** Event ids, oldest first. */
	public static final List<String> eventIds = Collections.synchronizedList(new ArrayList<String>());
	/** A copy of each event's map, in the same order as eventIds. */
	public static final List<Map<String, String>> eventMaps = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public static volatile int resumed = 0;
	public static volatile int paused = 0;

	public static synchronized void onEvent(Context context, String eventId, Map<String, String> map) {
		eventIds.add(eventId);
		eventMaps.add(map == null ? null : new HashMap<String, String>(map));
	}

	public static synchronized void onResume(Context context) {
		resumed++;
	}

	public static synchronized void onPause(Context context) {
		paused++;
	}
}
