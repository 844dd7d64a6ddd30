/*
 * Represents one lock slave on a Macbee gateway and drives it through its HlsLockInfo. Each
 * command passes the slave's handle to a native call and returns that call's result mapped through
 * KitRs.clibRsMap. Read accessors pull from the same info object and give null, 0 or false when
 * the info or its stat is missing. The two push toggles also copy a successful setting into the
 * cached stat. Beyond that, the class feeds the UI with status text and colour, a low-battery
 * alarm level, one swipe action, alarm notifications and a history parser shared through
 * HistoryRecordAgent.
 */
package com.galmevo.hlslock.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.hlslock.R;
import com.galmevo.hlslock.data.ClibHlsLockHistory;
import com.galmevo.hlslock.data.ClibHlsLockStat;
import com.galmevo.hlslock.data.ClibHlsLockUser;
import com.galmevo.hlslock.data.HlsLockInfo;
import com.galmevo.hlslock.impl.HlsLockDevSettingImpl;
import com.galmevo.hlslock.impl.HlsLockHelper;
import com.galmevo.hlslock.impl.HlsLockHisRecdParser;
import com.galmevo.hlslock.ui.HlsLockTabFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.system.SysUtils;

public class HlsLockSlave extends MacbeeSlave implements CommAlarmNotifyInterface {
    /**
     * The same object passed to super; every getter still null-checks it before reading.
     */
    private HlsLockInfo mInfo;
    private DefaultDevSettingImpl mDevSettingImpl;
    private IHisRecdParser<? extends BaseHisRecdItem> mHlsLockHisRecdParser;
    /**
     * Reused on every call: getSwipeActions clears and refills it, so callers always receive this
     * one instance.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    /**
     * Op byte for jniFreezeUser, chosen from configFreezeUser's boolean.
     */
    private static final byte ACT_CMD_UNFREEZE = (byte) 0x00;
    private static final byte ACT_CMD_FREEZE = (byte) 0x01;

    public HlsLockSlave(HlsLockInfo info) {
        super(info);
        mInfo = info;
    }

    /**
     * Binding is checked on each call, so the reported branch follows the current binding state.
     */
    @Override
    public String branchId() {
        // 未绑定的返回未绑定的分发
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return HlsLockBranchDev.sBranchId;
    }

