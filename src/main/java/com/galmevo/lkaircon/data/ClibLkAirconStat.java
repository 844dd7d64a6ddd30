/*
 * Holds the thermostat state: power, child lock, room and target temperatures, humidity, and three
 * mode codes. Temperatures are stored as shorts scaled by TEMP_RATE (10) and turned into floats by
 * the getters, so 235 reads as 23.5. The active target temperature is one of three stored values,
 * chosen by mWorkMode. The changeNext methods cycle each mode code through 0, 1, 2 and back to 0.
 */
package com.galmevo.lkaircon.data;

public class ClibLkAirconStat implements Cloneable {

    /** 运行模式：制热 */
    public static final byte LK_WM_HOT = 0x00;
    /** 运行模式：制冷 */
    public static final byte LK_WM_COLD = 0x01;
    /** 运行模式：通风 */
    public static final byte LK_WM_AERATION = 0x02;

    /** 风速：低 */
    public static final byte LK_FS_LOW = 0x00;
    /** 风速：中 */
    public static final byte LK_FS_MID = 0x01;
    /** 风速：高 */
    public static final byte LK_FS_HIGH = 0x02;

    /** 模式方式：恒温模式(无节能) */
    public static final byte LK_SM_CONST_TEMP = 0x00;
    /** 节能模式 */
    public static final byte LK_SM_LOW_CONSUMPTION = 0x01;
    /** 离家模式 */
    public static final byte LK_SM_LEAVE_HOME = 0x02;

    /** 温度的小数位控制量 */
    public static final int LK_TEMP_DIGIT = 1;

    /** 温度放大率 */
    public static final float TEMP_RATE = (float) Math.pow(10, LK_TEMP_DIGIT);

    /** 温度调节步长 */
    public static final float LK_TEMP_STEP = 0.5F;

    /** 最低温度 */
    public static final float LK_TEMP_MIN = 50 / TEMP_RATE;

    /** 最高温度 */
    public static final float LK_TEMP_MAX = 350 / TEMP_RATE;

    /** 开关, 0-关， 1-开 */
    public boolean mOnoff;
    /** 童锁, 0-关， 1-开 */
    public boolean mChildLock;
    /** 室温, 乘以10取一位精度 */
    public short mHouseTemp;
    /** 恒温模式(无节能)温度, 乘以10取一位精度 */
    public short mConstTemp;
    /** 离家模式温度, 乘以10取一位精度 */
    public short mGoOutTemp;
    /** 节能模式温度, 乘以10取一位精度 */
    public short mSaveTemp;
    /** 湿度, 0-100 */
    public byte mHumidity;
    /** 工作模式, 0-保持温度 1-节能 2-离家模式 */
    public byte mWorkMode;
    /** 运行模式, 0-制热 1-制冷 2-通风 */
    public byte mRunMode;
    /** 风速, 0-低速 1 - 中速 2- 高速 */
    public byte mWindSpeed;

    /**
     * The strings must match the field names exactly, so renaming or adding a field means updating
     * this list in the same order.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mOnoff",
                "mChildLock",
                "mHouseTemp",
                "mConstTemp",
                "mGoOutTemp",
                "mSaveTemp",
                "mHumidity",
                "mWorkMode",
                "mRunMode",
                "mWindSpeed",};
    }

    /**
     * 获取设备开关状态
     * @return 返回开或者关。true: 开, false: 关
     */
    public boolean isOnoff() {
        return mOnoff;
    }

    /**
     * 设置设备开关量
     * @param onoff 开关: true: 开; false:关
     */
    public void setOnoff(boolean onoff) {
        mOnoff = onoff;
    }

    /**
     * 设备是否开启了童锁
     * @return true: 童锁开; false： 童锁关
     */
    public boolean isChildLock() {
        return mChildLock;
    }

    /**
     * 设置是否开启童锁
     * @param childLock 童锁量. true: 开;  false: 关
     */
    public void setChildLock(boolean childLock) {
        mChildLock = childLock;
    }

    /**
     * 获取当前室内温度
     * @return 当前的室温
     */
    public float getHouseTemp() {
        // Example: a stored 235 divided by TEMP_RATE 10 gives 23.5f.
        return mHouseTemp / TEMP_RATE;
    }

    /**
     * 获取当前恒温模式的设置温度
     * @return 恒温模式设置的温度
     */
    public float getConstTemp() {
        return mConstTemp / TEMP_RATE;
    }

    /**
     * 获取当前离家模式的温度
     * @return 当前离家模式
     */
    public float getGoOutTemp() {
        return mGoOutTemp / TEMP_RATE;
    }

    /**
     * 获取当前节能模式温度
     * @return 当前节能模式温度
     */
    public float getSaveTemp() {
        return mSaveTemp / TEMP_RATE;
    }

    /**
     * 获取当前工作模式下的温度
     * @return 当前工作模式下的设置温度
     */
    public float getSetTemp() {
        float temp;
        // Example: mWorkMode 1 (LK_SM_LOW_CONSUMPTION) returns mSaveTemp / 10. A mode outside 0..2
        // returns 0.
        switch (mWorkMode) {
            case LK_SM_LEAVE_HOME:
                temp = mGoOutTemp;
                break;
            case LK_SM_LOW_CONSUMPTION:
                temp = mSaveTemp;
                break;
            case LK_SM_CONST_TEMP:
                temp = mConstTemp;
                break;
            default:
                temp = 0;
        }
        return temp / TEMP_RATE;
    }

