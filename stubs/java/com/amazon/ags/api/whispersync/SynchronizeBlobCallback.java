/* Stand-in for Amazon GameCircle (not rebuilt): a client that is always ready and keeps its data in memory. */
package com.amazon.ags.api.whispersync;

import com.amazon.ags.api.ErrorCode;

public interface SynchronizeBlobCallback {
    void onSynchronized(String description);

    void onSynchronizeFailure(ErrorCode error);
}
