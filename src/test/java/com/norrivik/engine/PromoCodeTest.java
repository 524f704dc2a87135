/*
 * Runs EngineActivity.checkPromocode against a PromoServer listening on the port of the
 * promo_code_debug_url resource, with a Google account added before launch. For each code, check
 * verifies that a view is added to the game's root layout while the check runs, that the engine
 * receives promocodeChecked with the expected answer, and that the view is removed afterwards.
 */
package com.norrivik.engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import standin.PromoServer;

/**
 * The promo-code check against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoCodeTest {

	private PromoServer server;
	private EngineActivity game;
	private ViewGroup root;

	@Before
	public void setUp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Only the port is taken from the resource URL, so the server answers wherever the debug
		// URL points.
		server = new PromoServer(URI.create(app.getString(R.string.promo_code_debug_url)).getPort());
		shadowOf(AccountManager.get(app)).addAccount(new Account("player@mail.example", "com.google"));
		game = Game.launch().get();
		root = (ViewGroup) game.findViewById(R.id.game_root_layout);
	}

	@After
	public void tearDown() {
		// The server is stopped after every test so the next one can bind the same port.
		server.stop();
	}

	@Test
	public void answersReachTheEngineAndTheOverlayGoes() throws Exception {
		check("CASTLE2026", 0);
		check("CASTLE2026", 0); // used before by this player
		check("NOSUCHCODE", 1);
		// Pointing the static URL at an image path gives an answer that is not JSON, and that case
		// reaches the engine as 2.
		EngineActivity.mPromoCodeUrl = EngineActivity.mPromoCodeUrl.replace("/promo", "/avatar/1.png");
		check("CASTLE2026", 2); // an answer that is no JSON
	}

	private void check(String code, int expected) throws Exception {
		int views = root.getChildCount();
		EngineActivity.checkPromocode(code);
		// The extra child is the overlay shown during the check.
		assertEquals(views + 1, root.getChildCount());
		Game.awaitEngine("promocodeChecked(" + expected + ")");
		// Game.idle lets the main thread remove the overlay after the answer has arrived.
		Game.idle();
		assertEquals(views, root.getChildCount());
	}
}
