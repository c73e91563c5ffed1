// Stand-in for SafeDK's application hook (outside code): plain, it only notes the call.
package com.safedk.android.internal;

import android.app.Application;

import com.safedk.android.utils.Logger;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
        Logger.d("appClassOnCreateBefore " + application.getClass().getName());
    }
}
