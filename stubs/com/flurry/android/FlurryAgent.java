// Stand-in for the Flurry SDK's FlurryAgent (the served versions lack onStartSession(Context, String)):
// logs the sessions it is given.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "start session " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "end session");
    }
}
