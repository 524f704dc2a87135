/*
 * Wraps interstitial ad calls around a held Activity. showMoPub and loadMoPub post their work to
 * that Activity's UI thread and do nothing while the context is null. loadMoPubAsync runs
 * loadMoPub once after a timer delay, and that delay grows with each accepted call.
 */
package com.norrivik.engine.mopub;

import android.app.Activity;

import com.norrivik.engine.Log;

import java.util.Timer;
import java.util.TimerTask;

public class MoPubInterstitialAdapter {
	
	/**
	 * Starting delay in milliseconds before a throttled load.
	 */
	private final int DEFAULT_MOPUB_LOAD_DELAY = 1000;
	
	enum MoPubState {
		NOT_LOADED,
		LOADED,
		FAILED,
		SHOWN,
		CLICKED,
		DISMISSED
	}

	private Activity mContext = null;
	
	public MoPubInterstitialAdapter(Activity context, String adUnitId) {
		mContext = context;
	}
	
	public void setContext(Activity context) {
		mContext = context;
	}
	
	public void showMoPub() {
		Log.d("engine", "MoPub:showMoPub");
		if (mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	public void loadMoPub() {
		Log.d("engine", "MoPub:loadMoPub");
		if (mContext != null) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}
	
	/**
	 * This flag is volatile because it is set on the caller's thread and cleared on the timer's
	 * thread. While it is true, further async loads return at once instead of queueing.
	 */
	private volatile boolean mIsLoadingMopub = false;
	private int mLoadingMopubDelay = DEFAULT_MOPUB_LOAD_DELAY;
	/**
	 * The delay grows after each accepted call: 1000, then 1500, 2250, 3375, 5062 ms (the int
	 * result is truncated). The cap is checked before multiplying, so the last step can pass ten
	 * minutes.
	 */
	public void loadMoPubAsync() {
		if (mIsLoadingMopub)
			return;
		
		mIsLoadingMopub = true;
		
		// Each call gets its own Timer. Cancelling it inside the task ends that timer's thread
		// after its single run.
		final Timer timer = new Timer("loadMopub");
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				MoPubInterstitialAdapter.this.loadMoPub();
				mIsLoadingMopub = false;
			}
		}, mLoadingMopubDelay);
		
		// Back off the next load, up to ten minutes
		if (mLoadingMopubDelay < 10 * 60 * 1000)
			mLoadingMopubDelay *= 1.5;
	}

	private static native boolean eventHappened(int event);

	public class MoPubInterstitialAdListener {
	}
}
