/*
 * Presents a gateway sub-device that reports temperature, humidity, light, air-quality and alarm
 * readings. It lets the app change the device's alarm switches, thresholds, LED mode, body-sensing
 * settings and alarm pause. Every reader goes through the McbMul6Info kept since construction and
 * its device stat, and falls back to fixed defaults when that stat is null. Each ctrl method sends
 * one native command and maps the returned code with KitRs.clibRsMap; only on a mapped 0 does it
 * write the new value into the cached stat. When the info carries IR state, a separate appliance
 * object is built on demand for the UI list and for code matching, while history parsers and curve
 * UIs are shared per handle through HistoryRecordAgent.
 */
package com.galmevo.multisensor6.dev;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchImpl;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchInterface;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.TmGHistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdTmGCurveUI;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.TmGMcbHisRecdUIV2Impl;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.irrt.data.ClibIrrtNormalState;
import com.galmevo.irrt.data.ClibIrrtWorkState;
import com.galmevo.irrt.data.McbIrrtInfo;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.multisensor6.R;
import com.galmevo.multisensor6.data.McbMul6Info;
import com.galmevo.multisensor6.data.McbMul6Stat;
import com.galmevo.multisensor6.impl.McbMul6DevSettingImpl;
import com.galmevo.multisensor6.impl.McbMul6HisRecdParser;
import com.galmevo.multisensor6.impl.Mul6SensorHelper;
import com.galmevo.multisensor6.ui.McbMul6ControlFragment;
import com.galmevo.multisensor6.ui.McbMul6TabFragment;
import com.galmevo.view.span.VerticalImageSpan;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds alarm notification, code-match access and time-graph history on top of the gateway slave
 * base. Notification text comes from Mul6SensorHelper, and code matching is delegated to the IR
 * appliance object built from the same info.
 */
public class McbMul6Slave extends MacbeeSlave implements CommAlarmNotifyInterface, CmacCodeMatchImpl, TmGHistoryRecordDev {
    /**
     * Action codes passed as the second argument of jniMul6CtrlSimple. Each ctrl method that calls
     * it uses exactly one of these, so swapping two codes sends the other command to the device
     * while the wrong cached field is updated.
     */
    private static final byte ACT_MT_SENSOR_REPORT_FREQ       = (byte)0xCA;  // 人体感应检测时间
    private static final byte ACT_MT_SENSOR_BODY_DEFENSE      = (byte)0xC9;  // 人体感应布撤防
    private static final byte ACT_MT_SENSOR_UPDATE_WEATHER    = (byte)0xD8;  // 根据手机端天气更新设备天气信息
    private static final byte ACT_MT_SENSOR_WATER_ALARM       = (byte)0xCB;  // 水浸报警使能控制
    private static final byte ACT_MT_SENSOR_SHOCK_ALARM       = (byte)0xCC;  // 震动报警使能控制
    private static final byte ACT_MT_SENSOR_NOISE_ALARM       = (byte)0xCD;  // 噪音报警使能控制
    private static final byte ACT_MT_SENSOR_CO2_ALARM         = (byte)0xD0;  // CO2报警使能控制
    private static final byte ACT_MT_SENSOR_CO2_THR           = (byte)0xD1;  // CO2报警阈值控制
    private static final byte ACT_MT_SENSOR_TVOC_ALARM        = (byte)0xD2;  // TVOC报警使能控制
    private static final byte ACT_MT_SENSOR_TVOC_THR          = (byte)0xD3;  // TVOC报警阈值控制
    private static final byte ACT_MT_SENSOR_PM25_ALARM        = (byte)0xD4;  // PM2.5报警使能控制
    private static final byte ACT_MT_SENSOR_PM25_THR          = (byte)0xD5;  // PM2.5报警阈值控制
    private static final byte ACT_MT_SENSOR_CH2O_ALARM        = (byte)0xCE;  // HCHO报警使能控制
    private static final byte ACT_MT_SENSOR_CH2O_THR          = (byte)0xCF;  // HCHO报警阈值控制
    private static final byte ACT_MT_SENSOR_SMOKE_ALARM       = (byte)0xD6;  // 烟雾报警使能控制
    private static final byte ACT_MT_SENSOR_GAS_ALARM         = (byte)0xD7;  // 可燃气体报警使能控制
    private static final byte ACT_MT_SENSOR_CO_ALARM          = (byte)0xD9;  // CO报警使能控制
    private static final byte ACT_MT_SENSOR_LED_MODE          = (byte)0xC8;  // LED工作模式，0智能、1常亮、2常暗
    private static final byte ACT_MT_SENSOR_NOISE_THR         = (byte)0xDA;  // 噪音报警阈值控制

    /**
     * Boolean switches reach the native layer as these ints: true is sent as 1 and false as 0.
     */
    private static final int VALUE_ENABLE                     = 1;
    private static final int VALUE_DISABLE                    = 0;


    /**
     * The same object passed to the superclass constructor. checkDataValid and most stat readers
     * dereference it without a null check, so it must be non-null; only getCommMcbInfo, getDigest,
     * buildIrrtSlave and getCommAlarmNotifyMessage guard against null.
     */
    private McbMul6Info mInfo;                      // 设备信息结构（与jni交互）
    /**
     * Reused across calls. Within this class only the edit bit is ever set on it, so repeated
     * calls leave the same content.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();  // 从右向左滑列表的功能按钮
    /**
     * Created on the first getDevSettingInterface call and then kept for the lifetime of this
     * object.
     */
    private DefaultDevSettingImpl mDevSettingImpl = null; // 设备设置
    /**
     * Null until getHisRecdUiInterface first runs; after that it is returned without another agent
     * lookup.
     */
    private IHisRecdTmGCurveUI mHisRecdTmGUI; // 历史记录UI接口
    /**
     * Null until getHisRecdItemParser first runs; after that the same parser is returned on every
     * call.
     */
    private IHisRecdParser<ClibTmGHisRecdItem> mHisRecdParser; // 历史记录解析接口

