/* Stand-in for the Weibo SDK's error model (sign-in service, not rebuilt). */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {
    public String error;
    public String error_code;

    /** Null when the text is not an error answer. */
    public static ErrorInfo parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            ErrorInfo e = new ErrorInfo();
            e.error = o.optString("error");
            e.error_code = o.optString("error_code");
            return e;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
