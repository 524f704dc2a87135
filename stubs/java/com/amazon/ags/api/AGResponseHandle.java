/* Stand-in for Amazon GameCircle (not rebuilt): a client that is always ready and keeps its data in memory. */
package com.amazon.ags.api;

/** The answer of a finished request: a callback set on it gets the answer at once. */
public class AGResponseHandle<T> {
    private final T result;

    public AGResponseHandle(T result) {
        this.result = result;
    }

    public void setCallback(AGResponseCallback<T> callback) {
        callback.onComplete(result);
    }
}
