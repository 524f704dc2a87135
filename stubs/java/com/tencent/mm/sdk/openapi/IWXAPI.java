/* Stand-in for the WeChat SDK: registers the app id and logs the text messages it takes. */
package com.tencent.mm.sdk.openapi;

import android.util.Log;

public class IWXAPI {
    private final String appId;
    private boolean registered;

    IWXAPI(String appId) {
        this.appId = appId;
    }

    public boolean registerApp(String appId) {
        registered = this.appId.equals(appId);
        Log.i("WeChat", "registerApp " + appId + " " + registered);
        return registered;
    }

    /** False until the app is registered. */
    public boolean sendText(String text) {
        Log.i("WeChat", (registered ? "text message: " : "not registered, dropped: ") + text);
        return registered;
    }
}
