// Stand-in for Amazon's in-app purchasing (outside code): only the members com.pridelor.iap.amazon calls.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Receipt {
    private final String receiptId;
    private final String sku;
    private final ProductType productType;

    public Receipt(String receiptId, String sku, ProductType productType) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    /** The stand-in store cancels no receipt. */
    public boolean isCanceled() {
        return false;
    }

    /**
     * The JSON holds only these three fields; an Amazon receipt also carries its purchase date.
     */
    public JSONObject toJSON() {
        try {
            return new JSONObject().put("receiptId", receiptId).put("sku", sku).put("productType", productType.name());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
