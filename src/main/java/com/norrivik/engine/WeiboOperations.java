/*
 * Bridges native engine requests to the Weibo SDK: sign-in, posting a status, reading the
 * signed-in user's profile, listing mutual friends and sending game invites from a picker dialog.
 * Each static entry point first reloads the stored token through AccessTokenKeeper into the shared
 * mAccessToken, and most then build a fresh API object from it, so a token saved by one call is
 * seen by the next. Login, post, profile and friend-list results go back through NativeDelegate
 * callbacks that carry the caller's user_data and callback values unchanged, with FB_OS_SUCCESS or
 * FB_OS_FAILURE as the status where one is passed. Login has to come first: the methods that read
 * the uid fail or return at once while no uid is stored.
 */
package com.norrivik.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.alderen.image.LoadImage;

import com.norrivik.facebook.NativeDelegate;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.InviteAPI;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.Friends;
import com.sina.weibo.sdk.openapi.models.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Activity, but its static methods work through the EngineActivity instance from
 * getInstance, which supplies the context, the UI thread and the GL thread.
 */
class WeiboOperations extends Activity {
    /** Facebook Object Status */
    public static final int FB_OS_SUCCESS = 0;
    /**
     * Together with FB_OS_SUCCESS, the status passed first to the NativeDelegate result callbacks;
     * failure reports pass null in place of user data.
     */
    public static final int FB_OS_FAILURE = 1;

	/**
	 * Static so the UI-thread runnable in weiboLogin can reach the handler created just before it;
	 * it is replaced on each login that needs authorization.
	 */
	static public SsoHandler mSsoHandler;
    /**
     * Shared by every method and listener; each entry point overwrites it from AccessTokenKeeper,
     * and a finished authorization overwrites it with the parsed result.
     */
    static Oauth2AccessToken mAccessToken;
	
