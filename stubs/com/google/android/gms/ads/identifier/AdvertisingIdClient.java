// Stand-in for Google Play services' AdvertisingIdClient (the services app cannot run here): one
// advertising id per device, made once and kept.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    /**
     * Works on any thread here; Google Play services throws IllegalStateException when this is
     * called on the main thread.
     */
    public static synchronized Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        SharedPreferences device = context.getApplicationContext().getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
        if (!device.contains("id")) device.edit().putString("id", UUID.randomUUID().toString()).commit();
        return new Info(device.getString("id", null));
    }

    public static class Info {
        private final String mId;

        Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
