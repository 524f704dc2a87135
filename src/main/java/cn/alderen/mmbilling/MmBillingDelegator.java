/*
 * Runs purchases through the MM Purchase SDK. init sets the app info, creates the IAPListener and
 * posts SDK initialization to the EngineActivity UI thread. purchaseOnMm looks up the PurchaseItem
 * and posts an order with its idContent. The SDK reports through IAPListener, which calls
 * purchaseOnSuccess, purchaseOnCancel or purchaseOnFail and then purchaseFinish. The single
 * instance holds the current item, the in-progress flag and the payment system that is credited on
 * success.
 */
package cn.alderen.mmbilling;

import android.util.Log;

import com.norrivik.engine.EngineActivity;
import com.norrivik.payment.openiab.OpenIABPaymentSystem;

import mm.purchasesdk.Purchase;

public class MmBillingDelegator{
	public static final String TAG = "MmBilling";
	private static final String APPID = "YOUR_MM_APP_ID";
    private static final String APPKEY = "YOUR_MM_APP_KEY";
	private Purchase purchase;
	/**
	 * Guards init so that the listener, the SDK instance and the payment system are set up only on
	 * the first call.
	 */
	private boolean initFinish = false;
	
	//全局共享对象
    private static MmBillingDelegator me;
	//并发锁
    private static Object lock = new Object(); 
	//是否正在计费标识
    private boolean isPurchasing ;
    
    //当前计费项
    private PurchaseItem purchaseItem;
    
    private OpenIABPaymentSystem openIABPaymentSystem;
    //默认计费框架 
  	private OpenIABPaymentSystem mPaymentSystem;
  	
  	private IAPListener mlistener;
	
	private MmBillingDelegator(){}
	
	public void init(OpenIABPaymentSystem paymentSystem) {
		
		if(!this.initFinish ){
			this.initFinish = true;
			Log.e(TAG, "init begin!");
			
			this.isPurchasing = false;  
			
			mlistener = new IAPListener(); 
			
			purchase = Purchase.getInstance();
			// setAppInfo runs on the calling thread before the UI-thread init is posted, so the
			// app id and key are already set when purchase.init executes.
			purchase.setAppInfo(APPID, APPKEY);
			this.mPaymentSystem = paymentSystem;
			
			EngineActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					try {
						MmBillingDelegator.this.purchase.init(EngineActivity.getInstance(),MmBillingDelegator.this.mlistener);
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
				}
			});
			
			try{
				Log.e(TAG, "start init nativeListener...");
				Log.e(TAG, "end init nativeListener...");
			}catch(Exception e){
				Log.e(TAG, e.getMessage());
			}
			
			Log.e(TAG, "init end!");
		}		
	}
	
	public static MmBillingDelegator getInstance(){
		if( me == null )
        {
            synchronized(lock)
            {
                if( me == null )
                {
                    me = new MmBillingDelegator();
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
	public void purchaseOnMm(String type) {

		Log.e(TAG, "start call purchaseOnMm!");

		// Drops the request while an order is outstanding; only purchaseFinish, called from
		// IAPListener after each billing result, clears the flag.
		if(this.isPurchasing ){
		   return;
		}

		// Stored in a field because purchaseOnSuccess reads its type when the SDK result arrives.
		this.purchaseItem = PurchaseItem.getPurchaseItemByType(type);
		if(purchaseItem == null){
			return;
		}	
    
		EngineActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				try {
					MmBillingDelegator.this.isPurchasing = true;
					// The order's result arrives at IAPListener.onBillingFinish through mlistener.
					MmBillingDelegator.this.purchase.order(EngineActivity.getInstance(),purchaseItem.idContent,mlistener);
					Log.e(TAG, "call purchaseOnMm success!");
				} catch (Exception e) {
					Log.e(TAG,"purchaseOnMm:" + e.getMessage());
				}
			
			 }
		 });
     }
	
	
	 /**
	  * iap install sucess call back.
	  */
	 public void purchaseOnSuccess() {
		 // Credits the current item's type to the payment system; any exception is caught and
		 // logged so it does not propagate into the SDK callback.
		 try{
				Log.e(MmBillingDelegator.TAG, "start call purcase suc native");
				
				this.mPaymentSystem.onPurchase(purchaseItem.type);
				
				if(purchaseItem.type == "Package7"){
					Log.e(MmBillingDelegator.TAG, "SetShop is reached");
				}
				
				Log.e(MmBillingDelegator.TAG, "end call purcase suc native");
			}catch(Exception e){
				Log.e(MmBillingDelegator.TAG, "call purcase suc native failed:" + e.getMessage());
			}
	 }
	 
	 /**
	  * iap install failed call back.
	  */
	 public void purchaseOnFail() {
	 }
	 
	 public void purchaseFinish(){
		 // IAPListener calls this after every outcome, which lets the next purchaseOnMm proceed.
		 isPurchasing = false;
	 }
	 
	 
	 /**
	  * Only logs; nothing is credited and the flag is cleared separately by purchaseFinish.
	  */
	 public void purchaseOnCancel() {
		 try{
				Log.e(MmBillingDelegator.TAG, "start call purcase Cancel native");
				Log.e(MmBillingDelegator.TAG, "end call purcase Cancel native");
			}catch(Exception e){
				Log.e(MmBillingDelegator.TAG, "call purcase Cancel native failed:" + e.getMessage());
			}
	 }

}
