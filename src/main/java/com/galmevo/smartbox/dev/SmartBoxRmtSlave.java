/*
 * Represents the smart box remote as a virtual Macbee slave that only supplies display data. Its
 * major description shows online or connecting text, coloured with the resource that
 * getMajorColorRid returns, and its only swipe action is edit. Reading or controlling attributes
 * throws DevNotSupportException. The master handle, gateway page icon, digest, comm info and
 * control page hooks return zero, null or false, so the remote has no control page or comm details
 * of its own.
 */
package com.galmevo.smartbox.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.exception.DevNotSupportException;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.smartbox.R;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;

public class SmartBoxRmtSlave extends MacbeeSlave {
    
    /**
     * Shared by every getSwipeActions call, which clears and refills it, so callers receive the
     * same instance each time.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    public SmartBoxRmtSlave(DevInfoInterface info) {
        super(info);
    }

    @Override
    public String branchId() {
        // Unbound remotes go to the shared unbound branch, and bound ones return null, so no
        // branch id is given.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return null;
    }

    @Override
    public int getMasterHandle() {
        return 0;
    }

    @Override
    public int getIconRid() {
        return R.drawable.sbox_rmt_dev_icon;
    }

    @Override
    public int getMajorColorRid() {
        // A nonzero status resource from the base class wins, and zero falls back to the common
        // main colour.
        int resId = getCommDevStatusRes(true);
        return resId == 0 ? R.color.comm_main : resId;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(ThemeManager.getString(isOnline() ? R.string.bsvw_comm_online : R.string.bsvw_comm_connecting));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid()));
        // The span runs from 0 to the full length, so the whole status text takes the colour.
        ssb.setSpan(colorSpan, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public int getDevAttr() {
        // Attribute access is not offered for a remote, and both attribute methods always throw.
        throw new DevNotSupportException("getDevAttr is not supported by " + SmartBoxRmtSlave.class.getSimpleName());
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment uiFragment, int attr, int val) {
        throw new DevNotSupportException("ctrlDevAttr( is not supported by " + SmartBoxRmtSlave.class.getSimpleName());
    }

    @Override
    public int getNameRid() {
        return R.string.sbox_remote_control;
    }

    @Override
    public int getIconRidInGwPage() {
        return 0;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return null;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return null;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isNewTask) {
        return false;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return null;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        mSwipeBitSet.clear();
        mSwipeBitSet.set(EnhBitSet.ACTION_EDIT);
        return mSwipeBitSet;
    }

    @Override
    public boolean isVirtualDev() {
        return true;
    }
}
