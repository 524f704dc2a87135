/* Stand-in for the Weibo SDK's single sign-on (sign-in service, not rebuilt): authorize opens the
 * Weibo client for a result; an accepted result grants the stand-in account's token. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.net.WeiboServer;

public class SsoHandler {
    public static final int REQUEST_CODE_SSO_AUTH = 32973;
    public static final String ACTION_SSO = "com.sina.weibo.action.SSO";

    private final Activity activity;
    private final WeiboAuth auth;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, WeiboAuth auth) {
        this.activity = activity;
        this.auth = auth;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        activity.startActivityForResult(new Intent(ACTION_SSO).putExtra("appKey", auth.appKey), REQUEST_CODE_SSO_AUTH);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(WeiboServer.grant());
        } else {
            listener.onCancel();
        }
    }
}
