/*
 * Static Facebook entry points for the engine, most taking a user_data and callback pair. The
 * methods with bodies get the EngineActivity singleton and hand runOnGLThread a Runnable, which
 * reports FB_OS_FAILURE to the matching NativeDelegate method with the caller's arguments passed
 * back and null or false as result data. An exception raised while doing so goes to
 * Error.processException with a label. The remaining public methods return without acting, and two
 * helpers shape comma-separated user id lists.
 */
package com.norrivik.facebook;

import android.os.Bundle;

import com.norrivik.engine.EngineActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class FacebookOperations {

	/**
	 * Status codes sent as the first argument of NativeDelegate replies; every reply in the shown
	 * methods sends FB_OS_FAILURE.
	 */
	public static final int FB_OS_SUCCESS = 0;
	public static final int FB_OS_FAILURE = 1;
	
	/**
	 * Arrays.asList gives a fixed-size list, so add or remove on either permission list throws
	 * UnsupportedOperationException.
	 */
	public static final List<String> READ_PERMISSIONS = Arrays.asList(
			"user_likes",
			"email",
			"read_stream",
			"user_games_activity",
			"friends_games_activity",
			"public_profile",
			"user_friends"
			);
	
	public static final List<String> PUBLISH_PERMISSIONS = Arrays.asList(
			"publish_actions",
			"manage_notifications"
			);
		
	public static void getUserFriends(final String user_facebook_id, final int user_data, final int callback)
	{
		try
		{
			EngineActivity me = EngineActivity.getInstance();		
			
			// The reply is made inside the Runnable given to runOnGLThread rather than directly in
			// this method.
			me.runOnGLThread
			(
				new Runnable()
				{
					@Override
					public void run()
					{
						// Reports failure with the id, user_data and callback passed back
						// unchanged and null as the final argument.
						NativeDelegate.OnGetUserFriends(FB_OS_FAILURE, user_facebook_id, user_data, callback, null);
					}
				}
			);
		}
		catch (Exception exc)
		{
			// The same label is used by getAnyUsersInfo, getUserGameFriends and
			// facebookGetUserInfo.
			com.norrivik.engine.Error.processException("facebookGetUserInfo", exc);
		}
	}
	
	public static void getAnyUsersInfo(final String user_ids, final int user_data, final int callback)
	{
		try
		{
			EngineActivity me = EngineActivity.getInstance();		
			
			me.runOnGLThread
			(
				new Runnable()
				{
					@Override
					public void run()
					{
						// user_ids is passed back exactly as received, with null as the final
						// argument.
						NativeDelegate.OnGetAnyUsersResponse(FB_OS_FAILURE, user_ids, user_data, callback, null);
					}
				}
			);
		}
		catch (Exception exc)
		{
			com.norrivik.engine.Error.processException("facebookGetUserInfo", exc);
		}
	}
	
	public static void getUserGameFriends(final String user_facebook_id, final int user_data, final int callback)
	{
		try
		{
			EngineActivity me = EngineActivity.getInstance();		
			
			me.runOnGLThread
			(
				new Runnable()
				{
					@Override
					public void run()
					{
						NativeDelegate.OnGetUserGameFriends(FB_OS_FAILURE, user_facebook_id, user_data, callback, null);
					}
				}
			);
		}
		catch (Exception exc)
		{
			com.norrivik.engine.Error.processException("facebookGetUserInfo", exc);
		}
	}

	public static void facebookLike()
	{
	}

	protected static String mFacebookPageId;
	protected static String mFacebookPageName;
	protected static String mFacebookPageLink;

	public static void facebookSetUserScore(final String user_facebook_id, final int score, final int user_data, final int callback)
	{
	}

	public static void facebookSendRequestToFriends(final String friends, final String message, final String data, final boolean is_suggestion, final int user_data, final int callback)
	{
	}
	
	public static void facebookSendRequest(final String friends, final String message, final String data, final boolean is_suggestion, final int user_data, final int callback)
	{
	}

	public static void facebookGetUserInfo(final String user_facebook_id, final int user_data, final int callback)
	{
		try
		{
			EngineActivity me = EngineActivity.getInstance();
            me.runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Reports failure with the four trailing result arguments all null.
                            NativeDelegate.OnGetUserInfo(FB_OS_FAILURE, user_facebook_id, user_data, callback, null, null, null, null);
                        }
                    }
            );
		}
		catch (Exception exc)
		{
            com.norrivik.engine.Error.processException("facebookGetUserInfo", exc);
        }
	}

	public static void facebookGetGroupInfo(final String group_id, final int user_data, final int callback)
	{
	}

	public static void facebookIsUserLikedGroup(final String user_id, final String group_id, final int user_data, final int callback)
	{
		try
		{
			EngineActivity me = EngineActivity.getInstance();
            me.runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Reports failure with both ids passed back and false as the final
                            // argument.
                            NativeDelegate.OnIsUserLikedGroup(FB_OS_FAILURE, user_id, group_id, user_data, callback, false);
                        }
                    }
            );
		}
		catch (Exception exc)
		{
            com.norrivik.engine.Error.processException("facebookUpdateInfo", exc);
        }
	}

	public static void facebookPost(final String body, final int user_data, final int callback)
	{

	}

	public static void facebookInviteUsersInGame(final String users_list, final String online_writing, final int user_data, final int callback)
	{
	}

	/**
	 * Returns the text before the 50th comma, so at most 50 comma-separated ids are kept: 60 ids
	 * give the first 50, while 50 or fewer come back unchanged. ids must not be null.
	 */
	static String truncIdList(String ids)
	{
		int len = ids.length();
		int counter = 0;
		for(int i=0;i<len;i++)
		{
			if(ids.charAt(i) == ',') {
				counter++;
				if (counter == 50)
					return ids.substring(0,i);
			}
		}
		return ids;
	}


	/**
	 * Joins the values under keys to[0], to[1] and so on with commas, stopping at the first
	 * missing key, since Bundle.getString returns null for it. For example, to[0]=a and to[1]=b
	 * give "a,b", a gap at to[1] drops every later entry, and a Bundle without to[0] gives an
	 * empty string.
	 */
	private static String getUserIdsForWhomRequestWasSended(Bundle values)
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0;; i++)
		{
			String key = "to[" + i + "]";
			String val = values.getString(key);
			if (val == null)
			{
				break;
			}
			if (b.length() > 0)
			{
				b.append(',');
			}
			b.append(val);
		}
		return b.toString();
	}
	
	private static void inviteUsersToFacebook(final String msg, final int user_data, final int callback, EngineActivity me, String usersToInvite) {
	}

	static void facebookLogin(final int user_data, final int callback)
	{
	}

	static void receiveNotify(final int user_data, final int callback)
	{
	}

	static void deleteNotify(final String notification_id)
	{
	}
	
	static void postAchievement(final String url)
	{
	}

	static void postStory(final String ogType, final String ogAction, final Map<String,String> queryParams)
	{
	}
}
