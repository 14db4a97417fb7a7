package com.garbevel.activityhandlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.garbevel.GarbevelMainActivity;

/**
 * Flurry should be initialized only after the first onStart had being called and
 * also after mAppId is set.
 * Closed after onStop.
 */
public class FlurryActivityHandler implements GarbevelMainActivity.ActivityListener {
    //
    // Members
    //
    boolean mIsActivityStarted = false;
    /**
     * A session opens only while the activity is started and an app id is set. At most one is open
     * at a time.
     */
    boolean mIsFlurryStarted = false;
    // Fields
    static String mAppId = null;
    // Self
    static FlurryActivityHandler self;

    //
    // Construction
    //
    public FlurryActivityHandler() {
        // Keeps the last constructed instance. SetAppIdAndStart needs one to exist first.
        self = this;
    }

    //
    // Public API
    //
    /**
     * Sets the flurry APP ID and start the session if needed.
     * @param activity
     * @param appid
     */
    public static void SetAppIdAndStart(Activity activity, String appid) {
        // If the activity is not started yet, the id is kept and the session begins at the next
        // onStart.
        mAppId = appid;
        self.startIfNeeded(activity);
    }

    //
    // from com.garbevel.GarbevelMainActivity.ActivityListener
    //
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Do nothing
    }

    @Override
    public void onResume(Activity activity) {
        // Do nothing
    }

    @Override
    public void onPause(Activity activity) {
        // Do nothing
    }

    @Override
    public void onStart(Activity activity) {
        mIsActivityStarted = true;
        startIfNeeded(activity);
    }

    @Override
    public void onStop(Activity activity) {
        mIsActivityStarted = false;
        stopIfNeeded(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        // Do nothing
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Do nothing
    }

    //
    // Session helpers
    //
    public void startIfNeeded(Activity activity) {
        // The flurry flag stops a second onStartSession while a session is open.
        if (mIsActivityStarted && !mIsFlurryStarted && mAppId != null) {
            FlurryAgent.onStartSession(activity, mAppId);
            mIsFlurryStarted = true;
        }
    }

    void stopIfNeeded(Activity activity) {
        // Ends only a session this handler opened.
        if (mIsFlurryStarted) {
            FlurryAgent.onEndSession(activity);
            mIsFlurryStarted = false;
        }
    }
}
