package com.dorbetor.cocos;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valtaren.libs.net.URLCons;
import com.valtaren.server.PlatformServer;

import org.cocos2dx.plugin.BDPush;
import org.cocos2dx.plugin.IAPValtaren;
import org.cocos2dx.plugin.UserValtaren;
import org.cocos2dx.plugin.ValtarenWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Hashtable;

/**
 * The start: runs the game's launcher in Robolectric (its host here) and plays the game engine's part. It starts the
 * stand-in platform server on this machine, starts GodCocos2dxActivity, creates the plug-ins with the activity as the
 * engine does, configures them, asks for a login and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() throws Exception {
		// The server must be up before the activity starts, because configuring the plug-ins sends
		// the init request.
		PlatformServer.start(URLCons.BASE_URL);
		System.out.println("platform server (stand-in): " + URLCons.BASE_URL);
		GodCocos2dxActivity game = Robolectric.buildActivity(GodCocos2dxActivity.class).setup().get();
		System.out.println("game started: " + game.getClass().getName());

		UserValtaren user = new UserValtaren(game);
		IAPValtaren iap = new IAPValtaren(game);
		BDPush push = new BDPush(game);
		Hashtable<String, String> info = new Hashtable<String, String>();
		// All three plug-ins get the same empty table.
		user.configDeveloperInfo(info);
		iap.configDeveloperInfo(info);
		push.configDeveloperInfo(info);
		// Polls at most 100 times, about 10 s of looper time, and stops early on success or once
		// UserValtaren.fail is set.
		for (int i = 0; i < 100 && !ValtarenWrapper.SDKInited() && UserValtaren.fail == null; i++) {
			// idleFor moves the main looper's clock forward so posted callbacks run, and the sleep
			// gives work on other threads time to finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		System.out.println("SDK init: " + (ValtarenWrapper.SDKInited() ? "success" : "failed: " + UserValtaren.fail));

		user.login();
		shadowOf(Looper.getMainLooper()).idle();
		// This is null when login opened no screen, which is printed as "none".
		Intent opened = shadowOf(game).getNextStartedActivity();
		System.out.println("screen opened: " + (opened == null ? "none" : opened.getComponent().getClassName()));
	}
}
