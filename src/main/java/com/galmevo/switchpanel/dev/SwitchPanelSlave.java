/*
 * Represents a multi-line wall switch panel reached through a gateway, and turns UI, launcher,
 * timer, scene and voice requests into native switch commands. The shared state lives in mInfo, a
 * SwitchPanelInfo holding the line count, an on/off bitmask in which bit n is line n, timer data
 * and the device digest. Control methods update that cached mask, call a native function with the
 * handle from getHandle(), and map the native result through KitRs.clibRsMap. Road names sit in an
 * external dictionary keyed by the serial number. Display and swipe methods check checkDataValid()
 * first, so switch state and open/close actions appear only once panel data is valid.
 */
package com.galmevo.switchpanel.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.data.ClibSwitchPanel;
import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.switchpanel.impl.SwitchPanelDevSettingImpl;
import com.galmevo.switchpanel.impl.SwitchPanelTimerExtraImpl;
import com.galmevo.switchpanel.impl.SwitchPanelTimerParser;
import com.galmevo.switchpanel.ui.SwitchPanelTabFragment;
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

import java.util.ArrayList;
import java.util.List;

public class SwitchPanelSlave extends MacbeeSlave
        implements LauncherInterface, ISwitchPanelCtrl, TimerDev, SceneDev, WuSpeechController {
    /**
     * Shared with the base class through the constructor; every null check below guards against
     * this or its mSwitchPanel being absent.
     */
    protected SwitchPanelInfo mInfo;
    /**
     * Created lazily by getDevSettingInterface and reused; its handle is refreshed on each
     * request.
     */
    private DefaultDevSettingImpl mDevSetting;
    private SwitchPanelTimerExtraImpl mSwitchPanelTimerExtra;

    public SwitchPanelSlave(SwitchPanelInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public String branchId() {
        // An unbound slave reports a separate branch id, so it is routed away from the switch
        // panel branch.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return "branch.SwitchPanel";
    }

    @Override
    public boolean checkDataValid() {
        // Requires both the base slave's data and the panel's own data to be valid.
        return super.checkDataValid() && isDataValid();
    }

    private boolean isDataValid() {
        return mInfo != null && mInfo.mSwitchPanel != null && mInfo.mSwitchPanel.isDataValid();
    }

    @Override
    public int controlSwitchPanel(byte enableMask) {
        // Returns -1 without a native call when panel data is missing.
        if (mInfo == null || mInfo.mSwitchPanel == null) {
            return -1;
        }

        // The cached mask is written before the native call and is kept even if the call returns
        // an error.
        mInfo.mSwitchPanel.mOnOffStat = enableMask;
        int handle = getHandle();
        int rs = jniSwpnOnOff(handle, enableMask);
        return KitRs.clibRsMap(rs);
    }

    @Override
    public int controlSwitchPanelSingle(byte index, boolean enable) {
        // Builds a set mask and a clear mask for one line. For index 2 with enable true: setMask
        // 0x04 and clearMask ~0x04 = 0xFB. With enable false: setMask 0 and the same clearMask
        // 0xFB.
        byte setMask = (byte) 0;
        byte clearMask = (byte) 0;
        if (enable) {
            setMask = (byte) (0x01 << index);
        }
        clearMask = (byte) ~(0x01 << index);

        int rs = jniSwpnCtrlWithMask(getHandle(), setMask, clearMask);
        return KitRs.clibRsMap(rs);
    }

    /**
     * Updates the cached bit first through setIndexEnable, then sends the single-line mask
     * command.
     */
    @Override
    public int controlSwitchPanel(byte index, boolean enable) {
        if (mInfo == null || mInfo.mSwitchPanel == null) {
            return -1;
        }
        setIndexEnable(index, enable);
        return controlSwitchPanelSingle(index, enable);
    }

    public static native int jniSwpnCtrlWithMask(int handle, byte setMask, byte clrMask);

    private static native int jniSwpnOnOff(int handle, byte onOffStat);

    @Override
    public void createLauncher(@NonNull String name) {
        // The master serial stays 0 when no master can be found, and the launcher is still
        // created.
        Master master = UiShareData.sApiFactory.tryGetMaster(this);
        long masterSn = 0;
        if (master != null) {
            masterSn = master.getSn();
        }
        boolean result = new LauncherHelper(name,
                R.drawable.swpn_ic_launcher_drawable, new LauncherHelper.Builder()
                                    .setDeviceSn(getSn()).setMasterDeviceSn(masterSn))
                                    .create();
        LauncherHelper.showCreateToast(result);
    }

    @Override
    public void loadLauncher(Context context) {
        // Passes notify=true so the control page actually opens once the data is valid.
        gotoControlPage(context, true);
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int val) {
        // Attribute 1 maps to 15, which sets bits 0 to 3 and so switches on the first four lines.
        // Attribute 2 clears all bits. Any other attribute returns -1.
        byte data = (byte)0;
        switch (attr) {
            case 1: {
                data = (byte)15;
            } break;
            case 2: {
                data = (byte)0;
            } break;
            default: {
                return -1;
            }
        }
        return controlSwitchPanel(data);
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        byte data = (byte)0;
        switch (action) {
            case EnhBitSet.ACTION_OPEN: {
                data = (byte)15;
            } break;
            case EnhBitSet.ACTION_CLOSE: {
                data = (byte)0;
            } break;
            default: {
                return super.doSwipeAction(fragment, action);
            }
        }
        return controlSwitchPanel(data);
    }

    @Override
    public TimerInterface getTimerInterface() {
        if (mInfo != null && mInfo.mTimerInfo != null) {
            // The current handle is pushed into the timer info on each call so the timer acts on
            // this device's present handle.
            mInfo.mTimerInfo.setDevHandle(getHandle());
            return mInfo.mTimerInfo;
        }
        return null;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        if (mSwitchPanelTimerExtra == null) {
            mSwitchPanelTimerExtra = new SwitchPanelTimerExtraImpl();
        }
        return mSwitchPanelTimerExtra;
    }

    private String getLhxName(int idx) {
        // Road names are stored per serial number; idx is the zero-based road index used by
        // getRoadNames.
        String dictKey = DictUtils.getDefaultKey(getSn());
        return ShareData.sExtDataManager.getDictValue(dictKey, idx);
    }

    private int setLhxName(int idx, String dicvalue) {
        String dictKey = DictUtils.getDefaultKey(getSn());

        // The number of valid dictionary entries comes from the info object, and the value is
        // passed through String.valueOf.
        return ShareData.sExtDataManager.setDictValue(dictKey, idx, String.valueOf(dicvalue),
                mInfo.getDictValidNum());
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSetting == null) {
            mDevSetting = new SwitchPanelDevSettingImpl();
        }
        // The handle is reassigned each time, because the cached setting object can outlive a
        // handle change.
        mDevSetting.setHandle(getHandle());
        return mDevSetting;
    }

    @Override
    public ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public boolean isYsSlave() {
        ClibDevDigest digest = getDigest();
        return digest != null && (156 == digest.getExttype() || 180 == digest.getExttype());
    }

    @Override
    public boolean gotoControlPage(Context context, boolean notify) {
        // Returns false and opens nothing when notify is false or the data is not yet valid.
        if (!notify || !checkDataValid()) {
            return false;
        }
        UserAnalysisAgent.Dev.mcbSwitchPanel(context);
        // Forces a fresh dictionary query so the control page shows current road names.
        ShareData.sExtDataManager.forceQueryDict(mInfo);
        // The fragment receives the device handle to identify which panel it controls.
        SimpleActivity.startFragment(context, SwitchPanelTabFragment.class, getHandle());
        return true;
    }

    @Override
    public int getDevAttr() {
        return 3;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Edit is always offered. Open and close are added only when the data is valid, which
        // matches the masks used in doSwipeAction.
        EnhBitSet actions = new EnhBitSet();
        if (checkDataValid()) {
            actions.set(EnhBitSet.ACTION_OPEN);
            actions.set(EnhBitSet.ACTION_CLOSE);
        }
        actions.set(EnhBitSet.ACTION_EDIT);
        return actions;
    }

    @Override
    public int getNameRid() {
        return R.string.swpn_dev_name;
    }

    @Override
    public int getIconRid() {
        return R.drawable.swpn_dev_ic;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.swpn_dev_ic_in_gw;
    }

    @Override
    public int getMajorColorRid() {
        int rid = getCommDevStatusRes(true);
        // A zero resource id means no special status colour, so the main theme colour is used.
        return (rid == 0) ? R.color.comm_main : rid;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        // Priority order: a shared status message, then per-line state circles, then an online
        // text, then a connecting text.
        int rid = getCommDevStatusRes(false);
        if (rid != 0) {
            return new SpannableStringBuilder(context.getString(rid));
        }

        if (checkDataValid()) {
            byte num = getLineNum();
            // A line count outside 1..4 is drawn as 4 circles. For example, a reported 0 or 6 both
            // give 4.
            if (num <= 0 || num > 4) {
                num = 4;
            }
            return StateRoundImageSpan.buildStateRound(context, R.dimen.bsvw_font_big, num, mInfo.mSwitchPanel.getSwitchStatus());
        } else if (isOnline()) {
            return new SpannableStringBuilder(context.getString(R.string.bsvw_comm_online));
        } else {
            return new SpannableStringBuilder(context.getString(R.string.bsvw_comm_connecting));
        }
    }

    public byte getLineNum() {
        // Returns 0 when panel data is missing; callers treat 0 as no lines.
        return mInfo != null && mInfo.mSwitchPanel != null ? mInfo.mSwitchPanel.getLineNum() : 0;
    }

    @Override
    public SpannableStringBuilder getLabelDesc(Context context) {
        int rid = getCommDevStatusRes(false);
        if (rid != 0) {
            return new SpannableStringBuilder(context.getString(rid));
        }

        // Same priority and 1..4 clamp as getMajorDesc, but uses the small circle style and font.
        if (checkDataValid()) {
            byte num = getLineNum();
            if (num <= 0 || num > 4) {
                num = 4;
            }
            return StateRoundImageSpan.buildStateRoundSmall(context, R.dimen.bsvw_font_small, num, mInfo.mSwitchPanel.getSwitchStatus());
        } else if (isOnline()) {
            return new SpannableStringBuilder(ThemeManager.getString(R.string.bsvw_comm_online));
        } else {
            return new SpannableStringBuilder(context.getString(R.string.bsvw_comm_connecting));
        }
    }

    public SwitchPanelInfo getSwitchPanelInfo() {
        return mInfo;
    }

    @Override
    public TimerUiParser getTimerParser() {
        return new SwitchPanelTimerParser();
    }

    private static native int jniSwpnRename(int gwHandle, byte idx, String newName);

    public int getOnOffStat() {
        // Returns the raw switch bitmask, or 0 when data is missing; getSceneData stores this as
        // the "onoff" config.
        return (mInfo != null && mInfo.mSwitchPanel != null)
                ? mInfo.mSwitchPanel.getSwitchStatus() : 0;
    }

    @Override
    public int getMasterHandle() {
        if (mInfo != null && mInfo.mCommonInfo != null) {
            return mInfo.mCommonInfo.mMasterHandle;
        }
        return 0;
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    @Override
    public SceneDevJson getSceneData() {
        // A scene entry needs the master's serial, so no scene data is produced without a master.
        Master master = getMaster();
        if (master == null) {
            return null;
        }

        SceneDevJson sceneData = new SceneDevJson();
        sceneData.setDeviceName("single_line_fire");
        sceneData.setSn(master.getSn(), getSn());
        sceneData.setConfigs(SceneDevJson.buildConfig("onoff", getOnOffStat()));

        return sceneData;
    }

    @Nullable
    @Override
    public String getRoadName(int index) {
        return getLhxName(index);
    }

    @Override
    public void speechControl(@NonNull SpeechData data) {
        int result = -1;

        // Uses the spoken switch path when present, otherwise the first id of the executor data.
        // The value is one-based.
        int lhx = data.hasSwitchPath() ? data.getSwitchPath() : data.getExecutor().getExecuteData().getFirstId();

        if (data.hasAction(ActionType.ACTION_POWER)) {
            // Converts to a zero-based index. Path 1 becomes index 0, and path 0 becomes -1, which
            // selects every line.
            lhx--;
            byte index = (byte) lhx;
            if (index >= 0) {
                // Indexes at or above the line count are not sent, so result stays -1 for that
                // request.
                if (index < getLineNum()) {
                    result = controlSwitchPanel(index, data.getPower());
                }
            } else { // 全部
                // For the all-lines case, builds an all-ones set mask when power is requested on
                // and zero otherwise, then sends it with a zero clear mask.
                byte onOffStat = 0b00000000;
                if (data.getPower()) {
                    onOffStat = (byte) 0b11111111;
                }
                int rs = jniSwpnCtrlWithMask(getHandle(), onOffStat, (byte) 0b00000000);
                result = KitRs.clibRsMap(rs);
            }
            // The result is reported back to the speech data even when it is still -1.
            data.addResult(this, ActionType.ACTION_POWER, result);
        }
    }

    public boolean isSupportRename() {
        return true;
    }

    public boolean isSupportTimer() {
        return mInfo != null && mInfo.mSwitchPanel != null && mInfo.mSwitchPanel.isSupportTimer();
    }

    @NonNull
    public List<String> getRoadNames() {
        List<String> roadNameList = new ArrayList<>();
        // Indexes run from 0 up to the reported line count, matching the keys used by getLhxName.
        for (int index = 0; index < mInfo.mSwitchPanel.getLineNum(); index++) {
            roadNameList.add(getLhxName(index));
        }
        return roadNameList;
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_SWITCH_PANEL;
    }

    @Override
    public void setIndexEnable(int index, boolean enable) {
        if (mInfo != null && mInfo.mSwitchPanel != null) {
            if (enable) {
                // Sets or clears one bit of the cached mask. For example, mask 0b0101 with index 1
                // enabled becomes 0b0111, and index 0 disabled becomes 0b0100.
                mInfo.mSwitchPanel.mOnOffStat = mInfo.mSwitchPanel.mOnOffStat | (0x01 << index);
            } else {
                mInfo.mSwitchPanel.mOnOffStat = mInfo.mSwitchPanel.mOnOffStat & ~(0x01 << index);
            }
        }
    }

    @Override
    public int setName(int index, String name){
        return setLhxName(index, name);
    }

    @Override
    public ClibSwitchPanel getWitchPanel() {
        if (mInfo != null && mInfo.mSwitchPanel != null) {
            return mInfo.mSwitchPanel;
        }
        return null;
    }

    public boolean isSingleLine() {
        // Missing data counts as 0 lines, so only a reported count of exactly 1 returns true.
        return (mInfo != null && mInfo.mSwitchPanel != null
                ? mInfo.mSwitchPanel.getLineNum() : 0) == 1;
    }

    public boolean isIndexSelect(int index) {
        // Delegates to the panel data and returns false when it is missing.
        return mInfo != null && mInfo.mSwitchPanel != null
                && mInfo.mSwitchPanel.isIndexSelect(index);
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.SWITCH_PANEL;
    }
}
