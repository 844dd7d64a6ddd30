/*
 * Opens a timer edit page for one sub-device of a controller device. showThisPage packs the
 * handle, style, timer style, timer id and sub-device id into a Bundle and starts this fragment
 * inside a SimpleActivity. initField reads the sub-device id back from the extras, and initDatas
 * relies on it. initDatas finds the sub-device through its parent device and takes that
 * sub-device's timer interfaces. It then either generates a new timer or loads an existing one,
 * and keeps the fetched timer in mOrgClibTimer while editing a clone in mClibTimer.
 */
package com.galmevo.centercontroller.ui;

import android.os.Bundle;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
import com.galmevo.centercontroller.dev.AbsSubCtrlDev;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.ui.CommTimerEditFragment;
import com.galmevo.wukit.tools.Log;

/**
 * 控制设备子设备定时编辑页.
 */

public class SubCtrlTimerEditFragment extends CommTimerEditFragment {

    /**
     * Sub-device id from the "ac.k.subctrl.id" extra, or 0 when the extra is absent.
     */
    private byte mId;

    public static void showThisPage(BaseFragment from, int handle, byte style, int timerStyle,
                                    short id, byte subCtrlId) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putByte("bf.k.style", style);
        bundle.putInt("tf.k.timer.style", timerStyle);
        bundle.putShort("tf.k.timer.id", id);
        bundle.putBoolean("bf.k.st", true);
        bundle.putByte("ac.k.subctrl.id", subCtrlId);
        SimpleActivity.startFragment(from.getContext(), SubCtrlTimerEditFragment.class.getName(), bundle);
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = getBaseDev();
        if (baseDev instanceof AbsAcCtrlDev) {
            // If the parent is not an AbsAcCtrlDev, mBaseDev keeps its earlier value, and the type
            // checks below decide whether the page can load.
            mBaseDev = ((AbsAcCtrlDev) baseDev).getSubCtrlDevById(mId);
        }
        if (!(mBaseDev instanceof AbsSubCtrlDev)) {
            return false;
        }

        if (!(mBaseDev instanceof TimerDev)) {
            return false;
        }
        TimerDev timerDev = ((TimerDev)mBaseDev);
        mTimerExtraInterface = timerDev.getTimerExtraInterface();
        mUiParser = timerDev.getTimerParser();
        mTimerInterface = timerDev.getTimerInterface();
        if (mTimerInterface == null || mUiParser == null) {
            return false;
        }
        // The working timer is built only once, so an mClibTimer that is already set is kept as it
        // is.
        if (mClibTimer == null) {
            // Timer id 0 means a new timer: the page's timer style is converted to a device timer
            // type and a blank timer is generated. Any other id looks up the existing timer.
            if (mTimerId == 0) {
                short timertype = mTimerInterface.convertTimerType(mTimerStyle);
                Log.Tools.d("timer style convert type from %d to %d.", mTimerStyle, timertype);
                mOrgClibTimer = mTimerInterface.generateTimer(timertype);
            } else {
                mOrgClibTimer = mTimerInterface.getTimer(mTimerId);
            }

            // A failed lookup or a failed clone leaves mClibTimer null, which makes initDatas
            // return false.
            try {
                if (mOrgClibTimer != null) {
                    mClibTimer = mOrgClibTimer.clone();
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                mClibTimer = null;
            }
            if (mClibTimer == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void initField() {
        super.initField();
        mId = mExtra.getByte("ac.k.subctrl.id", (byte)0);
    }
}
