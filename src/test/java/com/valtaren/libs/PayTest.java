/*
 * Tests payment from the game's pay call to the result the IAP plugin gets in IAPWrapper.lastRet
 * and lastMsg: 0 for success, 1 for failure or cancel, and -1 where nothing may reach the game. It
 * covers the pay screen and its order page in WebViewActivity, a pay screen hidden by the server,
 * guests asked to bind first, Google Play billing through IabHelper, and PaySelectActivity's
 * method lists. Order pages are never rendered: the order URL's redirect is fetched and fed to the
 * WebView's client as a navigation.
 */
package com.valtaren.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtaren.libs.config.Config;
import com.valtaren.libs.entity.PayEntity;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.pay.RkPayInfo;
import com.valtaren.libs.platform.apis.PayActivity;
import com.valtaren.libs.platform.apis.PaySelectActivity;
import com.valtaren.libs.platform.apis.RegisterActivity;
import com.valtaren.libs.platform.apis.WebViewActivity;
import com.valtaren.libs.utils.ResUtils;

import org.cocos2dx.plugin.IAPWrapper;
import org.cocos2dx.plugin.util.IabHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

public class PayTest extends SdkTestCase {

	private void login() {
		server.addAccount("player_one", "secret123", "one@example.com");
		initSdk();
		signIn("player_one", "secret123");
	}

	/**
	 * pay() starts the pay screen, which is then taken from the list of started activities.
	 */
	private PayActivity payScreen() {
		pay();
		return started(PayActivity.class);
	}

	/** Follows the order page's redirect in the pay WebView. */
	private static void redirect(WebViewActivity web) throws Exception {
		String url = web.getIntent().getStringExtra("url");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are turned off so the Location header stays readable instead of being
		// followed.
		c.setInstanceFollowRedirects(false);
		String location = c.getHeaderField("Location");
		c.disconnect();
		WebView webView = view(web, "wvPay");
		// Handing the redirect target to shouldOverrideUrlLoading acts like the page navigating
		// there; idle() then runs the resulting work.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
		idle();
	}

	private static void assertResult(int ret, String msg) {
		assertEquals(ret, IAPWrapper.lastRet);
		assertEquals(msg, IAPWrapper.lastMsg);
	}

