/*
 * Device object for one lock, backed by a YtLockInfo record. Commands go through native calls
 * keyed by getHandle(), their results pass through KitRs.clibRsMap, and on 0 the matching flag in
 * mInfo.mState is updated locally, creating the state first if absent. Display methods read that
 * same state through isDataValid, which stays false until mState exists. History parser and UI
 * objects are looked up per handle in HistoryRecordAgent and created and saved there only when
 * missing.
 */
package com.galmevo.ytlock.dev;

import android.content.Context;
import android.support.annotation.NonNull;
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
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.api.BaseHisRecdUI;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.CommMacbeeV2HisRecdUIImpl;
import com.galmevo.history.api.impl.CommMcbHisRecdUIImpl;
import com.galmevo.history.api.impl.TimestampHisRecdUIImpl;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.ytlock.R;
import com.galmevo.ytlock.data.CLibYtLockState;
import com.galmevo.ytlock.data.YtLockInfo;
import com.galmevo.ytlock.impl.YtLockHisRecdParser;
import com.galmevo.ytlock.impl.YtLockSettingImpl;
import com.galmevo.ytlock.ui.YtLockTabFragment;

/**
 * 迅腾智能门锁设备类，由分支控制类进行调用，完成开关锁、布撤防，添加密码等操作，调用库接口
 */
