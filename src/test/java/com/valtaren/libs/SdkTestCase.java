/*
 * Base for Robolectric tests that drive the SDK the way the game does. Each test first runs
 * resetSdk, which starts or reuses the local platform server, empties it, and clears the static
 * fields of the SDK, the plug-ins and the recorded analytics, push and Facebook calls. Private
 * fields are cleared through reflection. The helpers build on one another: initSdk calls
 * startGame, configures both plug-ins and waits for SDKInited; signIn builds on openLogin. Results
 * arrive from background threads through the main looper, so waitFor keeps idling that looper
 * until a condition holds.
 */
package com.valtaren.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.baidu.android.pushservice.PushManager;
import com.dorbetor.cocos.GodCocos2dxActivity;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.valtaren.analytics.MobclickAgent;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.database.DBManager;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.platform.ActivityStackManager;
import com.valtaren.libs.platform.RKPlatformManager;
import com.valtaren.libs.platform.apis.LoginActivity;
import com.valtaren.libs.platform.apis.RegisterActivity;
import com.valtaren.libs.utils.ResUtils;
import com.valtaren.server.PlatformServer;

import org.cocos2dx.plugin.BDPush;
import org.cocos2dx.plugin.IAPValtaren;
import org.cocos2dx.plugin.IAPWrapper;
import org.cocos2dx.plugin.PluginWrapper;
import org.cocos2dx.plugin.UserValtaren;
import org.cocos2dx.plugin.UserWrapper;
import org.cocos2dx.plugin.ValtarenWrapper;
import org.cocos2dx.plugin.util.IabHelper;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Hashtable;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the SDK the way the game does (GodCocos2dxActivity and the plug-ins) against the stand-in platform server.
 * Robolectric keeps static state between tests, so every test starts from a fresh SDK state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

	protected static final String SKU = "valtaren_woius_900_01";

	protected PlatformServer server;
	protected ActivityController<GodCocos2dxActivity> gameController;
	protected GodCocos2dxActivity game;
	protected UserValtaren userPlugin;
	protected IAPValtaren iapPlugin;

	@Before
	public void resetSdk() throws Exception {
		// PlatformServer.start hands back the server already running from an earlier test, so the
		// reset on the next line is what clears its accounts and pay flags.
		server = PlatformServer.start(URLCons.BASE_URL);
		server.reset();
		// setStatic reaches private statics by name, so renaming any of these fields makes every
		// test fail here with NoSuchFieldException.
		setStatic(Config.class, "config", null);
		Config.isInit = Config.isLogin = Config.isLogout = false;
		Config.loginCallback = null;
		Config.payAfterSelectListener = null;
		DBManager db = (DBManager) getStatic(DBManager.class, "manager");
		// The database is closed only when a manager exists; with none, both steps are skipped.
		if (db != null) {
			db.close();
			setStatic(DBManager.class, "manager", null);
		}
		setStatic(ActivityStackManager.class, "manager", null);
		RKPlatformManager.manager = null;
		setStatic(ValtarenWrapper.class, "isInited", false);
		setStatic(ValtarenWrapper.class, "waitHandle", false);
		UserValtaren.fail = null;
		setStatic(UserValtaren.class, "uid", "");
		IAPValtaren.mHelper = null;
		setStatic(IAPValtaren.class, "googleplaySupport", false);
		BDPush.messages.clear();
		((List<?>) getStatic(PluginWrapper.class, "sListeners")).clear();
		// -1 means no result yet; waitForUserResult and waitForPayResult poll until the value
		// changes from it.
		UserWrapper.lastCode = IAPWrapper.lastRet = -1;
		UserWrapper.lastMsg = IAPWrapper.lastMsg = null;
		IabHelper.resetStandIn();
		MobclickAgent.eventIds.clear();
		MobclickAgent.resumed = MobclickAgent.paused = 0;
		AppEventsLogger.events.clear();
		AppEventsLogger.active = false;
		PushManager.working = false;
		PushManager.apiKey = null;
		Session.setAccount(null, null, null);
	}

	/** Starts the game and creates the plug-ins with it, as the engine does. */
	protected void startGame() {
		// setup() takes the activity through create, start and resume, so the plug-ins below are
		// given an activity that is already running.
		gameController = Robolectric.buildActivity(GodCocos2dxActivity.class).setup();
		game = gameController.get();
		userPlugin = new UserValtaren(game);
		iapPlugin = new IAPValtaren(game);
	}

	/** Starts the game and initialises the SDK through the user plug-in (and billing through the IAP plug-in). */
	protected void initSdk() {
		startGame();
		userPlugin.configDeveloperInfo(new Hashtable<String, String>());
		iapPlugin.configDeveloperInfo(new Hashtable<String, String>());
		// Fails with "timed out" if SDKInited is still false after 10 seconds.
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ValtarenWrapper.SDKInited();
			}
		});
	}

	/** The game asks for a login: the login screen opens. */
	protected LoginActivity openLogin() {
		userPlugin.login();
		// Runs the main-looper work queued by login(), so the login screen's intent is recorded
		// before started() reads it.
		idle();
		return started(LoginActivity.class);
	}

	/** Types an account into the login form, signs in and waits for the game to hear of it. */
	protected LoginActivity signIn(String account, String password) {
		LoginActivity login = openLogin();
		type(login, "etUserName", account);
		type(login, "etPwd", password);
		// Clearing the code means waitForUserResult waits for this click's result, not for a code
		// left by an earlier call.
		UserWrapper.lastCode = -1;
		click(login, "btnSignIn");
		waitForUserResult();
		return login;
	}

	/** Fills the register (or bind) form with an account, agrees to the disclaimer and sends it. */
	protected static void register(RegisterActivity register, String account, String password, String email) {
		type(register, "etName", account);
		type(register, "etPwd1", password);
		type(register, "etPwd2", password);
		type(register, "etEmail", email);
		((CheckBox) view(register, "cbAgree")).setChecked(true);
		click(register, "btnRegister");
	}

	/** The game asks to pay for SKU. */
	protected void pay() {
		// Clears the last result so a later waitForPayResult sees only this payment's answer. pay
		// itself does not wait for that answer.
		IAPWrapper.lastRet = -1;
		IAPWrapper.lastMsg = null;
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("productId", SKU);
		info.put("goldCount", "900");
		info.put("money", "4.99");
		info.put("zoneid", "7");
		info.put("userid", "u42");
		iapPlugin.payForProduct(info);
		idle();
	}

	/** Builds the activity that was started last, which must be of class cls. */
	protected static <T extends Activity> T started(Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so each call consumes one started
		// activity. A null intent means nothing was started.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("no activity was started", intent != null);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Building the activity with the recorded intent passes on the extras the SDK put in it.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static void waitForUserResult() {
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return UserWrapper.lastCode != -1;
			}
		});
	}

	protected static void waitForPayResult() {
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return IAPWrapper.lastRet != -1;
			}
		});
	}

	/** Runs the main looper (its clock too) while background threads work, until done or 10 s have passed. */
	protected static void waitFor(BooleanSupplier done) {
		// The 10 s limit is measured in real time, not looper time. Each pass advances the looper
		// clock by 100 ms, then sleeps 10 ms so the server threads can make progress. If the
		// condition turns true after three passes, the looper has run about 300 ms.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Runs any work that was posted to the looper after the condition became true.
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	protected static <V extends View> V view(Activity activity, String id) {
		// ResUtils.getId resolves the id from its resource name. The cast is unchecked, so asking
		// for the wrong view type fails at the caller with ClassCastException.
		return (V) activity.findViewById(ResUtils.getId(id, activity));
	}

	protected static void type(Activity activity, String id, String text) {
		((EditText) view(activity, id)).setText(text);
	}

	protected static void click(Activity activity, String id) {
		// performClick returns false when no click listener is set, so the assertion catches a
		// view with no handler.
		assertTrue(view(activity, id).performClick());
		idle();
	}

	protected static String text(String name) {
		// Looks up a string resource by its name, so tests can compare it with shown texts such as
		// toasts.
		return ResUtils.getString(name, RuntimeEnvironment.getApplication());
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static Field field(Class<?> cls, String name) throws Exception {
		// getDeclaredField finds only fields declared on cls itself, not inherited ones.
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		// A null receiver is allowed because the field is static.
		field(cls, name).set(null, value);
	}

	protected static Object getStatic(Class<?> cls, String name) throws Exception {
		return field(cls, name).get(null);
	}
}
