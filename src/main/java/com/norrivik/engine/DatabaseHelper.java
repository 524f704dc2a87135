/*
 * Stores the engine's files and transaction records in one SQLite database, reached through a
 * single shared instance from getHelper. The constructor opens the database at once, so onCreate
 * or onUpgrade runs then. onCreate builds the fs and tmp tables and imports, then deletes, any
 * files left in the app's folder on external storage. File accessors lower-case each path before
 * use, and tmp records pass through Cipher.encrypt before storage. Most accessors are
 * synchronized, catch their own exceptions, hand them to Error.processException and return null,
 * false, an empty list or -1 instead.
 */
package com.norrivik.engine;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One SQLite database "fs" holds two tables. Table fs maps a path to a blob; table tmp holds
 * single blobs addressed by ROWID. Paths are lower-cased (by English rules, whatever the device's
 * locale) before every store and lookup, so names are case-insensitive.
 */
@SuppressLint("DefaultLocale")
public class DatabaseHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "fs";
    private static final int DATABASE_VERSION = 3;
    private static final String TABLE_NAME = "fs";
    private static final String TRANSACTIONS_TABLE_NAME = "tmp";
    private static final String PATH = "path";
    private static final String[] PATH_COLUMN = new String[]{PATH};
    private static final String CONTENT = "content";
    private static final String[] CONTENT_COLUMN = new String[]{CONTENT};
    private static final String ROWID = "ROWID";
    private static final String[] ROWID_CONTENT_COLUMNS = new String[]{ROWID, CONTENT};
    private static final String[] ALL_COLUMNS = new String[]{PATH, CONTENT};
    private static DatabaseHelper mInstance = null;
    private final Context mContext;

    /**
     * Lazily creates the one instance on the first call; synchronized so concurrent first calls
     * cannot build two. Later calls ignore their context argument and return the existing helper.
     */
    public static synchronized DatabaseHelper getHelper(Context context)
    {
        if (mInstance == null) {
            mInstance = new DatabaseHelper(context);
        }
        return mInstance;
    }

    private DatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        // Opening here runs onCreate or onUpgrade immediately, with English as the default locale
        // for the duration of the open; the previous default is put back afterwards.
        try {
            Locale def = Locale.getDefault();
            Locale.setDefault(Locale.ENGLISH);
            getReadableDatabase();
            Locale.setDefault(def);
        } catch (Exception e) {
            Error.processException(e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        try {
            // Errors such as an already existing table are swallowed so creation still reaches the
            // import step.
            db.execSQL("CREATE TABLE fs (path TEXT PRIMARY KEY,content BLOB);");
        } catch (Exception ignored) {}
        try {
            db.execSQL(String.format("CREATE TABLE %s (%s BLOB);", TRANSACTIONS_TABLE_NAME, CONTENT));
        } catch (Exception ignored) {}
        // Because this runs only while a new database is created, the automatic import happens
        // once; later imports need the public moveFilesToDb or getFilesList(true).
        moveFilesToDb(db);
    }

    synchronized void moveFilesToDb(SQLiteDatabase db)
    {
        // Keys in fs are paths relative to this folder, e.g. <root>/Profile/Save.dat becomes
        // profile/save.dat.
        String profilesRoot = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + mContext.getPackageName() + "/ToyDefense/";
        File dir = new File(profilesRoot);
        moveToDb(db, dir.list(), "", profilesRoot);
    }

    public synchronized void moveFilesToDb()
    {
        SQLiteDatabase db = getWritableDatabase();
        moveFilesToDb(db);
    }

    // Recursively imports files from external storage into the database, deleting the originals
    private synchronized void moveToDb(SQLiteDatabase db, String[] list, String path, String start)
    {
        // dir.list() returns null when the folder is missing or not a directory, which makes the
        // import a no-op.
        if (list != null) {
            try {
                for (String fn : list) {
                    String internalPath = path + fn;
                    File f = new File(start + internalPath);
                    if (f.isFile()) {
                        try {
                            FileInputStream fin = new FileInputStream(f);
                            // The whole file is read into one buffer sized by its length, so each
                            // file becomes a single blob.
                            byte[] buffer = new byte[(int)f.length()];
                            fin.read(buffer);
                            fin.close();
                            ContentValues cv = new ContentValues();
                            cv.put(PATH, internalPath.toLowerCase(Locale.ENGLISH));
                            cv.put(CONTENT, buffer);
                            db.insert(TABLE_NAME, PATH, cv);
                            // The original is deleted only after the insert call returns without
                            // throwing; a failing file is printed and the loop moves on to the
                            // next name.
                            f.delete();
                        } catch (Exception e) {
                            System.out.println(e);
                        }
                    } else {
                        // Recurses with the directory's relative path plus a slash; deleting the
                        // directory afterwards only succeeds once it is empty, since File.delete
                        // does not remove non-empty directories.
                        moveToDb(db, f.list(), internalPath + "/", start);
                        f.delete();
                    }
                }
            } catch (Exception e) {
                Error.processException(e);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        try {
            // Upgrading from any older version only adds the tmp table; if it already exists the
            // error is ignored and fs stays as it is.
            db.execSQL(String.format("CREATE TABLE %s (%s BLOB);", TRANSACTIONS_TABLE_NAME, CONTENT));
        } catch (Exception ignored) {}
        Log.w("engine", "Upgrading database from version " + oldVersion + " to " + newVersion);
    }

    public List<String> getFilesList(boolean tryToMoveFilesToDbFiles)
    {
        List<String> files = internalGetFilesList();
        // Only an empty table with the flag set triggers an import from external storage and a
        // second query.
        if (files.size() == 0 && tryToMoveFilesToDbFiles) {
            moveFilesToDb();
            files = internalGetFilesList();
        }
        return files;
    }

    private synchronized List<String> internalGetFilesList()
    {
        List<String> files = new ArrayList<>();
        Cursor c = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            c = db.query(TABLE_NAME, PATH_COLUMN, null, null, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    String fn = c.getString(0);
                    files.add(fn);
                }
            }
        } catch (Exception e) {
            Error.processException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return files;
    }

    public static interface IObjectFilter {
        public boolean filter(Object o);
    }

    public synchronized boolean isExists(String _id)
    {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Any query error falls through to return false, so false means either absent or
            // unreadable.
            cursor = db.rawQuery("select 1 from "+TABLE_NAME+" where "+PATH+"=?", new String[] {_id.toLowerCase(Locale.ENGLISH)});
            return (cursor.getCount()>0);
        } catch (Exception e) {
            Error.processException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public synchronized byte[] getFile(String fileName)
    {
        Cursor c = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String fn = fileName.toLowerCase(Locale.ENGLISH);
            // Path is the primary key, so at most one row can match; null is returned when none
            // does or the query fails.
            c = db.query(TABLE_NAME, CONTENT_COLUMN, PATH+"=?", new String[]{fn}, null, null, null);
            if (c != null) {
                if (c.moveToNext()) {
                    return c.getBlob(0);
                }
            }
        } catch (Exception e) {
            Error.processException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    public synchronized void saveFile(String fileName, byte[] data)
    {
        try {
            String fn = fileName.toLowerCase(Locale.ENGLISH);
            ContentValues cv = new ContentValues();
            cv.put(PATH, fn);
            cv.put(CONTENT, data);
            String res = new String(data, "UTF-8");
            // replace either inserts a new row or overwrites the one with the same lower-cased
            // path, since path is the primary key; a -1 result is only logged.
            long rid = getWritableDatabase().replace(TABLE_NAME, PATH, cv);
            if (rid == -1) {
                Log.e("engine", "Can't update file:" + fn);
            }
        } catch (Exception e) {
            Error.processException(e);
        }
    }

    public synchronized void fileDelete(String fn)
    {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(TABLE_NAME, PATH+"=?", new String[]{fn.toLowerCase(Locale.ENGLISH)});
        } catch (Exception e) {
            Error.processException(e);
        }
    }

    public interface IDbFileProcessor {
        public void process(String fileName, byte content[]) throws IOException;
    }

    /**
     * Hands every fs row to the processor in query order. An IOException from one call is reported
     * and iteration continues with the next row; any other exception ends the loop, and the cursor
     * is closed either way.
     */
    public synchronized void forEachFile(IDbFileProcessor fileProcessor)
    {
        if (fileProcessor == null) {
            return;
        }
        Cursor c = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            c = db.query(TABLE_NAME, ALL_COLUMNS, null, null, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    String fn = c.getString(0);
                    byte[] content = c.getBlob(1);
                    try {
                        fileProcessor.process(fn, content);
                    } catch (IOException e) {
                        Error.processException(e);
                    }
                }
            }
        } catch (Exception e) {
            Error.processException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Encrypts the record and stores it in tmp. A negative rid inserts a new row and returns its
     * ROWID; otherwise replace writes to that ROWID, creating the row if absent. -1 is returned
     * when the write or the encryption fails.
     */
    public synchronized long savePaymentDescription(long rid, byte[] transaction)
    {
        try {
            byte[] encrypted = Cipher.encrypt(transaction);
            try {
                ContentValues cv = new ContentValues();
                cv.put(CONTENT, encrypted);
                SQLiteDatabase db = getWritableDatabase();
                if (rid < 0) {
                    rid = db.insert(TRANSACTIONS_TABLE_NAME, CONTENT, cv);
                    if (rid == -1) {
                        Log.e("engine", "Can't insert transaction");
                    }
                    return rid;
                } else {
                    cv.put(ROWID, rid);
                    rid = db.replace(TRANSACTIONS_TABLE_NAME, CONTENT, cv);
                    if (rid == -1) {
                        Log.e("engine", "Can't update transaction");
                    }
                    return rid;
                }
            } catch (Exception e) {
                Error.processException(e);
            }
        } catch (Exception e) {
            Error.processException(e);
        }
        return -1;
    }

    public long getDbModificationTime()
    {
        // Reads the database file's timestamp directly from disk; File.lastModified gives 0 if the
        // file does not exist.
        File f = new File(mContext.getApplicationInfo().dataDir + "/databases/" + DATABASE_NAME);
        return f.lastModified();
    }

    public class IdAndObjectPair
    {
        public int id;
        public byte []obj;

        public IdAndObjectPair(int id, byte []obj)
        {
            this.id = id;
            this.obj = obj;
        }

    }

    public void deleteAllFiles()
    {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Clears only table fs; tmp rows are kept. DbBackup.restoreFiles calls this before
            // writing the restored entries.
            db.delete(TABLE_NAME, ROWID+"!=-1", new String[]{});
        } catch (Exception e) {
            Error.processException(e);
        }
    }
}
