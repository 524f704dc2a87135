/*
 * Stand-in for Google services' settings provider (content://com.google.android.gsf.gservices), a
 * device part: answers the key asked in the selection arguments with a row (key, value); android_id
 * is this device's id, a random number made once.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.security.SecureRandom;

public class GservicesProvider extends ContentProvider {
    public static final String AUTHORITY = "com.google.android.gsf.gservices";
    private static final String ANDROID_ID = String.valueOf(new SecureRandom().nextLong() & Long.MAX_VALUE);

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor c = new MatrixCursor(new String[] { "key", "value" });
        for (String key : selectionArgs) {
            if (key.equals("android_id")) {
                c.addRow(new Object[] { key, ANDROID_ID });
            }
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
