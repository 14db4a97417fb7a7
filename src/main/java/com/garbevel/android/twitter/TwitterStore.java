/*
 * Persists one token and secret pair in a private preferences file named "twitter". TwDialog
 * writes the pair and TwitterUtils reads it to sign requests.
 */
package com.garbevel.android.twitter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Twitter access token and its secret in the app's preferences.
 */
public class TwitterStore {
    private final SharedPreferences mPrefs;

    public TwitterStore(Context context) {
        mPrefs = context.getSharedPreferences("twitter", Context.MODE_PRIVATE);
    }

    public String getToken() {
        return mPrefs.getString("token", null);
    }

    public String getSecret() {
        return mPrefs.getString("secret", null);
    }

    public void save(String token, String secret) {
        // commit writes synchronously, so the pair is stored before save returns.
        mPrefs.edit().putString("token", token).putString("secret", secret).commit();
    }
}
