/*
 * Drives EngineActivity.sendEmail for mails defined in res/xml and checks the chooser it starts,
 * the mail intent inside it and, for the support mail, the attachment. It then delivers activity
 * results and checks where they go: OnMailSended for mails, nativeReloadProfile for the
 * shared-preferences request, and registered expansions for any other code. Engine calls are made
 * on the GL thread, so every read of Game.engineCalls follows Game.syncGL. The helper record reads
 * the attachment one length-prefixed record at a time.
 */
package com.norrivik.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.norrivik.expansions.ActivityState;
import com.norrivik.expansions.ExpansionsManager;
import com.norrivik.expansions.IEngineExpansion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The mails of res/xml and the activity's results.
 */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

	private EngineActivity game;

	@Before
	public void setUp() throws Exception {
		// The activity is kept so that shadowOf can see the activities it starts and feed results
		// back to it.
		game = Game.launch().get();
	}

	@Test
	public void supportMailCarriesItsFieldsAndTheEncryptedRecords() throws Exception {
		DatabaseHelper dbh = DatabaseHelper.getHelper(game);
		// A stored file gives the backup record in the attachment some content to compare.
		dbh.saveFile("main.dat", "level=3".getBytes());
		EngineActivity.sendEmail("support", 5);
		ShadowActivity.IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
		// 101 is the request code used for the mail chooser, and results under it come back as
		// mail results.
		assertEquals(101, chooser.requestCode);
		Intent mail = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "support@norrivik.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Support request: com.norrivik.chengbaozhanji 1.0.1 (" + EngineApp.getDeviceId_2() + ")",
				mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Please describe the problem"));

		// The attachment is read as a sequence of records. Each record is an int length followed
		// by that many bytes, and a zero-length record ends the sequence.
		DataInputStream in = new DataInputStream(new FileInputStream(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
		// The first record, passed through encryptWeak, reads as text starting with
		// "CONFIGURATION:". The second record equals encryptWeak of DbBackup.backupFiles.
		assertTrue(new String(Cipher.encryptWeak(record(in))).startsWith("CONFIGURATION:"));
		assertArrayEquals(Cipher.encryptWeak(DbBackup.backupFiles(dbh)), record(in));
		assertEquals(0, record(in).length);
		// After the empty closing record, read returns -1, which shows that nothing else follows
		// it.
		assertEquals(-1, in.read());
		in.close();

		// The result is delivered for the chooser intent itself, which the activity started with
		// request code 101.
		shadowOf(game).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		Game.syncGL(game);
		assertTrue(Game.engineCalls().contains("OnMailSended(2, 1)")); // the Type of support.xml
	}

	@Test
	public void otherMailsGoWithoutAttachmentAndUnknownOnesNotAtAll() throws Exception {
		EngineActivity.sendEmail("tellafriend", 5);
		ShadowActivity.IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
		Intent mail = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Come and play with me (com.norrivik.chengbaozhanji 1.0.1"));
		// Only the support mail carries the records file, so tellafriend has no EXTRA_STREAM.
		assertFalse(mail.hasExtra(Intent.EXTRA_STREAM));
		shadowOf(game).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		Game.syncGL(game); // the engine has this result before it sends the next mail

		EngineActivity.sendEmail("subscribe", 7);
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		Game.syncGL(game);
		String calls = Game.engineCalls();
		// In these calls a cancelled chooser gives a first argument of 0 and RESULT_OK gives 2.
		// The second argument is the mail's Type, so tellafriend reports 2 even though it was sent
		// with id 5.
		assertTrue(calls.contains("OnMailSended(0, 2)"));
		assertTrue(calls.contains("OnMailSended(2, 7)")); // no Type: the caller's id

		EngineActivity.sendEmail("no_such_mail", 9);
		// A name with no mail definition starts no activity at all.
		assertNull(shadowOf(game).getNextStartedActivityForResult());
	}

	@Test
	public void resultsReloadTheProfileOrReachTheExpansions() throws Exception {
		final List<String> results = new ArrayList<String>();
		// The expansion records every result handed to it as "requestCode:resultCode", which shows
		// which codes are passed on to expansions.
		ExpansionsManager.getInstance(game).addExpansion(new IEngineExpansion() {
			public void onAddExpansion() {
			}

			public void onRemoveExpansion() {
			}

			public void onActivityStateChange(ActivityState state, Context activity, Handler handler) {
			}

			public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
				results.add(requestCode + ":" + resultCode);
			}
		});
		// A cancelled result for the shared-preferences request code must not reload the profile;
		// only RESULT_OK does, as the next call shows.
		game.onActivityResult(EngineActivity.msSharedPrefClientRequestCode, Activity.RESULT_CANCELED, null);
		Game.syncGL(game);
		assertFalse(Game.engineCalls().contains("nativeReloadProfile"));
		game.onActivityResult(EngineActivity.msSharedPrefClientRequestCode, Activity.RESULT_OK, null);
		Game.syncGL(game);
		assertTrue(Game.engineCalls().contains("nativeReloadProfile()"));
		game.onActivityResult(77, Activity.RESULT_OK, null);
		// Code 77 is neither the mail code nor the shared-preferences code, so the result reaches
		// the expansion. RESULT_OK is -1, which gives "77:-1".
		assertEquals("[77:-1]", results.toString());
	}

	/**
	 * Reads one record as a big-endian int length followed by exactly that many bytes. A stream
	 * that ends early makes readInt or readFully throw EOFException.
	 */
	private static byte[] record(DataInputStream in) throws Exception {
		byte[] buf = new byte[in.readInt()];
		in.readFully(buf);
		return buf;
	}
}
