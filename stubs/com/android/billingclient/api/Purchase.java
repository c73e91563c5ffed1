// Stand-in for Google Play Billing (outside code): only the members GooglePlayBillingHandler calls.
// One purchase of a catalog product, held by the stand-in store until it is consumed.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import catalog.StoreCatalog;

public class Purchase {
    final StoreCatalog.Entry entry;
    private final String orderId;
    private final String purchaseToken;
    boolean acknowledged;

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    Purchase(StoreCatalog.Entry entry, String orderId, String purchaseToken) {
        this.entry = entry;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(entry.id());
    }

    /** The stand-in store holds no signing key, so purchases come unsigned. */
    public String getSignature() {
        return "";
    }

    public String getOriginalJson() {
        try {
            return new JSONObject()
                    .put("orderId", orderId)
                    .put("productId", entry.id())
                    .put("purchaseToken", purchaseToken)
                    .put("purchaseState", getPurchaseState())
                    .put("acknowledged", acknowledged)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
