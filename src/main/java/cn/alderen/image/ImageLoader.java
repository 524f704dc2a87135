/*
 * Loads bitmaps by URL on a fixed thread pool and reports results through listener callbacks,
 * merging concurrent requests for the same URL. addTask answers from the memory cache straight
 * away. Otherwise it queues the listener in taskMap and, only for the first request of a URL,
 * submits a TaskWithResult. That task runs ImageHelper.getBitmap on a pool thread and posts the
 * result to a TaskHandler. The handler calls every queued listener, then removes the URL's entry
 * so a later request starts a fresh load. The loader is a lazily created singleton that also
 * initialises the FileCache singleton.
 */
package cn.alderen.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	private static ImageLoader instance;
	private ExecutorService executorService;
	/**
	 * Maps each URL being loaded to the holders waiting for it; an entry lives from the first
	 * addTask until its handler has run.
	 */
	private Map<String, ArrayList<Holder>> taskMap;

	private Context mContext = null;
	private ImageMemoryCache memoryCache;

	public static String IMAGE_CACHE_DIR = "";
	private FileCache cache;

	private class Holder {
		String url;
		ImageLoadListener listener;
	}

	public interface ImageLoadListener {
		public void loadSuccess(String url, Bitmap bmp);

		public void loadFailed(String url);
	}

	private ImageLoader(Context context) {
		mContext = context;
		// set the cache directory

		IMAGE_CACHE_DIR = Environment.getExternalStorageDirectory()
				+ File.separator + "cache/alderen/image";
		// For example, 4 cores give 5 worker threads.
		int cpuNums = Runtime.getRuntime().availableProcessors();
		// Create a thread pool with threads number equals to the cpu cores plus
		// one
		executorService = Executors.newFixedThreadPool(cpuNums + 1);

		memoryCache = new ImageMemoryCache(context);
		taskMap = new HashMap<String, ArrayList<Holder>>();

		// The file cache lives in the "cache" subfolder of the external storage root.
		FileCache.init(Environment.getExternalStorageDirectory().toString());
		cache = FileCache.getInstance();
	}

	/**
	 * The context from the first call is kept; later calls get the same instance whatever context
	 * they pass.
	 */
	public static ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}

		return instance;
	}

	public void addTask(String url, ImageLoadListener listener) {
		Bitmap bitmap = memoryCache.getBitmapFromCache(url);

		// A memory hit calls loadSuccess synchronously on the caller's thread.
		if (bitmap != null) {
			Log.d("", "load image in ImaageLoader: bitmap is not null");
			if (listener != null)
				listener.loadSuccess(url, bitmap);
		} else {
			Log.d("", "load image in ImaageLoader: bitmap is null");
			// Holding the lock across the check and the add means two callers for one URL cannot
			// both start a load.
			synchronized (taskMap) {
				Holder holder = new Holder();
				holder.url = url;
				holder.listener = listener;

				ArrayList<Holder> holders = null;
				if (taskMap.containsKey(holder.url)) {
					holders = taskMap.get(holder.url);
					// A load for this URL is already running, so this listener only joins its
					// list.
					holders.add(holder);
				} else {
					holders = new ArrayList<ImageLoader.Holder>();
					holders.add(holder);

					taskMap.put(url, holders);

					loadImage(holder);
				}
			}
		}
	}

	private void loadImage(Holder holder) {
		executorService.submit(new TaskWithResult(new TaskHandler(holder),
				holder.url));
	}

	/**
	 * Built inside addTask with the no-argument Handler constructor, so it is bound to the calling
	 * thread's Looper, and handleMessage runs there rather than on the pool thread. The calling
	 * thread must have a Looper.
	 */
	private class TaskHandler extends Handler {
		Holder holder;

		public TaskHandler(Holder holder) {
			this.holder = holder;
		}

		@Override
		public void handleMessage(Message msg) {
			// Every waiting holder gets the same bitmap, or the same failure.
			ArrayList<Holder> holders = taskMap.get(this.holder.url);

			if (msg.obj != null) {
				Bitmap bitmap = (Bitmap) msg.obj;
				for (Holder holder : holders) {
					if (holder.listener != null) {
						holder.listener.loadSuccess(holder.url, bitmap);
					}
				}
			} else {
				for (Holder holder : holders) {
					if (holder.listener != null) {
						holder.listener.loadFailed(holder.url);
					}
				}
			}

			// Removing the entry after notifying lets the next addTask for this URL start a new
			// load, including a retry after a failure.
			taskMap.remove(this.holder.url);
		}
	}

	private class TaskWithResult implements Callable<String> {
		private String url;
		private Handler handler;

		public TaskWithResult(Handler handler, String url) {
			this.url = url;
			this.handler = handler;
		}

		@Override
		public String call() throws Exception {
			Message msg = new Message();
			// A null bitmap (no stream, bytes that cannot be decoded, or a fetch that threw)
			// reaches the handler and is reported as loadFailed.
			try {
				msg.obj = ImageHelper.getBitmap(url, memoryCache, cache);
			} finally {
				// Sending in finally makes sure the handler runs and clears taskMap; an exception
				// still leaves call and lands in the Future returned by submit, which loadImage
				// does not keep.
				handler.sendMessage(msg);
			}
			Log.d("", "load image in ImaageLoader: do Task->TaskWithResult.call() return URL="
					+ url);
			return url;
		}
	}

	public Bitmap getBitmap(String url) throws OutOfMemoryError, IOException {
		return ImageHelper.getBitmap(url, memoryCache, cache);
	}

	/**
	 * Resource bitmaps share the memory cache with URLs and are keyed by the id's decimal string,
	 * so resId 42 uses key "42".
	 */
	public Bitmap getBitmap(int resId) {
		Bitmap result = memoryCache.getBitmapFromCache(String.valueOf(resId));

		if (result == null) {
			try {
				result = BitmapFactory.decodeResource(mContext.getResources(),
						resId);
			} catch (OutOfMemoryError e) {
				// If decoding runs out of memory, result stays null and null is returned.
				e.printStackTrace();
				System.gc();
			}

			memoryCache.addBitmapToCache(String.valueOf(resId), result);
		}

		return result;
	}

	public void releaseBitmap(String url) {
		if (!AppUtils.isEmpty(url)) {
			memoryCache.releaseBitmapFromCache(url);
		}
	}

	/**
	 * Empties only the memory cache; files already written to the disk cache remain.
	 */
	public void clear() {
		memoryCache.clearCache();
	}

}
