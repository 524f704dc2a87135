/*
 * Sends engine events to Parse Analytics and tags each one with a device id from EngineApp. Events
 * are dropped silently until ParseAdapter reports that it is initialized. Timed-event calls carry
 * no timing here: start and end each record a plain event through logEvent or
 * logEventWithParameters. Every lifecycle hook is empty, so no call has to come before events.
 */
package com.norrivik.engine.report;

import android.content.Context;

import com.norrivik.engine.EngineApp;
import com.norrivik.engine.parse.ParseAdapter;
import com.parse.ParseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class ParseReportDelegate implements iReportDelegate {
	
	public static final String ms_delegate_name = "parserd";
		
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
	public void onCreate(Context context) {
		
	}

	@Override
	public void onStart(Context context) {
		
	}

	@Override
	public void onResume(Context context) {

	}

	@Override
	public void onPause(Context context) {

	}

	@Override
	public void onStop(Context context) {

	}

	@Override
	public void logEvent(String eventId, int eventCode) {
		if (ParseAdapter.isInitialized()) {
			// Parse gets a one-entry map even when the event has no arguments.
			Map<String, String > d  = new HashMap<String, String>();
			d.put("deviceId", EngineApp.getDeviceId_2());
			ParseAnalytics.trackEvent( eventId, d );
		}
	}

	@Override
	public void logEventWithParameters(String eventId, int eventCode,
			Map<String, String> args) {
		if (ParseAdapter.isInitialized()) {
			// Copied so that adding deviceId and removing keys leaves the shared caller map
			// intact; a caller entry named deviceId is overwritten.
			Map<String, String > d  = new HashMap<String, String>(args);
			d.put("deviceId", EngineApp.getDeviceId_2());
			
			// 50: level-up events drop the cumulative value; 100: not reported at all
			if (eventCode == 50) {
				d.remove("cummulitive");
			} else if (eventCode == 100) {
				return;
			}
			
			ParseAnalytics.trackEvent( eventId, d );
		}
	}

	@Override
	public void logTimedEvent(String eventId, int eventCode) {
		// Starting and ending a timed event each record a separate plain event under the same id.
		logEvent( eventId, eventCode );
	}

	@Override
	public void logTimedEventWithParameters(String eventId, int eventCode,
			Map<String, String> args) {
		logEventWithParameters(eventId, eventCode, args);
	}

	@Override
	public void logEndTimedEvent(String eventId, int eventCode) {
		logEvent( eventId, eventCode );
	}
	@Override
	public void endTimedEventWithParameters(String eventId, int eventCode,
			Map<String, String> args) {
		logEventWithParameters(eventId, eventCode, args);
	}
}
