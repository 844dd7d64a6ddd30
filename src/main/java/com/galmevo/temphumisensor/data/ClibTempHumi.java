/*
 * Holds the current reading of a temperature and humidity sensor, along with battery state and an
 * array of history samples. Temperature comes in two forms chosen by mSupportTemp100: a
 * whole-degree byte or a short scaled by 100. getCurrentTemp and isTempValid both read whichever
 * form that flag selects. clone copies the history array and each sample, so the copy shares no
 * samples.
 */
package com.galmevo.temphumisensor.data;

public class ClibTempHumi implements Cloneable {
    /**数据无效*/
    public static final byte DATA_INVALID = (byte) 0x7f;
    // 下面这个按成员序列是为方便拷贝时使用, 如果修改该类的字段一定要把序列也做相应的修改
    public static String[] memberSequence() {
        return new String[] {
                "mCurrentTemp",
                "mCurrentHumi",
                "mSupportTemp100",
                "mCurrentTemp100",
                "mBattery",
                "mIsLowBatteryWarn",
                "mHisDataValid",
                "mLastHisDataHour",
                "mChartDatas",
        };
    }

    /**
     * 当前温度
     */
    public byte mCurrentTemp;
    /**
     * 当前湿度
     */
    public byte mCurrentHumi;

    /**
     * 协议是否支持温度扩大100倍功能的标志
     */
    public boolean mSupportTemp100;

    /**
     * 支持温度扩大100倍功能协议后的当前温度
     */
    public short mCurrentTemp100;
    /**
     * 电量
     */
    public byte mBattery;
    /**
     * 电量低时的提醒
     */
    public boolean mIsLowBatteryWarn;
    /**
     * 历史数据是否有效
     */
    public boolean mHisDataValid;
    /**
     * 最近一次历史数据采集的小时
     */
    public byte mLastHisDataHour;
    /**
     * 历史数据
     */
    public ClibChartData mChartDatas[];

    @Override
    protected ClibTempHumi clone() throws CloneNotSupportedException {
        ClibTempHumi tempHumi = (ClibTempHumi) super.clone();
        if (mChartDatas != null) {
            tempHumi.mChartDatas = mChartDatas.clone();
            for (int i = 0; i < mChartDatas.length; i++) {
                // Cloning the array alone would leave both arrays pointing at the same sample
                // objects.
                tempHumi.mChartDatas[i] = mChartDatas[i].clone();
            }
        }
        return tempHumi;
    }

    public float getCurrentTemp() {
        // For example, an mCurrentTemp100 of 2356 gives 23.56, and without the flag an
        // mCurrentTemp of 23 gives 23.0; the float cast keeps the fraction that integer division
        // would drop.
        return !mSupportTemp100 ? mCurrentTemp : (float) mCurrentTemp100 / 100;
    }

    public boolean isTempValid() {
        // In the scaled form the byte marker is widened and compared with the short reading as it
        // stands.
        return mSupportTemp100 ? mCurrentTemp100 != DATA_INVALID : mCurrentTemp != DATA_INVALID;
    }
}
