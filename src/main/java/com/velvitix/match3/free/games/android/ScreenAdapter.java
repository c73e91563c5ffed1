/*
 * Detects whether the screen has a notch using vendor-specific probes chosen by device brand, and
 * caches the answer in a static flag. init runs detection and stores the result, which
 * GetHasNotchInScreen later reads. Until init has run, that getter reports false. Each probe
 * catches every Throwable, so unknown devices, missing vendor classes and errors all give false
 * instead of throwing.
 */
package com.velvitix.match3.free.games.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class ScreenAdapter {

  /**
   * Shared by all instances and written only by init.
   */
  static Boolean isSpecialShape = false;
  public static void init(Activity context) {

    isSpecialShape = hasNotchInScreen(context);

    Log.d("isSpecialShape:",isSpecialShape.toString());
  }
  /**
   * An instance method over static state, so callers need an instance, but every instance returns
   * the same cached value.
   */
  public boolean GetHasNotchInScreen(){
    Log.d("GetHasNotchInScreen:",isSpecialShape.toString());
    return isSpecialShape;
  }
  /**
   * Returns the running platform's API level.
   */
  public int GetAndroidVersion(){
    return Build.VERSION.SDK_INT;
  }
  //////判断Android 手机是否是刘海屏
  public static boolean hasNotchInScreen(Context context) {
    boolean ret = false;
    switch (getDeviceBrand()) {
      case "Xiaomi": // 小米
        ret = hasNotchInScreenXiaomi(context);
        break;
      case "HUAWEI": // 华为
        ret = hasNotchInScreenHuawei(context);
        break;
      case "OPPO":
        ret = hasNotchInScreenOppo(context);
        break;
      case "vivo":
        ret = hasNotchInScreenVivo(context);
        break;
      case "samsung":
        ret = hasNotchInScreenSamsung(context);
        break;
    }
    return ret;
  }

  static String getDeviceBrand(){
    String brand = Build.BRAND;
    Log.d("SA","brand："+ brand);
    return brand;
  }
  /**
   * OPPO 判断是否有刘海屏
   */
  static boolean hasNotchInScreenOppo(Context context) {
    try {
      PackageManager packageManager = context.getPackageManager();
      // Checks a vendor system feature through the platform PackageManager API, with no
      // reflection.
      return packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    } catch (Throwable e) { // Exception
      return false;
    }
  }

  /**
   * vivo 判断是否有刘海屏
   */
  static boolean hasNotchInScreenVivo(Context context) {
    try {
      // Loads the vendor class reflectively and invokes its static isFeatureSupport(int) with the
      // fixed flag; the receiver argument is ignored for a static method.
      ClassLoader classLoader = context.getClassLoader();
      @SuppressWarnings("rawtypes")
      Class FtFeature = classLoader.loadClass("android.util.FtFeature");
      @SuppressWarnings("unchecked")
      Method method = FtFeature.getMethod("isFeatureSupport", int.class);
      return (boolean) method.invoke(FtFeature, 0x00000020);
    } catch (ClassNotFoundException e) {
      // A missing class or method means the device lacks this vendor API; each case logs and falls
      // through to false.
      Log.e("SA","hasNotchInScreen ClassNotFoundException");
    } catch (NoSuchMethodException e) {
      Log.e("SA","hasNotchInScreen NoSuchMethodException");
    } catch (Exception e) {
      Log.e("SA","hasNotchInScreen Exception");
    } catch (Throwable e) { // Exception
      // Errors, which the Exception catch does not take, also yield false.
      return false;
    }
    return false;
  }

  /**
   * HUAWEI 判断是否有刘海屏
   */
  @SuppressWarnings("JavaReflectionMemberAccess")
  static boolean hasNotchInScreenHuawei(Context context) {
    try {
      ClassLoader classLoader = context.getClassLoader();
      @SuppressWarnings("rawtypes")
      Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
      @SuppressWarnings("unchecked")
      Method method = HwNotchSizeUtil.getMethod("hasNotchInScreen");
      // Calls the vendor's static no-argument method and returns its boolean directly.
      return (boolean) method.invoke(HwNotchSizeUtil);
    } catch (ClassNotFoundException e) {
      Log.e("SA","hasNotchInScreen ClassNotFoundException");
    } catch (NoSuchMethodException e) {
      Log.e("SA","hasNotchInScreen NoSuchMethodException");
    } catch (Exception e) {
      Log.e("SA","hasNotchInScreen Exception");
    } catch (Throwable e) {
    } // Exception
    return false;
  }

  /**
   * 小米 判断是否有刘海屏
   */
  static boolean hasNotchInScreenXiaomi(Context context) {
    try {
      ClassLoader classLoader = context.getClassLoader();
      @SuppressWarnings("rawtypes")
      Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
      //参数类型
      @SuppressWarnings("unchecked")
      Class[] paramTypes = new Class[2];
      paramTypes[0] = String.class;
      paramTypes[1] = int.class;
      // SystemProperties.getInt(String, int) is hidden platform API, so it is looked up by
      // reflection.
      Method getInt = SystemProperties.getMethod("getInt", paramTypes);
      //参数
      Object[] params = new Object[2];
      params[0] = "ro.miui.notch";
      // The default 0 is returned when the property is absent, so only a stored 1 counts: 1 gives
      // true, 0 or unset gives false.
      params[1] = 0;
      return (int) getInt.invoke(SystemProperties, params) == 1;
    } catch (ClassNotFoundException e) {
      Log.e("SA","hasNotchInScreen ClassNotFoundException");
    } catch (NoSuchMethodException e) {
      Log.e("SA","hasNotchInScreen NoSuchMethodException");
    } catch (Exception e) {
      Log.e("SA","hasNotchInScreen Exception");
    } catch (Throwable e) {
    } // Exception
    return false;
  }

  /**
   * 三星 判断是否有刘海屏
   */
  static boolean hasNotchInScreenSamsung(Context context) {
    try {
      boolean ret = false;
      Resources resources = context.getResources();
      // getIdentifier returns 0 when the framework has no such string resource, which leaves spec
      // null and the result false; any non-empty cutout spec counts as a notch.
      int resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
      String spec = null;
      if (resourceId > 0) {
        spec = resources.getString(resourceId);
      }
      if (spec != null && !TextUtils.isEmpty(spec)) {
        ret = true;
      }
      return ret;
    } catch (Exception e) {
      Log.w("SA","Can not update hasDisplayCutout. " + e.toString());
    } catch (Throwable e) {
    } // Exception
    return false;
  }
}
