/*
 * Groups several SwitchPanelSlave devices into a single branch that the UI controls as one. Reads
 * and per-circuit enabling go to a prime device, which is elected lazily the first time it is
 * needed. Switch commands are sent to every device in the list. Renaming is not supported. Swipe
 * actions offer open-all and close-all, and the control page opens the branch page with
 * SwitchPanelControlFragment.
 */
package com.galmevo.switchpanel.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.exception.DevNotSupportException;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.data.ClibSwitchPanel;
import com.galmevo.switchpanel.ui.SwitchPanelControlFragment;

public class SwitchPanelBranchSlave extends BranchDev<SwitchPanelSlave> implements ISwitchPanelCtrl {
    public static final String sBranchId = "branch.SwitchPanel";

    @Override
    public boolean isYsSlave() {
        return false;
    }

    @Override
    public ClibSwitchPanel getWitchPanel() {
        // The prime device is elected only on first use, and later reads reuse the same device.
        if(null == mPrimeDev) {
            electPrimeDev();
        }
        return mPrimeDev.getWitchPanel();
    }

    @Override
    public int setName(int road, String name) {
        throw new DevNotSupportException("setName() is not supported in " + SwitchPanelBranchSlave.class.getName());
    }
    
    @Override
    public void setIndexEnable(int index, boolean isEnable) {
        if(null == mPrimeDev) {
            electPrimeDev();
        }
        mPrimeDev.setIndexEnable(index,isEnable);
    }

    @Override
    public int controlSwitchPanel(byte type) {
        // Each member is switched in list order. The members' return codes are discarded and the
        // method always returns 0, so a failing device is not reported to the caller.
        for(SwitchPanelSlave slave : mDevList) {
            slave.controlSwitchPanel(type);
        }
        return 0;
    }

    @Override
    public int controlSwitchPanel(byte road, boolean isOn) {
        for(SwitchPanelSlave slave : mDevList) {
            slave.controlSwitchPanel(road, isOn);
        }
        return 0;
    }

    @Override
    public int controlSwitchPanelSingle(byte index, boolean isOn) {
        for(SwitchPanelSlave slave : mDevList) {
            slave.controlSwitchPanelSingle(index, isOn);
        }
        return 0;
    }

    @Override
    public String getRoadName(int road) {
        if(null == mPrimeDev) {
            electPrimeDev();
        }
        return mPrimeDev.getRoadName(road);
    }

    @Override
    public int getIconRid() {
        return R.drawable.swpn_group_icon_dhx;
    }

    @Override
    public int getNameRid() {
        return R.string.swpn_dev_name;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        EnhBitSet swipes = new EnhBitSet();
        swipes.set(EnhBitSet.ACTION_OPEN_ALL);
        swipes.set(EnhBitSet.ACTION_CLOSE_ALL);
        return swipes;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment parent, int actionType) {
        return super.doSwipeAction(parent, actionType);
    }

    @Override
    public boolean gotoControlPage(BaseFragment parent, boolean doKeep) {
        // When doKeep is true the parent's navigation is kept. Otherwise the branch page is opened
        // with the panel control fragment.
        if (doKeep) return super.gotoControlPage(parent, doKeep);

        return showBranchPage(parent, SwitchPanelControlFragment.class);
    }
}
