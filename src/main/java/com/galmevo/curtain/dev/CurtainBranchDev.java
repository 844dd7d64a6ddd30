/*
 * Groups curtain devices under one branch entry with open-all and close-all swipe actions and a
 * shared control page. Only members that implement CurtainDev are added. Status and location
 * commands go to every member, and the group's result comes from the members' results. Queries and
 * limit, type, direction and remote calls throw DevNotSupportException. Curtain data is read from
 * the prime device.
 */
package com.galmevo.curtain.dev;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.exception.DevNotSupportException;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.curtain.R;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.ui.CurtainControlFragment;
import com.galmevo.mcbgw.data.ClibMcbCommRemote;

/**
 * 窗帘子设备分支设备
 *
 */
public class CurtainBranchDev extends BranchDev<BaseDev> implements CurtainDev {

    /**
     * Fixed identifier for this kind of branch.
     */
    public static final String sBranchId = "branch.curtaindev";

    private boolean isCurtainDev(BaseDev baseDev) {
        // Membership test used when adding, when sending commands to members and when reading the
        // prime device.
        return baseDev instanceof CurtainDev;
    }

    @Override
    public int getIconRid() {
        return R.drawable.crtn_group_icon;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        EnhBitSet actions = new EnhBitSet();
        actions.set(EnhBitSet.ACTION_OPEN_ALL);
        actions.set(EnhBitSet.ACTION_CLOSE_ALL);
        return actions;
    }

    @Override
    public boolean gotoControlPage(BaseFragment baseFragment, boolean isCheckStatus) {
        // When isCheckStatus is true the base handling is used. Otherwise the branch opens the
        // curtain control page.
        if (isCheckStatus) {
            // With isCheckStatus true the base class decides, and it is passed true as well.
            return super.gotoControlPage(baseFragment, true);
        }

        // Otherwise the branch page opens with CurtainControlFragment.
        return showBranchPage(baseFragment, CurtainControlFragment.class);
    }

    @Override
    public void addDev(BaseDev baseDev) {
        if (isCurtainDev(baseDev)) {
            // Other devices are dropped without error.
            super.addDev(baseDev);
        }
    }


    /**************************************************************************************************
     * 控制
     **************************************************************************************************/
    @Override
    public int curtainQueryAll() {
        // Throws instead of returning an error code, so callers must catch DevNotSupportException
        // for this and the other per-device calls below.
        throw new DevNotSupportException("curtainQueryAll() is not supported in " + CurtainBranchDev.class.getName());
    }

    @Override
    public int curtainQueryLocation() {
        throw new DevNotSupportException("curtainQueryLocation() is not supported in " + CurtainBranchDev.class.getName());
    }

    @Override
    public int curtainSetStatus(byte status) {
        // Every member is called even after one succeeds; the result is 0 if any returns 0, else
        // -1. Example: members returning -1, 0 and -3 give 0; an empty list gives -1.
        int rslt = -1;
        for (BaseDev dev : mDevList) {
            if (isCurtainDev(dev)) {
                if (((CurtainDev) dev).curtainSetStatus(status) == 0) {
                    rslt = 0;
                }
            }
        }
        return rslt;
    }

    @Override
    public int curtainSetLocation(byte location) {
        // Same rule as curtainSetStatus: 0 if at least one member accepts the location, -1
        // otherwise or when there are no members.
        int rslt = -1;
        for (BaseDev dev : mDevList) {
            if (isCurtainDev(dev)) {
                if (((CurtainDev) dev).curtainSetLocation(location) == 0) {
                    rslt = 0;
                }
            }
        }
        return rslt;
    }

    @Override
    public int curtainLimitSet(byte upper, byte lower) {
        throw new DevNotSupportException("curtainLimitSet() is not supported in " + CurtainBranchDev.class.getName());
    }

    @Override
    public int curtainTypeSet(byte id, byte type) {
        throw new DevNotSupportException("curtainTypeSet() is not supported in " + CurtainBranchDev.class.getName());
    }

    @Override
    public int curtainDirSet(byte dir) {
        throw new DevNotSupportException("curtainDirSet() is not supported in " + CurtainBranchDev.class.getName());
    }

    /**************************************************************************************************
     * 遥控器
     **************************************************************************************************/
    @Override
    public int getCurtainMaxSupportRmt() {
        throw new DevNotSupportException("getCurtainMaxSupportRmt() is not supported in " + CurtainBranchDev.class.getName());
    }

    @Override
    public ClibMcbCommRemote[] getCurtainRemotes() {
        throw new DevNotSupportException("getCurtainRemotes() is not supported in " + CurtainBranchDev.class.getName());
    }

    @Override
    public int curtainBind(int flags, byte open, byte close) {
        throw new DevNotSupportException("curtainBind() is not supported in " + CurtainBranchDev.class.getName());
    }

    /**************************************************************************************************
     * 数据
     **************************************************************************************************/
    @Override
    public ClibCurtain getCurtainData() {
        // A null or non-curtain prime device fails the instanceof test, so null is returned.
        BaseDev baseDev = getPrimeDev();
        return isCurtainDev(baseDev)
                ? ((CurtainDev) baseDev).getCurtainData()
                : null;
    }


}
