/*
 * Represents one LH air conditioner attached to a Macbee gateway and connects UI, scene, timer and
 * shortcut features to native control calls. State comes from the McbLHAirconInfo passed at
 * construction, whose status object is cached as mStat. Power and temperature commands go to
 * jniCtrlLhAirconSample with a command byte, and native results are mapped through
 * KitRs.clibRsMap. The local change methods only edit the cached status, so the UI can show a
 * requested state before the device reports back.
 */
package com.galmevo.lhaircon.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.data.ClibCmacSCT;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.lhaircon.R;
import com.galmevo.lhaircon.data.ClibLHAirconStat;
import com.galmevo.lhaircon.data.McbLHAirconInfo;
import com.galmevo.lhaircon.impl.McbLHAirconDevSettingImpl;
import com.galmevo.lhaircon.impl.McbLHAirconShortcutTimerImpl;
import com.galmevo.lhaircon.impl.McbLHAirconTimerExtraImpl;
import com.galmevo.lhaircon.impl.McbLHAirconTimerParser;
import com.galmevo.lhaircon.ui.McbLHAirconTabFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerInterface;

public class McbLHAirconSlave extends MacbeeSlave implements AcCtrlInterface, TimerDev, SceneDev, ShortcutPowerInterface {
    public static final String MCB_LH_BRANCH = "branch.LHAirconSlave";

    /**
     * One instance is shared by every slave; its handle is rewritten on each
     * getTimerExtraInterface call, so it targets the device that asked most recently.
     */
    private static TimerExtraInterface sTimerExtraImpl; // 定时器扩展能力实现类

    private DefaultDevSettingImpl mDevSettingImpl = null;
    private ClibLHAirconStat mStat;
    private McbLHAirconInfo mInfo;

    /**
     * Command bytes for jniCtrlLhAirconSample: power sends value 1 or 0, and setting temperature
     * sends the temperature byte itself.
     */
    private static final byte ACT_DNWKQ_ONOFF = 100;
    private static final byte ACT_DNWKQ_SETTING_TEMP = 101;


    @Nullable
    public static McbLHAirconSlave getMcbLHAirconSlave(int handle){
        BaseDev dev = UiShareData.sApiFactory.getDev(handle);
        if(dev instanceof McbLHAirconSlave){
            return (McbLHAirconSlave) dev;
        }
        return null;
    }

    public McbLHAirconSlave(DevInfoInterface info) {
        super(info);
        // The cast throws if a different info type is passed. mStat is captured once here, so a
        // null info leaves both mInfo and mStat null and the getters fall back to their defaults.
        mInfo = (McbLHAirconInfo) info;
        if (mInfo != null) {
            mStat = mInfo.mStat;
        }
    }

    private int mapOnoffToJson(boolean isOn) {
        return isOn ? 1 : 0;
    }

    private int[] mapTempToJson(byte temp) {
        // Clamps into TEMP_MIN..TEMP_MAX before conversion, so an out-of-range setting still
        // yields a bounded scene value; the result pairs the converted value with 1.
        temp = BsLogicUtils.Business.limitValue(ClibLHAirconStat.TEMP_MIN, ClibLHAirconStat.TEMP_MAX, temp).byteValue();
        return new int[]{UiUtils.TempHum.getCent4Fah(temp), 1};
    }

    @Override
    public String branchId() {
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return MCB_LH_BRANCH;
    }

    /**
     * Edits only the cached status and sends nothing to the device.
     */
    public void changeLocalPower(boolean on){
        if (mStat != null){
            mStat.setmOnoff(on);
        }
    }

    public void changeLocalTemp(byte temp){
        if (mStat != null){
            mStat.setmSettingTemp(temp);
        }
    }

    public void changeNextPower(){
        if (mStat != null){
            mStat.setmOnoff(!mStat.getmOnoff());
        }
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attrId, int value) {
        boolean on;
        // 1: open, 2: close
        switch (attrId) {
            case 1:
                on = true;
                break;
            case 2:
                on = false;
                break;
            default:
                return -1;
        }

        // The command is sent first, then the local state is updated whatever the result, so the
        // UI shows the requested state even after a failed command; the mapped result is still
        // returned.
        int reslut = setPower(on);

        changeLocalPower(on);

        return reslut;
    }

