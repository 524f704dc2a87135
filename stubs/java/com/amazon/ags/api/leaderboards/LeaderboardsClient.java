/* Stand-in for Amazon GameCircle (not rebuilt): a client that is always ready and keeps its data in memory. */
package com.amazon.ags.api.leaderboards;

import android.util.Log;

import com.amazon.ags.api.AGResponseHandle;

import java.util.Map;
import java.util.TreeMap;

/** Keeps the best score submitted to each leaderboard. */
public class LeaderboardsClient {
    private final Map<String, Long> best = new TreeMap<String, Long>();

    public synchronized AGResponseHandle<SubmitScoreResponse> submitScore(String id, long score, Object... userData) {
        Long old = best.get(id);
        if (old == null || score > old) {
            best.put(id, score);
        }
        return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse("submitScore " + id + " " + score, null));
    }

    /** With no id, the overlay of all leaderboards. */
    public synchronized void showLeaderboardOverlay(String id) {
        if (id == null) {
            showLeaderboardsOverlay();
            return;
        }
        Log.i("GameCircle", "leaderboard overlay " + id + ": " + best.get(id));
    }

    public synchronized void showLeaderboardsOverlay() {
        Log.i("GameCircle", "leaderboards overlay: " + best);
    }
}
