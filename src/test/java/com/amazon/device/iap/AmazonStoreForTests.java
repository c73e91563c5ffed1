package com.amazon.device.iap;

/** Test code alone switches Amazon's in-app purchasing stand-in to paid. */
public final class AmazonStoreForTests {
    public static void reset(boolean paid) {
        PurchasingService.paid = paid;
        PurchasingService.unfulfilled.clear();
    }
}
