/*
 * A period during which a rule is enabled: start and end minutes of the day plus a week value, all
 * stored in UTC and converted by the local getters and setters. The version field selects the json
 * form. Version 1 uses the "set_value" array with no week, and version 2 uses "period" plus
 * "week". Each getter returns null for the other version, so fastjson leaves that key out.
 * LnkgCustomRule deep-copies periods by serialization.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.CloneUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;

/**
 * 生效周期时间
 */
public class LnkgEnablePeriod implements Serializable {
    private static final long serialVersionUID = CloneUtil.serialVersionUID();

    /**
     * 生效周期
     */
    public static final String KEY_ENABLE_PERIOD = "enable_period";

    /**
     * 周期时间段
     */
    public static final String KEY_PERIOD = "period";

    /**
     * 周期的星期
     */
    public static final String KEY_WEEK = "week";

    /**
     * 周期版本 1
     */
    static final int VERSION_1 = 1;

    /**
     * 周期版本 2
     */
    static final int VERSION_2 = 2;

    /**
     * 一天中的最小时刻 (分钟)
     */
    public static final int MIN_TIME_MINUTE = 0;

    /**
     * 一天中的最大时刻 (分钟)
     */
    public static final int MAX_TIME_MINUTE = 23 * 60 + 59;

    /**
     * 默认周一到周日
     */
    public static final int DEF_WEEK_ALL = 0x7F;

    /**
     * 周期的开始时间
     */
    public static final int START_MINUTE_INDEX = 0;

    /**
     * 周期的结束时间
     */
    public static final int END_MINUTE_INDEX = 1;

    /**
     * 生效周期的开始时刻, UTC
     */
    private int mStartMinute;

    /**
     * 生效周期的结束时间, UTC
     */
    private int mEndMinute;

    /**
     * 周期的星期, UTC
     */
    private int mWeek;

    /**
     * 周期版本
     */
    private int mVersion;

    /**
     * Builds a version 2 period with every week bit set (0x7F), from local minute 0 to local
     * minute 1439, the last minute of a day.
     */
    @JSONField(serialize = false)
    public static LnkgEnablePeriod buildDefaultPeriod() {
        LnkgEnablePeriod enablePeriod = new LnkgEnablePeriod();
        enablePeriod.setLocalWeek(DEF_WEEK_ALL);
        enablePeriod.setLocalPeriodV2(MIN_TIME_MINUTE, MAX_TIME_MINUTE);
        return enablePeriod;
    }

    /**
     * Returns local values. doGetPeriod below returns the raw UTC values written to json.
     */
    private int[] doGetLocalPeriod() {
        return new int[]{getLocalStartMinute(), getLocalEndMinute()};
    }

    private int[] doGetPeriod() {
        return new int[]{mStartMinute, mEndMinute};
    }

    /**
     * Index 0 is the start and index 1 the end, both UTC minutes as found in json. The caller sets
     * the version: setPeriondV1 sets 1, and for "period" json it comes from setWeek.
     */
    private void doSetPeriod(JSONArray jsonPeriod) {
        mStartMinute = jsonPeriod.getIntValue(START_MINUTE_INDEX);
        mEndMinute = jsonPeriod.getIntValue(END_MINUTE_INDEX);
    }

    @JSONField(serialize = false)
    public int getLocalEndMinute() {
        return SysUtils.Time.daytimeUtc2Local(mEndMinute);
    }

    /**
     * Returns a new two-element array of local start and end, whichever version is stored.
     */
    @JSONField(serialize = false)
    public int[] getLocalPeriod() {
        if (mVersion == VERSION_1) {
            return doGetLocalPeriod();
        }
        return doGetLocalPeriod();
    }

    @JSONField(serialize = false)
    public int getLocalStartMinute() {
        return SysUtils.Time.daytimeUtc2Local(mStartMinute);
    }

    @JSONField(serialize = false)
    public int getLocalWeek() {
        // The conversion takes the stored UTC start minute along with the week bits.
        return SysUtils.Time.weekUtc2Local(mStartMinute, mWeek);
    }

    /**
     * "set_value" is written only for version 1. Otherwise null is returned, which fastjson omits
     * by default.
     */
    @JSONField(name = "set_value")
    public int[] getPeriodV1() {
        if (mVersion == VERSION_1) {
            return doGetPeriod();
        }
        return null;
    }

    @JSONField(name = KEY_PERIOD)
    public int[] getPeriodV2() {
        if (mVersion == VERSION_2) {
            return doGetPeriod();
        }
        return null;
    }

    @JSONField(serialize = false)
    int getVersion() {
        return mVersion;
    }

    /**
     * "week" is written only for version 2.
     */
    @JSONField(name = KEY_WEEK)
    public Integer getWeek() {
        if (mVersion == VERSION_2) {
            return mWeek;
        }
        return null;
    }

    @JSONField(serialize = false)
    public void setLocalEndMinute(int endMinute) {
        mEndMinute = SysUtils.Time.daytimeLocal2Utc(endMinute);
    }

    @JSONField(serialize = false)
    public void setLocalPeriodV2(int startMinute, int endMinute) {
        // Start is converted before end. The version becomes 2 even if the period was parsed from
        // V1 json.
        setLocalStartMinute(startMinute);
        setLocalEndMinute(endMinute);
        mVersion = VERSION_2;
    }

    @JSONField(serialize = false)
    public void setLocalStartMinute(int startMinute) {
        mStartMinute = SysUtils.Time.daytimeLocal2Utc(startMinute);
    }

    @JSONField(serialize = false)
    public void setLocalWeek(int localWeek) {
        // Converts using the start minute stored at the time of the call, so the UTC week bits
        // depend on the start set before it.
        int daytimeMinute = getLocalStartMinute();
        mWeek = SysUtils.Time.weekLocal2Utc(daytimeMinute, localWeek);
    }

    /**
     * Stores the values as given, with no local-to-UTC conversion. The week is cleared so it is
     * not carried over from a V2 period.
     */
    @JSONField(serialize = false)
    public void setPeriodV1(int startMinute, int endMinute) {
        mStartMinute = startMinute;
        mEndMinute = endMinute;
        mWeek = 0;
        mVersion = VERSION_1;
    }

    /**
     * Leaves the version unchanged; for V2 json the version is set by setWeek from the "week" key.
     */
    @JSONField(name = KEY_PERIOD)
    public void setPeriodV2(JSONArray period) {
        doSetPeriod(period);
    }

    @JSONField(name = "set_value")
    public void setPeriondV1(JSONArray period) {
        doSetPeriod(period);
        mVersion = VERSION_1;
    }

    @JSONField(name = KEY_WEEK)
    public void setWeek(int week) {
        // Setting a week marks the period as version 2, which also changes how a V1 period is
        // written.
        mWeek = week;
        mVersion = VERSION_2;
    }
}
