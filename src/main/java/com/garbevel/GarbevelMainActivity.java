/*
 * Makes the game's activity the single source of lifecycle events for its four handlers. Each
 * override first runs the LoaderActivity step and then calls the same step on every handler in
 * array order, passing the activity itself. The handlers share no state through this class. Each
 * one sees only the activity and the callback's own arguments.
 */
package com.garbevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbevel.activityhandlers.FlurryActivityHandler;
import com.garbevel.activityhandlers.GooglePlayIAPActivityHandler;
import com.garbevel.activityhandlers.KontagentActivityHandler;
import com.garbevel.gps.ServicesBase;
import com.ideaworks3d.marmalade.LoaderActivity;

/**
 * The game's activity. Hands every lifecycle call and activity result to its handlers.
 */
public class GarbevelMainActivity extends LoaderActivity {

    /**
     * This is the contract every handler implements. Each method receives the activity, so a
     * handler needs no reference of its own, and a handler with nothing to do for a step leaves
     * that method empty.
     */
    public interface ActivityListener {
        void onCreate(Activity a, Bundle savedInstanceState);
        void onStart(Activity a);
        void onResume(Activity a);
        void onPause(Activity a);
        void onStop(Activity a);
        void onDestroy(Activity a);
        void onActivityResult(Activity a, int requestCode, int resultCode, Intent data);
    }

    /**
     * Built as a field initializer, so each activity instance gets fresh handler objects. Their
     * order here is the order in which every callback reaches them, with ServicesBase last.
     */
    private final ActivityListener[] mHandlers = {
        new FlurryActivityHandler(),
        new KontagentActivityHandler(),
        new GooglePlayIAPActivityHandler(),
        new ServicesBase()
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super runs first so the activity is set up before any handler sees it. The same
        // super-then-handlers order holds in every override below.
        for (ActivityListener handler : mHandlers) handler.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ActivityListener handler : mHandlers) handler.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ActivityListener handler : mHandlers) handler.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (ActivityListener handler : mHandlers) handler.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ActivityListener handler : mHandlers) handler.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (ActivityListener handler : mHandlers) handler.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every handler sees every result, whatever its request code, so each one must ignore
        // codes that are not its own, as GameHelper does with RC_RESOLVE.
        for (ActivityListener handler : mHandlers) handler.onActivityResult(this, requestCode, resultCode, data);
    }
}
