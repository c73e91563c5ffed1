package com.android.billingclient.api;

/** Test code alone switches the Google Play billing stand-in to paid or to an old store. */
public final class PlayStoreForTests {
    public static void reset(boolean paid, boolean oldStore) {
        BillingClient.paid = paid;
        BillingClient.oldStore = oldStore;
        BillingClient.owned.clear();
    }
}
