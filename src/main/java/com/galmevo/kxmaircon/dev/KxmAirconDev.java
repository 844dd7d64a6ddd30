/*
 * Wraps one thermostat's KxmAirconInfo record and exposes it to the launcher, list, scene, timer,
 * speech and shortcut-power frameworks through the interfaces it implements. Reads go through the
 * cached info (stat, cmac info, digest, timer info), and those getters fall back to null or 0 when
 * the info or its stat is absent. Power, mode and temperature writes go through ctrlKxmAircon,
 * which sends a command byte and value to the native layer with the device handle and maps the raw
 * code with KitRs.clibRsMap. Child lock, smart curve and smart temperature go through
 * CommAirconModule instead. The settings and timer helpers are created once and get the current
 * handle on each call.
 */
package com.galmevo.kxmaircon.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.ICommonAirconCtrl;
import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.commonaircon.data.ClibCmacSCT;
import com.galmevo.commonaircon.data.ClibCmacSTC;
import com.galmevo.kxmaircon.R;
import com.galmevo.kxmaircon.data.ClibKxmAirconStat;
import com.galmevo.kxmaircon.data.KxmAirconInfo;
import com.galmevo.kxmaircon.impl.KxmAirconDevSettingImpl;
import com.galmevo.kxmaircon.impl.KxmAirconShortcutPowerImpl;
import com.galmevo.kxmaircon.impl.KxmAirconTimerExtraImpl;
import com.galmevo.kxmaircon.impl.KxmAirconTimerParser;
import com.galmevo.kxmaircon.ui.KxmAirconTabFragment;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 温控设备类
 *
 */
