/*
 * Wraps a DiskLruCache as a process-wide singleton that stores and reads byte arrays by key.
 * init() must run before getInstance(), which otherwise throws. init opens the cache in a "cache"
 * subfolder of the given directory, with one value per entry. writeToFile streams bytes into a
 * single-value edit and commits it, and readFromFile reads a whole entry back into memory. Both
 * print and swallow IOExceptions rather than throw them.
 */
package cn.alderen.image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.jakewharton.disklrucache.DiskLruCache;

public class FileCache {
	private DiskLruCache mDiskCache = null;
	/**
	 * 1024 * 1024 * 8 = 8,388,608 bytes; DiskLruCache evicts least recently used entries once the
	 * total passes this.
	 */
	private static final long CACHE_SIZE = 1024 * 1024 * 8;
	
	private static FileCache instance = null;

	/**
	 * Version 1 and one value per key, so every read and write uses index 0.
	 */
	private FileCache(String cacheDir) throws IOException {
		mDiskCache = DiskLruCache.open(getCacheFolder(cacheDir,
				"/cache"), 1, 1, CACHE_SIZE);
	}

	public static void init(String cacheDir) {
		try {
			instance = new FileCache(cacheDir);
		} catch (IOException e) {
			throw new IllegalArgumentException("initialization failed");
		}
	}

	/**
	 * Joins dir and nameSpace with exactly one separator and creates the folder if it is absent;
	 * for example, "/sdcard" plus "/cache" and "/sdcard/" plus "cache" both give "/sdcard/cache".
	 */
	protected File getCacheFolder(String dir, String nameSpace) {
		if (AppUtils.isEmpty(dir)) {
			throw new IllegalArgumentException("Please provide a valid URI");
		}

		if (AppUtils.isEmpty(nameSpace)) {
			throw new IllegalArgumentException("Please provide a valid URI");
		}

		StringBuilder builder = new StringBuilder(dir);

		if (!dir.endsWith(File.separator)) {
			builder.append(File.separator);
		}

		if (nameSpace.startsWith(File.separator)) {
			builder.append(nameSpace.substring(1));
		} else {
			builder.append(nameSpace);
		}

		File path = new File(builder.toString());

		if (!path.exists()) {
			path.mkdirs();
		}

		return path;
	}

	public static FileCache getInstance() {
		if (instance == null) {
			throw new IllegalArgumentException("Please call init() first");
		}
		return instance;
	}

	/**
	 * When edit() returns null, nothing is written. The stream is closed before commit, and on
	 * IOException it is closed and the edit aborted.
	 */
	public void writeToFile(String key, byte[] data) {
		DiskLruCache.Editor editor = null;
		OutputStream os = null;
		try {
			// DiskLruCache returns a null editor while another edit of the same key is still open.
			editor = mDiskCache.edit(key);
			if (editor != null) {
				os = editor.newOutputStream(0);
				os.write(data);
				os.flush();
				os.close();

				mDiskCache.flush();
				editor.commit();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Util.closeQuietly(os);
			if (editor != null) {
				try {
					editor.abort();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	public byte[] readFromFile(String key) {
		byte[] ret = null;
		DiskLruCache.Snapshot snapshot = null;
		InputStream is = null;

		try {
			// A null snapshot means the key has no committed entry, which callers see as a null
			// result.
			snapshot = mDiskCache.get(key);
			if (snapshot == null) {
				return null;
			}

			is = snapshot.getInputStream(0);
			if (is != null) {
				ret = getBytes(is);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The snapshot holds open file handles, so it is closed here even when reading fails.
			Util.closeQuietly(is);
			if (snapshot != null)
				snapshot.close();
		}

		return ret;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1; an empty entry gives a
	 * zero-length array rather than null.
	 */
	private byte[] getBytes(InputStream is) throws IOException {
		int len;
		int size = 1024;
		byte[] buf;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		buf = new byte[size];
		while ((len = is.read(buf, 0, size)) != -1) {
			bos.write(buf, 0, len);
			bos.flush();
		}
		buf = bos.toByteArray();

		return buf;
	}

}
