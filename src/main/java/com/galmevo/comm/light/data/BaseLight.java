/*
 * Holds the state every lamp type shares (lamp type, power, power delay, mode ID and a flag byte),
 * plus constants for mode IDs, cold values, colour values, delay levels and flag bits. Each
 * subclass adds its own channel objects, redefines memberSequence as these six names followed by
 * its own, and redefines clone to copy those objects after this class's shallow copy.
 * getColdValueByModeId and isRGBMode read only the mode ID: the first maps the bright and warm
 * mode IDs to a cold value, and the second reports any other non-zero mode as colour.
 */
package com.galmevo.comm.light.data;

public class BaseLight implements Cloneable {
    /** 暖光色温下的值(冷光色温的指数) */
    public static final byte COLD_MIN_VALUE = 0;
    /** 中性冷暖 */
    public static final byte LIGHT_MODECOLD_NEUTER = 50;
    /** 暖光 */
    public static final byte LIGHT_MODECOLD_WARM = 0;
    /** 白光 */
    public static final byte LIGHT_MODECOLD_WHITE = 100;
    /** 冷光色温下的值(冷光色温的指数) */
    public static final byte COLD_MAX_VALUE = 100;
    /** 最小亮度值(亮度指数) */
    public static final byte LIGHT_MIN_VALUE = 1;
    /** 最大亮度值(亮度指数) */
    public static final byte LIGHT_MAX_VALUE = 100;
    /** 灯具类型 */
    public byte mLampType;
    /** 开关状态 */
    public boolean mPower;
    /** 开关延时 */
    public byte mPowerDelay;
    /** 是否支持开关延时 */
    public boolean mIsSupportPowerDelay;
    /** 模式ID */
    public byte mModeId;
    /** 标志位 */
    public byte mFlag;
    /**
     * Basic mode IDs 1 to 6 are kept apart from the fixed white-light IDs 7 to 11 declared further
     * down.
     */
    public static final byte LIGHT_MODE_LIGHT = 1;
    public static final byte LIGHT_MODE_MOONLIGHT = 2;
    public static final byte LIGHT_MODE_READ = 3;
    public static final byte LIGHT_MODE_COLD = 4;
    public static final byte LIGHT_MODE_WARM = 5;
    public static final byte LIGHT_MODE_CHARM = 6;
    /**
     * Several IDs in this block share numbers: 65, 66, 67 and 68 each appear under two names. A
     * check of mModeId against one of those names therefore also matches the other.
     */
    public static final byte LIGHT_MODE_PART = 67;
    /** 多渐变模式 */
    public static final byte LIGHT_MODE_PROFUSION = 68;
    /** ==========智能模式========== */
    /** 清晨 */
    public static final int LIGHT_MODE_QINGCHEN = 65;
    /** 入睡 */
    public static final int LIGHT_MODE_RUSHUI = 66;
    /** 思考 */
    public static final byte LIGHT_MODE_THINK = 66;
    /** 电影 */
    public static final int LIGHT_MODE_DIANYING = 67;
    /** 聚会 */
    public static final int LIGHT_MODE_JUHUI = 68;
    /** 游戏 */
    public static final int LIGHT_MODE_YOUXI = 14;
    /** 阅读 */
    public static final int LIGHT_MODE_YUEDU = 13;
    /** 照明 */
    public static final int LIGHT_MODE_ZHAOMING = 12;
    /**
     * Declared as byte, while the smart-mode constants that share its number (65) are int. Both
     * compare equal to a byte mModeId through numeric promotion.
     */
    public static final byte LIGHT_MODE_COSPLA = 65;
    /** 霓虹 */
    public static final byte LIGHT_MODE_NEON = 70;
    /** 自动 */
    public static final byte LIGHT_MODE_AUTO = 71;
    /** 随机 */
    public static final byte LIGHT_MODE_RANDOM = 72;
    /**
     * 69 sits between LIGHT_MODE_PROFUSION (68) and LIGHT_MODE_NEON (70).
     */
    public static final byte LIGHT_MODE_TIME = 69;
    /** 彩光渐变模式ID */
    public static final byte LIGHT_MODE_RGB_FADE = 87;
    /** 彩光闪烁模式ID */
    public static final byte LIGHT_MODE_RGB_FLASH = 88;
    /** 彩带灯智能模式-渐变模式 */
    public static final byte LIGHT_MODE_QICAI_FADE = 89;
    /** 彩带灯智能模式-闪烁模式 */
    public static final byte LIGHT_MODE_QICAI_FLASH = 85;
    /** 彩带灯智能模式-频闪模式 */
    public static final byte LIGHT_MODE_QICAI_STROBE = 86;

