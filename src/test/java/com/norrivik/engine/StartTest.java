/*
 * Launches the game through Game.launch under Robolectric and checks that the application is an
 * EngineApp and that the activity has both the game view and the edit text. It then takes the
 * activity down through pause, stop and destroy.
 */
package com.norrivik.engine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: the game launched from its icon, then taken through its lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherStartsTheGame() throws Exception {
		ActivityController<EngineActivity> controller = Game.launch();
		EngineActivity activity = controller.get();
		assertTrue(RuntimeEnvironment.getApplication() instanceof EngineApp);
		assertNotNull(activity.findViewById(R.id.engine_game_view));
		assertNotNull(activity.findViewById(R.id.engineEditText));
		// Teardown runs in lifecycle order, so an exception in any of these callbacks fails the
		// test.
		controller.pause().stop().destroy();
	}
}
