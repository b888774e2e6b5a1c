/*
 * Tests how the game activity and plug-ins reach the SDK's services: lifecycle calls reach
 * analytics, Facebook events and the billing helper; BDPush stores config, starts and stops push
 * and schedules local messages as alarms; AlarmReceiver notifies depending on the game's
 * importance; RKPlatformManager logs Facebook events; and CrashHandler chains to the previous
 * handler. System services come from the shared Application, so the Robolectric shadows read and
 * set the same alarm, notification and activity manager state the SDK uses.
 */
package com.valtaren.libs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;

import com.baidu.android.pushservice.PushManager;
import com.dorbetor.cocos.GodCocos2dxActivity;
import com.facebook.AppEventsLogger;
import com.valtaren.analytics.MobclickAgent;
import com.valtaren.libs.exception.CrashHandler;
import com.valtaren.libs.platform.RKPlatformManager;

import org.cocos2dx.plugin.*;
import org.cocos2dx.plugin.util.IabHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.*;

public class GameTest extends SdkTestCase {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Empty developer info shared by the push helpers; only the config test puts an entry in it.
	 */
	private final Hashtable<String, String> info = new Hashtable<String, String>();

	/** Pause/resume reach analytics and Facebook, a billing result the helper; destroy disposes it. */
	@Test
	public void lifecycleReachesTheSdk() {
		initSdk();
		ActivityController<GodCocos2dxActivity> c = gameController;
		// The assertions expect the resume count at 1 after this resume, and the pause count at 2
		// after the second pause below.
		c.pause().resume();
		assertEquals(1, MobclickAgent.resumed);
		assertTrue(AppEventsLogger.active);
		assertEquals("fb_mobile_activate_app", AppEventsLogger.events.get(0).name);
		c.pause();
		assertEquals(2, MobclickAgent.paused);
		assertFalse(AppEventsLogger.active);
		// -1 is Activity.RESULT_OK; the game hands the result to the billing helper, which records
		// request code 10001.
		game.onActivityResult(10001, -1, null);
		assertEquals(10001, IabHelper.lastRequestCode);
		// Kept in a local because destroy clears the static field, yet the helper must still be
		// checked for disposal.
		IabHelper helper = IAPValtaren.mHelper;
		c.stop().destroy();
		assertNull(IAPValtaren.mHelper);
		assertTrue(helper.isDisposed());
	}

	/** Config stored, api key read; push started with that key and stopped. */
	@Test
	public void localPushConfigStartsAndStopsPush() {
		BDPush push = push();
		info.put("zone", "3");
		push.configDeveloperInfo(info);
		// Mode 0 is Context.MODE_PRIVATE; the same preferences file name is read back to find the
		// stored zone.
		assertEquals("3", app.getSharedPreferences("Cocos2dxPrefsFile", 0).getString("zone", null));
		assertEquals("woiabPushKey", BDPush.api_key);
		push.startPush();
		// idle() runs pending main-looper work before the push state is read, so both start and
		// stop have taken effect.
		idle();
		assertTrue(PushManager.working);
		assertEquals("woiabPushKey", PushManager.apiKey);
		push.stopPush();
		idle();
		assertFalse(PushManager.working);
	}

	/** The alarm is due at now + delay in the unit of flag (day, hour, minute, second). */
	@Test
	public void alarmIsDueAfterDelayInItsUnit() {
		BDPush push = push();
		// Milliseconds per unit, indexed by flag. Example: flag 1 and delay 5 give now + 5 ×
		// 3,600,000 = now + 18,000,000 ms, with 3000 ms of slack for the time between reading now
		// and scheduling.
		long[] unit = { 86400000L, 3600000L, 60000L, 1000L };
		for (int flag = 0; flag < 4; flag++) {
			long now = Calendar.getInstance().getTimeInMillis();
			push.pushLocalMessage("7", "msg", 5, flag);
			// Each loop reuses key "7", which keeps a single alarm (see the next test), so the
			// next scheduled alarm is the one just set.
			assertEquals(now + 5 * unit[flag], alarms().getNextScheduledAlarm().triggerAtTime, 3000);
		}
	}

