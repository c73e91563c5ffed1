/*
 * Each test sets a piece of device state through Robolectric shadows: the brand, a system
 * property, a package feature, a locale qualifier, the main looper's clock or the default
 * vibrator. It then checks what ScreenAdapter, CountryCodeHandler, LocalTimeHandler or Vibrate
 * returns. The private elapsed-time method is reached by reflection.
 */
package com.velvitix.match3.free.games.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.os.VibratorManager;

import com.pridelor.utils.Vibrate;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowVibrator;

/** The calls the game's scripts make for the device: notch, country, time since boot, vibration. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void notchIsCheckedPerBrand() {
        // On Xiaomi the answer depends on the system property ro.miui.notch: unset gives false,
        // and "1" gives true.
        ShadowBuild.setBrand("Xiaomi");
        assertFalse(ScreenAdapter.hasNotchInScreen(app));
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(ScreenAdapter.hasNotchInScreen(app));

        // On OPPO the answer comes from the package feature set just before.
        shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        ShadowBuild.setBrand("OPPO");
        assertTrue(ScreenAdapter.hasNotchInScreen(app));
        // The brand match is exact: another spelling gets no check at all.
        ShadowBuild.setBrand("oppo");
        assertFalse(ScreenAdapter.hasNotchInScreen(app));
        // The vendor classes are missing here: the check fails, which counts as no notch.
        for (String brand : new String[] {"HUAWEI", "vivo"}) {
            // The log is cleared for each brand, so index 1 is the second "SA" line logged for
            // that brand alone.
            ShadowLog.clear();
            ShadowBuild.setBrand(brand);
            assertFalse(brand, ScreenAdapter.hasNotchInScreen(app));
            assertEquals(brand, "hasNotchInScreen ClassNotFoundException", ShadowLog.getLogsForTag("SA").get(1).msg);
        }
        // A brand with no branch of its own gets false.
        ShadowBuild.setBrand("samsung");
        assertFalse(ScreenAdapter.hasNotchInScreen(app));
    }

    @Test
    public void notchFlagIsCachedByInitAndAndroidVersionReported() {
        // The adapter exists before init, yet it sees the value init caches, so the flag is shared
        // by all instances.
        ScreenAdapter adapter = new ScreenAdapter();
        ShadowBuild.setBrand("OPPO");
        shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        ScreenAdapter.init(Robolectric.setupActivity(Activity.class));
        assertTrue(adapter.GetHasNotchInScreen());

        // A brand change after init does not change the cached value.
        ShadowBuild.setBrand("robolectric");
        assertTrue(adapter.GetHasNotchInScreen());
        // A null activity makes the brand check fail, which ends in false.
        ShadowBuild.setBrand("OPPO");
        // init(null) caches false even though the brand is OPPO.
        ScreenAdapter.init(null);
        assertFalse(adapter.GetHasNotchInScreen());
        assertEquals(Build.VERSION.SDK_INT, adapter.GetAndroidVersion());
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void countryCodeComesFromTheUnityActivity() {
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        assertEquals("CA", CountryCodeHandler.getCountryCode());
        UnityPlayer.currentActivity = null;
        assertEquals("", CountryCodeHandler.getCountryCode());
    }

    @Test
    public void elapsedRealtimeFollowsTheClockSinceBoot() throws Exception {
        Method elapsed = LocalTimeHandler.class.getDeclaredMethod("getElapsedRealtime");
        elapsed.setAccessible(true);
        long before = (long) elapsed.invoke(null);
        assertEquals(SystemClock.elapsedRealtime(), before);
        // Idling the main looper for 5 seconds moves the clock on, so the value grows by exactly
        // 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(before + 5000, (long) elapsed.invoke(null));
    }

    @Test
    public void vibrationsPlayOnTheDefaultVibrator() {
        ShadowVibrator vibrator = shadowOf(defaultVibrator());
        // Amplitude control is turned on before the vibration calls.
        vibrator.setHasAmplitudeControl(true);
        assertTrue(Vibrate.hasVibrator(app));

        // One 200 ms vibration at amplitude 128 shows up as vibrating, with 200 ms recorded.
        Vibrate.playSingleVibrate(app, 200, 128);
        assertTrue(vibrator.isVibrating());
        assertEquals(200, vibrator.getMilliseconds());

        // Pulse 100, gap 50 and count 2 give the pattern {0, 100, 50, 100}: no delay, on 100, off
        // 50, on 100. A repeat of -1 plays it once.
        Vibrate.playWaveVibrate(app, 100, 50, 2, 128);
        assertArrayEquals(new long[] {0, 100, 50, 100}, vibrator.getPattern());
        assertEquals(-1, vibrator.getRepeat());
    }

    @Test
    public void noVibratorPlaysNothing() {
        ShadowVibrator vibrator = shadowOf(defaultVibrator());
        // With no vibrator both play calls leave it still.
        vibrator.setHasVibrator(false);
        assertFalse(Vibrate.hasVibrator(app));
        Vibrate.playSingleVibrate(app, 200, 128);
        Vibrate.playWaveVibrate(app, 100, 50, 2, 128);
        assertFalse(vibrator.isVibrating());
    }

    private Vibrator defaultVibrator() {
        // The default vibrator comes through VibratorManager, which needs an Android version that
        // has it.
        return app.getSystemService(VibratorManager.class).getDefaultVibrator();
    }
}
