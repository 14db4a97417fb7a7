// Stand-in for Google Analytics v3's MapBuilder: a hit's fields under the Measurement Protocol's names.
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> mMap = new LinkedHashMap<String, String>();

    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    /**
     * A null value becomes the text "null" here through String.valueOf, as in createTransaction
     * and createItem; Google Analytics v3 sets such fields to null.
     */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label)
                .set("&ev", String.valueOf(value));
    }

    public static MapBuilder createTransaction(String transactionId, String affiliation, Double revenue, Double tax,
            Double shipping, String currencyCode) {
        return new MapBuilder().set("&t", "transaction").set("&ti", transactionId).set("&ta", affiliation)
                .set("&tr", String.valueOf(revenue)).set("&tt", String.valueOf(tax)).set("&ts", String.valueOf(shipping))
                .set("&cu", currencyCode);
    }

    public static MapBuilder createItem(String transactionId, String name, String sku, String category, Double price,
            Long quantity, String currencyCode) {
        return new MapBuilder().set("&t", "item").set("&ti", transactionId).set("&in", name).set("&ic", sku)
                .set("&iv", category).set("&ip", String.valueOf(price)).set("&iq", String.valueOf(quantity))
                .set("&cu", currencyCode);
    }

    public MapBuilder set(String key, String value) {
        mMap.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        return new LinkedHashMap<String, String>(mMap);
    }
}
