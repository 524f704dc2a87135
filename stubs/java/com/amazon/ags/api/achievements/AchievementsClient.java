/* Stand-in for Amazon GameCircle (not rebuilt): a client that is always ready and keeps its data in memory. */
package com.amazon.ags.api.achievements;

import android.util.Log;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.RequestResponse;

import java.util.Map;
import java.util.TreeMap;

/** Keeps the progress (0 to 100) given per achievement id. */
public class AchievementsClient {
    private final Map<String, Float> progress = new TreeMap<String, Float>();

    /**
     * Answers at once from memory; real GameCircle asks its service.
     */
    public synchronized AGResponseHandle<UpdateProgressResponse> updateProgress(String id, float percentComplete, Object... userData) {
        String request = "updateProgress " + id + " " + percentComplete;
        if (percentComplete < 0 || percentComplete > 100) {
            return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse(request, ErrorCode.UNRECOVERABLE));
        }
        progress.put(id, percentComplete);
        return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse(request, null));
    }

    public synchronized AGResponseHandle<RequestResponse> resetAchievement(String id) {
        ErrorCode error = progress.remove(id) == null ? ErrorCode.DATA_NOT_FOUND : null;
        return new AGResponseHandle<RequestResponse>(new RequestResponse("resetAchievement " + id, error));
    }

    /**
     * Only logs the progress; real GameCircle shows an overlay.
     */
    public synchronized void showAchievementsOverlay(Object... userData) {
        Log.i("GameCircle", "achievements overlay: " + progress);
    }
}
