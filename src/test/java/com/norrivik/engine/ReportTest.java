/*
 * Exercises ReportSystem: which delegates it builds from class names, and the rule that each
 * delegate name is unique. It follows how events and predefined parameters reach Flurry, as read
 * from FlurryAgent log lines, and how sessions open with the activity and close when it stops. It
 * also covers UMeng events through alderenDataAnalysis and the Parse path: login under the device
 * id, one Profile per device and event upload. Background work is waited on with Game.await.
 */
package com.norrivik.engine;

import static com.norrivik.engine.ProfileTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norrivik.engine.parse.ParseAdapter;
import com.norrivik.engine.report.FlurryReportDelegate;
import com.norrivik.engine.report.ReportSystem;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.ParseServer;

/**
 * Reports, Parse and UMeng analytics.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	private ActivityController<EngineActivity> game;
	private ReportSystem reports;

	@Before
	public void setUp() throws Exception {
		game = Game.launch();
		// This is the activity's own ReportSystem, whose delegates come from resources.
		reports = game.get().getReportSystem();
	}

	@Test
	public void delegatesComeFromResourcesWithUniqueNames() {
		assertNotNull(reports.getDelegate("flurryrd"));
		assertNotNull(reports.getDelegate("parserd"));
		// A second Flurry delegate is refused because the name "flurryrd" is already taken, and
		// removing a name a second time returns false.
		assertFalse(reports.registerReportDelegate(new FlurryReportDelegate()));
		assertTrue(reports.unregisterReportDelegate("parserd"));
		assertNull(reports.getDelegate("parserd"));
		assertFalse(reports.unregisterReportDelegate("parserd"));
		// An unknown class name is skipped and the remaining names are still built.
		ReportSystem some = new ReportSystem(new String[] { "no.such.Delegate", FlurryReportDelegate.class.getName() });
		assertNotNull(some.getDelegate("flurryrd"));
		assertNull(some.getDelegate("parserd"));
	}

	@Test
	public void eventsReachFlurryWithTheirRulesAndSessionsFollowTheLifecycle() {
		assertTrue(logged("FlurryAgent", "session start FLURRY_API_KEY"));
		// Predefined parameters are added to every event, and an event's own value wins: its
		// store=cmcc replaces mm.
		reports.addPredefinedParameter("build", "cn");
		reports.addPredefinedParameter("store", "mm");
		Map<String, String> args = new HashMap<String, String>();
		args.put("level", "3");
		args.put("cummulitive", "9");
		args.put("store", "cmcc");
		reports.logEventWithParameters("level_up", 50, args);
		// Index 1 is used because entry 0 is the session start. The event keeps level, build and
		// store and drops "cummulitive", which gives three pairs, so split("=") yields 4 pieces.
		String event = ShadowLog.getLogsForTag("FlurryAgent").get(1).msg; // after the session start
		assertTrue(event, event.startsWith("event level_up {") && event.contains("level=3") && event.contains("build=cn")
				&& event.contains("store=cmcc") && !event.contains("cummulitive") && event.split("=").length == 4);
		// The same event with 100 as its second argument does not reach Flurry.
		reports.logEventWithParameters("ignored", 100, args);
		assertFalse(logged("FlurryAgent", "event ignored"));
		// The list fills the %s placeholders in order, giving wave_3_of_10.
		reports.logFormatEvent("wave_%s_of_%s", 1, Arrays.asList("3", "10"));
		assertTrue(logged("FlurryAgent", "event wave_3_of_10"));
		reports.logTimedEvent("battle", 1);
		reports.logEndTimedEvent("battle", 1);
		assertTrue(logged("FlurryAgent", "timed event battle"));
		assertTrue(logged("FlurryAgent", "end timed event battle"));

		// Stopping the activity ends the Flurry session; destroy then empties the delegate list.
		game.pause().stop();
		assertTrue(logged("FlurryAgent", "session end"));
		game.destroy();
		ShadowLog.clear();
		reports.logTimedEvent("after", 1); // onDestroy emptied the list
		assertFalse(logged("FlurryAgent", "after"));
	}

	@Test
	public void umengTakesTheAnalyticsEvents() {
		EngineActivity.alderenDataAnalysis("open_shop");
		assertTrue(logged("UMGameAgent", "event open_shop"));
	}

	@Test
	public void parseLogsInSavesTheProfileAndTakesEvents() throws Exception {
		Parse.addParseNetworkInterceptor(new ParseServer());
		// initParse logs in in the background, so the test waits until a current user exists,
		// whose username is the device id.
		ParseAdapter.initParse(null);
		Game.await(new Callable<Boolean>() {
			public Boolean call() {
				return ParseUser.getCurrentUser() != null;
			}
		});
		assertEquals(EngineApp.getDeviceId_2(), ParseUser.getCurrentUser().getUsername());
		try { // the device id alone is no way in
			ParseUser.logIn(EngineApp.getDeviceId_2(), EngineApp.getDeviceId_2());
			fail();
		} catch (ParseException e) {
			assertEquals(ParseException.OBJECT_NOT_FOUND, e.getCode());
		}
		assertEquals("7", saveProfile("7").getString("level"));
		assertEquals("8", saveProfile("8").getString("level")); // the same Profile, updated

		// Formatted events are uploaded to Parse under their expanded name, carrying the device
		// id.
		reports.logFormatEvent("won_%s", 1, Arrays.asList("castle"));
		Game.await(new Callable<Boolean>() {
			public Boolean call() {
				return logged("ParseServer", "/1/events/won_castle");
			}
		});
		assertTrue(logged("ParseServer", "\"deviceId\":\"" + EngineApp.getDeviceId_2()));
	}

	/**
	 * Saves the level through ParseAdapter, as the engine does again while a save is under way,
	 * and reads the device's one Profile back.
	 */
	private static ParseObject saveProfile(final String level) throws Exception {
		// The callable returns null until the stored Profile shows the new level, and Game.await
		// keeps calling it until then. Each call saves again.
		return Game.await(new Callable<ParseObject>() {
			public ParseObject call() throws Exception {
				Map<String, String> profile = new HashMap<String, String>();
				profile.put("level", level);
				ParseAdapter.saveProfile(profile);
				List<ParseObject> found = ParseQuery.getQuery("Profile").whereEqualTo("deviceId", EngineApp.getDeviceId_2()).find();
				// However often a save runs, the device never has more than one Profile.
				assertTrue(found.size() <= 1);
				return found.isEmpty() || !found.get(0).getString("level").equals(level) ? null : found.get(0);
			}
		});
	}
}
