/* Stand-in for the Weibo SDK's friend list model (sign-in service, not rebuilt). */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Friends {
    public List<User> userList = new ArrayList<User>();
    public int total_number;

    /** Null when the JSON is not a friend list. */
    public static Friends parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            Friends f = new Friends();
            JSONArray users = o.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                f.userList.add(User.parse(users.getJSONObject(i)));
            }
            f.total_number = o.optInt("total_number", users.length());
            return f;
        } catch (JSONException e) {
            return null;
        }
    }
}
