// Stand-in for the Kontagent SDK (not served): keeps the session's key and logs what it would send.
package com.kontagent;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * sApiKey lasts from startSession to stopSession, so sends outside a session log key=null;
 * enableDebug only marks later start logs.
 */
public class Kontagent {
    static final String TAG = "Kontagent";
    static boolean sDebug;
    static String sApiKey;

    public static void enableDebug() {
        sDebug = true;
    }

    public static void startSession(String apiKey, Context context, String mode) {
        sApiKey = apiKey;
        Log.i(TAG, "start session " + apiKey + " " + mode + (sDebug ? " debug" : ""));
    }

    public static void stopSession() {
        Log.i(TAG, "stop session " + sApiKey);
        sApiKey = null;
    }

    public static void sendDeviceInformation(Map<String, String> optionalParams) {
        send("device information", optionalParams);
    }

    public static void customEvent(String eventName, Map<String, String> optionalParams) {
        send("event " + eventName, optionalParams);
    }

    public static void revenueTracking(int value, Map<String, String> optionalParams) {
        send("revenue " + value, optionalParams);
    }

    static void send(String message, Map<String, String> params) {
        Log.i(TAG, message + " " + params + " key=" + sApiKey);
    }
}