public class YtLockSlave extends MacbeeSlave implements CommAlarmNotifyInterface,
        HistoryRecordDev<ClibMcbHisRecdItem>, IYtLockCtrl {
    /**
     * Same object passed to the superclass constructor; every reader checks it for null.
     */
    private YtLockInfo mInfo;
    /**
     * Created on the first getDevSettingInterface call and reused afterwards.
     */
    private YtLockSettingImpl mDevSetting;
    private IHisRecdParser<ClibMcbHisRecdItem> mHisRecdParser;
    private IHisRecdUI<ClibMcbHisRecdItem> mHisRecdUI;

    /**
     * Each native command takes the device handle; the callers map the raw result through
     * KitRs.clibRsMap.
     */
    public static native int jniYtLockCtrl(int devHandle, boolean lock, int pwd);
    public static native int jniYtGuardCtrl(int devHandle, boolean guard);
    public static native int jniYtCreatePwd(int devHandle, int pwd);
    public static native int jniYtModifyPwd(int devHandle, int oldPwd, int newPwd);

    public YtLockSlave(YtLockInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public String branchId() {
        // An unbound lock is routed to the branch id for unbound slaves instead of this lock's
        // branch.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return "branch.YtLockSlave";
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int value) {
        // 4: 布防, 8: 撤防
        switch (attr) {
            case 4:
                return setGuard(true);
            case 8:
                return setGuard(false);
            // Any other attribute returns -1 without calling native code.
            default:
                return -1;
        }
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        // Since only the default case exists, every action goes to the superclass.
        switch (action) {
            default:
                return super.doSwipeAction(fragment, action);
        }
    }

    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        // The message is null when mInfo is null and an empty string otherwise; the target page is
        // YtLockTabFragment either way.
        String msg = null;

        if (mInfo != null) {
            msg = "";
        }

        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(msg).setGotoPage(YtLockTabFragment.class);
        return builder.create();
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public int getDevAttr() {
        // Mirrors the codes in ctrlDevAttr: 4 when guarded, else 8, which also covers a state that
        // is not yet valid.
        return isGuard() ? 4 : 8;
    }

    @Override
    public ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public Class<ClibMcbHisRecdItem> getHisItemClass() {
        return ClibMcbHisRecdItem.class;
    }

    @Override
    public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
        // Lookup order is this field, then the agent's parser saved under this handle, then a new
        // YtLockHisRecdParser saved back so later lookups for the same handle reuse it.
        if (mHisRecdParser == null) {
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());

            if (mHisRecdParser == null) {
                mHisRecdParser = new YtLockHisRecdParser();
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }

        return mHisRecdParser;
    }

    @Override
    public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
        if (mHisRecdUI == null) {
            mHisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());

            if (mHisRecdUI == null) {
                BaseHisRecdUI hisRecdUI = null;
                // Picks the UI by capability, V2 first: both flags set gives the MacbeeV2 UI, only
                // mSupportHisIndex gives the indexed UI, and a null mInfo or neither flag falls
                // back to timestamp records of type MCB_DETECT.
                if (mInfo != null && mInfo.isSupportMacbeeV2()) {
                    hisRecdUI = new CommMacbeeV2HisRecdUIImpl(getHandle());
                } else if (mInfo != null && mInfo.isSupportHisIndex()) {
                    hisRecdUI = new CommMcbHisRecdUIImpl(getHandle());
                } else {
                    hisRecdUI = new TimestampHisRecdUIImpl(getHandle(), HisRecdDataType.MCB_DETECT);
                }

                mHisRecdUI = hisRecdUI;
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), this.mHisRecdUI);
            }
        }

        return this.mHisRecdUI;
    }

    @Override
    public int getIconRid() {
        return R.drawable.ylck_dev_ic;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.ylck_dev_ic_in_gw;
    }

    @Override
    public int getMajorColorRid() {
        // A result of 0 means no common status applies, and then the main theme color is used.
        int statRid = getCommDevStatusRes(true);
        return statRid == 0 ? R.color.comm_main : statRid;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        int statRid = getCommDevStatusRes(false);

        // 通用状态显示
        if (statRid != 0) {
            builder.append(context.getString(statRid));
        } else {
            // === 其他定制状态显示处理 === //
            if (!isDataValid()) {
                // 数据无效, 获取中
                builder.append(context.getString(R.string.bsvw_comm_connecting));
            } else {
                // For valid data the text is the guard word, four spaces, then unlocked or locked
                // from mIsDoorOpen; e.g. guarded and closed reads guard, spaces, locked.
                builder.append(context.getString(isGuard() ? R.string.ylck_dev_status_guard : R.string.ylck_dev_status_unguard));

                if(isDoorOpen()){
                    builder.append("    ").append(context.getString(R.string.ylck_dev_status_unlock));
                } else {
                    builder.append("    ").append(context.getString(R.string.ylck_dev_status_locked));
                }
            }
        }

        // One color span covers the whole text, taken from getMajorColorRid so text and color
        // follow the same status.
        builder.setSpan(
                new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        return builder;
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 when the record or its common info is missing.
        return (mInfo != null && mInfo.mCommonInfo != null) ? mInfo.mCommonInfo.mMasterHandle : 0;
    }

    @Override
    public int getNameRid() {
        return R.string.ylck_dev_name;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.YT_LOCK;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        EnhBitSet enhBitSet = new EnhBitSet();
        // Only bit 17 is set; every other swipe action stays off.
        enhBitSet.set(17);

        return enhBitSet;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean enableOutLineCheck) {
        // Opens the page only when enableOutLineCheck is true and the lock is online with valid
        // data; passing false always returns false without navigating.
        if (enableOutLineCheck && isOnline() && isDataValid()) {
            UserAnalysisAgent.Dev.mcbYtLock(context);
            YtLockTabFragment.showThisPage(context, getHandle(), false);
            return true;
        }
        return false;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem hisRecdItem) {
        // The record item is ignored; the same tab page opens with the flag true, where
        // gotoControlPage passes false.
        YtLockTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }

    @Override
    public int hasAlarm() {
        return 0;
    }

    /**
     * 判断数据是否有效
     */
    public boolean isDataValid() {
        // Only mState decides validity; a successful command creates it if missing, which makes
        // this true from then on while the flags it did not set stay false.
        return mInfo != null && mInfo.mState != null;
    }

    /**
     * 迅腾锁当前开关锁状态
     * @return 是否开门
     */
    public boolean isDoorOpen() {
        return isDataValid() ? mInfo.mState.mIsDoorOpen : false;
    }

    /**
     * 迅腾锁的布防状态
     * @return true: 布防； false： 撤防。
     */
    public boolean isGuard() {
        return isDataValid() ? mInfo.mState.mIsGuard : false;
    }

    /**
     * 迅腾锁的第一次保存密码的状态
     * @return true: 已经保存密码
     */
    public boolean isSavedPwd() {
        return isDataValid() ? mInfo.mState.mIsSavedPwd : false;
    }

    @Override
    public boolean isSupportHisRecd() {
        return true;
    }

    @Override
    public int modifyPassword(int pwd, int newPwd) {
        // On success only mIsSavedPwd changes; the password values are not stored locally.
        int clibRs = KitRs.clibRsMap(jniYtModifyPwd(getHandle(), pwd, newPwd));

        if (clibRs == 0) {
            if (mInfo != null) {
                if (mInfo.mState == null) {
                    mInfo.mState = new CLibYtLockState();
                }

                mInfo.mState.mIsSavedPwd = true;
            }
        }

        return clibRs;
    }

    @Override
    public int createPassword(int pwd) {
        // Same local update as modifyPassword: success marks a password as saved.
        int clibRs = KitRs.clibRsMap(jniYtCreatePwd(getHandle(), pwd));

        if (clibRs == 0) {
            if (mInfo != null) {
                if (mInfo.mState == null) {
                    mInfo.mState = new CLibYtLockState();
                }

                mInfo.mState.mIsSavedPwd = true;
            }
        }

        return clibRs;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSetting == null) {
            mDevSetting = new YtLockSettingImpl();
        }
        // The handle is set on every call, not only at creation, so the cached object carries this
        // slave's current handle.
        mDevSetting.setHandle(getHandle());
        return mDevSetting;
    }

    /**
     * 迅腾门锁的开关锁接口
     * @param lock true开锁, false 关锁
     * @param pwd 密码
     * @return CLIB_RS_OK 开关锁成功
     */
    @Override
    public int setLock(boolean lock, int pwd) {
        // Per the javadoc lock true means open, so on success lock is stored directly into
        // mIsDoorOpen.
        int clibRs = KitRs.clibRsMap(jniYtLockCtrl(getHandle(), lock, pwd));

        if (clibRs == 0) {
            if (mInfo != null) {
                if (mInfo.mState == null) {
                    mInfo.mState = new CLibYtLockState();
                }

                mInfo.mState.mIsDoorOpen = lock;
            }
        }

        return clibRs;
    }

    @Override
    public int setGuard(boolean guard) {
        // On success the guard flag is set from the request, so isGuard, getDevAttr and
        // getMajorDesc reflect it at once.
        int clibRs = KitRs.clibRsMap(jniYtGuardCtrl(getHandle(), guard));

        if (clibRs == 0) {
            if (mInfo != null) {
                if (mInfo.mState == null) {
                    mInfo.mState = new CLibYtLockState();
                }

                mInfo.mState.mIsGuard = guard;
            }
        }

        return clibRs;
    }
}
