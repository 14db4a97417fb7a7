// Stand-in for Google Analytics v3's Tracker, in place of the collection server: it keeps the fields that
// set gives it for later hits and logs each hit it sends.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> mFields = new LinkedHashMap<String, String>();

    Tracker(String trackingId) {
        mFields.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        mFields.put(key, value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<String, String>(mFields);
        hit.putAll(params);
        Log.i("GAV3", "hit " + hit);
    }
}
