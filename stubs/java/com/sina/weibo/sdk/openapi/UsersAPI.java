/* Stand-in for the Weibo SDK (sign-in service, not rebuilt): answered by WeiboServer. */
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboServer;

/**
 * Answers from WeiboServer's local users rather than over the network.
 */
public class UsersAPI {
    private final Oauth2AccessToken token;

    public UsersAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    public void show(final long uid, RequestListener listener) {
        WeiboServer.request(token, listener, new WeiboServer.Call() {
            public String answer() throws org.json.JSONException {
                return WeiboServer.user(uid).toString();
            }
        });
    }
}
