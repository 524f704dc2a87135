/* Stand-in for the Weibo SDK (sign-in service, not rebuilt): answered by WeiboServer. */
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboServer;

import org.json.JSONObject;

public class StatusesAPI {
    private final Oauth2AccessToken token;

    public StatusesAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    /** Posts a status; the answer is the new status with its user. */
    public void update(final String content, String lat, String lon, RequestListener listener) {
        WeiboServer.request(token, listener, new WeiboServer.Call() {
            public String answer() throws org.json.JSONException {
                return new JSONObject().put("id", System.currentTimeMillis()).put("text", content)
                        .put("user", WeiboServer.user(Long.parseLong(token.getUid()))).toString();
            }
        });
    }
}
