package com.galmevo.electric;

/**
 * 电控服务接口功能定义。<p>
 *
 */
public interface ElecCtrlInterface {
    /** 清数据类型：按期 **/
    int CLEAR_STAT_PERIOD = 0;
    /** 清数据类型：近期 **/
    int CLEAR_STAT_RECENT = 1;
    /** 清数据类型：累计 **/
    int CLEAR_STAT_CUMULATIVE = 2;
    /** 清数据类型：全部 **/
    int CLEAR_STAT_ALL = 3;

    /**
     * Selects the device that every setter and refresh here acts on. None of the other methods
     * takes a handle of its own.
     */
    void setHandle(int handle);

    /**
     * 设置谷电时段起始分钟数与持续时间（分钟）
     * @param beginMinute 谷电时段起始分钟数
     * @param duration 谷电时段持续时间（分钟）
     * @return 错误码
     */
    int setValleyTime(short beginMinute, short duration);

    /**
     * 设置峰电时段起始分钟数与持续时间（分钟）
     * @param beginMinute 峰电时段起始分钟数
     * @param duration 峰电时段持续时间（分钟）
     * @return 错误码
     */
    int setPeakTime(short beginMinute, short duration);

    /**
     * 设置谷电电价，单位：分（厘）。
     *
     * @param price 电价
     * @return 错误码
     */
    int setValleyPrice(short price);

    /**
     * 设置峰电电价，单位：分（厘）。
     *
     * @param price 电价
     * @return 错误码
     */
    int setPeakPrice(short price);

    /**
     * 设置平电电价，单位：分（厘）。
     *
     * @param price 电价
     * @return 错误码
     */
    int setFlatPrice(short price);

    /**
     * 给电力寄存器指定的修正
     * @param adjust 修正值，支持正负的浮点数，实际值 = (short值 + 7428) / 100000.0f
     * @return 错误码
     */
    int setElecAdjust(short adjust);

    /**
     * 电表清零。本条控制指令，必须在全部电价与时段参数设置完成后，才能发送。<p>
     * 禁止使用！！！！！
     * @param what 0：清周期数据，1：清近期数据，2：清累计数据，3：全部清零
     * @return 错误码
     */
    int clearStatInfo(int what);

    /**
     * 刷新电表实时读数，包括读取电能表的电能与功率等数据。
     * @return 错误码
     */
    int refreshElecInfo();
}
