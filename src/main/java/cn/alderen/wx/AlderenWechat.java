package cn.alderen.wx;

import android.app.Activity;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Registers the game with WeChat and shares text messages through it.
 */
public class AlderenWechat {
	private static final String TAG = "AlderenWechat";
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private static IWXAPI api;

	public static void initWechat(Activity activity) {
		api = WXAPIFactory.createWXAPI(activity, APP_ID);
		Log.i(TAG, "registerApp: " + api.registerApp(APP_ID));
	}

	public static void wechatSimpleMessage(Activity activity, String message) {
		if (api == null) {
			initWechat(activity);
		}
		Log.i(TAG, "sendText: " + api.sendText(message));
	}
}
