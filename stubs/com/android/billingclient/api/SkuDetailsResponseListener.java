package com.android.billingclient.api;

import java.util.List;

/** Stand-in: a listener of the billing stand-in. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
