/*
 * Implements the electricity control interface by passing each request, with the stored device
 * handle, to the matching native call in ElectricModule and mapping the native result through
 * KitRs.clibRsMap. Every call uses whatever handle was last given to setHandle, so setHandle must
 * come first; until then the handle is 0.
 */
package com.galmevo.electric.impl;

import com.galmevo.electric.ElecCtrlInterface;
import com.galmevo.electric.ElectricModule;
import com.galmevo.wukit.data.KitRs;

public class CommUdpElecCtrl implements ElecCtrlInterface {
    /**
     * Shared by every call below; replaced only through setHandle.
     */
    private int mHandle = 0;

    @Override
    public int clearStatInfo(int period) {
        // The period value goes through unchanged; the month screen's clear dialog passes 0.
        return KitRs.clibRsMap(ElectricModule.jniCommUdpClearElecStatInfo(mHandle, period));
    }

    @Override
    public int refreshElecInfo() {
        return KitRs.clibRsMap(ElectricModule.jniCommUdpRefreshElecInfo(mHandle));
    }

    @Override
    public int setElecAdjust(short adjust) {
        return KitRs.clibRsMap(ElectricModule.jniCommUdpSetElecAdjust(mHandle, adjust));
    }

    @Override
    public int setFlatPrice(short price) {
        return KitRs.clibRsMap(ElectricModule.jniCommUdpSetFlatPrice(mHandle, price));
    }

    @Override
    public void setHandle(int handle) {
        mHandle = handle;
    }

    @Override
    public int setPeakPrice(short price) {
        return KitRs.clibRsMap(ElectricModule.jniCommUdpSetPeakPrice(mHandle, price));
    }

    @Override
    public int setPeakTime(short starMinutes, short endMinutes) {
        return KitRs.clibRsMap(ElectricModule.jniCommUdpSetPeakTime(mHandle, starMinutes, endMinutes));
    }

    @Override
    public int setValleyPrice(short price) {
        return KitRs.clibRsMap(ElectricModule.jniCommUdpSetValleyPrice(mHandle, price));
    }

    @Override
    public int setValleyTime(short starMinutes, short endMinutes) {
        return KitRs.clibRsMap(ElectricModule.jniCommUdpSetValleyTime(mHandle, starMinutes, endMinutes));
    }

}
