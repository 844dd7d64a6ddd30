/*
 * Wraps one Macbee slave device, reading power and timer state from the McbNormalWnInfo it was
 * built with and sending on/off through the native jniCtrlSample command, whose raw result
 * KitRs.clibRsMap converts. ctrlDevAttr, doSwipeAction and both branch group classes all funnel
 * into ctrlPower. Display methods derive text, colour and swipe actions from the same power state,
 * preferring a common device status when getCommDevStatusRes reports one. Timer and settings
 * helpers are given the current device handle on every request, and the launcher path reuses
 * gotoControlPage with isEmpty set.
 */
package com.galmevo.mcbwuneng.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.helper.WnEquipTypeHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.data.McbNormalWnInfo;
import com.galmevo.mcbwuneng.impl.McbWunengDevSettingImpl;
import com.galmevo.mcbwuneng.ui.McbWnNormalTabFragment;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.timer.impl.OnOffTimerExtraImpl;
import com.galmevo.timer.impl.OnOffTimerUiParser;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;

public class McbNormalWnSlave extends MacbeeSlave implements LauncherInterface, IMcbWunengCtrl, TimerDev {

    /**
     * The same object is passed to the superclass; it is null-checked before every read here, and
     * its mState, mCommonInfo and mMcbTimerInfo may each be absent.
     */
    private McbNormalWnInfo mInfo;
    /**
     * Reused by getSwipeActions, so each call clears and refills the set that an earlier caller
     * received.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    /**
     * Created lazily by getDevSettingInterface and then kept for the life of this slave.
     */
    private DefaultDevSettingImpl mDevSettingImpl = null;
    /**
     * Cached like mDevSettingImpl; its handle is reset on each getTimerExtraInterface call.
     */
    private TimerExtraInterface mTimerExtraImpl = null;

    public McbNormalWnSlave(McbNormalWnInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public String branchId() {
        // Unbound slaves fall into the shared unbind branch, while bound ones are grouped with
        // McbWnNormalBranchSlave, whose sBranchId ties the two classes together.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        } else {
            return McbWnNormalBranchSlave.sBranchId;
        }
    }

    @Override
    public boolean isPowerOn() {
        // Reports off when no state has arrived yet, so a device with unknown state never shows as
        // on.
        if (mInfo != null && mInfo.mState != null) {
            return mInfo.mState.isOnoff();
        }
        return false;
    }

    /**
     * Sends the on flag as 1 or 0; the branch classes treat a mapped result of 0 as success.
     */
    @Override
    public int ctrlPower(boolean on) {
        // 67: 开关控制命令
        return KitRs.clibRsMap(jniCtrlSample(getHandle(), (byte) 67, (byte) (on ? 1 : 0)));
    }

    /**
     * 是否支持周期定时
     */
    private boolean isSupportPeriodTimer() {
        // Defaults to false without state; getTimerInterface copies this value onto the timer
        // object.
        if (mInfo != null && mInfo.mState != null) {
            return mInfo.mState.isSupportPeriodTimer();
        }
        return false;
    }

