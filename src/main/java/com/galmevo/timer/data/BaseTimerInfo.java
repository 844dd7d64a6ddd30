/*
 * Holds the device-wide timer state shared by concrete timer info classes: the capacity, a
 * validity flag, computed next on/off execution points and the device handle. Subclasses supply
 * the timer list and support flags, while this base turns external type codes into ClibTimer
 * types, filters creatable types through isSupportType, and exposes the first two execution points
 * as the next on and off times. The handle must be stored with setDevHandle before set or delete
 * runs, since the native calls in ClibOnOffTimerInfo read it through getDevHandle and only
 * setDevHandle assigns it.
 */
package com.galmevo.timer.data;

import com.galmevo.timer.TimerInterface;

/**
 * 基础的定时器数据定义,这里定义了5种定时器，但是定时器支持的类型根据设备不同而不同，可参考{@link TimerInterface#convertTimerType(int)}
 * 建议在操作定时器之前{@link #convertTimerType 转换一下定时类型}
 * 表格显示如下
 * <table border=1>
 *      <tr><td>数值</td><td colspan="5">定时器类型</td></tr>
 *      <tr><td>0</td><td colspan="5">未定义</td>/tr>
 *      <tr><td>1</td><td colspan="5">定时开灯(定时单灯)</td></tr>
 *      <tr><td>2</td><td colspan="5">定时关灯(定时单灯)</td></tr>
 *      <tr><td>3</td><td colspan="2">周期定时(定时多灯、逢彩)</td><td colspan="3">伴随着必有开灯、关灯</td></tr>
 *      <tr><td>4</td><td colspan="2">周期定时</td><td colspan="3">带有提前开关的周期定时</td></tr>
 *      <tr><td>5</td><td colspan="5">提前开灯(单灯)</td></tr>
 * </table>
 */
public abstract class BaseTimerInfo implements TimerInterface, Cloneable {
    /**
     * 设备支持的最大定时器个数
     */
    public short mMaxCount;
    /**
     * 是否为合法的定时器信息
     */
    public boolean mValid;
    /**
     * 计算出来的开灯、关灯时间点
     */
    public ClibTimerExecPoint[] mExecTimePoint;

    /**
     * Lists the public fields in declared order; subclasses hide this with a longer array that
     * begins with the same three names.
     */
    public static String[] memberSequence() {
        return new String[]{"mMaxCount", "mValid", "mExecTimePoint" };
    }

    /**
     * 获取下次开灯点
     */
    public static final int EXEC_POINT_NEXT_ON = 0;
    /**
     * 获取下次关灯点
     */
    public static final int EXEC_POINT_NEXT_OFF = 1;
    /**
     * 获取表盘当前时针弧线为开灯的情况下第一次关灯的位置
     */
    public static final int EXEC_POINT_NEXT_CURVE_ON = 2;
    /**
     * 获取表盘当前时针弧线为关灯的情况下第一次开灯的位置
     */
    public static final int EXEC_POINT_NEXT_CURVE_OFF = 3;

    /**
     * 删除定时器，这里仅仅做为不同设备删除接口的实现，你应该调用{@link #timerDel(short)}
     * @param id 要删除的定时器id
     * @return 返回代码
     */
    public static native int jniMcbTimerDel(int handle, short id);

    /**
     * 设置定时器，这里仅仅做为不同设备设置定时器接口的实现，你应该调用{@link #timerSet(ClibTimer)}
     * @param ctrlInfo 定时器信息，跟{@code className}参数必须一致
     * @param className 这是{@link ClibTimer}的实现类名
     * @return 返回代码
     */
    public static native int jniWifiTimerSetV2(int handle, String className, ClibTimer ctrlInfo);
    /**
     * Versioned variants of the native set and delete entry points, all keyed by the device
     * handle.
     */
    public static native int jniWifiTimerSetV1(int handle, String className, ClibTimer ctrlInfo);
    public static native int jniWifiTimerDelV2(int handle, short id);
    public static native int jniWifiTimerDelV1(int handle, short id);

