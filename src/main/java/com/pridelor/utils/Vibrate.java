/*
 * Plays one-shot or patterned vibrations on the device's default vibrator. Every method resolves
 * the vibrator the same way: through VibratorManager from API 31, and through the legacy vibrator
 * service below it. The two play methods return without vibrating when the hardware has no
 * vibrator. From API 26 they build a VibrationEffect and pass the caller's amplitude only when the
 * vibrator supports amplitude control. Earlier versions fall back to the timing-only vibrate
 * calls.
 */
package com.pridelor.utils;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

public class Vibrate
{


    /**
     * Reports whether the default vibrator exists, using the same API level split as the play
     * methods.
     */
    public static boolean hasVibrator(Context context)
    {

        Vibrator vibrator;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        else {
            VibratorManager vibratorManager = (VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            vibrator = vibratorManager.getDefaultVibrator();
        }
        //判断是否支持振动
        if (!vibrator.hasVibrator()) {
            return false;
        }
        return true;

    }

    /**
     * 震动单次
     *
     * @param milliseconds 震动多久
     * @param amplitude    振幅 [1-255]
     */
    public static void playSingleVibrate(Context context, int milliseconds, int amplitude)
    {

        // Resolved exactly as in hasVibrator.
        Vibrator vibrator;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        else
        {
            VibratorManager vibratorManager = (VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
             vibrator = vibratorManager.getDefaultVibrator();
        }
        //判断是否支持振动
        if (!vibrator.hasVibrator()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0的震动
            // Without amplitude control the requested amplitude is dropped in favour of the system
            // default strength.
            vibrator.vibrate(
                    vibrator.hasAmplitudeControl() ? VibrationEffect.createOneShot(milliseconds, amplitude) : VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            // Before API 26 only the duration is used and amplitude is ignored.
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * 循环震动
     *
     * @param p1Milliseconds 震动1 的时长
     * @param p2Milliseconds 停顿2 的时长
     * @param repeat         循环次数
     * @param amplitude      振幅 [1-255]
     */
    public static void playWaveVibrate(Context context,
                                       int p1Milliseconds,
                                       int p2Milliseconds, int repeat, int amplitude) {

        Vibrator vibrator;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        else
        {
            VibratorManager vibratorManager = (VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            vibrator = vibratorManager.getDefaultVibrator();
        }
        //判断是否支持振动
        if (!vibrator.hasVibrator()) {
            return;
        }
        // Index 0 is a zero start delay. Odd indices vibrate p1Milliseconds at amplitude, and even
        // ones pause p2Milliseconds. For example, repeat=2, p1=100, p2=50 and amplitude=128 give
        // pattern {0,100,50,100} and amplitudes {0,128,0,128}, which is two buzzes. A negative
        // repeat throws NegativeArraySizeException.
//震动与停顿的时间
        long[] pattern = new long[repeat * 2]; // 必须是偶数
//叠加震动强度
        int[] amplitudes = new int[repeat * 2]; // 必须是偶数
        // Both arrays have length repeat*2, so repeat=0 gives empty arrays and no vibrate or pause
        // slots.
        for (int i = 0; i < repeat * 2; i++) {
            if (i == 0) {
                amplitudes[i] = 0;
                pattern[i] = 0;
            } else {
                if (i % 2 == 0) { //偶数停顿
                    pattern[i] = p2Milliseconds;
                    amplitudes[i] = 0;
                } else { //奇数震动
                    pattern[i] = p1Milliseconds;
                    amplitudes[i] = amplitude;
                }
            }
        }

        // The repeat parameter only sizes the arrays; the waveform repeat index passed here is -1,
        // so the whole pattern plays once rather than looping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0的循环震动 repeat=-1 表示不循环
            // Without amplitude control the amplitudes array is dropped, so odd slots vibrate at
            // default strength and even slots stay silent by timing alone.
            vibrator.vibrate( //必须先兼容有无振幅控制
                    vibrator.hasAmplitudeControl() ?
                            VibrationEffect.createWaveform(pattern, amplitudes, -1) :
                            VibrationEffect.createWaveform(pattern, -1));
        } else {
            // Before API 26 only the timings are used, so amplitude has no effect.
            vibrator.vibrate(pattern, -1);
        }
    }
}
