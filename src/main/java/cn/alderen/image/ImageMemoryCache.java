package cn.alderen.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps kept in memory by key, up to an eighth of the heap, least recently used first out.
 */
public class ImageMemoryCache {
	private final LruCache<String, Bitmap> mCache;

	public ImageMemoryCache(Context context) {
		int maxBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		mCache = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public Bitmap getBitmapFromCache(String key) {
		return mCache.get(key);
	}

	/** A null bitmap is not kept. */
	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			mCache.put(key, bitmap);
		}
	}

	public void releaseBitmapFromCache(String key) {
		mCache.remove(key);
	}

	public void clearCache() {
		mCache.evictAll();
	}
}
