/*
 * Turns store responses into Unity messages and keeps a record of subscription receipts for each
 * user. The listener first passes the store user id to setAmazonUserId, which loads that user's
 * saved sku-to-receipt map from SharedPreferences into a UserIapData. Receipt handlers then send
 * each purchase, failure or restored transaction to the named Unity object as a JSON string. For
 * subscriptions they also write the receipt id into that user's preferences. Product data goes
 * back to AmazonBillingHandler so it can check ids before purchasing, and SetUnityObjName must be
 * called before any message is sent.
 */
package com.pridelor.iap.amazon;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonIapManager {
    private static final String TAG = "AmazonIAPManager";
    private static final String SUB_MAP = "Sub_Map";

    private final AmazonBillingHandler m_handler;
    private final Context context;
    private String m_unityObjName;
    /**
     * Data for the current store user, or null before a user response arrives or after a failed
     * one.
     */
    private UserIapData userIapData;

    public AmazonIapManager(final AmazonBillingHandler handler, Context context) {

        m_handler = handler;
        this.context = context;
    }

    public void SetUnityObjName(String unityObjName) { m_unityObjName = unityObjName; }

    /**
     * A null id clears the cached user, while a new or changed id rebuilds it from storage. A
     * repeated response for the same user keeps the loaded object and does not reread preferences.
     */
    public void setAmazonUserId(final String newAmazonUserId, final String newAmazonMarketplace) {
        if (newAmazonUserId == null) {
            if (userIapData != null) {
                userIapData = null;
            }
        } else {
            if (userIapData == null || !newAmazonUserId.equals(userIapData.getAmazonUserId())) {
                userIapData = reloadUserData(newAmazonUserId, newAmazonMarketplace);
            }
        }
    }

    public void handleProductData(final Map<String, Product> productData)
    {
        // Stored even when null, so a failed request also clears the handler's map.
        m_handler.SetProductionMap(productData);
        if (productData != null) {
            // Sends "true" only for a non-empty map, so a successful response with zero products
            // also reports "false".
            UnityPlayer.UnitySendMessage(m_unityObjName, "RequestProductsCallback", productData.size() > 0?"true":"false");
        } else {
            UnityPlayer.UnitySendMessage(m_unityObjName, "RequestProductsCallback", "false");
        }
    }

    /**
     * Every receipt in a purchase-updates response goes to Unity as a lost transaction, whether or
     * not it was reported before. Subscription receipts are also saved so GetSubsProductionOrderID
     * can find them.
     */
    public void handleUpdateReceipt(List<Receipt> receiptList, UserData userData) {
        for (int i=0; i<receiptList.size(); ++i) {
            Receipt curReceipt = receiptList.get(i);
            purchaseLost(curReceipt, userData.getUserId());

            if (curReceipt.getProductType() == ProductType.SUBSCRIPTION) {
                saveSubscriptionRecord(curReceipt, userData.getUserId());
            }
        }
    }

    public void handleReceipt(final Receipt receipt, final UserData userData) {
        // A canceled receipt is reported with code Cancelled and is not saved.
        if (receipt.isCanceled()) {
            purchaseFailed(receipt.getSku(), "Cancelled", userData.getUserId());
        } else {
            if (receipt.getProductType() == ProductType.SUBSCRIPTION) {
                // The subscription record is saved before Unity hears of the success.
                saveSubscriptionRecord(receipt, userData.getUserId());
            }
             purchaseSuccess(receipt, userData.getUserId());
        }
    }

    /**
     * Both sorderId and receipt carry the receipt id. If building the JSON fails, Unity still gets
     * the message, with an empty string.
     */
    public void purchaseSuccess(final Receipt receipt, final String userid) {
        String jsonString = "";
        try {
            JSONObject json = new JSONObject();
            json.put("productionID", receipt.getSku());
            json.put("sorderId", receipt.getReceiptId());
            json.put("receipt", receipt.getReceiptId());
            json.put("iap_user_id", userid);

            jsonString = json.toString();
            Log.d(TAG, "[IAP] JsonString: " + jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UnityPlayer.UnitySendMessage(m_unityObjName, "OnPurchaseSuccess", jsonString);
    }

    /**
     * sku is null in the listener's failure cases, and JSONObject.put with a null value removes
     * the key, so such messages have no productId.
     */
    public void purchaseFailed(final String sku, final String exception, final String userid) {
        String jsonString = "";
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("failCode", exception);
            json.put("iap_user_id", userid);

            jsonString = json.toString();
            Log.d(TAG, "[IAP] JsonString: " + jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UnityPlayer.UnitySendMessage(m_unityObjName, "OnPurchaseFail", jsonString);
    }

    /**
     * Unlike the two methods above, a JSON failure here sends no message at all.
     */
    public void purchaseLost(final Receipt receipt, final String userid) {
        try {
            JSONObject json = new JSONObject();
            json.put("productionID", receipt.getSku());
            json.put("sorderId", receipt.getReceiptId());
            json.put("receipt", receipt.getReceiptId());
            json.put("iap_user_id", userid);

            String jsonString = json.toString();
            Log.d(TAG, "[IAP] JsonString: " + jsonString);

            UnityPlayer.UnitySendMessage(m_unityObjName, "OnReceiveLostTransaction", jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public UserIapData getUserIapData() {
        return userIapData;
    }

    //load user data from local
    private UserIapData reloadUserData(final String amazonUserId, final String amazonMarketplace) {
        final UserIapData reloaded = new UserIapData(amazonUserId, amazonMarketplace);

        // Each user has a separate private preferences file, "Subscription_" plus the user id. A
        // missing entry yields an empty map, while unparsable JSON leaves the map unset.
        final SharedPreferences settings = this.context
                .getSharedPreferences("Subscription_" + amazonUserId, Context.MODE_PRIVATE);
        try {
                reloaded.SetSubMap(new JSONObject(settings.getString(SUB_MAP, "{}")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reloaded;
    }

    //store the subscription receipt id locally, keyed by sku
    private void saveSubscriptionRecord(final Receipt subReceipt, final String userId) {
        if (subReceipt == null || userId == null) {
            return;
        }
        try {
            final SharedPreferences settings = context
                    .getSharedPreferences("Subscription_" + userId, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = settings.edit();
            // Adds to the map already loaded for the current user, so later lookups in memory see
            // the new entry. This relies on setAmazonUserId having loaded that same user first. If
            // no user is loaded, the exception is caught below and nothing is saved.
            JSONObject subMap = userIapData.GetSubMap();
            if (subMap == null) {
                subMap = new JSONObject();
            }

            subMap.put(subReceipt.getSku(), subReceipt.getReceiptId());
            // The key holds the whole map as one JSON string, for example {"sub_a":"r1"}, and
            // commit writes it synchronously.
            editor.putString(SUB_MAP, subMap.toString());
            editor.commit();
        } catch (Throwable throwable) {
            Log.e(TAG, "failed to save user iap data:");
        }
    }

    public String getSubscriptionReceiptIDBySku(final String sku) {
        if (userIapData == null || userIapData.GetSubMap() == null) {
            return null;
        }
        try {
            // JSONObject.get throws for a missing key, so an unknown sku goes to the catch and
            // returns null.
            return userIapData.GetSubMap().get(sku).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
