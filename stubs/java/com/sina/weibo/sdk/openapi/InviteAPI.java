/* Stand-in for the Weibo SDK (sign-in service, not rebuilt): answered by WeiboServer; an invite
 * goes only to a bilateral friend of the signed-in user. */
package com.sina.weibo.sdk.openapi;

import android.util.Log;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboServer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers from WeiboServer's local data rather than over the network to Weibo, and logs the invite
 * instead of delivering it.
 */
public class InviteAPI {
    private final Oauth2AccessToken token;

    public InviteAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    public void sendInvite(final String uid, final JSONObject data, RequestListener listener) {
        WeiboServer.request(token, listener, new WeiboServer.Call() {
            public String answer() throws org.json.JSONException {
                JSONArray friends = WeiboServer.bilateral(Long.parseLong(token.getUid()));
                for (int i = 0; i < friends.length(); i++) {
                    if (friends.getJSONObject(i).getString("idstr").equals(uid)) {
                        Log.i("WeiboServer", "invite to " + uid + ": " + data);
                        return new JSONObject().put("result", true).put("uid", uid).toString();
                    }
                }
                throw new WeiboException("{\"error\":\"not a friend\",\"error_code\":20506}");
            }
        });
    }
}
