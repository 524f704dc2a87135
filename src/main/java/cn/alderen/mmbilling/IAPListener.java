/*
 * Receives results from the MM purchase SDK and passes them to the MmBillingDelegator singleton.
 * onBillingFinish maps status 1001 to success, 401 to cancel and any other code to failure. It
 * then always calls purchaseFinish, so the delegator accepts a new purchase. The init callback
 * only logs, and the query, unsubscribe, apply and download hooks are empty.
 */
package cn.alderen.mmbilling;

import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;

public class IAPListener implements OnPurchaseListener {
	// 执行购买时的回调，status_code 中含有是否订购成功的信息
	public void onBillingFinish(int status_code, HashMap result) {
		Log.e(MmBillingDelegator.TAG, "billing finish, status code = " + status_code);
		
		switch(status_code){
			case 1001:
				MmBillingDelegator.getInstance().purchaseOnSuccess();
				break;
			case 401:
				MmBillingDelegator.getInstance().purchaseOnCancel();
				break;
			default:
				MmBillingDelegator.getInstance().purchaseOnFail();
				break;
		}
		
    	MmBillingDelegator.getInstance().purchaseFinish();
	}
	// 初始化时的回调
	public void onInitFinish(int status_code) {
		Log.e(MmBillingDelegator.TAG, "Init finish, status code = " + status_code);
	}
	// 查询时的回调
	public void onQueryFinish(int status_code, HashMap result) {
		
	}
	// 退订时的回调
	public void onUnsubscribeFinish(int status_code) {
	}
	
	public void onBeforeApply() {
	}
	
	public void onAfterApply() {
	}
	
	public void onBeforeDownload() {
	}
	
	public void onAfterDownload() {
	}
}
