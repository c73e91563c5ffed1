/*
 * Wraps SystemClock.elapsedRealtime, the milliseconds since boot including deep sleep.
 */
package com.velvitix.match3.free.games.android;

import android.os.SystemClock;

public class LocalTimeHandler {
    private static long getElapsedRealtime(){
        return SystemClock.elapsedRealtime();
    }
}
