/*
 * Wraps one mini air-conditioner remote slave device that hangs off a master gateway, and exposes
 * it to the app's launcher, scene, timer, speech, swipe, shortcut and settings interfaces. All
 * device state comes from the McbWukongInfo snapshot passed to the constructor. Getters read its
 * work, normal, adjust and timer sub-objects and fall back to 0, false or null when a part is
 * absent. Control calls pass the device handle to static native functions and convert the raw
 * result with KitRs.clibRsMap. The changeLocal and changeNext methods only edit the cached work
 * state, so the UI can show a change before fresh state arrives.
 */
package com.galmevo.mnwk.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.data.CmacFinalParam;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchImpl;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchInterface;
import com.galmevo.commonaircon.ui.utils.AcUiUtil;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.data.ClibMcbWkAdjust;
import com.galmevo.mnwk.data.ClibMcbWkNormalStat;
import com.galmevo.mnwk.data.ClibMcbWkTimerInfo;
import com.galmevo.mnwk.data.ClibMcbWkWorkStat;
import com.galmevo.mnwk.data.McbWukongInfo;
import com.galmevo.mnwk.impl.McbWkDetailInfoImpl;
import com.galmevo.mnwk.impl.McbWkMatchImpl;
import com.galmevo.mnwk.impl.McbWkShortcutTimerImpl;
import com.galmevo.mnwk.impl.McbWkSmartSettingImpl;
import com.galmevo.mnwk.impl.McbWkTimerImpl;
import com.galmevo.mnwk.impl.McbWkTimerParser;
import com.galmevo.mnwk.ui.McbWukongTabFragment;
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
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerInterface;

/**
 * 迷你悟空
 */
