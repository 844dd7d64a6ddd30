/*
 * Adapts the slave's light status to the warm/cold light control interface. Each getter reads a
 * fresh CLibAtpLightStat from mSlave, narrows the wanted field to a byte, and falls back to 0 when
 * the slave or the status is null. The setters that talk to the device read the current status,
 * overwrite some of its mode, cold, cold-light and power fields, and send the whole record with
 * ctrlAtpLight using command 10. They return its result, or -1 when the slave is null.
 */
package com.galmevo.acoustoopticalarm.impl;

import com.galmevo.acoustoopticalarm.data.CLibAtpLightStat;
import com.galmevo.acoustoopticalarm.dev.AcoustoopticAlarmSlave;
import com.galmevo.comm.light.impl.LightWcInterface;

public class AcoustoopticLightWcImpl implements LightWcInterface {
    /**
     * Each direct use is preceded by a null check, so a null slave yields 0, false or -1 instead
     * of an exception.
     */
    private AcoustoopticAlarmSlave mSlave;

    public AcoustoopticLightWcImpl(AcoustoopticAlarmSlave slave) {
        this.mSlave = slave;
    }

    // 不在冷暖控制模式时使用默认模式
    private byte getCtrlModeId() {
        // Example: if the current mode is 3, isWcCtrlMode is false and 9 is sent. If the current
        // mode is 11, 11 is kept.
        byte modeId = 9;
        if (isWcCtrlMode()) {
            modeId = getModeId();
        }
        return modeId;
    }

    @Override
    public boolean isWcCtrlMode() {
        byte modeId = getModeId();
        // Modes 8, 9, 10 and 11 count as warm/cold control. A missing slave or status reads as
        // mode 0 and so falls outside them.
        return modeId == 8 || modeId == 9 || modeId == 11 || modeId == 10;
    }

    @Override
    public byte getColdLight() {
        if (mSlave == null) {
            return 0;
        }
        CLibAtpLightStat status = mSlave.getLightStat();
        if (status != null) {
            return (byte)status.getColdLight();
        }
        return 0;
    }

    @Override
    public byte getCold() {
        if (mSlave == null) {
            return 0;
        }
        CLibAtpLightStat status = mSlave.getLightStat();
        if (status != null) {
            return (byte)status.getCold();
        }
        return 0;
    }

    @Override
    public byte getModeId() {
        if (mSlave == null) {
            return 0;
        }
        CLibAtpLightStat status = mSlave.getLightStat();
        if (status != null) {
            return (byte)status.getModeId();
        }
        return 0;
    }

    @Override
    public int setColdLight(byte coldLight) {
        if (mSlave == null) {
            return -1;
        }
        CLibAtpLightStat data = mSlave.getLightStat();
        if (data == null) {
            return -1;
        }
        data.setModeId(getCtrlModeId());
        data.setColdLight(coldLight);
        // The whole record is sent, so fields not set here, such as power, go back out with the
        // values just read.
        return mSlave.ctrlAtpLight((byte) 10, data);
    }

    @Override
    public int setCold(byte cold) {
        if (mSlave == null) {
            return -1;
        }
        CLibAtpLightStat data = mSlave.getLightStat();
        data.setModeId(getCtrlModeId());
        data.setCold(cold);
        return mSlave.ctrlAtpLight((byte) 10, data);
    }

    @Override
    public int setModeId(byte modeId) {
        if (mSlave == null) {
            return -1;
        }

        CLibAtpLightStat data = mSlave.getLightStat();
        data.setModeId(modeId);
        // 设置对应灯光模式的冷暖值
        data.setCold(CLibAtpLightStat.getColdValueByModeId(modeId));
        data.setColdLight((byte) 100);
        return mSlave.ctrlAtpLight((byte) 10, data);
    }

    @Override
    public int setColdAndLight(byte cold, byte coldLight) {
        if (mSlave == null) {
            return -1;
        }
        CLibAtpLightStat data = mSlave.getLightStat();
        data.setModeId(getCtrlModeId());
        data.setCold(cold);
        data.setColdLight(coldLight);
        return mSlave.ctrlAtpLight((byte) 10, data);
    }

    @Override
    public boolean isNightMode() {
        return getModeId() == 8;
    }

    @Override
    public int setNightMode() {
        if (mSlave == null) {
            return -1;
        }
        CLibAtpLightStat data = mSlave.getLightStat();
        data.setPower(true);
        data.setCold((byte) 50);
        data.setColdLight((byte) 1);
        // Mode 8 is the value isNightMode checks for, and it also counts as a warm/cold mode.
        data.setModeId(8);
        return mSlave.ctrlAtpLight((byte) 10, data);
    }

    @Override
    public int setDaEnable(boolean enable) {
        // 不支持动态调光
        return 0;
    }

    @Override
    public boolean isDaEnabled() {
        // 不支持动态调光
        return false;
    }
}
