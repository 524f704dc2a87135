/*
 * Appends "_callback" to the given message, logs the result and passes it to a native method; the
 * activity argument is not used.
 */
package cn.alderen;

import android.app.Activity;
import android.util.Log;

public class OfferwallImpl {
	private static final String TAG = "AlderenLB";

	private static native void alderenOfferwallCallback(String msg);

	public static void showToast(Activity activity, final String message) {
		final String callback = message + "_callback";
		Log.i(TAG, "OfferwallImpl:" + callback);
		alderenOfferwallCallback(callback);
	}

}
