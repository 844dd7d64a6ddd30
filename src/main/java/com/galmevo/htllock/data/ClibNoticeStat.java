/*
 * Describes one lock notification type and which reminder options it supports: reminders,
 * do-not-disturb, message notice and phone notice. Every field is public and has a getter, but
 * only the reminder flag has a setter. The type codes run from 1 to 8.
 */
package com.galmevo.htllock.data;

/**
 * 智能门锁提醒类型
 * <p>
 * memberSequence 为字段顺序协议
 * </p>
 * */
public class ClibNoticeStat implements Cloneable {
    /* app通知 */
    public static final byte TYPE_NOTIFY_APP         = 1;
    /*开锁通知 */
    public static final byte TYPE_NOTIFY_LOCK_ONOFF  = 2;
    /* 低电压*/
    public static final byte TYPE_NOTIFY_LOW_AC      = 3;
    /*强拆报警 */
    public static final byte TYPE_NOTIFY_FORCE_LOCK  = 4;
    /*开关门通知*/
    public static final byte TYPE_NOTIFY_DOOR_UNLOCK = 5;
    /*尝试开锁*/
    public static final byte TYPE_NOTIFY_ERROR_PWD   = 6;
    /*劫持*/
    public static final byte TYPE_NOTIFY_HIJACK      = 7;
    public static final byte TYPE_NOTIFY_MANUAL      = 8;

    // 联动方式ID
    public byte mType;
    // 是否支持提醒
    public boolean mSupportRemind;
    // 是否支持免打扰
    public boolean mSupportNotTrouble;
    // 是否支持消息通知
    public boolean mSupportRemindMsg;
    // 是否支持电话通知
    public boolean mSupportRemindTel;

    public byte getType() {
        return mType;
    }

    public boolean isSupportRemind() {
        return mSupportRemind;
    }

    public boolean isSupportNotTrouble() {
        return mSupportNotTrouble;
    }

    public boolean isSupportRemindMsg() {
        return mSupportRemindMsg;
    }

    public boolean isSupportRemindTel() {
        return mSupportRemindTel;
    }

    public void setSupportRemind(boolean supportRemind) {
        this.mSupportRemind = supportRemind;
    }

    public ClibNoticeStat() {
    }

    /**
     * A shallow copy is a full copy here because every field is a primitive.
     */
    @Override
    protected ClibNoticeStat clone() throws CloneNotSupportedException {
        return (ClibNoticeStat) super.clone();
    }

    /**
     * The type comes first, then the four flags in the same order as the fields are declared.
     */
    public static String[] memberSequence() {
        return new String[] {"mType", "mSupportRemind", "mSupportNotTrouble", "mSupportRemindMsg", "mSupportRemindTel"};
    }
}
