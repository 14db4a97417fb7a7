// Stand-in for Google Play services' GoogleApiClient (the services app it talks to cannot run here).
// It connects when the device has a Google account; else the connection fails with a resolution that
// asks the user to add one. Callbacks come on the UI thread.
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient mClient;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            mClient = new GoogleApiClient(context, callbacks, failedListener);
        }

        /**
         * Only adds the name to the connect log; nothing is enabled or checked, unlike Google Play
         * services, whose addApi takes an Api object.
         */
        public Builder addApi(String api) {
            mClient.mApis += " " + api;
            return this;
        }

        /**
         * Likewise only logged; Google Play services takes a Scope object here.
         */
        public Builder addScope(String scope) {
            mClient.mApis += " " + scope;
            return this;
        }

        public GoogleApiClient build() {
            return mClient;
        }
    }

    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private String mApis = "";
    private volatile boolean mConnected;

    GoogleApiClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        mContext = context;
        mCallbacks = callbacks;
        mFailedListener = failedListener;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (AccountManager.get(mContext).getAccountsByType("com.google").length > 0) {
                    Log.i("GoogleApiClient", "connected:" + mApis);
                    mConnected = true;
                    mCallbacks.onConnected(null);
                } else {
                    Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT)
                            .putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {"com.google"});
                    mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                            PendingIntent.getActivity(mContext, 0, addAccount, PendingIntent.FLAG_IMMUTABLE)));
                }
            }
        });
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }
}
