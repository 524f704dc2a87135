/*
 * Fans reporting calls out to a list of delegates, each loaded by class name and kept in
 * registration order under a unique delegate name. Lifecycle and application-state calls are
 * forwarded to every delegate in turn with no exception guard, so a throwing delegate stops the
 * loop and the exception reaches the caller. Event calls wrap each delegate in its own try/catch,
 * so a failing backend is logged and the rest still receive the event. Parameterized events are
 * merged with the predefined parameters first. After onDestroy every forward does nothing until
 * delegates are registered again.
 */
package com.norrivik.engine.report;

import android.content.Context;

import com.norrivik.engine.Log;
import com.norrivik.engine.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportSystem {
	
	private static final String CLASS_TAG = "ReportSystem";
	
	private List<iReportDelegate> m_report_delegates = new ArrayList<iReportDelegate>();
	/**
	 * Every parameterized event starts from these values, and event arguments with the same key
	 * replace them.
	 */
	private Map<String, String > m_predefined_parameters = new HashMap<String, String>();
	
	public ReportSystem( Context ctx ) {
		// Class names come from the report_delegates array resource. Each must name a class with
		// an accessible no-argument constructor that implements iReportDelegate; any name that
		// cannot be found, built or cast is skipped without logging.
		String[] option_delegates = ctx.getResources().getStringArray(R.array.report_delegates);
		for (String delegate_class_name : option_delegates) {
			try {
				Class<?> delegate_class = Class.forName( delegate_class_name );
				iReportDelegate delegate = (iReportDelegate) delegate_class.newInstance();
				registerReportDelegate(delegate);
			} catch (Exception exc) {
				// Do nothing
			}
		}
	}
	
	/**
	 * Uses the same loading as the Context constructor, for a list of class names supplied by the
	 * caller.
	 */
	public ReportSystem( String[] delegatesClassesStr ) {
		for (String delegate_class_name : delegatesClassesStr) {
			try {
				Class<?> delegate_class = Class.forName( delegate_class_name );
				iReportDelegate delegate = (iReportDelegate) delegate_class.newInstance();
				registerReportDelegate(delegate);
			} catch (Exception exc) {
				// Do nothing
			}
		}
	}
	
	/**
	 * Compares by delegateName, not by identity. Registering a second object under a name already
	 * present keeps the first one, logs an error and returns false.
	 */
	public boolean registerReportDelegate( iReportDelegate delegate ) {
		boolean is_found = false;
		
		for (iReportDelegate _del : m_report_delegates) {
			is_found = _del.delegateName().equals(delegate.delegateName());    
			if (is_found) {
				break;
			}
		}
		
		if (!is_found) {
			m_report_delegates.add(delegate);
		} else {
			Log.e(CLASS_TAG, String.format("Duplicate report delegate with name %s", delegate.delegateName()));
		}
		
		return !is_found;
	}
	
	public boolean unregisterReportDelegate(String delegate_name) {
		iReportDelegate delegate = getDelegate(delegate_name);
		if (delegate!=null) {
			m_report_delegates.remove(delegate);
		}
		
		return delegate!=null;
	}
	
	/**
	 * Removes by object equality and returns true for any non-null argument, even one that was
	 * never registered.
	 */
	public boolean unregisterReportDelegate( iReportDelegate delegate ) {
		if (delegate!=null) {
			m_report_delegates.remove(delegate);
		}
		
		return delegate!=null;
	}
	
	/**
	 * Scans the list by name and logs and returns null when nothing matches, an empty list
	 * included. The flag decides the result, because delegate holds the last element examined even
	 * when that element did not match.
	 */
	public iReportDelegate getDelegate(String delegate_name) {
		boolean is_found = false;
		iReportDelegate delegate = null;
		for (iReportDelegate _del : m_report_delegates) {
			delegate = _del;
			is_found = _del.delegateName().equals(delegate_name);    
			if (is_found) {
				break;
			}
		}
		
		if (!is_found) {
			Log.e(CLASS_TAG, String.format("There is no registered report delegate with name %s", delegate_name));
		}
		
		return is_found?delegate:null;
	}
	
	public void onCreate(Context ctx) {
		for (iReportDelegate _del : m_report_delegates) {
			_del.onCreate(ctx);
		}
	}
	
	public void onStart(Context ctx) {
		for (iReportDelegate _del : m_report_delegates) {
			_del.onStart(ctx);
		}
	}
	
	public void onResume(Context ctx) {
		for (iReportDelegate _del : m_report_delegates) {
			_del.onResume(ctx);
		}
	}
	
	public void onPause(Context ctx) {
		for (iReportDelegate _del : m_report_delegates) {
			_del.onPause(ctx);
		}
		
	}
	
	public void onStop(Context ctx) {
		for (iReportDelegate _del : m_report_delegates) {
			_del.onStop(ctx);
		}
		
	}
	
	/**
	 * Drops every delegate without calling deinit or any other delegate method.
	 */
	public void onDestroy(Context ctx) {
		m_report_delegates.clear();
	}
	
	/**
	 * A later put with the same key replaces the earlier value.
	 */
	public void addPredefinedParameter( String key, String value ) {	
		m_predefined_parameters.put(key, value);
	}
		
	public void applicationDidBecomeActive() {
		for (iReportDelegate _del : m_report_delegates) {
			_del.applicationDidBecomeActive();
		}
	}
	
	public void applicationDidEnterBackground() {
		for (iReportDelegate _del : m_report_delegates) {
			_del.applicationDidEnterBackground();
		}
	}
	
	void logEvent( String eventId, int eventCode ) {
		for (iReportDelegate _del : m_report_delegates) {
			try {
				_del.logEvent(eventId, eventCode);    
			} catch (Exception exc) {
				Log.e(CLASS_TAG, String.format("%s::logEvent(%s): %s", _del.delegateName(), eventId, exc.toString()));
			}
		}
	}
	
	public void logFormatEvent(String eventId, int eventCode,List<String> args){
		// eventId is a format pattern filled from args in order: the pattern "level_%s" with args
		// ["3"] gives "level_3". With null args a single null argument is passed, so "level_%s"
		// becomes "level_null".
		String resultEvent = String.format(eventId, args != null ? args.toArray() : new Object[] { null });
		logEvent(resultEvent, eventCode );
	}
	
	public void logEventWithParameters(String eventId, int eventCode, Map<String,String> args) {
		// Predefined parameters go in first so that putAll lets the event's own args override
		// them. One merged map goes to every delegate, so a delegate has to copy it before
		// changing it.
		Map<String, String> resultMap = new HashMap<String, String>(m_predefined_parameters);
		resultMap.putAll(args);
		for (iReportDelegate _del : m_report_delegates) {
			try {
				_del.logEventWithParameters(eventId, eventCode, resultMap);   
			} catch (Exception exc) {
				Log.e(CLASS_TAG, String.format("%s::logEventWithParameters(%s): %s", _del.delegateName(), eventId, exc.toString()));            	
			}
		}
	}
	
	public void logTimedEvent(String eventId, int eventCode) {
		for (iReportDelegate _del : m_report_delegates) {
			try {
				_del.logTimedEvent(eventId, eventCode);   
			} catch (Exception exc) {
				Log.e(CLASS_TAG, String.format("%s::logTimedEvent(%s): %s", _del.delegateName(), eventId, exc.toString()));            	
			}
		}
	}
	
	public void logTimedEventWithParameters(String eventId, int eventCode, Map<String,String> args) {
		Map<String, String> resultMap = new HashMap<String, String>(m_predefined_parameters);
		resultMap.putAll(args);
		for (iReportDelegate _del : m_report_delegates) {
			try {
				_del.logTimedEventWithParameters(eventId, eventCode, resultMap);   
			} catch (Exception exc) {
				Log.e(CLASS_TAG, String.format("%s::logTimedEventWithParameters(%s): %s", _del.delegateName(), eventId, exc.toString()));            	
			}
		}
	}
	
	public void logEndTimedEvent(String eventId, int eventCode) {
		for (iReportDelegate _del : m_report_delegates) {
			try {
				_del.logEndTimedEvent(eventId, eventCode);   
			} catch (Exception exc) {
				Log.e(CLASS_TAG, String.format("%s::logEndTimedEvent(%s): %s", _del.delegateName(), eventId, exc.toString()));            	
			}
		}
		
	}
	
	public void endTimedEventWithParameters(String eventId, int eventCode, Map<String,String> args) {
		Map<String, String> resultMap = new HashMap<String, String>(m_predefined_parameters);
		resultMap.putAll(args);
		for (iReportDelegate _del : m_report_delegates) {
			try {
				_del.endTimedEventWithParameters(eventId, eventCode, resultMap);   
			} catch (Exception exc) {
				Log.e(CLASS_TAG, String.format("%s::endTimedEventWithParameters(%s): %s", _del.delegateName(), eventId, exc.toString()));            	
			}
		}		
	}	
	
}
