package com.garbevel.googleplay.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, read from the billing service's DETAILS_LIST JSON.
 */
public class SkuDetails {
    private final String mSku;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mSku = new JSONObject(jsonSkuDetails).getString("productId");
    }

    public String getSku() {
        return mSku;
    }
}
