/*
 * Keeps the mode and four time settings of one alarm device in a SharedPreferences file of its
 * own. The constructor loads all five values into fields once. The getters and setters work only
 * on those fields. saveConfigData writes all five back, so a change made through a setter is lost
 * unless saveConfigData is called before the object is dropped.
 */
package com.galmevo.acoustoopticalarm.impl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p>声光报警器配置的本地数据结构辅助类</p>
 *
 */

public class AcoustoopticAlarmConfigLocHelper {
    // 声光报警器配置文件名和关键字
    private static final String DF_CONFIG_FILE_NAME = "config_";
    /**
     * Keys inside the per-device file; renaming one makes previously saved values unreadable and
     * the defaults come back.
     */
    private static final String DF_CONFIG_KEY_MODE = "alarm.config.mode";
    private static final String DF_CONFIG_KEY_ONCE_TIME = "alarm.config.once_time";
    private static final String DF_CONFIG_KEY_TOTAL_TIME = "alarm.config.total_time";
    private static final String DF_CONFIG_KEY_ON_TIME = "alarm.config.on_time";
    private static final String DF_CONFIG_KEY_OFF_TIME = "alarm.config.off_time";

    /**
     * Default for the once, total, on and off times when a key has never been saved; the mode
     * defaults to 0 instead.
     */
    private static final int DF_TIME = 5;

    private SharedPreferences mSharedPf = null;

    private int mAlarmMode;
    private int mOnceTime;
    private int mTotalTime;
    private int mOnTime;
    private int mOffTime;

    public AcoustoopticAlarmConfigLocHelper(Context context, long klwkId) {
        // The file name is the prefix followed by the id, e.g. id 42 gives "config_42", so each
        // device id has its own stored set; mode 0 is Context.MODE_PRIVATE.
        this.mSharedPf = context.getSharedPreferences(DF_CONFIG_FILE_NAME + klwkId, 0);

        // Values are read only here, so a later save by another instance for the same id is not
        // seen by this one.
        mAlarmMode = mSharedPf.getInt(DF_CONFIG_KEY_MODE, 0);
        mOnceTime = mSharedPf.getInt(DF_CONFIG_KEY_ONCE_TIME, DF_TIME);
        mTotalTime = mSharedPf.getInt(DF_CONFIG_KEY_TOTAL_TIME, DF_TIME);
        mOnTime = mSharedPf.getInt(DF_CONFIG_KEY_ON_TIME, DF_TIME);
        mOffTime = mSharedPf.getInt(DF_CONFIG_KEY_OFF_TIME, DF_TIME);
    }

    public int getAlarmMode() {
        return mAlarmMode;
    }

    public int getAlarmOffTime() {
        return mOffTime;
    }

    public int getAlarmOnTime() {
        return mOnTime;
    }

    public int getAlarmOnceTime() {
        return mOnceTime;
    }

    public int getAlarmTotalTime() {
        return mTotalTime;
    }

    /**
     * Each value goes through its own editor and apply, which queues the write asynchronously, so
     * the five keys are written separately rather than as one batch.
     */
    public void saveConfigData() {
        mSharedPf.edit().putInt(DF_CONFIG_KEY_MODE, mAlarmMode).apply();
        mSharedPf.edit().putInt(DF_CONFIG_KEY_ONCE_TIME, mOnceTime).apply();
        mSharedPf.edit().putInt(DF_CONFIG_KEY_TOTAL_TIME, mTotalTime).apply();
        mSharedPf.edit().putInt(DF_CONFIG_KEY_ON_TIME, mOnTime).apply();
        mSharedPf.edit().putInt(DF_CONFIG_KEY_OFF_TIME, mOffTime).apply();
    }

    /**
     * Setters change only the in-memory copy; nothing reaches storage until saveConfigData.
     */
    public void setAlarmMode(int mAlarmMode) {
        this.mAlarmMode = mAlarmMode;
    }

    public void setAlarmOffTime(int mOffTime) {
        this.mOffTime = mOffTime;
    }

    public void setAlarmOnTime(int mOnTime) {
        this.mOnTime = mOnTime;
    }

    public void setAlarmOnceTime(int mOnceTime) {
        this.mOnceTime = mOnceTime;
    }

    public void setAlarmTotalTime(int mTotalTime) {
        this.mTotalTime = mTotalTime;
    }
}
