/*
 * Exercises the Amazon billing handler through the calls the game's scripts make, and checks what
 * it sends to the Unity object "AmazonIAP". Before each test the store is unpaid with no
 * unfulfilled receipts, and a new handler is set up on a new activity. restart repeats that setup
 * without touching the store, so a test sees unfulfilled receipts and kept subscription receipts
 * the way a new game start would. Most store replies run on the main looper, so a call is followed
 * by idle before its messages are read.
 */
package com.pridelor.iap.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unity.UnityMessages.idle;

import android.app.Activity;

import com.amazon.device.iap.AmazonStoreForTests;
import com.amazon.device.iap.model.ProductDataResponse;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unity.UnityMessages;

@RunWith(RobolectricTestRunner.class)
public class AmazonBillingHandlerTest {
    /**
     * Messages are read back from the log by object name, so they pile up over the whole test,
     * restarts included; every count and index below covers all earlier messages.
     */
    private final UnityMessages unity = new UnityMessages("AmazonIAP");
    private AmazonBillingHandler handler;

    @Before
    public void freshStore() throws Exception {
        AmazonStoreForTests.reset(false);
        restart();
    }

    /** A new game start: a new handler, set up as the game's scripts do. */
    private void restart() throws Exception {
        // Setting the private static m_instance to null by reflection lets GetInstance build a new
        // handler instead of returning the one from an earlier start.
        Field instance = AmazonBillingHandler.class.getDeclaredField("m_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Activity activity = Robolectric.setupActivity(Activity.class);
        handler = AmazonBillingHandler.GetInstance();
        // onCreate comes before setup, the order the game's scripts use; the idle after them lets
        // the user data and any lost-transaction replies arrive.
        handler.onCreate(activity);
        handler.setup("AmazonIAP", activity);
        idle();
    }

    private JSONObject buy(String sku) throws Exception {
        // All three products are requested first because a purchase of a sku missing from the last
        // product reply fails at once with ItemNotOwned; lastJson throws if no success was sent.
        handler.getProducts("coins_small,coins_large,vip_monthly");
        idle();
        handler.startPurchase(sku);
        idle();
        return unity.lastJson("OnPurchaseSuccess");
    }

    @Test
    public void setupReportsLostTransactionsForTheUser() throws Exception {
        // A paid store makes the purchase succeed; consume is never called, so its receipt is
        // still unfulfilled when restart sets the handler up again.
        AmazonStoreForTests.reset(true);
        String receiptId = buy("coins_small").getString("sorderId");
        restart();

        JSONObject lost = unity.lastJson("OnReceiveLostTransaction");
        // The lost transaction carries the sku as productionID, the receipt id (sent earlier as
        // sorderId) as receipt, and the user id.
        assertEquals("coins_small", lost.getString("productionID"));
        assertEquals(receiptId, lost.getString("receipt"));
        assertEquals("local-user", lost.getString("iap_user_id"));
    }

    @Test
    public void productsComeWithPrices() {
        // An unknown sku and a repeated one in the list do not fail the request: one "true"
        // arrives, and the unknown sku's price reads as "".
        handler.getProducts("coins_small,vip_monthly,unknown,coins_small");
        idle();
        assertEquals(Collections.singletonList("true"), unity.to("RequestProductsCallback"));
        assertEquals("$0.99", handler.getLocalizePrice("coins_small"));
        assertEquals("$5.99", handler.getLocalizePrice("vip_monthly"));
        assertEquals("", handler.getLocalizePrice("unknown"));

        // A request naming only unknown skus sends "false" and drops the prices from the earlier
        // reply, so coins_small reads "" too.
        handler.getProducts("unknown");
        idle();
        assertEquals("false", unity.to("RequestProductsCallback").get(1));
        assertEquals("", handler.getLocalizePrice("coins_small"));
    }

    @Test
    public void failedProductRequestClearsTheProducts() throws Exception {
        handler.getProducts("coins_small");
        idle();
        // A manager built by hand around the same handler needs the object name, or its messages
        // would not go to "AmazonIAP".
        AmazonIapManager manager = new AmazonIapManager(handler, Robolectric.setupActivity(Activity.class));
        manager.SetUnityObjName("AmazonIAP");
        // Passing a FAILED response straight to the listener sends "false" and empties the product
        // list, so the purchase after it fails with ItemNotOwned without any idle.
        new AmazonPurchasingListener(manager).onProductDataResponse(
                new ProductDataResponse(ProductDataResponse.RequestStatus.FAILED, null));

        assertEquals(Arrays.asList("true", "false"), unity.to("RequestProductsCallback"));
        handler.startPurchase("coins_small");
        assertEquals("ItemNotOwned", unity.lastJson("OnPurchaseFail").getString("failCode"));
    }

    @Test
    public void unpaidPurchaseFailsAndUnlistedSkuIsNotOwned() throws Exception {
        handler.getProducts("coins_small");
        idle();
        // coins_large was not in the last reply, so the failure is sent at once, before any idle,
        // and includes the productId.
        handler.startPurchase("coins_large");
        assertEquals("{\"productId\":\"coins_large\",\"failCode\":\"ItemNotOwned\",\"iap_user_id\":\"local-user\"}",
                unity.to("OnPurchaseFail").get(0));

        // A listed sku in an unpaid store fails after the store answers, with failCode FAILED and
        // no productId.
        handler.startPurchase("coins_small");
        idle();
        assertEquals("{\"failCode\":\"FAILED\",\"iap_user_id\":\"local-user\"}", unity.to("OnPurchaseFail").get(1));
        assertTrue(unity.to("OnPurchaseSuccess").isEmpty());

        // Right after a new start the user's data has not arrived: there is no user id to report.
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Setup runs again with no idle, so the message that follows has no iap_user_id key.
        handler.onCreate(activity);
        handler.setup("AmazonIAP", activity);
        handler.startPurchase("coins_large");
        assertEquals("{\"productId\":\"coins_large\",\"failCode\":\"ItemNotOwned\"}", unity.to("OnPurchaseFail").get(2));
    }

    @Test
    public void subscriptionReceiptIsKeptForTheUserAcrossRestarts() throws Exception {
        AmazonStoreForTests.reset(true);
        // Before any purchase there is no receipt for the subscription, so the lookup gives null.
        assertNull(handler.GetSubsProductionOrderID("vip_monthly"));
        JSONObject success = buy("vip_monthly");
        String receiptId = success.getString("sorderId");
        assertEquals("vip_monthly", success.getString("productionID"));
        assertEquals(receiptId, handler.GetSubsProductionOrderID("vip_monthly"));

        // Consuming the subscription fulfils it, yet its receipt id is still found after restart,
        // while no lost transaction is reported for it.
        handler.consume("vip_monthly", receiptId);
        restart();
        assertTrue(unity.to("OnReceiveLostTransaction").isEmpty());
        assertEquals(receiptId, handler.GetSubsProductionOrderID("vip_monthly"));
    }

    @Test
    public void consumeFulfilsKnownProductsOnly() throws Exception {
        AmazonStoreForTests.reset(true);
        String small = buy("coins_small").getString("sorderId");
        String large = buy("coins_large").getString("sorderId");

        // consume returns true even for an sku it does not know, but it fulfils nothing in that
        // case: the coins_large receipt comes back as the only lost transaction after restart.
        assertTrue(handler.consume("coins_small", small));
        assertTrue(handler.consume("unknown", large));
        restart();
        assertEquals(1, unity.to("OnReceiveLostTransaction").size());
        assertEquals(large, unity.lastJson("OnReceiveLostTransaction").getString("sorderId"));
    }
}
