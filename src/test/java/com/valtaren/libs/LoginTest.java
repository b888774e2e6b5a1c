/*
 * Tests SDK initialisation and login as the game sees it: init needs a network and a reachable
 * server; logins by account, saved account, guest and Facebook report their outcome through
 * UserWrapper.lastCode, lastMsg and the session id; and the form, logout, saved-account list and
 * guest bind prompt behave as shown. Config's current user and DBManager's saved users are checked
 * along with the game's view. UserWrapper.lastCode is static and reset to -1 before a step whose
 * result must be told apart from an earlier one.
 */
package com.valtaren.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.facebook.Session;
import com.valtaren.analytics.MobclickAgent;
import com.valtaren.libs.callback.RKLoginCallback;
import com.valtaren.libs.callback.RKLogoutCallback;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.database.DBManager;
import com.valtaren.libs.entity.RKUser;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.platform.RKPlatformManager;
import com.valtaren.libs.platform.apis.LoginActivity;
import com.valtaren.libs.platform.apis.RegisterActivity;

import org.cocos2dx.plugin.UserValtaren;
import org.cocos2dx.plugin.UserWrapper;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Hashtable;
import java.util.List;

public class LoginTest extends SdkTestCase {

	/**
	 * Collects failure messages from callbacks passed straight to RKPlatformManager, bypassing the
	 * plugin; success is not recorded.
	 */
	private final List<String> failures = new java.util.ArrayList<String>();

	/**
	 * Used where only a failure is expected, so onSuccess does nothing.
	 */
	private final RKLoginCallback recordingLogin = new RKLoginCallback() {
		@Override
		public void onSuccess(RKUser user) {
		}

		@Override
		public void onFail(String msg) {
			failures.add(msg);
		}
	};

	@Test
	public void initFetchesThePayListAndReportsSuccess() {
		initSdk();
		// initSdk leaves Config marked as initialised and sends the init success event to
		// analytics.
		assertTrue(Config.isInit);
		assertTrue(MobclickAgent.eventIds.contains("VALTAREN_SDK_INIT_SUCCESS"));
	}

	@Test
	public void initWithoutNetworkFailsAndLoginReportsIt() {
		startGame();
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline, so init fails and the following
		// login reports no_network to the game.
		shadowOf(cm).setActiveNetworkInfo(null);
		userPlugin.configDeveloperInfo(new Hashtable<String, String>());
		userPlugin.login();
		idle();
		assertEquals(UserWrapper.ACTION_RET_LOGIN_FAILED, UserWrapper.lastCode);
		assertEquals(text("no_network"), UserWrapper.lastMsg);
	}

	@Test
	public void initWithoutServerFailsWithServerException() throws Exception {
		// Stopping the server before the game starts means init's request gets no answer;
		// UserValtaren.fail then holds the server_exception text and Config stays uninitialised.
		server.stop();
		startGame();
		userPlugin.configDeveloperInfo(new Hashtable<String, String>());
		waitFor(() -> UserValtaren.fail != null);
		assertEquals(text("server_exception"), UserValtaren.fail);
		assertFalse(Config.isInit);
	}

	@Test
	public void loginBeforeInitFailsWithNotInit() {
		startGame();
		// Called before configDeveloperInfo, so init has not run; the failure arrives at once,
		// since failures is read without waiting, and no screen opens.
		RKPlatformManager.getManager().rkLogin(game, recordingLogin);
		assertEquals(text("not_init"), failures.get(0));
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void accountLoginTellsTheGameTheUid() {
		// addAccount returns the uid the server assigns, compared below with the session id the
		// game gets.
		String uid = server.addAccount("player_one", "secret123", "one@example.com");
		initSdk();
		LoginActivity login = signIn("player_one", "secret123");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, login.getRequestedOrientation());
		assertEquals(UserWrapper.ACTION_RET_LOGIN_SUCCEED, UserWrapper.lastCode);
		assertEquals(uid, userPlugin.getSessionID());
		assertEquals(uid, Config.getConfig().getCurrentLoginUser().getUid());
		assertTrue(login.isFinishing());
		// The password is saved locally as typed, which the auto-login of later tests relies on.
		assertEquals("secret123", DBManager.getManager(game).getAllUsers(game).get(0).getPassword());
	}

