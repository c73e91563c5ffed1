// Stand-in for Google Play Billing (outside code): only the members GooglePlayBillingHandler calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
