package com.norrivik.engine;

/**
 * Reports an exception that the engine caught and went on from.
 */
public class Error {
	public static void processException(Exception e) {
		processException("engine", e);
	}

	public static void processException(String where, Exception e) {
		Log.e("engine", "Exception in " + where, e);
	}
}