    @Override
    @NonNull
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_WUNENG;
    }

    @Override
    public int getNameRid() {
        // The helper returning 0 means the serial number has no specific name resource, so the
        // default name is used.
        int equipDevNameRid = WnEquipTypeHelper.getInstance().getEquipDevNameRid(getSn());
        if (equipDevNameRid != 0) {
            return equipDevNameRid;
        }
        //用预设
        return R.string.mbpg_device_name;
    }

    @Override
    public int getIconRid() {
        // Same rule as getNameRid: a 0 from the helper falls through to the default icon.
        int equipDevIconRid = WnEquipTypeHelper.getInstance().getEquipDevIconRid(getSn());
        if (equipDevIconRid != 0) {
            return equipDevIconRid;
        }
        //用预设
        return R.drawable.mbpg_dev_icon_normal;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.mbpg_dev_icon_normal_gw;
    }

    @Override
    public int getDevAttr() {
        // 1: 开, 2: 关
        return isPowerOn() ? 1 : 2;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int value) {
        // Attributes mirror getDevAttr: 1 turns the device on, 2 turns it off, and any other value
        // returns -2 without sending a command.
        switch (attr) {
            case 1:
               return ctrlPower(true);
            case 2:
               return ctrlPower(false);
            default: return -2;
        }
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        // 12: 滑动开, 13: 滑动关
        switch (action){
            case EnhBitSet.ACTION_OPEN:
               return ctrlPower(true);
            case EnhBitSet.ACTION_CLOSE:
               return ctrlPower(false);
            // Any other action is left to the superclass handler.
            default: return super.doSwipeAction(fragment, action);
        }
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Cleared first so actions from an earlier power state don't remain in the reused set.
        mSwipeBitSet.clear();

        // Offline devices offer no power swipe; an online device offers only the opposite of its
        // current state, e.g. a device that is on gets ACTION_CLOSE.
        if (isOnline()) {
            if (isPowerOn()) {
                mSwipeBitSet.set(EnhBitSet.ACTION_CLOSE);
            } else {
                mSwipeBitSet.set(EnhBitSet.ACTION_OPEN);
            }
        }
        // 17: 定时标记
        mSwipeBitSet.set(EnhBitSet.ACTION_EDIT);
        return mSwipeBitSet;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A non-zero common status string takes priority; 0 falls back to the power-on or
        // power-off text.
        int strid = getCommDevStatusRes(false);
        if (strid == 0) {
            strid = isPowerOn() ? R.string.mbpg_power_on : R.string.mbpg_power_off;
        }
        builder.append(ThemeManager.getString(strid));
        // Colours the whole text with getMajorColorRid, so text and colour both come from the same
        // common-status check.
        builder.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public int getMajorColorRid() {
        // A common-status colour wins; otherwise the main colour is used whatever the power state
        // is.
        int strid = getCommDevStatusRes(true);
        if (strid == 0) {
            strid = R.color.comm_main;
        }
        return strid;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isEmpty) {
        // Only the isEmpty case opens a page; otherwise nothing happens and false is returned.
        if (isEmpty) {
            // Devices with the EXTTYPE_MCB_WUNENG_JD extended type log a separate analytics event
            // before navigation.
            if (getExtType() == McbNormalWnDevType.EXTTYPE_MCB_WUNENG_JD) {
                UserAnalysisAgent.Dev.mcbJdWuneng(context);
            } else {
                UserAnalysisAgent.Dev.mcbWuneng(context);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("bf.k.handle", getHandle());
            bundle.putBoolean("bf.k.st", true);
            SimpleActivity.startFragmentSingleTop(context,
                    McbWnNormalTabFragment.class, bundle);
            return true;
        }
        return false;
    }

    @Override
    public ClibDevDigest getDigest() {
        if (mInfo != null) {
            return mInfo.mDigest;
        }
        return null;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        if (mInfo != null) {
            return mInfo.mCommonInfo;
        }
        return null;
    }

    @Override
    public TimerInterface getTimerInterface() {
        // Refreshes the shared timer object with the current handle and period-timer support
        // before returning it, and returns null when the info or its timer data is absent.
        if (mInfo != null && mInfo.mMcbTimerInfo != null) {
            mInfo.mMcbTimerInfo.setDevHandle(getHandle());
            mInfo.mMcbTimerInfo.setSupportPeriodTimer(isSupportPeriodTimer());
            return mInfo.mMcbTimerInfo;
        } else {
            return null;
        }
    }

    @Override
    public TimerUiParser getTimerParser() {
        // A new parser is created on each call, unlike the cached timer-extra and setting helpers.
        return new OnOffTimerUiParser();
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        // Created once, then only its handle is updated on later calls.
        if (null == mTimerExtraImpl) {
            mTimerExtraImpl = new OnOffTimerExtraImpl();
        }
        mTimerExtraImpl.setHandle(getHandle());
        return mTimerExtraImpl;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // Created once; the handle is set again on every call so the cached instance targets this
        // slave.
        if (null == mDevSettingImpl) {
            mDevSettingImpl = new McbWunengDevSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 as the master handle when common info is missing.
        if (mInfo != null && mInfo.mCommonInfo != null) {
            return mInfo.mCommonInfo.getMasterHandle();
        }
        return 0;
    }


    @Override
    public void createLauncher(@NonNull String launcherName) {
        // Stays 0 when no master can be found for this slave.
        long masterSn = 0;
        Master master = UiShareData.sApiFactory.tryGetMaster(this);
        if (master != null) {
            masterSn = master.getSn();
        }
        LauncherHelper launcher = new LauncherHelper(launcherName, R.drawable.mbpg_ic_launcher_drawable_normal,
                new LauncherHelper.Builder()
                        .setDeviceSn(getSn())
                        .setMasterDeviceSn(masterSn));
        LauncherHelper.showCreateToast(launcher.create());
    }

    @Override
    public void loadLauncher(Context context) {
        // Opening from a launcher always takes the isEmpty path, so it logs analytics and opens
        // the tab page.
        gotoControlPage(context, true);
    }

    // native
    private static native int jniCtrlSample(int devHandle, byte cmd, byte onoff);
}
