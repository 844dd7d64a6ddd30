/*
 * Implements the electricity control interface for a Wukong device by passing each call to a
 * native function and mapping its raw return code through KitRs.clibRsMap. Every call uses the
 * handle given to setHandle. The handle starts at 0, so setHandle has to come first. The
 * day-record flag fixed at construction chooses which native routine refreshes the electricity
 * info.
 */
package com.galmevo.wukong.impl;

import com.galmevo.electric.ElecCtrlInterface;
import com.galmevo.electric.ElectricModule;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukong.dev.WukongDev;

public class WukongElecCtrlImpl implements ElecCtrlInterface {
    private int mHandle = 0;
    /**
     * Set once in the constructor; only refreshElecInfo reads it.
     */
    private boolean mExistDayRecord = false;

    public WukongElecCtrlImpl(boolean existDayRecord) {
        mExistDayRecord = existDayRecord;
    }

    @Override
    public void setHandle(int handle) {
        mHandle = handle;
    }

    @Override
    public int setPeakPrice(short value) {
        int ret = WukongDev.jniSetPeakPrice(mHandle, value);
        return KitRs.clibRsMap(ret);
    }

    @Override
    public int setFlatPrice(short value) {
        int ret = WukongDev.jniSetFlatPrice(mHandle, value);
        return KitRs.clibRsMap(ret);
    }

    @Override
    public int setValleyPrice(short value) {
        int ret = WukongDev.jniSetValleyPrice(mHandle, value);
        return KitRs.clibRsMap(ret);
    }

    @Override
    public int setPeakTime(short beginTime, short endTime) {
        int ret = WukongDev.jniSetPeakTime(mHandle, beginTime, endTime);
        return KitRs.clibRsMap(ret);
    }

    @Override
    public int setValleyTime(short beginTime, short endTime) {
        int ret = WukongDev.jniSetValleyTime(mHandle, beginTime, endTime);
        return KitRs.clibRsMap(ret);
    }

    @Override
    public int setElecAdjust(short value) {
        // Calibration goes through the common electric module's UDP call rather than a
        // Wukong-specific one.
        int ret = ElectricModule.jniCommUdpSetElecAdjust(mHandle, value);
        return KitRs.clibRsMap(ret);
    }

    @Override
    public int clearStatInfo(int type) {
        // The statistics type is passed through unchanged to the native clear call.
        int ret = WukongDev.jniClearElecStatInfo(mHandle, type);
        return KitRs.clibRsMap(ret);
    }

    @Override
    public int refreshElecInfo() {
        int ret;
        // Devices with day records refresh through the common UDP routine; others use the
        // Wukong-specific refresh.
        if (mExistDayRecord) {
            ret = ElectricModule.jniCommUdpRefreshElecInfo(mHandle);
        }else {
            ret = WukongDev.jniRefreshElecInfo(mHandle);
        }
        return KitRs.clibRsMap(ret);
    }
}
