/*
 * Wraps one GoogleApiClient for the Games API and reports sign-in outcomes to a single listener.
 * The activity drives it: onStart connects, onStop disconnects, and onActivityResult must receive
 * results so that a resolution can finish. mUserInitiatedSignIn alone decides whether a failed
 * connection goes to the user or is dropped.
 */
package com.garbevel.gps;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Signs the player in to Google Play games services. It connects quietly on start; a sign-in that
 * the user begins and that needs the user's help starts its resolution and connects again when the
 * resolution ends well.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    static final String TAG = "GameHelper";
    /**
     * The request code for the resolution screen. onActivityResult ignores every other code, and
     * this matters because every handler sees every result.
     */
    static final int RC_RESOLVE = 9001;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private Activity mActivity;
    private final GoogleApiClient mClient;
    private GameHelperListener mListener;
    /**
     * Set by beginUserInitiatedSignIn and cleared on success or on a reported failure.
     */
    private boolean mUserInitiatedSignIn = false;

    public GameHelper(Activity activity) {
        mActivity = activity;
        mClient = new GoogleApiClient.Builder(activity, this, this).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
    }

    public void setListener(GameHelperListener listener) {
        mListener = listener;
    }

    public GoogleApiClient getApiClient() {
        return mClient;
    }

    public boolean isSignedIn() {
        return mClient.isConnected();
    }

    public void onStart(Activity activity) {
        // Refreshes the activity from which a resolution is started.
        mActivity = activity;
        mClient.connect();
    }

    public void onStop() {
        mClient.disconnect();
    }

    public void beginUserInitiatedSignIn() {
        mUserInitiatedSignIn = true;
        mClient.connect();
    }

    public void signOut() {
        if (!mClient.isConnected()) return;
        Games.signOut(mClient);
        // Disconnecting after signOut turns isSignedIn false.
        mClient.disconnect();
    }

    public void onActivityResult(int requestCode, int resultCode) {
        if (requestCode != RC_RESOLVE) return;
        if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK means the user resolved the problem, so connecting again should reach
            // onConnected.
            mClient.connect();
        } else {
            // A cancelled or failed resolution is reported as a sign-in failure.
            signInFailed();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        mUserInitiatedSignIn = false;
        if (mListener != null) mListener.onSignInSucceeded();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once after a suspension, and onConnected then reports success to the
        // listener again.
        mClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(TAG, "Connection failed: " + result.getErrorCode());
        // A quiet sign-in on start asks nothing of the user.
        if (!mUserInitiatedSignIn) return;
        if (result.hasResolution()) {
            try {
                // The outcome comes back through onActivityResult with RC_RESOLVE. The flag stays
                // set, so a later failure still reaches the listener.
                result.startResolutionForResult(mActivity, RC_RESOLVE);
                return;
            } catch (IntentSender.SendIntentException e) {
                Log.e(TAG, "Could not start the resolution", e);
            }
        }
        signInFailed();
    }

    private void signInFailed() {
        // The flag is cleared before the listener is told, so the listener may begin a new
        // sign-in.
        mUserInitiatedSignIn = false;
        if (mListener != null) mListener.onSignInFailed();
    }
}