    /** 彩带灯智能模式-自动模式 */
    public static final byte LIGHT_MODE_QICAI_AUTO = 90;
    /** 彩带灯数据存储数组类型-随机模式 */
    public static final int ORIG_TYPE_RANDOM_MODE = 0x01;
    /** 夜灯模式ID */
    public static final byte LIGHT_MODE_NIGHT_MODEID = 8;
    /** 中性光模式ID */
    public static final byte LIGHT_MODE_ZHONGXING_MODEID = 9;
    /** 冷光模式ID */
    public static final byte LIGHT_MODE_BRIGHT_MODEID = 10;
    /** 暖光模式ID */
    public static final byte LIGHT_MODE_WARM_MODEID = 11;
    /** 彩光模式ID */
    public static final byte LIGHT_MODE_RGB_MODEID = 7;
    /** 阅读模式冷光值 */
    public static final byte LIGHT_COLD_READ = 50;
    /** 普通模式冷光值 */
    public static final byte LIGHT_COLD_NORMAL = 94;
    /** 游戏模式冷光值 */
    public static final byte LIGHT_COLD_GAME = 6;
    /** 阅读模式色值 */
    public static final int LIGHT_COLOR_VALUE_READ = 16765347;
    /** 游戏模式色值 */
    public static final int LIGHT_COLOR_VALUE_GAME = 16760950;
    /** 普通模式色值 */
    public static final int LIGHT_COLOR_NORMAL = 16772320;
    /** 各模式对应的色值 */
    public static final int LIGHT_MODE_COLOR_BRIGHT = 16777215;
    public static final int LIGHT_MODE_COLOR_COLD = 1960374;
    public static final int LIGHT_MODE_COLOR_CUTE = 15753874;
    public static final int LIGHT_MODE_COLOR_MOONLIGHT = 3754411;
    public static final int LIGHT_MODE_COLOR_READ = 16764224;
    public static final int LIGHT_MODE_COLOR_WARM = 15897361;
    /** 灯光延时关闭值 */
    public static final int POWER_DELAY_VALUE_OFF = 0;
    /** 灯光延时关闭值（低档） */
    public static final int POWER_DELAY_VALUE_LOW = 8;
    /** 灯光延时关闭值（中档） */
    public static final int POWER_DELAY_VALUE_MID = 12;
    /** 灯光延时关闭值（高档） */
    public static final int POWER_DELAY_VALUE_HIGH = 20;

    /** 标志位：灯光转接 */
    public static final byte FLGAS_USE_DA = 0x01;
    /** 标志位：灯光当前状态信息 */
    public static final byte FLAGS_DATA = 0x02;
    /** 标志位：电源故障 */
    public static final byte FLAGS_POWER_FAULT = 0x04;
    /** 标志位：当前灯光分段使用 */
    public static final byte FLAGS_FENDUAN = 0x10;
    /** 标志位：当前灯光体验模式 */
    public static final byte FLAGS_OFF_JY = 0x20;
    /** 标志位：当前灯光已锁定 */
    public static final byte FLAGS_LIGHT_LOCK = (byte)0x40;

    /** 原始数据 */
    public int[] mOriginalData;

    /** 填充成员变量序列 */
    public static String[] memberSequence() {
        // A new array is built on each call, so a caller may change it freely. The order of names
        // is the order used to fill fields by name. Because the method is static, each subclass's
        // version hides this one rather than overriding it, so it must be called on the concrete
        // class.
        return new String[] {
                "mPower",
                "mModeId",
                "mFlag",
                "mIsSupportPowerDelay",
                "mPowerDelay",
                "mLampType"
        };
    }

    /**
     * 根据模式ID获取冷光值
     *
     * @param modeId
     *            ID
     * @return 冷光值
     */
    public static byte getColdValueByModeId(byte modeId) {
        // Examples: modeId 10 gives 100 and modeId 11 gives 0. Any other ID, including night 8,
        // neutral 9, colour 7 and 0, falls through to 50.
        if (modeId == LIGHT_MODE_BRIGHT_MODEID) {
            // This is the same number, 100, as COLD_MAX_VALUE and LIGHT_MODECOLD_WHITE.
            return LIGHT_MAX_VALUE;
        } else if (modeId == LIGHT_MODE_WARM_MODEID) {
            return LIGHT_MODECOLD_WARM;
        }
        return LIGHT_MODECOLD_NEUTER;
    }

    @Override
    public BaseLight clone() throws CloneNotSupportedException {
        // Object.clone copies the fields one by one, so mOriginalData stays the same array in both
        // copies. Subclasses replace their own channel objects after this call. Because the class
        // implements Cloneable, Object.clone does not throw here.
        return (BaseLight) super.clone();
    }

    public byte getFlag() {
        return mFlag;
    }
    public byte getLampType() {
        return mLampType;
    }
    public byte getModeId() {
        return mModeId;
    }
    public boolean getPower() {
        return mPower;
    }

    public boolean isRGBMode(){
        // Examples: 87 and 7 give true, 9 gives false, and 0 (no mode set) gives false.
        return (mModeId != LIGHT_MODE_NIGHT_MODEID && mModeId != LIGHT_MODE_ZHONGXING_MODEID
                && mModeId != LIGHT_MODE_BRIGHT_MODEID && mModeId != LIGHT_MODE_WARM_MODEID && mModeId != 0);
    }

    public boolean isSupportPowerDelay() {
        return mIsSupportPowerDelay;
    }

    public void setFlag(byte flag) {
        this.mFlag = flag;
    }

    public void setModeId(byte modeId) {
        this.mModeId = modeId;
    }

    public void setPower(boolean power) {
        this.mPower = power;
    }

    public void setPowerDelay(byte powerDelay) {
        this.mPowerDelay = powerDelay;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The label "lightType" prints mLampType. mPowerDelay and mOriginalData are not included
        // in the text.
        builder.append("lightType=").append(mLampType);
        builder.append(",power=").append(getPower());
        builder.append(",modeId=").append(mModeId);
        builder.append(",flag=").append(mFlag);
        builder.append(",isSupportPowerDelay=").append(mIsSupportPowerDelay);

        return builder.toString();
    }
}