    /**
     * Keeps its own typed reference so the stat getters can reach McbMul6Info fields without
     * casting the base class's copy.
     */
    public McbMul6Slave(McbMul6Info info) {
        super(info);
        mInfo = info;
    }

    /**
     * Builds a new appliance object on every call by copying IR keys, IR id, power, mode,
     * temperature and wind from the sensor's IR state. Returns null when data is invalid or the
     * info has no IR state, so callers must check. Nothing built here is cached, so changes made
     * to the returned object do not carry over to the next call.
     */
    @Nullable
    private McbMul6IrrtSlave buildIrrtSlave() {
        if (checkDataValid() && mInfo != null && mInfo.mIrStat != null) {
            McbIrrtInfo irrtInfo = new McbIrrtInfo();
            // 电器的摘要信息使用传感器的摘要信息
            irrtInfo.mDigest = getDigest();
            // The appliance receives the sensor's own common gateway info object as well as its
            // digest.
            irrtInfo.mCommonInfo = getCommMcbInfo();
            irrtInfo.mIrKeys = mInfo.mIrKeys;
            irrtInfo.mNormalStat = new ClibIrrtNormalState();
            // Set valid without a check because this branch is entered only when an IR state is
            // present.
            irrtInfo.mNormalStat.mIrValid = true;
            irrtInfo.mNormalStat.mIrId = mInfo.mIrStat.getIrId();
            irrtInfo.mWorkStat = new ClibIrrtWorkState();
            irrtInfo.mWorkStat.setOnoff(mInfo.mIrStat.isOnOff());
            irrtInfo.mWorkStat.setMode(mInfo.mIrStat.getMode());
            irrtInfo.mWorkStat.setTemp(mInfo.mIrStat.getTemp());
            irrtInfo.mWorkStat.setWind(mInfo.mIrStat.getWind());
            // The sensor's IR state holds no wind direction, so the appliance keeps none.
            irrtInfo.mWorkStat.setWindDirect((byte) 0);
            return new McbMul6IrrtSlave(irrtInfo);
        }
        return null;
    }

