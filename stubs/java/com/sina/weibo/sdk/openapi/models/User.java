/* Stand-in for the Weibo SDK's user model (sign-in service, not rebuilt). */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public String id;
    public String idstr;
    public String screen_name;
    public String profile_image_url;

    /** Null when the JSON is not a user. */
    public static User parse(String json) {
        try {
            return parse(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public static User parse(JSONObject o) {
        if (o == null || !o.has("id")) {
            return null;
        }
        User u = new User();
        u.id = o.optString("id");
        u.idstr = o.optString("idstr", u.id);
        u.screen_name = o.optString("screen_name");
        u.profile_image_url = o.optString("profile_image_url");
        return u;
    }
}
