package com.galmevo.heatvalve.data;

/**
 * Set temperatures run from HTVL_TEMP_MIN to HTVL_TEMP_MAX in HTVL_TEMP_STEP steps, which is (30.5
 * - 4.5) / 0.5 + 1 = 53 values.
 */
public class ClibMcbHeatValve implements Cloneable {
    /**温控阀手动模式*/
    public static final byte MODE_MANUAL = 0;
    /**温控阀自动模式*/
    public static final byte MODE_AUTO = 1;

    /**温控阀最大温度*/
    public final static float HTVL_TEMP_MAX = (float)30.5;
    /**温控阀最小温度*/
    public final static float HTVL_TEMP_MIN = (float)4.5;
    /**温控阀设置温度关机*/
    public static short HTVL_TEMP_OFF = (short)(-1);
    /**温控阀设置温度开机*/
    public final static float HTVL_TEMP_ON = (float)5.0;
    /**温度精度*/
    public final static float HTVL_TEMP_RATE = 10;
    /**设置温度步长*/
    public final static float HTVL_TEMP_STEP = (float)0.5;

    /**
     * 模式
     * <pre>
     * <b>{@link #MODE_MANUAL} 0x00 手动</b><br>
     *
     * <b>{@link #MODE_AUTO} 0x01 自动</b>
     * </pre>
     */
    public byte                     mMode;
    /**
     * 是否开启童锁功能
     * <pre>
     * <b>false 关</b><br>
     * <b>true 开</b>
     * </pre>
     */
    public boolean                  mChildLock;
    /**电池状态*/
    public byte                     mBattery;
    /**当前温度*/
    public short                    mCurrentTemp;
    /**手动模式时的设置温度信息*/
    public ClibHeatValveTemp        mHeatValveTemp;
    /**自动模式时的时间日期信息*/
    public ClibHeatValveDate        mHeatValveDate;
    /**
     * 窗口功能状态
     * <pre>
     * <b>false: 该功能已关闭</b><br>
     * <b>true: 该功能已开启</b>
     * </pre>
     */
    public boolean                    mWindowFun;
    /**
     * 窗口开启信息
     * <pre>
     * <b>true：窗口开启</b><br>
     * <b>false ：窗口关闭</b>
     * </pre>
     */
    public boolean                    mWindowOpen;

    /**
     * Field names in fill order; keep this list in step with the fields when adding or renaming
     * one.
     */
    public static String[] memberSequence() {
        return new String[] {"mMode", "mChildLock", "mBattery", "mCurrentTemp", "mHeatValveTemp", "mHeatValveDate", "mWindowFun", "mWindowOpen"};
    }

    @Override
    protected ClibMcbHeatValve clone() throws CloneNotSupportedException {
        // Only the temperature and date objects need their own copies, since every other field is
        // a primitive.
        ClibMcbHeatValve heatValve = (ClibMcbHeatValve) super.clone();
        heatValve.mHeatValveDate = mHeatValveDate == null ? null : mHeatValveDate.clone();
        heatValve.mHeatValveTemp = mHeatValveTemp == null ? null : mHeatValveTemp.clone();
        return heatValve;
    }
}
