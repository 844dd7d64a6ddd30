/*
 * Reads and sets the on/off state of the alarm's light through the device's light status; with no
 * device the light reads as off and setPower returns -1.
 */
package com.galmevo.acoustoopticalarm.impl;

import com.galmevo.acoustoopticalarm.data.CLibAtpLightStat;
import com.galmevo.acoustoopticalarm.dev.AcoustoopticAlarmSlave;
import com.galmevo.comm.light.impl.LightPowerInterface;

/**
 * <p>声光报警器灯光电源接口实现类</p>
 *
 */

public class AcoustoopticLightPowerImpl implements LightPowerInterface {

    private AcoustoopticAlarmSlave mSlave;

    public AcoustoopticLightPowerImpl(AcoustoopticAlarmSlave slave) {
        this.mSlave = slave;
    }

    /**
     * 获取灯光的打开关闭状态
     * @return 打开/关闭
     */
    @Override
    public boolean getPower() {
        if (null == mSlave) {
            return false;
        }

        // Stays 0, so a missing status reads as off.
        int retValue = 0;
        CLibAtpLightStat alarmStatus = mSlave.getLightStat();
        if (null != alarmStatus) {
            return alarmStatus.getPower();
        }
        return retValue != 0;
    }

    /**
     * 设置灯光的打开关闭状态
     * @param power 打开/关闭
     * @return 命令下发结果，无设备时返回-1
     */
    @Override
    public int setPower(boolean power) {
        if (null == mSlave) {
            return -1;
        }

        // Sets the power flag on the status from getLightStat and sends that whole status with
        // command type 13, returning ctrlAtpLight's result unchanged.
        CLibAtpLightStat lightStatus = mSlave.getLightStat();
        lightStatus.setPower(power);
        return mSlave.ctrlAtpLight((byte) 13, lightStatus);
    }

}
