/*
 * Unity player activity that prints a log line, runs the base onCreate and then notch detection,
 * and reports each touch to DetectTouchUtils before normal dispatch. Unlike
 * FirebaseUnityPlayerActivity, it passes UnityPlayer.currentActivity to ScreenAdapter instead of
 * itself.
 */
package com.velvitix.match3.free.games.android;

import android.os.Bundle;
import android.view.MotionEvent;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.unity3d.player.UnityPlayer;

public class MyUnityPlayerActivity extends MessagingUnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.out.println("MyUnityPlayerActivity--onCreate");
        super.onCreate(savedInstanceState);
        // If currentActivity is null here, each brand probe catches the resulting exception and
        // the notch flag stays false.
        ScreenAdapter.init(UnityPlayer.currentActivity);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DetectTouchUtils.activityOnTouch("com.google.firebase.messaging",ev);
        return super.dispatchTouchEvent(ev);
    }
}
