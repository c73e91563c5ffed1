// Stand-in for Google Play Billing (outside code): only the members GooglePlayBillingHandler calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
