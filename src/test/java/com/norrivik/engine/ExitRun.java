package com.norrivik.engine;

import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Run by BillingTest in a process of its own: confirms the exit dialog, which ends the process
 * with 0 before the failure below is reached.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitRun {

	@Test
	public void confirmExit() throws Exception {
		Game.launch();
		EngineActivity.exit();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle();
		fail("the process is still running");
	}
}
