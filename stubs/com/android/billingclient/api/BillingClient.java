// Stand-in for Google Play Billing (outside code): only the members GooglePlayBillingHandler calls.
// The store answers from the catalog in stubs/catalog, and every answer reaches its listener later,
// through the main looper. It answers unpaid: a billing flow ends in USER_CANCELED. Only test code
// may set paid (or oldStore, a store without product details); then a flow buys the product, and
// the store holds it as owned until it is consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import catalog.StoreCatalog;

public class BillingClient {
    static boolean paid;
    static boolean oldStore;
    static final List<Purchase> owned = new ArrayList<>();
    private static int orderCount;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final class SkuType {
        public static final String INAPP = StoreCatalog.INAPP;
        public static final String SUBS = StoreCatalog.SUBS;
    }

    public static final class ProductType {
        public static final String INAPP = StoreCatalog.INAPP;
        public static final String SUBS = StoreCatalog.SUBS;
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A null listener builds here, while Play Billing throws IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Setup always reports OK and onBillingServiceDisconnected is never called, whereas Play
     * Billing can fail setup or drop the connection.
     */
    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /** The stand-in store supports none of the optional features. */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        if (!oldStore) {
            for (QueryProductDetailsParams.Product product : params.products) {
                StoreCatalog.Entry entry = find(product.productId, product.productType);
                if (entry != null) {
                    found.add(new ProductDetails(entry));
                }
            }
        }
        BillingResult result = new BillingResult(
                oldStore ? BillingResponseCode.FEATURE_NOT_SUPPORTED : BillingResponseCode.OK);
        mainHandler.post(() -> listener.onProductDetailsResponse(result, found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            StoreCatalog.Entry entry = find(sku, params.type);
            if (entry != null) {
                found.add(new SkuDetails(entry));
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int responseCode;
        List<Purchase> purchases = null;
        if (!paid) {
            responseCode = BillingResponseCode.USER_CANCELED;
        } else if (ownedProduct(params.entry.id())) {
            responseCode = BillingResponseCode.ITEM_ALREADY_OWNED;
        } else {
            Purchase purchase = new Purchase(params.entry, "GPA.STANDIN-" + (++orderCount),
                    UUID.randomUUID().toString());
            owned.add(purchase);
            purchases = Collections.singletonList(purchase);
            responseCode = BillingResponseCode.OK;
        }
        BillingResult result = new BillingResult(responseCode);
        List<Purchase> updated = purchases;
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, updated));
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * Owned purchases never expire here: a subscription stays listed until consumeAsync removes
     * it, unlike Play, where it drops out when it lapses.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.entry.type().equals(params.productType)) {
                found.add(purchase);
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean consumed = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        BillingResult result = new BillingResult(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        mainHandler.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    /**
     * An unacknowledged purchase is kept indefinitely here; Play refunds and revokes one left
     * unacknowledged for three days.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int responseCode = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                responseCode = BillingResponseCode.OK;
            }
        }
        BillingResult result = new BillingResult(responseCode);
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    private static StoreCatalog.Entry find(String productId, String productType) {
        StoreCatalog.Entry entry = StoreCatalog.find(productId);
        return entry != null && entry.type().equals(productType) ? entry : null;
    }

    private static boolean ownedProduct(String productId) {
        for (Purchase purchase : owned) {
            if (purchase.entry.id().equals(productId)) {
                return true;
            }
        }
        return false;
    }
}