	private static String label(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	// The pay screen shows the order, PayPal opens the order page, a paid redirect succeeds.
	@Test
	public void accountPaysWithPaypal() throws Exception {
		login();
		PayActivity screen = payScreen();
		assertEquals("player_one", label(screen, "tvAccount"));
		// Product and price come from the pay info; the grid holds the 2 pay types the server's
		// list offers.
		assertEquals("900 Coins", label(screen, "tvProduct"));
		assertEquals("4.99", label(screen, "tvPrice"));
		assertEquals(2, ((GridView) view(screen, "gvPayList")).getAdapter().getCount());
		click(screen, "rlPaypal");
		WebViewActivity web = started(WebViewActivity.class);
		String url = web.getIntent().getStringExtra("url");
		assertTrue(url, url.startsWith(URLCons.URL_SUBMIT_ORDER + "?"));
		// The order URL is the submit-order address plus a query, and the rlPaypal choice sends
		// payType=1.
		assertTrue(url, url.contains("payType=1"));
		// Orders must be marked paid before the redirect for it to report success.
		server.setOrdersPaid(true);
		redirect(web);
		assertEquals(0, IAPWrapper.lastRet);
		assertEquals(text("payment_successful"), toast());
		assertTrue(web.isFinishing());
	}

	// Not logged in: a toast and no pay screen; an unpaid order and the back button fail the payment.
	@Test
	public void payFailuresReachTheGame() throws Exception {
		initSdk();
		pay();
		assertEquals(text("not_login"), toast());
		// Without a login, only a toast is shown: no screen starts and lastRet stays -1.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(-1, IAPWrapper.lastRet);
		server.addAccount("player_one", "secret123", "one@example.com");
		signIn("player_one", "secret123");
		PayActivity screen = payScreen();
		click(screen, "rlPaypal");
		redirect(started(WebViewActivity.class));
		// An unpaid order's redirect fails with the server's message.
		assertResult(1, "Payment not completed");
		click(screen, "rlPaypal");
		WebView page = view(started(WebViewActivity.class), "wvPay");
		// A success URL carrying rc=1 still fails, with the e parameter as the message; the '+' in
		// it comes back as a space.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, URLCons.BASE_URL + "pay/success?rc=1&e=Card+declined");
		assertResult(1, "Card declined");
		// Leaving a fresh pay screen by its back button reports the cancel text.
		click(payScreen(), "ivBack");
		assertResult(1, text("cancel"));
	}

	// The server hides the pay screen: the first type (PayPal) is ordered directly, for the logged-in user.
	@Test
	public void hiddenPayScreenOrdersFirstType() throws Exception {
		server.setShowPay(false);
		login();
		// With the pay screen hidden, pay() goes straight to the order page.
		pay();
		String url = started(WebViewActivity.class).getIntent().getStringExtra("url");
		assertTrue(url, url.contains("payType=1"));
		// The order carries the uid of the logged-in user.
		assertTrue(url, url.contains("uid=" + Config.getConfig().getCurrentLoginUser().getUid()));
	}

	// A guest is asked to bind; "next time" cancels, "bound now" binds and goes on to pay.
	@Test
	public void guestPayAsksToBind() {
		initSdk();
		click(openLogin(), "btnTouristSignIn");
		waitForUserResult();
		pay();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text("next_time"), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// "Next time" ends the payment with the cancel text.
		assertResult(1, text("cancel"));
		pay();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text("bound_now"), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		RegisterActivity register = started(RegisterActivity.class);
		// need_bind 2 and the PAYINFO extra carry the pending order into the register screen.
		assertEquals(2, register.getIntent().getIntExtra("need_bind", 0));
		assertTrue(register.getIntent().getSerializableExtra("PAYINFO") instanceof RkPayInfo);
		register(register, "bound_player", "newpass99", "bound@example.com");
		// Register and bind go through the server, so the test waits until a next screen has been
		// started.
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		assertEquals("newpass99", server.passwordOf("bound_player"));
		assertEquals("bound_player", label(started(PayActivity.class), "tvAccount"));
		// Binding leads to the pay screen and reports nothing to the game yet.
		assertEquals(-1, IAPWrapper.lastRet);
	}

	// Google Play from the pay screen fails unpaid and succeeds, consumed, once paid.
	@Test
	public void googlePlayPurchase() {
		login();
		PayActivity screen = payScreen();
		click(screen, "rlGooglePlay");
		// The Google Play choice closes the pay screen at once; unpaid, the purchase fails with
		// "Payment not completed".
		assertTrue(screen.isFinishing());
		assertResult(1, "Payment not completed");
		// Marking SKU paid makes the next purchase succeed, with the SKU named in the message.
		IabHelper.setPaid(SKU, true);
		click(payScreen(), "rlGooglePlay");
		assertEquals(0, IAPWrapper.lastRet);
		assertTrue(IAPWrapper.lastMsg, IAPWrapper.lastMsg.contains(SKU));
	}

	// IAPValtaren.quary consumes an owned item and reports it to the game.
	@Test
	public void quaryConsumesOwnedItem() {
		initSdk();
		idle();
		// An owned, unconsumed item is found by quary, consumed and reported as success naming the
		// item.
		IabHelper.setOwned("valtaren_woius_4200_03", true);
		iapPlugin.quary();
		idle();
		assertEquals(0, IAPWrapper.lastRet);
		assertTrue(IAPWrapper.lastMsg, IAPWrapper.lastMsg.contains("valtaren_woius_4200_03"));
	}

	private PaySelectActivity paySelect() {
		pay();
		// Discards the screen pay() started so the next started() finds the activity opened by
		// PaySelectActivity.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		RkPayInfo info = new RkPayInfo();
		info.setProductName("900 Coins");
		info.setPrice("4.99");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaySelectActivity.class);
		intent.putExtra("PAYINFO", info);
		final PaySelectActivity select = Robolectric.buildActivity(PaySelectActivity.class, intent).setup().get();
		// btnMyCard turns visible once the pay list has loaded, so the test waits for it before
		// clicking.
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return view(select, "btnMyCard").getVisibility() == View.VISIBLE;
			}
		});
		return select;
	}

	// PaySelectActivity lists Gash and MyCard from the pay list; a MyCard pick places the order.
	@Test
	public void paySelectOrdersMyCard() {
		login();
		PaySelectActivity select = paySelect();
		assertEquals(View.VISIBLE, view(select, "btnGash").getVisibility());
		click(select, "btnGash");
		ListView list = payMethods(select);
		// The btnGash list shows one method; its dialog is dismissed so payMethods reads the
		// btnMyCard dialog next.
		assertEquals(1, list.getCount());
		assertEquals("Gash Point Card", ((PayEntity) list.getItemAtPosition(0)).getName());
		ShadowDialog.getLatestDialog().dismiss();
		click(select, "btnMyCard");
		list = payMethods(select);
		assertEquals(2, list.getCount());
		assertEquals("MyCard Wallet", ((PayEntity) list.getItemAtPosition(0)).getName());
		list.performItemClick(null, 0, 0);
		idle();
		// Picking a method closes the dialog and places the order with payType=3.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		String url = started(WebViewActivity.class).getIntent().getStringExtra("url");
		assertTrue(url, url.startsWith(URLCons.URL_SUBMIT_ORDER) && url.contains("payType=3"));
	}

	// A guest's PaySelectActivity pick asks for the bind first; the bind hands the bound user back for the order.
	@Test
	public void guestPaySelectBindsFirst() throws Exception {
		initSdk();
		click(openLogin(), "btnTouristSignIn");
		waitForUserResult();
		PaySelectActivity select = paySelect();
		click(select, "btnMyCard");
		payMethods(select).performItemClick(null, 0, 0);
		idle();
		// A guest's pick shows tourist_register and opens the register screen with need_bind 2
		// instead of ordering.
		assertEquals(text("tourist_register"), toast());
		RegisterActivity register = started(RegisterActivity.class);
		assertEquals(2, register.getIntent().getIntExtra("need_bind", 0));
		// Sets the calling activity so the register screen's result can be handed back to
		// PaySelectActivity, which then places the order for the bound user.
		shadowOf(register).setCallingActivity(select.getComponentName());
		register(register, "bound_player", "newpass99", "bound@example.com");
		waitFor(register::isFinishing);
		shadowOf(select).receiveResult(register.getIntent(), shadowOf(register).getResultCode(),
				shadowOf(register).getResultIntent());
		idle();
		server.setOrdersPaid(true);
		redirect(started(WebViewActivity.class));
		assertEquals(0, IAPWrapper.lastRet);
	}

	private static ListView payMethods(Activity a) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The list is read from the newest dialog, which must still be showing.
		assertTrue(dialog.isShowing());
		return (ListView) dialog.findViewById(ResUtils.getId("lvPayMethod", a));
	}
}
