/*
 * Checks the consent flow of GoogleUMP. Before each test its singleton and static form and
 * activity fields are nulled, and the consent information is reset, so each test starts with
 * consent required and no form loaded. Form loads are counted from "loadForm" lines logged under
 * the tag "GoogleUMP", and the main looper is idled so the platform's callbacks run.
 */
package com.pridelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleUMPTest {
    private Activity activity;
    private ConsentInformation consent;

    @Before
    public void freshConsent() throws Exception {
        // All three static fields are cleared; otherwise a form or activity from an earlier test
        // would still be held.
        for (String name : new String[] {"m_instance", "mConsentForm", "mActivity"}) {
            Field field = GoogleUMP.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        activity = Robolectric.setupActivity(Activity.class);
        consent = UserMessagingPlatform.getConsentInformation(activity);
        consent.reset();
    }

    @Test
    public void requestInfoShowsTheFormWhileConsentIsRequired() {
        GoogleUMP ump = GoogleUMP.GetInstance();
        ump.RequestInfo(activity, activity);
        idle();

        // After the request and its callbacks, a form is available and the status is OBTAINED.
        assertTrue(ump.GetAvailable());
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consent.getConsentStatus());
        // Loaded, shown, dismissed, then loaded again for PresentForm.
        assertEquals(2, loadFormCalls());
    }

    @Test
    public void noFormIsShownOnceConsentIsObtained() {
        GoogleUMP.GetInstance().RequestInfo(activity, activity);
        idle();
        int loads = loadFormCalls();

        // A second request adds exactly one load, against two in the first run, where the form was
        // also shown.
        GoogleUMP.GetInstance().RequestInfo(activity, activity);
        idle();
        assertEquals(loads + 1, loadFormCalls());
    }

    @Test
    public void presentFormWaitsForAFormAndShowsItAfterReset() {
        GoogleUMP ump = GoogleUMP.GetInstance();
        // With no prior request there is no form, so PresentForm loads nothing.
        ump.PresentForm();
        assertEquals(0, loadFormCalls());

        ump.RequestInfo(activity, activity);
        idle();
        // Reset makes consent REQUIRED again; PresentForm then loads one more form and showing it
        // brings the status back to OBTAINED.
        ump.Reset();
        assertEquals(ConsentInformation.ConsentStatus.REQUIRED, consent.getConsentStatus());
        int loads = loadFormCalls();
        ump.PresentForm();
        idle();
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consent.getConsentStatus());
        assertEquals(loads + 1, loadFormCalls());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int loadFormCalls() {
        // Each log item whose message is exactly "loadForm" counts as one load.
        return ShadowLog.getLogsForTag("GoogleUMP").stream().filter(item -> item.msg.equals("loadForm")).mapToInt(item -> 1).sum();
    }
}
