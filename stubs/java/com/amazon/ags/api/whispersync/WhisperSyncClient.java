/* Stand-in for Amazon GameCircle (not rebuilt): a client that is always ready and keeps its data in memory. */
package com.amazon.ags.api.whispersync;

import com.amazon.ags.api.ErrorCode;

/** Keeps one cloud copy: the data and description of the last synchronized request. */
public class WhisperSyncClient {
    private byte[] data;
    private String description;

    public synchronized void synchronizeProgress(SynchronizeBlobProgressRequest request) {
        if (request.data == null) {
            request.callback.onSynchronizeFailure(ErrorCode.DATA_NOT_FOUND);
            return;
        }
        data = request.data.clone();
        description = request.description;
        request.callback.onSynchronized(description);
    }

    public synchronized void requestRevert(RevertBlobCallback callback) {
        if (data == null) {
            callback.onRevertFailure(ErrorCode.DATA_NOT_FOUND);
        } else {
            callback.onRevertedGameData(data.clone());
        }
    }
}