public class KxmAirconDev extends WifiDev implements LauncherInterface, ICommonAirconCtrl,
        IKxmAirconCtrl, TimerDev, SceneDev, WuSpeechController, ShortcutPowerInterface {

    /**
     * Info record given at construction; the state getters read through it and tolerate it being
     * null.
     */
    private KxmAirconInfo mInfo;
    /**
     * Shared by getSwipeActions, which clears and refills this one instance on each call, so an
     * earlier returned set changes too.
     */
    protected EnhBitSet mSwipeBitSet = new EnhBitSet();

    /** 设备配置实现类 */
    protected DefaultDevSettingImpl mDevSettingImpl = null;
    /** 定时器扩展接口实现类 */
    private KxmAirconTimerExtraImpl mTimerExtraImpl = null;

    public KxmAirconDev(KxmAirconInfo devInfo) {
        super(devInfo);
        mInfo = devInfo;
    }

    /**
     * Returns the branch class's shared id, so this class and the BS subclass fall into one
     * branch.
     */
    @Override
    public String branchId() {
        // 普通设备和 BS 设备同属一个分支
        return KxmAriconBranchDev.sBranchId;
    }

    /**
     * Valid only when the base data is valid and a stat is present; the label and minor text
     * depend on this check.
     */
    @Override
    public boolean checkDataValid() {
        return super.checkDataValid() && getAirconStat() != null;
    }

    @Override
    public void createLauncher(@NonNull String method) {
        // Builds a shortcut keyed by the device serial number, then shows a toast reporting
        // whether creation worked.
        LauncherHelper helper = new LauncherHelper(method, R.drawable.kmac_ic_launcher_drawable, new LauncherHelper.Builder().setDeviceSn(getSn()));
        boolean result = helper.create();
        LauncherHelper.showCreateToast(result);
    }

    @Override
    public int ctrlChildLock(byte lock) {
        // 设置童锁
        return KitRs.clibRsMap(CommAirconModule.jniCtrlChildLockStat(getHandle(), true, lock));
    }

    /**
     * attr 1 powers on and 2 powers off, matching the values getDevAttr reports; any other attr
     * returns -1 without sending a command.
     */
    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int value) {
        // 根据属性进行开关机控制
        switch (attr) {
            case 1:
                return ctrlKxmAircon(ACTION_ONOFF, (byte) 1);
            case 2:
                return ctrlKxmAircon(ACTION_ONOFF, (byte) 0);
            default:
                return -1;
        }
    }

    @Override
    public int ctrlKxmAircon(byte cmd, byte value) {
        // The raw native code is mapped by KitRs.clibRsMap; a result of 0 is what speechControl
        // and the branch device treat as success.
        return KitRs.clibRsMap(jniCtrlKxmAircon(getHandle(), cmd, value));
    }

    @Override
    public int ctrlSmartCurve(ClibCmacSTC smartCurve) {
        // 设置智控曲线
        return KitRs.clibRsMap(CommAirconModule.jniCtrlTempCurve(getHandle(), true,
                JniUtil.toJniClassName(ClibCmacSTC.class), smartCurve));
    }

    @Override
    public int ctrlSmartTemp(ClibCmacSCT smartTemp) {
        // 设置智能温度
        return KitRs.clibRsMap(CommAirconModule.jniCtrlSmartTemp(getHandle(), true,
                JniUtil.toJniClassName(ClibCmacSCT.class), smartTemp));
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        // Swipe 12 powers on and 13 powers off, the two values getSwipeActions chooses between;
        // every other action falls through to the base class.
        switch (action) {
            // 开机
            case 12:
                return ctrlKxmAircon(ACTION_ONOFF, (byte) 1);
            // 关机
            case 13:
                return ctrlKxmAircon(ACTION_ONOFF, (byte) 0);
            default:
                break;
        }
        return super.doSwipeAction(fragment, action);
    }

    @Nullable
    public ClibKxmAirconStat getAirconStat() {
        return mInfo != null ? mInfo.mStat : null;
    }

    @Nullable
    @Override
    public ClibCmacInfo getCmacInfo() {
        return mInfo != null ? mInfo.mCmacInfo : null;
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public int getDevAttr() {
        // 根据开关状态返回属性：1 开机，2 关机，0 无状态
        ClibKxmAirconStat stat = getAirconStat();
        if (stat != null) {
            // Yields 1 for on and 2 for off, or 0 when no stat has been received.
            return stat.isOnoff() ? 1 : 2;
        } else {
            return 0;
        }
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // Created once and reused; the handle is set again on each call so the cached object
        // always carries what getHandle returns now.
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new KxmAirconDevSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public int getIconRid() {
        return R.drawable.kmac_dev_icon;
    }

    @Override
    public SpannableStringBuilder getLabelDesc(Context context) {
        SpannableStringBuilder descBuilder = super.getLabelDesc(context);
        // 增加室内温度显示
        if (checkDataValid()) {
            descBuilder.append("    ").append(ThemeManager.getString(R.string.cmac_room_temp));
            float indoorTemp = getRoomTemp();
            descBuilder.append(UiUtils.TempHum.getCentTempDesc(indoorTemp));
        }
        return descBuilder;
    }

    @Override
    public int getMajorColorRid() {
        // 设备状态优先
        int statusRid = getCommDevStatusRes(true);
        // A non-zero status colour from getCommDevStatusRes wins; otherwise the main colour is
        // used.
        if (statusRid != 0) {
            return statusRid;
        }
        return R.color.comm_main;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        // 设备状态优先
        int statusRid = getCommDevStatusRes(false);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String desc = "";
        // Text is chosen in order: device status if any, then online when no stat exists, power
        // off when the unit is off, otherwise the mode name, a space and the set temperature. A
        // running unit in an unrecognised mode shows online; for example, a running unit in cold
        // mode shows the cold label followed by its set temperature.
        if (statusRid != 0) {
            desc = parseCommDevStatusText(statusRid);
        } else {
            // 显示温度和模式
            ClibKxmAirconStat stat = getAirconStat();
            int modeRid;
            if (stat != null) {
                // 模式
                if (stat.isOnoff()) {
                    switch (stat.getWorkMode()) {
                        case ClibKxmAirconStat.KXM_WM_COLD:
                            modeRid = R.string.kmac_mode_cold;
                            break;
                        case ClibKxmAirconStat.KXM_WM_FAN_HOT:
                            modeRid = R.string.kmac_mode_hot_fan;
                            break;
                        case ClibKxmAirconStat.KXM_WM_WATER_HOT:
                            modeRid = R.string.kmac_mode_hot_water;
                            break;
                        case ClibKxmAirconStat.KXM_WM_FAN_WATER_HOT:
                            modeRid = R.string.kmac_mode_hot_water_fan;
                            break;
                        default:
                            modeRid = 0;
                            break;
                    }
                    if (modeRid != 0) {
                        builder.append(ThemeManager.getString(modeRid)).append(" ");

                        // 温度
                        desc = UiUtils.TempHum.getCentTempDesc(stat.getSetTemp());
                    } else {
                        // 未知模式只显示在线
                        desc = ThemeManager.getString(R.string.bsvw_comm_online);
                    }
                } else {
                    desc = ThemeManager.getString(R.string.cmac_power_off);
                }
            } else {
                desc = ThemeManager.getString(R.string.bsvw_comm_online);
            }
        }
        builder.append(desc);

        // 给整个文本着色
        int colorRid = getMajorColorRid();
        ForegroundColorSpan majorColorSpan = new ForegroundColorSpan(ThemeManager.getColor(colorRid));
        // The span runs from 0 to the full built length, so the mode prefix and the description
        // share the colour from getMajorColorRid.
        builder.setSpan(majorColorSpan, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public float getMaxTemp() {
        return ClibKxmAirconStat.KXM_TEMP_MAX;
    }

    @Override
    public float getMinTemp() {
        return ClibKxmAirconStat.KXM_TEMP_MIN;
    }

    @Override
    public SpannableStringBuilder getMinorDesc(Context context) {
        if (checkDataValid()) {
            // 室内温度描述
            float roomTemp = getRoomTemp();
            // Passes the room temperature with 0 as the second argument; null is returned when the
            // data is not valid.
            return CommAirconModule.generateRoomTemp(roomTemp, 0);
        }
        return null;
    }

    @NonNull
    @Override
    public List<ACSmartMode> getModeDesc(boolean isSmartMode) {
        // Each entry pairs a mode label with the byte sent for it: cold 1, water heat 3, fan heat
        // 2, water and fan heat 4. List positions therefore do not equal the byte values.
        List<ACSmartMode> modeDesc = new ArrayList<>();
        modeDesc.add(new ACSmartMode(ThemeManager.getString(R.string.kmac_mode_cold), (byte) 1));
        modeDesc.add(new ACSmartMode(ThemeManager.getString(R.string.kmac_mode_hot_water), (byte) 3));
        modeDesc.add(new ACSmartMode(ThemeManager.getString(R.string.kmac_mode_hot_fan), (byte) 2));
        modeDesc.add(new ACSmartMode(ThemeManager.getString(R.string.kmac_mode_hot_water_fan), (byte) 4));
        return modeDesc;
    }

    @Override
    public int getNameRid() {
        return R.string.kmac_dev_name;
    }

    @Override
    public int getRoomHum() {
        // 暂不支持
        return 0;
    }

    @Override
    public float getRoomTemp() {
        // 室内温度
        float indoorTemp = 0;
        // Falls back to 0 when the info or its stat is missing.
        if (mInfo != null && mInfo.mStat != null) {
            indoorTemp = mInfo.mStat.mRoomTemp;
        }
        return indoorTemp;
    }

    @Override
    public SceneDevJson getSceneData() {
        ClibKxmAirconStat stat = getAirconStat();
        // Without a stat no scene can be built, so null is returned.
        if (stat == null) {
            return null;
        }
        SceneDevJson devJson = new SceneDevJson();
        devJson.setDeviceName("kxm_thermostat");
        devJson.setSn(getSn());
        // When on, the scene sets onoff 1, the mapped set temperature paired with 1, and the mode
        // and fan speed, each passed through limitValue with bounds 1 and 4. When off, only onoff
        // 0 is written.
        if (stat.isOnoff()) {
            // 开机时，所有属性都需要设置
            devJson.setConfigs(SceneDevJson.buildConfig("onoff", mapOnoffToJson(true)),
                    SceneDevJson.buildConfig("temp", new int[]{mapTempToJson(stat.getSetTemp()), 1}),
                    SceneDevJson.buildConfig("mode", mapModeToJson(stat.getWorkMode())),
                    SceneDevJson.buildConfig("fan", mapWindSpeedToJson(stat.getFanSpeed())));
        } else {
            // 关机时只需设置开关
            devJson.setConfigs(SceneDevJson.buildConfig("onoff", mapOnoffToJson(false)));
        }
        return devJson;
    }

    @Nullable
    public ClibShortcutPower getShortcutPower() {
        return mInfo != null ? mInfo.mShortcutPower : null;
    }

    /**
     * A new implementation object wrapping this device is built on each call.
     */
    @NonNull
    @Override
    public ShortcutPowerImpl getShortcutPowerImpl() {
        // 获取快捷电量信息实现类
        return new KxmAirconShortcutPowerImpl(this);
    }

    // Speech Control Start.
    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_KXM;
    }

    @Override
    public void speechControl(@NonNull SpeechData data) {
        ClibKxmAirconStat stat = getAirconStat();
        // Nothing is sent without a cached stat, since relative temperature changes need the
        // current set temperature.
        if (stat == null) {
            return;
        }

        // 开关机
        if (data.hasAction(ActionType.ACTION_POWER)) {
            byte on = (byte) (data.getPower() ? 1 : 0);
            int result = ctrlKxmAircon(KxmAirconDev.ACTION_ONOFF, on);
            data.addResult(this, ActionType.ACTION_POWER, result);
            if (!data.getPower()) {
                // 关机，后续无法再处理其他动作
                return;
            }
        }

        // 调温
        if(data.hasAction(ActionType.ACTION_AIRCON_TEMP)){
            int originTemp = stat.getSetTemp();
            int targetTemp ;
            // A trend request moves one degree from the cached set temperature; otherwise the
            // spoken temperature is used as an absolute value. For example, a set temperature of
            // 24 and a down trend give 23.
            if (data.hasTrendTransfor()) {
                targetTemp = originTemp + (data.getTrendTrandforUp() ? 1 : -1);
            } else {
                targetTemp = (int) data.getTemp();
            }
            // The target passes through SpeechData.rangValue with the device's minimum and maximum
            // before the byte cast.
            targetTemp = SpeechData.rangValue(targetTemp, ClibKxmAirconStat.KXM_TEMP_MIN,
                    ClibKxmAirconStat.KXM_TEMP_MAX);
            int result = ctrlKxmAircon(KxmAirconDev.ACTION_TEMP, (byte) targetTemp);
            // The cached stat is updated only on a 0 result, so a following relative request
            // starts from the value just set.
            if (result == 0) {
                stat.setSetTemp((byte) targetTemp);
            }
            data.addResult(this, ActionType.ACTION_AIRCON_TEMP, result);
        }

        // 切换模式
        if (data.hasAction(ActionType.ACTION_AIRCON_MODE) && data.hasTempMode()) {
            int jsonMode = mapSpeechMode(data.getTempMode());
            int result;
            if (jsonMode != -1) {
                result = ctrlKxmAircon(KxmAirconDev.ACTION_MODE, (byte) jsonMode);
            } else {
                result = -2;
            }
            if (result == 0) {
                stat.setWorkMode((byte) jsonMode);
            }
            data.addResult(this, ActionType.ACTION_AIRCON_MODE, result);
        }
    }

    /**
     * 将语音模式映射为设备工作模式
     *
     * @param speechMode 语音模式
     * @return 设备工作模式，无法映射时返回-1
     */
    private int mapSpeechMode(int speechMode) {
        // Speech modes 1, 6, 7 and 8 map to device modes 1, 2, 3 and 4; any other value gives -1.
        switch (speechMode) {
            case 1:
                return 1;
            case 6:
                return 2;
            case 7:
                return 3;
            case 8:
                return 4;
            default:
                break;
        }
        return -1;
    }
    // Speech Control End.

    @Override
    public byte getStandbyMode() {
        return 0x10;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        mSwipeBitSet.clear();
        // 根据开关状态，显示开关机
        ClibKxmAirconStat stat = getAirconStat();
        // A stat that says on offers 13, which doSwipeAction turns into power off. Otherwise 12
        // (power on) is offered, including when no stat exists, and 17 is added in both cases.
        if (stat != null && stat.isOnoff()) {
            mSwipeBitSet.set(13);
        } else {
            mSwipeBitSet.set(12);
        }
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        // Lazily created like the settings helper, with the handle refreshed on each call.
        if (mTimerExtraImpl == null) {
            mTimerExtraImpl = new KxmAirconTimerExtraImpl();
        }
        mTimerExtraImpl.setHandle(getHandle());
        return mTimerExtraImpl;
    }

    @Override
    public TimerInterface getTimerInterface() {
        // The record's timer info is bound to the current handle before being returned; null when
        // the info or its timer info is absent.
        if (mInfo != null && mInfo.mTimerInfo != null) {
            mInfo.mTimerInfo.setDevHandle(getHandle());
            return mInfo.mTimerInfo;
        }
        return null;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // A fresh parser is returned on each call.
        return new KxmAirconTimerParser();
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isAutoFinish) {
        // Returns false without opening anything when isAutoFinish is false.
        if (!isAutoFinish) {
            return false;
        }
        UserAnalysisAgent.Dev.kxmThermost(context);
        Bundle args = new Bundle();
        // The fragment receives the device handle under bf.k.handle and a true flag under bf.k.st,
        // then KxmAirconTabFragment is started single-top.
        args.putInt("bf.k.handle", getHandle());
        args.putBoolean("bf.k.st", true);
        SimpleActivity.startFragmentSingleTop(context, KxmAirconTabFragment.class, args);
        return true;
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    @Override
    public boolean isTgbShowMode() {
        return false;
    }

    /**
     * Passes true so the isAutoFinish check in gotoControlPage lets the page open.
     */
    @Override
    public void loadLauncher(Context context) {
        // 直接进入设备控制页面
        gotoControlPage(context, true);
    }

    private int mapOnoffToJson(boolean onoff) {
        return onoff ? 1 : 0;
    }

    private int mapModeToJson(byte workMode) {
        // 模式限制在 1~4 之间
        return BsLogicUtils.Business.limitValue((byte) 1, (byte) 4, workMode).byteValue();
    }

    /**
     * 将风速限制在 1~4 档之间。
     */
    private int mapWindSpeedToJson(byte windSpeed) {
        // 风速限制在 1~4 之间
        return BsLogicUtils.Business.limitValue((byte) 1, (byte) 4, windSpeed).byteValue();
    }

    /**
     * Native bridge behind ctrlKxmAircon; its raw code is mapped by the caller.
     */
    private static native int jniCtrlKxmAircon(int handle, byte cmd, byte value);

    /**
     * 将温度映射到最接近的标准温度值
     *
     * @param temp 摄氏度整数值，比如11
     * @return 标准温度，取值如下：
     *       41, 43, 45, 46, 48, 50, 52, 54, 55, 57, 59, 61, 63, 64, 66, 68, 70,
     *       72, 73, 75, 77, 79, 81, 82, 84, 86, 88, 90, 91, 93, 95
     */
    private int mapTempToJson(byte temp) {
        int kxmTemp[] = { 41, 43, 45, 46, 48, 50, 52, 54,
                55, 57, 59, 61, 63, 64, 66, 68, 70,
                72, 73, 75, 77, 79, 81, 82, 84, 86,
                88, 90, 91, 93, 95 };
        // The byte is first converted with getCent4Fah. The loop then walks consecutive table
        // pairs and returns whichever of the pair is nearer, taking the lower one on a tie. For
        // example, a converted 44 lies between 43 and 45 at distance 1 from each, so 43 is
        // returned.
        int centTemp = UiUtils.TempHum.getCent4Fah(temp);
        int start = kxmTemp[0];
        for (int st : kxmTemp) {
            if (centTemp >= start && centTemp <= st) {
                return (centTemp - start) > (st - centTemp) ? st : start;
            }
            start = st;
        }
        // Values below 41 or above 95 match no pair and return the first entry, 41.
        return kxmTemp[0];
    }

    /**
     * True only when the info exists and its mSupportShortcutPower flag is set.
     */
    public boolean supportShortcutPower() {
        return mInfo != null && mInfo.mSupportShortcutPower;
    }
}
