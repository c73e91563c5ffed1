// Stand-in for Google Play Billing (outside code): only the members GooglePlayBillingHandler calls.
// The older details of one catalog product.
package com.android.billingclient.api;

import catalog.StoreCatalog;

public class SkuDetails {
    final StoreCatalog.Entry entry;

    SkuDetails(StoreCatalog.Entry entry) {
        this.entry = entry;
    }

    public String getSku() {
        return entry.id();
    }

    public String getPrice() {
        return entry.price();
    }
}
