/* Stand-in for Amazon GameCircle (not rebuilt): a client that is always ready and keeps its data in memory. */
package com.amazon.ags.api;

import android.app.Application;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.whispersync.WhisperSyncClient;

import java.util.EnumSet;

/** Has a client for each feature asked for at initialize, null for the others. */
public class AmazonGamesClient implements AmazonGames {
    private static AmazonGamesClient instance;

    private final AchievementsClient achievements;
    private final LeaderboardsClient leaderboards;
    private final WhisperSyncClient whisperSync;

    private AmazonGamesClient(EnumSet<AmazonGamesFeature> features) {
        achievements = features.contains(AmazonGamesFeature.Achievements) ? new AchievementsClient() : null;
        leaderboards = features.contains(AmazonGamesFeature.Leaderboards) ? new LeaderboardsClient() : null;
        whisperSync = features.contains(AmazonGamesFeature.Whispersync) ? new WhisperSyncClient() : null;
    }

    public static AmazonGames initialize(Application application, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
        instance = new AmazonGamesClient(features);
        callback.onServiceReady();
        return instance;
    }

    public static AmazonGamesClient getInstance() {
        return instance;
    }

    public AchievementsClient getAchievementsClient() {
        return achievements;
    }

    public LeaderboardsClient getLeaderboardsClient() {
        return leaderboards;
    }

    public WhisperSyncClient getWhisperSyncClient() {
        return whisperSync;
    }

    public boolean isReady() {
        return true;
    }
}
