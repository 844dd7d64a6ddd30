/*
 * Wraps one human-sensor slave for the UI and control layer, reading alarm, pause and battery
 * state from the shared HmSensorInfo. It sets the pause time through a native call and, on
 * success, updates the local info right away. History parser and UI objects are created lazily and
 * saved in HistoryRecordAgent per handle, so instances with the same handle reuse them. Status
 * text, colour and alarm level are all derived from the same sensor fields.
 */
package com.galmevo.hmsensor.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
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
import com.galmevo.history.ui.CommHistoryRecordFragment;
import com.galmevo.hmsensor.R;
import com.galmevo.hmsensor.data.CLibHmSensor;
import com.galmevo.hmsensor.data.HmSensorInfo;
import com.galmevo.hmsensor.impl.HmSensorHisRecdParser;
import com.galmevo.hmsensor.impl.HmSensorSettingImpl;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.data.ClibMcbDetectorAlarmTime;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * <p>人体传感器从设备接口。</p>
 *
 */
public abstract class HmSensorSlave extends MacbeeSlave implements
        CommAlarmNotifyInterface, HistoryRecordDev<ClibMcbHisRecdItem>, IHmSensorCtrl {
    /**
     * Same object handed to the superclass; any of its nested parts may be null, which every
     * getter guards against.
     */
    protected HmSensorInfo mInfo;
    protected IHisRecdParser<ClibMcbHisRecdItem> mHisRecdParser;
    protected IHisRecdUI<ClibMcbHisRecdItem> mHisRecdUI;
    protected HmSensorSettingImpl mDevSetting;


    //======================================= 类初始化接口 Start =======================================

    public static native int jniSetAlarmTime(int handle, byte stat, int sec);


    //======================================= 类初始化接口 End =======================================




    public HmSensorSlave(HmSensorInfo info) {
        // The info object is passed up and also kept here with its concrete type.
        super(info);
        mInfo = info;
    }

    /**
     * 获取当前警报是否产生暂停状态。
     */
    public boolean getAlarmPauseState() {
        if(mInfo!=null &&mInfo.mSensor!=null){
            return mInfo.mSensor.mIsPauseAlarm;
        }
        return false;
    }


    /**
     * 获取报警开始时间。
     * @return 报警开始时间。
     */
    public int getAlarmStartTimeStamp(){

        if(mInfo!=null &&mInfo.mAlarmTime!=null){
            return mInfo.mAlarmTime.mStartTimeStamp;
        }
        return 0;
    }

    /**
     * 获取报警状态。
     * @return true表示报警、false表示无报警
     */
    public boolean getAlarmState() {

        if(mInfo!=null &&mInfo.mSensor!=null){
            return mInfo.mSensor.mIsAlarm;
        }
        return false;


    }

    /**
     * 获取电池电量值。
     * @return 电量值
     */
    public byte getBatteryValue() {

        if(mInfo!=null &&mInfo.mSensor!=null){

            return mInfo.mSensor.mBattery;
        }
        return 0;

    }


    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        if (mInfo != null)
            return mInfo.mCommonInfo;
        return null;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // Created once and reused; the handle is set on every call so the cached object always
        // targets this device's current handle.
        if (mDevSetting == null) {
            mDevSetting = new HmSensorSettingImpl();
        }
        mDevSetting.setHandle(getHandle());
        return mDevSetting;

    }

    @Override
    public ClibDevDigest getDigest() {
        if (mInfo != null)
            return mInfo.mDigest;
        return null;
    }

    @Override
    public Class<ClibMcbHisRecdItem> getHisItemClass() {
        return ClibMcbHisRecdItem.class;
    }

    @Override
    public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
        if (mHisRecdParser == null) {
            HistoryRecordAgent agent = HistoryRecordAgent.getInstance();
            // Lookup order is this field, then the agent's per-handle copy, then a new parser that
            // is stored back into the agent.
            mHisRecdParser = agent.getHisRecdParser(getHandle());
            if (mHisRecdParser == null) {
                mHisRecdParser = new HmSensorHisRecdParser();
                // 初始化Parser的同时，保存至HistoryRecordAgent
                agent.saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        return mHisRecdParser;
    }

    @Override
    public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
        if (mHisRecdUI == null) {
            HistoryRecordAgent agent = HistoryRecordAgent.getInstance();
            // The UI type is chosen once, on first creation; later changes to the capability flags
            // do not rebuild it.
            mHisRecdUI = agent.getHisRecdUI(getHandle());
            if (mHisRecdUI == null) {
                // MacbeeV2 support wins over history-index support; a device with neither falls
                // back to the timestamp UI for detector records.
                if (mInfo != null && mInfo.isSupportMacbeeV2()) {
                    // 使用MacbeeV2连接 协议的设备使用通用UI
                    mHisRecdUI = new CommMacbeeV2HisRecdUIImpl(getHandle());
                } else if (mInfo != null && mInfo.isSupportHisIndex()) {
                    // 支持历史记录索引的设备
                    mHisRecdUI = new CommMcbHisRecdUIImpl(getHandle());
                } else {
                    // 默认回退 解析类型
                    mHisRecdUI = new TimestampHisRecdUIImpl(getHandle(), HisRecdDataType.MCB_DETECT);
                }

                // 初始化UI的同时，保存至HistoryRecordAgent
                agent.saveHisRecdUI(getHandle(), mHisRecdUI);
            }
        }
        return mHisRecdUI;

    }

    @Override
    public int getMajorColorRid() {
        // A non-zero common status resource takes priority over the module's default colour.
        int resId = getCommDevStatusRes(true);
        return resId != 0 ? resId : R.color.comm_main;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder mainStatus = new SpannableStringBuilder();
        // Common status text, when present, replaces the sensor-specific text entirely; for
        // example a paused sensor that is also alarming shows the alarm-pause string, and a paused
        // idle one shows the pause-on string.
        int resId = getCommDevStatusRes(false);
        if (resId != 0) {
            mainStatus.append(ThemeManager.getString(resId));
        } else {
            // No sensor data yet means the device is shown as connecting.
            if (!isDataValid()) {
                resId = R.string.bsvw_comm_connecting;
            } else if (getAlarmPauseState()) {
                if (getAlarmState()) {
                    resId = R.string.hmsr_dev_status_alarm_pause;
                } else {
                    resId = R.string.hmsr_dev_status_alarm_pause_on;
                }
            } else {
                if (getAlarmState()) {
                    resId = R.string.hmsr_dev_status_alarm;
                } else {
                    resId = R.string.hmsr_dev_status_guard;
                }
            }
            mainStatus.append(ThemeManager.getString(resId));
        }
        // The colour span covers the whole text, using the same colour rule as getMajorColorRid.
        mainStatus.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, mainStatus.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mainStatus;
    }

    @Override
    public int getMasterHandle() {
        if (mInfo != null && mInfo.mCommonInfo != null)
            return mInfo.mCommonInfo.mMasterHandle;
        return 0;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        EnhBitSet set = new EnhBitSet();
        set.set(17);
        return set;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem item) {
        CommHistoryRecordFragment.showThisPage(context, getHandle());
        return true;
    }

    @Override
    public int hasAlarm() {
        // Alarm outranks low battery: alarming and paused gives 3, alarming and not paused gives
        // 4, low battery with no alarm gives 2, anything else gives 0.
        if (checkDataValid()) {
            if (getAlarmState()) {
                // 报警中：暂停监测返回3，否则返回4
                return getAlarmPauseState() ? 3 : 4;
            } else if (UiUtils.Dev.isLowPowerAlarm(getBatteryValue())) {
                // 低电量
                return 2;
            }
        }
        return 0;
    }

    public boolean isDataValid() {
        return mInfo != null && mInfo.mSensor != null;
    }

    @Override
    public boolean isSupportHisRecd() {
        return true;
    }

    @Override
    public int setAlarmStop() {
        // This single slave reports -1 for stopping an alarm.
        return -1;
    }

    @Override
    public int setPauseTime(int sec) {
        // The local info is touched only after the native result maps to 0, so a failed call
        // leaves the cached state unchanged.
        int rs = KitRs.clibRsMap(jniSetAlarmTime(getHandle(), (byte) 1, sec));
        if(rs == 0) {
            if (null != mInfo) {
                if (mInfo.mAlarmTime == null) {
                    mInfo.mAlarmTime = new ClibMcbDetectorAlarmTime();
                }
                // The stored value is the current UTC time plus the pause length; a time of 1000
                // with sec 60 stores 1060.
                mInfo.mAlarmTime.mStartTimeStamp = SysUtils.Time.getUtcTime() + sec;
                if (mInfo.mSensor == null) {
                    mInfo.mSensor = new CLibHmSensor();
                }
                // Passing 0 or a negative value marks the pause as off, matching 0 meaning cancel.
                mInfo.mSensor.mIsPauseAlarm = sec > 0;
            }
        }
        return rs;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int type, int arg2) {
        // Attribute control by type is refused for this device.
        return -1; // 禁止直接做属性控制
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        return super.doSwipeAction(fragment, action);
    }
}
