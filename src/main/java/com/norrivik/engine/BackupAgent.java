/*
 * Backs up and restores the engine's SQLite store through Android's key/value backup. onBackup
 * serializes the fs table via DbBackup into an entity keyed BACKUP and the transaction data into
 * BACKUP2, then writes the current time as the new state. onRestore feeds those entities back to
 * DbBackup, but only when the fs table has no rows. The static backup methods also accept a null
 * output and then just return the serialized bytes. Exceptions in either callback go to
 * Error.processException instead of propagating.
 */
package com.norrivik.engine;

import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BackupAgent extends android.app.backup.BackupAgent
{

    /**
     * Entity keys: onRestore matches these exact strings, and an entity with any other key is left
     * unread.
     */
    private static final String BACKUP = "BACKUP";
    private static final String BACKUP_TRANSACTIONS = "BACKUP2";

    public BackupAgent()
    {
        android.util.Log.i("engine", "BackupAgent()");
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException
    {
        try {
            android.util.Log.i("engine", "BackupAgent-store");
            DatabaseHelper dbh = DatabaseHelper.getHelper(this);
            backupFiles(data, dbh);
            backupTransactions(data, dbh);
            // The state file holds only an 8-byte timestamp; oldState is never read, so each pass
            // writes both entities in full.
            FileOutputStream outstream = new FileOutputStream(newState.getFileDescriptor());
            DataOutputStream out = new DataOutputStream(outstream);
            long modified = System.currentTimeMillis();
            out.writeLong(modified);
            out.close();
            outstream.close();
        } catch (Exception ex) {
            Error.processException(ex);
        }
    }

    public static byte[] backupFiles(BackupDataOutput data, DatabaseHelper dbh) throws IOException
    {
        byte[] buffer = DbBackup.backupFiles(dbh);
        int len = buffer.length;
        // With null data nothing is written, so callers outside a backup pass can still get the
        // serialized bytes.
        if (data != null) {
            data.writeEntityHeader(BACKUP, len);
            data.writeEntityData(buffer, len);
        }
        return buffer;
    }

    public static byte[] backupTransactions(BackupDataOutput data, DatabaseHelper dbh) throws IOException
    {
        byte []buffer = DbBackup.backupTransactions(dbh);
        int len = buffer.length;
        if (data!=null) {
            data.writeEntityHeader(BACKUP_TRANSACTIONS, len);
            data.writeEntityData(buffer, len);
        }
        return buffer;
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException
    {
        try {
            android.util.Log.i("engine", "BackupAgent-restore " + newState.toString());
            DatabaseHelper dbh = DatabaseHelper.getHelper(this);
            // Only restore into an empty database
            if (dbh.getFilesList(false).size()<=0) {
                while (data.readNextHeader()) {
                    String key = data.getKey();
                    int dataSize = data.getDataSize();
                    android.util.Log.d("engine", "BackupAgent-restore(" + key + ") " + dataSize);
                    if (BACKUP.equals(key)) {
                        restoreFiles(data, dbh, dataSize);
                    } else if (BACKUP_TRANSACTIONS.equals(key)) {
                        restoreTransactions(data, dbh, dataSize);
                    }
                }
                // newState is written only when a restore actually ran; a non-empty database
                // leaves it untouched.
                FileOutputStream outstream = new FileOutputStream(newState.getFileDescriptor());
                DataOutputStream out = new DataOutputStream(outstream);
                long modified = System.currentTimeMillis();
                out.writeLong(modified);
                out.close();
                outstream.close();
            }
        } catch (Exception e) {
            Error.processException(e);
        }
    }

    private void restoreFiles(BackupDataInput data, DatabaseHelper dbh, int dataSize) throws IOException
    {
        // dataSize comes from the entity header, so the buffer holds exactly one entity for
        // DbBackup to parse.
        byte []dataBuf = new byte[dataSize];
        data.readEntityData(dataBuf, 0, dataSize);
        DbBackup.restoreFiles(dbh, dataBuf);
    }

    private void restoreTransactions(BackupDataInput data, DatabaseHelper dbh, int dataSize) throws IOException
    {
        byte []dataBuf = new byte[dataSize];
        data.readEntityData(dataBuf, 0, dataSize);
        DbBackup.restoreTransactions(dbh, dataBuf);
    }
}
