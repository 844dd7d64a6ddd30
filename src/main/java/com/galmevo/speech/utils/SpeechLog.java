/*
 * Sends messages to android.util.Log under one fixed tag, with a global on/off switch, and times
 * intervals between startTick and printTimeCost. The timer is one static field shared by all
 * callers, and printTimeCost resets it to 0.
 */
package com.galmevo.speech.utils;

import android.util.Log;

public class SpeechLog {
    private static final String TAG = "SpeechLog";
    private static long startTime = 0;
    /**
     * When this is false, e, i and d drop their messages, and printTimeCost logs nothing.
     */
    private static boolean enable = true;
    public static void e(String msg) {
        if (enable) {
            Log.e(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (enable) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (enable) {
            Log.d(TAG, msg);
        }
    }

    public static void startTick() {
        startTime = System.currentTimeMillis();
    }

    public static void printTimeCost() {
        d("time cost:" + (System.currentTimeMillis() - startTime));
        startTime = 0;
    }

    public static void setEnable(boolean pEnable) {
        enable = pEnable;
    }
}
