/* Stand-in for the Weibo server (not rebuilt): answers from weibo.json (the account that SSO signs
 * in, the users and their bilateral friendships). Answers reach the listener on the main thread. */
package com.sina.weibo.sdk.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public class WeiboServer {

    public interface Call {
        String answer() throws JSONException;
    }

    private static JSONObject data() {
        InputStream in = WeiboServer.class.getResourceAsStream("/weibo.json");
        try {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The token that SSO grants to the account, as the authorize result carries it. */
    public static Bundle grant() {
        JSONObject account = data().optJSONObject("account");
        Bundle values = new Bundle();
        values.putString("uid", account.optString("uid"));
        values.putString("access_token", account.optString("access_token"));
        values.putString("expires_in", account.optString("expires_in"));
        return values;
    }

    private static String error(int code, String message) {
        return "{\"error\":\"" + message + "\",\"error_code\":" + code + "}";
    }

    /** Runs the call for a valid token of the account and posts its answer or error. */
    public static void request(final Oauth2AccessToken token, final RequestListener listener, final Call call) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                String answer;
                try {
                    if (token == null || !token.isSessionValid()
                            || !token.getToken().equals(data().getJSONObject("account").getString("access_token"))) {
                        throw new WeiboException(error(21332, "invalid_access_token"));
                    }
                    answer = call.answer();
                } catch (WeiboException e) {
                    listener.onWeiboException(e);
                    return;
                } catch (JSONException e) {
                    listener.onWeiboException(new WeiboException(error(10001, "system error")));
                    return;
                }
                listener.onComplete(answer);
            }
        });
    }

    public static JSONObject user(long uid) throws JSONException {
        JSONArray users = data().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getLong("id") == uid) {
                u.put("idstr", String.valueOf(uid));
                return u;
            }
        }
        throw new WeiboException(error(20003, "User does not exists!"));
    }

    /** The users that uid and each of them follow both ways. */
    public static JSONArray bilateral(long uid) throws JSONException {
        JSONArray ids = data().getJSONObject("bilateral").optJSONArray(String.valueOf(uid));
        JSONArray users = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            users.put(user(ids.getLong(i)));
        }
        return users;
    }
}
