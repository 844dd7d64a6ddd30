/*
 * Wraps one device's WukongInfo snapshot and exposes it to the app's UI, scene, speech, history,
 * timer, electricity, alarm and launcher modules through the interfaces it implements. Reads take
 * values from mInfo, and most getters fall back to a default or null when the info or its
 * sub-objects are missing. Each command goes through a static native JNI method, and most wrappers
 * pass the native code through KitRs.clibRsMap before returning it. The changeLocal* methods only
 * change the cached work state in mInfo, so the UI can show a result before the device reports
 * back. Helper objects are created on first use and then reused, and their device handle is set
 * again each time they are fetched. The timer-extra helper is static, so every instance shares it.
 */
package com.galmevo.wukong.dev;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.alarm.data.ClibDevErrInfo;
import com.galmevo.alarm.data.ClibDevErrItem;
import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.ICommonAirconCtrl;
import com.galmevo.commonaircon.data.ClibCmac24HourRecord;
import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.commonaircon.data.ClibCmacSCT;
import com.galmevo.commonaircon.data.ClibCmacSTC;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.commonaircon.ui.utils.AcUiUtil;
import com.galmevo.electric.ElecCtrlInterface;
import com.galmevo.electric.ElectricDev;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibMsgConfig;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerInterface;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibWukongAdjust;
import com.galmevo.wukong.data.ClibWukongCodeMatchState;
import com.galmevo.wukong.data.ClibWukongHisRecdItem;
import com.galmevo.wukong.data.ClibWukongIr;
import com.galmevo.wukong.data.ClibWukongIrKey;
import com.galmevo.wukong.data.ClibWukongLearntKey;
import com.galmevo.wukong.data.ClibWukongLed;
import com.galmevo.wukong.data.ClibWukongSmart;
import com.galmevo.wukong.data.ClibWukongTimer;
import com.galmevo.wukong.data.ClibWukongWorkState;
import com.galmevo.wukong.data.WukongInfo;
import com.galmevo.wukong.impl.WukongAlarmInfo;
import com.galmevo.wukong.impl.WukongDetailInfoImpl;
import com.galmevo.wukong.impl.WukongDevSettingImpl;
import com.galmevo.wukong.impl.WukongElecCtrlImpl;
import com.galmevo.wukong.impl.WukongHisRecdParser;
import com.galmevo.wukong.impl.WukongHisRecdUIImpl;
import com.galmevo.wukong.impl.WukongShortcutPowerImpl;
import com.galmevo.wukong.impl.WukongTimerExtraImpl;
import com.galmevo.wukong.impl.WukongTimerParser;
import com.galmevo.wukong.ui.WuKongTabFragment;
import com.galmevo.wukong.ui.match.WukongCodeMatchFragment;
import com.galmevo.wukong.ui.match.WukongEditInfoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 悟空的插座的对象，封装了不同的功能，并且实现了不同逻辑实现的接口
 */

