/*
 * Plain holder for one sensor reading: three detection flags, three matching fault flags and
 * isBibi, summed up by isAlarm() and isFault().
 */
package com.galmevo.multisensor3.data;

public class Clib3In1Sensor implements Cloneable {

    /**
     * The names match the fields one for one and in declaration order, so keep them in step
     * whenever a field is added or renamed.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mDetectCo","mDetectSmoke","mDetectGas","mCoDetectorFault",
                "mSmokeDetectorFault","mGasDetectorFault","isBibi"
        };
    }
    public boolean mDetectCo;
    public boolean mDetectSmoke;
    public boolean mDetectGas;
    public boolean mCoDetectorFault;
    public boolean mSmokeDetectorFault;
    public boolean mGasDetectorFault;
    public boolean isBibi;

    @Override
    protected Clib3In1Sensor clone() throws CloneNotSupportedException {
        // A shallow copy is complete here because every field is a primitive boolean.
        return (Clib3In1Sensor) super.clone();
    }

    /**
     * 获取是否处于报警状态
     * @return true, 处于报警状态; false, 否则
     */
    public boolean isAlarm() {
        // Any one detection flag is enough, while the fault flags and isBibi are ignored.
        return mDetectCo || mDetectSmoke || mDetectGas;
    }

    /**
     * 获取是否处于故障状态
     * @return true, 处于故障状态; false, 否则
     */
    public boolean isFault() {
        return mCoDetectorFault || mSmokeDetectorFault || mGasDetectorFault;
    }

    @Override
    public String toString() {
        return "MultiDetector3In1: mDetectCo[" + mDetectCo +
                "], mDetectSmoke[" + mDetectSmoke +
                "], mDetectGas[" + mDetectGas +
                "], mCoDetectorFault[" + mCoDetectorFault +
                "], mSmokeDetectorFault[" + mSmokeDetectorFault +
                "], mGasDetectorFault[" + mGasDetectorFault +
                "], isBibi[" + isBibi + "]";
    }
}