    public int ctrlSmartTemp(ClibCmacSCT sct) {
        // The object is passed together with its JNI class name, and the native return code is
        // mapped through KitRs.clibRsMap.
        return KitRs.clibRsMap(
                jniCtrlLhAirconTemp(getHandle(), JniUtil.toJniClassName(ClibCmacSCT.class), sct));
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int swipeAction) {
        boolean on;
        // 12: turn on, 13: turn off
        switch (swipeAction) {
            case 12:
                on = true;
                break;
            case 13:
                on = false;
                break;
            default:
                return super.doSwipeAction(fragment, swipeAction);
        }
        return setPower(on);
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        if (mInfo != null) {
            return mInfo.mCommonInfo;
        }
        return null;
    }

    @Override
    public int getDevAttr() {
        // Returns 2 when powered on and 1 otherwise; in ctrlDevAttr's numbering that is the close
        // id when on and the open id when off.
        return isPowerOn() ? 2 : 1;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // Created once per slave, but the handle is refreshed on every call so it always matches
        // this device's current handle.
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new McbLHAirconDevSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    protected ClibDevDigest getDigest() {
        if (mInfo != null) {
            return mInfo.mDigest;
        }
        return null;
    }

    @Override
    public int getIconRid() {
        return R.drawable.lhac_dev_icon;
    }

    @Override
    public int getIconRidInGwPage(){
        return R.drawable.lhac_dev_icon_in_gw;
    }

    @Override
    public int getMajorColorRid() {
        int resId = getCommDevStatusRes(true);
        // A zero resource from getCommDevStatusRes means no status colour applies, so the default
        // main colour is used.
        return 0 == resId ? R.color.comm_main : resId;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // A status string takes priority; only when none applies does the text fall back to power
        // on or off, coloured with the colour getMajorColorRid picks.
        int resId = getCommDevStatusRes(false);
        if (0 == resId) {
            resId = isPowerOn() ? R.string.cmac_power_on : R.string.cmac_power_off;
        }
        ssb.append(ThemeManager.getString(resId));
        ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    @Override
    public int getMasterHandle() {
        if (mInfo != null && mInfo.mCommonInfo != null) {
            return mInfo.mCommonInfo.getMasterHandle();
        }
        return 0;
    }

    public McbLHAirconInfo getMcbLHAirconInfo() {
        return mInfo;
    }

    @Override
    public int getNameRid() {
        return R.string.lhac_device_name;
    }

    /**
     * Reads the mStat cached at construction, while isPowerOn reads mInfo.mStat each time; they
     * agree as long as the info keeps the same status object.
     */
    public boolean getPower() {
        if (mStat != null) {
            return mStat.getmOnoff();
        }

        return false;
    }

    public byte getRoomTemp() {
        if (mStat != null) {
            return mStat.getmRoomTemp();
        }

        return 0;
    }

    @Override
    public SceneDevJson getSceneData() {
        Master master = getMaster();
        // The scene needs the master's serial number alongside this device's, so without a master
        // no scene data is produced.
        if (master == null) {
            return null;
        }

        SceneDevJson scene = new SceneDevJson();
        scene.setDeviceName("lh_aircon");
        scene.setSn(master.getSn(), getSn());

        JSONObject[] configs;

        boolean isOn = getPower();

        // When on, the scene stores onoff 1 plus the clamped temperature pair; when off it stores
        // only onoff 0, so the scene carries no temperature.
        if (isOn) {
            configs = new JSONObject[] {
                    SceneDevJson.buildConfig("onoff", mapOnoffToJson(true)),
                    SceneDevJson.buildConfig("temp", mapTempToJson(getTemp())),};
        } else {
            configs = new JSONObject[] {
                    SceneDevJson.buildConfig("onoff", mapOnoffToJson(false)),};
        }

        scene.setConfigs(configs);
        return scene;
    }

    @Nullable
    public ClibShortcutPower getShortcutPower() {
        if (mInfo != null) {
            return mInfo.mShortcutPower;
        }
        return null;
    }

    @NonNull
    @Override
    public ShortcutPowerImpl getShortcutPowerImpl() {
        return new McbLHAirconShortcutTimerImpl(this);
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_LH_AIRCON;
    }

    public ClibCmacSCT getSmartTempCtrl() {
        if (mInfo != null) {
            return mInfo.mSmartTemp;
        }
        return null;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        EnhBitSet actions = new EnhBitSet();
        // 12: turn on, 13: turn off, 17: circle set on/off
        if (isOnline()) {
            // The swipe offers the opposite of the current state: 13 to turn off when on, 12 to
            // turn on when off; an offline device gets neither.
            actions.set(isPowerOn() ? 13 : 12);
        }
        actions.set(17);
        return actions;
    }

    public byte getTemp() {
        if (mStat != null) {
            return mStat.getmSettingTemp();
        }

        return 0;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        // Double-checked locking creates the shared instance once across all slaves.
        if(sTimerExtraImpl == null){
            synchronized (McbLHAirconSlave.class){
                if(sTimerExtraImpl == null){
                    sTimerExtraImpl = new McbLHAirconTimerExtraImpl();
                }
            }
        }
        sTimerExtraImpl.setHandle(getHandle());
        return sTimerExtraImpl;
    }

    @Override
    public TimerInterface getTimerInterface() {
        // The timer data comes from the device info; its handle is refreshed before it is
        // returned, and null is returned when the info or timer data is missing.
        if (mInfo != null && mInfo.mTimerInfo != null) {
            mInfo.mTimerInfo.setDevHandle(getHandle());
            return mInfo.mTimerInfo;
        }
        return null;
    }

    @Override
    public TimerUiParser getTimerParser() {
        return new McbLHAirconTimerParser();
    }

    @Override
    public boolean gotoControlPage(Context context, boolean addRightBtn) {
        // The control page opens only when addRightBtn is true; the bundle carries this handle
        // under bf.k.handle and true under bf.k.st, and a false return tells the caller nothing
        // was opened.
        if (addRightBtn) {
            Bundle bd = new Bundle();
            bd.putInt("bf.k.handle", getHandle());
            bd.putBoolean("bf.k.st", true);
            SimpleActivity.startFragment(context, McbLHAirconTabFragment.class.getName(), bd);
            return true;
        }

        return false;
    }

    public boolean isPowerOn() {
        if (mInfo != null && mInfo.mStat != null) {
            return mInfo.mStat.mOnoff;
        }
        return false;
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    public boolean isSupportShortcutPower() {
        if (mInfo != null) {
            return mInfo.mIsSupportShortcutPower;
        }
        return false;
    }

    @Override
    public int setMode(byte mode) {
        return 0;
    }

    @Override
    public int setPower(boolean on) {
        // Example: setPower(true) sends command 100 with value 1, and the native result is mapped
        // through KitRs.clibRsMap.
        return KitRs.clibRsMap(
                jniCtrlLhAirconSample(getHandle(), ACT_DNWKQ_ONOFF, (byte) (on ? 1 : 0)));
    }

    @Override
    public int setTemp(byte temp) {
        // Sends the temperature as given with command 101, without the clamping used for scene
        // data.
        return KitRs.clibRsMap(
                jniCtrlLhAirconSample(getHandle(), ACT_DNWKQ_SETTING_TEMP, temp));
    }

    @Override
    public int setWind(byte wind) {
        return 0;
    }

    @Override
    public int setWindDirect(byte dir) {
        return 0;
    }

    /**
     * Both take the device handle, and the callers in this class pass the code they return through
     * KitRs.clibRsMap.
     */
    public static native int jniCtrlLhAirconSample(int handle, byte cmd, byte val);

    public static native int jniCtrlLhAirconTemp(int handle, String className, ClibCmacSCT temp);
}
