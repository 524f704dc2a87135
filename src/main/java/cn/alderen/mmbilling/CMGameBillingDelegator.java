/*
 * Sends a purchase request for a named item to the GameInterface billing SDK and reports a
 * successful charge back to the OpenIABPaymentSystem given to init. One lazily created instance
 * holds the payment system, the current PurchaseItem and an in-progress flag. Call init before any
 * purchase, because payCallback credits the item through the stored payment system. Both SDK setup
 * and the billing call are posted to the EngineActivity UI thread.
 */
package cn.alderen.mmbilling;

import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.norrivik.engine.EngineActivity;
import com.norrivik.payment.openiab.OpenIABPaymentSystem;

public class CMGameBillingDelegator{
	
	public static final String TAG = "CMGameBilling";
	private PurchaseItem purchaseItem;
	/**
	 * Makes init act only once: the first call initializes the SDK and stores the payment system,
	 * and later calls do nothing, even when they pass a different payment system.
	 */
	private boolean initFinish = false;
	
	//全局共享对象
    private static CMGameBillingDelegator me;
	//并发锁
    private static Object lock = new Object(); 
	//是否正在计费标识
    private boolean isPurchasing = false;
    //默认计费框架 
  	private OpenIABPaymentSystem mPaymentSystem;
    
	private CMGameBillingDelegator(){}
	
	public void init(OpenIABPaymentSystem paymentSystem) {
		
		if(!this.initFinish ){
			this.initFinish = true;
			this.isPurchasing = false;
			this.mPaymentSystem = paymentSystem;			
			
			EngineActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					try {
						//cmgame initialize
						GameInterface.initializeApp(EngineActivity.getInstance());
						
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
				}
			});		
			
		}		
	}
	
	/**
	 * Double-checked lazy creation: the outer null test skips the lock once the instance exists,
	 * and the inner test stops two threads that both saw null from creating two instances.
	 */
	public static CMGameBillingDelegator getInstance(){
		if( me == null )
        {
            synchronized(lock)
            {
                if( me == null )
                {
                    me = new CMGameBillingDelegator();
                }
            }
        }
        return me;
	}
	
	 /**
     * purchase
     * @param type
     */
	@SuppressWarnings("unused")
	public void purchaseOnCMGame(String type) {

		Log.e(TAG, "start call purchaseOnCMGame!");

		// Ignores the request while a purchase is in flight; the flag is set inside the posted
		// Runnable and cleared only by payCallback.
		if(this.isPurchasing ){
		   return;
		}

		// A null, empty or unknown type gives null, and the request is then dropped without any
		// callback. The item is kept in a field because payCallback reads its type later.
		this.purchaseItem = PurchaseItem.getPurchaseItemByType(type);
		if(purchaseItem == null){
			return;
		}	
    
		EngineActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				try {
					CMGameBillingDelegator.this.isPurchasing = true;
					// Uses the item's idContentCMG as the billing code and payCallback as the
					// result listener.
					GameInterface.doBilling(EngineActivity.getInstance(), 
							true, true, CMGameBillingDelegator.this.purchaseItem.idContentCMG, 
							null, CMGameBillingDelegator.this.payCallback);
				} catch (Exception e) {
					Log.e(TAG,"purchaseOnMm:" + e.getMessage());
				}
			
			 }
		 });
     }
	
	
	final GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback(){
		@Override
		public void onResult(int resultCode, String billingIndex, Object obj) {
			
			// Only result code 1 credits the item; every other code just ends the purchase.
			switch(resultCode){
				//计费成功
				case 1:
					mPaymentSystem.onPurchase(purchaseItem.type);
					break;
					
				default:
					break;
					
			}
			
			// Runs for every result code, so the next purchaseOnCMGame call is accepted.
			CMGameBillingDelegator.this.isPurchasing = false;
		}
	};
		
	
}
