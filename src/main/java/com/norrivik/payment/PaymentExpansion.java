/*
 * A payment expansion for the expansion manager whose callbacks and purchase methods take no
 * action; its lifecycle handler matches five states and does no work in any of them.
 */
package com.norrivik.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.norrivik.expansions.ActivityState;
import com.norrivik.expansions.IEngineExpansion;

public class PaymentExpansion implements IEngineExpansion {

	@Override
	public void onAddExpansion() {
		
	}

	@Override
	public void onRemoveExpansion() {
		
	}

	@Override
	public void onActivityStateChange(ActivityState state, Context activity, Handler handler) {
		// CREATE, START, RESUME, PAUSE and DESTROY each have a case, any other ActivityState falls
		// to default, and every branch only breaks.
		switch (state) {
		case CREATE:
			break;
			
		case START:
			break;
			
		case RESUME:
			break;
			
		case PAUSE:
			break;
			
		case DESTROY:
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {

	}
	
	public void tryBuy(final String billingCode, final float price) {
	}
	
	public void resendTransaction(final String paymentSystemName, final int productPrice, final long systemTransactionId) {
	}
}
