/*
 * Forwards engine reporting calls to the Flurry analytics SDK. onCreate reads the API key from a
 * string resource, and onStart and onStop open and close a Flurry session only when that key was
 * read and is non-empty, so onCreate has to run first. Event calls go to FlurryAgent whether or
 * not a key was read, and parameterized events are filtered by event code first.
 */
package com.norrivik.engine.report;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.norrivik.engine.R;

import java.util.HashMap;
import java.util.Map;

public class FlurryReportDelegate implements iReportDelegate {
	
	/**
	 * ReportSystem compares this name to turn away a second delegate of the same kind.
	 */
	public static final String ms_delegate_name = "flurryrd";
	
	/**
	 * Stays null if the resource lookup fails, which turns session start and end into no-ops.
	 */
	private String mFlurryApiKey = null;
	
	@Override
	public String delegateName() {
		return ms_delegate_name;
	}
	@Override
	public void init() {	
	}
	@Override
	public void deinit() {

	}
	public void applicationDidBecomeActive() {
		
	}
	public void applicationDidEnterBackground() {
		
	}

	@Override
	public void onCreate(Context ctx) {
		try {
			mFlurryApiKey = ctx.getString(R.string.flurry_api_key);			
		} catch (Exception exc) {
			Log.e("FlurryReportDelegate", "OnCreate: Exception occured");
		}
	}

	@Override
	public void onStart(Context ctx) {
		if (mFlurryApiKey!=null && mFlurryApiKey.length()>0) {
			FlurryAgent.onStartSession(ctx, mFlurryApiKey);
		}
	}

	@Override
	public void onResume(Context ctx) {

	}

	@Override
	public void onPause(Context ctx) {

	}

	@Override
	public void onStop(Context ctx) {
		if (mFlurryApiKey!=null && mFlurryApiKey.length()>0) {
			FlurryAgent.onEndSession(ctx);
		}
	}

	@Override
	public void logEvent(String eventId, int eventCode) {
		FlurryAgent.logEvent(eventId);
	}

	@Override
	public void logEventWithParameters(String eventId, int eventCode,
			Map<String, String> args) {
		// Copied so that the removal below leaves the caller's map unchanged, since ReportSystem
		// passes one merged map to all of its delegates.
		Map<String, String > tempArgs = new HashMap<String, String>(args);
		
		// 50: level-up events drop the cumulative value; 100: not reported at all
		if (eventCode == 50) {
			tempArgs.remove("cummulitive");
		} else if (eventCode == 100) {
			return;
		}
		
		FlurryAgent.logEvent(eventId, tempArgs);
	}

	@Override
	public void logTimedEvent(String eventId, int eventCode) {
		// The true flag starts a timed event, which logEndTimedEvent closes by the same id.
		FlurryAgent.logEvent(eventId, true);
	}

	@Override
	public void logTimedEventWithParameters(String eventId, int eventCode,
			Map<String, String> args) {
		FlurryAgent.logEvent(eventId, args, true);
	}

	@Override
	public void logEndTimedEvent(String eventId, int eventCode) {
		FlurryAgent.endTimedEvent(eventId);
	}
	@Override
	public void endTimedEventWithParameters(String eventId, int eventCode,
			Map<String, String> args) {
		FlurryAgent.endTimedEvent(eventId, args);
	}
}
