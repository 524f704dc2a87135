/*
 * Covers DatabaseHelper's case-insensitive file store, the import of external-storage files into a
 * new database, and the encrypted payment rows. It also covers DbBackup's whole-store
 * serialization and the backup routes: Whispersync when the activity is destroyed, BackupManager
 * when GameCircle is off, and the BackupAgent's two entities. Each test starts from
 * Game.newProcess. The static logged helper, which searches ShadowLog by tag and substring, is
 * imported by the other tests of the package too.
 */
package com.norrivik.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The profile storage and its three backups.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * These are known profile bytes, compared again after every store, import and restore.
	 */
	private static final byte[] PROFILE = "level=7;gold=1200".getBytes();

	/**
	 * Using the application context lets DatabaseHelper.getHelper and BackupManager work without
	 * an activity.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Game.newProcess();
	}

	@Test
	public void storesFilesUnderCaseInsensitivePaths() {
		DatabaseHelper dbh = DatabaseHelper.getHelper(app);
		// Paths match without regard to case: the file is saved with capitals, then read, checked
		// and deleted through other spellings of the same path.
		dbh.saveFile("Profiles/Main.DAT", PROFILE);
		assertArrayEquals(PROFILE, dbh.getFile("profiles/main.dat"));
		assertTrue(dbh.isExists("PROFILES/MAIN.DAT"));
		dbh.saveFile("profiles/main.dat", "new".getBytes());
		// Saving under another spelling replaces the entry instead of adding a second one, and the
		// listing holds the lower-cased path.
		assertEquals(Arrays.asList("profiles/main.dat"), dbh.getFilesList(false));
		assertArrayEquals("new".getBytes(), dbh.getFile("Profiles/Main.dat"));
		dbh.fileDelete("PROFILES/main.dat");
		assertFalse(dbh.isExists("profiles/main.dat"));
		assertNull(dbh.getFile("profiles/main.dat"));
	}

	@Test
	public void newDatabaseImportsTheFilesOfExternalStorage() throws Exception {
		// These files go into the ToyDefense folder under the app's external data directory, which
		// the activity imports from when it creates a new database.
		File root = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/ToyDefense");
		File a = write(new File(root, "Save.txt"), PROFILE);
		File b = write(new File(root, "Items/B.txt"), "b".getBytes());
		Locale device = Locale.getDefault();
		Locale.setDefault(new Locale("tr", "TR")); // a device whose "I" lower-cases to a dotless i
		try {
			ActivityController<EngineActivity> game = Game.launch();
			DatabaseHelper dbh = DatabaseHelper.getHelper(app);
			List<String> files = dbh.getFilesList(false);
			assertEquals(2, files.size());
			// Under the Turkish locale, "Items" still lowers to "items" with a dotted i, so the
			// path lowering does not follow the default locale.
			assertTrue(files.contains("save.txt") && files.contains("items/b.txt"));
			assertArrayEquals(PROFILE, dbh.getFile("SAVE.TXT"));
			assertArrayEquals("b".getBytes(), dbh.getFile("ITEMS/B.TXT"));
			// The import moves the files: after launch the originals are gone from external
			// storage.
			assertFalse(a.exists() || b.exists());
			assertTrue(logged("EngineActivity", "isNewUser = false"));
			// The activity is closed inside the try so that the locale is restored in finally even
			// when an assertion fails.
			game.pause().stop().destroy();
		} finally {
			Locale.setDefault(device);
		}
	}

	@Test
	public void paymentDescriptionsAreStoredEncrypted() throws Exception {
		DatabaseHelper dbh = DatabaseHelper.getHelper(app);
		byte[] transaction = "order 15 Package1".getBytes();
		// A rowid of -1 inserts a new row and returns its positive rowid. Passing that rowid back
		// updates the same row and returns the same id.
		long rid = dbh.savePaymentDescription(-1, transaction);
		assertTrue(rid > 0);
		assertEquals(rid, dbh.savePaymentDescription(rid, "order 16".getBytes()));
		// The raw column is queried so the test sees the stored bytes rather than anything
		// DatabaseHelper would hand back.
		Cursor c = dbh.getReadableDatabase().rawQuery("select content from tmp where rowid = ?", new String[] { String.valueOf(rid) });
		assertTrue(c.moveToFirst());
		assertArrayEquals(Cipher.encrypt("order 16".getBytes()), c.getBlob(0));
		// This comparison fails if encrypt returns its input unchanged.
		assertNotEquals(Arrays.toString("order 16".getBytes()), Arrays.toString(c.getBlob(0)));
		// A single row shows that the second save updated the row rather than inserting another
		// one.
		assertEquals(1, c.getCount());
		c.close();
		assertNull(Cipher.encrypt(null));
		assertNull(Cipher.encryptWeak(null));
	}

	@Test
	public void backupAllComesBackThroughRestoreAll() throws Exception {
		DatabaseHelper dbh = DatabaseHelper.getHelper(app);
		dbh.saveFile("main.dat", PROFILE);
		dbh.saveFile("sub/settings", "music=1".getBytes());
		// backupAll packs every stored file into one array, and restoreAll returns true only when
		// it has applied the whole backup.
		byte[] backup = DbBackup.backupAll(dbh);
		dbh.deleteAllFiles();
		assertTrue(DbBackup.restoreAll(dbh, backup));
		assertArrayEquals(PROFILE, dbh.getFile("main.dat"));
		assertArrayEquals("music=1".getBytes(), dbh.getFile("sub/settings"));
		// a truncated backup and one shorter than its two size fields are refused, the profile kept
		assertFalse(DbBackup.restoreAll(dbh, Arrays.copyOf(backup, backup.length / 2)));
		// Seven bytes is less than the eight taken by the two int size fields.
		assertFalse(DbBackup.restoreAll(dbh, new byte[7]));
		assertEquals(2, dbh.getFilesList(false).size());
		// so is one whose second file entry is cut short
		ByteArrayOutputStream files = new ByteArrayOutputStream();
		DataOutputStream entries = new DataOutputStream(files);
		entries.writeUTF("main.dat");
		entries.writeInt(3);
		entries.write("new".getBytes());
		entries.writeUTF("sub/settings");
		entries.writeInt(100);
		ByteArrayOutputStream cut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(cut);
		out.writeInt(files.size());
		files.writeTo(out);
		out.writeInt(0);
		assertFalse(DbBackup.restoreAll(dbh, cut.toByteArray()));
		// main.dat still holds PROFILE, not "new", so the complete first entry was not applied on
		// its own when the backup was refused.
		assertArrayEquals(PROFILE, dbh.getFile("main.dat"));
		assertEquals(2, dbh.getFilesList(false).size());
	}

	@Test
	public void destroyBacksUpToWhispersyncOnlyAfterAChange() throws Exception {
		ActivityController<EngineActivity> game = Game.launch();
		DatabaseHelper.getHelper(app).saveFile("main.dat", PROFILE);
		game.pause().stop().destroy();
		// A destroy after a save asks the engine for the backup name, stores the Whispersync copy
		// and records a positive BackupTime preference.
		assertTrue(Game.engineCalls().contains("getGameBackupName() = profile-"));
		assertTrue(logged("amazonGC", "Whispersync backup stored: profile-"));
		assertTrue(game.get().getPreferences(Context.MODE_PRIVATE).getLong("BackupTime", -1) > 0);

		ShadowLog.clear();
		// With no change since the last backup, a second launch and destroy neither asks for the
		// name nor stores a copy.
		game = Game.launch();
		game.pause().stop().destroy();
		assertFalse(Game.engineCalls().contains("getGameBackupName"));
		assertFalse(logged("amazonGC", "Whispersync backup stored"));
	}

	@Test
	public void withoutGameCircleTheBackupManagerIsTold() throws Exception {
		ActivityController<EngineActivity> game = Game.launch();
		// The private field is set by reflection so that destroy takes the path without
		// GameCircle.
		Field agc = EngineActivity.class.getDeclaredField("agcEnabled");
		agc.setAccessible(true);
		agc.set(game.get(), false);
		DatabaseHelper.getHelper(app).saveFile("main.dat", PROFILE);
		game.pause().stop().destroy();
		// In that path the change is reported to BackupManager exactly once, and nothing goes to
		// Whispersync.
		assertEquals(1, shadowOf(new BackupManager(app)).getDataChangedCount());
		assertFalse(logged("amazonGC", "Whispersync backup stored"));
	}

	@Test
	public void backupAgentWritesBothEntitiesAndRestoresOnlyAnEmptyDatabase() throws Exception {
		DatabaseHelper dbh = DatabaseHelper.getHelper(app);
		dbh.saveFile("main.dat", PROFILE);
		BackupAgent agent = BackupAgentController.of(new BackupAgent()).create().get();
		BackupDataOutput out = BackupDataOutputFactory.newInstance();
		// The old state is null and the new state is a fresh temp file. The agent writes the
		// entity BACKUP first and BACKUP2 second.
		agent.onBackup(null, out, state());
		List<BackupDataEntity> entities = ((ShadowBackupDataOutput) org.robolectric.shadow.api.Shadow.extract(out)).getEntities();
		assertEquals("BACKUP", entities.get(0).key());
		assertEquals("BACKUP2", entities.get(1).key());

		dbh.saveFile("main.dat", "changed".getBytes());
		// While the database holds files, a restore keeps the current data, so "changed" survives.
		agent.onRestore(input(entities), 1, state());
		assertArrayEquals("changed".getBytes(), dbh.getFile("main.dat"));

		dbh.deleteAllFiles();
		// Once deleteAllFiles has emptied the database, the same entities bring PROFILE back.
		agent.onRestore(input(entities), 1, state());
		assertArrayEquals(PROFILE, dbh.getFile("main.dat"));
	}

	@Test
	public void whispersyncCopyOfTheLastExitComesBackAtTheNextLaunch() throws Exception {
		byte[] exited = "level=9;gold=30".getBytes();
		ActivityController<EngineActivity> game = Game.launch();
		DatabaseHelper.getHelper(app).saveFile("main.dat", exited);
		// The destroy stores a Whispersync copy holding the exited data, and the next launch
		// restores it.
		game.pause().stop().destroy();
		game = Game.launch();
		DatabaseHelper dbh = DatabaseHelper.getHelper(app);
		dbh.deleteAllFiles();
		// The restore is applied by the first GL sync, and the reload call shows up in the engine
		// calls after the second.
		EngineActivity.showBackupManager();
		Game.syncGL(game.get());
		assertArrayEquals(exited, dbh.getFile("main.dat"));
		Game.syncGL(game.get());
		assertTrue(Game.engineCalls().contains("nativeReloadProfile()"));
		// a failed restore asks for no reload
		assertFalse(EngineActivity.restoreAll(new byte[4]));
		Game.syncGL(game.get());
		// engineCalls returns only the calls made since its previous read, as the exact matches in
		// other tests show, so the earlier reload is not seen again here.
		assertFalse(Game.engineCalls().contains("nativeReloadProfile()"));
	}

	private static File write(File f, byte[] data) throws Exception {
		// The parent folders are created first so that nested paths such as Items/B.txt can be
		// written.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	private ParcelFileDescriptor state() throws Exception {
		// Each call gives the agent a new empty state file in the cache, opened for reading and
		// writing.
		File f = File.createTempFile("state", null, app.getCacheDir());
		return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_WRITE);
	}

	private static android.app.backup.BackupDataInput input(List<BackupDataEntity> entities) {
		// The captured entities are replayed, in their original order, as the BackupDataInput of a
		// restore.
		BackupDataInputBuilder b = BackupDataInputBuilder.newBuilder();
		for (BackupDataEntity e : entities) {
			b.addEntity(e);
		}
		return b.build();
	}

	/**
	 * Returns true if any message logged under tag contains text as a substring. It returns false
	 * when nothing was logged under that tag.
	 */
	static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
