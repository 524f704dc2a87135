/* Stand-in for Amazon GameCircle (not rebuilt): a client that is always ready and keeps its data in memory. */
package com.amazon.ags.api;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.whispersync.WhisperSyncClient;

public interface AmazonGames {
    AchievementsClient getAchievementsClient();

    LeaderboardsClient getLeaderboardsClient();

    WhisperSyncClient getWhisperSyncClient();

    boolean isReady();
}
