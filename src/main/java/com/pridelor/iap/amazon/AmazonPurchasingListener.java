/*
 * Receives the asynchronous PurchasingService callbacks and forwards each one to AmazonIapManager
 * according to its status. User data, purchase-update and purchase responses set the current user
 * before any receipt is handled, so subscription records go to that user's storage. Purchase
 * updates arrive in pages, and while a response says more remain, another request is issued from
 * the callback. Failed purchases reach Unity with a code naming the status but without the sku.
 */
package com.pridelor.iap.amazon;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

public class AmazonPurchasingListener implements PurchasingListener {
    static final String TAG = "AmazonBillingListener";
    private AmazonIapManager m_iapManager;

    public AmazonPurchasingListener(AmazonIapManager iapManager) {
        m_iapManager = iapManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUserDataResponse(final UserDataResponse response) {

        Log.d(TAG, "onGetUserDataResponse: requestId (" + response.getRequestId()
                + ") userIdRequestStatus: " + response.getRequestStatus()
                + ")");

        final UserDataResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {

            case SUCCESSFUL:

                Log.d(TAG, "onUserDataResponse: get user id (" + response.getUserData().getUserId()
                        +", marketplace (" + response.getUserData().getMarketplace() + ") ");

                // Sets the current user so later receipt handling reads and writes that user's
                // subscription data.
                m_iapManager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onUserDataResponse failed, status code is " + status);
                // Clears the cached user, so subscription lookups return null until a later
                // success.
                m_iapManager.setAmazonUserId(null, null);
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                Log.d(TAG, "onProductDataResponse: successful.");
                // The map is keyed by sku and becomes the handler's list of purchasable ids.
                m_iapManager.handleProductData(response.getProductData());
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onProductDataResponse: failed, should retry request");
                // Clears the handler's product map and tells Unity the request failed, so
                // purchases are refused until a new query succeeds.
                m_iapManager.handleProductData(null);
                break;
        }
    }

    /*
    * {@inheritDoc}
    */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        Log.d(TAG, "onPurchaseUpdatesResponse: " + response.toString());

        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                // The user must be set first, because handleUpdateReceipt saves subscription
                // receipts into the loaded user's map.
                m_iapManager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
                m_iapManager.handleUpdateReceipt(response.getReceipts(), response.getUserData());
                if (response.hasMore()) {
                    // Requests the next page, whose response comes back here; this repeats until
                    // hasMore is false.
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onProductDataResponse: failed, should retry request");
                // Nothing is sent to Unity when the request fails.
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();

        Log.d(TAG, "onPurchaseResponse: requestId (" + requestId
                + ") userId (" + userId
                + ") purchaseRequestStatus (" + status
                + ")");

        switch (status) {
            case SUCCESSFUL:
                final Receipt receipt = response.getReceipt();
                m_iapManager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
                Log.d(TAG, "onPurchaseResponse: receipt json:" + receipt.toJSON());
                // handleReceipt reports success, or failure for a canceled receipt.
                m_iapManager.handleReceipt(receipt, response.getUserData());
                break;

            case ALREADY_PURCHASED:
                Log.d(TAG, "onPurchaseResponse: already purchased, should never get here for a consumable.");
                // The sku is null here, so the JSON sent to Unity carries only failCode and the
                // user id.
                m_iapManager.purchaseFailed(null, "ItemAlreadyOwned", userId);
                break;

            case INVALID_SKU:
                Log.d(TAG, "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
                m_iapManager.purchaseFailed(null, "ItemNotOwned", userId);
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onPurchaseResponse: failed so remove purchase request from local storage");
                m_iapManager.purchaseFailed(null, "FAILED", userId);
                break;
        }

    }
}
