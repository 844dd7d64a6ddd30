/*
 * Classifies each found device once. startCheck() marks a device CHECK_YES if its type is
 * supported and NONSPPORT otherwise, notifies the callback, then records the device so that a
 * later call with the same serial returns at once. stopCheck() forgets the records so devices can
 * be checked again.
 */
package com.galmevo.airplug.smartconfig.way.search;

import android.support.annotation.NonNull;

import com.galmevo.airplug.smartconfig.way.impl.ICheckState;

import java.util.ArrayList;
import java.util.List;

public class LanDevCheck {
    private static final boolean SUPPORT_CHECK_OLD_DEVICE = false;

    protected ICheckState mStateCallBack;

    protected List<FoundLanDev> mLanDevs = new ArrayList<>();

    public LanDevCheck(@NonNull ICheckState stateCallBack) {
        mStateCallBack = stateCallBack;
    }

    protected boolean isSupportType(@NonNull FoundLanDev info) {
        return info.isSupportType();
    }

    protected void _startCheck(@NonNull FoundLanDev info) {

    }

    public void eventCallBack(int dev_sn, int event, int status) {
        return;
    }

    public void startCheck(@NonNull FoundLanDev info) {
        // Relies on FoundLanDev.equals, so a new wrapper with an already recorded serial counts as
        // a repeat.
        if (mLanDevs.contains(info)) {
            return;
        }

        if (!isSupportType(info)) {
            info.setCheckState(ICheckState.DeviceCheck.NONSPPORT);
        } else {
            info.setCheckState(ICheckState.DeviceCheck.CHECK_YES);
        }

        if (mStateCallBack != null) {
            mStateCallBack.stateCallBack(info);
        }

        // Recorded after the callback, so a callback that re-enters startCheck() with the same
        // device would classify it again.
        mLanDevs.add(info);
    }

    public void stopCheck() {
        mLanDevs.clear();
    }
}
