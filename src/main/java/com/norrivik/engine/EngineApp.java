package com.norrivik.engine;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.UUID;

/**
 * The application: loads the native engine's libraries and keeps the id of the reminder
 * notification that the game was opened from.
 */
public class EngineApp extends Application {

	private static EngineApp sApp;

	private String mReminderId = "";

	public static EngineApp getApp() {
		return sApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sApp = this;
		for (String lib : getResources().getStringArray(R.array.nativeLibs)) {
			System.loadLibrary(lib);
		}
	}

	public String getReminderId() {
		return mReminderId;
	}

	public void setReminderId(String reminderId) {
		mReminderId = reminderId;
	}

	public static String getAppId() {
		return sApp.getString(R.string.app_id);
	}

	/**
	 * The device's ANDROID_ID, or an id made once and kept in the preferences where the device has
	 * none.
	 */
	public static String getDeviceId_2() {
		String id = Settings.Secure.getString(sApp.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.isEmpty()) {
			SharedPreferences prefs = sApp.getSharedPreferences("engine", MODE_PRIVATE);
			id = prefs.getString("deviceId", null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString("deviceId", id).commit();
			}
		}
		return id;
	}

	/** This build is the China market's, without Google Play. */
	public static boolean isGoogleFullVersion() {
		return false;
	}

	public static boolean checkInstalledToyDefense2Xmas() {
		try {
			sApp.getPackageManager().getPackageInfo("com.norrivik.toydefense2xmas", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
