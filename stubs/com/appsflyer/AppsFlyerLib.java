// Stand-in for the AppsFlyer SDK (the served versions lack these static calls): logs what it would send,
// with the key.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    private static String sKey;

    public static void setAppsFlyerKey(String key) {
        sKey = key;
    }

    public static void sendTracking(Context context) {
        Log.i("AppsFlyer", "install " + context.getPackageName() + " key=" + sKey);
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.i("AppsFlyer", "event " + eventName + "=" + eventValue + " " + context.getPackageName() + " key=" + sKey);
    }
}
