/*
 * Unity player activity that runs ScreenAdapter's notch detection after the base onCreate. It
 * reports each touch to DetectTouchUtils under a fixed package label before normal dispatch.
 */
package com.velvitix.match3.free.games.android;

import android.os.Bundle;
import android.view.MotionEvent;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class FirebaseUnityPlayerActivity extends MessagingUnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the detection sees a created activity.
        ScreenAdapter.init(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DetectTouchUtils.activityOnTouch("com.google.firebase.messaging",ev);
        // The result of normal dispatch is returned unchanged, so touch reporting does not alter
        // event handling.
        return super.dispatchTouchEvent(ev);
    }
}