    /**
     * 添加定时器,这里仅仅做为不同设备添加定时器接口的实现，你应该调用{@link #timerSet(ClibTimer)}
     * @param ctrlInfo 定时器信息
     * @param className 这是{@link ClibTimer}的实现类名
     * @return 返回代码
     */
    public static native int jniMcbTimerSet(int handle, String className, ClibTimer ctrlInfo);

    @Override
    public BaseTimerInfo clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the exec point array and each point inside it
        // are cloned again to keep the copy independent.
        BaseTimerInfo timerInfo = (BaseTimerInfo) super.clone();

        if (mExecTimePoint != null) {
            timerInfo.mExecTimePoint = mExecTimePoint.clone();
            for (int i = 0; i < mExecTimePoint.length; ++i) {
                timerInfo.mExecTimePoint[i] = mExecTimePoint[i].clone();
            }
        }

        return timerInfo;
    }

    @Override
    public int maxTimerNum() {
        // An invalid info reports zero capacity regardless of mMaxCount.
        return mValid ? mMaxCount : 0;
    }

    @Override
    public short convertTimerType(int timerType) {
        // Maps external codes 1, 2 and 3 to TYPE_ON, TYPE_PERIOD_PLAN and TYPE_PERIOD_ADVANCE (1,
        // 3 and 4); any other input, including 0, yields TYPE_NONE. The inputs are numerically
        // equal to STYLE_ON_OFF, STYLE_PERIOD and STYLE_ADVANCE.
        int transType = ClibTimer.TYPE_NONE;
        switch (timerType) {
            // 转换为开灯定时
            case 1:
                transType = ClibTimer.TYPE_ON;
                break;
            // 转换为周期定时
            case 2:
                transType = ClibTimer.TYPE_PERIOD_PLAN;
                break;
            // 转换为带提前开关的周期定时
            case 3:
                transType = ClibTimer.TYPE_PERIOD_ADVANCE;
                break;
            default:
                break;
        }
        return (short) transType;
    }

    @Override
    public void setDevHandle(int handle) {
        mDevHandle = handle;
    }

    @Override
    public int getDevHandle() {
        return mDevHandle;
    }

    /**
     * 是否支持相应的定时器
     * @param type 定时器类型
     * @return true 支持 false不支持
     */
    protected boolean isSupportType(short type) {
        // Plain on/off timers are accepted unconditionally; the rest depend on the subclass flags,
        // and a period timer with advance needs both. TYPE_NONE and unknown codes fall through to
        // false.
        switch (type) {
            case ClibTimer.TYPE_ON:
            case ClibTimer.TYPE_OFF:
                return true;
            case ClibTimer.TYPE_PERIOD_PLAN:
                return isSupportPeriod();
            case ClibTimer.TYPE_PERIOD_ADVANCE:
                return isSupportPeriod() && isSupportAdvance();
            case ClibTimer.TYPE_ON_ADVANCE:
                return isSupportAdvance();
            default:
                break;
        }
        return false;
    }

    @Override
    public ClibTimerExecPoint nextOnTime() {
        // Index 0 holds the next on point; a null or empty array yields null.
        if (mExecTimePoint != null && mExecTimePoint.length > EXEC_POINT_NEXT_ON) {
            return mExecTimePoint[EXEC_POINT_NEXT_ON];
        }
        return null;
    }

    @Override
    public ClibTimerExecPoint nextOffTime() {
        // The off point needs at least two entries, so a one-element array gives an on time but no
        // off time.
        if (mExecTimePoint != null && mExecTimePoint.length > EXEC_POINT_NEXT_OFF) {
            return mExecTimePoint[EXEC_POINT_NEXT_OFF];
        }
        return null;
    }

    // 设备句柄
    private int mDevHandle;
}
