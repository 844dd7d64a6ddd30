/*
 * Holds the parameters a linkage trigger applies to the light. mType selects which configured
 * group to use, mEnable gives the on/off state afterwards, and mConfigStat is the stored
 * configuration. clone() deep-copies mConfigStat so a copy can be edited independently.
 */
package com.galmevo.ledelight.data;

/** 触发后状态, 关联联动入参 */
public class LedeLightOnStat implements Cloneable {
    /** 有效 */
    public boolean mValid = false;
    public static final byte TYPE_ON_STAT_ON = 1;
    public static final byte TYPE_ON_STAT_SET = 2;
    public static final byte TYPE_ON_STAT_OFF = 3;
    /** 类型, 0-配置不变, 1-使用第一组参数, 2-使用第二组参数, 3-关, 2、3马上调配置 */
    public byte mType = 0;
    /** 打开第一组或第二组参数后的开关, 默认0-关, 1-开 */
    public boolean mEnable = false;

    /**
     * May be null. clone() and any reader must allow for that.
     */
    public LedeLightStat mConfigStat = null;

    /** 是否有效 */
    public boolean isValid() {
        return mValid;
    }
    /** 获取配置数据 */
    public LedeLightStat getConfigStat() {
        return mConfigStat;
    }
    /** 获取哪一组触发联动参数 */
    public byte getType() {
        return mType;
    }
    /** 设置哪一组触发联动参数 */
    public void setType(byte type) {
        this.mType = type;
    }
    /** 是否联动开灯 */
    public boolean isEnable() {
        return mEnable;
    }
    public void setEnable(boolean enable) {
        this.mEnable = enable;
    }
    public static String[] memberSequence() {
        return new String[] { "mValid", "mType", "mEnable", "mConfigStat" };
    }
    @Override
    public LedeLightOnStat clone() throws CloneNotSupportedException {
        LedeLightOnStat stat = (LedeLightOnStat) super.clone();
        stat.mConfigStat = mConfigStat == null ? null : mConfigStat.clone();
        return stat;
    }
}
