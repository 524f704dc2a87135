/*
 * Robolectric tests of purchases through the CMCC GameInterface and the MM Purchase SDK, driven
 * through OpenIABPaymentSystem and MmBillingDelegator, plus the exit dialog and the music flag.
 * Each test sets the billing or order result it needs, and tearDown returns both to failure so a
 * success doesn't carry over into the next test. Confirming exit ends the process, so that case
 * runs in a child JVM.
 */
package com.norrivik.engine;

import static com.norrivik.engine.ProfileTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.alderen.mmbilling.MmBillingDelegator;
import cn.cmgame.billing.api.GameInterface;

import com.norrivik.payment.openiab.OpenIABPaymentSystem;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

/**
 * Purchases through CMCC and MM billing, the exit dialog and the music setting.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	private EngineActivity game;
	private OpenIABPaymentSystem payment;

	@Before
	public void setUp() throws Exception {
		// Each test gets a freshly launched game and a payment system bound to it.
		game = Game.launch().get();
		payment = new OpenIABPaymentSystem(game);
	}

	@After
	public void tearDown() {
		GameInterface.setBillingResult(GameInterface.BILLING_FAILED);
		Purchase.setOrderResult(Purchase.ORDER_FAILED);
	}

	@Test
	public void paidCmccPurchaseReachesTheEngine() throws Exception {
		GameInterface.setBillingResult(GameInterface.BILLING_SUCCESS);
		payment.tryBuy("Package1", 6f);
		payment.tryBuy("Package2", 12f); // blocked: the first is under way
		Game.idle();
		// An unknown item adds no engine call.
		payment.tryBuy("NoSuchItem", 1f);
		// Package1 is billed as 007 with result 1, and the blocked Package2 never reaches billing.
		assertTrue(logged("GameInterface", "doBilling 007 -> 1"));
		assertFalse(logged("GameInterface", "doBilling 008"));
		assertEquals("onPurchase(Package1, 1, 1, null, null)\n", Game.engineCalls());

		GameInterface.setBillingResult(GameInterface.BILLING_FAILED); // the stand-in's own answer
		// Once the first purchase has finished, Package2 can be billed, and a result of 2 sends
		// nothing to the engine.
		payment.tryBuy("Package2", 12f);
		Game.idle();
		assertTrue(logged("GameInterface", "doBilling 008 -> 2"));
		assertEquals("", Game.engineCalls());
	}

	@Test
	public void mmPurchaseRunsThroughTheListener() throws Exception {
		MmBillingDelegator mm = MmBillingDelegator.getInstance();
		mm.init(payment);
		// init logs status 100, and under the default failed order result the first purchase logs
		// status 402.
		assertTrue(logged("MmBilling", "Init finish, status code = 100"));
		mm.purchaseOnMm("StarsPackage1");
		Game.idle();
		assertTrue(logged("MmBilling", "billing finish, status code = 402"));

		Purchase.setOrderResult(Purchase.ORDER_OK);
		mm.purchaseOnMm("NoSuchItem");
		mm.purchaseOnMm("starspackage2");
		// NoSuchItem places no order, and Package3 is refused while starspackage2 is still under
		// way.
		mm.purchaseOnMm("Package3"); // blocked: the second is under way
		Game.idle();
		Purchase.setOrderResult(401);
		mm.purchaseOnMm("Package4");
		Game.idle();
		assertTrue(logged("MmBilling", "billing finish, status code = 401"));
		// Three orders reach the SDK, for StarsPackage1, starspackage2 and Package4.
		assertEquals(3, ShadowLog.getLogsForTag("MMPurchase").stream().filter(l -> l.msg.startsWith("order")).count());
		// Only the OK order reaches the engine, under the item's configured spelling
		// StarsPackage2.
		assertEquals("onPurchase(StarsPackage2, 1, 1, null, null)\n", Game.engineCalls());
	}

	@Test
	public void cancellingTheExitDialogKeepsTheGameAndMusicFollowsTheSdk() {
		EngineActivity.exit();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The negative button closes the dialog and leaves the activity running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Game.idle();
		assertFalse(game.isFinishing());
		assertEquals(GameInterface.isMusicEnabled(), EngineActivity.alderenIsMusicEnabled());
	}

	/** Confirming ends the process with 0: run in a process of its own (ExitRun). */
	@Test
	public void confirmingTheExitDialogEndsTheProcess() throws Exception {
		// Runs ExitRun under JUnitCore in a child JVM with this JVM's classpath and native library
		// path. Robolectric logs to stdout, so the child's output can be checked.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Drobolectric.usePreinstrumentedJars=false",
				"-Drobolectric.logging=stdout", "-Djava.library.path=" + System.getProperty("java.library.path"),
				"org.junit.runner.JUnitCore", ExitRun.class.getName()).redirectErrorStream(true);
		Process p = pb.start();
		StringBuilder out = new StringBuilder();
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		// The output is read to its end before waitFor, so the child can't stall on a full pipe.
		for (String line; (line = in.readLine()) != null; ) {
			out.append(line).append('\n');
		}
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		// JUnitCore exits with a nonzero status when a test fails, so 0 means the exit dialog
		// ended the process, and the log line shows that onStop ran before it.
		assertEquals(out.toString(), 0, p.exitValue());
		assertTrue(out.toString(), out.toString().contains("EngineActivity  onStop - done"));
	}
}
