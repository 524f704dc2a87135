/* Stand-in for Amazon GameCircle (not rebuilt): a client that is always ready and keeps its data in memory. */
package com.amazon.ags.api;

public interface AmazonGamesCallback {
    void onServiceNotReady(AmazonGamesStatus reason);

    void onServiceReady();
}
