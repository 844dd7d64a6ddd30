package com.galmevo.wukit.tools.system;

import android.content.Context;
import android.os.Vibrator;

import com.galmevo.wukit.ShareData;

public class VibratorUtil {

    private Vibrator getVibrator(Context context) {
        // The service is always fetched through the application context of whatever context is
        // passed.
        Vibrator v = (Vibrator) context.getApplicationContext().getSystemService(
                Context.VIBRATOR_SERVICE);
        return v;
    }

    private VibratorUtil() {
    }

    static VibratorUtil newInstance() {
        return new VibratorUtil();
    }

    /**
     * 震动
     *
     * @param milliseconds 震动时长，单位毫秒
     */
    public void Vibrate(long milliseconds) {
        // This falls back to the shared application context held in ShareData.
        Vibrate(ShareData.sAppContext, milliseconds);
    }

    /**
     * 震动
     *
     * @param context      上下文
     * @param milliseconds 震动时长，单位毫秒
     */
    public void Vibrate(Context context, long milliseconds) {
        getVibrator(context).vibrate(milliseconds);

    }

    /**
     * 震动
     *
     * @param pattern 震动（振动）时间的长短依次为（延时时间，震动时间，延时时间，震动时间，延时时间……）单位毫秒
     * @param isRepeat 是否重复震动（从pattern下标1处开始重复）
     */
    public void Vibrate(long[] pattern, boolean isRepeat) {
        Vibrate(ShareData.sAppContext, pattern, isRepeat);
    }

    /**
     * 震动
     *
     * @param context 上下文
     * @param pattern 震动（振动）时间的长短依次为（延时时间，震动时间，延时时间，震动时间，延时时间……）单位毫秒
     * @param isRepeat 是否重复震动（从pattern下标1处开始重复）
     */
    public void Vibrate(Context context, long[] pattern, boolean isRepeat) {
        // -1 plays the pattern once. A repeat index keeps it looping until the vibrator is
        // cancelled.
        getVibrator(context).vibrate(pattern, isRepeat ? 1 : -1);
    }

}
