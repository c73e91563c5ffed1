package com.android.billingclient.api;

/** Test code alone switches the Google Play billing stand-in to paid or to an old store. */
public final class PlayStoreForTests {
    public static void reset(boolean paid, boolean oldStore) {
        BillingClient.paid = paid;
        BillingClient.oldStore = oldStore;
        BillingClient.owned.clear();
    }

    /** A reply with the given response code, such as one of the store's errors. */
    public static BillingResult result(int responseCode) {
        return new BillingResult(responseCode);
    }
}
