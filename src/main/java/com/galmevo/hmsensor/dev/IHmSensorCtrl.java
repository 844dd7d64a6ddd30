package com.galmevo.hmsensor.dev;

/**
 * <p>人体传感器控制接口。</p>
 *
 */

public interface IHmSensorCtrl {

    /**
     * 设置暂停监测的持续时长。
     * @param sec 暂停持续时长，单位s；设置为0时，表示取消暂停
     * @return 0表示设置成功、其它表示失败
     */
    int setPauseTime(int sec);

    /**
     * 解除当前报警状态
     * @return 0表示设置成功、其它表示失败
     */
    int setAlarmStop();

}
