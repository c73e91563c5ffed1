// Stand-in for Google Play Billing (outside code): only the members GooglePlayBillingHandler calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
