/*
 * Branch that groups smart box slaves, giving the group icon and open-all and close-all as the
 * swipe actions.
 */
package com.galmevo.smartbox.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.smartbox.R;

public class SmartBoxBranchSlave extends BranchDev<SmartBoxSlave> implements ISmartBoxCtrl{
    /**
     * Bound SmartBoxSlave instances return this id from branchId, which places them in this
     * branch.
     */
    public static final String sBranchId = "branch.SmartBoxSlave";
    @Override
    public int getIconRid() {
        return R.drawable.sbox_dev_icon_group;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        EnhBitSet bitSet = new EnhBitSet();
        bitSet.set(EnhBitSet.ACTION_OPEN_ALL);
        bitSet.set(EnhBitSet.ACTION_CLOSE_ALL);
        return bitSet;
    }
}
