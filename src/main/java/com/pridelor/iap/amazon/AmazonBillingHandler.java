/*
 * Gives the game one shared entry point for Amazon in-app purchases. onCreate builds an
 * AmazonIapManager and registers an AmazonPurchasingListener with PurchasingService, and later
 * calls issue asynchronous PurchasingService requests whose results come back through that
 * listener. The manager stores each product response here through SetProductionMap, and that map
 * decides what startPurchase, consume and getLocalizePrice accept. onCreate must run before setup,
 * GetSubsProductionOrderID and the failure path of startPurchase, since they use the manager it
 * creates.
 */
package com.pridelor.iap.amazon;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AmazonBillingHandler {
    static final String TAG = "AmazonBillingHandler";
    private static AmazonBillingHandler m_instance;
    /**
     * Null until the first product response, replaced by each later one and set to null when a
     * product request fails.
     */
    private Map<String, Product> m_productMap;
    private AmazonIapManager m_iapManager;
    private Activity m_activity;
    private String m_curProductionID = "";

    private AmazonBillingHandler() {
    }

    public static AmazonBillingHandler GetInstance() {
        if (m_instance == null) {
            m_instance = new AmazonBillingHandler();
        }
        return m_instance;
    }

    public void onCreate(Activity curActivity) {
        m_activity = curActivity;
        m_iapManager = new AmazonIapManager(this, m_activity.getApplicationContext());
        AmazonPurchasingListener listener = new AmazonPurchasingListener(m_iapManager);
        PurchasingService.registerListener(m_activity.getApplicationContext(), listener);
    }

    /**
     * Names the receiving Unity object before the user data and purchase-update requests go out,
     * because their callbacks send messages to it.
     */
    public void setup(String objName, Activity activity) {
        m_iapManager.SetUnityObjName(objName);

        PurchasingService.getUserData();  //get user data from Amazon
        PurchasingService.getPurchaseUpdates(false); //get any new purchases/subscriptions
    }

    public void getProducts(String productionIDList) {
        Log.d(TAG, "[IAP] requestProducts " + productionIDList);

        // Ids are split on commas without trimming, and the set drops duplicates, so "a,b,a"
        // queries {a, b}.
        List<String> listSKUs = new ArrayList<String>(Arrays.asList(productionIDList.split(",")));
        Set<String> skusToQuery = new HashSet<String>();
        for (String curSKU : listSKUs) {
            skusToQuery.add(curSKU);

        }
        // The answer arrives later in onProductDataResponse, which fills the product map.
        PurchasingService.getProductData(skusToQuery);
    }

    public void startPurchase(String productionID) {
        Log.d(TAG, "[IAP] Purchase android java: " + productionID);
        // Only ids from the last successful product query can be bought; any other id is reported
        // to Unity as a failure with code ItemNotOwned.
        if (m_productMap != null && m_productMap.containsKey(productionID))
        {
            m_curProductionID = productionID;

            PurchasingService.purchase(productionID);
        } else {
            UserIapData userIapData = m_iapManager.getUserIapData();
            m_iapManager.purchaseFailed(productionID, "ItemNotOwned", userIapData == null ? null : userIapData.getAmazonUserId());
            Log.d(TAG, "[IAP] can't find Purchasing productionID " + productionID);
        }
    }

    /**
     * Marks the order FULFILLED for a known product id and UNAVAILABLE for a null or unknown one,
     * and returns true either way.
     */
    public boolean consume(String productionID, String orderID) {
        Log.d(TAG, "[IAP] consume order_id:" + orderID);

        // validate purchase
        if (null != productionID && m_productMap != null && m_productMap.containsKey(productionID))
        {
            PurchasingService.notifyFulfillment(orderID, FulfillmentResult.FULFILLED);
        }
        else
        {
            PurchasingService.notifyFulfillment(orderID, FulfillmentResult.UNAVAILABLE);
        }

        return true;
    }

    public String getLocalizePrice(String productionID) {
        if (m_productMap != null && m_productMap.containsKey(productionID)) {
            return m_productMap.get(productionID).getPrice();
        }
        // Also the result when no product data has arrived yet.
        return "";
    }

    public String getNextUnFinishedTransaction() { return null; }

    public boolean hasUnfinishedTransaction(String productionID) { return false; }

    /**
     * Null when no user is loaded or the sku has no saved record.
     */
    public String GetSubsProductionOrderID(String productionID) {
        return m_iapManager.getSubscriptionReceiptIDBySku(productionID);
    }

    public void SetProductionMap(Map<String, Product> map) { m_productMap = map; }
}
