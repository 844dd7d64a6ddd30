/*
 * Models a smart box switch as a Macbee slave whose state lives in a SmartBoxInfo: the line count
 * and an on/off bitmask in mSmartBox, the master handle in mCommonInfo, the timer and the digest.
 * Display methods turn that bitmask into round state icons. Control methods first change the
 * cached bitmask through setIndexEnable and then send a mask and state to the native layer through
 * ctrlOnOff, with codes mapped by KitRs.clibRsMap. Remote binding, line names kept in the
 * extension dictionary, timers, settings, scenes, launchers and speech power control use the same
 * handle and bitmask. Most accessors return zero, false or null when mInfo or mSmartBox is
 * missing.
 */
package com.galmevo.smartbox.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.smartbox.R;
import com.galmevo.smartbox.data.ClibSmartBox;
import com.galmevo.smartbox.data.SmartBoxInfo;
import com.galmevo.smartbox.impl.SmartBoxDevSettingImpl;
import com.galmevo.smartbox.impl.SmartBoxTimerExtraImpl;
import com.galmevo.smartbox.impl.SmartBoxTimerParser;
import com.galmevo.smartbox.ui.SmartBoxTabFragment;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.view.span.StateRoundImageSpan;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.dict.DictUtils;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

public class SmartBoxSlave extends MacbeeSlave implements LauncherInterface, ISmartBoxCtrl,
        TimerDev, SceneDev, WuSpeechController {

    // 整体通断
    public static final byte ALL_CLOSE = 0;
    /**
     * Low four bits set, one per line up to LINE_MAX, and ctrlSmartBoxAll sends it as the mask
     * that covers every line.
     */
    public static final byte ALL_OPEN = 0xF;
    // 一联开关
    public static final byte LINE_ONE = 0;
    // 二联开关
    public static final byte LINE_TWO = 1;
    // 三联开关
    public static final byte LINE_THREE = 2;
    // 四联开关
    public static final byte LINE_FOUR = 3;
    // 最大开关数目, 表示异常的开关数目.
    public static final byte LINE_MAX = 4;

    /**
     * Created on first use by getDevSettingInterface and reused after that, with its handle
     * refreshed on each call.
     */
    private DefaultDevSettingImpl mDevSettingImpl;
    /**
     * Created on first use by getTimerExtraInterface and then reused.
     */
    private TimerExtraInterface mTimerExtraImpl;
    /**
     * The same info object given to the superclass, held with its SmartBoxInfo type so that
     * mSmartBox, mCommonInfo, mSmartBoxTimer and mDigest can be read.
     */
    private SmartBoxInfo mInfo;
    /**
     * Shared by every getSwipeActions call, which clears and refills it.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    public SmartBoxSlave(SmartBoxInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public String branchId() {
        // Unbound slaves use the generic unbound branch, and bound ones are grouped under
        // SmartBoxBranchSlave.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return SmartBoxBranchSlave.sBranchId;
    }

    @Override
    public boolean checkDataValid() {
        // Data counts as valid only when the base check passes and the switch state block is
        // present.
        return super.checkDataValid() && mInfo != null && mInfo.mSmartBox != null;
    }

    @Override
    public int getMasterHandle() {
        // Falls back to 0 when the info or its common part is absent.
        return mInfo != null && mInfo.mCommonInfo != null ? mInfo.mCommonInfo.mMasterHandle : 0;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public int getIconRid() {
        return R.drawable.sbox_dev_icon;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.sbox_dev_icon_in_gw;
    }

    @Override
    public int getMajorColorRid() {
        int resId = getCommDevStatusRes(true);
        return resId == 0 ? R.color.comm_main : resId;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // A nonzero status resource, looked up with false here, replaces the state icons with
        // plain status text.
        int resId = getCommDevStatusRes(false);
        if (resId != 0) {
            ssb.append(ThemeManager.getString(resId));
            return ssb;
        }

        // Without switch state there is nothing to draw, so the online text is shown instead.
        if(mInfo == null || mInfo.mSmartBox == null) {
            return new SpannableStringBuilder(ThemeManager.getString(R.string.bsvw_comm_online));
        }
        byte lineNum = mInfo.mSmartBox.getGroupNum();
        // Counts outside 1 to LINE_MAX are clamped to LINE_MAX, so a group number of 0 or 7 draws
        // four lines.
        if (lineNum <= 0 || lineNum > LINE_MAX) {
            lineNum = LINE_MAX;
        }
        // Draws lineNum round icons at the big font size, each lit according to its bit in the
        // switch bitmask.
        return StateRoundImageSpan.buildStateRound(context,
                R.dimen.bsvw_font_big, lineNum, mInfo.mSmartBox.getSwitchStat());
    }

    /**
     * Same steps as getMajorDesc, but it builds the small icon variant at the small font size.
     */
    @Override
    public SpannableStringBuilder getLabelDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int resId = getCommDevStatusRes(false);
        if (resId != 0) {
            ssb.append(ThemeManager.getString(resId));
            return ssb;
        }

        if(mInfo == null || mInfo.mSmartBox == null) {
            return new SpannableStringBuilder(ThemeManager.getString(R.string.bsvw_comm_online));
        }
        byte lineNum = mInfo.mSmartBox.getGroupNum();
        if (lineNum <= 0 || lineNum > LINE_MAX) {
            lineNum = LINE_MAX;
        }
        return StateRoundImageSpan.buildStateRoundSmall(context,
                R.dimen.bsvw_font_small, lineNum, mInfo.mSmartBox.getSwitchStat());
    }

    @Override
    public int getDevAttr() {
        return 3;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment uiFragment, int attr, int val) {
        // Attribute 1 opens all lines and 2 closes them. 0 means the command succeeded, and any
        // other attribute or a failed command gives -1.
        switch (attr) {
            case 1:   // 全开
                if (ctrlSmartBoxAll(true)) {
                    return 0;
                }
                break;
            case 2:  // 全关
                if(ctrlSmartBoxAll(false)) {
                    return  0;
                }
                break;
        }
        return -1;
    }

    @Override
    public int getNameRid() {
        return R.string.sbox_device_name;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.SMART_BOX;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isNewTask) {
        // Only a new-task request opens the page: it logs analytics, forces a dictionary query for
        // this device's info and shows the tab page. False means nothing was opened.
        if (isNewTask) {
            UserAnalysisAgent.Dev.mcbSmartBox(context);
            ShareData.sExtDataManager.forceQueryDict(mInfo);
            SmartBoxTabFragment.showThisPage(context, getHandle());
        }
        return isNewTask;
    }

    public ClibSmartBox getSmartBoxInfo() {
        return mInfo != null ? mInfo.mSmartBox : null;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    //////////////////////// LauncherInterface ////////////////////////

    @Override
    public void createLauncher(@NonNull String targetPageName) {
        // The master serial defaults to 0 when no master is found, and the launcher records both
        // serials before the result is shown as a toast.
        Master master = UiShareData.sApiFactory.tryGetMaster(this);
        long masterSn = (master != null ? master.getSn() : 0);
        LauncherHelper launcherHelper = new LauncherHelper(targetPageName,
                R.drawable.sbox_ic_launcher_drawable,
                new LauncherHelper.Builder()
                        .setDeviceSn(getSn())
                        .setMasterDeviceSn(masterSn));
        boolean ret = launcherHelper.create();
        LauncherHelper.showCreateToast(ret);
    }

    @Override
    public void loadLauncher(Context context) {
        // 打开设备控制界面
        gotoControlPage(context, true);
    }

    //////////////////////// ISmartBoxCtrl ////////////////////////

    private static native int jniCtrlOnOff(int handle, byte mask, byte stat);
    /**
     * Native entry points that take the device handle, and the wrappers below map their raw codes
     * with KitRs.clibRsMap.
     */
    private static native int jniStartBindRemoter(int handle, byte lineIdx, byte timeout);
    private static native int jniUnbindRemoter(int handle, byte lineIdx, int devId);
    private static native int jniUnbindRemoterKey(int handle, byte lineIdx, int devId, byte mask);
    private static native int jniCancelBindRemoter(int handle);

    public int ctrlOnOff(byte mask, byte stat) {
        // mask selects which line bits the device should apply and stat carries their new values,
        // with the native code mapped here.
        return KitRs.clibRsMap(jniCtrlOnOff(getHandle(), mask, stat));
    }

    /**
     * 开关某一路
     */
    public boolean ctrlSmartBox(byte groupIndex, boolean bAllOpen) {
        // Missing switch state gives false without touching the cache or the device.
        if (mInfo == null || mInfo.mSmartBox == null) {
            return false;
        }

        setIndexEnable(groupIndex, bAllOpen);
        // Sets or clears the cached bit first, then sends a mask holding only that line together
        // with the whole updated bitmask, e.g. index 2 gives mask 0x04.
        return KitRs.clibRsMap(ctrlOnOff((byte) (1 << groupIndex), mInfo.mSmartBox.mSwitchStat)) == 0;
    }

    /**
     * 开关智享所有路
     */
    public boolean ctrlSmartBoxAll(boolean bAllOpen) {
        if (mInfo == null || mInfo.mSmartBox == null) {
            return false;
        }

        byte lineNum = mInfo.mSmartBox.getGroupNum();
        // Sets the cached bit for each reported line, while the command uses mask 0xF with state
        // 0xF or 0 so that all four possible lines are covered.
        for (int i=0; i<lineNum; ++i) {//更新开关状态
            setIndexEnable(i, bAllOpen);
        }
        return KitRs.clibRsMap(ctrlOnOff(ALL_OPEN, bAllOpen ? ALL_OPEN : ALL_CLOSE)) == 0;
    }

    /**
     * 设备开始添加遥控器
     *
     * @param lineIdx 开关组(路)编号
     * @param timeOut 所需配对时间
     */
    public int startBindRemoter(byte lineIdx, byte timeOut) {
        // Returns the mapped code itself, not a boolean as the unbind methods do.
        return KitRs.clibRsMap(jniStartBindRemoter(getHandle(), lineIdx, timeOut));
    }

    /**
     * 解绑关联的遥控器
     */
    public boolean unBindRemoter(byte lineIdx, int devId) {
        return KitRs.clibRsMap(jniUnbindRemoter(getHandle(), lineIdx, devId)) == 0;
    }

    /**
     * 解除智享遥控器按键
     */
    public boolean unBindRemoterKey(byte lineIdx, int devId, byte keyMask) {
        return KitRs.clibRsMap(jniUnbindRemoterKey(getHandle(), lineIdx, devId, keyMask)) == 0;
    }

    /**
     * 取消智享遥控器绑定
     */
    public int cancelBindRemoter() {
        return KitRs.clibRsMap(jniCancelBindRemoter(getHandle()));
    }

    /**
     * 判断是否仅有一路开关.
     *
     * @return true: 单路开关, false: 多路开关.
     */
    public boolean isSignleLine() {
        // True only for exactly one reported line, so zero lines or missing data give false.
        return mInfo != null && mInfo.mSmartBox != null && mInfo.mSmartBox.getGroupNum() == 1;
    }

    /**
     * 判断某一路的开关状态是否为打开.
     */
    public boolean isLineOpen(int lineIndex) {
        return mInfo != null && mInfo.mSmartBox != null &&
                (((1 << lineIndex) & mInfo.mSmartBox.mSwitchStat) != 0);
    }

    public byte getLineNum() {
        return (mInfo != null && mInfo.mSmartBox != null) ? mInfo.mSmartBox.getGroupNum() : 0;
    }

    public int getOnOffStat() {
        return (mInfo != null && mInfo.mSmartBox != null) ? mInfo.mSmartBox.getSwitchStat() : 0;
    }

    public int getDictValidNum() {
        return mInfo != null ? mInfo.getDictValidNum(): 0;
    }

    /**
     * 判断智享是否为完全开启状态.
     *
     * @return 完全开启返回true, 否则返回false.
     */
    public boolean isAllOpen() {
        boolean isAllOpen = false;
        if (mInfo != null && mInfo.mSmartBox != null) {
            byte lineNum = mInfo.mSmartBox.getGroupNum();
            // Starts false when there are no lines, so an empty box is never reported as all open,
            // and after that every line's bit must be set.
            isAllOpen = lineNum > 0;
            for (int i=0; i<lineNum; ++i) {
                isAllOpen &= isLineOpen(i);
            }
        }
        return isAllOpen;
    }

    /**
     * 判断智享是否为完全关闭状态.
     *
     * @return 完全关闭返回true, 否则返回false.
     */
    public boolean isAllClose() {
        // Compares the whole bitmask with 0, so missing data, where getOnOffStat gives 0, also
        // counts as closed.
        return getOnOffStat() == ALL_CLOSE;
    }

    /**
     * 获取第index路的名字
     */
    public String getLineName(int index) {
        // Names are stored in the extension dictionary under this serial's default key. An empty
        // entry falls back to L plus the 1-based index, so index 0 shows L1.
        String digestKey = DictUtils.getDefaultKey(getSn());
        String name = ShareData.sExtDataManager.getDictValue(digestKey, index);
        return TextUtils.isEmpty(name) ? "L" + (index + 1) : name;
    }

    /**
     * 更新第index路的名字，成功返回0，失败-1
     */
    public int setLineName(int index, String name) {
        int result = -1;
        if(mInfo != null){
            String digestKey = DictUtils.getDefaultKey(getSn());
            // String.valueOf turns a null name into the text null, the info's valid dictionary
            // count is passed along, and the result stays -1 when mInfo is null.
            result = ShareData.sExtDataManager.setDictValue(digestKey,index,String.valueOf(name),mInfo.getDictValidNum());
        }
        return result;
    }

    /**
     * 根据某一路id的开关状态切换某一路
     */
    public void setIndexSwitch(int groupIndex) {
        if (mInfo == null || mInfo.mSmartBox == null) {
            return;
        }
        // Flips only the cached bit for that line, and nothing is sent to the device.
        setIndexEnable(groupIndex, !isLineOpen(groupIndex));
    }

    /**
     * 设置第index路打开状态
     * @param index 第几路，从0开始
     * @param isEnable true:打开这一路，false：关闭这一路
     */
    public void setIndexEnable(int index, boolean isEnable) {
        if (mInfo == null || mInfo.mSmartBox == null) {
            return;
        }
        if (isEnable) {
            // The int shift result is cast back to byte, e.g. setting index 2 on 0x01 gives 0x05,
            // and clearing index 0 from 0x05 gives 0x04.
            mInfo.mSmartBox.mSwitchStat = (byte) (mInfo.mSmartBox.mSwitchStat | (1 << index));
        } else {
            mInfo.mSmartBox.mSwitchStat = (byte) (mInfo.mSmartBox.mSwitchStat & (~(1 << index)));
        }
    }

    //////////////////////TimerDev////////////////////////
    @Override
    public TimerInterface getTimerInterface() {
        if (mInfo == null || mInfo.mSmartBoxTimer == null) {
            return null;
        }
        // The timer object receives the current handle on each call before it is handed out.
        mInfo.mSmartBoxTimer.setDevHandle(getHandle());
        return mInfo.mSmartBoxTimer;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // A new parser is created on every call.
        return new SmartBoxTimerParser();
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        if (mTimerExtraImpl == null) {
            mTimerExtraImpl = new SmartBoxTimerExtraImpl();
        }
        return mTimerExtraImpl;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new SmartBoxDevSettingImpl();
        }
        // The handle is set on every call, not only when the object is created.
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        mSwipeBitSet.clear();
        mSwipeBitSet.set(EnhBitSet.ACTION_EDIT);
        return mSwipeBitSet;
    }

    /** 是否支持场景 */
    @Override
    public boolean isSupportScene() {
        return true;
    }

    @Override
    public SceneDevJson getSceneData() {
        // Needs both the master gateway and the switch state, and a missing one gives null.
        McbGwDev mcbGw = getMaster();
        ClibSmartBox smartBox = getSmartBoxInfo();
        if (mcbGw == null || smartBox == null)  {
            return null;
        }

        SceneDevJson sceneDevJson = new SceneDevJson() ;
        sceneDevJson.setDeviceName("single_line_fire") ;
        sceneDevJson.setSn(mcbGw.getSn(), getSn()) ;
        // The onoff value ORs 0x7FFF0000 with the switch bitmask, e.g. bitmask 0x03 gives
        // 0x7FFF0003.
        sceneDevJson.setConfigs(SceneDevJson.buildConfig("onoff",
                (0x7FFF0000 | smartBox.getSwitchStat()))) ;
        return sceneDevJson ;
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_SBOX;
    }

    @Override
    public void speechControl(@NonNull SpeechData data) {
        // Only power actions are handled: the power flag opens or closes all lines, and the
        // result, 0 on success or -1, is recorded against this device.
        if (data.hasAction(ActionType.ACTION_POWER)) {
            // 满足电源开关的条件
            int result = ctrlSmartBoxAll(data.getPower()) ? 0 : -1;
            data.addResult(this, ActionType.ACTION_POWER, result);
        }
    }
}