    @Override
    @NonNull
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_HLS_LOCK;
    }

    @Override
    public int getNameRid() {
        return R.string.hlsl_dev_name;
    }

    @Override
    public int getIconRid() {
        return R.drawable.hlsl_dev_icon;
    }

    @Override
    public int getIconRidInGwPage() {
        return 0;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean fromCard) {
        // Only a card tap opens the page. Before the tab page is shown, the shared ext-data
        // manager is forced to re-query for this info. Other entries return false and are left to
        // the caller.
        if (fromCard) {
            UserAnalysisAgent.Dev.mcbHlsLock(context);
            ShareData.sExtDataManager.forceQueryDict(mInfo);
            HlsLockTabFragment.showThisPage(context, getHandle());
            return true;
        }
        return false;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // Created once and then reused. The handle is set again on every call, so the setting
        // object always carries this slave's current handle.
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new HlsLockDevSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public int getMasterHandle() {
        // Falls back to 0 when either the info or its common part is missing.
        return mInfo != null && mInfo.mCommonInfo != null ? mInfo.mCommonInfo.mMasterHandle : 0;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attrType, int dstVal) {
        // Always returns -2 without any native call, so attribute control through this slave never
        // reaches the device.
        return -2;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // A status resource of 0 means there is no special connection state, so the text falls
        // back to the online string.
        int commResId = getCommDevStatusRes(false);
        if (commResId == 0) {
            commResId = R.string.bsvw_comm_online;
        }
        ssb.append(ThemeManager.getString(commResId));
        // Colours the whole text. getMajorColorRid makes the same status lookup with true, so the
        // text and its colour describe the same state.
        ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public int getMajorColorRid() {
        int colorRid = getCommDevStatusRes(true);
        if (colorRid == 0) {
            return R.color.comm_main;
        }
        return colorRid;
    }

    @Override
    public int hasAlarm() {
        // Gives 2 only when the data is valid and the battery counts as low, and 0 otherwise. The
        // validity check keeps the default battery value of 0 from raising an alarm.
        return checkDataValid() && UiUtils.Dev.isLowPowerAlarm(getBattery()) ? 2 : 0;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        mSwipeBitSet.clear();
        // Only bit 17 is set, so exactly one swipe action is offered.
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    private static native int jniQueryState(int handle);
    public int queryDevStat() {
        // Every native command below follows this pattern: the raw result is mapped through
        // KitRs.clibRsMap, and callers test the mapped code against 0.
        return KitRs.clibRsMap(jniQueryState(getHandle()));
    }

    private static native int jniQueryHistory(int handle, short offset, byte count);
    public int queryDevHistory(short offset, byte count) {
        return KitRs.clibRsMap(jniQueryHistory(getHandle(), offset, count));
    }

    private static native int jniSetUnlockPushEnable(int handle, boolean enable);
    public int setUnlockPushEnable(boolean enable) {
        int rs = KitRs.clibRsMap(jniSetUnlockPushEnable(getHandle(), enable));
        // The cached flag is changed only on a mapped 0 with a stat present. On failure the cached
        // value stays as it was.
        if (rs == 0 && mInfo != null && mInfo.mStat != null) {
            mInfo.mStat.setUnlockPushEnable(enable);
        }
        return rs;
    }

    private static native int jniSetVolume(int handle, byte volume);
    public int setDevVolume(byte volume) {
        return KitRs.clibRsMap(jniSetVolume(getHandle(), volume));
    }

    private static native int jniSetLanguage(int handle, byte language);
    public int setDevLanguage(byte language) {
        return KitRs.clibRsMap(jniSetLanguage(getHandle(), language));
    }

    private static native int jniSetDoorbellPushEnable(int handle, boolean enable);
    public int setDoorbellPushEnable(boolean enable) {
        int rs = KitRs.clibRsMap(jniSetDoorbellPushEnable(getHandle(), enable));
        if (rs == 0 && mInfo != null && mInfo.mStat != null) {
            mInfo.mStat.setDoorBellPushEnable(enable);
        }
        return rs;
    }

    private static native int jniSetAutoLock(int handle, boolean enable);
    /**
     * Unlike the push setters, this does not update the cached stat.
     */
    public int setAutoLock(boolean autoLock) {
        return KitRs.clibRsMap(jniSetAutoLock(getHandle(), autoLock));
    }

    private static native int jniSetUnlockHoldTime(int handle, byte time);
    public int setUnlockHoldTime(byte time) {
        return KitRs.clibRsMap(jniSetUnlockHoldTime(getHandle(), time));
    }

    private static native int jniFreezeUser(int handle, short id, byte type, byte op);
    public int configFreezeUser(short id, byte type, boolean isFreeze) {
        // true sends op byte 1 and false sends 0.
        return KitRs.clibRsMap(jniFreezeUser(getHandle(), id, type, isFreeze ? ACT_CMD_FREEZE : ACT_CMD_UNFREEZE));
    }

    public boolean isStatValid() {
        return mInfo != null && mInfo.mStat != null ? mInfo.mStat.isStatValid() : false;
    }

    public boolean isLockState() {
        // Also gives false when the stat is not valid, so false can mean either unlocked or
        // unknown.
        return mInfo != null && mInfo.mStat != null && mInfo.mStat.isStatValid() ? mInfo.mStat.isLockStat() : false;
    }

    public byte getBattery() {
        return mInfo != null && mInfo.mStat != null ? mInfo.mStat.getBattery() : 0;
    }

    public int getUnlockCnt() {
        return mInfo != null && mInfo.mStat != null ? mInfo.mStat.getUnlockCount() : 0;
    }

    @Nullable
    public ClibHlsLockStat getLockStat() {
        // Returns the cached object itself, as do the two array getters below.
        return mInfo != null ? mInfo.mStat : null;
    }

    @Nullable
    public ClibHlsLockHistory[] getLockHistory() {
        return mInfo != null ? mInfo.mHisItems : null;
    }

    @Nullable
    public ClibHlsLockUser[] getLockUsers() {
        return mInfo != null ? mInfo.mUsers : null;
    }

    @Nullable
    public ClibHlsLockUser findLockUser(short userId) {
        // Linear scan. With duplicate ids the first match wins, and null is returned when there
        // are no users or no match.
        if (mInfo != null && !SysUtils.Arrays.isEmpty(mInfo.mUsers)) {
            for (ClibHlsLockUser user : mInfo.mUsers) {
                if (user.getId() == userId) return user;
            }
        }
        return null;
    }

    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        // msg stays null when info is missing, but a message is still built that opens the tab
        // fragment.
        String msg = mInfo != null ? HlsLockHelper.parseAlarmMsg(this, mInfo.mCommAlarmInfo) : null;

        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(msg).setGotoPage(HlsLockTabFragment.class);
        return builder.create();
    }

    public IHisRecdParser<? extends BaseHisRecdItem> getHlsLockHisRecdParser() {
        // The parser is cached per instance and shared through HistoryRecordAgent keyed by handle.
        // A parser saved earlier for this handle is reused; otherwise a new HlsLockHisRecdParser
        // is created and saved.
        if (mHlsLockHisRecdParser == null) {
            mHlsLockHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (mHlsLockHisRecdParser == null) {
                mHlsLockHisRecdParser = new HlsLockHisRecdParser();
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHlsLockHisRecdParser);
            }
        }
        ((HlsLockHisRecdParser)mHlsLockHisRecdParser).setHandle(getHandle());
        return mHlsLockHisRecdParser;
    }
}
