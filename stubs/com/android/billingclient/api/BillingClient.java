package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Play Billing client: no store can be reached here. It answers later, on the
 * main thread, as the real service does. A purchase flow ends unpaid (USER_CANCELED, no purchase)
 * unless a test has set the next outcome with {@link #setNextOutcome(int)}.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    private static int nextOutcome = BillingResponseCode.USER_CANCELED;

    /**
     * For tests only: the next purchase flow ends with OK and a purchased, unacknowledged product,
     * or with ITEM_ALREADY_OWNED. The flow after it is unpaid again.
     */
    public static void setNextOutcome(int responseCode) {
        nextOutcome = responseCode;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored in this stub; the real library binds to the Play Store billing
     * service through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This stub builds without checks; the real build() throws IllegalArgumentException when
         * no listener was set or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener setupListener) {
        // Setup always finishes with OK here, and onBillingServiceDisconnected is never called;
        // the real client reports the service's actual setup result.
        handler.post(() -> setupListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener skuDetailsListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, params.type));
        }
        handler.post(() -> skuDetailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int outcome = nextOutcome;
        nextOutcome = BillingResponseCode.USER_CANCELED;
        final String sku = params.skuDetails.getSku();
        handler.post(() -> {
            if (outcome == BillingResponseCode.OK) {
                Purchase purchase = new Purchase(sku, UUID.randomUUID().toString());
                listener.onPurchasesUpdated(new BillingResult(outcome, ""), Collections.singletonList(purchase));
            } else {
                listener.onPurchasesUpdated(new BillingResult(outcome, "no payment"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener acknowledgeListener) {
        handler.post(() -> acknowledgeListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, "")));
    }
}
