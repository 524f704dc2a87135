/*
 * Serializes the fs table into bytes and rebuilds it from them, for the backup agent and for
 * backupAll and restoreAll. A files block is a run of entries, each a UTF-encoded path, a 4-byte
 * length and the content. backupAll puts that block and the transactions block each behind a
 * 4-byte length, and restoreAll reads the same layout back. readBlock checks every declared length
 * against the bytes still available before allocating, so a bad length fails with IOException
 * instead of reading past the end.
 */
package com.norrivik.engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class DbBackup
{
    protected static final boolean SAVE_FILES_ON_DISK = false;

    /**
     * Example: path a.txt with 3 bytes of content adds 2 + 5 + 4 + 3 = 14 bytes, as writeUTF
     * prefixes the path with a 2-byte length. An empty table gives an empty array.
     */
    static byte[] backupFiles(DatabaseHelper dbh)
    {
        final ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
        final DataOutputStream outWriter = new DataOutputStream(bufStream);
        dbh.forEachFile(new DatabaseHelper.IDbFileProcessor() {
            @Override
            public void process(String fileName, byte[] content) throws IOException
            {
                outWriter.writeUTF(fileName);
                outWriter.writeInt(content.length);
                outWriter.write(content);
                android.util.Log.d("engine", "Backup-store(" + fileName + ")");
            }
        });
        return bufStream.toByteArray();
    }

    /**
     * Returns the contents of a stream nothing was written to, so the result always has length
     * zero.
     */
    static byte[] backupTransactions(DatabaseHelper dbh) throws IOException
    {
        final ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
        return bufStream.toByteArray();
    }

    static void restoreFiles(DatabaseHelper dbh, DataInputStream in) throws IOException
    {
        // Every entry is read before existing rows are cleared, so a corrupt or truncated buffer
        // throws and leaves them as they are.
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        // Reads entries until the stream is exhausted
        while (in.available() > 0) {
            String fileName = in.readUTF();
            int fileSize = in.readInt();
            // A repeated path keeps its first position in the LinkedHashMap but takes the later
            // content.
            files.put(fileName, readBlock(in, fileSize));
        }
        dbh.deleteAllFiles();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            android.util.Log.d("engine", String.format("Backup-restore('%s', %d)", file.getKey(), file.getValue().length));
            dbh.saveFile(file.getKey(), file.getValue());
        }
    }

    static void restoreFiles(DatabaseHelper dbh, byte[] dataBuf) throws IOException
    {
        ByteArrayInputStream baStream = new ByteArrayInputStream(dataBuf);
        DataInputStream in = new DataInputStream(baStream);
        restoreFiles(dbh, in);
    }

    /**
     * Reads length-prefixed blocks and discards them; the loop ends only when an IOException, such
     * as end of stream or a length rejected by readBlock, is thrown and ignored.
     */
    static void restoreTransactions(DatabaseHelper dbh, DataInputStream in)
    {
        try {
            do {
                int trSize = in.readInt();
                readBlock(in, trSize);
            } while (true);
        } catch (IOException ignored) {
        }
    }

    static void restoreTransactions(DatabaseHelper dbh, byte[] dataBuf)
    {
        ByteArrayInputStream baStream = new ByteArrayInputStream(dataBuf);
        DataInputStream in = new DataInputStream(baStream);
        restoreTransactions(dbh, in);
    }

    static byte[] backupAll(DatabaseHelper dbh)
    {
        ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bufStream);
        try {

            // Each block goes behind its length: a 14-byte files block and an empty transactions
            // block give 4 + 14 + 4 = 22 bytes.
            byte[] buf = backupFiles(dbh);
            storeBytes(out, buf);

            buf = backupTransactions(dbh);
            storeBytes(out, buf);

            return bufStream.toByteArray();
        } catch (IOException e) {
            Error.processException(e);
        } finally {
            try {
                out.close();
                bufStream.close();
            } catch (Exception ignored) {
            }
        }
        // Reached only after an IOException, so callers get null rather than a partial buffer.
        return null;
    }

    public static boolean restoreAll(DatabaseHelper dbh, byte[] data)
    {
        // The two 4-byte size fields take 8 bytes: a backup of an empty database is just those.
        if (data.length >= 8) {
            try {
                ByteArrayInputStream baStream = new ByteArrayInputStream(data);
                DataInputStream in = new DataInputStream(baStream);
                int sz = in.readInt();
                byte []buf = readBlock(in, sz);
                // Files are restored before the second size is read, so a damaged transactions
                // section still leaves the restored files in place while the method returns false.
                restoreFiles(dbh, buf);
                sz = in.readInt();
                buf = readBlock(in, sz);
                restoreTransactions(dbh, buf);
                return true;
            } catch (Exception e) {
                Error.processException(e);
            }
        }
        return false;
    }

    private static byte[] readBlock(DataInputStream in, int size) throws IOException
    {
        // available() on a byte-array stream is the exact count of unread bytes, so this rejects a
        // size that would overrun the data before allocating for it.
        if (size < 0 || size > in.available()) {
            throw new IOException("Invalid block size: " + size);
        }
        byte[] buf = new byte[size];
        in.readFully(buf);
        return buf;
    }

    private static void storeBytes(DataOutputStream out, byte[] buf) throws IOException
    {
        out.writeInt(buf.length);
        // A zero-length block writes only its 4-byte length.
        if (buf.length>0) {
            out.write(buf);
        }
    }
}
