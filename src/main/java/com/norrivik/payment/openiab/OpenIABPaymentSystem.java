/*
 * A payment system object bound to an EngineActivity when constructed. A purchase attempt is
 * logged and passed by product id to the CMGameBillingDelegator singleton, while purchase events
 * are reported through native methods whose bodies come from a loaded native library. The
 * lifecycle, activity result and parsing hooks take no action, and isAvailable always reports
 * true.
 */
package com.norrivik.payment.openiab;

import android.content.Context;
import android.content.Intent;

import cn.alderen.mmbilling.CMGameBillingDelegator;

import com.norrivik.engine.EngineActivity;
import com.norrivik.engine.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class OpenIABPaymentSystem {
	final static int RC_REQUEST = 10001;
	
	private final String ALPHABET = "!#$&()*+-=.0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM?";
	
	private final String CLASS_TAG = "[OpenIAB]";
	private final String GOOGLE_XML_NAME = "google";
	private final String AMAZON_XML_NAME = "amazon";
	private final String YANDEX_XML_NAME = "yandex";
	private final String FORTUMO_XML_NAME = "fortumo";
	private final String SAMSUNG_APP_XML_NAME = "samsungapp";
	private final String NOKIA_XML_NAME = "nokia";
	private final String APPLAND_XML_NAME = "appland";
	private final String SLIDEME_XML_NAME = "slideme";
	
	private final String KEYS_NODE = "keys";
	private final String PURCHASES_NODE = "purchases";
	private final String PAYMENT_TAG = "payment";
	
	private final String KEY_ATTR = "key";
	private final String PAYMENTNAME_ATTR = "name";
	private final String BILLINGCODE_ATTR = "billingCode";
	private final String ENTITLED_ATTR = "isEntitled";
		
    private EngineActivity mContext = null;
    private boolean mIsInititalize = false;
    private Map<String, String> mHelperMapping = new HashMap<String, String>();
    private List<String> mEntitledSku = new ArrayList<String>();
    
    public OpenIABPaymentSystem(EngineActivity context) {
    	mContext = context;
    }
    
	public void onCreate() {
        
	}
	
	public void onDestroy() {

	}
	
	public void onStart() {
		
	}
	
	public void onStop() {
		
	}
	
	public void onPause() {
		
	}

	public void onResume() {
		
	}
	
	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		
	}

    /**
     * Forwards to the native overload with count 1, systemId 1 and a null billing code and
     * descriptor, so the product code is the only caller-supplied value.
     */
    public void onPurchase(String productCode) {
    	onPurchase(productCode, 1, 1, null, null);
    }
	
	/**
	 * These are declared native, so calling one before the library that defines it is loaded
	 * throws UnsatisfiedLinkError.
	 */
	private native void onPurchase(String productCode, int count, long systemId, String billingCode, String googleDescriptor);
	private native void onSent(String transactionId);
	private native void onVerify(String transactionId, long systemId, String billingCode, String googleDescriptor);
	private native void onCancel(String billingCode);
	private native void onRefund(String transactionId);
	private native void onError(String reason, int reasonCode, String message);

	private native void updateSkuDetails(String productCode, String price, String currencyCode);

	/**
	 * Only id is logged and handed to purchaseOnCMGame.
	 */
	public void tryBuy(String id, float price) {
		Log.d("payment", "Try buy: "+id);
        CMGameBillingDelegator.getInstance().purchaseOnCMGame(id);
	}
	
	public void parsePurchases(Node purchases) {

	}
	
	public void purchaseProcessed(long systemTransactionId) {

	}
	
	/**
	 * Returns true without checking the context or the billing delegator.
	 */
	public boolean isAvailable() {
		return true;
	}
}
