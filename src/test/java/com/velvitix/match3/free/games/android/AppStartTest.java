/*
 * Starts the app as the launcher would, from its manifest, and checks the Application class, the
 * activity the launch intent names, and the notch flag and touch logging that startup enables. The
 * brand and the OPPO package feature are set before each activity is built, so the notch check
 * made during startup sees them. Log lines are matched exactly by tag and message.
 */
package com.velvitix.match3.free.games.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import candy.craze.match3.free.android.BuildConfig;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The package feature that the OPPO branch of the notch check looks for; DeviceCallsTest shows
     * it gives true for brand "OPPO".
     */
    private static final String OPPO_NOTCH = "com.oppo.feature.screen.heteromorphism";

    @Test
    public void launcherStartsFromTheManifest() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // These log lines show that the application's startup path ran before any activity.
        assertTrue(logged("SafeDK", "appClassOnCreateBefore " + MyApplication.class.getName()));
        assertTrue(logged("MultiDex", "install done"));
        // Set before the activity is built; the flag is read when the activity starts, not when
        // GetHasNotchInScreen is called.
        ShadowBuild.setBrand("OPPO");
        shadowOf(app.getPackageManager()).setSystemFeature(OPPO_NOTCH, true);

        // The launch intent is resolved from the manifest for the build's application id, so the
        // check follows the real launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        assertEquals(MyUnityPlayerActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(MyUnityPlayerActivity.class, launch).setup().get();

        // The started activity becomes UnityPlayer.currentActivity, which other calls such as
        // getCountryCode read.
        assertSame(activity, UnityPlayer.currentActivity);
        // A new ScreenAdapter reports the flag that was cached during startup.
        assertTrue(new ScreenAdapter().GetHasNotchInScreen());
        long now = SystemClock.uptimeMillis();
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0);
        // A down touch at (10, 10) must produce the SafeDK log line naming the Firebase messaging
        // package.
        activity.dispatchTouchEvent(touch);
        assertTrue(logged("SafeDK", "activityOnTouch com.google.firebase.messaging ACTION_DOWN"));
    }

    @Test
    public void firebaseActivityStartsByExplicitIntent() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setBrand("OPPO");
        shadowOf(app.getPackageManager()).setSystemFeature(OPPO_NOTCH, true);
        // This activity has no launcher entry, so it is started by an explicit intent.
        Intent intent = new Intent(app, FirebaseUnityPlayerActivity.class);

        Activity activity = Robolectric.buildActivity(FirebaseUnityPlayerActivity.class, intent).setup().get();

        assertSame(activity, UnityPlayer.currentActivity);
        // Startup of this activity sets the static isSpecialShape flag for the OPPO notch.
        assertTrue(ScreenAdapter.isSpecialShape);
    }

    static boolean logged(String tag, String message) {
        // Only an exact message under the tag counts.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
    }
}
