/*
 * Holds the devices most recently controlled by speech as a one-shot handoff. setLastCtrlDevs
 * replaces the stored list, and getLastCtrlDevs returns a copy and then empties the store, so a
 * second read without a new set yields an empty list.
 */
package com.galmevo.linkage.speech;

import com.ixnezo.clib.DevInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 记录最近更改的设备
 */

public class SpeechCtrlSharedData {

    private static List<DevInfo> mLastCtrlDevs = new ArrayList<>();

    public static void clearLastCtrlDevs() {
        mLastCtrlDevs.clear();
    }

    public static List<DevInfo> getLastCtrlDevs() {
        List<DevInfo> retList = new ArrayList<>();
        if (mLastCtrlDevs == null || mLastCtrlDevs.isEmpty()) {
            return retList;
        }
        retList.addAll(mLastCtrlDevs);
        clearLastCtrlDevs();
        return retList;
    }

    public static void setLastCtrlDevs(List<DevInfo> devs) {
        clearLastCtrlDevs();
        if (devs == null || devs.isEmpty()) {
            return;
        }
        mLastCtrlDevs.addAll(devs);
    }
}
