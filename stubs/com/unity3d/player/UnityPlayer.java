// Stand-in for Unity's player (outside code): only the members this project calls. A message to a
// game object is written as one log line, tag "Unity", that the example and the tests read back.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String objectName, String methodName, String message) {
        Log.i("Unity", objectName + "." + methodName + "(" + message + ")");
    }
}