	private static WeiboAuth mWeiboAuth;
	private static StatusesAPI mStatusesAPI;
	private static FriendshipsAPI mFriendsAPI;
	private static UsersAPI mUsersAPI;
	/**
	 * One instance is reused for every invite sent from the dialog; it keeps no fields between
	 * calls.
	 */
	private static InviteRequestListener mInviteRequestListener=new InviteRequestListener();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final EngineActivity me = EngineActivity.getInstance();
        // Loads any saved token when this activity is created, the same read that each static
        // entry point repeats.
        mAccessToken = AccessTokenKeeper.readAccessToken(me);
    }

    /**
     * Reports login at once when the saved token is still valid; otherwise it starts SSO
     * authorization on the UI thread and reports from the GL thread once that finishes.
     */
    static void weiboLogin(final int user_data, final int callback)
    {
    	Log.e("weibo", "login");
    	final EngineActivity me = EngineActivity.getInstance();
        mAccessToken = AccessTokenKeeper.readAccessToken(me);
        
        /// check if token is valid
        if (mAccessToken.isSessionValid())
        {
            // With a valid stored token, authorization is skipped.
            NativeDelegate.OnLogin(user_data, callback);
        }
        else
        {
        	mStatusesAPI=new StatusesAPI(mAccessToken);
            mWeiboAuth = new WeiboAuth(me, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            mSsoHandler = new SsoHandler(me, mWeiboAuth);
            // Authorization is started on the UI thread, while its result is later handed to the
            // GL thread.
            me.runOnUiThread(new Runnable(){

				public void run() {
					mSsoHandler.authorize(new WeiboAuthListener(){

						public void onComplete(Bundle values) {
							Log.e("Andy", "WeiboComplete");
							// The token is parsed and saved before the login is reported, so the native
							// side's next call reads it. It is saved only when its session is valid, so an
							// invalid result leaves the stored token unchanged.
							WeiboOperations.mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		                    if (WeiboOperations.mAccessToken.isSessionValid()) {
		                        AccessTokenKeeper.writeAccessToken(me, mAccessToken);
		                    }
							if (me!=null) {
								// The native login callback runs on the GL thread rather than on
								// the thread that delivers the listener callback.
								me.runOnGLThread(new Runnable() {
		                            public void run()
		                            {
		                                // self lets the timer task re-post this exact runnable,
		                                // since this inside the TimerTask would mean the task.
		                                final Runnable self = this;
		                                // A false return means the native side did not take the
		                                // result; the runnable is re-posted until it returns true,
		                                // so after two refusals it has run at 0, about 100 and
		                                // about 200 ms.
		                                if (!NativeDelegate.OnLogin(user_data, callback))
		                                {
		                                    // not handled yet, retry after 100 ms
		                                    final Timer timer = new Timer("login");
		                                    timer.schedule(new TimerTask() {
												@Override
												public void run(){
													// Cancelling the one-shot Timer ends its background
													// thread; each retry creates a new Timer.
													timer.cancel();
													me.runOnGLThread(self);
												}
											}, 100);
		                                }
		                            }
		                        });
							}
						}

						// A cancelled or failed authorization ends the login as an empty result
						// does: no token is stored, and the engine still hears that the login ended.
						@Override
						public void onCancel() {
							onComplete(new Bundle());
						}

						@Override
						public void onWeiboException(WeiboException e) {
							onComplete(new Bundle());
						}
					});
				}
            	
            });
        }
    }    
    
    /**
     * Posts body as a status with the stored token and reports true to OnPosted only for a
     * non-empty response; an exception reports false. No uid check is made before sending.
     */
    static void weiboPost(String body, final int user_data, final int callback)
    {
    	final EngineActivity me = EngineActivity.getInstance();
    	mAccessToken = AccessTokenKeeper.readAccessToken(me);
    	mStatusesAPI=new StatusesAPI(mAccessToken);
    	mStatusesAPI.update(body, null, null, new RequestListener(){

			public void onComplete(String response) {
				NativeDelegate.OnPosted(!TextUtils.isEmpty(response), user_data, callback);
			}

			public void onWeiboException(WeiboException e) {
				NativeDelegate.OnPosted(false, user_data, callback);
			}
    	});
    }
    
    /**
     * Fetches the signed-in user's profile by the uid in the stored token and passes idstr,
     * screen_name and profile_image_url to OnGetUserInfo, with null as the third user value;
     * user_facebook_id is echoed back unchanged.
     */
    public static void weiboGetUserInfo(final String user_facebook_id, final int user_data, final int callback) {
        final EngineActivity me = EngineActivity.getInstance();
        mAccessToken = AccessTokenKeeper.readAccessToken(me);
        mUsersAPI = new UsersAPI(mAccessToken);
        try {
	
        	Log.e("Andy", "mAccessToken_weiboGetUserInfo");
	        long uid = 0;
	        // A null or empty uid answers FB_OS_FAILURE before any request.
	        if (null!=mAccessToken.getUid()&&0!=mAccessToken.getUid().length()) {
	        	uid = Long.parseLong(mAccessToken.getUid());
			} else {
				NativeDelegate.OnGetUserInfo(FB_OS_FAILURE,user_facebook_id, user_data, callback, null, null, null, null);
				return;
			}
	        mUsersAPI.show(uid, new RequestListener(){
				
				public void onWeiboException(WeiboException e) {
					// FB_OS_FAILURE is reported with every user field null.
					NativeDelegate.OnGetUserInfo(FB_OS_FAILURE,user_facebook_id, user_data, callback, null, null, null, null);
					ErrorInfo.parse(e.getMessage());
				}
				
				public void onComplete(String response) {
					if (TextUtils.isEmpty(response)) {
						 Toast.makeText(me, response, Toast.LENGTH_LONG).show();
						 return;
					}
					User user = User.parse(response);
					// When User.parse returns null, this path makes no OnGetUserInfo call.
					if (null!=user) {
						Log.e("Andy", "get user info success");
						String uid = user.idstr;
						String name = user.screen_name;
						String image_url = user.profile_image_url;
						NativeDelegate.OnGetUserInfo(FB_OS_SUCCESS,user_facebook_id, user_data, callback, uid, name, null, image_url);		        
					}
				}
			});
        } catch (Exception e) {
            // Anything thrown while preparing the request, such as a NumberFormatException from
            // Long.parseLong, goes to Error.processException under this label and no callback is
            // made.
            Error.processException("facebookGetUserInfo", e);
        }
    }
    
    /**
     * Starts the invite flow by requesting the stored uid's bilateral friend list; mFriendListener
     * opens the picker dialog when that reply arrives.
     */
    public static void weiboInviteUserInGame(final String users_list, final String body, final int user_data, final int callback){
    	final EngineActivity me = EngineActivity.getInstance();
        mAccessToken = AccessTokenKeeper.readAccessToken(me);
        mFriendsAPI =new FriendshipsAPI(mAccessToken);
        // Without a stored uid (no login yet) there is no one to invite.
        if (TextUtils.isEmpty(mAccessToken.getUid())) {
            return;
        }
        long uid = Long.parseLong(mAccessToken.getUid());
        // 200 and 0 are the same request arguments used by getUserGameFriends and getAnyUsersInfo.
        mFriendsAPI.bilateral(uid, 200, 0, mFriendListener);
    }
    
    /**
     * The picker opens only when the reply parses and reports a total above 3; an exception, an
     * empty reply or a smaller list ends the flow with nothing shown.
     */
    static RequestListener mFriendListener = new RequestListener() {
		
		public void onWeiboException(WeiboException e) {
			ErrorInfo.parse(e.getMessage());
		}
		
		public void onComplete(String responseStr) {
			if (!TextUtils.isEmpty(responseStr)) {
				Friends users = Friends.parse(responseStr);
				if ((users != null) && (users.total_number > 3)) {
					showDialog(users);
				}
			}
		}
	};
	/**
	 * Builds a dialog whose content is a ListView of the friends; tapping a row sends one invite
	 * to that friend, and the click handler doesn't dismiss the dialog, so several rows can be
	 * tapped in turn.
	 */
	static void showDialog(Friends users){
		AlertDialog.Builder dialog=new AlertDialog.Builder(EngineActivity.getInstance());
		dialog.setTitle("邀请好友");
		ListView list=new ListView(EngineActivity.getInstance());
		// Final so the click handler can map a row position back to a uid. The adapter is built on
		// the same list, so row positions match indices in friends.
		final List<HashMap<String, String>> friends=initlist(users);
		ExtAdapter adapter=new ExtAdapter(EngineActivity.getInstance(), friends);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions index friends directly; for example, the third row reads
				// friends.get(2).
				String uid=friends.get(position).get("uid");
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("text", "这个游戏太好玩了，加入一起玩吧");
					jsonObject.put("url", "http://app.sina.com.cn/appdetail.php?appID=YOUR_APP_ID");
					jsonObject.put("invite_logo", "http://images.example/hubweb/contents/123_499.jpg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final EngineActivity me = EngineActivity.getInstance();
		        // The token is read again at click time, so an invite is skipped when the session
		        // has lapsed since the dialog opened.
		        mAccessToken = AccessTokenKeeper.readAccessToken(me);
				if (null == mAccessToken || !mAccessToken.isSessionValid()) {
					return;
				}
				InviteAPI api = new InviteAPI(mAccessToken);
				// 通用sdk邀请实现
				api.sendInvite(uid, jsonObject, mInviteRequestListener);
				
			}
			
		});
		dialog.setView(list);
		dialog.show();
	}
	
	/**
	 * Turns each parsed friend into a map with the keys uname, avatar and uid, in userList order;
	 * ExtAdapter reads the first two and the click handler reads uid.
	 */
	static List<HashMap<String, String>> initlist(Friends users){
		List<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
		for (int i = 0; i < users.userList.size(); i++) {
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("uname", users.userList.get(i).screen_name);
			map.put("avatar", users.userList.get(i).profile_image_url);
			map.put("uid", users.userList.get(i).id);
			list.add(map);
		}
		return list;
	}
	/**
	 * Returns the stored uid's mutual friends to OnGetUserGameFriends as an Object[n][3] of id,
	 * screen_name and profile_image_url.
	 */
	public static void getUserGameFriends(final String user_facebook_id, final int user_data, final int callback){
		final EngineActivity me = EngineActivity.getInstance();
        mAccessToken = AccessTokenKeeper.readAccessToken(me);
        mFriendsAPI =new FriendshipsAPI(mAccessToken);
        // Without a stored uid (no login yet) the request fails at once.
        if (TextUtils.isEmpty(mAccessToken.getUid())) {
            NativeDelegate.OnGetUserGameFriends(FB_OS_FAILURE, user_facebook_id, user_data, callback, null);
            return;
        }
        long uid = Long.parseLong(mAccessToken.getUid());
        mFriendsAPI.bilateral(uid, 200, 0, new RequestListener() {
			
			public void onWeiboException(WeiboException e) {
				NativeDelegate.OnGetUserGameFriends(FB_OS_FAILURE, user_facebook_id, user_data, callback, null);
				ErrorInfo.parse(e.getMessage());
			}
			
			public void onComplete(String responseStr) {
				if (!TextUtils.isEmpty(responseStr)) {
					Friends users = Friends.parse(responseStr);
					// Only lists whose reported total is above 3 reach the native side as a
					// success. Any other answer is reported as a failure.
					if ((users != null) && (users.total_number > 3)) {
						// The array is sized from userList, not total_number: a reply with
						// total_number 5 and four listed users gives a 4 by 3 array.
						int len = users.userList.size();
						Object[][] res=new Object[len][3];
				        for (int i = 0; i < len; i++){
							res[i][0]=users.userList.get(i).id;
							res[i][1]=users.userList.get(i).screen_name;
							res[i][2]=users.userList.get(i).profile_image_url;
						}
				        NativeDelegate.OnGetUserGameFriends(FB_OS_SUCCESS, user_facebook_id, user_data, callback, res);
				        return;
					}
				}
				NativeDelegate.OnGetUserGameFriends(FB_OS_FAILURE, user_facebook_id, user_data, callback, null);
			}
		});
	}
	
	/**
	 * Same request, threshold and Object[n][3] layout as getUserGameFriends, but the result goes
	 * to OnGetAnyUsersResponse.
	 */
	public static void getAnyUsersInfo(final String user_facebook_id, final int user_data, final int callback){
		final EngineActivity me = EngineActivity.getInstance();
        mAccessToken = AccessTokenKeeper.readAccessToken(me);
        mFriendsAPI =new FriendshipsAPI(mAccessToken);
        // Without a stored uid (no login yet) the request fails at once.
        if (TextUtils.isEmpty(mAccessToken.getUid())) {
            NativeDelegate.OnGetAnyUsersResponse(FB_OS_FAILURE, user_facebook_id, user_data, callback, null);
            return;
        }
        long uid = Long.parseLong(mAccessToken.getUid());
        mFriendsAPI.bilateral(uid, 200, 0, new RequestListener() {
			
			public void onWeiboException(WeiboException e) {
				NativeDelegate.OnGetAnyUsersResponse(FB_OS_FAILURE, user_facebook_id, user_data, callback, null);
				ErrorInfo.parse(e.getMessage());
			}
			
			public void onComplete(String responseStr) {
				if (!TextUtils.isEmpty(responseStr)) {
					Friends users = Friends.parse(responseStr);
					if ((users != null) && (users.total_number > 3)) {
						int len = users.userList.size();
						Object[][] res=new Object[len][3];
				        for (int i = 0; i < len; i++){
							res[i][0]=users.userList.get(i).id;
							res[i][1]=users.userList.get(i).screen_name;
							res[i][2]=users.userList.get(i).profile_image_url;
						}
				        NativeDelegate.OnGetAnyUsersResponse(FB_OS_SUCCESS, user_facebook_id, user_data, callback, res);
				        Log.e("ANdy", "facebookGetUserGameFriends");
				        return;
					}
				}
				NativeDelegate.OnGetAnyUsersResponse(FB_OS_FAILURE, user_facebook_id, user_data, callback, null);
			}
		});
	}
	
	/**
	 * Handles invite send results: a non-empty reply without error_code shows nothing, while an
	 * empty reply or one containing error_code shows a toast with the code and message.
	 */
	private static class InviteRequestListener implements RequestListener {

		public void onComplete(String response) {
			if (TextUtils.isEmpty(response) || response.contains("error_code")) {
				String errorMsg = "";
				String errorCode = "";
				try {
					// An empty reply throws here, leaving errorMsg and errorCode empty, so the
					// toast shows only the labels.
					JSONObject obj = new JSONObject(response);
					errorMsg = obj.getString("error");
					errorCode = obj.getString("error_code");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String showStr = "error_code: " + errorCode + "error_message: "
						+ errorMsg;
				Toast.makeText(EngineActivity.getInstance(), showStr, Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Exceptions during the send are dropped, so a failed send shows no toast.
		 */
		public void onWeiboException(WeiboException e) {
		}
	}

	/**
	 * Adapter over the maps from initlist; each row shows the avatar image beside the screen name.
	 */
	static class ExtAdapter extends BaseAdapter{
		private List<HashMap<String, String>> list;
		private Context context;
		public ExtAdapter(Context context,List<HashMap<String, String>> list) {
			this.context=context;
			this.list=list;
		}

		/**
		 * Builds new views on each call instead of reusing convertView; the row is at least 120
		 * pixels high, the avatar at least 90, and the name column 350 pixels wide.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TableLayout tab=new TableLayout(context);
			tab.setStretchAllColumns(true);
			TableRow row=new TableRow(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setBackgroundColor(Color.WHITE);
			row.setMinimumHeight(120);
			HashMap<String, String> map=list.get(position);
			
			LoadImage avatar=new LoadImage(context);
			avatar.setUrl(map.get("avatar"));
			avatar.setMinimumHeight(90);
			row.addView(avatar);
			TextView tv=new TextView(context);
			tv.setText(map.get("uname"));
			tv.setWidth(350);
			tv.setGravity(Gravity.LEFT);
			row.addView(tv);
			tab.addView(row);
			return tab;
		}
		
		public int getCount() {
			return list.size();
		}
		
		public Object getItem(int position) {
			return list.get(position);
		}
		
		
		public long getItemId(int position) {
			// The position doubles as the id, so the id passed to the click handler equals its
			// position.
			return position;
		}
	}
}