public class WukongDev extends WifiDev implements CommAlarmNotifyInterface, LauncherInterface, ICommonAirconCtrl,
        AcCtrlInterface, ElectricDev, HistoryRecordDev<ClibWukongHisRecdItem>, TimerDev, SceneDev,
        WuSpeechController, ShortcutPowerInterface {

    /**
     * Reused on every getSwipeActions call, so callers get this same object back each time. Bits
     * 12 and 13 are the power-on and power-off action codes that doSwipeAction handles itself. Bit
     * 17 is passed on to the superclass.
     */
    protected EnhBitSet mSwipeBitSet = new EnhBitSet();

    /**
     * Snapshot given to the constructor. The changeLocal* methods change its work state in place,
     * and the read accessors check it for null before using it.
     */
    private WukongInfo mInfo;
    /**
     * Created on first getDevSettingInterface call and kept for the life of this object. Its
     * handle is written again on every call.
     */
    private DefaultDevSettingImpl mDevSetting = null;
    /**
     * Built once, on first use. The existRecd flag given to its constructor reflects the electric
     * info at that moment and is not rechecked later.
     */
    private ElecCtrlInterface mElecCtrlInterface = null;
    /**
     * Filled on first use from HistoryRecordAgent by device handle, so objects with the same
     * handle share one UI implementation.
     */
    private IHisRecdUI<ClibWukongHisRecdItem> mHisRecdUI = null;
    /**
     * Filled on first use from HistoryRecordAgent by device handle, and stored there if the agent
     * had none.
     */
    private IHisRecdParser<ClibWukongHisRecdItem> mHisRecdParser = null;
    /**
     * Static field shared by all WukongDev instances. It holds the handle set by the most recent
     * getTimerExtraInterface call on any instance.
     */
    private static TimerExtraInterface sTimerExtraImpl;

    /**
     * The info is not checked here, so a null WukongInfo is stored as is; this is why most
     * accessors guard mInfo.
     */
    public WukongDev(WukongInfo wukongInfo) {
        super(wukongInfo);
        this.mInfo = wukongInfo;
    }

    /**
     * 根据当前状态，构建学习写入状态
     *
     * @return 如果工作状态为空，返回一个空的对象{@link ClibWukongLearntKey}
     * @see #isWorkStateOk()
     */
    private ClibWukongLearntKey buildWukongLearntKey() {
        // The learnt key refers to the same work-state object as mInfo, because plain field
        // assignment copies the reference. When mInfo is null, mState stays at its default.
        ClibWukongLearntKey learntKey = new ClibWukongLearntKey();
        if (mInfo != null) {
            learntKey.mState = mInfo.mWorkState;
        }
        return learntKey;
    }

    /**
     * 获取 wukong 设备对象
     *
     * @param devHandle 设备句柄
     * @return WukongDev 对象，可能会返回 null
     */
    @Nullable
    public static WukongDev getWukongDev(int devHandle) {
        // Returns null both when the factory has no device for the handle and when the device
        // there is of another type.
        BaseDev dev = UiShareData.sApiFactory.getDev(devHandle);
        if (dev instanceof WukongDev) {
            return (WukongDev) dev;
        }
        return null;
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        // Supplies the common Wi-Fi info to the WifiDev base class, or null while no info is held.
        if (mInfo != null) {
            return mInfo.mCommonInfo;
        }
        return null;
    }

    @Override
    @DrawableRes
    public int getIconRid() {
        return R.drawable.wukg_normal;
    }

    @Override
    public int getNameRid() {
        return R.string.wukg_device_name;
    }

    @Override
    @NonNull
    public DetailInfoInterface getDetailInfoInterface() {
        // Makes a new detail object on every call, wrapping whatever mInfo is at that moment.
        return new WukongDetailInfoImpl(mInfo);
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSetting == null) {
            mDevSetting = new WukongDevSettingImpl();
        }
        // The setting object is cached, but the current handle is written into it on each fetch.
        mDevSetting.setHandle(getHandle());
        return mDevSetting;
    }

    @Override
    public ClibDevDigest getDigest() {
        if (mInfo != null) {
            return mInfo.mDigest;
        }
        return null;
    }

    /**
     * 在线时按开关状态提供开或关的滑动操作，离线时清除；始终提供动作 17
     */
    @Override
    public EnhBitSet getSwipeActions() {
        // Example: online and powered on gives bits {13, 17}, so only the turn-off swipe is
        // offered. Offline gives {17}. Bits are cleared explicitly because the same bitset is
        // reused between calls.
        if (isOnline()) {
            if (getPower()) {
                mSwipeBitSet.clear(12);
                mSwipeBitSet.set(13);
            } else {
                mSwipeBitSet.clear(13);
                mSwipeBitSet.set(12);
            }
        } else {
            mSwipeBitSet.clear(12);
            mSwipeBitSet.clear(13);
        }
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        boolean onoff;
        // Matches the bits from getSwipeActions: 12 turns power on and 13 turns it off, both
        // through setPower. Any other action, including 17, goes to the superclass.
        switch (action) {
            case 12:
                onoff = true;
                break;
            case 13:
                onoff = false;
                break;
            default:
                return super.doSwipeAction(fragment, action);
        }
        return setPower(onoff);
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int ctrlCmd, int val) {
        int result = 0;
        // Command 1 sends power on and command 2 sends power off. Command 1024 only opens the
        // code-match page, sends nothing and returns 0. Unknown commands return -1.
        switch (ctrlCmd) {
            case 1 :
                result = setPower(true);
                break;
            case 2 :
                result = setPower(false);
                break;
            case 1024:
                // 进入码库匹配页面
                WukongCodeMatchFragment.showThisPage(fragment.getContext(), getHandle());
                break;
            default:
                result = -1;
                break;
        }
        return result;
    }

    @Override
    public int getDevAttr() {
        // Bit value 1 means on and 2 means off. Neither is set when there is no work state. 0x400
        // (1024) is added in every case, matching the code-match command in ctrlDevAttr. Example:
        // powered on gives 0x401.
        int ret = 0;
        ClibWukongWorkState state = getWorkState();
        if (state != null) {
            ret |= state.isOnoff() ? 1 : 2;
        }
        return ret | 0x400;
    }

    public void changeNextPower() {
        // Flips only the cached power flag and sends nothing to the device.
        changeLocalPower(!getPower());
    }

    public void changeNextMode() {
        // Cycles the cached mode through 0 to 4. Example: mode 4 gives 5, which is above 4, so it
        // wraps to 0. A byte overflow to a negative value also resets to 0.
        byte nextMode = (byte) (getMode() + 1);
        if (nextMode < 0 || nextMode > 4) {
            nextMode = 0;
        }
        changeLocalMode(nextMode);
    }

    public void changeNextWind() {
        // Steps the cached wind value down and wraps. Example: 3 gives 2, 1 gives 0, and 0 gives
        // -1, which becomes 3. With no work state, getWind returns 3, so the value computed is 2,
        // but changeLocalWind then does nothing.
        int preWind = getWind() - 1;
        if (preWind < 0 || preWind > 3) {
            preWind = 3;
        }
        changeLocalWind((byte) preWind);
    }

    public void changeNextWindDirect() {
        // Passes true when the current direction is nonzero. changeLocalWindDirect stores 0 for
        // true and 1 for false, so 0 becomes 1 and any nonzero value becomes 0.
        changeLocalWindDirect(getWindDirect() != 0);
    }

    //region##悟空状态校正接口
    public ClibWukongAdjust getAdjustInfo() {
        // Returns the state-adjust info, or null while no info is held.
        return mInfo != null ? mInfo.mAdjust : null;
    }
    public boolean isSameCodePower() {
        // True only when adjust info exists, state adjust is supported and the on/off code is
        // flagged as the same code.
        return mInfo != null && mInfo.mAdjust != null
                && mInfo.mAdjust.isSupportStatAdjust()
                && mInfo.mAdjust.isOnoffSameCode();
    }
    public boolean isSameCodeWindDirect() {
        // Same chain of checks as isSameCodePower, but it ends on the wind-mode same-code flag.
        return mInfo != null && mInfo.mAdjust != null
                && mInfo.mAdjust.isSupportStatAdjust()
                && mInfo.mAdjust.isWindModeSameCode();
    }

    /**
     * 悟空调节电源接口
     * {@link #jniAdjustOnOffState(int, boolean)}
     */
    public int wukongOnoffAdjust(boolean flag) {
        // Sends the adjusted on/off state natively and maps the result code; nothing in the local
        // cache changes.
        return KitRs.clibRsMap(jniAdjustOnOffState(getHandle(), flag));
    }
    //endregion

    //region##悟空遥控器
    public ClibWukongIr getIRInfo() {
        // Null-safe access to the IR info.
        if (mInfo != null) {
            return mInfo.mIr;
        }
        return null;
    }

    public ClibWukongIr getWukongIr() {
        if (mInfo.mIr != null) {
            return mInfo.mIr;
        }
        return null;
    }

    /**
     * 悟空启动匹配，可以指定学习的遥控器类型
     */
    public int startCodeMatch(int learnCodeType) {
        // Always passes false for the native isSupportCodeMatchWithType argument, while still
        // sending the given learnCodeType.
        return KitRs.clibRsMap(jniWukongStartCodeMatch(getHandle(), false, learnCodeType));
    }

    /**
     * 停止匹配
     */
    public int stopCodeMatch() {
        // Stops code matching on the device and returns the mapped result.
        return KitRs.clibRsMap(jniWukongStopCodeMatch(getHandle()));
    }

    /**
     * 控制已学习的按钮
     */
    public int wukongCtrlLearntKey(byte keyId) {
        // Like the other learnt-key wrappers, it takes a byte key id and returns the mapped native
        // code.
        return KitRs.clibRsMap(jniWukongLearnCtrKey(getHandle(), keyId));
    }

    public int wukongStartLearnKey(byte keyId) {
        return KitRs.clibRsMap(jniWukongLearnStartLearnKey(getHandle(), keyId));
    }

    public int wukongStopLearnKey(byte keyId) {
        return KitRs.clibRsMap(jniWukongLearnStopLearnKey(getHandle(), keyId));
    }

    /**
     *  更新按钮使用名字
     * @param keyId 按钮号
     * @param keyName 新的名字
     */
    public int wukongModifyKeyInfo(byte keyId, String keyName) {
        // Only renames an existing key. New keys go through jniWukongLearnSetKeyInfoV2 in the
        // three methods below.
        return KitRs.clibRsMap(jniWukongLearnSetKeyInfo(getHandle(), keyId, keyName));
    }

    /**
     * 删除按钮
     */
    public int wukongDeleteKey(byte keyId) {
        return KitRs.clibRsMap(jniWukongLearnDeleteKey(getHandle(), keyId));
    }

    /**
     * 根据keyId 获取ClibWukongIrKey 对象
     */
    @Nullable
    public ClibWukongIrKey getIrKeyById(byte keyId) {
        // Linear scan over the learnt keys that returns the first key whose id matches. Returns
        // null when there are no keys or no match.
        ClibWukongIrKey[] keys = getAllIrKeys();
        if (keys != null) {
            for (ClibWukongIrKey key : keys) {
                if (key.mId == keyId) {
                    return key;
                }
            }
        }
        return null;
    }

    @Nullable
    public ClibWukongIrKey[] getAllIrKeys() {
        // The array comes straight from the IR info, so callers see the same array the info holds.
        return mInfo != null && mInfo.mIr != null ? mInfo.mIr.mLearnKeys : null;
    }

    public ClibWukongLearntKey getWukongLearntKey() {
        return mInfo != null && mInfo.mIr != null ? mInfo.mIr.mLearntKey : null;
    }

    /**
     * 判断学习的按钮是否达到最大的按钮数量
     */
    public boolean isKeysNumOutOffLimit() {
        // The key limit is 20. Returns false when there is no key array at all.
        return getAllIrKeys() != null && getAllIrKeys().length >= 20;
    }

    /**
     * 判断当前红外模式是否不为 0
     */
    public boolean isWindowWuKong() {
        return mInfo != null && mInfo.mIr != null && mInfo.mIr.getCurIrMode() != 0;
    }

    /**
     * 判断学习的数据是否有效
     */
    public boolean isLearntDataValid() {
        // False whenever the info or its IR part is missing.
        return mInfo != null && mInfo.mIr != null && mInfo.mIr.mLearntDataValid;
    }

    /**
     * 修改匹配时的开关状态
     */
    public int modifyMatchOnoffStatus(boolean flag) {
        // Sends the on/off flag used while matching and returns the mapped native code.
        return KitRs.clibRsMap(jniWukongModifyMatchOnoffStatus(getHandle(), flag));
    }

    /**
     * 学习成功后保存按钮信息
     */
    public int wukongLearnIrKeySuccess(byte keyId, String keyName) {
        // Saves the key under the given id, using the learnt key the device reported, with type
        // byte 0x29. If no IR info is held, null is passed as the learnt key.
        return KitRs.clibRsMap(jniWukongLearnSetKeyInfoV2(getHandle(), keyId, keyName, (byte)0x29, getWukongLearntKey()));
    }

    /**
     *  快照学习：根据当前工作状态创建按钮
     */
    public int wukongCreateSnapKey(String keyName) {
        // Creates a key with id 0 and type byte 0x10 from a learnt key built from the current work
        // state by buildWukongLearntKey.
        return KitRs.clibRsMap(jniWukongLearnSetKeyInfoV2(getHandle(), (byte)0, keyName, (byte)0x10, buildWukongLearntKey()));
    }

    /**
     *  创建学习按钮
     */
    public int wukongCreateLearnIrKey(String keyName) {
        // Creates a key with id 0 and type byte 0x21, and passes null for the learnt-key argument.
        return KitRs.clibRsMap(jniWukongLearnSetKeyInfoV2(getHandle(), (byte)0, keyName, (byte)0x21 , null));
    }

    /**
     * 判断设备是否支持快照学习功能
     */
    public boolean isSupportSnapshotLearn() {
        // False unless both the info and its IR part are present and the flag is set.
        return mInfo != null && mInfo.mIr != null
                && mInfo.mIr.mIsSupportSnapshotLearn;
    }
    //endregion

    //region##悟空开机信息
    /**
     * 获取工作状态，状态无效时返回 null
     */
    @Nullable
    public ClibWukongWorkState getWorkState() {
        // Null exactly when isWorkStateOk is false, so a caller can null-check this result instead
        // of calling isWorkStateOk.
        return isWorkStateOk() ? mInfo.mWorkState : null;
    }


    /**
     * 判断悟空状态是否正常
     */
    public boolean isWorkStateOk() {
        return mInfo != null && mInfo.mWorkState != null;
    }

    /**
     * Without a work state, the getters below report off, mode 0, temperature 16, wind 3 and
     * direction 0. The temperature default matches getMinTemp.
     */
    public boolean getPower() {
        return isWorkStateOk() && mInfo.mWorkState.isOnoff();
    }

    public byte getMode() {
        return isWorkStateOk() ? mInfo.mWorkState.getMode() : 0;
    }

    public byte getTemp() {
        return isWorkStateOk() ? mInfo.mWorkState.getTemp() : 16;
    }

    public byte getWind() {
        return isWorkStateOk() ? mInfo.mWorkState.getWind() : 3;
    }

    public byte getWindDirect() {
        return isWorkStateOk() ? mInfo.mWorkState.getWindDirection() : 0;
    }

    // 获取对外的详细数据
    @Nullable
    public WukongInfo getWukongInfo() {
        return mInfo;
    }

    /**
     * Only sends the command. The cached power flag is not updated here; only speechControl
     * updates the cache, and only for temperature and mode.
     */
    @Override
    public int setPower(boolean onoff) {
        return KitRs.clibRsMap(jniWukongCtrlPower(getHandle(), onoff));
    }


    @Override
    public int setMode(byte mode) {
        return KitRs.clibRsMap(jniWukongCtrlMode(getHandle(), mode));
    }

    @Override
    public int setTemp(byte temp) {
        return KitRs.clibRsMap(jniWukongCtrlTemp(getHandle(), temp));
    }

    @Override
    public int setWind(byte wind) {
        return KitRs.clibRsMap(jniWukongCtrlWind(getHandle(), wind));
    }

    @Override
    public int setWindDirect(byte state) {
        return KitRs.clibRsMap(jniWukongCtrlDirect(getHandle(), state));
    }

    //region##改变状态
    public void changeLocalPower(boolean onoff) {
        // Each changeLocal* method does nothing when there is no work state, and none of them
        // talks to the device.
        if (isWorkStateOk()) {
            mInfo.mWorkState.setOnoff(onoff);
        }
    }

    public void changeLocalMode(byte mode) {
        if (isWorkStateOk()) {
            mInfo.mWorkState.setMode(mode);
        }
    }

    public void changeLocalTemp(int temp) {
        if (isWorkStateOk()) {
            // The int argument is narrowed to byte, so speech values already clamped to 16 to 30
            // fit without loss.
            mInfo.mWorkState.setTemp((byte) temp);
        }
    }

    public void changeLocalWind(byte wind) {
        if (isWorkStateOk()) {
            mInfo.mWorkState.setWind(wind);
        }
    }

    public void changeLocalWindDirect(boolean windDir) {
        if (isWorkStateOk()) {
            // The stored value is inverted: true stores 0 and false stores 1.
            byte val = !windDir ? (byte) 1 : (byte) 0;
            mInfo.mWorkState.setWindDirection(val);
        }
    }
    //endregion

    public String parsePowerDesc() {
        // Each parse*Desc method turns the current cached value (or its default) into display text
        // through AcUiUtil.
        return AcUiUtil.parsePowerDesc(getPower());
    }

    public String parseModeDesc() {
        return AcUiUtil.parseModeDesc(getMode());
    }

    public String parseTempDesc() {
        return AcUiUtil.parseTempDesc(getTemp());
    }

    public String parseWindDesc() {
        return AcUiUtil.parseWindDesc(getWind());
    }

    public String parseWindDirectDesc() {
        return AcUiUtil.parseWindDirDesc(getWindDirect());
    }

    //endregion

    //region##悟空主界面描述
    @Override
    public int getMajorColorRid() {
        // A nonzero common status resource wins. Otherwise, the offline color is used when there
        // is no info or its work state is not valid, and the normal text color is used when it is.
        int resId = getCommDevStatusRes(true);
        if (resId == 0) {
            resId = mInfo == null || !mInfo.isWorkStateValid() ? R.color.comm_offline_color : R.color.comm_black_85;
        }
        return resId;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder str = new SpannableStringBuilder();
        int resId = getCommDevStatusRes(false);
        String mode;
        if (resId == 0) {
            // The text comes from the work state plus room temperature when a state exists, and is
            // plain online text when it does not. A nonzero status resource replaces both options.
            ClibWukongWorkState state = mInfo != null ? mInfo.getWorkState() : null;
            if (state != null) {
                mode = AcUiUtil.buildItemStatDesc(state.isOnoff(), state.getMode(), state.getTemp(),
                        mInfo.getRoomTemp(), false);
            } else {
                mode = ThemeManager.getString(R.string.bsvw_comm_online);
            }
        } else {
            mode = parseCommDevStatusText(resId);
        }
        str.append(mode);
        // The whole string gets one color span, taken from getMajorColorRid, so the text and the
        // color follow the same status resource.
        str.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    @Override
    public SpannableStringBuilder getMinorDesc(Context context) {
        // Null when offline or without info. The humidity argument is fixed at 0, matching
        // getRoomHum.
        return isOnline() && mInfo != null ?
                CommAirconModule.generateRoomTempHum(mInfo.getRoomTemp(), 0) : null;
    }
    //endregion

    //region##自动化模块接口
    @Override
    public SceneDevJson getSceneData() {
        SceneDevJson json = new SceneDevJson();
        json.setDeviceName("wukong");
        json.setSn(getSn());

        JSONObject[] configs;
        boolean onoff = getPower();
        // When powered on, the scene holds five settings (onoff, temp, mode, fan, direction). When
        // off, it holds only onoff, because the other values are not sent while off.
        if (onoff) {
            configs = new JSONObject[] {
                    SceneDevJson.buildConfig("onoff", mapOnoffToJson(true)),
                    SceneDevJson.buildConfig("temp", mapTempToJson(getTemp())),
                    SceneDevJson.buildConfig("mode", getMode()),
                    SceneDevJson.buildConfig("fan", mapWindToJson(getWind())),
                    SceneDevJson.buildConfig("direction", getWindDirect()),

            };
        } else {
            configs = new JSONObject[] {
                    SceneDevJson.buildConfig("onoff", mapOnoffToJson(false)),
            };
        }
        json.setConfigs(configs);

        return json;
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    private int mapOnoffToJson(boolean onoff) {
        // Scene JSON uses the opposite encoding: on gives 0 and off gives 1.
        return onoff ? 0 : 1;
    }

    private int[] mapTempToJson(byte temp) {
        // Clamps to 16 to 30 before converting with getCent4Fah, and returns the pair {converted
        // value, 1}. Example: a cached 35 is clamped to 30 first.
        temp = BsLogicUtils.Business.limitValue((byte) 16, (byte) 30, temp);
        int value = UiUtils.TempHum.getCent4Fah(temp);
        int[] val = new int[2];
        val[0] = value;
        val[1] = 1;
        return val;
    }

    private int mapWindToJson(byte wind) {
        // Clamps to 0 to 3, then maps 1 to 3 and 3 to 1. 2 stays 2 and 0 stays 0. Example: wind 5
        // is clamped to 3 and then written as 1.
        wind = (byte) BsLogicUtils.Business.limitValue((byte) 0, (byte) 3, wind);
        wind = wind == 0 ? wind : (byte) (4 - wind);
        return wind;
    }
    //endregion

    //region##推送配置
    public ClibMsgConfig getMsgConfig() {
        // Null unless the info marks message config as supported, even when a config object
        // exists.
        if (mInfo != null && mInfo.mIsSupportMsgConfig) {
            return mInfo.mMsgConfig;
        }
        return null;
    }
    //endregion

    public int wukongAdjustFanState(boolean fanOn) {
        // The boolean is turned into byte 1 or 0 by the private overload of jniAdjustFanState.
        return KitRs.clibRsMap(jniAdjustFanState(getHandle(), fanOn));
    }

    //region##插座开关功能
    public boolean isSupportControl() {
        return true;
    }
    //endregion

    //region##LED信息
    public ClibWukongLed getLedInfo() {
        if (mInfo != null) {
            return mInfo.mLed;
        }
        return null;
    }
    //endregion

    //region##智能程序接口
    public ClibWukongSmart getSmartInfo() {
        ClibWukongSmart smart = null;
        if (mInfo != null) {
            smart =  mInfo.mSmart;
        }
        return smart;
    }

    public boolean isSupportChildLock() {
        // True only when smart info exists and reports child-lock support. getChildLock returns 0
        // in every other case.
        return mInfo != null && mInfo.mSmart != null && mInfo.mSmart.isSupportChildLock();
    }

    public byte getChildLock() {
        return isSupportChildLock() ? mInfo.mSmart.getChildLockMode() : 0;
    }

    @Override
    public int ctrlChildLock(byte state) {
        // Uses the shared aircon module's native call with false as its second argument. The same
        // pattern is used by ctrlSmartTemp and ctrlSmartCurve.
        return KitRs.clibRsMap(CommAirconModule.jniCtrlChildLockStat(getHandle(), false, state));
    }

    @Override
    public ClibCmacInfo getCmacInfo() {
        return mInfo != null && mInfo.mSmart != null ? mInfo.mSmart.mCmacInfo : null;
    }

    public boolean isSupportHour24Curve() {
        // Reports support when either the temperature record or, failing that, the humidity record
        // exists and is valid. Without CMAC info it reports false.
        ClibCmacInfo info = getCmacInfo();
        if (info == null) {
            return false;
        }

        ClibCmac24HourRecord record = info.getTempRecord();
        if (record != null && record.isValid()) {
            return true;
        }

        record = info.getHumRecord();
        return record != null && record.isValid();
    }

    /** 悟空设置智能温度 */
    @Override
    public int ctrlSmartTemp(ClibCmacSCT record) {
        // Sends the record together with its JNI class name from JniUtil.toJniClassName, then maps
        // the result code.
        return KitRs.clibRsMap(CommAirconModule.jniCtrlSmartTemp(getHandle(), false,
                JniUtil.toJniClassName(ClibCmacSCT.class), record));
    }

    /** 悟空设置温度曲线 */
    @Override
    public int ctrlSmartCurve(ClibCmacSTC record) {
        return KitRs.clibRsMap(CommAirconModule.jniCtrlTempCurve(getHandle(), false,
                JniUtil.toJniClassName(ClibCmacSTC.class), record));
    }

    @Override
    public float getMinTemp() {
        // Same lower bound as the scene clamp and the speech temperature range.
        return 16.0F;
    }

    @Override
    public float getMaxTemp() {
        return 30.0F;
    }

    @Override
    public float getRoomTemp() {
        return mInfo != null ? mInfo.getRoomTemp() : 0;
    }

    @Override
    public int getRoomHum() {
        // Always 0 here; getMinorDesc also passes 0 as humidity.
        return 0;
    }

    @Override
    @NonNull
    public List<ACSmartMode> getModeDesc(boolean styleEnable) {
        List<ACSmartMode> modes = new ArrayList<>();
        // Offers the same two labels in both cases. styleEnable only picks the mode codes: 2 and 3
        // when true, 0 and 1 when false.
        if (styleEnable) {
            modes.add(new ACSmartMode(ThemeManager.getString(R.string.cmac_mode_cold),
                    (byte) 2));
            modes.add(new ACSmartMode(ThemeManager.getString(R.string.cmac_mode_hot),
                    (byte) 3));
        } else {
            modes.add(new ACSmartMode(ThemeManager.getString(R.string.cmac_mode_cold),
                    (byte) 0));
            modes.add(new ACSmartMode(ThemeManager.getString(R.string.cmac_mode_hot),
                    (byte) 1));
        }
        return modes;
    }

    @Override
    public byte getStandbyMode() {
        return 1;
    }

    /** 悟空设备获取码库匹配状态 */
    public int getCodeMatchStat(ClibWukongCodeMatchState state) {
        // Unlike the other wrappers, this returns the native result as is, without
        // KitRs.clibRsMap.
        return jniGetCodeMatchStat(state, JniUtil.toJniClassName(ClibWukongCodeMatchState.class),
                getHandle());
    }
    //endregion

    //region##报警信息
    @Override
    public int hasAlarm() {
        // Always reports 0 here; alarm content comes through getCommAlarmNotifyMessage instead.
        return 0;
    }

    @Nullable
    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        ClibDevErrInfo errInfo = mInfo.mErrInfo;
        // Only the first push error item is used. A null, missing or empty list logs an error and
        // yields no notification.
        ClibDevErrItem errItem = errInfo != null && errInfo.mPushErrItems != null && errInfo.mPushErrItems.length > 0 ?
                errInfo.mPushErrItems[0] : null;
        if (errItem == null) {
            Log.Fragment.e("wukong sn[" + getSn() + "] push err item is null");
            return null;
        }

        WukongAlarmInfo alarmInfo = new WukongAlarmInfo(errItem.getErrData());

        // The message is built from the device display name, a type message for the error type,
        // and a state description decoded from the error data by WukongAlarmInfo.
        String infoDesc = UiUtils.Dev.getDevShowName(this) + WukongHisRecdParser.getDevTypeMsg((byte) errItem.mErrType);
        infoDesc += WukongHisRecdParser.getStateDesc(alarmInfo.getOnoff(), alarmInfo.getMode(), alarmInfo.getTemp());

        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        // Tapping the notification opens this device's tab page on the history-record tab.
        builder.setHandle(getHandle())
                .setGotoPage(WuKongTabFragment.class)
                .setGotoTabItemName(ThemeManager.getString(R.string.bsvw_tab_history_record))
                .setMsg(infoDesc);

        return builder.create();
    }
    //endregion

    //region##历史记录页面
    @Override
    public Class<ClibWukongHisRecdItem> getHisItemClass() {
        return ClibWukongHisRecdItem.class;
    }
    @Override
    public IHisRecdParser<ClibWukongHisRecdItem> getHisRecdItemParser() {
        // The agent keeps one parser per handle, so separate WukongDev objects for the same handle
        // end up sharing it.
        if (mHisRecdParser == null) {
            // 先从工厂里面获取，工厂可能是已经保存了
            mHisRecdParser = HistoryRecordAgent.getInstance()
                    .getHisRecdParser(getHandle());
            // 如果为 null 才创建，并赋值到工厂
            if (mHisRecdParser == null) {
                mHisRecdParser = new WukongHisRecdParser();
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        return mHisRecdParser;
    }
    @Override
    public IHisRecdUI<ClibWukongHisRecdItem> getHisRecdUiInterface() {
        // Same lookup-then-create-and-store pattern as getHisRecdItemParser, keyed by the device
        // handle.
        if (mHisRecdUI == null) {
            mHisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
            if (mHisRecdUI == null) {
                mHisRecdUI = new WukongHisRecdUIImpl(getHandle());
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdUI);
            }
        }
        return mHisRecdUI;
    }
    @Override
    public boolean gotoControlPage(Context context, boolean animationEnable) {
        // Navigates only when animationEnable is true: it logs the analytics event and opens the
        // tab page. When false, it returns false without doing anything. loadLauncher always
        // passes true.
        if (animationEnable) {
            // 用户行为统计
            UserAnalysisAgent.Dev.wukong(context);

            WuKongTabFragment.showThisPage(context, getHandle(), false);
            return true;
        }
        return false;
    }
    @Override
    public boolean gotoHisRecdPage(Context context, ClibWukongHisRecdItem recd) {
        // The record argument is not used. It opens the same tab page with its third argument set
        // to true, and always returns true.
        WuKongTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }
    @Override
    public boolean isSupportHisRecd() {
        return mInfo != null && mInfo.isIsSupportHisRecd();
    }
    @Override
    public boolean isTgbShowMode() {
        return true;
    }
    //endregion

    //region##LauncherInterface
    @Override
    public void gotoSmartConfigNextPage(@NonNull Context context) {
        // Moves the smart-config flow on to the edit-info page for this handle.
        WukongEditInfoFragment.showThisPage(context, getHandle());
    }

    @Override
    public void loadLauncher(Context context) {
        gotoControlPage(context, true);
    }

    @Override
    public void createLauncher(@NonNull String sceneName) {
        // The launcher shortcut is tied to the device SN and uses the device's launcher icon. The
        // toast reports whether creation succeeded.
        LauncherHelper.Builder builder = new LauncherHelper.Builder()
                .setDeviceSn(getSn());
        LauncherHelper helper = new LauncherHelper(sceneName,
                R.drawable.wukg_ic_launcher_drawable, builder);
        boolean success = helper.create();
        LauncherHelper.showCreateToast(success);
    }
    //endregion

    //region##用电信息
    @Override
    public ElectricInfo getElectricInterface() {
        return mInfo != null ? mInfo.mElectricInfo : null;
    }

    @Override
    public ElecCtrlInterface getElecCtrlInterface() {
        // Cached after the first call, so the existRecd value seen at creation stays fixed. The
        // handle is refreshed on each call.
        if (mElecCtrlInterface == null) {
            ElectricInfo electricInfo = getElectricInterface();
            boolean existRecd = electricInfo != null && electricInfo.existDayRecord();
            mElecCtrlInterface = new WukongElecCtrlImpl(existRecd);
        }
        mElecCtrlInterface.setHandle(getHandle());
        return mElecCtrlInterface;
    }

    @Override
    public boolean isSupportElectric() {
        ElectricInfo electricInfo = getElectricInterface();
        // Both a present electric info and its own support flag are required.
        return electricInfo != null && electricInfo.isSupport();
    }
    //endregion

    //region##定时器
    @Override
    public TimerInterface getTimerInterface() {
        // Writes the current handle into the timer info each time before returning it. Returns
        // null when there is no info or no timer info.
        if (mInfo != null && mInfo.mTimerInfo != null) {
            mInfo.mTimerInfo.setDevHandle(getHandle());
            return mInfo.mTimerInfo;
        }
        return null;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // Returns a new parser object on every call.
        return new WukongTimerParser();
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        // Created once under the class lock and then shared by all instances. Because of that, the
        // handle written below is whichever device called last.
        if (sTimerExtraImpl == null) {
            synchronized (WukongDev.class) {
                if (sTimerExtraImpl == null) {
                    sTimerExtraImpl = new WukongTimerExtraImpl();
                }
            }
        }
        sTimerExtraImpl.setHandle(getHandle());
        return sTimerExtraImpl;
    }
    //endregion

    //region##语音
    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_WUKONG;
    }
    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        // 开关
        if (speechData.hasAction(ActionType.ACTION_POWER)) {
            // Power is handled first. A power-off request records its result and returns, so no
            // temperature or mode result is added for that request.
            int rs = setPower(speechData.getPower());
            speechData.addResult(this, ActionType.ACTION_POWER, rs);
            if (!speechData.getPower()) {
                // 关机不能设定其他数据
                return;
            }
        }

        // 温度
        if (speechData.hasAction(ActionType.ACTION_AIRCON_TEMP)) {
            byte minTemp = 16;
            byte maxTemp = 30;
            int curTemp = getTemp();
            // A trend request moves the cached temperature by one step; otherwise the absolute
            // temperature is used. Example: cached 30 plus an "up" trend gives 31, which rangValue
            // clamps back to 30.
            int toTemp = speechData.hasTrendTransfor() ?
                    curTemp + (speechData.getTrendTrandforUp() ? 1 : -1) :
                    (int) speechData.getTemp(); // 温度是绝对值
            // 温度取值范围，修正到支持的范围内
            toTemp = SpeechData.rangValue(toTemp, minTemp, maxTemp);
            // The result code is recorded whatever it is, but the cached temperature is updated
            // only when the command returns 0.
            int rs = setTemp((byte) toTemp);
            if (rs == 0) {
                // 模拟到快速反馈
                changeLocalTemp(toTemp);
            }
            speechData.addResult(this, ActionType.ACTION_AIRCON_TEMP, rs);
        }

        // 模式
        if (speechData.hasAction(ActionType.ACTION_AIRCON_MODE)
                && speechData.hasTempMode()) {
            int mode = speechData.getTempMode();
            // Modes above 4 are rejected with -2 and no command is sent. This matches the 0 to 4
            // range that changeNextMode cycles through.
            if (mode > 4) {
                int rs = -2;
                speechData.addResult(this, ActionType.ACTION_AIRCON_MODE, rs);
            } else {
                int rs = setMode((byte) mode);
                if (rs == 0) {
                    // 模拟到快速反馈
                    changeLocalMode((byte) mode);
                }
                speechData.addResult(this, ActionType.ACTION_AIRCON_MODE, rs);
            }
        }
    }
    //endregion

    //region##快捷开关
    @NonNull
    @Override
    public ShortcutPowerImpl getShortcutPowerImpl() {
        // Returns a new shortcut-power object bound to this device on every call.
        return new WukongShortcutPowerImpl(this);
    }
    //endregion

    //region##Branch identity
    @Override
    public String branchId() {
        // Fixed identifier string for this device class.
        return "branch.WukongDev";
    }
    //endregion

    //## jni native api
    public static native int jniWukongCtrlMode(int handle, byte mode);
    /**
     * Each native takes the device handle and returns a raw result code. The public Java wrappers
     * above pass most of them through KitRs.clibRsMap.
     */
    public static native int jniWukongCtrlPower(int handle, boolean power);
    public static native int jniWukongCtrlTemp(int handle, byte temp);
    public static native int jniWukongCtrlWind(int handle, byte wind);
    public static native int jniWukongCtrlDirect(int handle, byte direct);
    public static native int jniWukongSetLedColor(int handle, int color); // 悟空设置LED颜色的接口
    public static native int jniWukongSetIrCodeId(int handle, int irCodeId);
    public static native int jniSetPeakTime(int handle, short hour, short minute); // 悟空设置用电峰时的开始时间
    public static native int jniSetPeakPrice(int handle, int price); // 悟空设置峰时电价
    public static native int jniSetValleyTime(int handle, short hour, short minute); // 悟空设置用电谷时的开始时间
    public static native int jniSetValleyPrice(int handle, int price); // 悟空设置谷时电价
    public static native int jniSetFlatPrice(int handle, int price); // 悟空设置平价
    public static native int jniCtrlLedPower(int handle, byte onoff); // 悟空主板控制led的开关
    public static native int jniWukongStartCodeMatch(int handle,
                                                       boolean isSupportCodeMatchWithType,
                                                       int learnCodeType); // 开始匹配遥控器
    public static native int jniWukongStopCodeMatch(int handle); // 停止匹配遥控器
    /**
     * The private learnt-key natives are reached only through the wukong* wrapper methods above.
     */
    private static native int jniWukongLearnCtrKey(int handle, byte keyId); // 悟空控制某个idx的按钮
    private static native int jniWukongLearnStartLearnKey(int handle, byte keyId); // 开始学习某个按钮
    private static native int jniWukongLearnStopLearnKey(int handle, byte keyId); // 停止学习某个按钮
    private static native int jniWukongLearnSetKeyInfo(int handle, byte keyId, String keyName); // 配置idx按钮相关信息
    private static native int jniWukongLearnDeleteKey(int handle, byte keyId); // 删除某个idx信息
    public static native int jniAdjustOnOffState(int handle, boolean onoff);
    public static native int jniAdjustFanState(int handle, byte onoff);
    /**
     * Plain Java helper that shares its name with the native method. The boolean parameter picks
     * this overload, which calls the byte version with 1 or 0.
     */
    private static int jniAdjustFanState(int handle, boolean onoff) {
        return jniAdjustFanState(handle, onoff ? (byte) 1 : (byte) 0);
    }
    public static native int jniAdjustTempValue(int handle, short temp);
    /**
     * Used by three wrappers that differ in key id, key type byte and learnt-key argument; one of
     * them passes null as the last argument.
     */
    private static native int jniWukongLearnSetKeyInfoV2(int handle, byte keyId, String keyName, byte keyType , ClibWukongLearntKey cmd);
    public static native int jniMsgConfig(int handle, String jniClassName, ClibMsgConfig cmd);
    public static native int jniWukongModifyMatchOnoffStatus(int handle, boolean flag);

    public static native int jniAdjustFanSpeedOpposite(int handle, boolean flag);

    public static native int jniRefreshElecInfo(int handle);
    public static native int jniClearElecStatInfo(int handle, int cmdType);

    /**
     * Takes the timer both as a JSON string and as a ClibWukongTimer object in the same call.
     */
    public static native int jniAdvanceTimerSet(int handle, String jsonString, ClibWukongTimer wukongTimer);

    public static native int jniCtrlSmartPowerOn(int handle, boolean onoff);
    public static native int jniCtrlSmartSleep(int handle, boolean sleepon);
    /** 悟空获取匹配状态 */
    public static native int jniGetCodeMatchStat(ClibWukongCodeMatchState data, String jsonString, int handle);

}
