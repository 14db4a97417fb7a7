/*
 * Reads the SKU and token from one purchase's JSON. IabHelper keys the inventory by the SKU and
 * consumes by the token.
 */
package com.garbevel.googleplay.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from the billing service's INAPP_PURCHASE_DATA JSON.
 */
public class Purchase {
    private final String mSku;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // productId is required: a missing one throws JSONException. A missing purchaseToken
        // becomes an empty string instead.
        mSku = o.getString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }
}
