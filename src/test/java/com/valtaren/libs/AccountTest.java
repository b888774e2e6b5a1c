/*
 * Tests the account screens: register, change password, find password and the account manager.
 * Each test drives views by their resource id names through the base class helpers and checks the
 * toast, the code the game plugin last got in UserWrapper, the password the test server holds and
 * the users saved in DBManager. Form checks answer at once, while server replies are awaited with
 * waitFor.
 */
package com.valtaren.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.valtaren.libs.database.DBManager;
import com.valtaren.libs.platform.apis.AccountManagerActivity;
import com.valtaren.libs.platform.apis.ChangePasswordActivity;
import com.valtaren.libs.platform.apis.FindPasswordActivity;
import com.valtaren.libs.platform.apis.LoginActivity;
import com.valtaren.libs.platform.apis.PayActivity;
import com.valtaren.libs.platform.apis.RegisterActivity;

import org.cocos2dx.plugin.UserWrapper;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends SdkTestCase {

	/**
	 * Pairs ids[i] with values[i] by index, so values may be longer than ids; the register cases
	 * rely on this, since their fifth entry is the expected message key and is never typed.
	 */
	private static void fill(Activity activity, String[] ids, String[] values) {
		for (int i = 0; i < ids.length; i++) {
			type(activity, ids[i], values[i]);
		}
	}

	/**
	 * The order matches the first four entries of each register case row: name, password, repeated
	 * password, email.
	 */
	private static final String[] REGISTER_FORM = { "etName", "etPwd1", "etPwd2", "etEmail" };

	private RegisterActivity openRegister() {
		// The register screen is reached only through the login screen's register button, so the
		// SDK is initialised first.
		initSdk();
		click(openLogin(), "btnMemberRegister");
		return started(RegisterActivity.class);
	}

	/** Logs in with a saved account, logs out, and opens the account manager from the login screen. */
	private AccountManagerActivity openAccountManager() {
		server.addAccount("player_one", "secret123", "one@example.com");
		initSdk();
		signIn("player_one", "secret123");
		// Logging out keeps the saved account from signing itself in when the login screen opens
		// (LoginTest checks this), so the account manager button can be clicked.
		userPlugin.logout();
		click(openLogin(), "btnAccountManager");
		return started(AccountManagerActivity.class);
	}

	@Test
	public void registerFormChecksEachFieldAndTheAgreeBox() {
		RegisterActivity register = openRegister();
		// Each row passes the checks before its failing field and breaks one rule, for example
		// "abc" (3 characters) fails only the length rule. The last row is fully valid and fails
		// only because the agree box is not ticked.
		String[][] cases = { { "", "secret123", "secret123", "a@example.com", "useranme_cant_be_null" },
				{ "玩家player", "secret123", "secret123", "a@example.com", "useranme_format" },
				{ "abc", "secret123", "secret123", "a@example.com", "useranme_length_range" },
				{ "bad name!", "secret123", "secret123", "a@example.com", "useranme_format" },
				{ "new_player", "", "", "a@example.com", "pwd_cant_be_null" },
				{ "new_player", "12345", "12345", "a@example.com", "pwd_length_range" },
				{ "new_player", "secret中文", "secret中文", "a@example.com", "pwd_cant_be_conatin_chinese" },
				{ "new_player", "secret123", "secret124", "a@example.com", "two_pwd_cant_be_match" },
				{ "new_player", "secret123", "secret123", "", "email_cant_be_null" },
				{ "new_player", "secret123", "secret123", "a@example", "email_format" },
				{ "new_player", "secret123", "secret123", "a@example.com", "select_disclaimer" } };
		for (String[] c : cases) {
			fill(register, REGISTER_FORM, c);
			click(register, "btnRegister");
			// The key is the assertion message, so a failing row names itself; text() turns the
			// key into the shown string.
			assertEquals(c[4], text(c[4]), toast());
		}
		click(register, "tvDisclaimer");
		assertEquals(text("disclaimer"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Still -1 shows that no rejected form sent any result to the game.
		assertEquals(-1, UserWrapper.lastCode);
	}

	@Test
	public void registerMakesSavesAndLogsInANewAccount() {
		// taken_name exists on the server, so the first attempt passes the form checks and is
		// refused by the server with its own literal message.
		server.addAccount("taken_name", "secret123", "t@example.com");
		RegisterActivity register = openRegister();
		register(register, "taken_name", "secret123", "a@example.com");
		waitFor(() -> "Account already exists".equals(toast()));
		register(register, "new_player", "secret123", "a@example.com");
		waitForUserResult();
		assertEquals(UserWrapper.ACTION_RET_LOGIN_SUCCEED, UserWrapper.lastCode);
		assertEquals(text("register_success"), toast());
		// The password reaches the server, a local row is saved and the register screen closes.
		assertEquals("secret123", server.passwordOf("new_player"));
		assertEquals("new_player", DBManager.getManager(register).getAllUsers(register).get(0).getUserName());
		assertTrue(register.isFinishing());
	}

	@Test
	public void changePasswordIsCheckedByTheServerSavedAndLogsIn() {
		server.addAccount("player_two", "secret456", "two@example.com");
		// openAccountManager saves player_one, but the change is made for player_two.
		click(openAccountManager(), "btnModifyPwd");
		ChangePasswordActivity change = started(ChangePasswordActivity.class);
		String[] form = { "etName", "etOldPwd", "etNewPwd1", "etNewPwd2" };
		fill(change, form, new String[] { "player_two", "secret456", "newpass1", "newpass2" });
		click(change, "btnConfirm");
		// A mismatch of the two new passwords is caught on the device, so the toast is read at
		// once; a wrong old password is known only to the server, hence waitFor.
		assertEquals(text("two_pwd_cant_be_match"), toast());
		fill(change, form, new String[] { "player_two", "wrong999", "newpass1", "newpass1" });
		click(change, "btnConfirm");
		waitFor(() -> "Wrong password".equals(toast()));

		// Signing in and out earlier left codes in lastCode; resetting means the success below
		// comes from this change.
		UserWrapper.lastCode = -1;
		fill(change, form, new String[] { "player_two", "secret456", "newpass1", "newpass1" });
		click(change, "btnConfirm");
		waitForUserResult();
		assertEquals(UserWrapper.ACTION_RET_LOGIN_SUCCEED, UserWrapper.lastCode);
		assertEquals(text("reset_success"), toast());
		assertEquals("newpass1", server.passwordOf("player_two"));
		// The local copy is updated along with the server's, so stored logins keep working.
		assertEquals("newpass1", DBManager.getManager(change).getAllUsers(change).get(0).getPassword());
		assertTrue(change.isFinishing());
		pay();
		// The pay screen shows player_two, so the change also made that account the current user.
		assertEquals("player_two", ((TextView) view(started(PayActivity.class), "tvAccount")).getText().toString());
	}

	@Test
	public void findPasswordChecksAccountAndEmail() {
		click(openAccountManager(), "btnForgetPwd");
		FindPasswordActivity find = started(FindPasswordActivity.class);
		String[] form = { "etName", "etEmail" };
		// "one@example" has no dotted part after the @, so the email format check rejects it
		// without asking the server.
		fill(find, form, new String[] { "player_one", "one@example" });
		click(find, "btnConfirm");
		assertEquals(text("email_format"), toast());
		// A well-formed email that does not belong to the account is refused only by the server.
		fill(find, form, new String[] { "player_one", "two@example.com" });
		click(find, "btnConfirm");
		waitFor(() -> "Email does not match the account".equals(toast()));
		fill(find, form, new String[] { "player_one", "one@example.com" });
		click(find, "btnConfirm");
		waitFor(() -> text("find_pwd_success").equals(toast()));
	}

	@Test
	public void accountManagerOpensItsScreens() {
		// Needs no login: the manager and find-password screens open from the login screen alone.
		initSdk();
		LoginActivity login = openLogin();
		click(login, "btnForgetPwd");
		started(FindPasswordActivity.class);
		click(login, "btnAccountManager");
		AccountManagerActivity manager = started(AccountManagerActivity.class);
		click(manager, "btnGameGuide");
		assertEquals(text("not_available"), toast());
	}
}