	/** A key pushed again keeps one alarm, new text; remove cancels only its key, removeAll the rest. */
	@Test
	public void removingMessagesCancelsTheirAlarms() {
		BDPush push = push();
		// Flag 2 is minutes: key 7 is set twice at 1 minute, key 8 at 1 minute and key 9 at 2
		// minutes.
		push.pushLocalMessage("7", "old", 1, 2);
		push.pushLocalMessage("7", "new", 1, 2);
		push.pushLocalMessage("8", "b", 1, 2);
		push.pushLocalMessage("9", "c", 2, 2);
		push.removeLocalMessage("8");
		List<ShadowAlarmManager.ScheduledAlarm> left = alarms().getScheduledAlarms();
		assertEquals(2, left.size());
		// Key 7's intent carries the latest text under the extra named by the key, and key 9's
		// PendingIntent uses 9 as its request code.
		assertEquals("new", shadowOf(left.get(0).operation).getSavedIntent().getStringExtra("7"));
		assertEquals(9, shadowOf(left.get(1).operation).getRequestCode());
		push.removeAllMessage();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	/** The alarm posts notification 7 with its text only when the game is not in front, though its task is listed. */
	@Test
	public void alarmNotifiesOnlyWhenGameIsNotInFront() {
		// A 1-second message (flag 3) for key 7; its saved intent is passed straight to
		// AlarmReceiver instead of waiting for the alarm.
		Intent alarm = scheduled();
		// With the game's task on top and the process in the foreground, nothing is posted; only
		// the cached importance brings notification 7.
		front(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		new AlarmReceiver().onReceive(app, alarm);
		assertTrue(notifications().getAllNotifications().isEmpty());
		front(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
		new AlarmReceiver().onReceive(app, alarm);
		assertEquals("msg", shadowOf(notifications().getNotification(7)).getContentText());
	}

	/** Facebook events logged with value and purchase parameters. */
	@Test
	public void facebookAppEventsAreLogged() {
		startGame();
		RKPlatformManager m = RKPlatformManager.getManager();
		m.FbAppEvent(game, "level_up");
		m.FbBuyAppEvent(game, "USD", "Coins", "p1", 4.99f);
		AppEventsLogger.Entry a = AppEventsLogger.events.get(0), b = AppEventsLogger.events.get(1);
		assertEquals("level_up", a.name);
		assertNull(a.value);
		assertEquals("fb_mobile_add_to_cart", b.name);
		assertEquals(4.99, b.value, 1e-5);
		assertEquals("USD", b.parameters.getString("fb_currency"));
		assertEquals("Coins", b.parameters.getString("fb_content_type"));
		assertEquals("p1", b.parameters.getString("fb_content_id"));
	}

	/** The app's CrashHandler hands an uncaught exception once to the previous one, also after re-init. */
	@Test
	public void crashReachesThePreviousHandler() throws Exception {
		CrashHandler crash = CrashHandler.getInstance();
		// The handler is already installed as the default before this test changes anything.
		assertSame(crash, Thread.getDefaultUncaughtExceptionHandler());
		// The private previous handler is read by reflection so it can be restored in finally,
		// because init overwrites it.
		Field f = CrashHandler.class.getDeclaredField("defaultHandler");
		f.setAccessible(true);
		Object before = f.get(crash);
		List<Throwable> got = new ArrayList<Throwable>();
		// This recording handler becomes the previous one when init runs.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				got.add(e);
			}
		});
		try {
			crash.init(app);
			// A second init must keep the recording handler as the previous one rather than chain
			// to itself; the single entry in got proves it.
			crash.init(app);
			assertSame(crash, Thread.getDefaultUncaughtExceptionHandler());
			RuntimeException boom = new RuntimeException("boom");
			Thread t = new Thread() {
				public void run() {
					throw boom;
				}
			};
			t.start();
			// join waits until the thread's uncaught exception has passed through the handlers
			// before got is checked.
			t.join();
			assertEquals(Arrays.asList(boom), got);
		} finally {
			// Both the field and the default handler are restored so later tests start from the
			// same handler state.
			f.set(crash, before);
			Thread.setDefaultUncaughtExceptionHandler(crash);
		}
	}

	private BDPush push() {
		startGame();
		return new BDPush(game);
	}

	private Intent scheduled() {
		// Flag 3 means seconds, so the alarm is due 1 second from now.
		push().pushLocalMessage("7", "msg", 1, 3);
		return shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) service(Context.ALARM_SERVICE));
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) service(Context.NOTIFICATION_SERVICE));
	}

	/** The game's own task on top, as recent Android lists only the caller's tasks; its process at the importance. */
	private void front(int importance) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(game.getPackageName(), "Main");
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		// The process is matched to this test's own pid, so the receiver sees the given importance
		// for itself.
		process.pid = android.os.Process.myPid();
		process.importance = importance;
		ShadowActivityManager am = shadowOf((ActivityManager) service(Context.ACTIVITY_SERVICE));
		am.setTasks(Arrays.asList(task));
		am.setProcesses(Arrays.asList(process));
	}

	private Object service(String name) {
		return app.getSystemService(name);
	}
}
