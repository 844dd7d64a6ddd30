/*
 * Wraps one heat valve slave device around a snapshot of its info (`mInfo`). Getters read status
 * from that snapshot with null-guarded fallbacks. Control calls pass the device handle to native
 * methods and map the raw result through `KitRs.clibRsMap`. UI hooks build the icon, the colored
 * status text, the room-temperature line, the launcher and the control page from the same getters.
 * Timer, settings and shortcut helpers are created lazily and get the current handle, or this
 * slave, on every fetch, so callers always receive a helper bound to this device.
 */
package com.galmevo.heatvalve.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.AlarmDev;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.heatvalve.R;
import com.galmevo.heatvalve.data.ClibHeatValveDate;
import com.galmevo.heatvalve.data.ClibHeatValvePeriod;
import com.galmevo.heatvalve.data.ClibHeatValvePeriodParam;
import com.galmevo.heatvalve.data.ClibHeatValveTemp;
import com.galmevo.heatvalve.data.ClibHeatValveTimer;
import com.galmevo.heatvalve.data.ClibMcbHeatValve;
import com.galmevo.heatvalve.data.McbHeatValveInfo;
import com.galmevo.heatvalve.impl.MacHeatValveShortcutPowerImpl;
import com.galmevo.heatvalve.impl.McbHeatValveDevSettingImpl;
import com.galmevo.heatvalve.impl.McbHeatValveTimerExtInterface;
import com.galmevo.heatvalve.impl.McbHeatValveTimerParser;
import com.galmevo.heatvalve.ui.McbHeatValveTabFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerInterface;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 自由通电暖气阀设备
 */