	@Test
	public void wrongPasswordIsToldToUserAndGame() {
		server.addAccount("player_one", "secret123", "one@example.com");
		initSdk();
		LoginActivity login = signIn("player_one", "wrong999");
		assertEquals(UserWrapper.ACTION_RET_LOGIN_FAILED, UserWrapper.lastCode);
		assertEquals("Wrong password", toast());
		// A server refusal leaves the login screen open for another try, unlike a success, which
		// finishes it.
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginFormChecksEachField() {
		initSdk();
		LoginActivity login = openLogin();
		// Rows are name, password, expected key; each breaks one rule after the previous fields
		// pass, for example "12345" has 5 characters and fails the password length rule.
		String[][] cases = { { "", "secret123", "useranme_cant_be_null" }, { "abc", "secret123", "useranme_length_range" },
				{ "bad name!", "secret123", "useranme_format" }, { "player_one", "", "pwd_cant_be_null" },
				{ "player_one", "12345", "pwd_length_range" }, { "player_one", "secret中文", "pwd_cant_be_conatin_chinese" } };
		for (String[] c : cases) {
			type(login, "etUserName", c[0]);
			type(login, "etPwd", c[1]);
			click(login, "btnSignIn");
			assertEquals(c[2], text(c[2]), toast());
		}
		// -1 means no rejected form sent any result to the game.
		assertEquals(-1, UserWrapper.lastCode);
	}

	@Test
	public void newestSavedAccountLogsInByItselfUnlessChanged() {
		String uid = server.addAccount("player_one", "secret123", "one@example.com");
		initSdk();
		signIn("player_one", "secret123");
		// Reset after signIn so the success seen next comes from the login screen signing in the
		// saved account by itself.
		UserWrapper.lastCode = -1;
		openLogin();
		waitForUserResult();
		assertEquals(UserWrapper.ACTION_RET_LOGIN_SUCCEED, UserWrapper.lastCode);
		assertEquals(uid, userPlugin.getSessionID());

		UserWrapper.lastCode = -1;
		LoginActivity login = openLogin();
		// The second opening shows the signing dialog; its change-account button stops the
		// automatic login.
		AlertDialog signing = ShadowAlertDialog.getLatestAlertDialog();
		signing.findViewById(com.valtaren.libs.utils.ResUtils.getId("btnChangeLoginAccount", login)).performClick();
		// Five idle seconds give any delayed automatic login time to fire; lastCode staying -1 and
		// the open screen show that none did.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(-1, UserWrapper.lastCode);
		assertFalse(login.isFinishing());
	}

	@Test
	public void logoutSucceedsOnlyAfterLoginAndStopsAutoLogin() {
		server.addAccount("player_one", "secret123", "one@example.com");
		initSdk();
		// Logging out before any login fails and calls onFail at once with the not-logged-in
		// message.
		RKPlatformManager.getManager().rkLogout(game, new RKLogoutCallback() {
			@Override
			public void onSuccess(String msg) {
			}

			@Override
			public void onFail(String msg) {
				failures.add(msg);
			}
		});
		assertEquals(text("logout_failed_not_login"), failures.get(0));
		signIn("player_one", "secret123");
		userPlugin.logout();
		assertEquals(UserWrapper.ACTION_RET_LOGOUT_SUCCEED, UserWrapper.lastCode);
		assertTrue(MobclickAgent.eventIds.contains("VALTAREN_SDK_LOGOUT_SUCCESS"));
		openLogin();
		// After logout, five idle seconds on the login screen leave the logout code in place, so
		// the saved account no longer signs itself in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(UserWrapper.ACTION_RET_LOGOUT_SUCCEED, UserWrapper.lastCode);
	}

	@Test
	public void savedAccountsCanBePickedAndDeleted() {
		String uid1 = server.addAccount("player_one", "secret123", "one@example.com");
		server.addAccount("player_two", "secret456", "two@example.com");
		initSdk();
		signIn("player_one", "secret123");
		userPlugin.logout();
		signIn("player_two", "secret456");
		LoginActivity login = openLogin();
		click(login, "btnSpinner");
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The most recent sign-in, player_two, is listed first.
		assertEquals("player_two", ((User) list.getAdapter().getItem(0)).getUserName());

		// The delete icon in row 0 removes player_two from both the list and the database, taking
		// each from 2 entries to 1.
		list.getAdapter().getView(0, null, list).findViewById(com.valtaren.libs.utils.ResUtils.getId("ivDelete", login)).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, DBManager.getManager(game).getAllUsers(game).size());

		UserWrapper.lastCode = -1;
		// Picking the remaining row signs in player_one, whose uid then becomes the session id.
		list.performItemClick(null, 0, 0);
		waitForUserResult();
		assertEquals(UserWrapper.ACTION_RET_LOGIN_SUCCEED, UserWrapper.lastCode);
		assertEquals(uid1, userPlugin.getSessionID());
	}

