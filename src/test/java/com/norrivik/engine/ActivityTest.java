/*
 * Robolectric tests that launch the game through Game's helpers and check what reaches the engine
 * and the registered expansions: lifecycle order, notification reminder ids, a stored Weibo login,
 * dialogs, URLs, the keep-screen-on flag, language codes, frame tick listeners and how expansions
 * are managed. Most tests begin in a fresh process through Game.launch or Game.newProcess.
 * Game.engineCalls returns only the engine calls made since its last mark.
 */
package com.norrivik.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.view.WindowManager;

import com.norrivik.expansions.ActivityState;
import com.norrivik.expansions.ExpansionsManager;
import com.norrivik.expansions.IEngineExpansion;
import com.norrivik.payment.PaymentExpansion;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.WeiboServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity's lifecycle, notifications, dialogs and device calls, tick listeners and expansions.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

	/**
	 * reminderIdReachesTheEngineOnce casts this to EngineApp, so the test application must be that
	 * class.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** Records what the expansions are told. */
	static class Recorder implements IEngineExpansion {
		/**
		 * Each callback appends one entry, so the list keeps the order in which the manager called
		 * it. Lifecycle states appear by enum name, for example CREATE.
		 */
		final List<String> calls = new ArrayList<String>();

		public void onAddExpansion() {
			calls.add("add");
		}

		public void onRemoveExpansion() {
			calls.add("remove");
		}

		public void onActivityStateChange(ActivityState state, Context activity, Handler handler) {
			calls.add(state.name());
		}

		public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
			calls.add("result " + requestCode);
		}
	}

	@Test
	public void lifecycleReachesTheExpansionsAndStartClearsTheMailFolder() throws Exception {
		// This drops the old ExpansionsManager singleton, so the recorder joins a fresh manager
		// before the activity is created.
		Game.newProcess();
		Recorder recorder = new Recorder();
		ExpansionsManager.getInstance(app).addExpansion(recorder);
		// A leftover file in the package's external temp folder, which the test expects starting
		// the game to delete along with the folder.
		File temp = new File(Environment.getExternalStorageDirectory(), "temp/" + app.getPackageName());
		temp.mkdirs();
		new File(temp, "old.md5").createNewFile();
		// setup drives the activity through create, start and resume, and the chain then pauses,
		// stops and destroys it.
		Game.start().pause().stop().destroy();
		assertEquals("[add, CREATE, START, RESUME, PAUSE, STOP, DESTROY]", recorder.calls.toString());
		assertFalse(temp.exists());
	}

	@Test
	public void storedWeiboTokenLogsInAtStart() throws Exception {
		AccessTokenKeeper.writeAccessToken(app, Oauth2AccessToken.parseAccessToken(WeiboServer.grant()));
		// The login goes through the GL thread, so the test waits until that thread's queue has
		// run before it reads the engine calls.
		Game.syncGL(Game.launch().get());
		assertEquals("OnLogin(0, 0)\n", Game.engineCalls());
	}

	@Test
	public void reminderIdReachesTheEngineOnce() throws Exception {
		((EngineApp) app).setReminderId("r1");
		Game.launch();
		assertEquals("", ((EngineApp) app).getReminderId());
		((EngineApp) app).setReminderId("r7");
		// The two starts share one pending id. The expected log holds a single call carrying r7,
		// so the id is sent once and then cleared.
		Game.start();
		Game.start();
		assertEquals("returnInGameFromNotification()\nreturnInGameFromNotification(r7)\n", Game.engineCalls());
	}

	@Test
	public void dialogsUrlsSleepAndLanguage() throws Exception {
		EngineActivity game = Game.launch().get();
		assertEquals("en", EngineActivity.getCurrentLanguage());
		// With only this listener passed, the test expects a Cancel button, no shown positive
		// button and the app name as the title.
		game.showMessageEx("Leave the battle?", null, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}, null);
		// The dialog is posted to the main thread, so the looper has to run before
		// getLatestAlertDialog can find it.
		Game.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave the battle?", shadowOf(dialog).getMessage().toString());
		assertEquals(app.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
		game.showMessage("Saved");
		Game.idle();
		assertEquals("OK", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		EngineActivity.openUrl("example.com/castle");
		assertEquals("http://example.com/castle", shadowOf(game).getNextStartedActivity().getDataString());
		EngineActivity.openUrl("market://details?id=x");
		assertEquals("market://details?id=x", shadowOf(game).getNextStartedActivity().getDataString());

		// enableSleep(true) clears FLAG_KEEP_SCREEN_ON and enableSleep(false) sets it.
		EngineActivity.enableSleep(true);
		assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		EngineActivity.enableSleep(false);
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		// The language is read again at start: zh-rCN maps to zh-hans and zh-rTW to plain zh.
		RuntimeEnvironment.setQualifiers("zh-rCN");
		Game.start();
		assertEquals("zh-hans", EngineActivity.getCurrentLanguage());
		RuntimeEnvironment.setQualifiers("zh-rTW");
		Game.start();
		assertEquals("zh", EngineActivity.getCurrentLanguage());
	}

	@Test
	public void eachFrameTicksEveryListenerOnce() throws Exception {
		EngineActivity game = Game.launch().get();
		final List<String> ticks = new ArrayList<String>();
		EngineActivity.ActivityTickListener once = new EngineActivity.ActivityTickListener() {
			public void onBeginTick() {
				ticks.add("begin");
			}

			public void onEndTick() {
				ticks.add("end");
				// The listener removes itself at its first end tick, so later frames don't reach
				// it.
				EngineActivity.getInstance().removeTickListener(this);
			}
		};
		game.addTickListener(once);
		// Even though the same listener is added twice, the expected trace holds one begin and one
		// end.
		game.addTickListener(once);
		// Each frame wraps one nativeRender between the begin and end ticks, and the second frame
		// still renders after the listener has left.
		new Renderer().onDrawFrame(null);
		new Renderer().onDrawFrame(null);
		assertEquals("[begin, end]", ticks.toString());
		assertEquals("nativeRender()\nnativeRender()\n", Game.engineCalls());
	}

	@Test
	public void expansionsAreAddedRemovedAndFreed() throws Exception {
		EngineActivity game = Game.launch().get();
		ExpansionsManager manager = ExpansionsManager.getInstance(game);
		// A launched game already has a PaymentExpansion registered.
		assertNotNull(manager.getExpansion(PaymentExpansion.class));
		Recorder recorder = new Recorder();
		manager.addExpansion(recorder);
		assertSame(recorder, manager.getExpansion(Recorder.class));
		manager.fireActivityResult(game, 12, 0, null);
		// Removing returns true the first time and false once the expansion is gone, and the
		// recorder hears remove only once.
		assertTrue(manager.removeExpansion(recorder));
		assertFalse(manager.removeExpansion(recorder));
		assertEquals("[add, result 12, remove]", recorder.calls.toString());
		manager.clear();
		assertNull(manager.getExpansion(PaymentExpansion.class));
		// After free, getInstance builds a new manager, which registers a PaymentExpansion again.
		manager.free();
		assertNotNull(ExpansionsManager.getInstance(game).getExpansion(PaymentExpansion.class));
	}
}
