/*
 * Wraps one networked air conditioner's LkAirconInfo record and connects it to the launcher,
 * device list, timer, voice and shortcut-power frameworks. Reads take values from mInfo's status,
 * common info, timer info and shortcut data, and fall back to null, 0 or false when those are
 * absent. Writes go through ctrlLkAircon, which passes the device handle, an action code and a
 * value to native code and maps the native result through KitRs.clibRsMap. Child lock, smart
 * temperature and the temperature curve use CommAirconModule natives instead. The timer and
 * settings helpers are created once and are bound again to the current handle each time they are
 * fetched.
 */
package com.galmevo.lkaircon.dev;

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
import com.galmevo.lkaircon.R;
import com.galmevo.lkaircon.data.ClibLkAirconStat;
import com.galmevo.lkaircon.data.LkAirconInfo;
import com.galmevo.lkaircon.impl.LkAirconDevSettingImpl;
import com.galmevo.lkaircon.impl.LkAirconShortcutPowerImpl;
import com.galmevo.lkaircon.impl.LkAirconTimerExtImpl;
import com.galmevo.lkaircon.impl.LkAirconTimerParser;
import com.galmevo.lkaircon.ui.LkAirconTabFragment;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerInterface;

import java.util.ArrayList;
import java.util.List;

public class LkAirconDev extends WifiDev implements LauncherInterface,
        ICommonAirconCtrl, ILkAirconCtrl, TimerDev, WuSpeechController, ShortcutPowerInterface {
    // 制热模式
    private final static byte MODE_TEMP_HEAT = 0;
    // 制冷模式
    private final static byte MODE_TEMP_COOL = 1;

    /**
     * Reused across calls. getSwipeActions clears and refills this same object, so a caller's
     * earlier result changes on the next call.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    private DefaultDevSettingImpl mDevSettingImpl = null;
    private LkAirconTimerExtImpl mTimerExtImpl = null;
    /**
     * May be null. Every accessor in this class checks it before reading, so missing info gives
     * null, 0 or false instead of an exception.
     */
    private LkAirconInfo mInfo;

    public LkAirconDev(LkAirconInfo info) {
        super(info);
        mInfo = info;
    }

    /********************************* JNI 部分 **************************************/
    /**
     * 控制设备
     */
    private native static int jniCtrlLkAircon(int handle, byte action, int value);

    @Override
    public String branchId() {
        // Same literal as LkAirconBranchDev.sBranchId, so the two must change together.
        return "branch.LkAirconDev";
    }

    @Override
    public int getIconRid() {
        return R.drawable.lkac_dev_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.lkac_dev_name;
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public void createLauncher(@NonNull String name) {
        // The shortcut stores only the device serial. When it is opened, loadLauncher routes it to
        // gotoControlPage with isFromLauncher true.
        LauncherHelper launcher = new LauncherHelper(name, R.drawable.lkac_ic_launcher_drawable,
                new LauncherHelper.Builder().setDeviceSn(getSn()));
        LauncherHelper.showCreateToast(launcher.create());
    }

    @Override
    public void loadLauncher(Context fromSrcActivity) {
        gotoControlPage(fromSrcActivity, true);
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        // A nonzero resource from the shared status check takes priority. Only when it is 0 is the
        // device's own power and run mode described.
        int statRid = getCommDevStatusRes(false);
        SpannableStringBuilder sBuild = new SpannableStringBuilder();
        if (statRid != 0) {
            sBuild.append(parseCommDevStatusText(statRid));
        } else {
            ClibLkAirconStat stat = getLkAirconStat();
            // When the status is null and statRid is 0, the builder stays empty and the colour
            // span below covers a zero-length range.
            if (stat != null) {
                // 开机时按运行模式显示
                if(stat.isOnoff()){
                    switch (stat.getRunMode()) {
                        case ClibLkAirconStat.LK_WM_HOT:
                            // 制热：显示模式和设定温度
                            sBuild.append(ThemeManager.getString(R.string.cmac_mode_hot));
                            sBuild.append(" ").append(UiUtils.TempHum.getCentTempDesc(stat.getSetTemp(), 1));
                            break;
                        // 通风：只显示模式
                        case ClibLkAirconStat.LK_WM_AERATION:
                            sBuild.append(ThemeManager.getString(R.string.cmac_mode_aeration));
                            break;
                        // 制冷：显示模式和设定温度
                        case ClibLkAirconStat.LK_WM_COLD:
                            sBuild.append(ThemeManager.getString(R.string.cmac_mode_cold));
                            sBuild.append(" ").append(UiUtils.TempHum.getCentTempDesc(stat.getSetTemp(), 1));
                            break;
                        default:
                            // 其他运行模式显示连接中
                            statRid = R.string.bsvw_comm_connecting;
                            sBuild.append(ThemeManager.getString(statRid));
                            break;
                    }
                }else{
                    sBuild.append(ThemeManager.getString(R.string.cmac_power_off));
                }
            }
        }
        // The colour comes from getMajorColorRid, which runs its own status check with true
        // instead of false. So text and colour are decided separately.
        sBuild.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, sBuild.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sBuild;
    }

    @Override
    public SpannableStringBuilder getMinorDesc(Context context) {
        // 显示室温
        if (checkDataValid()) {
            // When checkDataValid fails, this returns null, and callers must cope with having no
            // minor line.
            return CommAirconModule.generateRoomTemp(getRoomTemp(), 1);
        }
        return null;
    }

    @Override
    public int getMajorColorRid() {
        int statRid = getCommDevStatusRes(true);
        if (statRid != 0) {
            return statRid;
        }
        return R.color.comm_main;
    }

    @Override
    public byte getStandbyMode() {
        return 16;
    }

    @Override
    public int getDevAttr() {
        ClibLkAirconStat stat = getLkAirconStat();
        // Returns 0 without a status, 1 when on and 2 when off. These are the same codes
        // ctrlDevAttr accepts.
        return stat != null ? (stat.isOnoff() ? 1 : 2) : 0;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment f, int attr, int tag) {
        // 1: 开机, 2: 关机
        switch (attr) {
            case 1:
            case 2:
                // attr 1 sends power value 1 and attr 2 sends 0. Any other attr returns -1 without
                // contacting the device.
                return ctrlLkAircon(ACT_POWER, attr == 1 ? 1 : 0);
        }
        return -1;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment f, int swipeAction) {
        // 12: 开机, 13: 关机
        switch (swipeAction) {
            case 12:
            case 13:
                // Only 12 and 13 are handled here. Every other swipe action is passed to the
                // superclass.
                return ctrlLkAircon(ACT_POWER, swipeAction == 12 ? 1 : 0);
        }
        return super.doSwipeAction(f, swipeAction);
    }

    @Override
    public EnhBitSet getSwipeActions() {
        mSwipeBitSet.clear();
        mSwipeBitSet.set(17);

        ClibLkAirconStat stat = getLkAirconStat();
        // Only the opposite of the current power state is offered: 13 when on, and 12 when off or
        // when there is no status.
        mSwipeBitSet.set(stat != null && stat.isOnoff() ?
                13 : 12);

        return mSwipeBitSet;
    }

    @Override
    public int ctrlLkAircon(byte action, int value) {
        // The native code receives the raw action byte and value. The mapped result is 0 on
        // success, which the branch device and speechControl both test for.
        return KitRs.clibRsMap(jniCtrlLkAircon(getHandle(), action, value));
    }

    @Override
    public int ctrlChildLock(byte on) {
        return KitRs.clibRsMap(CommAirconModule.jniCtrlChildLockStat(getHandle(), true, on));
    }

    @Override
    public int ctrlSmartTemp(ClibCmacSCT smartCfg) {
        return KitRs.clibRsMap(CommAirconModule.jniCtrlSmartTemp(getHandle(), true,
                JniUtil.toJniClassName(ClibCmacSCT.class), smartCfg));
    }

    @Override
    public int ctrlSmartCurve(ClibCmacSTC data) {
        return KitRs.clibRsMap(CommAirconModule.jniCtrlTempCurve(getHandle(), true,
                JniUtil.toJniClassName(ClibCmacSTC.class), data));
    }

    @Override
    public ClibCmacInfo getCmacInfo() {
        return mInfo != null ? mInfo.mCmacInfo : null;
    }

    public ClibLkAirconStat getLkAirconStat() {
        return mInfo != null ? mInfo.mStat : null;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        // Created on first use, then handed the current handle on every call so the cached helper
        // follows getHandle().
        if(mTimerExtImpl == null) {
            mTimerExtImpl = new LkAirconTimerExtImpl();
        }
        mTimerExtImpl.setHandle(getHandle());
        return mTimerExtImpl;
    }

    @Override
    public TimerInterface getTimerInterface() {
        // Returns null when there is no info or no timer info. Otherwise it stamps the handle on
        // the info's own timer object and returns that object.
        if(mInfo != null && mInfo.mTimerInfo != null) {
            mInfo.mTimerInfo.setDevHandle(getHandle());
            return mInfo.mTimerInfo;
        }
        return null;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // A new parser is created on every call; no state is kept here.
        return new LkAirconTimerParser();
    }

    @Override
    public float getRoomTemp() {
        // A missing status gives 0, which a caller cannot tell apart from a real 0 reading.
        return (mInfo != null && mInfo.mStat != null) ?
                mInfo.mStat.getHouseTemp() : 0;
    }

    @Override
    public int getRoomHum() {
        return (mInfo != null && mInfo.mStat != null) ?
                mInfo.mStat.getHumidity() : 0;
    }

    @Override
    public float getMinTemp() {
        // Together with getMaxTemp, this gives the 5 to 35 bounds that speechControl uses when it
        // clamps temperatures.
        return 5.0F;
    }

    @Override
    public float getMaxTemp() {
        return 35.0F;
    }

    @NonNull
    @Override
    public List<ICommonAirconCtrl.ACSmartMode> getModeDesc(boolean main) {
        // A new list is built on each call, with cold listed before hot and paired with
        // MODE_TEMP_COOL and MODE_TEMP_HEAT.
        List<ICommonAirconCtrl.ACSmartMode> modeList = new ArrayList<>();
        modeList.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(R.string.cmac_mode_cold),
                MODE_TEMP_COOL));
        modeList.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(R.string.cmac_mode_hot),
                MODE_TEMP_HEAT));
        return modeList;
    }

    @Override
    public boolean isTgbShowMode() {
        return false;
    }

    @Override
    public boolean gotoControlPage(Context activity, boolean isFromLauncher) {
        // Only launcher entry opens the tab page, passing the handle and a true flag in the
        // bundle. Any other caller gets false and nothing opens.
        if (isFromLauncher) {
            UserAnalysisAgent.Dev.lkAircon(activity);
            Bundle extra = new Bundle();
            extra.putInt("bf.k.handle", getHandle());
            extra.putBoolean("bf.k.st", true);
            SimpleActivity.startFragmentSingleTop(activity, LkAirconTabFragment.class, extra);
            return true;
        }
        return false;
    }

    @NonNull
    @Override
    public ShortcutPowerImpl getShortcutPowerImpl() {
        // A new wrapper around this device is created on every call.
        return new LkAirconShortcutPowerImpl(this);
    }

    @Nullable
    public ClibShortcutPower getShortcutPower() {
        return (mInfo != null) ? mInfo.mShortcutPower : null;
    }

    public boolean supportShortcutPower() {
        // Returns false when there is no info, as well as when the info's flag is off.
        return mInfo != null && mInfo.mSupportShortcutPower;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new LkAirconDevSettingImpl();
        }
        // Lazily created once, and then rebound to the current handle each time, like the timer
        // helper.
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    /**
     * 获取当前设备语音接口能力特征.
     *
     * @return 设备语音接口能力特征.
     */
    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_LK_AIRCON;
    }

    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        // 实际控制某个设备
        ClibLkAirconStat lkAirconStat = getLkAirconStat();
        // Without a status, no control is sent and no result is recorded on speechData.
        if (null == lkAirconStat) {
            return;
        }
        // 检查是否有开关动作
        if (speechData.hasAction(ActionType.ACTION_POWER)) {
            byte onoff = (byte) (speechData.getPower() ? 1 : 0);
            // The power command is sent before any temperature or mode change in the same
            // utterance, so a power-on is issued first.
            int ret = ctrlLkAircon(ACT_POWER, onoff);
            speechData.addResult(this, ActionType.ACTION_POWER, ret);
            if (!speechData.getPower()) {// 关闭设备，后续动作无需执行
                return;
            }
        }
        // 检查是否有调温动作
        if (speechData.hasAction(ActionType.ACTION_AIRCON_TEMP)) {
            // 获取设置温度
            float setTemp = lkAirconStat.getSetTemp();// 摄氏度
            // 检查是否有调温方向动作，优先使用调温方向动作
            if (speechData.hasTrendTransfor()) {
                // The stored set temperature is truncated to an int before stepping. For example,
                // 25.5 with the trend up becomes 25, then 26, and the value is then bounded by
                // rangValue with the limits 5 and 35.
                int step = speechData.getTrendTrandforUp() ? 1 : -1;
                int temp = (int) setTemp;
                temp += step;
                setTemp = SpeechData.rangValue(temp, (int) getMinTemp(),
                        (int) getMaxTemp());
            } else {
                // 调用设定温度
                setTemp = SpeechData.rangValue((int) speechData.getTemp(), (int) getMinTemp(),
                        (int) getMaxTemp());// 摄氏度
            }
            // 设备温度以 0.1℃ 为单位
            int whole = (int) (setTemp * 10);
            // A setTemp of 26 is sent as 260. The cached set temperature is written back only when
            // the device returns 0, so a failed call leaves the displayed value unchanged.
            int ret = ctrlLkAircon(ACT_TEMP, whole);
            if (ret == 0) {
                lkAirconStat.setSetTemp(setTemp);
            }
            speechData.addResult(this, ActionType.ACTION_AIRCON_TEMP, ret);
        }
        // 检查是否有温度模式动作
        if (speechData.hasAction(ActionType.ACTION_AIRCON_MODE)
                && speechData.hasTempMode()) {
            // An unsupported speech mode gives -1. In that case nothing is sent and -2 is recorded
            // as the result.
            int coolMode = mapSpeechMode(speechData.getTempMode());
            int ret = -2;
            if (coolMode != -1) {
                ret = ctrlLkAircon(ACT_WORK_MODE, coolMode);
            }
            if (ret == 0) {
                // The cached work mode is updated only after the device accepts the command.
                lkAirconStat.setWorkMode((byte) coolMode);
            }
            speechData.addResult(this, ActionType.ACTION_AIRCON_MODE, ret);
        }
    }

    /**
     * 语音温度模式转换为设备工作模式，不支持时返回 -1
     */
    private int mapSpeechMode(int speechMode) {
        // Speech modes 1, 4 and 5 map to device values 1, 0 and 2. Every other input returns -1.
        switch (speechMode) {
            case 1:
                return 1;
            case 4:
                return 0;
            case 5:
                return 2;
        }

        return -1;
    }
}
