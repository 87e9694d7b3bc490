package com.android.billingclient.api;

import java.util.List;

/** Stand-in: a listener of the billing stand-in. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
