/*
 * Starts device vibration through the system Vibrator service, for either a single duration or a
 * pattern; nothing happens when the service is absent.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动工具。
 */
public class VibratorUtil {

    public static void Vibrate(Context context, long milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vib != null) {
            vib.vibrate(milliseconds);
        }
    }

    /**
     * @param pattern 停止、震动交替的时长
     * @param isRepeat 是否重复
     */
    public static void Vibrate(Context context, long[] pattern, boolean isRepeat) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vib != null) {
            // Repeat index 1 loops from the pattern's second entry until cancelled, and -1 plays
            // once; with {20, 20, 50, 50} that is wait 20, vibrate 20, wait 50, vibrate 50.
            vib.vibrate(pattern, isRepeat ? 1 : -1);
        }
    }
}
