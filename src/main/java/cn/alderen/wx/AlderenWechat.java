/*
 * Shares a text message with a WeChat chat. The shared api is created and registered on the first
 * send if initWechat has not run yet, and later sends reuse it. Each send builds a text message
 * and sends it to a session.
 */
package cn.alderen.wx;

import android.app.Activity;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Registers the game with WeChat and shares text messages through it.
 */
public class AlderenWechat {
	private static final String TAG = "AlderenWechat";
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Set only by initWechat and read by wechatSimpleMessage, so a null value means nothing has
	 * been registered yet.
	 */
	private static IWXAPI api;

	public static void initWechat(Activity activity) {
		api = WXAPIFactory.createWXAPI(activity, APP_ID);
		Log.i(TAG, "registerApp: " + api.registerApp(APP_ID));
	}

	public static void wechatSimpleMessage(Activity activity, String message) {
		if (api == null) {
			initWechat(activity);
		}
		WXMediaMessage msg = new WXMediaMessage(new WXTextObject(message));
		msg.description = message;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction is the current time in milliseconds, so two sends in the same
		// millisecond get the same one.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		Log.i(TAG, "sendReq: " + api.sendReq(req));
	}
}
