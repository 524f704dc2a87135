/* Stand-in for the PushWoosh SDK (its push server is not rebuilt): registration answers with a
 * token made on this device, through the broadcast that the app listens for. */
package com.arellomobile.android.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    public static final String REGISTER_BROAD_CAST_ACTION = "com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION";
    public static final String REGISTER_EVENT = "REGISTER_EVENT";

    private final Context context;
    private String token;

    private PushManager(Context context) {
        this.context = context;
    }

    public static PushManager getInstance(Context context) {
        return new PushManager(context);
    }

    public void onStartup(Context context) {
        Log.i("PushWoosh", "startup " + context.getPackageName());
    }

    public void registerForPushNotifications() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        Intent intent = new Intent(context.getPackageName() + "." + REGISTER_BROAD_CAST_ACTION);
        intent.putExtra(REGISTER_EVENT, token);
        context.sendBroadcast(intent);
    }
}
