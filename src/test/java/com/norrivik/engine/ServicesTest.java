/*
 * Tests the device services behind EngineActivity. Push broadcasts become toasts only while the
 * activity is resumed, and PushWooshAdapter clears one push extra per call. WeChat sharing goes
 * ahead only with the WeChat package installed and initialised, and the offerwall answers the
 * engine. VerifierAppVersion reads installed versions from the package manager and market versions
 * through GservicesProvider.
 */
package com.norrivik.engine;

import static com.norrivik.engine.ProfileTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.norrivik.engine.pushwoosh.PushWooshAdapter;
import com.norrivik.engine.verifierAppVersion.VerifierAppVersion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.GservicesProvider;
import standin.WechatApp;

/**
 * Push, WeChat, the offerwall and app versions.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	private ActivityController<EngineActivity> controller;
	private EngineActivity game;

	@Before
	public void setUp() throws Exception {
		controller = Game.launch();
		// The controller is kept separately so that the test can pause and resume the activity.
		game = controller.get();
	}

	@Test
	public void pushMessagesShowWhileTheGameRuns() {
		push("{\"bonus\":1}");
		assertEquals("push message is {\"bonus\":1}", ShadowToast.getTextOfLatestToast());
		controller.pause();
		push("{\"bonus\":2}");
		// While the activity is paused, the second push shows no toast, so the latest toast is
		// still the first one.
		assertEquals("push message is {\"bonus\":1}", ShadowToast.getTextOfLatestToast());
		controller.resume();
		push("{\"bonus\":3}");
		assertEquals("push message is {\"bonus\":3}", ShadowToast.getTextOfLatestToast());

		game.onNewIntent(new Intent().putExtra("PUSH_RECEIVE_EVENT", "{}"));
		// onNewIntent takes the push extra out of the activity's intent once it has handled it.
		assertFalse(game.getIntent().hasExtra("PUSH_RECEIVE_EVENT"));
	}

	@Test
	public void pushExtrasAreClearedOneAtATime() {
		game.setIntent(new Intent().putExtra("REGISTER_EVENT", "t").putExtra("UNREGISTER_ERROR_EVENT", "e"));
		PushWooshAdapter adapter = new PushWooshAdapter(game);
		// Each checkMessage call handles and removes one extra: REGISTER_EVENT first, then
		// UNREGISTER_ERROR_EVENT on the next call.
		adapter.checkMessage(game.getIntent());
		assertFalse(game.getIntent().hasExtra("REGISTER_EVENT"));
		assertTrue(game.getIntent().hasExtra("UNREGISTER_ERROR_EVENT"));
		adapter.checkMessage(game.getIntent());
		assertFalse(game.getIntent().hasExtra("UNREGISTER_ERROR_EVENT"));
	}

	@Test
	public void wechatSharesTheMessageOnlyWithTheAppInstalledAndOfferwallCallsBack() throws Exception {
		String text = "Come and defend my castle";
		EngineActivity.alderenWechatSimpleMessage(text);
		// Without the package installed, both registration and sending fail and no activity is
		// started.
		assertTrue(logged("AlderenWechat", "registerApp: false"));
		assertTrue(logged("AlderenWechat", "sendReq: false"));
		assertNull(shadowOf(game).getNextStartedActivity());

		shadowOf(game.getPackageManager()).installPackage(WechatApp.packageInfo());
		// Init is called again after the install, so that registration now succeeds.
		EngineActivity.alderenInitWechat();
		EngineActivity.alderenWechatSimpleMessage(text);
		List<Intent> broadcasts = shadowOf(game).getBroadcastIntents();
		// The registration is the latest broadcast; it carries the game's package name.
		Intent register = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER", register.getAction());
		assertEquals(game.getPackageName(), register.getStringExtra("_mmessage_appPackage"));
		Intent share = shadowOf(game).getNextStartedActivity();
		assertEquals(new ComponentName(WechatApp.PACKAGE, "com.tencent.mm.plugin.base.stub.WXEntryActivity"), share.getComponent());
		assertEquals(text, share.getStringExtra("_wxtextobject_text"));

		EngineActivity.alderenShowToast("daily_bonus");
		// The offerwall call answers the engine at once with the given name plus "_callback".
		assertEquals("alderenOfferwallCallback(daily_bonus_callback)\n", Game.engineCalls());
	}

	@Test
	public void appVersionsComeFromThePackageAndTheMarket() throws Exception {
		// The market versions are read through this provider, registered under its authority.
		Robolectric.setupContentProvider(GservicesProvider.class, GservicesProvider.AUTHORITY);
		VerifierAppVersion verifier = new VerifierAppVersion(game);
		assertEquals(1, verifier.getAppCurrentVersion("chengbaozhanji"));
		assertEquals(0, verifier.getAppCurrentVersion("toydefense2")); // not installed
		assertEquals(0, verifier.getAppCurrentVersion("no_such_game"));
		verifier.getAppVersionFromMarketAsync("no_such_game");
		// The unknown game yields no event, so the first event awaited belongs to chengbaozhanji:
		// market version 3, installed version 1.
		verifier.getAppVersionFromMarketAsync("chengbaozhanji");
		assertEquals("eventAppVersion(chengbaozhanji, 3, 1)\n", Game.awaitEngine("eventAppVersion("));
		verifier.getAppVersionFromMarketAsync("toydefense2");
		assertEquals("eventAppVersion(toydefense2, 12, 0)\n", Game.awaitEngine("eventAppVersion("));
	}

	private void push(String json) {
		// The action is prefixed with the package name, and Game.idle lets the receiver run on the
		// main looper before the toast is read.
		game.sendBroadcast(new Intent(game.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE").putExtra("pw_data_json_string", json));
		Game.idle();
	}
}
