/*
 * Passes each call on to android.util.Log with the same tag, message and throwable. isDebug
 * exposes the build's DEBUG flag to callers, while every method here logs at its level whatever
 * the flag is.
 */
package com.norrivik.engine;

import com.norrivik.chengbaozhanji.BuildConfig;

/**
 * The engine's log: passes each line on to android.util.Log.
 */
public class Log {
	public static final boolean isDebug = BuildConfig.DEBUG;

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}
}
