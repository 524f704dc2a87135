package com.norrivik.engine.amazon;

import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.whispersync.SynchronizeBlobCallback;
import com.norrivik.engine.Log;

/**
 * Logs how an upload of the profile backup to Whispersync ended.
 */
public class WhispersyncBlobCallback implements SynchronizeBlobCallback {

	@Override
	public void onSynchronized(String description) {
		Log.d("amazonGC", "Whispersync backup stored: " + description);
	}

	@Override
	public void onSynchronizeFailure(ErrorCode error) {
		Log.e("amazonGC", "Whispersync backup failed: " + error);
	}
}
