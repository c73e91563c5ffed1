// Stand-in for SafeDK's touch detection (outside code): plain, it only notes the touch.
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;

import com.safedk.android.utils.Logger;

public class DetectTouchUtils {
    public static void activityOnTouch(String sdkPackage, MotionEvent event) {
        Logger.d("activityOnTouch " + sdkPackage + " " + MotionEvent.actionToString(event.getActionMasked()));
    }
}
