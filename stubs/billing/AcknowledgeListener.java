package billing;

import com.android.billingclient.api.BillingResult;

/** Stand-in: a listener of the billing stand-in in com.android.billingclient.api. */
public interface AcknowledgeListener {
    void onAcknowledged(BillingResult billingResult);
}