	@Test
	public void guestLoginMakesAndSavesAGuestThenReusesIt() {
		initSdk();
		LoginActivity login = openLogin();
		click(login, "btnTouristSignIn");
		waitForUserResult();
		assertEquals(UserWrapper.ACTION_RET_LOGIN_SUCCEED, UserWrapper.lastCode);
		User guest = DBManager.getManager(game).isTouristExsit(game);
		// The guest's generated name and password are saved locally and match the server's record.
		assertEquals(server.passwordOf(guest.getUserName()), guest.getPassword());
		assertEquals(guest.getUid(), userPlugin.getSessionID());

		userPlugin.logout();
		login = openLogin();
		click(login, "btnTouristSignIn");
		// A second tap right after the first is refused with click_too_quick, so only one sign-in
		// goes on.
		click(login, "btnTouristSignIn");
		assertEquals(text("click_too_quick"), toast());
		UserWrapper.lastCode = -1;
		// The negative button declines binding and finishes the guest login with the same uid,
		// still with one saved user.
		waitForBindPrompt().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(UserWrapper.ACTION_RET_LOGIN_SUCCEED, UserWrapper.lastCode);
		assertEquals(guest.getUid(), userPlugin.getSessionID());
		assertEquals(1, DBManager.getManager(game).getAllUsers(game).size());
	}

	/** A saved guest signs in again: the server knows a guest, so the bind prompt shows. */
	private AlertDialog guestBindPrompt() {
		initSdk();
		click(openLogin(), "btnTouristSignIn");
		waitForUserResult();
		userPlugin.logout();
		UserWrapper.lastCode = -1;
		// Clearing earlier dialogs lets waitForBindPrompt match only the prompt raised by this
		// sign-in.
		ShadowAlertDialog.reset();
		click(openLogin(), "btnTouristSignIn");
		return waitForBindPrompt();
	}

	private static AlertDialog waitForBindPrompt() {
		// The prompt is recognised by its tips_msg text; "" + turns the dialog message into a
		// String for the comparison.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& text("tips_msg").equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void guestBindsToANewAccountFromThePrompt() {
		AlertDialog prompt = guestBindPrompt();
		String guestUid = DBManager.getManager(game).isTouristExsit(game).getUid();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		RegisterActivity register = started(RegisterActivity.class);
		register(register, "bound_user", "newpass1", "bound@example.com");
		waitForUserResult();
		assertEquals(UserWrapper.ACTION_RET_LOGIN_SUCCEED, UserWrapper.lastCode);
		// Binding keeps the guest's uid as the session id, changes the current user's type to 2
		// and replaces the saved guest row with bound_user.
		assertEquals(guestUid, userPlugin.getSessionID());
		assertEquals("newpass1", server.passwordOf("bound_user"));
		assertEquals(text("bound_complete"), toast());
		assertEquals(2, Config.getConfig().getCurrentLoginUser().getType());
		List<User> saved = DBManager.getManager(game).getAllUsers(game);
		assertEquals(1, saved.size());
		assertEquals("bound_user", saved.get(0).getUserName());
	}

	@Test
	public void backingOutOfBindLogsInAsGuestAndIsNotAskedAgainToday() {
		AlertDialog prompt = guestBindPrompt();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		RegisterActivity register = started(RegisterActivity.class);
		click(register, "btnBack");
		// Backing out of the register screen still finishes the login as the guest.
		assertEquals(UserWrapper.ACTION_RET_LOGIN_SUCCEED, UserWrapper.lastCode);

		userPlugin.logout();
		UserWrapper.lastCode = -1;
		ShadowAlertDialog.reset();
		// After the user backed out once, the next guest sign-in is not held by a bind prompt.
		click(openLogin(), "btnTouristSignIn");
		waitForUserResult(); // a bind prompt would hold the login back
		assertEquals(UserWrapper.ACTION_RET_LOGIN_SUCCEED, UserWrapper.lastCode);
	}

	@Test
	public void facebookSignInLogsIntoThePlatform() {
		// Presets the account the Facebook session returns; its id becomes the platform user name.
		Session.setAccount("fb1001", "Fay", "fb-token");
		initSdk();
		click(openLogin(), "btnFBSigIn");
		waitForUserResult();
		assertEquals(UserWrapper.ACTION_RET_LOGIN_SUCCEED, UserWrapper.lastCode);
		User user = Config.getConfig().getCurrentLoginUser();
		assertEquals("fb1001", user.getUserName());
		assertEquals(user.getUid(), userPlugin.getSessionID());
		assertNotNull(user.getToken());
	}
}
