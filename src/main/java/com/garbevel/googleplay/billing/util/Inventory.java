/*
 * Holds the results of one inventory query. IabHelper fills it on its worker thread, then the
 * listener reads it as arrays.
 */
package com.garbevel.googleplay.billing.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Product details and owned purchases, each by SKU.
 */
public class Inventory {
    /**
     * LinkedHashMap keeps the order in which the service listed entries. A repeated SKU replaces
     * the earlier entry in place.
     */
    private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }

    public SkuDetails[] getSkuDetailsArray() {
        return mSkuMap.values().toArray(new SkuDetails[0]);
    }

    public Purchase[] getSkuPurchasesArray() {
        return mPurchaseMap.values().toArray(new Purchase[0]);
    }
}
