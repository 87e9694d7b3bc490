package com.android.billingclient.api;

/** Stand-in: a product that the billing stand-in offers. */
public final class SkuDetails {
    private final String sku;
    private final String type;

    /**
     * The library's constructor parses JSON instead.
     */
    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "SkuDetails{sku=" + sku + ", type=" + type + "}";
    }
}
