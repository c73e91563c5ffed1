/*
 * Application subclass that installs MultiDex once the base context is attached. Its onCreate
 * logs, runs the DexBridge hook, and then reaches Application.onCreate through a static wrapper
 * and the private super$onCreate bridge.
 */
package com.velvitix.match3.free.games.android;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class MyApplication extends Application {
    /**
     * A static method cannot call super itself, so it goes through the instance's super$onCreate.
     */
    public static void safedk_MyApplication_onCreate_514fefcfa3b5324efe4a83eeb8c44cae(MyApplication application) {
        System.out.println("MyApplication--onCreate");
        application.super$onCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after the base context is attached and before onCreate, so classes in secondary dex
        // files can load from then on.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/velvitix/match3/free/games/android/MyApplication;->onCreate()V");
        // The hook runs before the framework Application.onCreate.
        DexBridge.appClassOnCreateBefore(this);
        safedk_MyApplication_onCreate_514fefcfa3b5324efe4a83eeb8c44cae(this);
    }

    private void super$onCreate() {
        super.onCreate();
    }
}
