/*
 * Represents one multi-function sensor behind a Macbee gateway, reading its state from the
 * McbMul4Info given at construction. Alarm state comes from a single place, getAlarmStringRes,
 * which reads the temperature, humidity, noise and CO2 detection fields and feeds the icon color,
 * the status text and hasAlarm. Notifications go instead through McbMul4AlarmHelper with the
 * common alarm info. Settings, history parser and history UI objects are built lazily and cached,
 * the history ones also shared through HistoryRecordAgent by device handle. Threshold setters send
 * a type code and limits through one native call and map its result with KitRs.
 */
package com.galmevo.mul4.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.galmevo.history.HistoryRecordDev;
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
import com.galmevo.mul4.R;
import com.galmevo.mul4.data.McbMul4Info;
import com.galmevo.mul4.ui.McbMul4TabFragment;
import com.galmevo.mul4.ui.impl.McbMul4HisRecdParser;
import com.galmevo.mul4.ui.impl.McbMul4SettingImpl;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 宏博的多功能传感器
 *
 */
public class McbMul4Slave extends MacbeeSlave implements
        CommAlarmNotifyInterface, HistoryRecordDev<ClibMcbHisRecdItem> {
    public static final String BRANCH_MCB_MUL4 = "branch.McbMul4";
    private McbMul4Info mMul4Info;
    /**
     * Reused by getSwipeActions, which clears and refills it on every call, so a returned set
     * changes on the next call.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    private DefaultDevSettingImpl mDevSettingImpl;

    /** 历史记录解析接口 */
    private IHisRecdParser<ClibMcbHisRecdItem> mHisRecdParser = null;
    /** 历史记录UI接口 */
    private IHisRecdUI<ClibMcbHisRecdItem> mHisRecdUI = null;

    public McbMul4Slave(DevInfoInterface info) {
        super(info);
        // Holds the same object the base class received; passing any other DevInfoInterface type
        // throws ClassCastException here.
        mMul4Info = (McbMul4Info) info;
    }

    public McbMul4Info getMul4Info() {
        return mMul4Info;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean enter) {
        // Only an entering call logs the analysis event and opens the tab page, passing false
        // where gotoHisRecdPage passes true; the return value just echoes enter.
        if (enter) {
            UserAnalysisAgent.Dev.mcbMul4in1(context);
            McbMul4TabFragment.showThisPage(context, getHandle(), false);
        }
        return enter;
    }

    @Override
    public String branchId() {
        // Unbound slaves are grouped under a shared unbound-slave branch instead of the sensor
        // branch.
        return isUnBound() ? "branch.MacbeeUnbindSlave" : BRANCH_MCB_MUL4;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mMul4Info != null ? mMul4Info.mCommonInfo : null;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mMul4Info != null ? mMul4Info.mDigest : null;
    }

    @Override
    public int getMasterHandle() {
        ClibMcbCommInfo commInfo = getCommMcbInfo();
        return commInfo != null ? commInfo.getMasterHandle() : 0;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_MUL4;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment frag, int ctrlType, int ctrlArg) {
        return -1;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public int getMajorColorRid() {
        return R.color.comm_main;
    }

    @Override
    public int getIconColorRid() {
        // 如果在线并且处于告警状态, 显示为红色.
        if (isOnline() && isAlarming()) {
            return R.color.comm_red;
        } else {
            return super.getIconColorRid();
        }
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        final int ssbColorRid, strRid;

        // A zero status resource means no abnormal device state, and then the alarm check decides.
        // For example, an online sensor with mDetectTemp 2 shows the low temperature string in
        // red; without an alarm it shows the online string.
        int devStateRid = getCommDevStatusRes(false);
        if (devStateRid == 0) {
            boolean isAlarming = isAlarming();
            // 无异常
            strRid = isAlarming ? getAlarmStringRes() : R.string.bsvw_comm_online;
            // 设置颜色
            ssbColorRid = isAlarming ? R.color.comm_red : getCommDevStatusRes(true);
        } else {
            // An abnormal device state takes precedence, so alarm text only appears in the normal
            // state.
            strRid = devStateRid;
            ssbColorRid = getCommDevStatusRes(true);
        }

        // 设置状态颜色显示
        String desc = ThemeManager.getString(strRid);
        int color = ThemeManager.getColor(ssbColorRid);
        ssb.append(desc);
        ssb.setSpan(new ForegroundColorSpan(color), 0, desc.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    @Override
    public int getIconRid() {
        return R.drawable.mul4_ic_dev;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.mul4_ic_dev;
    }

    @Override
    public int getNameRid() {
        return R.string.mul4_dev_name;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // Created once, but the handle is set again on every call so the cached object follows
        // this slave's current handle.
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new McbMul4SettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        if (mSwipeBitSet == null) {
            mSwipeBitSet = new EnhBitSet();
        }
        mSwipeBitSet.clear();

        ClibMcbCommInfo commInfo = getCommMcbInfo();
        // Edit is offered only when common info exists and it is not in the binding state;
        // otherwise the set stays empty.
        if (commInfo != null && !commInfo.isBindingStat()) {
            mSwipeBitSet.set(EnhBitSet.ACTION_EDIT);
        }

        return mSwipeBitSet;
    }

    @Override
    public Class<ClibMcbHisRecdItem> getHisItemClass() {
        return ClibMcbHisRecdItem.class;
    }

    @Override
    public boolean isSupportHisRecd() {
        return true;
    }

    @Override
    public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
        // Lookup order is this field, then the parser HistoryRecordAgent holds for the same
        // handle, then a new parser registered there, so slave objects for one handle reuse one
        // parser.
        if (null == mHisRecdParser) {
            // 先尝试之前保存后的解析器
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (null == mHisRecdParser) {
                mHisRecdParser = new McbMul4HisRecdParser();
                // 尝试往管理器保存
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        return mHisRecdParser;
    }

    @Override
    public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
        if (null == mHisRecdUI) {
            // 先尝试之前保存后的UI接口
            mHisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
            if (null == mHisRecdUI) {
                // Picked once in priority order: isSupportMacbeeV2, then isSupportHisIndex, else
                // timestamps from the record body (also when the info is null). Because the result
                // is cached here and in HistoryRecordAgent, later flag changes do not switch it.
                if (null != mMul4Info && mMul4Info.isSupportMacbeeV2()) {
                    // 新接口
                    mHisRecdUI = new CommMacbeeV2HisRecdUIImpl(getHandle());
                } else if (null != mMul4Info && mMul4Info.isSupportHisIndex()) {
                    // 支持mcb的历史记录
                    mHisRecdUI = new CommMcbHisRecdUIImpl(getHandle());
                } else {
                    // body 中获取时间戳
                    mHisRecdUI = new TimestampHisRecdUIImpl(getHandle(), HisRecdDataType.MCB_BODY);
                }
                // 尝试往管理器保存
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdUI);
            }
        }
        return mHisRecdUI;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem clibMcbHisRecdItem) {
        McbMul4TabFragment.showThisPage(context, getHandle(), true);
        return true;
    }


    @Override
    public int hasAlarm() {
        // Invalid data reports no alarm before any detection field is read; otherwise the result
        // is 1 exactly when getAlarmStringRes finds an alarm.
        if (!checkDataValid()) {
            return 0;
        }

        int alarmStringRid = getAlarmStringRes();
        if (alarmStringRid != 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Unlike hasAlarm, it skips checkDataValid, so the icon color and status text react to the
     * detection fields alone.
     */
    private boolean isAlarming() {
        int alarmStringRid = getAlarmStringRes();
        if (alarmStringRid != 0) {
            return true;
        }
        return false;
    }

    /**
     * Shared native setter behind the four threshold methods below: type 0 is used for
     * temperature, 1 for noise, 2 for humidity and 3 for CO2, with param1 and param2 as the upper
     * and lower limits.
     */
    public native static int jniMutiDetectorSetThreshold(int dev_handle,
            int type, int param1, int param2);


    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        String msg = null;
        if (null != mMul4Info) {
            msg = McbMul4AlarmHelper.getJd4in1AlarmMsg(
                    UiUtils.Dev.getDevShowName(this), mMul4Info.mCommAlarmInfo);
        }

        // No notification is produced when the info is missing or the alarm type is unknown to
        // McbMul4AlarmHelper, because either case leaves the message null or empty.
        if (SysUtils.Text.isEmpty(msg)) {
            return null;
        }
        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        // The message points to the tab page and selects the history record tab by its localized
        // title.
        builder.setMsg(msg).setGotoPage(McbMul4TabFragment.class)
                .setGotoTabItemName(ThemeManager.getString(R.string.bsvw_tab_history_record));
        return builder.create();
    }

    /** 获得有效的报警资源，如果0则为无 */
    private int getAlarmStringRes() {
        McbMul4Info mul4Info = getMul4Info();
        if (mul4Info != null) {
            // Fields are checked in a fixed priority, so only one alarm is reported. With
            // mDetectTemp 0, mDetectHumi 2 and mDetectNoise 1, the low humidity string wins and
            // the noise alarm is hidden. For temperature and humidity, 1 means high and 2 means
            // low; noise and CO2 are only tested for 1.
            if (mul4Info.mDetectTemp == 1) {
                return R.string.mul4_alarm_temp_high;
            } else if (mul4Info.mDetectTemp == 2) {
                return R.string.mul4_alarm_temp_low;
            } else if (mul4Info.mDetectHumi == 1) {
                return R.string.mul4_alarm_hum_high;
            } else if (mul4Info.mDetectHumi == 2) {
                return R.string.mul4_alarm_hum_low;
            } else if (mul4Info.mDetectNoise == 1) {
                return R.string.mul4_alarm_noise;
            } else if (mul4Info.mDetectCo2 == 1) {
                return R.string.mul4_alarm_co2;
            }
        }
        return 0;
    }

    /**
     * 设置温度检测门限
     * 
     * @param upper 温度报警上限
     * @param lower 温度报警下限
     * @return 操作结果，经KitRs映射后的结果
     */
    public int tempDetectSetThreshold(int upper, int lower) {
        return KitRs.clibRsMap(jniMutiDetectorSetThreshold(getHandle(), 0, upper,
                lower));
    }

    /**
     * 设置湿度检测门限
     * 
     * @param upper 湿度报警上限
     * @param lower 湿度报警下限
     * @return 操作结果，经KitRs映射后的结果
     */
    public int humDetectSetThreshold(int upper, int lower) {
        return KitRs.clibRsMap(jniMutiDetectorSetThreshold(getHandle(), 2, upper,
                lower));
    }

    /**
     * 设置二氧化碳检测门限
     * 
     * @param upper 二氧化碳报警上限
     * @return 操作结果，经KitRs映射后的结果
     */
    public int co2DetectSetThreshold(int upper) {
        // CO2 and noise take only an upper limit, so 0 is passed as the lower value.
        return KitRs.clibRsMap(jniMutiDetectorSetThreshold(getHandle(), 3, upper,
                0));
    }

    /**
     * 设置噪音检测门限
     * 
     * @param upper 噪音报警上限
     * @return 操作结果，经KitRs映射后的结果
     */
    public int noiseDetectSetThreshold(int upper) {
        return KitRs.clibRsMap(jniMutiDetectorSetThreshold(getHandle(), 1, upper,
                0));
    }
}
