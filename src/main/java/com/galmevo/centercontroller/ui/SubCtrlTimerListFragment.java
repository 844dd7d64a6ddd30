/*
 * Lists the timers of one controller sub-device. initField reads the sub-device id from the
 * extras. initDatas finds that sub-device through its parent device and requires it to provide
 * both a timer interface and a UI parser. gotoTimerEditPage forwards the same handle, style and
 * sub-device id to SubCtrlTimerEditFragment.
 */
package com.galmevo.centercontroller.ui;

import com.galmevo.base.api.BaseDev;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
import com.galmevo.centercontroller.dev.AbsSubCtrlDev;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.ui.CommTimerListFragment;

/**
 * 控制设备子设备定时列表页
 */

public class SubCtrlTimerListFragment extends CommTimerListFragment {

    private byte mId;

    @Override
    protected void gotoTimerEditPage(int style, short timerId) {
        // Passing mId lets the edit page find the same sub-device that this list shows.
        SubCtrlTimerEditFragment.showThisPage(this, mHandle, getStyle(), style, timerId, mId);
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = getBaseDev();
        if (baseDev instanceof AbsAcCtrlDev) {
            mBaseDev = ((AbsAcCtrlDev) baseDev).getSubCtrlDevById(mId);
        }
        if (!(mBaseDev instanceof AbsSubCtrlDev)) {
            return false;
        }

        if (!(mBaseDev instanceof TimerDev)) {
            return false;
        }
        mTimerInterface = ((TimerDev)mBaseDev).getTimerInterface();
        mUiParser = ((TimerDev)mBaseDev).getTimerParser();
        if (mTimerInterface == null || mUiParser == null) {
            return false;
        }
        return true;
    }

    @Override
    protected void initField() {
        super.initField();
        mId = mExtra.getByte("ac.k.subctrl.id", (byte)0);
    }
}
