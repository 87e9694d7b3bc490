package com.android.billingclient.api;

/** Stand-in: told how the billing stand-in's connection went. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
