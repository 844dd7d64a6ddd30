package com.galmevo.camera2.ui.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>录像时间格式化工具类</p>
 *
 */
public class RecordTimeFormatUtil {
    /**
     * 小刻度间多少秒
     */
    public static final int SMALL_SCALE_CNT = 300;

    /**
     * 大刻度间多少秒
     */
    public static final int BIG_SCALE_CNT = 1800;

    /**
     * 显示文本的刻度间多少秒
     */
    public static final int TXT_SCALE_CNT = 7200;

    /**
     * 时间格式
     */
    public static final String FORMAT_TIME = "MM-dd HH:mm";

    /**
     * 时间格式-短
     */
    public static final String FORMAT_TIME_SHORT = "HH:mm";
    /**
     * 总共录像时间，录像时间是在当前时间之前的48小时
     */
    public static final int TOTAL_RECORED_TIME = 172800;

    /**
     * 一秒的毫秒数
     */
    public static final long SECOND_MILLS = 1000;

    /**
     * Both formatters are shared statically and use the device's default time zone.
     */
    static private SimpleDateFormat mFormatTime = new SimpleDateFormat(FORMAT_TIME);
    static private SimpleDateFormat mFormatShortTime = new SimpleDateFormat(FORMAT_TIME_SHORT);

    /**
     * <p>获取指定时间以当前时间为起点的短时间字符串</p>
     *
     * @param timeSec 指定时间
     * @param diff    时间偏移
     * @return 时间字符串
     */
    static public String getShortTime(int timeSec, int diff) {
        // The int seconds times the long SECOND_MILLS gives a long, so the millisecond value
        // cannot overflow int.
        return mFormatShortTime.format(new Date(getTime(timeSec, diff) * SECOND_MILLS));
    }

    /**
     * <p>获取指定时间以当前时间为起点的时间</p>
     *
     * @param timeSec 指定时间
     * @param diff    时间偏移
     * @return 时间（秒）
     */
    static public int getTime(int timeSec, int diff) {
        // The 48 h window is subtracted. For example, getTime(172800, 3600) returns 3600.
        return timeSec - TOTAL_RECORED_TIME + diff;
    }

    /**
     * <p>获取指定时间以当前时间为起点的时间字符串</p>
     *
     * @param timeSec 指定时间
     * @param diff    时间偏移
     * @return 时间字符串
     */
    static public String getTimeFormat(int timeSec, int diff) {
        return mFormatTime.format(new Date(getTime(timeSec, diff) * SECOND_MILLS));
    }
}
