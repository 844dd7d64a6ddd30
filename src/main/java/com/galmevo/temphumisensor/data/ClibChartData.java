/*
 * One history sample, a temperature byte and a humidity byte, held in ClibTempHumi's history
 * array; each value is valid unless it equals ClibTempHumi.DATA_INVALID.
 */
package com.galmevo.temphumisensor.data;

public class ClibChartData implements Cloneable {

    // 下面这个按成员序列是为方便拷贝时使用, 如果修改该类的字段一定要把序列也做相应的修改
    public static String[] memberSequence() {
        return new String[] {
                "mTemp",
                "mHumi",
        };
    }

    // 温度
    public byte mTemp;
    // 湿度
    public byte mHumi;

    @Override
    protected ClibChartData clone() throws CloneNotSupportedException {
        // Both fields are bytes, so the shallow clone is a full copy.
        return (ClibChartData) super.clone();
    }

    public byte getHumi() {
        return mHumi;
    }

    public byte getTemp() {
        return mTemp;
    }

    public boolean isHumiValid() {
        return mHumi != ClibTempHumi.DATA_INVALID;
    }

    public boolean isTempValid() {
        return mTemp != ClibTempHumi.DATA_INVALID;
    }
}
