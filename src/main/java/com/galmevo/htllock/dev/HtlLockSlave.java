/*
 * Models a lock that hangs off a gateway by wrapping the HtlLockInfo given at construction. It
 * reads battery, language, volume, last PIN, user groups and notice states from that info. Each
 * control call hands the device handle and a parameter object to a native method, then maps the
 * raw result through KitRs.clibRsMap. Status text and colour come from the common device status,
 * falling back to the online text and the main colour. History records use a parser and UI object
 * cached per handle in HistoryRecordAgent, and lazily in fields. Opening the control page checks
 * authorization first, then shows a password dialog.
 */
package com.galmevo.htllock.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.CommMcbHisRecdUIImpl;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibBindParam;
import com.galmevo.htllock.data.ClibHtlLockSetPin;
import com.galmevo.htllock.data.ClibNoticeParam;
import com.galmevo.htllock.data.ClibNoticeStat;
import com.galmevo.htllock.data.ClibSetNameParam;
import com.galmevo.htllock.data.ClibSetPicParam;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.htllock.data.HtlLockInfo;
import com.galmevo.htllock.helper.HtlLockHelper;
import com.galmevo.htllock.impl.HtlLockHisRecdParser;
import com.galmevo.htllock.ui.HtlLockHistoryFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

/**
 * <p>锁设备类--网关挂挂设备</p>
 */
