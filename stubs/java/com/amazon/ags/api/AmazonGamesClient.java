/*
 * Stand-in for Amazon GameCircle (not rebuilt): a client that is always ready and keeps its data in memory,
 * for as long as the service runs, across the game's launches.
 */
package com.amazon.ags.api;

import android.app.Application;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.whispersync.WhisperSyncClient;

import java.util.EnumSet;

/** Has a client for each feature asked for at initialize, null for the others. */
public class AmazonGamesClient implements AmazonGames {
    private static final AchievementsClient ACHIEVEMENTS = new AchievementsClient();
    private static final LeaderboardsClient LEADERBOARDS = new LeaderboardsClient();
    private static final WhisperSyncClient WHISPERSYNC = new WhisperSyncClient();
    private static AmazonGamesClient instance;

    private final AchievementsClient achievements;
    private final LeaderboardsClient leaderboards;
    private final WhisperSyncClient whisperSync;

    private AmazonGamesClient(EnumSet<AmazonGamesFeature> features) {
        achievements = features.contains(AmazonGamesFeature.Achievements) ? ACHIEVEMENTS : null;
        leaderboards = features.contains(AmazonGamesFeature.Leaderboards) ? LEADERBOARDS : null;
        whisperSync = features.contains(AmazonGamesFeature.Whispersync) ? WHISPERSYNC : null;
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
