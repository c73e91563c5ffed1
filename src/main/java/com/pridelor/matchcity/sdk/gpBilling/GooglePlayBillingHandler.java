/*
 * Connects a Unity game to Google Play Billing and reports every outcome back through
 * UnityPlayer.UnitySendMessage to the "GameBase" object. setup builds the billing client and
 * starts the connection. The connection flag gates the public calls, which reconnect and return
 * early when it is false. requestProducts caches product details per type, falling back to the
 * older SKU details API when product details are unsupported, and checkReceivedProducts signals
 * Unity once every requested type has replied. launchBilling starts a purchase from the cached
 * details, the purchases listener reports its result, and finishTransactionById or queryPurchase
 * later acknowledge, consume or re-report purchases.
 */
package com.pridelor.matchcity.sdk.gpBilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBillingHandler
{
    /**
     * Built in setup and null until then, so setup must run before any other public method that
     * reaches the client or startConnection.
     */
    private BillingClient m_billingClient;
    /**
     * Set true only by an OK setup reply and false on disconnect. Public entry points check it
     * and, when false, call startConnection and return without queuing the work, so Unity must
     * retry after ConnectBillingServerCallback reports "true".
     */
    private boolean m_isBillingStateOK;



    static final String TAG = "GPBillingHandler";
    private Activity m_activity;
    private GooglePlayBillingLifecycle m_lifecycle;

    private static GooglePlayBillingHandler m_instance = null;
    /**
     * Creates the single shared handler lazily on first call; the instance holds all caches and
     * the client for the life of the process.
     */
    public static GooglePlayBillingHandler GetInstance()
    {
        if (m_instance == null)
        {
            m_instance = new GooglePlayBillingHandler();
        }
        return m_instance;
    }


	

    private GooglePlayBillingHandler()
    {
    }

    /**
     * Calling this again builds a new client over the old one, but the lifecycle callbacks are
     * registered only on the first call.
     */
    public void setup(Activity activity)
    {
        m_activity = activity;

        //创建billingClient
        m_billingClient = BillingClient.newBuilder(m_activity).enablePendingPurchases().setListener(m_purchasesUpdatedListener).build();

        //注册生命周期回调
        if (m_lifecycle == null)
        {
            m_lifecycle = new GooglePlayBillingLifecycle(this);
            Application application = ((Application)m_activity.getApplicationContext());
            application.registerActivityLifecycleCallbacks(m_lifecycle);
        }

        //尝试连接 billing service
        startConnection();
    }

    /**
     * Tracks one outstanding detail query for one product type: the ids asked for, whether a reply
     * has come, and whether that reply was an error; hasError starts false as a Java default.
     */
    private class ProductionRequestData {
        public String skuType;
        public List<String> productions;
        public boolean hasResponse;
        public boolean hasError;

        public ProductionRequestData(String skuType){
            this.skuType = skuType;
            this.hasResponse = false;
            this.productions = new ArrayList<String>();
        }
    }

    /**
     * Id of the product in the most recent launched flow; the purchases listener reports every
     * success or failure under this id, not the id inside the Purchase.
     */
    private String m_curProductionID = "";
    /**
     * Filled from the newer product details API; launchBilling and getLocalizePrice look here
     * before m_skuDetailMap.
     */
    private Map<String, ProductDetails> m_productDetailMap = new HashMap<>();//ProductDetails
    /**
     * Filled only by the SKU details fallback, used when the newer API answered
     * FEATURE_NOT_SUPPORTED.
     */
    private Map<String, SkuDetails> m_skuDetailMap = new HashMap<>();//SkuDetails


    /**
     * Keyed by product type; non-empty while a product request is in flight, which makes
     * requestProducts refuse new requests until checkReceivedProducts clears it.
     */
    private HashMap<String,ProductionRequestData> m_curProductionRequestTypes = new HashMap<String, ProductionRequestData>();
	
    /**
     * Ids ever requested as subscriptions; never cleared, and it is what decides acknowledge
     * versus consume and how launchBilling builds its params.
     */
    private HashSet<String> m_subsProductionIDSet = new HashSet<String>();

    /**
     * Splits each comma list and keeps non-blank ids. For example inApp "a, ,b" splits to ["a","
     * ","b"], " " is dropped, giving [a,b]; subscription "" splits to [""], which is dropped, so
     * no SUBS entry is made.
     */
    private void setupRequestProductList(String inApp, String subscription)
    {
        Log.d(GooglePlayBillingHandler.TAG, "[IAP] requestProducts "+inApp);
        Log.d(GooglePlayBillingHandler.TAG, "[IAP] requestProducts "+subscription);

        List<String> allInappPurchases = new ArrayList<>(Arrays.asList(inApp.split(",")));
        List<String> allSubscriptions = new ArrayList<>(Arrays.asList(subscription.split(",")));

        //创建请求数据
        ProductionRequestData inAppReq = new ProductionRequestData(BillingClient.SkuType.INAPP);
        ProductionRequestData subReq = new ProductionRequestData(BillingClient.SkuType.SUBS);

        //赋值inApp
        for (int i = 0; i < allInappPurchases.size(); i++)
        {
            String productID = allInappPurchases.get(i);
            // trim only tests for blankness; the stored id keeps its spaces, so "a, b" stores " b"
            // with the leading space.
            if (!productID.trim().equals("")) {//去除空串
                inAppReq.productions.add(allInappPurchases.get(i));
            }
        }

        //赋值subscription
        for (int i = 0; i < allSubscriptions.size(); i++)
        {
            String productID = allSubscriptions.get(i);
            if (!productID.trim().equals("")) {//去除空串
                subReq.productions.add(allSubscriptions.get(i));
            }
        }

        // A type with no ids gets no entry, so checkReceivedProducts never waits for a reply of
        // that type.
        if (inAppReq.productions.size() > 0)
            m_curProductionRequestTypes.put(BillingClient.SkuType.INAPP, inAppReq);
        if (subReq.productions.size() > 0)
            m_curProductionRequestTypes.put(BillingClient.SkuType.SUBS, subReq);
    }

    /**
     * Marks one type as answered, then scans every pending type; only when all have answered does
     * it clear the pending map and send a single RequestProductsCallback.
     */
    private void checkReceivedProducts(String type, boolean hasError)
    {
        boolean res = true;
        boolean err = false;

        ProductionRequestData data = m_curProductionRequestTypes.get(type);
        // null when the type has no pending entry; the scan still runs and, if the map is empty,
        // finishes the request at once.
        if (data != null)
        {
            data.hasResponse = true;
            data.hasError = hasError;
        }

        // Example: INAPP and SUBS both pending and INAPP answers first; SUBS still has hasResponse
        // false, so res becomes false and nothing is sent until SUBS answers.
        for (ProductionRequestData d : m_curProductionRequestTypes.values())
        {
            if (!d.hasResponse)
            {
                Log.d(GooglePlayBillingHandler.TAG, "[IAP] waiting for "+d.skuType+"'s response");
                res = false;
            }
            err |= d.hasError;
        }

        if (res)
        {
            // Counts all cached details from both APIs, including ones kept from earlier requests,
            // not just this reply.
            int ret = m_productDetailMap.size() + m_skuDetailMap.size();

            Log.d(GooglePlayBillingHandler.TAG, "[IAP] request Productions DONE, get "+ret + " productions");
            // Clearing here is what lets the next requestProducts go through.
            m_curProductionRequestTypes.clear();

            // Sends "false" when any type reported an error or no details are cached at all.
            // For example, two OK replies with 0 products give "false", and so does an error reply.
            boolean failed = (err || ret <= 0);
            UnityPlayer.UnitySendMessage("GameBase", "RequestProductsCallback", failed ? "false" : "true");
        }
    }

    /**
     * The first details cached for an id are kept; later replies for the same id are ignored, so
     * prices are never refreshed by re-requesting.
     */
    private void AddProductionInfo(List<ProductDetails> productDetailsList) {

        if (productDetailsList != null)
        {
            Log.d(GooglePlayBillingHandler.TAG, "skuDetailsList.size: " + productDetailsList.size());
            for (ProductDetails productDetails : productDetailsList)
            {
                if (!m_productDetailMap.containsKey(productDetails.getProductId()))
                    m_productDetailMap.put(productDetails.getProductId(), productDetails);
            }
        }
    }

    /**
     * Issues up to two asynchronous queries, one per type that has ids; results arrive in the
     * listeners below. When disconnected or when a request is pending it returns without sending
     * RequestProductsCallback.
     */
    public void requestProducts(String inApp, String subscription)
    {
        if ( !m_isBillingStateOK ) {//billing service 未连接时,尝试重新连接
            startConnection();
            return;
        }

        // A request that never got every reply keeps this map non-empty, and this guard then
        // refuses all later requests.
        if (m_curProductionRequestTypes.size() > 0)
        {
            Log.d(GooglePlayBillingHandler.TAG, "[IAP] last Products request NOT finished");
            return;
        }

        //get InAppPurchases and subscriptions id list
        setupRequestProductList(inApp, subscription);

        m_billingClient.isFeatureSupported("fff");

        //inapp
        ProductionRequestData inAppReq = m_curProductionRequestTypes.get(BillingClient.SkuType.INAPP);
        if (inAppReq != null) {
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();

            for (int i = 0; i < inAppReq.productions.size(); i++) {
                String id = inAppReq.productions.get(i);
                products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(BillingClient.ProductType.INAPP).build());
            }

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
            // The reply goes to m_inAppDetailsListener, possibly on another thread, after this
            // method has returned.
            m_billingClient.queryProductDetailsAsync(queryProductDetailsParams, m_inAppDetailsListener);
        }


        ProductionRequestData subReq = m_curProductionRequestTypes.get(BillingClient.SkuType.SUBS);
        if (subReq != null)
        {

            List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            for (int i = 0; i < subReq.productions.size(); i++)
            {
                String id = subReq.productions.get(i);
                // Recording subscription ids here, before the reply, is what makes IsSubProduction
                // true for them in later calls.
                if (!m_subsProductionIDSet.contains(id))
                {
                    m_subsProductionIDSet.add(id);
                }
                products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(BillingClient.ProductType.SUBS).build());
            }

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
            m_billingClient.queryProductDetailsAsync(queryProductDetailsParams, m_subDetailsListener);
        }

    }

    /**
     * OK caches the list and marks INAPP done; FEATURE_NOT_SUPPORTED re-issues the same ids
     * through the SKU API without marking INAPP answered; any other code marks INAPP answered with
     * an error.
     */
    ProductDetailsResponseListener m_inAppDetailsListener = new ProductDetailsResponseListener() {
        @Override
        public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                AddProductionInfo(list);
                checkReceivedProducts(BillingClient.ProductType.INAPP, false);

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                // INAPP stays pending, so RequestProductsCallback waits for the fallback's reply.
                requestProductsOldVersion(BillingClient.SkuType.INAPP);
            } else {
                Log.d(GooglePlayBillingHandler.TAG, "get inApp productions error : " + billingResult.getResponseCode());
                checkReceivedProducts(BillingClient.ProductType.INAPP, true);
            }
        }
    };

    /**
     * Same three-way handling as the in-app listener, but for SUBS and
     * m_subsDetailsListenerOldVersion.
     */
    ProductDetailsResponseListener m_subDetailsListener = new ProductDetailsResponseListener() {
        @Override
        public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                AddProductionInfo(list);
                checkReceivedProducts(BillingClient.ProductType.SUBS, false);
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                requestProductsOldVersion(BillingClient.SkuType.SUBS);
            } else {
                Log.d(GooglePlayBillingHandler.TAG, "get inApp productions error : " + billingResult.getResponseCode());
                checkReceivedProducts(BillingClient.ProductType.SUBS, true);
            }
        }
    };

    //old version API, used when product details are not supported
    SkuDetailsResponseListener m_inAppDetailsListenerOldVersion = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {

            // No further fallback here: any non-OK code marks the type answered with an error.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                AddProductionInfoOldVersion(list);
                checkReceivedProducts(BillingClient.ProductType.INAPP, false);

            } else {
                Log.d(GooglePlayBillingHandler.TAG, "get inApp productions error : " + billingResult.getResponseCode());
                checkReceivedProducts(BillingClient.ProductType.INAPP, true);
            }
        }
    };

    SkuDetailsResponseListener m_subsDetailsListenerOldVersion = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                AddProductionInfoOldVersion(list);
                checkReceivedProducts(BillingClient.ProductType.SUBS, false);

            } else {
                Log.d(GooglePlayBillingHandler.TAG, "get subs productions error : " + billingResult.getResponseCode());
                checkReceivedProducts(BillingClient.ProductType.SUBS, true);
            }
        }
    };

    /**
     * Keyed by getSku; like AddProductionInfo, the first cached entry for an id wins.
     */
    private void AddProductionInfoOldVersion(List<SkuDetails> skuDetailsList) {

        if (skuDetailsList != null)
        {
            Log.d(GooglePlayBillingHandler.TAG, "skuDetailsList.size: " + skuDetailsList.size());
            for (SkuDetails skuDetails : skuDetailsList)
            {
                if (!m_skuDetailMap.containsKey(skuDetails.getSku())) {
                    m_skuDetailMap.put(skuDetails.getSku(), skuDetails);
                }
            }
        }
    }

    /**
     * Reuses the id list still held in the pending map for this type. A type with no pending entry
     * issues no query.
     */
    public void requestProductsOldVersion(String itemType)
    {
        Log.d(GooglePlayBillingHandler.TAG, "[IAP] requestProducts by old version");
        if ( !m_isBillingStateOK ) {//billing service 未连接时,尝试重新连接
            startConnection();
            return;
        }

        ProductionRequestData requestData = m_curProductionRequestTypes.get(itemType);

        if (requestData != null)
        {
            //request details
            if (itemType.equals(BillingClient.SkuType.INAPP))
            {
                // Only the INAPP type string takes this branch; every other type is queried as
                // SUBS.
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder().setSkusList(requestData.productions).setType(BillingClient.SkuType.INAPP);
                m_billingClient.querySkuDetailsAsync(params.build(), m_inAppDetailsListenerOldVersion);
            } else {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder().setSkusList(requestData.productions).setType(BillingClient.SkuType.SUBS);
                m_billingClient.querySkuDetailsAsync(params.build(), m_subsDetailsListenerOldVersion);
            }
        }

    }

    /**
     * Uses the client built in setup; the outcome arrives in m_billingClientStateListener.
     */
    private void startConnection()
    {
        m_billingClient.startConnection(m_billingClientStateListener);
    }


    /**
     * Each setup reply sends ConnectBillingServerCallback with "true" or "false"; a disconnect
     * clears the flag and sends DisconnectBillingServerCallback with an empty argument.
     */
    private BillingClientStateListener m_billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            Log.d(GooglePlayBillingHandler.TAG, "BillingStateOK "+billingResult.getResponseCode());
            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                m_isBillingStateOK = true;
                UnityPlayer.UnitySendMessage("GameBase", "ConnectBillingServerCallback", "true");
                Log.d(GooglePlayBillingHandler.TAG, "BillingStateOK");

            } else {
                UnityPlayer.UnitySendMessage("GameBase", "ConnectBillingServerCallback", "false");
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // Public calls made after this reconnect instead of doing their work.
            m_isBillingStateOK = false;
            Log.d(GooglePlayBillingHandler.TAG, "Billing Service Disconnected");
            UnityPlayer.UnitySendMessage("GameBase", "DisconnectBillingServerCallback", "");
        }
    };

    /**
     * Looks up cached details for the id and opens the Play purchase sheet; the result comes later
     * through m_purchasesUpdatedListener, not from this method.
     */
    public void launchBilling(final String productionID)
    {
        Log.d(GooglePlayBillingHandler.TAG, "[IAP] Purchase");
        // The dialog must be built on the UI thread, hence runOnUiThread; OnPurchaseFail is sent
        // at once with an empty failCode.
        if ( !m_isBillingStateOK ) {
            m_activity.runOnUiThread(new Runnable() {
                public void run() {
                    alert("");
                }
            });
            PurchaseFailed(productionID, "");
            startConnection();
            return;
        }

        Log.d(GooglePlayBillingHandler.TAG, "[IAP] Purchase android java: " + productionID);

        BillingFlowParams billingFlowParams;
        boolean useOldVersion = false;
        // Newer product details win; SKU details are used only when the id is absent from
        // m_productDetailMap. An id in neither map fails with an empty failCode.
        if (!m_productDetailMap.containsKey(productionID))
        {
            if (!m_skuDetailMap.containsKey(productionID)) {
                PurchaseFailed(productionID, "");
                Log.d(GooglePlayBillingHandler.TAG, "[IAP] can't find Purchasing productionID " + productionID);
                return;
            }
            useOldVersion = true;
        }

        // Set only after the id is found, so earlier failures leave the previous id in place for
        // the listener.
        m_curProductionID = productionID;

        if (useOldVersion)
        {
            billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(m_skuDetailMap.get(productionID)).build();
        } else {

            List<BillingFlowParams.ProductDetailsParams> productionParams = new ArrayList<>();
            // Only ids requested as subscriptions take this path; a subscription flow needs an
            // offer token, a one-time product does not.
            if (IsSubProduction(productionID))
            {
                //获取[订阅]产品请求参数
                ProductDetails productDetails = m_productDetailMap.get(productionID);

                List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();


                // Always picks the first offer; the loop below only logs every token.
                if (offerDetails != null && offerDetails.size() > 0)
                {
                    //创建[订阅]产品信息
                    BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken(offerDetails.get(0).getOfferToken()).build();
                    productionParams.add(productDetailsParams);

                    for (int i = 0; i < offerDetails.size(); i++)
                    {
                        Log.d(GooglePlayBillingHandler.TAG, "SubscriptionOffer " + offerDetails.get(i).getOfferToken());
                    }
                }
            } else {
                // One-time products are passed with no offer token.
                productionParams.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(m_productDetailMap.get(productionID)).build());
            }

            //创建订单信息
            billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productionParams).build();

        }


        //启动购买流程,弹出支付
        m_billingClient.launchBillingFlow(m_activity, billingFlowParams);
    }

    /**
     * An OK result reports only the first purchased, unacknowledged entry and stops; pending or
     * already acknowledged entries, and an OK with a null list, send nothing. Known error codes
     * map to named failCodes, others to the numeric code as text.
     */
    private PurchasesUpdatedListener m_purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (int i = 0; i < list.size(); i++)
                {
                    Purchase purch = list.get(i);
                    if (purch.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purch.isAcknowledged()){
                        PurchaseSuccess(m_curProductionID, purch.getOrderId(), purch.getOriginalJson(), purch.getPurchaseToken(), purch.getSignature());
                        break;
                    }
                }

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                PurchaseFailed(m_curProductionID, "Cancelled");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                PurchaseFailed(m_curProductionID, "ItemAlreadyOwned");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                PurchaseFailed(m_curProductionID, "ItemNotOwned");
            } else {
                PurchaseFailed(m_curProductionID, Integer.toString(billingResult.getResponseCode()));
            }
        }

    };

    //按订单号结束交易:订阅确认,消耗品消费
    public boolean finishTransactionById(String productionID, final String orderID)
    {
        // Returns false only when disconnected; true means the query was issued, not that the
        // purchase was finished.
        if ( !m_isBillingStateOK ) {
            startConnection();
            return false;
        }
        Log.d(GooglePlayBillingHandler.TAG, "[IAP] finishTransactionById order_id:" + orderID);

        // Ids never requested as subscriptions, including unknown ones, are treated as in-app and
        // consumed.
        final boolean isSubs = IsSubProduction(productionID);
        QueryPurchasesParams params = isSubs
                ? QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
                : QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();

        m_billingClient.queryPurchasesAsync(
                params,
                new PurchasesResponseListener()
                {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                         @NonNull List<Purchase> purchasesList) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                        {
                            return;
                        }

                        Log.d(GooglePlayBillingHandler.TAG, "[IAP] requestUnFinishedTransactionById purchasesList.size():" + purchasesList.size());
                        if (purchasesList != null && purchasesList.size() > 0)
                        {
                            for (int i = 0; i < purchasesList.size(); i++)
                            {
                                Purchase purch = purchasesList.get(i);
                                Log.d(GooglePlayBillingHandler.TAG, "[IAP] requestUnFinishedTransactionById purchasesList.get(i).getPurchaseState():" + purch.getPurchaseState());
                                Log.d(GooglePlayBillingHandler.TAG, "[IAP] requestUnFinishedTransactionById purchasesList.get(i).isAcknowledged():" + purch.isAcknowledged());
                                Log.d(GooglePlayBillingHandler.TAG, "[IAP] requestUnFinishedTransactionById purchasesList.get(i).getOrderId();:" + purch.getOrderId());

                                // Matches by order id, so only the purchase Unity names is
                                // acknowledged or consumed.
                                if (purch.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purch.isAcknowledged()
                                        && purch.getOrderId().equals(orderID))
                                {
                                    if (isSubs) {
                                        acknowledgePurchase(purch);
                                    } else {
                                        consumePurchase(purch);
                                    }
                                }
                            }
                        }
                    }
                }
        );

        return true;
    }

    //查询未完成的交易
    public String requestUnFinishedTransaction(){

        // Starts the queries and returns null; results reach Unity only through
        // OnReceiveLostTransaction messages.
        queryPurchase();

        return null;
    }


    /**
     * Runs two independent asynchronous queries, one per type, and returns null at once whether or
     * not it could start them.
     */
    public String queryPurchase()
    {
        if ( !m_isBillingStateOK ) {
            startConnection();
            return null;
        }
        Log.d(GooglePlayBillingHandler.TAG, "start requestUnFinishedTransaction");
        QueryPurchasesParams subs = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();



        // Subscriptions that are purchased but unacknowledged are re-sent to Unity as lost
        // transactions; acknowledged ones are left alone.
        m_billingClient.queryPurchasesAsync(
                subs,
                new PurchasesResponseListener()
                {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                         @NonNull List<Purchase> purchaseList) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                        {
                            return;
                        }

                        for (Purchase purchase : purchaseList) {
                            //已购买但未确认的交易,回调给 Unity
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged())
                            {
                                PurchaseLost(purchase);
                            }
                        }

                    }
                }
        );

        QueryPurchasesParams inApp = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        m_billingClient.queryPurchasesAsync(
                inApp,
                new PurchasesResponseListener()
                {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                         @NonNull List<Purchase> purchaseList) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                        {
                            return;
                        }

                        List<Purchase> acknowledgedPurchases =  new ArrayList<>();
                        // In-app purchases split by acknowledgement: unacknowledged ones go to
                        // Unity as lost, already acknowledged ones are consumed here.
                        for (Purchase purchase : purchaseList) {
                            //已购买但未确认的交易,回调给 Unity;已确认的交易消费掉
                            if (purchase.getPurchaseState() ==  Purchase.PurchaseState.PURCHASED){
                                if (purchase.isAcknowledged() ) {
                                    acknowledgedPurchases.add(purchase);
                                }
                                else{
                                    PurchaseLost(purchase);
                                }
                            }
                        }

                        if (acknowledgedPurchases.size() > 0) {
                            for (int i = 0; i < acknowledgedPurchases.size(); i++)
                            {
                                Purchase purch = acknowledgedPurchases.get(i);
                                consumePurchase(purch);
                            }

                        }
                    }
                }
        );

        return null;
    }

    /**
     * Returns null when disconnected, "" for an id cached in neither map, otherwise the store's
     * formatted price text.
     */
    public String getLocalizePrice(String productId){

        if ( !m_isBillingStateOK ) {
            startConnection();
            return null;
        }
        String ret = "";
        if (m_productDetailMap.containsKey(productId))
        {
            // getOneTimePurchaseOfferDetails is null for products without a one-time offer, such
            // as subscriptions, which then yield "".
            ProductDetails.OneTimePurchaseOfferDetails details = m_productDetailMap.get(productId).getOneTimePurchaseOfferDetails();
            if (details != null)
                ret = details.getFormattedPrice();
            else
                ret = "";
        } else if (m_skuDetailMap.containsKey(productId)) {
            ret = m_skuDetailMap.get(productId).getPrice();
        } else {
            ret = "";
        }

        return ret;
    }

    /*消费流程:购买成功后必须消费掉,否则这次购买的商品不能再次被购买*/
    private void consumePurchase(Purchase purch){
        // Consumption is asynchronous, keyed by the purchase token.
        final String purchase_token = purch.getPurchaseToken();
        Log.d(GooglePlayBillingHandler.TAG, "[IAP] consumeAsync purchase_token:"+purchase_token);

        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase_token).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
            }
        };

        m_billingClient.consumeAsync(consumeParams,listener);
    }
    /**
     * Rechecks purchased and unacknowledged itself, so a stale Purchase is not acknowledged again.
     */
    private void acknowledgePurchase(Purchase purch) {
        Log.d(GooglePlayBillingHandler.TAG, "[IAP] acknowledgePurchase purchase_token:"+purch.getPurchaseToken());
        if (purch.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purch.isAcknowledged())
        {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(
                                    purch.getPurchaseToken())
                            .build();
            AcknowledgePurchaseResponseListener ackPurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                }
            };

            m_billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchaseResponseListener);
        }
    }

    public String GetSubsProductionOrderID(String productionID){

        return null;
    }

    public boolean requestUnFinishedTransactionById(String productionID){

        return false;
    }

    /**
     * Sends OnReceiveLostTransaction with the purchase's first product id, order id and original
     * JSON; it sends nothing if the purchase lists no products or the JSON cannot be built.
     */
    private void PurchaseLost(Purchase cur){
        String JsonString = "";
        if (cur.getProducts().size() > 0)
        {
            try {
                JSONObject ret = new JSONObject();
                ret.put("productionID", cur.getProducts().get(0));
                ret.put("sorderId", cur.getOrderId());//orderId
                ret.put("receipt", cur.getOriginalJson());
                JsonString = ret.toString();

                Log.d(GooglePlayBillingHandler.TAG, "[IAP] JsonString: "+JsonString);

                UnityPlayer.UnitySendMessage("GameBase", "OnReceiveLostTransaction", JsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Sends OnPurchaseSuccess with token and signature added; if JSON building throws, the message
     * still goes out with an empty string.
     */
    private void PurchaseSuccess(String productionID, String orderId, String receipt, String gptoken, String signature){
        String JsonString = "";
        try {
            JSONObject ret = new JSONObject();
            ret.put("productionID", productionID);
            ret.put("sorderId", orderId);//orderId
            ret.put("receipt", receipt);
            ret.put("gptoken", gptoken);
            ret.put("signature", signature);
            JsonString = ret.toString();
            Log.d(GooglePlayBillingHandler.TAG, "[IAP] JsonString: "+JsonString);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        UnityPlayer.UnitySendMessage("GameBase", "OnPurchaseSuccess", JsonString);
    }

    /**
     * Unlike the success and lost messages, the id is under "productId" and the reason under
     * "failCode"; a JSON failure sends an empty string.
     */
    private void PurchaseFailed(String productionID, String exception){
        String JsonString = "";
        try {
            JSONObject ret = new JSONObject();
            ret.put("productId", productionID);
            ret.put("failCode", exception);
            JsonString = ret.toString();
            Log.d(GooglePlayBillingHandler.TAG, "[IAP] JsonString: "+JsonString);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("GameBase", "OnPurchaseFail", JsonString);
    }

    /**
     * Shows a one-button dialog; callers off the UI thread must post it there, as launchBilling
     * does.
     */
    private void alert(String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(m_activity);
        alertBuilder.setMessage(message);
        alertBuilder.setNeutralButton("OK", null);
        Log.d(GooglePlayBillingHandler.TAG, "[IAP] Showing alert dialog: " + message);
        AlertDialog dialog = alertBuilder.create();
        dialog.show();
    }
    /**
     * True only for ids passed as subscriptions to requestProducts in this process.
     */
    private boolean IsSubProduction(String productionID){
            return m_subsProductionIDSet.contains(productionID);
    }



    private boolean checkPurchaseHasProductionID(Purchase purch, String productionID)
    {
        if (purch == null)
            return false;

        List<String> products = purch.getProducts();
        for (String prod : products) {
            if (prod.equals(productionID))
            {
                return true;
            }
        }

        return false;
    }

}
