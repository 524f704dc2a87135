/*
 * Resolves a URL to a Bitmap by trying a memory cache, then a file cache, then the network, and
 * fills the caches it missed on the way back. File-cache entries are keyed by an MD5-based string
 * from generateKey, so saving and loading agree on the key for the same URL.
 */
package cn.alderen.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageHelper {
	public static Bitmap getBitmap(String url, ImageMemoryCache memoryCache,
			FileCache cache) throws OutOfMemoryError, IOException {
		Bitmap result = memoryCache.getBitmapFromCache(url);

		if (result == null) {
			// if the bitmap is not in memory cache, try to load it from the
			// file cache
			result = getBitmapFromCache(url, cache);

			if (result == null) {
				// This step is reached only after both caches miss; if no stream is returned, the
				// method returns null without caching anything.
				InputStream is = AppUtils.getInputStreamFromUrl(url);
				if (is != null) {
					try {
						byte[] bt = getBytes(is);

						// The raw downloaded bytes are stored, not the decoded bitmap, so the file
						// cache keeps the image's original encoding.
						saveBitmapToCache(url, bt, cache);

						// decodeByteArray returns null when the bytes are not a decodable image,
						// and that null becomes the result.
						result = BitmapFactory.decodeByteArray(bt, 0, bt.length);

						memoryCache.addBitmapToCache(url, result);
					} finally {
						AppUtils.releaseCloseable(is);
					}
				}
			} else {
				// the bitmap is in the file cache, add it to memory cache
				memoryCache.addBitmapToCache(url, result);
			}

		}

		return result;
	}

	public static void saveBitmapToCache(String url, byte[] data, FileCache cache) {
		String key = null;

		// If MD5 is unavailable the exception is only printed and key stays null.
		try {
			key = generateKey(url);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		if (!AppUtils.isEmpty(key)) {
			cache.writeToFile(key, data);
		}
	}

	public static byte[] getBytes(InputStream is) throws IOException {
		int len;
		int size = 1024;
		byte[] buf;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		buf = new byte[size];
		while ((len = is.read(buf, 0, size)) != -1) {
			bos.write(buf, 0, len);
			bos.flush();
		}
		return bos.toByteArray();
	}
	
	public static Bitmap getBitmapFromCache(String url, FileCache cache) {
		Bitmap bitmap = null;
		String key = null;

		try {
			key = generateKey(url);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		if (!AppUtils.isEmpty(key)) {
			byte[] data = cache.readFromFile(key);
			if (data != null) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		}

		return bitmap;
	}
	

	/**
	 * Appends each of the 16 digest bytes as a signed decimal number with no separator, so bytes
	 * {-1, 10} append "-110". value.getBytes() uses the platform default charset.
	 */
	public static String generateKey(String value)
			throws NoSuchAlgorithmException {
		StringBuffer sb = new StringBuffer();

		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(value.getBytes());
		byte[] b = md5.digest();

		for (int i = 0; i < b.length; i++) {
			sb.append(b[i]);
		}

		return sb.toString();
	}

}
