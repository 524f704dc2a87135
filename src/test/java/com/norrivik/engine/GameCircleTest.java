/*
 * Checks how the engine's achievement and leaderboard ids become GameCircle ids through
 * AwardsHelper. It also checks that the static EngineActivity calls record progress and best
 * scores under those ids, reading them back from the overlay lines logged under the "GameCircle"
 * tag. Unknown ids are logged under "amazonGC" and stored nowhere, and the log searches go through
 * ProfileTest.logged.
 */
package com.norrivik.engine;

import static com.norrivik.engine.ProfileTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * GameCircle achievements and leaderboards under the engine's ids.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCircleTest {

	@Before
	public void setUp() throws Exception {
		// Each test launches the activity first, because AwardsHelper.getHelper and the static
		// EngineActivity calls below work against it.
		Game.launch();
	}

	@Test
	public void awardTableMapsGameIdsToGameCircleIds() {
		assertEquals("ACH_FIRST_WIN", AwardsHelper.getHelper().getAchievementId("first_win"));
		assertEquals("LB_WAVES", AwardsHelper.getHelper().getLeaderboardId("waves"));
		// Achievements and leaderboards are looked up in separate tables, so "waves" resolves as a
		// leaderboard only and gives null as an achievement.
		assertNull(AwardsHelper.getHelper().getAchievementId("waves"));
		assertNull(AwardsHelper.getHelper().getLeaderboardId("no_such"));
	}

	@Test
	public void achievementProgressShowsUnderGameCircleIdsUntilReset() {
		EngineActivity.updateAmazonGameCircleProgress("first_win", 100f);
		EngineActivity.updateAmazonGameCircleProgress("rich_lord", 40f);
		// Only "first_win" and "rich_lord" are stored, as the two-entry overlay line below shows.
		EngineActivity.updateAmazonGameCircleProgress("no_such", 10f);
		assertTrue(logged("amazonGC", "Can't find:no_such"));
		EngineActivity.showAmazonGameCircleAchievements();
		assertTrue(logged("GameCircle", "achievements overlay: {ACH_FIRST_WIN=100.0, ACH_RICH_LORD=40.0}"));

		EngineActivity.resetAmazonGameCircleProgress();
		// Clearing the log means the next check can only match an overlay line written after the
		// reset, not the one logged above.
		ShadowLog.clear();
		EngineActivity.showAmazonGameCircleAchievements();
		assertTrue(logged("GameCircle", "achievements overlay: {}"));
	}

	@Test
	public void leaderboardsKeepTheBestScoreUnderGameCircleIds() {
		EngineActivity.updateAmazonGameCircleLeaderboard("score", 500);
		// A lower score of 300 does not replace 500, so the overlay still shows LB_SCORE=500.
		EngineActivity.updateAmazonGameCircleLeaderboard("score", 300);
		EngineActivity.updateAmazonGameCircleLeaderboard("waves", 12);
		EngineActivity.updateAmazonGameCircleLeaderboard("no_such", 1);
		assertTrue(logged("amazonGC", "Can't find:no_such"));

		EngineActivity.showAmazonGameCircleLeaderboard();
		assertTrue(logged("GameCircle", "leaderboards overlay: {LB_SCORE=500, LB_WAVES=12}"));
		ShadowLog.clear();
		// An empty id lists every board, the same as the call with no argument, while a GameCircle
		// id shows that one board alone.
		EngineActivity.showAmazonGameCircleLeaderboard("");
		assertTrue(logged("GameCircle", "leaderboards overlay: {LB_SCORE=500, LB_WAVES=12}"));
		EngineActivity.showAmazonGameCircleLeaderboard("LB_WAVES");
		assertTrue(logged("GameCircle", "leaderboard overlay LB_WAVES: 12"));
	}
}
