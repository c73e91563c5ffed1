/*
 * Runs the app the way Unity would and prints results rather than asserting them. It builds the
 * launcher activity from the manifest, then calls the device helpers, the consent flow, Google
 * Play billing and Amazon billing in turn. It prints each return value, and after every idle it
 * prints the Unity messages logged since the last print. The product ids come from system
 * properties, with defaults when they are absent.
 */
package com.velvitix.match3.free.games.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pridelor.iap.amazon.AmazonBillingHandler;
import com.pridelor.matchcity.sdk.gpBilling.GooglePlayBillingHandler;
import com.pridelor.sdk.GoogleUMP;
import com.pridelor.utils.Vibrate;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part and no more: starts the app from its manifest, then calls each job as the
 * game's scripts do and prints what comes back and each UnitySendMessage. Product ids come from
 * -Dinapp and -Dsubs (comma-separated lists).
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Index of the next "Unity" log line to print, so each idle prints only the messages that are
     * new since the last one.
     */
    private int unityMessagesPrinted;

    @Test
    @SuppressWarnings("unchecked")
    public void playUnitysPart() throws Exception {
        String inApp = System.getProperty("inapp", "coins_small");
        String subs = System.getProperty("subs", "vip_monthly");
        // Single-product calls use the first id of each list; for example, -Dinapp=a,b requests
        // both but buys "a".
        String inAppId = inApp.split(",")[0];
        String subsId = subs.split(",")[0];

        Application app = RuntimeEnvironment.getApplication();
        // The launcher class is read from the launch intent and loaded by name, so the unchecked
        // cast assumes the manifest names an Activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        print("started " + app.getClass().getSimpleName() + ", launcher " + activity.getClass().getSimpleName());

        ScreenAdapter screen = new ScreenAdapter();
        print("GetHasNotchInScreen -> " + screen.GetHasNotchInScreen());
        print("GetAndroidVersion -> " + screen.GetAndroidVersion());
        print("getCountryCode -> " + CountryCodeHandler.getCountryCode());
        Method elapsed = LocalTimeHandler.class.getDeclaredMethod("getElapsedRealtime");
        elapsed.setAccessible(true);
        print("getElapsedRealtime -> " + elapsed.invoke(null));
        print("hasVibrator -> " + Vibrate.hasVibrator(activity));
        Vibrate.playSingleVibrate(activity, 200, 128);
        // The wave here has three pulses of 100 ms with 50 ms gaps.
        Vibrate.playWaveVibrate(activity, 100, 50, 3, 128);
        print("playSingleVibrate, playWaveVibrate -> played");

        GoogleUMP ump = GoogleUMP.GetInstance();
        // The consent request needs an idle for its callbacks before availability is read;
        // PresentForm and Reset then share the idle after them.
        ump.RequestInfo(activity, activity);
        idle();
        print("GoogleUMP.GetAvailable -> " + ump.GetAvailable());
        ump.PresentForm();
        ump.Reset();
        idle();

        GooglePlayBillingHandler play = GooglePlayBillingHandler.GetInstance();
        // The idle after setup lets the connection finish before products are requested.
        play.setup(activity);
        idle();
        play.requestProducts(inApp, subs);
        idle();
        print("Google Play getLocalizePrice(" + inAppId + ") -> " + play.getLocalizePrice(inAppId));
        play.launchBilling(inAppId);
        idle();
        // "GPA.none" is passed as the order id; the return value is printed as it comes.
        print("finishTransactionById -> " + play.finishTransactionById(inAppId, "GPA.none"));
        print("requestUnFinishedTransaction -> " + play.requestUnFinishedTransaction());
        idle();

        AmazonBillingHandler amazon = AmazonBillingHandler.GetInstance();
        // Amazon needs onCreate before setup, with its own object name "AmazonIAP".
        amazon.onCreate(activity);
        amazon.setup("AmazonIAP", activity);
        idle();
        // Amazon takes one comma-separated list of in-app and subscription ids joined together.
        amazon.getProducts(inApp + "," + subs);
        idle();
        print("Amazon getLocalizePrice(" + subsId + ") -> " + amazon.getLocalizePrice(subsId));
        amazon.startPurchase(subsId);
        idle();
        print("GetSubsProductionOrderID(" + subsId + ") -> " + amazon.GetSubsProductionOrderID(subsId));
        // "none" is passed as the receipt id; consume's result is printed as it comes.
        print("consume -> " + amazon.consume(inAppId, "none"));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");
        // The counter keeps its value between calls, so messages already printed are skipped.
        for (; unityMessagesPrinted < messages.size(); unityMessagesPrinted++) {
            print("  UnitySendMessage " + messages.get(unityMessagesPrinted).msg);
        }
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
