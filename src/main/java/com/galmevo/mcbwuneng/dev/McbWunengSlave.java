package com.galmevo.mcbwuneng.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.helper.WnEquipTypeHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.data.ClibMcbWnElecInfo;
import com.galmevo.mcbwuneng.data.McbWunengInfo;
import com.galmevo.mcbwuneng.impl.McbWnTimerParser;
import com.galmevo.mcbwuneng.impl.McbWunengDevSettingImpl;
import com.galmevo.mcbwuneng.impl.McbWunengTimerExtraImpl;
import com.galmevo.mcbwuneng.ui.McbWnTabFragment;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

public class McbWunengSlave extends MacbeeSlave implements LauncherInterface,
    IMcbWunengCtrl, TimerDev, SceneDev, WuSpeechController {

    /**
     * One instance reused across calls: getSwipeActions clears and refills it each time, so
     * callers should not keep the result between calls.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    /**
     * Created on first use in getDevSettingInterface and kept for later calls.
     */
    private DefaultDevSettingImpl mDevSettingImpl = null;
    private TimerExtraInterface mTimerExtraImpl = null;

    /**
     * Public and shared; every state read here first checks it and its sub-objects for null.
     */
    public McbWunengInfo mInfo;

    /**
     * The first argument receives the device handle; onoff is 1 or 0, and this class always passes
     * 1 for bChangeState.
     */
    private native static int jniCtrlPower(int idx, byte onoff, byte bChangeState);

    private native static int jniQueryElec(int handle);

    public McbWunengSlave(McbWunengInfo info) {
        super(info);
        this.mInfo = info;
    }

    /**
     * Returns 0 when the info or its device data is missing; that 0 then flows into the icon and
     * name lookups and into supportShowPower, where it counts as a type that shows power.
     */
    private byte getDevType() {
        if (mInfo != null && mInfo.mMcbWuneng != null) {
            return mInfo.mMcbWuneng.getDevType();
        }
        return 0;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_WUNENG_86;
    }

    @Override
    public String branchId() {
        // The branch id depends only on whether the device is unbound.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }else {
            return "branch.Wn86BoxDev";
        }
    }

    @Override
    public int getIconRid() {
        // 设备图标第一优先级！
        int rids = WnEquipTypeHelper.getInstance().getEquipDevIconRid(getSn());
        if (rids != 0) {
            return rids;
        }

        // Second step of the fallback: the per-serial lookup returned 0, so look up by device type
        // and drop to the fixed drawable if that is also 0.
        rids = WnEquipTypeHelper.getInstance().getDevTypeIconRid(getDevType());
        if (rids == 0) {
            rids = R.drawable.mbpg_dev_icon_86;
        }
        return rids;
    }

    /**
     * Same three-step fallback as getIconRid, but using the control-page variants of both lookups
     * and a different default drawable.
     */
    public int getDevControlPageIconRid() {
        int rids = WnEquipTypeHelper.getInstance().getEquipIconRid(getSn());
        if (rids != 0) {
            return rids;
        }

        rids = WnEquipTypeHelper.getInstance().getDevTypeIconRidInCtrlPage(getDevType());
        if (rids == 0) {
            rids = R.drawable.bsvw_equip_type_chazuo;
        }
        return rids;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.mbpg_dev_icon_86_gw;
    }

    @Override
    public int getNameRid() {
        // Name lookup follows the same order: equipment type by serial, then device type, then a
        // fixed string.
        int rids = WnEquipTypeHelper.getInstance().getEquipDevNameRid(getSn());
        if (rids != 0) {
            return rids;
        }

        rids = WnEquipTypeHelper.getInstance()
                .getDevTypeNameRid(getDevType());
        if (rids == 0) {
            rids = R.string.mbpg_device_name;
        }
        return rids;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fromPage, int devAttr, int extra) {
        boolean onOff;
        switch (devAttr) {
            case 1:
                onOff = true;
                break;
            case 2:
                onOff = false;
                break;
            default:
                return -2;
        }
        return ctrlPower(onOff);
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if(mDevSettingImpl == null) {
            mDevSettingImpl = new McbWunengDevSettingImpl();
        }
        // The handle is set again on each call, so the cached helper always carries the handle
        // current at that moment.
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        mSwipeBitSet.clear();
        if(isOnline()) {
            // 如果打开,则关闭.如果关闭, 则打开
            mSwipeBitSet.set(isSwitchOpen(0) ? 13 : 12);
        }
        mSwipeBitSet.set(EnhBitSet.ACTION_EDIT);

        return mSwipeBitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment byFragment, int action) {
        boolean onOff = false;
        switch (action){
            case EnhBitSet.ACTION_OPEN:
                onOff = true;
                break;
            case EnhBitSet.ACTION_CLOSE:
                onOff = false;
                break;
            default:
                return super.doSwipeAction(byFragment, action);
        }
        return ctrlPower(onOff);
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    @Override
    public SceneDevJson getSceneData() {
        Master master = getMaster();
        // Returns null with no master, because the scene record needs the master's serial together
        // with this device's serial.
        if (master == null) {
            return null;
        }
        SceneDevJson sceneDevJson = new SceneDevJson();
        sceneDevJson.setDeviceName("mcb_86wuneng");
        sceneDevJson.setSn(master.getSn(), getSn());

        sceneDevJson.setConfigs(
                SceneDevJson.buildConfig(
                        "onoff",
                        mapOnoffToJson(isSwitchOpen(0)))
        );

        return sceneDevJson;
    }

    private int mapOnoffToJson(boolean isSwitchOpen) {
        return isSwitchOpen ? 1 : 0;
    }

    @Override
    public TimerInterface getTimerInterface() {
        // Writes the current handle into the shared timer info before returning it; returns null
        // when there is no timer info.
        if (mInfo != null && mInfo.mMcbTimerInfo != null) {
            mInfo.mMcbTimerInfo.setDevHandle(getHandle());
            return mInfo.mMcbTimerInfo;
        }
        return null;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        if(mTimerExtraImpl == null) {
            mTimerExtraImpl = new McbWunengTimerExtraImpl();
        }
        // Handle set on each call, as in getDevSettingInterface.
        mTimerExtraImpl.setHandle(getHandle());
        return mTimerExtraImpl;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // A new parser is built on every call.
        return new McbWnTimerParser();
    }

    @Override
    public boolean isPowerOn() {
        return isSwitchOpen(0);
    }

    @Override
    public ClibDevDigest getDigest() {
        if (mInfo != null) {
            return mInfo.mDigest;
        }
        return null;
    }

    @Override
    public int getMajorColorRid() {
        // 获取设备通用状态颜色
        int rid = getCommDevStatusRes(true);
        // Falls back to the main color when the common status lookup gives 0.
        if (rid == 0) {
            rid = R.color.comm_main;
        }
        return rid;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder majorDesc = new SpannableStringBuilder();
        // A nonzero common status string takes precedence; only when it is 0 is the text chosen
        // from the line-0 switch state.
        int rid = getCommDevStatusRes(false);
        if (rid == 0) {
            // 这里根据状态填充
            if (isSwitchOpen(0)) {
                rid = R.string.mbpg_power_on;
            } else {
                rid = R.string.mbpg_power_off;
            }
        }
        majorDesc.append(ThemeManager.getString(rid));
        // The color span covers the whole text, so the text is drawn entirely in the color from
        // getMajorColorRid.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                ThemeManager.getColor(getMajorColorRid()));
        majorDesc.setSpan(colorSpan, 0, majorDesc.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return majorDesc;
    }

    @Override
    public void loadLauncher(Context context) {
        gotoControlPage(context, true);
    }

    @Override
    public void createLauncher(@NonNull String name) {
        Master master = UiShareData.sApiFactory.tryGetMaster(this);
        // The master serial is 0 when no master can be found.
        long masterSn = master != null ? master.getSn() : 0;
        LauncherHelper helper = new LauncherHelper(
                name,
                R.drawable.mbpg_ic_launcher_drawable_86,
                new LauncherHelper.Builder()
                        .setDeviceSn(getSn())
                        .setMasterDeviceSn(masterSn));
        LauncherHelper.showCreateToast(helper.create());
    }

    @Override
    public boolean gotoControlPage(Context fromPage, boolean doExt) {
        // With doExt false nothing happens and false is returned; with true it records the
        // analytics event, then opens the tab page with the handle and the power-display flag.
        if (doExt) {
            UserAnalysisAgent.Dev.mcb86Wuneng(fromPage);
            McbWnTabFragment.showThisPage(fromPage, getHandle(), supportShowPower());
            return true;
        }
        return false;
    }

    @Override
    public int getMasterHandle() {
        if (mInfo != null && mInfo.mCommonInfo != null) {
            // Returns 0 when the common info is missing.
            return mInfo.mCommonInfo.getMasterHandle();
        }
        return 0;
    }

    public boolean isSwitchOpen(int line) {
        // The line index is passed straight to isOpen; the result is false whenever any link in
        // the chain is null.
        return mInfo != null && mInfo.mMcbWuneng != null && mInfo.mMcbWuneng.isOpen(line);
    }

    @Override
    public int getDevAttr() {
        // 1 means on and 2 means off, matching what ctrlDevAttr accepts.
        return isSwitchOpen(0) ? 1 : 2;
    }

    @Override
    public int ctrlPower(boolean on) {
        return KitRs.clibRsMap(
                jniCtrlPower(getHandle(), on ? (byte) 0x01 : (byte) 0x00, (byte) 0x01));
    }

    @Override
    @NonNull
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_WUNENG;
    }

    @Override
    public void speechControl(@NonNull SpeechData data) {
        // Only the power action is handled; for any other action no result is added for this
        // device.
        if (data.hasAction(ActionType.ACTION_POWER)) {
            int result = ctrlPower(data.getPower());
            data.addResult(this, ActionType.ACTION_POWER, result);
        }
    }

    public int ctrlQueryElec() {
        // Returns only the mapped status code; the readings themselves are read through
        // getWnElecInfo from the info object.
        return KitRs.clibRsMap(jniQueryElec(getHandle()));
    }

    @Nullable
    public ClibMcbWnElecInfo getWnElecInfo() {
        if (mInfo != null && mInfo.mMcbWuneng != null) {
            // Sets the power-display flag on the object that getElecInfo returns, each time this
            // is called; returns null when the device data is missing.
            ClibMcbWnElecInfo elecInfo = mInfo.mMcbWuneng.getElecInfo();
            if (elecInfo != null) {
                elecInfo.setSupportPower(supportShowPower());
            }
            return elecInfo;
        } else {
            return null;
        }
    }

    /**
     * 是否显示本设备的功率信息。
     */
    private boolean supportShowPower() {
        // Device types 3, 4, 5 and 6 hide power; any other value, including the 0 from missing
        // data, shows it.
        byte type = getDevType();
        return type != 3
                && type != 4
                && type != 5
                && type != 6;
    }
}
