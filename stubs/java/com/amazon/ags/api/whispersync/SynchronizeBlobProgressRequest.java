/* Stand-in for Amazon GameCircle (not rebuilt): a client that is always ready and keeps its data in memory. */
package com.amazon.ags.api.whispersync;

public class SynchronizeBlobProgressRequest {
    final SynchronizeBlobCallback callback;
    byte[] data;
    String description;

    public SynchronizeBlobProgressRequest(SynchronizeBlobCallback callback) {
        this.callback = callback;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
