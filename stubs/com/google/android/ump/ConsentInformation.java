// Stand-in for Google's consent SDK (outside code): consent is required until a form has been
// shown, and reset() makes it required again. Updates answer on the main looper.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private int consentStatus = ConsentStatus.REQUIRED;

    public interface ConsentStatus {
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(successListener::onConsentInfoUpdateSuccess);
    }

    public boolean isConsentFormAvailable() {
        return true;
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public void reset() {
        consentStatus = ConsentStatus.REQUIRED;
    }

    void setConsentStatus(int consentStatus) {
        this.consentStatus = consentStatus;
    }
}
