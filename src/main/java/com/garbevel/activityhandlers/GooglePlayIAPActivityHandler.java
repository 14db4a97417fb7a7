/*
 * Forwards purchase-flow activity results to one shared IabHelper and disposes of that helper when
 * the activity is destroyed. SetIabHelper has to run first; until then both callbacks do nothing.
 */
package com.garbevel.activityhandlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbevel.GarbevelMainActivity;
import com.garbevel.googleplay.billing.util.IabHelper;

public class GooglePlayIAPActivityHandler implements GarbevelMainActivity.ActivityListener {

	/**
	 * Static, so every instance of the handler shares this one helper, which stays null until
	 * SetIabHelper assigns it.
	 */
	private static IabHelper mHelper;
    
    public static void SetIabHelper(IabHelper iabHelper) {
    	mHelper = iabHelper;
    }
    
    /**
     * Results that arrive while no helper is set are dropped without any handling.
     */
    public void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
    	// Pass on the activity result to the helper for handling
        if (mHelper != null) mHelper.handleActivityResult(requestCode, resultCode, data);  		
    }

	@Override
	public void onCreate(Activity a, Bundle savedInstanceState) {
	}

	@Override
	public void onStart(Activity a) {
		
	}

	@Override
	public void onResume(Activity a) {
	}

	@Override
	public void onPause(Activity a) {
	}

	@Override
	public void onStop(Activity a) {

	}

	@Override
	public void onDestroy(Activity a) {        
        // The static reference is not cleared here, so it still points at the disposed helper
        // afterwards.
        if (mHelper != null) mHelper.disposeWhenFinished();
	}
}
