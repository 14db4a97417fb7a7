/*
 * Initializes Scoreloop once per process when the application starts and tears it down on
 * termination.
 */
package com.garbevel;

import android.app.Application;

import com.garbevel.scoreloop.RR;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

/**
 * Scoreloop application initializes Scoreloop with the app's key.
 *
 */

public class ScoreloopApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // RR needs its context before RR.string can resolve the key's resource name on the next
        // line.
        RR.SetContext(this);
        ScoreloopManagerSingleton.init(this, getString(RR.string("scoreloop_key")));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ScoreloopManagerSingleton.destroy();
    }
}
