package com.norrivik.engine.report;

import android.content.Context;

import java.util.Map;

/**
 * A report back end that ReportSystem passes lifecycle calls and events to. Its delegateName is
 * unique among the registered delegates.
 */
public interface iReportDelegate {
	String delegateName();

	void init();

	void deinit();

	void applicationDidBecomeActive();

	void applicationDidEnterBackground();

	void onCreate(Context ctx);

	void onStart(Context ctx);

	void onResume(Context ctx);

	void onPause(Context ctx);

	void onStop(Context ctx);

	void logEvent(String eventId, int eventCode);

	void logEventWithParameters(String eventId, int eventCode, Map<String, String> args);

	void logTimedEvent(String eventId, int eventCode);

	void logTimedEventWithParameters(String eventId, int eventCode, Map<String, String> args);

	void logEndTimedEvent(String eventId, int eventCode);

	void endTimedEventWithParameters(String eventId, int eventCode, Map<String, String> args);
}
