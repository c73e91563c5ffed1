// Stand-in for the player activity of Unity's Firebase plugin (outside code): an Activity whose
// onCreate makes it Unity's current activity, as Unity's player activity does.
package com.google.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class MessagingUnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
