/*
 * Receives the Amazon games service status callbacks: a not-ready reason is only logged under the
 * "amazonGC" tag, and readiness is ignored.
 */
package com.norrivik.engine.amazon;

import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesStatus;
import com.norrivik.engine.Log;

public class AmazonGamesCallbackImpl implements AmazonGamesCallback{

	@Override
	public void onServiceNotReady(AmazonGamesStatus reason) {
		
		Log.d("amazonGC", reason.toString());

		switch(reason) { 
		   default:
		          break; 
		} 
	}
	
	@Override
	public void onServiceReady() {
	}
}
