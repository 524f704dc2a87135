/*
 * Connects an Activity to the Pushwoosh push SDK. onCreate registers two broadcast receivers,
 * starts the push manager and requests notifications, then strips event extras from the launch
 * intent. onPause and onResume unregister and re-register the receivers to follow the Activity's
 * lifecycle. Push payloads are shown as a toast only in debug builds, and registration broadcasts
 * strip the same intent extras.
 */
package com.norrivik.engine.pushwoosh;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;

public class PushWooshAdapter {
	
	private Activity mActivity = null;
	
	public PushWooshAdapter(Activity activity) {
		mActivity = activity;
	}
	
	public void onCreate() {
		if (mActivity != null) {
			registerReceivers();
			
			PushManager manager = PushManager.getInstance(mActivity);
			// Startup or registration failures are logged and swallowed, so the launch intent is
			// checked either way.
			try {
				manager.onStartup(mActivity);
				manager.registerForPushNotifications();
			} catch (Exception e) {
				Log.e("PushWooshAdapter", "Exception on startup");
			}
			checkMessage(mActivity.getIntent());
		}
	}
	
	public void onPause() {
		if (mActivity != null) {
			unregisterReceivers();
		}
	}
	
	public void onResume() {
		if (mActivity != null) {
			registerReceivers();
		}
	}
	
	public void registerReceivers() {
		if (mActivity != null) {
			// Both actions are prefixed with the package name. This filter feeds push messages to
			// mReceiver, and the next one feeds registration results to mBroadcastReceiver.
			IntentFilter intentFilter = new IntentFilter(mActivity.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
			mActivity.registerReceiver(mReceiver, intentFilter);
			mActivity.registerReceiver(mBroadcastReceiver, new IntentFilter(mActivity.getPackageName() + "." + "com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
		}
	}
	
	public void unregisterReceivers() {
		if (mActivity != null) {
			// Each unregister is wrapped on its own, because unregistering a receiver that is not
			// registered throws. This way one failure does not skip the other, and onPause is
			// harmless without a prior register.
			try {
				mActivity.unregisterReceiver(mReceiver);
			} catch (Exception e) {}
			
			try {
				mActivity.unregisterReceiver(mBroadcastReceiver);
			} catch (Exception e) {}
		}
	}
	
	BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver() {
		@Override
		public void onRegisterActionReceive(Context context, Intent intent) {
			checkMessage(intent);
		}
	};
	
	public void checkMessage(Intent intent) {
		if (intent != null) {
			// The passed intent is only tested for null. The extras are removed from the
			// Activity's own intent, not from this one.
			resetIntentValues();
		}
	}
	
	/**
	 * Removes the first PushWoosh event extra found in the main Activity intent.
	 */
	private void resetIntentValues() {
		if (mActivity != null) {
			Intent mainAppIntent = mActivity.getIntent();
			
			// Only one extra is removed per call, in this order. An intent carrying two of them
			// needs two calls.
			if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
				mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
			} else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
				mainAppIntent.removeExtra("REGISTER_EVENT");
			} else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
				mainAppIntent.removeExtra("UNREGISTER_EVENT");
			} else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
				mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
			} else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
				mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
			}
			
			// Storing the intent back makes later getIntent calls see it without the removed
			// extra.
			mActivity.setIntent(mainAppIntent);
		}
	}
	
	private BroadcastReceiver mReceiver = new BasePushMessageReceiver() {
		@Override
		protected void onMessageReceive(Intent intent) {
			// "pw_data_json_string" contains JSON payload of push notification.
			showMessage("push message is " + intent.getExtras().getString("pw_data_json_string"));
		}
	};
	
	private void showMessage(String message) {
		// The toast appears only when the engine's debug flag is on; otherwise the message is
		// dropped.
		if (com.norrivik.engine.Log.isDebug)
			Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
	}
}
