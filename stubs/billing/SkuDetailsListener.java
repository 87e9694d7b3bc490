package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/** Stand-in: a listener of the billing stand-in in com.android.billingclient.api. */
public interface SkuDetailsListener {
    void onSkuDetailsResult(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
