/*
 * Ties an analytics session to the activity's time in the foreground: a session starts on each
 * resume and stops on each pause.
 */
package com.garbevel.activityhandlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kontagent.Kontagent;
import com.garbevel.GarbevelMainActivity;

public class KontagentActivityHandler implements GarbevelMainActivity.ActivityListener {
	
	/**
	 * Overwritten by each constructor call, so it holds the most recently created instance.
	 */
	static KontagentActivityHandler self;

	@Override
	public void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onCreate(Activity a, Bundle savedInstanceState) {
	}
	
	public KontagentActivityHandler()
	{
		self = this;
	}

	@Override
	public void onStart(Activity a) {}

	@Override
	public void onResume(Activity a) {
		// The key is looked up by resource name at runtime; if no string named kontagent_key
		// exists, getIdentifier returns 0 and the getString call below throws
		// Resources.NotFoundException.
		int keyId = a.getResources().getIdentifier( "kontagent_key", "string", a.getPackageName() );
		String keyString = a.getResources().getString( keyId );
		Kontagent.enableDebug();
		// Runs on every resume, so each return to the foreground opens a new session that onPause
		// closes.
		Kontagent.startSession( keyString, a, "production" );
	}

	@Override
	public void onPause(Activity a) {
		Kontagent.stopSession();
	}

	@Override
	public void onStop(Activity a) {}

	@Override
	public void onDestroy(Activity a) {}
}
