// Stand-in for Google's consent SDK (outside code): showing the form records consent and reports
// the dismissal on the main looper.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentForm {
    private final ConsentInformation consentInformation;

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public void show(Activity activity, OnConsentFormDismissedListener dismissedListener) {
        consentInformation.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
        new Handler(Looper.getMainLooper()).post(() -> dismissedListener.onConsentFormDismissed(null));
    }
}