public class HtlLockSlave extends MacbeeSlave
        implements CommAlarmNotifyInterface, HistoryRecordDev<ClibMcbHisRecdItem> {
    /**
     * Same object handed to the superclass; every accessor null-checks it, so a missing info
     * yields defaults or null rather than an exception.
     */
    private HtlLockInfo mInfo = null;
    private IHisRecdUI<ClibMcbHisRecdItem> mHisRecdUI = null;
    private IHisRecdParser<ClibMcbHisRecdItem> mHisRecdParser = null;
    /**
     * One instance is reused by getSwipeActions, so a caller that keeps the returned set sees it
     * reset on the next call.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    public HtlLockSlave(HtlLockInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    @NonNull
    public McbSlaveType getSlaveType() {
        return McbSlaveType.HTL_LOCK;
    }

    @Override
    public String branchId() {
        // Unbound locks are grouped under the generic unbound branch; bound ones go to
        // HtlLockBranchSlave.
        return isUnBound() ? "branch.MacbeeUnbindSlave" : HtlLockBranchSlave.sBranchId;
    }

    @Override
    public boolean isSupportHisRecd() {
        return true;
    }

    @Override
    public int getNameRid() {
        return R.string.hlck_device_name;
    }

    @Override
    public int getIconRid() {
        return R.drawable.hlck_dev_icon;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.hlck_dev_icon_in_gw;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Clearing first keeps bits from an earlier call from persisting; afterwards only the edit
        // action is set.
        mSwipeBitSet.clear();
        // 历史记录操作
        mSwipeBitSet.set(EnhBitSet.ACTION_EDIT);
        return mSwipeBitSet;
    }

    @Override
    public ClibDevDigest getDigest() {
        if (null != mInfo) {
            return mInfo.mDigest;
        }
        return null;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        if (null != mInfo) {
            return mInfo.mCommonInfo;
        }
        return null;
    }

    @Override
    public int getMajorColorRid() {
        // A zero resource id means no common status applies, so the main colour is used instead.
        int rid = getCommDevStatusRes(true);
        return rid == 0 ? R.color.comm_main : rid;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        // The common status (offline, unbound, low battery...) takes priority over online.
        int rs = getCommDevStatusRes(false);
        // When rs is 0 the text is the online string, and the span then takes the colour from
        // getMajorColorRid, which applies the same zero fallback.
        SpannableStringBuilder s = new SpannableStringBuilder(
                ThemeManager.getString(rs != 0 ? rs : R.string.bsvw_comm_online));
        s.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, s.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    @Override
    public int getMasterHandle() {
        ClibMcbCommInfo commInfo = getCommMcbInfo();
        // Returns 0 when no common info is held.
        return commInfo == null ? 0 : commInfo.getMasterHandle();
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment context, int tag, int value) {
        // Returns -2 for every tag and value.
        return -2;
    }

    // 获取电量
    public byte getBattery() {
        // 0 is returned when info or stat is missing, the same value hasAlarm then passes to the
        // low-power check.
        return null != mInfo && null != mInfo.mStat ? mInfo.mStat.mBattery : 0;
    }

    // 获取语言
    public byte getLanguage() {
        // 这里设置如果无效则返回默认值，注意模块更新后可能无效
        return null != mInfo && null != mInfo.mStat && mInfo.mStat.checkLanguageValid() ?
                mInfo.mStat.mLanguage : 1;
    }

    // 设置语言
    public void setLanguage(byte language) {
        // Only the cached stat is changed; nothing is sent to the lock here, and the call does
        // nothing without info or stat.
        if (null != mInfo && null != mInfo.mStat) {
            mInfo.mStat.mLanguage = language;
        }
    }

    // 获取锁语音音量
    public byte getVolume() {
        // 这里设置如果无效则返回默认音量
        return null != mInfo && null != mInfo.mStat && mInfo.mStat.checkVolumeValid() ?
                mInfo.mStat.mVolume : 3;
    }

    // 设置锁语音音量
    public void setVolume(byte volume) {
        // Like setLanguage, this only updates the local stat and is skipped when info or stat is
        // null.
        if (null != mInfo && null != mInfo.mStat) {
            mInfo.mStat.mVolume = volume;
        }
    }

    // 获取最后一次输入的操作锁密码的内容
    @Nullable
    public ClibHtlLockSetPin getLastPin() {
        // Null when no info is held; otherwise whatever mSetPin holds, which may itself be null.
        return null != mInfo ? mInfo.mSetPin : null;
    }

    // 获取最后一次查询所有用户组信息的内容
    @Nullable
    public ClibUserManage[] getUserManages() {
        return null != mInfo ? mInfo.mUserManage : null;
    }

    // 获取通知状态
    @Nullable
    public ClibNoticeStat[] getNoticeStats() {
        return null != mInfo ? mInfo.mNotifyStat : null;
    }

    @Override
    @Deprecated
    public boolean gotoControlPage(Context context, boolean singleDev) {
        // The Context overload always returns false; navigation is handled by the BaseFragment
        // overload below.
        return false;
    }

    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean singleDev) {
        // True means the request was handled, including the unauthorized case where only a toast
        // is shown.
        if (singleDev) {
            if (!isAuthorized()) {
                AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_not_auth_dev_tips));
                return true;
            }

            // 统计
            UserAnalysisAgent.Dev.mcbHtlLock(fragment.getContext());

            // 先弹出输入密码的框
            HtlLockHelper.showInputPwdDialog(fragment, this);
            // The control page itself is not opened here; the password dialog shown above is the
            // only step taken before returning.
            return true;
        }
        return false;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem item) {
        HtlLockHistoryFragment.showThisPage(context, getHandle());
        return true;
    }

    // 通用告警相关接口
    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        // msg is null when no info is held and is passed to the builder as is; the notification
        // always targets the history page.
        String msg = null != mInfo ? HtlLockHelper.parseAlarmMsg(this, mInfo.mCommAlarmInfo) : null;
        NotificationMessage.Builder nb = new NotificationMessage.Builder(this);
        nb.setMsg(msg)
                .setGotoPage(HtlLockHistoryFragment.class);
        return nb.create();
    }

    @Override
    public int hasAlarm() {
        // 查看电量是否异常
        boolean isLowPower = checkDataValid()
                && UiUtils.Dev.isLowPowerAlarm(getBattery());
        // 2 marks a low-battery alarm and 0 none; checkDataValid is evaluated first and
        // short-circuits the battery check when it fails.
        return isLowPower ? 2 : 0;
    }

    // 通用实时历史记录解析接口
    @Override
    public Class<ClibMcbHisRecdItem> getHisItemClass() {
        return ClibMcbHisRecdItem.class;
    }

    @Override
    public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
        // Lookup order is field, then the agent's per-handle cache, then a new parser that is
        // stored in the agent so later lookups for the same handle reuse it.
        if (null == mHisRecdParser) {
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (null == mHisRecdParser) {
                mHisRecdParser = new HtlLockHisRecdParser();
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        return mHisRecdParser;
    }

    @Override
    public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
        // Same three-step lookup as the parser: field, agent cache by handle, else a new common UI
        // bound to this handle and saved.
        if (null == mHisRecdUI) {
            mHisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
            if (null == mHisRecdUI) {
                mHisRecdUI = new CommMcbHisRecdUIImpl(getHandle());
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdUI);
            }
        }
        return mHisRecdUI;
    }

    // 登录管理员账户
    public int ctrlLoginAdmin(String pwd) {
        // Raw native status codes are never returned directly; each control method maps them
        // through KitRs.clibRsMap.
        return KitRs.clibRsMap(jniLoginAdmin(getHandle(), pwd));
    }

    // 绑定用户
    public int ctrlSetBind(ClibBindParam param) {
        // The JNI-form name of the parameter class is passed along with the object, as in every
        // struct-taking control below.
        return KitRs.clibRsMap(jniCtrlSetBind(getHandle(),
                JniUtil.toJniClassName(ClibBindParam.class), param));
    }

    // 解绑用户
    public int ctrlSetUnbind(ClibBindParam param) {
        return KitRs.clibRsMap(jniCtrlSetUnbind(getHandle(),
                JniUtil.toJniClassName(ClibBindParam.class), param));
    }

    // 操作锁
    public int ctrlSample(byte groupId, int ope) {
        // groupId and ope go to native code unchecked; no range validation happens on this side.
        return KitRs.clibRsMap(jniCtrlSample(getHandle(), groupId, ope));
    }

    // 设置操作锁密码
    public int ctrlSetPin(ClibHtlLockSetPin param) {
        return KitRs.clibRsMap(jniCtrlSetPin(getHandle(),
                JniUtil.toJniClassName(ClibHtlLockSetPin.class), param));
    }

    // 设置通知
    public int ctrlSetNotice(ClibNoticeParam param) {
        return KitRs.clibRsMap(jniCtrlSetNotice(getHandle(),
                JniUtil.toJniClassName(ClibNoticeParam.class), param));
    }

    /**
     * 设置用户名称
     */
    public int ctrlUserName(ClibSetNameParam param) {
        return KitRs.clibRsMap(jniCtrlUserName(getHandle(),
                JniUtil.toJniClassName(ClibSetNameParam.class), param));
    }

    // 设置用户对应的图标
    public int ctrlUserPic(ClibSetPicParam param) {
        return KitRs.clibRsMap(jniCtrlUserPic(getHandle(),
                JniUtil.toJniClassName(ClibSetPicParam.class), param));
    }

    /**
     * 设置输入类告警开/关
     * @param type 输入类型
     * @param isOpen 是否开启
     */
    public int ctrlSetUserRemind(short type, boolean isOpen) {
        // The Java argument named type is passed as the native parameter named user_index.
        return KitRs.clibRsMap(jniCtrlUserSetRemind(getHandle(), type, isOpen));
    }

    // 登录管理员账户
    private static native int jniLoginAdmin(int handle, String pwd);
    // 绑定用户
    private static native int jniCtrlSetBind(int handle, String desc, ClibBindParam param);
    // 解绑用户
    private static native int jniCtrlSetUnbind(int handle, String desc, ClibBindParam param);
    // 操作锁
    private static native int jniCtrlSample(int handle, byte group_id,
                                            int ope);
    // 设置操作锁密码
    private static native int jniCtrlSetPin(int handle, String desc, ClibHtlLockSetPin param);
    // 设置通知
    private static native int jniCtrlSetNotice(int handle, String desc, ClibNoticeParam param);
    // 设置用户名称
    private static native int jniCtrlUserName(int handle, String desc, ClibSetNameParam param);
    // 设置用户图标
    private static native int jniCtrlUserPic(int handle, String desc, ClibSetPicParam param);
    // 设置输入类告警开/关
    private static native int jniCtrlUserSetRemind(int handle, short user_index, boolean set);
}
