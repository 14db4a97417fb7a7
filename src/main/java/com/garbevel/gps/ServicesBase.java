/*
 * All of its state is static, so the one instance in the activity's handler array and the static
 * bridge calls share the same GameHelper and activity. onCreate must run before any static call
 * except isSignedIn, which alone allows a null helper. The +1 button is created on first show and
 * then reused. onCreate forgets it so that a new activity builds its own.
 */
package com.garbevel.gps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garbevel.GarbevelMainActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusOneButton;

/**
 * The activity handler for Google Play games services: holds the GameHelper and hands it the
 * activity's start, stop and activity results. Its static calls serve the GooglePlayServices bridge.
 */
public class ServicesBase implements GarbevelMainActivity.ActivityListener {
    /**
     * Read at each ShowPlusOneButton call, so it must be set before the button is shown.
     */
    public static String mPlusOneButtonURL;
    static GameHelper mHelper;
    static Activity mActivity;
    static PlusOneButton mPlusOneButton;

    public static boolean isSignedIn() {
        return mHelper != null && mHelper.isSignedIn();
    }

    public static void setupSignListener(GameHelper.GameHelperListener listener) {
        mHelper.setListener(listener);
    }

    public static void beginUserInitiatedSignIn() {
        mHelper.beginUserInitiatedSignIn();
    }

    public static void signOut() {
        mHelper.signOut();
    }

    public static GoogleApiClient getGoogleApiClient() {
        return mHelper.getApiClient();
    }

    /**
     * Shows the +1 button for mPlusOneButtonURL at the offset over the game's view, or hides it. Runs
     * on the UI thread.
     */
    public static void ShowPlusOneButton(final boolean isVisible, final int offsetX, final int offsetY) {
        // Captured on the calling thread, so the UI runnable uses the values current at the call.
        final Activity activity = mActivity;
        final String url = mPlusOneButtonURL;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (mPlusOneButton == null) {
                    mPlusOneButton = new PlusOneButton(activity);
                    // Added over the game's content with top-left gravity, so the margins below
                    // act as an offset from that corner.
                    activity.addContentView(mPlusOneButton, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
                }
                // Re-initialized on every call, so a changed URL takes effect at the next show. 0
                // is the request code the button uses for its own activity.
                mPlusOneButton.initialize(url, 0);
                // The cast holds because addContentView received FrameLayout params. For example,
                // offsets 20 and 40 place the button 20 px from the left and 40 px from the top.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPlusOneButton.getLayoutParams();
                params.leftMargin = offsetX;
                params.topMargin = offsetY;
                mPlusOneButton.setLayoutParams(params);
                // GONE rather than INVISIBLE, so the hidden button takes no layout space.
                mPlusOneButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onCreate(Activity a, Bundle savedInstanceState) {
        mActivity = a;
        mHelper = new GameHelper(a);
        // Drops any button from a previous activity, since that button belongs to the old view
        // tree.
        mPlusOneButton = null;
    }

    @Override
    public void onStart(Activity a) {
        mHelper.onStart(a);
    }

    @Override
    public void onResume(Activity a) {
    }

    @Override
    public void onPause(Activity a) {
    }

    @Override
    public void onStop(Activity a) {
        mHelper.onStop();
    }

    @Override
    public void onDestroy(Activity a) {
    }

    @Override
    public void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
        // The Intent is not passed on, and GameHelper checks the request code itself.
        mHelper.onActivityResult(requestCode, resultCode);
    }
}
