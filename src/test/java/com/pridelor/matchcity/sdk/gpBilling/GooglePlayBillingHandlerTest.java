/*
 * Drives the Google Play billing handler as the game's scripts do and checks the messages sent to
 * the "GameBase" object. Before each test the singleton is cleared and the store is reset to
 * unpaid, current and owning nothing. connectWithProducts connects and requests two one-time
 * products and one subscription; buy launches billing and reads the last success. Store replies
 * run on the main looper, so idle separates a call from its checks. Some tests call the handler's
 * details listener directly or start a new activity to reach the resume query, paths the store
 * does not take by itself.
 */
package com.pridelor.matchcity.sdk.gpBilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unity.UnityMessages.idle;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStoreForTests;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import unity.UnityMessages;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingHandlerTest {
    private final UnityMessages unity = new UnityMessages("GameBase");
    private Activity activity;
    private GooglePlayBillingHandler handler;

    @Before
    public void freshHandler() throws Exception {
        // Clearing the private static m_instance lets GetInstance build a new handler, so no
        // connection or cached details carry over from another test.
        Field instance = GooglePlayBillingHandler.class.getDeclaredField("m_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PlayStoreForTests.reset(false, false);
        activity = Robolectric.setupActivity(Activity.class);
        handler = GooglePlayBillingHandler.GetInstance();
    }

    private void connectWithProducts() {
        // The idle lets the connection finish; without it the handler is still disconnected, as
        // purchaseWhileDisconnectedAlertsAndFails shows.
        handler.setup(activity);
        idle();
        handler.requestProducts("coins_small,coins_large", "vip_monthly");
        idle();
    }

    private JSONObject buy(String productId) throws Exception {
        handler.launchBilling(productId);
        idle();
        return unity.lastJson("OnPurchaseSuccess");
    }

    @Test
    public void setupConnects() {
        handler.setup(activity);
        idle();
        assertEquals(Collections.singletonList("true"), unity.to("ConnectBillingServerCallback"));
    }

    @Test
    public void productsComeWithPrices() {
        handler.setup(activity);
        // Before any details are cached the price lookup gives null, while a product that was
        // requested but is unknown gives "".
        assertNull(handler.getLocalizePrice("coins_small"));
        idle();
        // Blank entries are dropped; " coins_large" keeps its space and is unknown to the store.
        handler.requestProducts("coins_small,, coins_large,unknown", "vip_monthly");
        // Both requests are made before a single idle, and only one RequestProductsCallback comes
        // back for them, a "true".
        handler.requestProducts("no_ads", "");
        idle();

        assertEquals(Collections.singletonList("true"), unity.to("RequestProductsCallback"));
        assertEquals("$0.99", handler.getLocalizePrice("coins_small"));
        assertEquals("", handler.getLocalizePrice(" coins_large"));
        assertEquals("", handler.getLocalizePrice("no_ads"));
        // A subscription's ProductDetails have no one-time offer.
        assertEquals("", handler.getLocalizePrice("vip_monthly"));
    }

    @Test
    public void requestWithNoKnownProductOrAStoreErrorFails() {
        handler.setup(activity);
        idle();
        // A request in which no id is known sends "false"; the next request, for one known
        // product, sends "true".
        handler.requestProducts("unknown", "vip_unknown");
        idle();
        handler.requestProducts("coins_small", "");
        idle();
        // An error reply fails the request, though details from the one before are cached.
        handler.requestProducts("coins_large", "");
        // Calling the in-app details listener directly with an error code and an empty list sends
        // "false", even though a reply cached before it succeeded.
        handler.m_inAppDetailsListener.onProductDetailsResponse(PlayStoreForTests.result(6), Collections.emptyList());
        assertEquals(Arrays.asList("false", "true", "false"), unity.to("RequestProductsCallback"));
    }

    @Test
    public void oldStoreAnswersThroughSkuDetails() throws Exception {
        // With the old store the details come back in SkuDetails form, and subscription prices and
        // purchases still work through it.
        PlayStoreForTests.reset(true, true);
        connectWithProducts();

        assertEquals(Collections.singletonList("true"), unity.to("RequestProductsCallback"));
        assertEquals("$5.99", handler.getLocalizePrice("vip_monthly"));
        assertEquals("vip_monthly", buy("vip_monthly").getString("productionID"));
    }

    @Test
    public void unpaidPurchaseIsCancelled() throws Exception {
        connectWithProducts();
        // The unknown product fails at once with an empty failCode because it has no details, so
        // it is logged before the coins_small cancellation, which arrives only on idle.
        handler.launchBilling("coins_small");
        handler.launchBilling("unknown");
        idle();

        assertEquals(Arrays.asList("{\"productId\":\"unknown\",\"failCode\":\"\"}",
                "{\"productId\":\"coins_small\",\"failCode\":\"Cancelled\"}"), unity.to("OnPurchaseFail"));
        assertTrue(unity.to("OnPurchaseSuccess").isEmpty());
    }

    @Test
    public void purchaseWhileDisconnectedAlertsAndFails() throws Exception {
        handler.setup(activity);
        // No idle after setup, so the connection is not ready: the handler shows an alert dialog
        // and fails with an empty failCode.
        handler.launchBilling("coins_small");

        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("", unity.lastJson("OnPurchaseFail").getString("failCode"));
    }

    @Test
    public void paidPurchaseSucceedsOnceUntilConsumed() throws Exception {
        PlayStoreForTests.reset(true, false);
        connectWithProducts();

        JSONObject success = buy("coins_small");
        assertEquals("coins_small", success.getString("productionID"));
        // The receipt field is the purchase JSON, and its orderId matches the sorderId sent
        // alongside it.
        assertEquals(success.getString("sorderId"), new JSONObject(success.getString("receipt")).getString("orderId"));
        handler.launchBilling("coins_small");
        idle();
        assertEquals("ItemAlreadyOwned", unity.lastJson("OnPurchaseFail").getString("failCode"));

        // An order id that matches no purchase consumes nothing, so the next purchase fails again
        // and the failure count reaches two.
        handler.finishTransactionById("coins_small", "GPA.other");
        idle();
        handler.launchBilling("coins_small");
        idle();
        assertEquals(2, unity.to("OnPurchaseFail").size());

        // The matching order id consumes the product, which lets the same product be bought again.
        handler.finishTransactionById("coins_small", success.getString("sorderId"));
        idle();
        assertEquals("coins_small", buy("coins_small").getString("productionID"));
    }

    @Test
    public void finishingASubscriptionAcknowledgesIt() throws Exception {
        PlayStoreForTests.reset(true, false);
        connectWithProducts();
        String orderId = buy("vip_monthly").getString("sorderId");

        // The unacknowledged subscription comes back once as a lost transaction.
        handler.requestUnFinishedTransaction();
        idle();
        assertEquals(1, unity.to("OnReceiveLostTransaction").size());

        // Finishing a subscription acknowledges it, so the next query reports nothing new and the
        // count stays at one.
        handler.finishTransactionById("vip_monthly", orderId);
        idle();
        handler.requestUnFinishedTransaction();
        idle();
        assertEquals(1, unity.to("OnReceiveLostTransaction").size());
        // Acknowledged, not consumed: the subscription is still owned.
        handler.launchBilling("vip_monthly");
        idle();
        assertEquals("ItemAlreadyOwned", unity.lastJson("OnPurchaseFail").getString("failCode"));
    }

    @Test
    public void unfinishedPurchasesReachUnityOnResumeAndAcknowledgedOnesAreConsumed() throws Exception {
        PlayStoreForTests.reset(true, false);
        connectWithProducts();
        // setup runs a second time here; the check further down shows that this does not add a
        // second resume query.
        handler.setup(activity);
        idle();
        JSONObject lost = buy("coins_small");
        String acknowledgedToken = buy("coins_large").getString("gptoken");
        // A separate client acknowledges coins_large outside the handler; the owned purchases live
        // in static store state, so the handler sees the acknowledgement.
        BillingClient.newBuilder(activity).build().acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(acknowledgedToken).build(), result -> { });

        // The observer is registered once, so one resume makes one query.
        Robolectric.setupActivity(Activity.class);
        idle();
        // Only coins_small is reported after the resume. The acknowledged coins_large is consumed
        // rather than reported, which is why it can be bought again.
        assertEquals(1, unity.to("OnReceiveLostTransaction").size());
        JSONObject reported = unity.lastJson("OnReceiveLostTransaction");
        assertEquals("coins_small", reported.getString("productionID"));
        assertEquals(lost.getString("sorderId"), reported.getString("sorderId"));
        assertEquals("coins_large", buy("coins_large").getString("productionID"));
    }
}
