/*
 * Represents one bound or unbound three-in-one sensor slave and reads its state from the
 * Mcb3In1SensorInfo passed to the constructor. Status text, alarm flag and colour come from that
 * info's sensor flags unless a communication status overrides them. Stop-alarm commands go to
 * native code by device handle. The history UI and parser are built lazily. Each is first looked
 * up in the HistoryRecordAgent cache by handle and saved there when built, so every object for the
 * same handle reuses them.
 */
package com.galmevo.multisensor3.dev;

import android.content.Context;
import android.support.annotation.NonNull;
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
import com.galmevo.history.TmGHistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdTmGCurveUI;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.CommMacbeeV2HisRecdUIImpl;
import com.galmevo.history.api.impl.CommMcbHisRecdUIImpl;
import com.galmevo.history.api.impl.MulSensorHisRecdUIImpl;
import com.galmevo.history.api.impl.TimestampHisRecdUIImpl;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.multisensor3.R;
import com.galmevo.multisensor3.data.Clib3In1Sensor;
import com.galmevo.multisensor3.data.Mcb3In1SensorInfo;
import com.galmevo.multisensor3.impl.MulSensor3HisRecdParser;
import com.galmevo.multisensor3.ui.MulSensor3Alarm;
import com.galmevo.multisensor3.ui.MulSensor3Tab;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.system.SysUtils;

