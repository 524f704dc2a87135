/*
 * Declares calls from Java into the native engine. They resolve only once EngineApp.onCreate has
 * loaded the engine's libraries.
 */
package com.norrivik.engine;

/**
 * Calls into the native engine.
 */
public class NativeEngineCallbacks {
	public static native void returnInGameFromNotification();

	public static native void returnInGameFromNotification(String reminderId);

	public static native String getGamePromocode();

	/** 0 accepted, 1 rejected, 2 error */
	public static native void promocodeChecked(int result);

	public static native String getGameBackupName();
}
