/*
 * Device object for one HE aircon slave behind a gateway, reading its state from a
 * McbHEAirconInfo. Status text, status color, swipe actions and the device attribute all derive
 * from mOnoff and the online state. Only setPower sends a command, through the native power call;
 * the mode, temperature, wind and wind-direction setters return 0 without acting. Bound devices
 * report sBranchId, the branch McbHEAirconModule registers, and unbound ones report a shared
 * unbind branch.
 */
package com.galmevo.mcbheaircon.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbheaircon.R;
import com.galmevo.mcbheaircon.data.McbHEAirconInfo;
import com.galmevo.mcbheaircon.impl.HEAirconDevSettingImpl;
import com.galmevo.mcbheaircon.ui.HEAirconTabFragment;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;

public class HEAirconSlave extends MacbeeSlave implements AcCtrlInterface {
    public static final String sBranchId = "branch.HEAirconSlave";

    private McbHEAirconInfo mInfo;
    private DefaultDevSettingImpl mDevSettingImpl = null;

    /**
     * The same info goes to the superclass and is kept here typed so mOnoff and mCommonInfo can be
     * read directly.
     */
    public HEAirconSlave(McbHEAirconInfo mInfo) {
        super(mInfo);
        this.mInfo = mInfo;
    }

    // 开关控制
    public static native int jniHEAirconCtrlPower(int devHandle, boolean powerOn);

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 when either the info or its common info is absent.
        return mInfo != null && mInfo.mCommonInfo != null ? mInfo.mCommonInfo.getMasterHandle() : 0;
    }

    public boolean getPower() {
        return mInfo != null && mInfo.mOnoff;
    }

    /**
     * Flips only the local flag and sends nothing to the device; unlike the getters it does not
     * guard against a null mInfo.
     */
    public void changeNextPower() {
        mInfo.mOnoff = !mInfo.mOnoff;
    }

    public McbHEAirconInfo getMcbHEAirconInfo() {
        return mInfo;
    }

    public boolean isPowerOn() {
        return mInfo != null && mInfo.mOnoff;
    }

    @Override
    public int getDevAttr() {
        // 2 while powered on, 1 when off or when there is no info.
        return isPowerOn() ? 2 : 1;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int flag) {
        return 0;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder majorDesc = new SpannableStringBuilder();
        // A nonzero common status string takes precedence; only when it is 0 does the text fall
        // back to power on or power off.
        int commStrRid = getCommDevStatusRes(false);
        if (commStrRid == 0) {
            // 打开／关闭状态
            commStrRid = isPowerOn() ? R.string.cmac_power_on : R.string.cmac_power_off;
        }
        majorDesc.append(ThemeManager.getString(commStrRid));

        // The whole text takes the color from getMajorColorRid, which applies the same fallback:
        // the common status color if nonzero, otherwise comm_main.
        majorDesc.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, majorDesc.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return majorDesc;
    }

    @Override
    public int getMajorColorRid() {
        int commColorRid = getCommDevStatusRes(true);
        return commColorRid == 0 ? R.color.comm_main : commColorRid;
    }

    @Override
    public int setPower(boolean on) {
        // The native result is mapped through KitRs.clibRsMap before it is returned.
        return KitRs.clibRsMap(jniHEAirconCtrlPower(getHandle(), on));
    }

    @Override
    public int setMode(byte mode) {
        return 0;
    }

    @Override
    public int setTemp(byte temp) {
        return 0;
    }

    @Override
    public int setWind(byte wind) {
        return 0;
    }

    @Override
    public int setWindDirect(byte windDirect) {
        return 0;
    }

    @Override
    public String branchId() {
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }

        return sBranchId;
    }

    @Override
    public int getNameRid() {
        return R.string.heac_device_name;
    }

    @Override
    public int getIconRid() {
        return R.drawable.heac_dev_icon;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.heac_dev_icon_in_gw;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        EnhBitSet result = new EnhBitSet();

        // Online devices get 13 when on and 12 when off; 17 is added whether the device is online
        // or not.
        if (isOnline()) {
            // 在线时按开关状态添加对应动作
            int action = isPowerOn() ? 13 : 12;
            result.set(action);
        }
        result.set(17);

        return result;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean justBundleBuild) {
        // Navigation happens only when justBundleBuild is true; otherwise this returns false and
        // opens nothing.
        if (!justBundleBuild) {
            return false;
        }

        Bundle bd = new Bundle();
        // The fragment receives the device handle under "bf.k.handle" and true under "bf.k.st".
        bd.putInt("bf.k.handle", getHandle());
        bd.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(context, HEAirconTabFragment.class.getName(), bd);
        return true;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_HE_AIRCON;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // Created on first request and reused afterwards.
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new HEAirconDevSettingImpl();
        }
        // The handle is set again on every call, so the reused object always carries the current
        // getHandle() value.
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }
}
