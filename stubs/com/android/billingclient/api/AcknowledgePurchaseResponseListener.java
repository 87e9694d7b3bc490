package com.android.billingclient.api;

/** Stand-in: a listener of the billing stand-in. */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
