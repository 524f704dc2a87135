/* Stand-in for the Weibo SDK (sign-in service, not rebuilt): answered by WeiboServer. */
package com.sina.weibo.sdk.openapi.legacy;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboServer;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendshipsAPI {
    private final Oauth2AccessToken token;

    public FriendshipsAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    /** One page of uid's bilateral friends; total_number counts them all. */
    public void bilateral(final long uid, final int count, final int page, RequestListener listener) {
        WeiboServer.request(token, listener, new WeiboServer.Call() {
            public String answer() throws org.json.JSONException {
                JSONArray all = WeiboServer.bilateral(uid);
                JSONArray users = new JSONArray();
                for (int i = page * count; i < all.length() && i < (page + 1) * count; i++) {
                    users.put(all.get(i));
                }
                return new JSONObject().put("users", users).put("total_number", all.length()).toString();
            }
        });
    }
}