public class McbHeatValveSlave extends MacbeeSlave implements AlarmDev,
        LauncherInterface, IHeatValveCtrl, TimerDev, WuSpeechController, ShortcutPowerInterface {

    /**
     * Public action codes for use by other classes; nothing in this class reads them.
     */
    public static final int ACT_CHILD_LOCK = 133;
    public static final int ACT_MODE = 130;
    public static final int ACT_WINDOW = 134;

    /**
     * Shared snapshot that every getter and `speechControl` read. Each access checks for null
     * because the constructor stores whatever it is given.
     */
    private McbHeatValveInfo mInfo;
    /** 滑动操作 */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    /** 通用设置扩展 */
    private DefaultDevSettingImpl mDevSettingImpl = null;
    /**
     * Created on first use by `getTimerExtraInterface`, which also refreshes its handle on every
     * call.
     */
    private McbHeatValveTimerExtInterface mExtTimerInterface = null;

    /** 设备快捷功能实现类 */
    private MacHeatValveShortcutPowerImpl mShortcutPowerImpl = null;

    /**
     * 构造函数
     * @param info 自由通电的设备信息
     */
    public McbHeatValveSlave(McbHeatValveInfo info){
        // The parent receives the same info object, so both views of the device stay on one
        // snapshot.
        super(info);
        mInfo = info;
    }

    @Override
    public String branchId() {
        // Unbound devices report a separate branch id, so they are handled as unbound instead of
        // as a heat valve.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return "branch.McbHeatValveSlave";
    }

    /**
     * 获取设备手动模式下的目标温度
     * @return 设备手动模式下的目标温度
     */
    public short getManualTemp() {
        // Temperatures are kept in tenths of a degree; `getMajorDesc` divides by 10. The fallback
        // 45 therefore means 4.5, which the status text shows as closed.
        if (mInfo != null && mInfo.mHeatValve != null && mInfo.mHeatValve.mHeatValveTemp != null) {
            return mInfo.mHeatValve.mHeatValveTemp.mManualTemp;
        }
        return 45; // 默认值
    }

    /**
     * 获取设备经济模式下的目标温度
     * @return 设备经济模式下的目标温度
     */
    public short getEconomyTemp() {
        if (mInfo != null && mInfo.mHeatValve != null && mInfo.mHeatValve.mHeatValveTemp != null) {
            return mInfo.mHeatValve.mHeatValveTemp.mEconomyTemp;
        }
        return 45; // 默认值
    }

    /**
     * 获取设备加热目标温度
     * @return 设备加热目标温度
     */
    public short getHeatTemp() {
        if (mInfo != null && mInfo.mHeatValve != null && mInfo.mHeatValve.mHeatValveTemp != null) {
            return mInfo.mHeatValve.mHeatValveTemp.mHeatTemp;
        }
        return 45; // 默认值
    }

    /**
     * 获取设备的运行模式
     * @return 设备当前的运行模式
     */
    public byte getMode() {
        // Returns 0 when there is no data. `getMajorDesc` treats only 1 as auto, so this fallback
        // is shown as manual.
        if (mInfo != null && mInfo.mHeatValve != null) {
            return mInfo.mHeatValve.mMode;
        }
        return 0;
    }

    /**
     * 是否开启儿童锁
     * @return true-已开启儿童锁
     */
    public boolean isChildLock() {
        if (mInfo != null && mInfo.mHeatValve != null) {
            return mInfo.mHeatValve.mChildLock;
        }
        return false;
    }

    /**
     * 开窗功能是否开启
     * @return true-已开启开窗功能
     */
    public boolean isWindowFun() {
        if (mInfo != null && mInfo.mHeatValve != null) {
            return mInfo.mHeatValve.mWindowFun;
        }
        return false;
    }

    /**
     * 获得电量
     * @return 电量
     */
    public byte getBattery() {
        // A missing snapshot yields 0, and `hasAlarm` passes that value straight to the low-power
        // check.
        if (mInfo != null && mInfo.mHeatValve != null) {
            return mInfo.mHeatValve.mBattery;
        }
        return 0;
    }

    /**
     * 获取定温定时器
     * @return 定温定时器, 不存在时为 null
     */
    public @Nullable
    ClibHeatValveTimer getConstTempTimer(){
        // The empty check skips the loop for a null or empty array. The first timer of the
        // matching type wins; null means no such timer exists.
        if (mInfo != null && mInfo.mTimerInfo != null && !SysUtils.Arrays.isEmpty(mInfo.mTimerInfo.mTimers)) {
            for (ClibHeatValveTimer timer : mInfo.mTimerInfo.mTimers) {
                // 类型 6 为定温定时器
                if (timer.getType() == 6) {
                    return timer;
                }
            }
        }
        return null;
    }

    /**
     * 控制设备
     * @param power 开关参数
     * @param setMode 模式参数
     * @return 错误原因
     */
    @Override
    public int ctrlHeatValve(int power, byte setMode) {
        // The handle selects the device in native code. The raw native return is mapped by
        // `KitRs.clibRsMap` into the app's result code, and all ctrl methods here follow this
        // pattern.
        return KitRs.clibRsMap(jniCtrlHeatValve(getHandle(), power, setMode));
    }

    /**
     * 控制暖气阀温度
     * @param temp 温度信息
     * @return 错误原因
     */
    @Override
    public int ctrlTemp(ClibHeatValveTemp temp) {
        // The JNI class name is passed along with the object so native code can read the object's
        // fields.
        return KitRs.clibRsMap(jniCtrlTemp(getHandle(), JniUtil.toJniClassName(ClibHeatValveTemp.class), temp));
    }

    /**
     * 控制暖气阀周期信息
     * @param params 周期信息
     * @return 错误原因
     */
    @Override
    public int ctrlPeriod(ClibHeatValvePeriodParam params) {
        return KitRs.clibRsMap(jniCtrlPeriod(getHandle(), JniUtil.toJniClassName(ClibHeatValvePeriodParam.class), params));
    }

    /**
     * 控制暖气阀日期
     * @param date 日期信息
     * @return 错误原因
     */
    public int ctrlDate(ClibHeatValveDate date) {
        return KitRs.clibRsMap(jniCtrlDate(getHandle(), JniUtil.toJniClassName(ClibHeatValveDate.class), date));
    }

    /**
     * 修改设备模式
     * @param mode 设备当前模式
     */
    public void changeMode(byte mode) {
        if (mInfo != null && mInfo.mHeatValve != null) {
            // Changes only the cached mode; no command is sent to the device.
            mInfo.mHeatValve.mMode = mode;
        }
    }

    /**
     * 获取当前温度
     * @return 设备当前现在温度
     */
    public float getRoomTemp() {
        if (mInfo != null && mInfo.mHeatValve != null) {
            // The stored value is in tenths; for example, 235 becomes 23.5f.
            return mInfo.mHeatValve.mCurrentTemp / 10.0f;
        }
        return 0.0f;
    }

    /**
     * 获取暖气阀的周期信息
     * @return 暖气阀的周期信息
     */
    public ClibHeatValvePeriod[] getHeatValveTimers() {
        // Returns the same array as `getPeriods`, or null when there is no info.
        return mInfo != null ? mInfo.mPeriods : null;
    }

    /**
     * 获取主主机句柄
     * @return 主主机句柄
     */
    @Override
    public int getMasterHandle() {
        // Returns 0 when there is no common info.
        return mInfo != null && mInfo.mCommonInfo != null ? mInfo.mCommonInfo.mMasterHandle : 0;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    /**
     * 获取自由通电的设备信息
     * @return 自由通电的设备信息
     */
    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    /**
     * 获取快捷开关信息
     * @return 快捷开关信息
     */
    public @Nullable ClibShortcutPower getShortcutPower() {
        return mInfo != null ? mInfo.mShortcutPower : null;
    }

    @Override
    public @NonNull ShortcutPowerImpl getShortcutPowerImpl() {
        // The helper is built once but rebound to this slave on every call, so it always reads the
        // current state.
        if (mShortcutPowerImpl == null) {
            mShortcutPowerImpl = new MacHeatValveShortcutPowerImpl();
        }
        mShortcutPowerImpl.updateHeatValveSlave(this);
        return mShortcutPowerImpl;
    }

    /**
     * 获取暖气阀的周期信息
     * @return 暖气阀的周期信息
     */
    public @Nullable ClibHeatValvePeriod[] getPeriods() {
        return mInfo != null && mInfo.mPeriods != null ? mInfo.mPeriods : null;
    }

    /**
     * 暖气阀日期信息
     * @return 暖气阀日期信息
     */
    public @Nullable ClibHeatValveDate getHeatValveDate() {
        return mInfo != null && mInfo.mHeatValve != null ? mInfo.mHeatValve.mHeatValveDate : null;
    }

    /**
     * 暖气阀设备信息
     * @return 暖气阀设备信息
     */
    public ClibMcbHeatValve getHeatValve() {
        return mInfo != null ? mInfo.mHeatValve : null;
    }

    /**
     * 暖气阀温度信息
     * @return 暖气阀温度信息
     */
    public ClibHeatValveTemp getHeatValveTemp() {
        return mInfo != null && mInfo.mHeatValve != null ? mInfo.mHeatValve.mHeatValveTemp : null;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int devAttrId, int value) {
        return -1;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    public boolean isSupportShortcutPower() {
        return mInfo != null ? mInfo.mIsSupportShortcutPower : false;
    }

    @Override
    public int getIconRid() {
        return R.drawable.htvl_dev_icon;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.htvl_dev_icon_in_gw;
    }

    @Override
    public int getNameRid() {
        return R.string.htvl_device_name;
    }

    @Override
    public int getMajorColorRid() {
        // A nonzero status color from the common device state takes precedence; 0 falls back to
        // the main color.
        int rid = getCommDevStatusRes(true);
        if (rid == 0) {
            rid = R.color.comm_main;
        }
        return rid;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A common status string, when present, replaces the mode description entirely.
        int rid = getCommDevStatusRes(false);
        String desc;
        if (rid != 0) {
            desc = ThemeManager.getString(rid);
        } else {
            // 模式 1 为自动模式
            if (getMode() == 1) {
                rid = R.string.htvl_mode_auto;
                desc = ThemeManager.getString(rid);
            } else {
                // In manual mode the "manual " prefix is appended first, so the text becomes
                // prefix plus state or temperature.
                builder.append(ThemeManager.getString(R.string.htvl_mode_manual))
                        .append(" ");
                // Converts tenths to degrees. Examples: 45 gives 4.5 and shows closed, 305 gives
                // 30.5 and shows open, and 220 gives 22.0, shown as a temperature with one
                // decimal.
                float manualTemp = getManualTemp() * 1.0f / 10;
                if (manualTemp <= 4.5f) {
                    rid = R.string.htvl_state_close;
                    desc = ThemeManager.getString(rid);
                } else if (manualTemp >= 30.5f) {
                    rid = R.string.htvl_state_open;
                    desc = ThemeManager.getString(rid);
                } else {
                    desc = UiUtils.TempHum.getCentTempDesc(manualTemp, 1);
                }
            }
        }
        builder.append(desc);
        // 整段文字使用主颜色
        ForegroundColorSpan span = new ForegroundColorSpan(
                ThemeManager.getColor(getMajorColorRid()));
        // The span covers the whole builder, including the manual prefix.
        builder.setSpan(span, 0, builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public SpannableStringBuilder getMinorDesc(Context context) {
        // When the data check fails, null is returned so no minor line is shown.
        if (checkDataValid()) {
            return CommAirconModule.generateRoomTemp(getRoomTemp(), 1);
        } else {
            return null; // 没数据, 不显示副信息
        }
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // The bit set is reused across calls, so it is cleared first to leave only the edit action
        // set.
        mSwipeBitSet.clear();
        mSwipeBitSet.set(EnhBitSet.ACTION_EDIT);
        return mSwipeBitSet;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isAni) {
        // Navigation happens only when `isAni` is true; otherwise nothing runs and false is
        // returned. The bundle carries the handle so the tab fragment can find this device.
        if (isAni) {
            UserAnalysisAgent.Dev.mcbHeatingValve(context);
            Bundle bundle = new Bundle();
            bundle.putInt("bf.k.handle", getHandle());
            bundle.putBoolean("bf.k.st", true);
            SimpleActivity.startFragmentSingleTop(
                    context, McbHeatValveTabFragment.class, bundle);
            return true;
        }

        return false;
    }

    @Override
    public int hasAlarm() {
        // Returns 2 for low battery and 0 otherwise.
        if (UiUtils.Dev.isLowPowerAlarm(getBattery()))
            return 2;
        return 0;
    }

    @Override
    public void loadLauncher(Context context) {
        // 直接进入设备页面
        gotoControlPage(context, true);
    }

    @Override
    public void createLauncher(@NonNull String name) {
        // When no master is found, the master serial falls back to 0 in the launcher data.
        Master master = UiShareData.sApiFactory.tryGetMaster(this);
        long master_id = master != null ? master.getSn() : 0;

        LauncherHelper.Builder lb = new LauncherHelper.Builder()
                .setDeviceSn(getSn())
                .setMasterDeviceSn(master_id);
        LauncherHelper helper = new LauncherHelper(name, R.drawable.htvl_ic_launcher_drawable, lb);
        LauncherHelper.showCreateToast(helper.create());
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // Built once and given the current handle on every fetch.
        if (null == mDevSettingImpl) {
            mDevSettingImpl = new McbHeatValveDevSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public @NonNull ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_HEATING;
    }

    @Override
    public @NonNull McbSlaveType getSlaveType() {
        return McbSlaveType.HEAT_VALVE;
    }

    @Override
    public void speechControl(@NonNull SpeechData data) {
        // Only a power-off action is handled. Power-on and other actions add no result.
        if (data.hasAction(ActionType.ACTION_POWER) && !data.getPower()) {
            // 关闭: 手动温度设为 4.5 度
            ClibHeatValveTemp temp = getHeatValveTemp();
            // Without cached temperature info, a new object is filled from the getters, which use
            // their fallback 45 when data is missing. When info exists, the cached object is
            // edited in place.
            if (temp == null) {
                temp = new ClibHeatValveTemp();
                temp.setEconomyTemp(getEconomyTemp());
                temp.setHeatTemp(getHeatTemp());
            }
            // 45 tenths is 4.5 degrees, the value `getMajorDesc` displays as closed.
            temp.setManualTemp((short) 45);
            int rs = ctrlTemp(temp);
            data.addResult(this, ActionType.ACTION_POWER, rs);
        }
    }

    @Override
    public TimerInterface getTimerInterface() {
        // The handle is set before returning so timer operations address this device. Returns null
        // when there is no timer info.
        if (mInfo != null && mInfo.mTimerInfo != null) {
            mInfo.mTimerInfo.setDevHandle(getHandle());
            return mInfo.mTimerInfo;
        }
        return null;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        if (null == mExtTimerInterface) {
            mExtTimerInterface = new McbHeatValveTimerExtInterface();
        }
        mExtTimerInterface.setHandle(getHandle());
        return mExtTimerInterface;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // A new parser is created on every call.
        return new McbHeatValveTimerParser();
    }

    /**
     * The native methods return raw codes; callers map them through `KitRs.clibRsMap`.
     */
    private static native int jniCtrlHeatValve(int handle, int isOn, byte mode);
    private static native int jniCtrlTemp(int handle, String className, ClibHeatValveTemp temp);
    private static native int jniCtrlPeriod(int handle, String className, ClibHeatValvePeriodParam periods);
    private static native int jniCtrlDate(int handle, String className, ClibHeatValveDate date);
}
