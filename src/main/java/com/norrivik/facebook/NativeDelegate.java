package com.norrivik.facebook;

/**
 * The native engine's social callbacks: user_data and callback come back as the engine gave them.
 */
public class NativeDelegate {
	/** Returns false while the engine can't take the login yet. */
	public static native boolean OnLogin(int user_data, int callback);

	public static native void OnPosted(boolean success, int user_data, int callback);

	public static native void OnGetUserInfo(int status, String user_id, int user_data, int callback, String uid, String name, String email, String image_url);

	public static native void OnGetUserFriends(int status, String user_id, int user_data, int callback, Object[][] friends);

	public static native void OnGetUserGameFriends(int status, String user_id, int user_data, int callback, Object[][] friends);

	public static native void OnGetAnyUsersResponse(int status, String user_ids, int user_data, int callback, Object[][] users);

	public static native void OnIsUserLikedGroup(int status, String user_id, String group_id, int user_data, int callback, boolean liked);
}
