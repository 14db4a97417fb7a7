// Stand-in for the Scoreloop SDK's ScoreloopManagerSingleton (not served): logs what it is given.
package com.scoreloop.client.android.ui;

import android.content.Context;
import android.util.Log;

public class ScoreloopManagerSingleton {
    static final String TAG = "Scoreloop";

    public static void init(Context context, String gameSecret) {
        Log.i(TAG, "init " + context.getPackageName() + " secret=" + gameSecret);
    }

    public static void destroy() {
        Log.i(TAG, "destroy");
    }
}
