// Stand-in for Amazon's in-app purchasing (outside code): only the members com.pridelor.iap.amazon
// calls. It keeps the registered listener and answers through it later, on the main looper, for
// one local user, from the catalog in stubs/catalog. It answers unpaid: a purchase FAILED. Only
// test code may set paid; then a purchase succeeds with a receipt of the catalog's type, listed by
// purchase updates until notifyFulfillment fulfils it.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import catalog.StoreCatalog;

/**
 * Every answer names this fixed user; the Amazon SDK reports the signed-in customer's id.
 */
public final class PurchasingService {
    static final String LOCAL_USER_ID = "local-user";
    static boolean paid;
    static final List<Receipt> unfulfilled = new ArrayList<>();
    private static PurchasingListener listener;

    private PurchasingService() {
    }

    /**
     * The context argument is ignored here.
     */
    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        RequestId requestId = new RequestId();
        UserData userData = localUser();
        answer(() -> listener.onUserDataResponse(
                new UserDataResponse(requestId, UserDataResponse.RequestStatus.SUCCESSFUL, userData)));
        return requestId;
    }

    /**
     * The reset flag is ignored: each call lists every receipt not yet fulfilled, with hasMore
     * false, while the Amazon SDK returns only updates since the last call when reset is false.
     */
    public static RequestId getPurchaseUpdates(boolean reset) {
        RequestId requestId = new RequestId();
        PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(requestId,
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, localUser(), new ArrayList<>(unfulfilled), false);
        answer(() -> listener.onPurchaseUpdatesResponse(response));
        return requestId;
    }

    public static RequestId getProductData(Set<String> skus) {
        RequestId requestId = new RequestId();
        Map<String, Product> products = new HashMap<>();
        for (String sku : skus) {
            StoreCatalog.Entry entry = StoreCatalog.find(sku);
            if (entry != null) {
                products.put(sku, new Product(entry.price()));
            }
        }
        answer(() -> listener.onProductDataResponse(
                new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products)));
        return requestId;
    }

    /**
     * Never answers ALREADY_PURCHASED: buying an owned subscription again adds another receipt.
     */
    public static RequestId purchase(String sku) {
        RequestId requestId = new RequestId();
        StoreCatalog.Entry entry = StoreCatalog.find(sku);
        PurchaseResponse.RequestStatus status;
        Receipt receipt = null;
        if (!paid) {
            status = PurchaseResponse.RequestStatus.FAILED;
        } else if (entry == null) {
            status = PurchaseResponse.RequestStatus.INVALID_SKU;
        } else {
            ProductType type = entry.type().equals(StoreCatalog.SUBS) ? ProductType.SUBSCRIPTION : ProductType.CONSUMABLE;
            receipt = new Receipt(UUID.randomUUID().toString(), sku, type);
            unfulfilled.add(receipt);
            status = PurchaseResponse.RequestStatus.SUCCESSFUL;
        }
        PurchaseResponse response = new PurchaseResponse(requestId, status, localUser(), receipt);
        answer(() -> listener.onPurchaseResponse(response));
        return requestId;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
        if (fulfillmentResult == FulfillmentResult.FULFILLED) {
            unfulfilled.removeIf(receipt -> receipt.getReceiptId().equals(receiptId));
        }
    }

    private static UserData localUser() {
        return new UserData(LOCAL_USER_ID, Locale.getDefault().getCountry());
    }

    private static void answer(Runnable response) {
        new Handler(Looper.getMainLooper()).post(response);
    }
}
