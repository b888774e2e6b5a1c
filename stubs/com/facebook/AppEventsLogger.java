/*
 * Stand-in for the Facebook Android SDK 3 (sign-in service, app events): records every logged event
 * in events (name, value or null, parameters) and whether the app is active.
 */
package com.facebook;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {

	/** One logged event. */
	public static class Entry {
		public final String name;
		public final Double value;
		public final Bundle parameters;

		Entry(String name, Double value, Bundle parameters) {
			this.name = name;
			this.value = value;
			this.parameters = parameters;
		}
	}

	/** Every event logged, oldest first. */
	public static final List<Entry> events = Collections.synchronizedList(new ArrayList<Entry>());
	/** True after activateApp, false after deactivateApp. */
	public static volatile boolean active = false;

	private AppEventsLogger() {
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
		// Events are only recorded here; the Facebook SDK also sends them to Facebook.
		events.add(new Entry(eventName, null, null));
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		events.add(new Entry(eventName, valueToSum, parameters));
	}

	public static void activateApp(Context context) {
		active = true;
	}

	public static void deactivateApp(Context context) {
		active = false;
	}
}
