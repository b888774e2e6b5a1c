/*
 * Tracks the live SDK screens so a finished flow can close them all. BaseActivity adds each screen
 * in onCreate and removes it in onDestroy.
 */
package com.valtaren.libs.platform;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * SDK页面栈: every SDK screen joins it while it lives, so a finished flow can close them all.
 */
public class ActivityStackManager {

	private static ActivityStackManager manager = null;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityStackManager() {
	}

	public static ActivityStackManager getAppManager() {
		if (manager == null) {
			synchronized (ActivityStackManager.class) {
				if (manager == null) {
					manager = new ActivityStackManager();
				}
			}
		}
		return manager;
	}

	public void addActivity(Activity activity) {
		// Duplicates are not checked, so adding the same screen twice stores it twice.
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public void finishAllActivity() {
		// Loops over a copy, so removals from onDestroy cannot disturb the loop. clear() then
		// empties the stack right away instead of waiting for each screen's onDestroy.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
	}
}
