package com.garbevel.scoreloop;

import android.content.Context;

import com.beltetor.garbevel.util.ResourcesHelper;

/**
 * Static resource lookup by name for the application's context; SetContext must come first.
 */
public final class RR {
    private static ResourcesHelper helper;

    public static void SetContext(Context context) {
        helper = new ResourcesHelper(context);
    }

    public static int string(String name) {
        return helper.string(name);
    }
}