    /**
     * 设置当前工作模式下的设置温度
     * @param setTemp 设置温度量
     */
    public void setSetTemp(float setTemp) {
        // Writes only the field for the current work mode, so setWorkMode must be called first
        // when a mode and its temperature change together. An unknown mode drops the value
        // silently. The cast truncates toward zero and nothing clamps to LK_TEMP_MIN or
        // LK_TEMP_MAX: 22.5 becomes 225, and 22.59 also becomes 225.
        switch (mWorkMode) {
            case LK_SM_LEAVE_HOME:
                mGoOutTemp = (short)(setTemp * TEMP_RATE);
                break;
            case LK_SM_LOW_CONSUMPTION:
                mSaveTemp = (short)(setTemp * TEMP_RATE);
                break;
            case LK_SM_CONST_TEMP:
                mConstTemp = (short)(setTemp * TEMP_RATE);
                break;
            default:
                break;
        }
    }

    /**
     * 获取当前的湿度
     * @return  当前湿度
     */
    public byte getHumidity() {
        return mHumidity;
    }

    /**
     * 获取当前工作模式
     * @return 当前工作模式
     */
    public byte getWorkMode() {
        return mWorkMode;
    }

    /**
     * 设置当前工作模式
     * @param workMode 工作模式
     */
    public void setWorkMode(byte workMode) {
        mWorkMode = workMode;
    }

    /**
     * 获取当前温控器的运行模式
     * @return 当前的运行模式
     */
    public byte getRunMode() {
        return mRunMode;
    }

    /**
     * 设置当前温控器的运行模式
     * @param runMode 当前温控器的运行模式
     */
    public void setRunMode(byte runMode) {
        mRunMode = runMode;
    }

    /**
     * 获取当前的温控器的速度
     * @return 当前的速度
     */
    public byte getWindSpeed() {
        return mWindSpeed;
    }

    /**
     * Private, so callers outside this class can change the wind speed only through
     * changeNextSpeed.
     */
    private void setWindSpeed(byte windSpeed) {
        mWindSpeed = windSpeed;
    }

    /**
     * 界面显示用的风速等级：高速为1，中速为2，低速为3，其他为0
     */
    public byte getShowWindSpeed() {
        byte setWindSpeed;
        // The order is reversed for display: LK_FS_HIGH (2) shows as 1 and LK_FS_LOW (0) shows as
        // 3. Any other stored value shows as 0.
        switch (mWindSpeed) {
            case LK_FS_HIGH:
                setWindSpeed = 0x01;
                break;
            case LK_FS_MID:
                setWindSpeed = 0x02;
                break;
            case LK_FS_LOW:
                setWindSpeed = 0x03;
                break;
            default:
                setWindSpeed = 0x00;
                break;
        }
        return setWindSpeed;
    }

    /**
     * 切换到下一种运行模式
     */
    public void changeNextRunMode() {
        byte setRunMode;
        // Increments a local copy and validates it before storing. Example: mode 2 becomes 3,
        // which is above 2, so it wraps to 0.
        byte currentRunMode = mRunMode;
        currentRunMode++;
        // The < 0 check catches byte overflow, where 127 incremented becomes -128. Any
        // out-of-range current value restarts the cycle at 0.
        if (currentRunMode > 2 || currentRunMode < 0) {
            setRunMode = 0x00;
        } else {
            setRunMode = currentRunMode;
        }
        setRunMode(setRunMode);
    }

    /**
     * 切换到下一种风速
     */
    public void changeNextSpeed() {
        byte setWindSpeed;
        byte currentSpeed = mWindSpeed;
        // Same cycle as the run mode: 0 → 1 → 2 → 0, with out-of-range values reset to 0 and
        // stored through the private setter.
        currentSpeed++;
        if (currentSpeed > 2 || currentSpeed < 0) {
            setWindSpeed = 0x00;
        } else {
            setWindSpeed = currentSpeed;
        }
        setWindSpeed(setWindSpeed);
    }

    /**
     * 切换到下一个工作模式
     */
    public void changeNextWorkMode() {
        byte setWorkMode;
        byte currentMode = mWorkMode;
        // Cycles LK_SM_CONST_TEMP → LK_SM_LOW_CONSUMPTION → LK_SM_LEAVE_HOME → LK_SM_CONST_TEMP.
        // This also changes which temperature getSetTemp reads.
        currentMode++;
        if (currentMode > 2 || currentMode < 0) {
            setWorkMode = 0x00;
        } else {
            setWorkMode = currentMode;
        }
        setWorkMode(setWorkMode);
    }

    @Override
    protected ClibLkAirconStat clone() throws CloneNotSupportedException {
        // Every instance field is a primitive, so the field-by-field copy from Object.clone shares
        // nothing with the original.
        return (ClibLkAirconStat) super.clone();
    }
}