public class Mcb3In1SensorSlave extends MacbeeSlave implements CommAlarmNotifyInterface,
        TmGHistoryRecordDev, IMulSensor3Ctrl {

    /**
     * The methods that read this field check it for null first and return null, 0 or a fallback.
     */
    private Mcb3In1SensorInfo mInfo;
    private DefaultDevSettingImpl mDevSettingImpl;
    /**
     * getSwipeActions() reuses this set and resets it on each call.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    /** 历史记录数据解析接口 */
    private IHisRecdParser<ClibTmGHisRecdItem> mHisRecdParser = null;
    /** 历史记录UI接口 */
    private IHisRecdTmGCurveUI mHisRecdUI = null;

    public Mcb3In1SensorSlave(Mcb3In1SensorInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public String branchId() {
        // Unbound slaves report a different branch id from bound ones.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return Mcb3In1BranchDev.sBranchId;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fm, int attrtype, int value) {
        // -2 is returned for every attribute and value, and nothing is sent.
        return -2;
    }

    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        String message;
        if (mInfo != null) {
            // A null mInfo leaves the message null, but the notification still opens
            // MulSensor3Tab.
            message = MulSensor3Alarm.get3In1AlarmString(UiUtils.Dev.getDevShowName(this), mInfo.mCommAlarmInfo);
        } else {
            message = null;
        }
        return new NotificationMessage.Builder(this).setMsg(message).setGotoPage(MulSensor3Tab.class).create();
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo == null ? null : mInfo.mCommonInfo;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public int getIconRid() {
        return R.drawable.mul3_dev_icon;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.mul3_dev_icon_in_gw;
    }

    @Override
    public int getNameRid() {
        return R.string.mul3_device_name;
    }

    @Override
    public int getResetNum() {
        return 0;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_3IN1_SENSOR;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo == null ? null : mInfo.mDigest;
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 when there is no info or no common info.
        if (mInfo != null && mInfo.mCommonInfo != null) {
            return mInfo.mCommonInfo.getMasterHandle();
        }
        return 0;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // The object is created once, but its handle is set on every call so it follows the
        // current getHandle().
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new DefaultDevSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public int hasAlarm() {
        Clib3In1Sensor sensor = getSensorInfo();
        // && binds tighter than ?:, so 1 needs valid data, a sensor, and an alarm or fault flag.
        // Anything else gives 0.
        return checkDataValid() && null != sensor && (sensor.isAlarm()
                || sensor.isFault()) ? 1 : 0;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb= new SpannableStringBuilder();
        // 通信状态显示文本
        int resId = getCommDevStatusRes(false);
        // Zero means no communication status text applies, so the sensor flags describe the device
        // instead. A missing sensor falls back to the offline text.
        if (resId == 0) {
            Clib3In1Sensor sensor = getSensorInfo();
            if (sensor != null) {
                // Faults take precedence over alarms, so a faulty sensor never lists what it
                // detected.
                if (sensor.isFault()) {
                    ssb.append(ThemeManager.getString(R.string.mul3_panel_detect_fault));
                } else if (sensor.isAlarm()) {
                    ssb.append(ThemeManager.getString(R.string.mul3_detected));
                    if (sensor.mDetectCo) {
                        ssb.append(ThemeManager.getString(R.string.mul3_co));
                    }
                    if (sensor.mDetectSmoke) {
                        // A space is added only once something already follows the detected
                        // prefix. With CO and gas set, the text is detected+co+" "+gas; with smoke
                        // alone, it is detected+smoke.
                        if (!ssb.toString().equals(ThemeManager.getString(R.string.mul3_detected))) {
                            ssb.append(" ");
                        }
                        ssb.append(ThemeManager.getString(R.string.mul3_smoke));
                    }
                    if (sensor.mDetectGas) {
                        if (!ssb.toString().equals(ThemeManager.getString(R.string.mul3_detected))) {
                            ssb.append(" ");
                        }
                        ssb.append(ThemeManager.getString(R.string.mul3_gas));
                    }
                }
                // With no fault or alarm the builder is still empty, so the online text is used.
                if (SysUtils.Text.isEmpty(ssb.toString())) {
                    ssb.append(ThemeManager.getString(R.string.bsvw_comm_online));
                }
                // Sensor-derived text returns here without the colour span applied below.
                return ssb;
            }
            resId = R.string.bsvw_comm_offline;
        }
        // 未获取到传感器数据, 用通信状态显示文本
        ssb.append(ThemeManager.getString(resId));

        // 设置文本色彩
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid()));
        // The span colours the whole communication-status text.
        ssb.setSpan(colorSpan, 0, ssb.length(), 33);
        return ssb;
    }

    @Override
    public int getMajorColorRid() {
        int rid = getCommDevStatusRes(true);
        // When there is no communication-status colour, the normal colour is used.
        if (rid == 0) {
            rid = R.color.comm_main;
        }
        return rid;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isUserClick) {
        // Only user clicks log the analytics event and open the tab, passing false as the third
        // argument where gotoHisRecdPage() passes true. The return value tells whether the page
        // was opened.
        if (isUserClick) {
            UserAnalysisAgent.Dev.mcbMul3in1(context);
            MulSensor3Tab.showThisPage(context, getHandle(), false);
        }
        return isUserClick;
    }

    @Override
    public IHisRecdTmGCurveUI getHisRecdUiInterface() {
        // The field caches the UI for this object, and the agent caches it for the handle. A
        // cached UI of another kind is not taken, and a new one replaces it in the cache.
        if (mHisRecdUI == null) {
            // 从缓存中取
            IHisRecdUI ui = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
            if (ui instanceof IHisRecdTmGCurveUI) {
                mHisRecdUI = (IHisRecdTmGCurveUI) ui;
            }

            if (mHisRecdUI == null) {
                // Macbee V2 wins over the history-index flag, and a null mInfo falls through to
                // the timestamp variant. Each choice is wrapped in MulSensorHisRecdUIImpl.
                if (mInfo != null && mInfo.isSupportMacbeeV2()) {
                    // 获取Macbee2.0历史记录接口实例
                    mHisRecdUI = new MulSensorHisRecdUIImpl(new CommMacbeeV2HisRecdUIImpl(getHandle()));
                } else if (mInfo != null && mInfo.isSupportHisIndex()) {
                    // 获取新历史记录接口实例
                    mHisRecdUI = new MulSensorHisRecdUIImpl(new CommMcbHisRecdUIImpl(getHandle()));
                } else {
                    // 获取老历史记录接口实例(需要指定的子类型)
                    mHisRecdUI = new MulSensorHisRecdUIImpl(
                            new TimestampHisRecdUIImpl(getHandle(), HisRecdDataType.MCB_DETECT));
                }

                // 缓存历史记录UI接口
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdUI);
            }
        }
        return mHisRecdUI;
    }

    @Override
    public boolean isSupportHisRecd() {
        return true;
    }

    @Override
    public byte[] getFilterItemTypes() {
        // The filter types add 0 to the supported types 1 to 3.
        return new byte[] {0, 1, 2, 3};
    }

    @Override
    public byte[] getHisRecdItemTypes() {
        return getSupportItemTypes();
    }

    @Override
    public byte[] getSupportItemTypes() {
        return new byte[] {1, 2, 3};
    }

    @Override
    public IHisRecdParser<ClibTmGHisRecdItem> getHisRecdItemParser() {
        // Uses the same two-level lookup as getHisRecdUiInterface(): the field, then the agent by
        // handle, then a new MulSensor3HisRecdParser that is saved back to the agent.
        if (mHisRecdParser == null) {
            // 从缓存中取
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());

            if (mHisRecdParser == null) {
                mHisRecdParser = new MulSensor3HisRecdParser(getHandle());

                // 缓存历史记录数据解析接口
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        return mHisRecdParser;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibTmGHisRecdItem hisItem) {
        // Opens the same tab as gotoControlPage() but with true as the third argument. hisItem is
        // not used, and the result is always true.
        MulSensor3Tab.showThisPage(context, getHandle(), true);
        return true;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Each call clears the shared set and sets only bit 17, so a caller holding an earlier
        // result sees it change.
        mSwipeBitSet.clear();
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public Clib3In1Sensor getSensorInfo() {
        // Returns the object held by the info itself, so changes to it show in mInfo.
        return mInfo != null ? mInfo.m3In1Sensor : null;
    }

    @Override
    public boolean stopAlarm() {
        int ret = jniStopAlarm(getHandle());
        // Only a mapped result of 0 counts as success.
        return KitRs.clibRsMap(ret) == 0;
    }

    //===================================== JNI接口声明 =====================================//
    /**
     * 停止报警
     * @param handle 设备句柄
     * @return 见 {@link KitRs}
     * @see KitRs
     */
    private static native int jniStopAlarm(int handle);
}