    @Override
    public String branchId() {
        // Unbound devices are routed to the shared unbound branch rather than to this device's own
        // branch.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        } else {
            return "branch.McbMul6Slave";
        }
    }

    @Override
    public boolean checkDataValid() {
        // Valid only when the device stat has arrived and the base checks also pass. getMajorDesc,
        // getMinorDesc and hasAlarm rely on this guard before reading stat fields.
        return mInfo.getDevStat() != null && super.checkDataValid();
    }
    
    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSettingImpl == null) {
            // The concrete setting type is created here, but the field is typed as the base
            // setting class.
            mDevSettingImpl = new McbMul6DevSettingImpl();
        }
        // The handle is refreshed on every call, so the cached setting object follows the current
        // handle even if it changes after the object is created.
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Setting an already-set bit changes nothing, so this method can be called any number of
        // times.
        mSwipeBitSet.set(EnhBitSet.ACTION_EDIT);
        return mSwipeBitSet;
    }

    @Override
    @NonNull
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_MUL6;
    }

    @Override
    public List<DevUiInterface> getDevUIInterface() {
        // The list returned by the superclass is extended in place. The IR appliance is added
        // after the base entries only when one can be built.
        List<DevUiInterface> list = super.getDevUIInterface();
        McbMul6IrrtSlave irSlave = buildIrrtSlave();
        if (irSlave != null) {
            list.add(irSlave);
        }
        return list;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment context, int what, int arg1) {
        // Returns -2 for any fragment, what and arg1 without acting on them.
        return -2;
    }

    /**
     * Returns all seventeen item types, 1 to 17, without consulting the stat, unlike
     * getFilterItemTypes.
     */
    @Override
    public byte[] getSupportItemTypes() {
        // 设备基础状态及功能状态信息
        return new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};
    }

    @Override
    public byte[] getFilterItemTypes() {
        // Types 0, 1, 3 and 4 are always present; every other type depends on the support types
        // the stat reports.
        List<Byte> items = new ArrayList<>();
        items.add((byte) 0);
        items.add((byte) 1);
        items.add((byte) 3);
        items.add((byte) 4);
        McbMul6Stat stat = mInfo.getDevStat();
        // Each check uses the same support numbers as the alarm getters below: 4 for noise, 5 for
        // smoke, gas and CO, 2 for CH2O, 3 for CO2, 1 for TVOC and 0 for PM2.5. With a null stat
        // only the four fixed items are returned.
        if (stat != null) {
            if (stat.isTypeSupport(4)) {
                items.add((byte) 16);
            }
            if (stat.isTypeSupport(5)) {
                items.add((byte) 13);
                items.add((byte) 14);
                items.add((byte) 17);
            }
            if (stat.isTypeSupport(2)) {
                items.add((byte) 6);
            }
            if (stat.isTypeSupport(3)) {
                items.add((byte) 10);
            }
            if (stat.isTypeSupport(1)) {
                items.add((byte) 12);
            }
            if (stat.isTypeSupport(0)) {
                items.add((byte) 8);
            }
        }
        // Order follows insertion. For example, a stat supporting only types 0 and 2 yields 0, 1,
        // 3, 4, 6, 8.
        return SysUtils.Arrays.toByteArray(items);
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        // Null-safe on mInfo, unlike the stat readers below.
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public int getIconRid() {
        return R.drawable.mul6_dev_icon_6in1_sensor;
    }

    @Override
    public int getNameRid() {
        return R.string.mul6_dev_name;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.mul6_dev_icon_in_gw;
    }

    @Override
    public int getMajorColorRid() {
        // A non-zero common status colour from the base class takes priority. Otherwise the alarm
        // colour is used when isAlarm is true, else the normal text colour.
        int colorRid = super.getCommDevStatusRes(true);
        if (colorRid != 0) {
            return colorRid;
        }
        return isAlarm() ? R.color.comm_alarm_color : R.color.comm_black_85;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder majorDesc = new SpannableStringBuilder();
        // The text is chosen in priority order: a non-zero common status string from the base
        // class, then the connecting text when data is invalid, then the alarm summary, and
        // finally the online text when no alarm text was produced.
        int resId = super.getCommDevStatusRes(false);
        if (resId == 0) {
            if (checkDataValid()) {
                if (isAlarm()) {
                    // Alarm parts are joined with "|" in a fixed order: shock, water, noise, air
                    // readings, then smoke, gas and CO. For example, shock plus water yields the
                    // shock text, "|", then the water text.
                    if (isShockAlarm()) {
                        majorDesc.append(ThemeManager.getString(R.string.mul6_alarm_shock));
                    }
                    if (isWaterAlarm()) {
                        if (!SysUtils.Text.isEmpty(majorDesc)) {
                            majorDesc.append("|");
                        }
                        majorDesc.append(ThemeManager.getString(R.string.mul6_alarm_water));
                    }
                    if (isNoiseAlarm()) {
                        if (!SysUtils.Text.isEmpty(majorDesc)) {
                            majorDesc.append("|");
                        }
                        majorDesc.append(ThemeManager.getString(R.string.mul6_alarm_noise));
                    }
                    if (isCh2oAlarm() || isCo2Alarm() || isTvocAlarm() || isPm25Alarm()) {
                        if (!SysUtils.Text.isEmpty(majorDesc)) {
                            majorDesc.append("|");
                        }
                        StringBuilder desc = new StringBuilder();
                        if (isCh2oAlarm()) {
                            desc.append(ThemeManager.getString(R.string.mul6_slave_ch2o));
                        }
                        if (isCo2Alarm()) {
                            if (!SysUtils.Text.isEmpty(desc)) {
                                desc.append("\u3001");
                            }
                            desc.append(ThemeManager.getString(R.string.mul6_slave_co2));
                        }
                        if (isTvocAlarm()) {
                            if (!SysUtils.Text.isEmpty(desc)) {
                                desc.append("\u3001");
                            }
                            desc.append(ThemeManager.getString(R.string.mul6_slave_tvoc));
                        }
                        if (isPm25Alarm()) {
                            if (!SysUtils.Text.isEmpty(desc)) {
                                desc.append("\u3001");
                            }
                            desc.append(ThemeManager.getString(R.string.mul6_slave_pm25));
                        }

                        // 非中文环境下加空格分隔
                        if (!ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                            desc.append(" ");
                        }

                        desc.append(ThemeManager.getString(R.string.mul6_detected_over));
                        majorDesc.append(desc);
                    }
                    // Smoke, gas and CO names are joined the same way, but the joined list is
                    // substituted into a format string instead of being followed by fixed text.
                    if (isSmokeAlarm() || isGasAlarm() || isCoAlarm()) {
                        if (!SysUtils.Text.isEmpty(majorDesc)) {
                            majorDesc.append("|");
                        }
                        StringBuilder desc = new StringBuilder();
                        if (isSmokeAlarm()) {
                            desc.append(ThemeManager.getString(R.string.mul6_slave_smoke));
                        }
                        if (isGasAlarm()) {
                            if (!SysUtils.Text.isEmpty(desc)) {
                                desc.append("\u3001");
                            }
                            desc.append(ThemeManager.getString(R.string.mul6_slave_gas));
                        }
                        if (isCoAlarm()) {
                            if (!SysUtils.Text.isEmpty(desc)) {
                                desc.append("\u3001");
                            }
                            desc.append(ThemeManager.getString(R.string.mul6_slave_co));
                        }
                        majorDesc.append(SysUtils.Text.format(ThemeManager.getString(R.string.mul6_detected_alarm_format), desc));
                    }
                }
                // Covers isAlarm being true while none of the per-sensor flags checked above is
                // set, so the online text is shown instead of an empty string.
                if (majorDesc.length() == 0) {
                    majorDesc.append(ThemeManager.getString(R.string.bsvw_comm_online));
                }
            } else {
                majorDesc.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
            }
        } else {
            majorDesc.append(ThemeManager.getString(resId));
        }
        // The whole text takes the colour from getMajorColorRid, which follows the same
        // status-then-alarm priority as the text.
        majorDesc.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, majorDesc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return majorDesc;
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 when there is no common info.
        ClibMcbCommInfo commInfo = getCommMcbInfo();
        if (commInfo != null) {
            return commInfo.getMasterHandle();
        }
        return 0;
    }

    @Override
    public SpannableStringBuilder getMinorDesc(Context context) {
        if (checkDataValid()) {
            // Builds plain text containing the placeholder words tempIc, humidityIc, lightIc and
            // pm25Ic, then replaces each one with an icon span through checkSetSpan. The
            // placeholder strings must match between the append calls and the checkSetSpan calls,
            // or the icon is not placed.
            McbMul6Stat stat = mInfo.getDevStat();
            int iconColor = ThemeManager.getColor(R.color.comm_black_20);
            int iconSize = ThemeManager.getDimens(R.dimen.fmwk_dimen_14);

            StringBuilder sb = new StringBuilder();
            VerticalImageSpan spanTempIc = UiUtils.View.buildImageSpan(iconSize, R.drawable.bsvw_comm_room_temp, iconColor);
            sb.append("tempIc").append(UiUtils.TempHum.getCentTempDesc(stat.getTemp()));
            VerticalImageSpan spanHumIc = UiUtils.View.buildImageSpan(iconSize, R.drawable.bsvw_comm_humi, iconColor);
            sb.append("  ").append("humidityIc").append(UiUtils.TempHum.getHumDesc(stat.getHumi()));
            VerticalImageSpan spanLightIc = UiUtils.View.buildImageSpan(iconSize, R.drawable.bsvw_comm_light, iconColor);
            // Light is shown as "Lv" followed by the raw level, for example Lv6.
            sb.append("  ").append("lightIc").append("Lv").append(stat.getLightLevel());
            VerticalImageSpan spanPm25Ic = null;
            // The PM2.5 part, the value followed by ug/m³, is added only for support type 0.
            // Otherwise its span stays null and no pm25Ic placeholder is written.
            if (stat.isTypeSupport(0)) {
                spanPm25Ic = UiUtils.View.buildImageSpan(iconSize, R.drawable.mul6_icon_pm25, iconColor);
                sb.append("  ").append("pm25Ic").append(stat.mPm25Value).append("ug/m³");
            }
            SpannableString span = new SpannableString(sb);
            UiUtils.View.checkSetSpan(span, spanTempIc, "tempIc");
            UiUtils.View.checkSetSpan(span, spanHumIc, "humidityIc");
            UiUtils.View.checkSetSpan(span, spanLightIc, "lightIc");
            UiUtils.View.checkSetSpan(span, spanPm25Ic, "pm25Ic");
            return new SpannableStringBuilder(span);
        }
        // Falls back to the base class text while data is invalid.
        return super.getMinorDesc(context);
    }

    @Override
    public int hasAlarm() {
        // Low battery outranks sensor alarms: the method returns 2 for low battery, 1 when isAlarm
        // is true, and 0 otherwise. Invalid data always gives 0.
        if (checkDataValid()) {
            byte battPct = mInfo.mDevStat != null ? mInfo.mDevStat.mBattery : 0;
            if (UiUtils.Dev.isLowPowerAlarm(battPct)) {
                return 2;
            } else if(isAlarm()) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Every enable and alarm getter returns false for a null stat. The air-quality, smoke, gas and
     * CO getters also require their support type, so a flag set for an unsupported sensor reads as
     * false.
     */
    public boolean isCh2oAlarmEnable() {
        McbMul6Stat stat = mInfo.getDevStat();
        return stat != null && stat.mCh2oAlarmOnOff && stat.isTypeSupport(2);
    }

    public boolean isCo2AlarmEnable(){
        McbMul6Stat stat = mInfo.getDevStat();
        return stat != null && stat.mCo2AlarmOnOff && stat.isTypeSupport(3);
    }
    
    public boolean isTvocAlarmEnable() {
        McbMul6Stat stat = mInfo.getDevStat();
        return stat != null && stat.mTvocAlarmOnOff && stat.isTypeSupport(1);
    }

    public boolean isPm25AlarmEnable() {
        McbMul6Stat stat = mInfo.getDevStat();
        return stat != null && stat.mPm25AlarmOnOff && stat.isTypeSupport(0);
    }

    public boolean isSmokeAlarmEnable() {
        McbMul6Stat stat = mInfo.getDevStat();
        return stat != null && stat.mSmokeAlarmOnOff && stat.isTypeSupport(5);
    }

    public boolean isGasAlarmEnable() {
        McbMul6Stat stat = mInfo.getDevStat();
        return stat != null && stat.mGasAlarmOnOff && stat.isTypeSupport(5);
    }

    public boolean isCh2oAlarm(){
        McbMul6Stat stat = mInfo.getDevStat();
        return stat != null && stat.mCh2oIsAlarm && stat.isTypeSupport(2);
    }

    public boolean isCo2Alarm(){
        McbMul6Stat stat = mInfo.getDevStat();
        return stat != null && stat.mCo2IsAlarm && stat.isTypeSupport(3);
    }

    public boolean isTvocAlarm(){
        McbMul6Stat stat = mInfo.getDevStat();
        return stat != null && stat.mTvocIsAlarm && stat.isTypeSupport(1);
    }

    public boolean isPm25Alarm(){
        McbMul6Stat stat = mInfo.getDevStat();
        return stat != null && stat.mPm25IsAlarm && stat.isTypeSupport(0);
    }

    public boolean isSmokeAlarm(){
        McbMul6Stat stat = mInfo.getDevStat();
        return stat != null && stat.mSmokeIsAlarm && stat.isTypeSupport(5);
    }

    public boolean isGasAlarm(){
        McbMul6Stat stat = mInfo.getDevStat();
        return stat != null && stat.mGasIsAlarm && stat.isTypeSupport(5);
    }

    /**
     * The shock-enable, water-alarm, shock-alarm and noise-enable getters ignore support types.
     * Among the noise getters, only isNoiseAlarm also checks type 4.
     */
    public boolean isShockEnable() {
        McbMul6Stat stat = mInfo.getDevStat();
        return stat != null ? stat.mShockAlarmOnOff : false;
    }

    public boolean isWaterAlarm() {
        McbMul6Stat stat = mInfo.getDevStat();
        return stat != null && stat.mWaterIsAlarm;
    }

    public boolean isShockAlarm() {
        McbMul6Stat stat = mInfo.getDevStat();
        return stat != null && stat.mShockIsAlarm;
    }

    public boolean isNoiseEnable() {
        McbMul6Stat stat = mInfo.getDevStat();
        return stat != null ? stat.mNoiseAlarmOnOff : false;
    }

    public boolean isNoiseAlarm() {
        McbMul6Stat stat = mInfo.getDevStat();
        return stat != null && stat.mNoiseIsAlarm && stat.isTypeSupport(4);
    }

    public boolean isCoAlarm() {
        McbMul6Stat stat = mInfo.getDevStat();
        return stat != null && stat.mCoIsAlarm && stat.isTypeSupport(5);
    }

    public boolean isCoAlarmEnable() {
        McbMul6Stat stat = mInfo.getDevStat();
        return stat != null && stat.mCoAlarmOnOff && stat.isTypeSupport(5);
    }

    /**
     * 设置人体感应检测的时长，只控制界面状态
     *
     * @param reportFreq
     */
    public void setBodySensorFreq(int reportFreq) {
        // Does nothing when the stat is null. ctrlBodySensorFreq calls this only after the device
        // accepts the command.
        McbMul6Stat stat = mInfo.getDevStat();
        if (stat != null) {
            stat.mBodyReportFreq = reportFreq;
        }
    }

    public boolean isBodySensorEnable() {
        McbMul6Stat stat = mInfo.getDevStat();
        return stat != null ? stat.mBodyDefence : false;
    }

    public boolean isAlarmPause() {
        McbMul6Stat stat = mInfo.getDevStat();
        return stat != null && stat.mAlarmPause;
    }

    public boolean isTypeSupport(int type) {
        McbMul6Stat stat = mInfo.getDevStat();
        // Returns false without a stat, so every sensor reads as unsupported before the stat
        // arrives.
        return stat != null ? stat.isTypeSupport(type) : false;
    }

    public int getCo2Thr() {
        McbMul6Stat stat = mInfo.getDevStat();
        // Defaults apply only when the stat is null: 350 for CO2, 0.6 for TVOC, 35 for PM2.5, 0.06
        // for CH2O and 50 for noise.
        return stat != null ? stat.getCo2Thr() : 350;
    }

    public float getTvocThr() {
        McbMul6Stat stat = mInfo.getDevStat();
        return stat != null ? stat.getTvocThr() : 0.6f;
    }

    public int getPm25Thr() {
        McbMul6Stat stat = mInfo.getDevStat();
        return stat != null ? stat.getPm25Thr() : 35;
    }

    public float getCh2oThr() {
        McbMul6Stat stat = mInfo.getDevStat();
        return stat != null ? stat.getCh2oThr() : 0.06f;
    }

    public int getNoiseThr() {
        McbMul6Stat stat = mInfo.getDevStat();
        return stat != null ? stat.getNoiseThr() : 50;
    }

    public boolean isAlarm() {
        McbMul6Stat stat = mInfo.getDevStat();
        if (stat != null) {
            // Delegates to the stat's combined alarm state. getMajorDesc lists only the individual
            // flags read in this class, so the two can disagree.
            return stat.isAlarm();
        }
        return false;
    }

    public byte getLightMode() {
        McbMul6Stat stat = mInfo.getDevStat();
        // Returns 0 without a stat, which getLedModeDesc shows as its first mode text.
        return stat != null ? stat.mLightLedMode : 0;
    }

    public McbMul6Stat getMul6Stat() {
        return mInfo.getDevStat();
    }

    @DrawableRes
    public int getWeatherRid() {
        McbMul6Stat stat = mInfo.getDevStat();
        int level = stat != null ? stat.getWeatherLevel() : 0;
        // Levels 0 to 3 each select an icon. Any other level, and a missing stat, both show the
        // sunny icon.
        switch (level) {
            case 0:
                return R.drawable.mul6_weather_sunny;
            case 1:
                return R.drawable.mul6_weather_cloudy;
            case 2:
                return R.drawable.mul6_weather_overcast;
            case 3:
                return R.drawable.mul6_weather_rain;
            default:
                return R.drawable.mul6_weather_sunny;
        }
    }

    @DrawableRes
    public int getClothLevelRid() {
        McbMul6Stat stat = mInfo.getDevStat();
        byte level = stat != null ? stat.mDressAdvice : 0;
        // A missing stat yields level 0, which is the long-sleeve icon, while an unknown level
        // falls back to the short-sleeve icon.
        switch (level) {
            case 0:
                return R.drawable.mul6_cloth_long_sleeve;
            case 1:
                return R.drawable.mul6_cloth_short_sleeve;
            case 2:
                return R.drawable.mul6_cloth_coat;
            default:
                return R.drawable.mul6_cloth_short_sleeve;
        }
    }

    @NonNull
    public String getBodyFeelDesc() {
        McbMul6Stat stat = mInfo.getDevStat();
        // A missing stat leaves temperature and humidity at 0, which lands in the dry-cold cell.
        float temp = 0;
        float humi = 0;
        if (stat != null) {
            temp = stat.getTemp();
            humi = stat.getHumi();
        }

        // Picks one of nine texts from a grid of temperature bands (at most 18, 26 and 60) and
        // humidity bands (at most 30, 80 and 100), with inclusive upper bounds. For example, 22
        // and 50 give the good text, and 18 and 81 give wet-cold. Above 60 degrees or above 100
        // humidity, it falls through to an empty string.
        if (temp <= 18) {
            if (humi <= 30) {
                return ThemeManager.getString(R.string.mul6_body_feel_dry_cold);
            } else if (humi <= 80) {
                return ThemeManager.getString(R.string.mul6_body_feel_cold);
            } else if (humi <= 100) {
                return ThemeManager.getString(R.string.mul6_body_feel_wet_cold);
            }
        } else if (temp <= 26) {
            if (humi <= 30) {
                return ThemeManager.getString(R.string.mul6_body_feel_dry);
            } else if (humi <= 80) {
                return ThemeManager.getString(R.string.mul6_body_feel_good);
            } else if (humi <= 100) {
                return ThemeManager.getString(R.string.mul6_body_feel_wet);
            }
        } else if (temp <= 60) {
            if (humi <= 30) {
                return ThemeManager.getString(R.string.mul6_body_feel_dry_hot);
            } else if (humi <= 80) {
                return ThemeManager.getString(R.string.mul6_body_feel_hot);
            } else if (humi <= 100) {
                return ThemeManager.getString(R.string.mul6_body_feel_wet_hot);
            }
        }
        return "";
    }

    @NonNull
    public String getAirLevelDesc() {
        short aqi = 0;
        McbMul6Stat stat = mInfo.getDevStat();
        if (stat != null) {
            // A missing stat leaves AQI at 0, which gives the first-band text followed by " 0".
            aqi = stat.mAQI;
        }

        String desc = "";
        // AQI 80 gives the "good" text followed by " 80". The number is always appended after the
        // level text.
        if (aqi <= 50) {
            // The first band takes everything up to and including 50. Later bands end at 100, 150
            // and 200, and the else branch takes every larger value.
            desc = ThemeManager.getString(R.string.mul6_air_nice);
        } else if (aqi <= 100) {
            desc = ThemeManager.getString(R.string.mul6_air_good);
        } else if (aqi <= 150) {
            desc = ThemeManager.getString(R.string.mul6_air_bad);
        } else if (aqi <= 200) {
            desc = ThemeManager.getString(R.string.mul6_air_worse);
        } else {
            desc = ThemeManager.getString(R.string.mul6_air_worst);
        }
        desc += " " + aqi;
        return desc;
    }

    @NonNull
    public String getValueLevelDesc(float lowThr, float midThr, float highThr, float value) {
        String desc = "";
        if (value >= highThr) {
            desc = ThemeManager.getString(R.string.mul6_level_high);
        } else if (value >= midThr) {
            desc = ThemeManager.getString(R.string.mul6_level_mid);
        } else if (value >= lowThr) {
            desc = ThemeManager.getString(R.string.mul6_level_low);
        }
        return desc;
    }

    @DrawableRes
    public int getWindLevelRid() {
        McbMul6Stat stat = mInfo.getDevStat();
        byte level = stat != null ? stat.mWindLevel : 0;
        // A missing stat and an unknown level both show the breeze icon, while getWindLevelDesc
        // returns an empty string for unknown levels.
        switch (level) {
            case 0:
                return R.drawable.mul6_wind_breeze;
            case 1:
                return R.drawable.mul6_wind_big;
            case 2:
                return R.drawable.mul6_wind_fierce;
            default:
                return R.drawable.mul6_wind_breeze;
        }
    }

    @NonNull
    public String getWindLevelDesc() {
        McbMul6Stat stat = mInfo.getDevStat();
        byte level = stat != null ? stat.mWindLevel : 0;
        switch (level) {
            case 0:
                return ThemeManager.getString(R.string.mul6_wind_breeze);
            case 1:
                return ThemeManager.getString(R.string.mul6_wind_big);
            case 2:
                return ThemeManager.getString(R.string.mul6_wind_fierce);
            default:
                return "";
        }
    }


    @NonNull
    public String getLightLevelDesc() {
        String desc = "";
        McbMul6Stat stat = mInfo.getDevStat();
        int lightLevel = stat != null ? stat.getLightLevel() : 0;
        // Levels up to 4 give the dark text, 5 to 7 the well-lit text, and 8 to 10 the bright
        // text; any level above 10 gives an empty string. A missing stat counts as level 0.
        if (lightLevel <= 4) {
            desc = ThemeManager.getString(R.string.mul6_light_dark);
        } else if (lightLevel <= 7) {
            desc = ThemeManager.getString(R.string.mul6_light_well);
        } else if (lightLevel <= 10) {
            desc = ThemeManager.getString(R.string.mul6_light_bright);
        }
        return desc;
    }

    @NonNull
    public String getLedModeDesc() {
        String desc = "";
        McbMul6Stat stat = mInfo.getDevStat();
        byte ledMode = stat != null ? stat.mLightLedMode : 0;
        // Modes other than 0, 1 and 2 leave the text empty.
        switch (ledMode) {
            case 0:
                desc = ThemeManager.getString(R.string.mul6_light_smart);
                break;
            case 1:
                desc = ThemeManager.getString(R.string.mul6_light_on);
                break;
            case 2:
                desc = ThemeManager.getString(R.string.mul6_light_off);
                break;
        }
        return desc;
    }

    public int getBodySensorFreq() {
        McbMul6Stat stat = mInfo.getDevStat();
        // Returns 0 without a stat.
        return stat != null ? stat.mBodyReportFreq : 0;
    }

    /**
     * 简单控制命令
     */
    private native static int jniMul6CtrlSimple(int handle, byte action, int value);

    /**
     * 设置暂停报警时长
     */
    private native static int jniSetAlarmTime(int handle, byte action, int value);

    @Override
    public CmacCodeMatchInterface getCodeMatchInterface() {
        // Delegates to a freshly built appliance object and returns null when no IR state is
        // present.
        McbMul6IrrtSlave irSlave = buildIrrtSlave();
        if (irSlave != null) {
            return irSlave.getCodeMatchInterface();
        }
        return null;
    }
    
    @Override
    public IHisRecdParser<ClibTmGHisRecdItem> getHisRecdItemParser() {
        // Looks in HistoryRecordAgent first, so a parser saved under the same handle by another
        // object is reused. Only when none exists is a new parser created and saved back for later
        // lookups.
        if (mHisRecdParser == null) {
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (mHisRecdParser == null) {
                mHisRecdParser = new McbMul6HisRecdParser(getHandle());
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        return mHisRecdParser;
    }

    @Override
    public byte[] getHisRecdItemTypes() {
        // A fixed subset of the support list: types 5, 7, 9, 11 and 15 are left out.
        return new byte[]{1, 2, 3, 4, 6, 8, 10, 12, 13, 14, 16, 17};
    }

    @Override
    public IHisRecdTmGCurveUI getHisRecdUiInterface() {
        if (mHisRecdTmGUI == null) {
            IHisRecdUI ui = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
            // A UI saved under this handle is reused only if it is a curve UI. Otherwise a new one
            // is created and replaces it in the agent.
            if (ui instanceof IHisRecdTmGCurveUI) {
                mHisRecdTmGUI = (IHisRecdTmGCurveUI) ui;
            }
            if (mHisRecdTmGUI == null) {
                mHisRecdTmGUI = new TmGMcbHisRecdUIV2Impl(getHandle());
                // The save count of 1500 is set only on a newly created UI; a reused UI keeps its
                // own count.
                mHisRecdTmGUI.setSaveCount(1500);
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdTmGUI);
            }
        }
        return mHisRecdTmGUI;
    }

    @Override
    public boolean isSupportHisRecd() {
        return true;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isIrrt) {
        // Only the IR path logs the analysis event and opens the tab page, passing false as the
        // third argument. Any other call returns false without navigating.
        if (isIrrt) {
            UserAnalysisAgent.Dev.mcb6in1(context);
            McbMul6TabFragment.showThisPage(context, getHandle(), false);
            return true;
        }
        return false;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibTmGHisRecdItem hisRecdItem) {
        // The history item is ignored; the tab page is opened with true as its third argument.
        McbMul6TabFragment.showThisPage(context, getHandle(), true);
        return true;
    }

    @Nullable
    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        // hintMsg stays null when there is no alarm info, and the builder still receives it, so a
        // message is created with a null text.
        String hintMsg = null;
        if (mInfo!= null && mInfo.mCommAlarmInfo != null) {
            String title = UiUtils.Dev.getDevShowName(this);
            hintMsg = Mul6SensorHelper.parseAlarmMsg(title, mInfo.mCommAlarmInfo);
        }
        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(hintMsg).setGotoPage(McbMul6ControlFragment.class);
        return builder.create();
    }

    public int updateWeather() {
        // Sends value 0 and changes no cached state; the mapped result is returned as is.
        int result = jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_UPDATE_WEATHER, 0);
        return KitRs.clibRsMap(result);
    }

    public int ctrlBodySensorFreq(int sensorFreq) {
        // Pattern shared by all ctrl methods: send one native command, map its result through
        // KitRs.clibRsMap, and update the cached stat only when the mapped result is 0. A failed
        // command leaves the cached value unchanged, and the mapped code is returned to the
        // caller.
        int result = jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_REPORT_FREQ, sensorFreq);
        int retFinal = KitRs.clibRsMap(result);
        if (retFinal == 0) {
            setBodySensorFreq(sensorFreq);
        }
        return retFinal;
    }

    public int ctrlBodyAlarmEnable(boolean enable) {
        // After a mapped 0, isBodySensorEnable reflects the new switch; after a failure it still
        // shows the old one.
        int param = enable ? VALUE_ENABLE : VALUE_DISABLE;
        int result = jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_BODY_DEFENSE, param);
        int retFinal = KitRs.clibRsMap(result);
        if (retFinal == 0) {
            McbMul6Stat stat = getMul6Stat();
            if (stat != null) {
                stat.mBodyDefence = enable;
            }
        }
        return retFinal;
    }

    /**
     * CO2报警使能控制
     *
     * @param enable
     * @return
     */
    public int ctrlCo2AlarmEnable(boolean enable) {
        int param = enable ? VALUE_ENABLE : VALUE_DISABLE;
        int result = jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_CO2_ALARM, param);
        int retFinal = KitRs.clibRsMap(result);
        if (retFinal == 0) {
            McbMul6Stat stat = getMul6Stat();
            if (stat != null) {
                stat.mCo2AlarmOnOff = enable;
            }
        }

        return retFinal;
    }

    public int ctrlCo2Threshold(int thr) {
        // The threshold is sent and stored as the int given, and getCo2Thr reads it back through
        // the stat's getter.
        int result = jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_CO2_THR, thr);
        int retFinal = KitRs.clibRsMap(result);
        if (retFinal == 0) {
            McbMul6Stat stat = getMul6Stat();
            if (stat != null) {
                stat.mCo2Threshold = thr;
            }
        }

        return retFinal;
    }

    /**
     * TVOC报警使能控制
     *
     * @param enable
     * @return
     */
    public int ctrlTvocAlarmEnable(boolean enable) {
        int param = enable ? VALUE_ENABLE : VALUE_DISABLE;
        int result = jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_TVOC_ALARM, param);
        int retFinal = KitRs.clibRsMap(result);
        if (retFinal == 0) {
            McbMul6Stat stat = getMul6Stat();
            if (stat != null) {
                stat.mTvocAlarmOnOff = enable;
            }
        }

        return retFinal;
    }

    public int ctrlTvocThreshold(int thr) {
        // Stores the int as given, while getTvocThr returns a float from the stat's getter.
        int result = jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_TVOC_THR, thr);
        int retFinal = KitRs.clibRsMap(result);
        if (retFinal == 0) {
            McbMul6Stat stat = getMul6Stat();
            if (stat != null) {
                stat.mTvocThreshold = thr;
            }
        }

        return retFinal;
    }

    /**
     * PM2.5报警使能控制
     *
     * @param enable
     * @return
     */
    public int ctrlPm25AlarmEnable(boolean enable) {
        int param = enable ? VALUE_ENABLE : VALUE_DISABLE;
        int result = jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_PM25_ALARM, param);
        int retFinal = KitRs.clibRsMap(result);
        if (retFinal == 0) {
            McbMul6Stat stat = getMul6Stat();
            if (stat != null) {
                stat.mPm25AlarmOnOff = enable;
            }
        }

        return retFinal;
    }

    public int ctrlPm25Threshold(int thr) {
        int result = jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_PM25_THR, thr);
        int retFinal = KitRs.clibRsMap(result);
        if (retFinal == 0) {
            McbMul6Stat stat = getMul6Stat();
            if (stat != null) {
                stat.mPm25Threshold = thr;
            }
        }

        return retFinal;
    }


    /**
     * CH2O报警使能控制
     *
     * @param enable
     * @return
     */
    public int ctrlCh2oAlarmEnable(boolean enable) {
        int param = enable ? VALUE_ENABLE : VALUE_DISABLE;
        int result = jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_CH2O_ALARM, param);
        int retFinal = KitRs.clibRsMap(result);
        if (retFinal == 0) {
            McbMul6Stat stat = getMul6Stat();
            if (stat != null) {
                stat.mCh2oAlarmOnOff = enable;
            }
        }

        return retFinal;
    }

    public int ctrlCh2oThreshold(int thr) {
        // Stores the int as given, while getCh2oThr returns a float from the stat's getter.
        int result = jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_CH2O_THR, thr);
        int retFinal = KitRs.clibRsMap(result);
        if (retFinal == 0) {
            McbMul6Stat stat = getMul6Stat();
            if (stat != null) {
                stat.mCh2oThreshold = thr;
            }
        }

        return retFinal;
    }

    public int ctrlShockAlarmEnable(boolean enable) {
        int param = enable ? VALUE_ENABLE : VALUE_DISABLE;
        int result = jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_SHOCK_ALARM, param);
        int retFinal = KitRs.clibRsMap(result);
        if (retFinal == 0) {
            McbMul6Stat stat = getMul6Stat();
            if (stat != null) {
                stat.mShockAlarmOnOff = enable;
            }
        }

        return retFinal;
    }

    public int ctrlNoiseAlarmEnable(boolean enable) {
        int param = enable ? VALUE_ENABLE : VALUE_DISABLE;
        int result = jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_NOISE_ALARM, param);
        int retFinal = KitRs.clibRsMap(result);
        if (retFinal == 0) {
            McbMul6Stat stat = getMul6Stat();
            if (stat != null) {
                stat.mNoiseAlarmOnOff = enable;
            }
        }

        return retFinal;
    }

    public int ctrlNoiseThreshold(int threshold) {
        int param = threshold;
        // Stored as given on success; getNoiseThr falls back to 50 only when there is no stat.
        int result = jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_NOISE_THR, param);
        int retFinal = KitRs.clibRsMap(result);
        if (retFinal == 0) {
            McbMul6Stat stat = getMul6Stat();
            if (stat != null) {
                stat.mNoiseThreshold = threshold;
            }
        }

        return retFinal;
    }

    public int ctrlWaterAlarmEnable(boolean enable) {
        int param = enable ? VALUE_ENABLE : VALUE_DISABLE;
        int result = jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_WATER_ALARM, param);
        int retFinal = KitRs.clibRsMap(result);
        if (retFinal == 0) {
            McbMul6Stat stat = getMul6Stat();
            if (stat != null) {
                stat.mWaterAlarmOnOff = enable;
            }
        }

        return retFinal;
    }

    public int ctrlLightLedMode(byte ledMode) {
        // The byte is widened to int for the native call. After a successful send, a mode outside
        // 0 to 2 makes getLedModeDesc return an empty string.
        int param = ledMode;
        int result = jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_LED_MODE, param);
        int retFinal = KitRs.clibRsMap(result);
        if (retFinal == 0) {
            McbMul6Stat stat = getMul6Stat();
            if (stat != null) {
                stat.mLightLedMode = ledMode;
            }
        }

        return retFinal;
    }

    public int ctrlPauseAlarm(int pauseTime) {
        // Uses the alarm-time native call with action 1. On success, mAlarmStartTime becomes the
        // current epoch seconds plus pauseTime (for example, 1,000,000 + 600 = 1,000,600). The
        // pause flag is set only for a positive pauseTime, so sending 0 clears it locally.
        int result = jniSetAlarmTime(getHandle(), (byte) 1, pauseTime);
        int retFinal = KitRs.clibRsMap(result);
        if (retFinal == 0) {
            McbMul6Stat stat = getMul6Stat();
            if (stat != null) {
                stat.mAlarmStartTime = (int) (System.currentTimeMillis() / 1000 + pauseTime);
                stat.mAlarmPause = pauseTime > 0;
            }
        }

        return retFinal;
    }

    public int ctrlSmokeAlarmEnable(boolean enable) {
        // The switch is stored even when support type 5 is absent, but isSmokeAlarmEnable then
        // still reads false. The gas and CO switches below behave the same way.
        int param = enable ? VALUE_ENABLE : VALUE_DISABLE;
        int result = jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_SMOKE_ALARM, param);
        int retFinal = KitRs.clibRsMap(result);
        if (retFinal == 0) {
            McbMul6Stat stat = getMul6Stat();
            if (stat != null) {
                stat.mSmokeAlarmOnOff = enable;
            }
        }

        return retFinal;
    }

    public int ctrlGasAlarmEnable(boolean enable) {
        int param = enable ? VALUE_ENABLE : VALUE_DISABLE;
        int result = jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_GAS_ALARM, param);
        int retFinal = KitRs.clibRsMap(result);
        if (retFinal == 0) {
            McbMul6Stat stat = getMul6Stat();
            if (stat != null) {
                stat.mGasAlarmOnOff = enable;
            }
        }

        return retFinal;
    }

    public int ctrlCoAlarmEnable(boolean enable) {
        int param = enable ? VALUE_ENABLE : VALUE_DISABLE;
        int result = jniMul6CtrlSimple(getHandle(), ACT_MT_SENSOR_CO_ALARM, param);
        int retFinal = KitRs.clibRsMap(result);
        if (retFinal == 0) {
            McbMul6Stat stat = getMul6Stat();
            if (stat != null) {
                stat.mCoAlarmOnOff = enable;
            }
        }

        return retFinal;
    }


    @Override
    public int getResetNum() {
        // Reads the reset count by handle rather than from the cached stat.
        return UiUtils.Dev.getDevResetNum(getHandle());
    }
}