public class McbWukongSlave extends MacbeeSlave implements LauncherInterface,
        AcCtrlInterface,CmacCodeMatchImpl, TimerDev, SceneDev, WuSpeechController
        , ShortcutPowerInterface {
    /**
     * Branch id returned by branchId while the slave is bound; an unbound slave uses the generic
     * unbound branch instead.
     */
    public static final String MCB_WK_BRANCH = "branch.mcbwukong";

    /**
     * 待发射的红外码 发射次数 异常
     */
    public static final byte SF_DIRECTION_SEND_NUM = 0x04;
    /**
     * 待发射的红外码 发射间隔 异常
     */
    public static final byte SF_DIRECTION_SEND_SPACE = 0x02;
    /**
     * 待发射的红外码 消息超时 异常
     */
    public static final byte SF_DIRECTION_SEND_OUTTIME = 0x08;
    /**
     * 仅对风向编码 设置的模式
     */
    public static final byte SF_ONLY_VIBERA_ADJUST = 0x01;
    /**
     * 所有红外码 设置的模式
     */
    public static final byte SF_ALL_AUTO_ADJUST = 0x02;

    /**
     * Step values for jniMcbWkShockAutoCheck: FIRST is sent by uploadAirconCurrentStatus and NEXT
     * by checkAirconStepNext.
     */
    public static final int SF_CHECK_STEP_FIRST = 0;
    public static final int SF_CHECK_STEP_NEXT = 1;
    /** 控制失败页面, 两次提示的间隔 */
    public static final int CTRL_FAILED_MIN_REMIND_SPACE = 60;

    /**
     * 用于记录空调是否已经检测过悟空发送的红外空调
     */
    private static final String SF_CHECK_FLAG = "rfwk_check_flag_";

    /**
     * Captured once in the constructor from mMcbWkInfo.mMcbWkWorkStat. getPower, the other work
     * getters and the change methods use this reference, while getWorkStat reads the info field
     * again on each call.
     */
    private ClibMcbWkWorkStat mWorkStat;
    /**
     * Same object as the constructor argument after the cast; it is null when the argument is
     * null, and every reader checks for that.
     */
    private McbWukongInfo mMcbWkInfo;

    /**
     * Created lazily by getDevSettingInterface and reused on later calls.
     */
    private DefaultDevSettingImpl mDevSettingImpl;

    // 底部的滑动开关项
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    /**
     * The cast throws ClassCastException for a non-null info of another type. A null info leaves
     * both fields null, so the getters return their fallbacks.
     */
    public McbWukongSlave(DevInfoInterface info) {
        super(info);
        mMcbWkInfo = (McbWukongInfo) info;

        if (mMcbWkInfo != null) {
            mWorkStat = mMcbWkInfo.mMcbWkWorkStat;
        }
    }

    /**
     * Builds a per-device flag key from the prefix and serial number, for example sn 123 gives
     * "rfwk_check_flag_123_". A null slave gives the "0" form.
     */
    public static String buildKeyForCheckFlag(McbWukongSlave slave) {
        return SF_CHECK_FLAG + (slave != null ? String.valueOf(slave.getSn()) : "0") + "_";
    }

    /**
     * Looks the handle up in the shared API factory and returns null when nothing is found or the
     * device is of another type.
     */
    @Nullable
    public static McbWukongSlave getMcbWukongSlave(int handle) {
        BaseDev dev = UiShareData.sApiFactory.getDev(handle);
        if (dev instanceof McbWukongSlave) {
            return (McbWukongSlave) dev;
        }
        return null;
    }

    @Override
    public String branchId() {
        // Unbound slaves are routed to the generic unbound branch no matter what the state is.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return MCB_WK_BRANCH;
    }

    @Override
    public int getNameRid() {
        return R.string.mnwk_dev_name;
    }

    @Override
    public int getIconRid() {
        return R.drawable.mnwk_ic_dev;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.mnwk_ic_gw;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mMcbWkInfo != null ? mMcbWkInfo.mDigest : null;
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 when the info or its common part is missing, so 0 stands for "no master".
        if (mMcbWkInfo != null && mMcbWkInfo.mCommonInfo != null) {
            return mMcbWkInfo.mCommonInfo.mMasterHandle;
        }
        return 0;
    }

    @Override
    public int getMajorColorRid() {
        // A nonzero common status colour, such as an offline state, takes priority; otherwise the
        // main theme colour is used.
        int resId = getCommDevStatusRes(true);
        if (resId == 0) {
            resId = R.color.comm_main;
        }
        return resId;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        String majorStr;
        int rid = getCommDevStatusRes(false);
        if (rid == 0) {
            if (mMcbWkInfo != null) {
                ClibMcbWkNormalStat normalStat = mMcbWkInfo.mMcbWkNormalStat;
                // 工作状台 空调含义
                int roomTemp = normalStat != null ? normalStat.mRoomTemp : 0;
                majorStr = AcUiUtil.buildItemStatDesc(getPower(), getMode(), getTemp(), roomTemp, false);
            } else {
                majorStr = ThemeManager.getString(R.string.bsvw_comm_online);
            }
        } else {
            majorStr = ThemeManager.getString(rid);
        }
        ssb.append(majorStr);

        ForegroundColorSpan span = new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid()));
        // The span covers the full text, so the status and the state summary share one colour.
        ssb.setSpan(span, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public SpannableStringBuilder getMinorDesc(Context context) {
        SpannableStringBuilder ssb = null;
        if (isOnline()) {
            ClibMcbWkNormalStat normalStat = getNormalStat();
            if (normalStat != null) {
                ssb = CommAirconModule.generateRoomTempHum(normalStat.mRoomTemp,
                        normalStat.mRoomHumi);
            }
        }
        return ssb;
    }

    @Override
    public @Nullable ClibMcbCommInfo getCommMcbInfo() {
        return mMcbWkInfo != null ? mMcbWkInfo.mCommonInfo : null;
    }

    public @Nullable
    ClibMcbWkNormalStat getNormalStat() {
        if (mMcbWkInfo != null) {
            return mMcbWkInfo.mMcbWkNormalStat;
        }
        return null;
    }

    public @Nullable
    ClibMcbWkWorkStat getWorkStat() {
        if (mMcbWkInfo != null) {
            return mMcbWkInfo.mMcbWkWorkStat;
        }
        return null;
    }

    public @Nullable ClibMcbWkAdjust getWkAdjust() {
        return mMcbWkInfo != null ? mMcbWkInfo.mMcbWkAdjust : null;
    }

    @Override
    public SceneDevJson getSceneData() {
        Master master = getMaster();
        if (master == null) {
            return null;
        }
        SceneDevJson sceneDev = new SceneDevJson();
        sceneDev.setDeviceName("i8");
        sceneDev.setSn(master.getSn(), getSn());
        if (getPower()) {
            sceneDev.setConfigs(new JSONObject[]{
                    SceneDevJson.buildConfig("onoff",
                            mapOnoffToJson(true)),
                    SceneDevJson.buildConfig("temp",
                            mapTempToJson(getTemp())),
                    SceneDevJson.buildConfig("mode", getMode()),
                    SceneDevJson.buildConfig("direction", getWindDirect()),
                    SceneDevJson.buildConfig("fan",
                            mapWindToJson(getWind()))
            });
        }else {
            sceneDev.setConfigs(new JSONObject[]{
                    SceneDevJson.buildConfig("onoff",
                            mapOnoffToJson(false))
            });
        }
        return sceneDev;
    }

    /**
     * The master serial falls back to 0L when no master can be found, and the launcher is still
     * created.
     */
    @Override
    public void createLauncher(@NonNull String name) {
        Master master = UiShareData.sApiFactory.tryGetMaster(this);
        long masterSn = master != null ? master.getSn() : 0L;
        LauncherHelper helper = new LauncherHelper(name, R.drawable.mnwk_ic_launcher_drawable,
                new LauncherHelper.Builder()
                        .setDeviceSn(getSn())
                        .setMasterDeviceSn(masterSn));
        LauncherHelper.showCreateToast(helper.create());
    }

    @Override
    public void loadLauncher(Context context) {
        gotoControlPage(context, true);
    }

    @Override
    public boolean gotoControlPage(Context context, boolean requested) {
        if (requested) {
            UserAnalysisAgent.Dev.mcbWukong(context);
            McbWukongTabFragment.showThisPage(context, getHandle());
            return true;
        }
        return false;
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    /**
     * Returns 0 when there is no normal state, the same value as a real reading of 0.
     */
    public byte getBattery() {
        ClibMcbWkNormalStat normalStat = getNormalStat();
        if (normalStat != null) {
            return normalStat.mBattery;
        }
        return 0;
    }

    public byte getRoomTemp() {
        ClibMcbWkNormalStat normalStat = getNormalStat();
        if (normalStat != null) {
            return normalStat.mRoomTemp;
        }
        return 0;
    }

    public byte getRoomHum() {
        ClibMcbWkNormalStat normalStat = getNormalStat();
        if (normalStat != null) {
            return normalStat.mRoomHumi;
        }
        return 0;
    }

    // 0: 红外码无效, 1: 开, 2: 关
    @Override
    public int getDevAttr() {
        // Invalid IR takes priority, so 0 is returned even when the cached power is on.
        if (isIrtInvalid()) {
            return 0;
        }
        return getPower() ? 1 : 2;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int value) {
        boolean onoff;
        switch (attr) {
            case 1:
                onoff = true;
                break;
            case 2:
                onoff = false;
                break;
            default:
                return -1;
        }
        int ret = setPower(onoff);
        changeLocalPower(onoff);
        return ret;
    }

    // 12: 滑动开机, 13: 滑动关机
    @Override
    public EnhBitSet getSwipeActions() {
        // The same bitset instance is returned on every call. Bit 17 is always set. While online
        // only the power action that changes state is set; bits 12 and 13 are cleared while offline.
        if (isOnline()) {
            // The bitset persists between calls, so the bit for the opposite power action left by
            // an earlier state has to be cleared here.
            if (getPower()) {
                mSwipeBitSet.clear(12);
                mSwipeBitSet.set(EnhBitSet.ACTION_CLOSE);
            } else {
                mSwipeBitSet.clear(13);
                mSwipeBitSet.set(EnhBitSet.ACTION_OPEN);
            }
        } else {
            // While offline, neither power action is offered and only the edit bit is set below.
            mSwipeBitSet.clear(12);
            mSwipeBitSet.clear(13);
        }
        mSwipeBitSet.set(EnhBitSet.ACTION_EDIT);
        return mSwipeBitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        switch (action) {
            case EnhBitSet.ACTION_OPEN:
                return setPower(true);
            case EnhBitSet.ACTION_CLOSE:
                return setPower(false);
            default:
                break;
        }
        return super.doSwipeAction(fragment, action);
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        // A new helper object is built on each call; the same applies to getCodeMatchInterface.
        return new McbWkDetailInfoImpl(this);
    }

    @Override
    public CmacCodeMatchInterface getCodeMatchInterface() {
        return new McbWkMatchImpl(this);
    }

    @Override
    public TimerInterface getTimerInterface() {
        // The timer info object lives in the device info and gets this handle written into it
        // before it is returned; the result is null when there is no info or no timer info.
        ClibMcbWkTimerInfo timerinfo = mMcbWkInfo != null ? mMcbWkInfo.mTimerInfo : null;
        if (timerinfo != null) {
            timerinfo.setDevHandle(getHandle());
        }
        return timerinfo;
    }

    @Override
    public TimerUiParser getTimerParser() {
        return new McbWkTimerParser();
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        // A new timer extra helper is built on each call and bound to the current handle.
        McbWkTimerImpl timerImpl = new McbWkTimerImpl();
        timerImpl.setHandle(getHandle());
        return timerImpl;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // The instance is created once, but its handle is set again on every call, so it stays
        // bound to this device's current handle.
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new McbWkSmartSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    public boolean getPower() {
        // Reads the captured work state, so the result is false when no work state existed at
        // construction.
        return mWorkStat != null && mWorkStat.getOnoff();
    }

    public byte getMode() {
        return mWorkStat != null ? mWorkStat.getMode() : 0;
    }

    public byte getTemp() {
        return mWorkStat != null ? mWorkStat.getTemp() : 0;
    }

    public byte getWind() {
        return mWorkStat != null ? mWorkStat.getWind() : 0;
    }

    public byte getWindDirect() {
        return mWorkStat != null ? mWorkStat.getWindDirect() : 0;
    }

    /**
     * True only when adjust data exists, auto check is supported, the check status is nonzero and
     * a valid IR code is set. Without an IR code, a nonzero status is not reported as a failure.
     */
    public boolean autoCheckFailed() {
        ClibMcbWkAdjust adjust = getWkAdjust();
        return adjust != null && adjust.isSupportAutoCheck() &&
                adjust.mAutoCheckStatus != 0 && hasIrtCode();
    }

    /**
     * Any nonzero charge byte counts as charging.
     */
    public boolean isCharging() {
        ClibMcbWkNormalStat stat = getNormalStat();
        return stat != null && stat.mCharge != 0x00;
    }

    /**
     * Second check step; it always passes false as the on/off flag.
     */
    public int checkAirconStepNext() {
        int rs = jniMcbWkShockAutoCheck(getHandle(), SF_CHECK_STEP_NEXT, false);
        return KitRs.clibRsMap(rs);
    }

    /**
     * First check step; the caller's enable flag is passed through.
     */
    public int uploadAirconCurrentStatus(boolean enable) {
        int rs = jniMcbWkShockAutoCheck(getHandle(), SF_CHECK_STEP_FIRST, enable);
        return KitRs.clibRsMap(rs);
    }

    /**
     * Missing normal state counts as invalid, so this is not the exact opposite of hasIrtCode.
     */
    public boolean isIrtInvalid() {
        ClibMcbWkNormalStat stat = getNormalStat();
        return stat == null || !stat.mIrValid;
    }

    /**
     * Needs both the valid flag and an IR id that CmacFinalParam.invalidIrtId accepts; for
     * example, a valid flag with a rejected id returns false.
     */
    public boolean hasIrtCode() {
        ClibMcbWkNormalStat stat = getNormalStat();
        if (stat != null && stat.mIrValid) {
             return !CmacFinalParam.invalidIrtId(stat.mIrId);
        }
        return false;
    }

    public int setAddr(byte slaveAddr) {
        return KitRs.clibRsMap(jniMcbWkSetAddr(getHandle(), slaveAddr));
    }

    /**
     * Same native call and the same count, interval and timeout bytes as autoAdjust. Only the mode
     * byte differs: it limits the adjustment to direction codes.
     */
    public int viberAutoAdjust() {
        return KitRs.clibRsMap(jniMcbWkAutoAdjustV2(getHandle(), SF_DIRECTION_SEND_NUM,
                SF_DIRECTION_SEND_SPACE, SF_DIRECTION_SEND_OUTTIME, SF_ONLY_VIBERA_ADJUST));
    }

    /**
     * Uses the separate direction-code native call, which takes no mode byte.
     */
    public int codeDirAutoAdjust() {
        return KitRs.clibRsMap(jniMcbWkCodeDirAutoAdjust(getHandle(), SF_DIRECTION_SEND_NUM,
                SF_DIRECTION_SEND_SPACE, SF_DIRECTION_SEND_OUTTIME));
    }

    /**
     * Mode SF_ALL_AUTO_ADJUST applies the adjustment to all IR codes.
     */
    public int autoAdjust() {
        return KitRs.clibRsMap(jniMcbWkAutoAdjustV2(getHandle(), SF_DIRECTION_SEND_NUM,
                        SF_DIRECTION_SEND_SPACE, SF_DIRECTION_SEND_OUTTIME,
                SF_ALL_AUTO_ADJUST));
    }

    public int tempAdjust(byte decAdjust) {
        return KitRs.clibRsMap(jniMcbWkTempAdjust(getHandle(), decAdjust));
    }

    public int setLedMode(byte ledMode) {
        return KitRs.clibRsMap(jniMcbWkLedMode(getHandle(), ledMode));
    }

    public int setIrSyncOnoff(boolean onoff) {
        return KitRs.clibRsMap(jniMcbWkSetAirIrSyncOnoff(getHandle(), onoff));
    }

    public int setSyncAirStat(boolean onoff) {
        return KitRs.clibRsMap(jniMcbWkSetAirShockCtrlOnoff(getHandle(), onoff));
    }

    /**
     * Fixed capability flags for this device type; isSupportAutoMode also decides the lowest mode
     * in getMinMode.
     */
    public boolean isSupportOnoffCheck() {
        return true;
    }

    public boolean isSupportAutoMode() {
        return true;
    }

    public boolean isSupportLedSmartMode() {
        return true;
    }

    public boolean isSupportLedOpenMode() {
        return false;
    }

    public boolean isSupportAddrSet() {
        return false;
    }

    public boolean isSupportBattery() {
        return true;
    }

    public boolean isSupportOrientation() {
        return true;
    }

    @Override
    public int setPower(boolean onoff) {
        return KitRs.clibRsMap(jniMcbWukongCtrlPower(getHandle(), onoff));
    }

    @Override
    public int setMode(byte mode) {
        return KitRs.clibRsMap(jniMcbWukongCtrlMode(getHandle(), mode));
    }

    @Override
    public int setTemp(byte temp) {
        return KitRs.clibRsMap(jniMcbWukongCtrlTemp(getHandle(), temp));
    }

    @Override
    public int setWind(byte wind) {
        return KitRs.clibRsMap(jniMcbWukongCtrlWind(getHandle(), wind));
    }

    @Override
    public int setWindDirect(byte windDirect) {
        return KitRs.clibRsMap(jniMcbWukongCtrlDirect(getHandle(), windDirect));
    }

    /**
     * The change methods edit only the cached work state and send nothing to the device.
     */
    public void changeLocalPower(boolean onoff) {
        if (mWorkStat != null) {
            mWorkStat.setOnoff(onoff);
        }
    }

    /**
     * The valid range is getMinMode() to 4; anything outside it resets to the minimum. With auto
     * mode supported the minimum is 0, so mode 5 becomes 0 and mode -1 becomes 0.
     */
    public void changeLocalMode(byte mode) {
        byte minMode = getMinMode();
        // 超出范围时回到最小模式
        if (mode < minMode || mode > 4) {
            mode = minMode;
        }
        if (mWorkStat != null) {
            mWorkStat.setMode(mode);
        }
    }

    private byte getMinMode() {
        // Mode 0 is allowed only when auto mode is supported; without it, the lowest mode is 1.
        return isSupportAutoMode() ?
                (byte) 0 : (byte) 1;
    }

    public void changeLocalTemp(byte temp) {
        if (mWorkStat != null) {
            mWorkStat.setTemp(temp);
        }
    }

    public void changeNextPower() {
        if (mWorkStat != null) {
            mWorkStat.setOnoff(!mWorkStat.getOnoff());
        }
    }

    /**
     * Increments the mode and relies on changeLocalMode to wrap it, for example 4 to 5 to 0. A
     * byte overflow from 127 to -128 also falls below the minimum and wraps the same way.
     */
    public void changeNextMode() {
        byte mode = getMode();
        ++mode;
        changeLocalMode(mode);
    }

    public void changeNextWind() {
        // Steps the wind down and wraps below 0 back to 3, giving the cycle 3, 2, 1, 0, 3. An
        // out-of-range value such as 7 becomes 6, which is above 3 and so is also reset to 3.
        int nextStat = getWind() - 1;
        if (nextStat < 0 || nextStat > 3) {
            nextStat = 3;
        }
        if (mWorkStat != null) {
            mWorkStat.setWind((byte) nextStat);
        }
    }

    public void changeNextWindDirect() {
        if (mWorkStat != null) {
            // Toggles between 0 and 1; any nonzero direction becomes 0.
            mWorkStat.setWindDirect(getWindDirect() == 0 ?
                    (byte) 1 : (byte) 0);
        }
    }

    @Override
    @NonNull
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_WK;
    }

    @Override
    @NonNull
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_MINI_WUKONG;
    }

    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        int result;
        if (speechData.hasAction(ActionType.ACTION_POWER)) {
            result = setPower(speechData.getPower());
            speechData.addResult(this, ActionType.ACTION_POWER, result);
            if (!speechData.getPower()) {
                return;
            }
        }
        if (speechData.hasAction(ActionType.ACTION_AIRCON_TEMP)) {
            int temp;
            if (speechData.hasTrendTransfor()) {
                //先获取当前温度
                temp = getTemp();
                //修改后的温度
                temp = speechData.getTrendTrandforUp() ? temp + 1 : temp - 1;
            } else {
                temp = (int) speechData.getTemp();
            }
            // The target is clamped to 16..30, for example a cached 30 with an upward trend gives
            // 31, which is sent as 30.
            byte target = (byte) SpeechData.rangValue(temp
                    , 16
                    , 30);

            result = setTemp(target);
            if (result == 0) {
                changeLocalTemp(target);
            }
            speechData.addResult(this, ActionType.ACTION_AIRCON_TEMP, result);
        }
        if (speechData.hasAction(ActionType.ACTION_AIRCON_MODE)) {
            if (speechData.hasTempMode()) {
                int mode = speechData.getTempMode();
                // A mode above 4 is rejected with -2 without any device call, and the cache is
                // left unchanged.
                if (mode > 4) {
                    result = -2;
                } else {
                    result = setMode((byte) mode);
                }
                if (result == 0) {
                    changeLocalMode((byte) mode);
                }
                speechData.addResult(this, ActionType.ACTION_AIRCON_MODE, result);
            }
        }
    }

    private int mapWindToJson(byte wind) {
        // Clamps to 0..3 before the reversal, so for example 5 becomes 3 and then 1.
        wind = BsLogicUtils.Business.limitValue((byte) 0, (byte) 3, wind);
        // 非零风速反向映射: 1->3, 2->2, 3->1
        if (wind != 0) {
            wind = (byte) (4 - wind);
        }
        return wind;
    }

    private int mapOnoffToJson(boolean onoff) {
        return onoff ? 1 : 0;
    }

    private int[] mapTempToJson(byte temp) {
        // Clamps to 16..30 and converts with UiUtils.TempHum.getCent4Fah before pairing the value
        // with unit code 1.
        temp = BsLogicUtils.Business.limitValue((byte) 16,
                (byte) 30, temp);

        int cent = UiUtils.TempHum.getCent4Fah(temp);
        // 控制码, 1: 摄氏, 2: 华氏
        return new int[] {cent, 1};
    }

    public boolean isSupportShortcutPower() {
        // False when there is no device info at all.
        return mMcbWkInfo != null && mMcbWkInfo.mIsSupportShortcutPower;
    }

    public @Nullable ClibShortcutPower getShortcutPower() {
        return mMcbWkInfo != null ? mMcbWkInfo.mShortcutPower : null;
    }

    @Override
    public @NonNull
    ShortcutPowerImpl getShortcutPowerImpl() {
        // A new helper bound to this slave is built on each call.
        return new McbWkShortcutTimerImpl(this);
    }

    @Override
    public String toString() {
        // Shows sn and handle when a digest exists, and otherwise falls back to the default Object
        // form.
        ClibDevDigest digest = getDigest();
        if (digest != null) {
            return "sn:" + digest.getSn() + ",handle:" + digest.getHandle();
        }
        return super.toString();
    }

    /**
     * Native entry points take the device handle first and return raw codes; the wrappers in this
     * class convert those codes with KitRs.clibRsMap.
     */
    public static native int jniMcbWkStatusQuery(int handle);

    private static native int jniMcbWkSetAddr(int handle, byte slaveAddr);

    public static native int jniMcbWkSetAirShockCtrlOnoff(int handle, boolean onoff);

    public static native int jniMcbWkSetAirIrSyncOnoff(int handle, boolean onoff);

    public static native int jniMcbWkCheckV2(int handle);

    public static native int jniMcbWkAutoAdjustV2(int handle, byte num,
                                                  byte interval, byte timeout, byte mode);

    public static native int jniMcbWkShockQuery(int handle);

    public static native int jniMcbWkShockAutoCheck(int handle, int step, boolean onoff);

    public static native int jniMcbWkCodeDirAutoAdjust(int handle, byte num, byte interval, byte timeout);

    private static native int jniMcbWkTempAdjust(int handle, byte decAdjust);

    private static native int jniMcbWkLedMode(int handle, byte ledMode);

    private static native int jniMcbWukongCtrlPower(int handle, boolean onoff);

    private static native int jniMcbWukongCtrlMode(int handle, byte mode);

    private static native int jniMcbWukongCtrlTemp(int handle, byte temp);

    private static native int jniMcbWukongCtrlWind(int handle, byte wind);

    private static native int jniMcbWukongCtrlDirect(int handle, byte windDirect);
}
