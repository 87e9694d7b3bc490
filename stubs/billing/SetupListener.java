package billing;

import com.android.billingclient.api.BillingResult;

/** Stand-in: told how the billing stand-in's connection went. */
public interface SetupListener {
    void onSetupFinished(BillingResult billingResult);

    void onDisconnected();
}
