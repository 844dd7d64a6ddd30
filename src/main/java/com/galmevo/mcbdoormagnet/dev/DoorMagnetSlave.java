/*
 * Models one door-magnet slave that reads all its state from the DoorMagnetInfo given at
 * construction and sends guard commands through native calls. The guard state drives the device
 * attribute (4 or 8), the offered swipe action (7 or 6), the fallback status text and the scene
 * "garrison" value. ctrlDevAttr, doSwipeAction and speechControl all route back into
 * ctrlGuardState. The history parser and UI are created lazily and cached per handle in
 * HistoryRecordAgent, and the settings object is created lazily.
 */
package com.galmevo.mcbdoormagnet.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.data.ClibMcbAlarmInfo;
import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.alarm.dev.ClibAlarm;
import com.galmevo.alarm.impl.AlarmNotifyInterface;
import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.CommMacbeeV2HisRecdUIImpl;
import com.galmevo.history.api.impl.CommMcbHisRecdUIImpl;
import com.galmevo.history.api.impl.TimestampHisRecdUIImpl;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.mcbdoormagnet.R;
import com.galmevo.mcbdoormagnet.data.ClibAutoGuard;
import com.galmevo.mcbdoormagnet.data.ClibDoorMagnet;
import com.galmevo.mcbdoormagnet.data.DoorMagnetInfo;
import com.galmevo.mcbdoormagnet.impl.DoorMagnetDevSettingImpl;
import com.galmevo.mcbdoormagnet.impl.DoorMagnetHisRecdParser;
import com.galmevo.mcbdoormagnet.ui.DoorMagnetTabFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;

/**
 * <p/>
 * Description : 门磁子设备类。
 * </p>
 */
public class DoorMagnetSlave extends MacbeeSlave
        implements CommAlarmNotifyInterface, AlarmNotifyInterface,
        HistoryRecordDev<ClibMcbHisRecdItem>, IDoorMagnetCtrl, SceneDev,
        WuSpeechController {
    /**
     * Command byte that ctrlGuardState sends to jniMacbeeSlaveCommCtrl, followed by the guard byte
     * 1 or 0.
     */
    private final static byte CMD_CTRL_GUARD = (byte) 0x02;

    // 交互接口
    private DefaultDevSettingImpl mDevSettingImpl;
    private IHisRecdUI<ClibMcbHisRecdItem> mHisRecdUI;
    private IHisRecdParser<ClibMcbHisRecdItem> mHisRecdParser;
    /**
     * Kept as the concrete DoorMagnetInfo so door-magnet and auto-guard fields can be read without
     * casting; it may be null, and the getters check for that.
     */
    private DoorMagnetInfo mInfo;

    public DoorMagnetSlave(DoorMagnetInfo info) {
        super(info);
        this.mDevSettingImpl = null;
        this.mHisRecdParser = null;
        this.mHisRecdUI = null;
        this.mInfo = info;
    }

    /**
     * True only when info, its door-magnet block and that block's validity flag are all present,
     * so guard reads never use an invalid block.
     */
    private boolean isClibDoorMagnetOK() {
        return mInfo != null &&
                mInfo.mDoorMagnet != null &&
                mInfo.mDoorMagnet.isStatValid();
    }

    public boolean isGuardState() {
        if (isClibDoorMagnetOK()) {
            return mInfo.mDoorMagnet.isGuard();
        }
        // Missing or invalid state counts as disarmed, so such a device shows the disarm label and
        // is offered the arm swipe action.
        return false;
    }

    // 当我们需要标记该设备为未绑定设备时，返回未绑定分支的id
    @Override
    public String branchId() {
        return isUnBound() ? "branch.MacbeeUnbindSlave" : DoorMagnetBranchSlave.sBranchId;
    }

    @Override
    public int getNameRid() {
        return R.string.drmg_device_name;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return  McbSlaveType.DOOR_MAGNET;
    }

    @Override
    public int getIconRid() {
        return R.drawable.drmg_dev_icon_door_magnet;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.drmg_dev_icon_in_gw;
    }

    /**
     * Returns 4 when armed and 8 otherwise, and ctrlDevAttr maps these same two values back to
     * true and false, so a value read here can be passed back to restore that state.
     */
    @Override
    public int getDevAttr() {
        // 子设备的布撤防属性与子设备状态直接绑定
        return isGuardState() ? 4 : 8;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // A nonzero resource from the common status lookup (called with false here and with true
        // in getMajorColorRid) takes priority. Only when it is 0 does the text fall back to the
        // armed or disarmed label.
        int descRid = getCommDevStatusRes(false);
        if (descRid == 0) {
            descRid = isGuardState() ? R.string.bsvw_swipe_menu_defence : R.string.bsvw_swipe_menu_offence;
        }
        ssb.append(ThemeManager.getString(descRid));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid()));
        // The span covers the whole text from 0 to its length, and its exclusive bounds keep later
        // insertions at either edge uncolored.
        ssb.setSpan(colorSpan, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public int getMajorColorRid() {
        int rid = getCommDevStatusRes(true);
        // 0 means no status color applies, so comm_main is used.
        rid = rid == 0 ? R.color.comm_main : rid;
        return rid;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        EnhBitSet actions = new EnhBitSet();
        // Guard toggling is offered only while online: an armed device gets action 7 and a
        // disarmed one action 6, which doSwipeAction turns into disarm and arm respectively.
        // Action 17 is set either way.
        if (isOnline()) {
            actions.set(isGuardState() ? 7 : 6);
        }
        actions.set(17);
        return actions;
    }

    @Override
    public ClibDevDigest getDigest() {
        return this.mInfo != null ? this.mInfo.mDigest : null;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return this.mInfo != null ? this.mInfo.mCommonInfo : null;
    }

    @Override
    public int getMasterHandle() {
        // 0 is returned when info or its common block is missing.
        return this.mInfo != null && this.mInfo.mCommonInfo != null ? this.mInfo.mCommonInfo.getMasterHandle() : 0;
    }

    public ClibDoorMagnet getDoorMagnet() {
        return mInfo != null ? mInfo.mDoorMagnet : null;
    }

    public ClibAutoGuard getAutoGuardOn() {
        return mInfo != null ? mInfo.mAutoGuardOn : null;
    }

    public ClibAutoGuard getAutoGuardOff() {
        return mInfo != null ? mInfo.mAutoGuardOff : null;
    }

    public ClibMcbAlarmInfo getAlarmInfo() {
        return mInfo != null ? mInfo.mAlarmInfo : null;
    }

    public ClibMcbCommAlarmInfo getCommAlarmInfo() {
        return mInfo != null ? mInfo.mCommAlarmInfo : null;
    }

    @Override
    public int hasAlarm() {
        int alarmFlag = 0;
        ClibDoorMagnet clibDoorMagnet = getDoorMagnet();
        // Battery checks run only when checkDataValid passes and the door-magnet block exists.
        // Either a low level according to isLowPowerAlarm or the device's own battery warning
        // yields 2; otherwise the result is 0.
        if (checkDataValid() && clibDoorMagnet != null) {
            if (UiUtils.Dev.isLowPowerAlarm(clibDoorMagnet.getBattery())
                    || clibDoorMagnet.isBatteryWarn()) {
                alarmFlag = 2;
            }
        }
        return alarmFlag;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment baseFragment, int devAttr, int attrValue) {
        boolean value;
        switch (devAttr) {
            case 4:
                value = true;
                break;
            case 8:
                value = false;
                break;
            default:
                // Any attribute other than 4 or 8 is rejected with -2 and no command is sent.
                return -2;
        }
        return ctrlGuardState(value);
    }

    private int mapGuardStateToJson(boolean isGuard) {
        // The scene config encodes armed as 1 and disarmed as 0.
        return isGuard ? 1 : 0;
    }

    @Override
    public int ctrlGuardState(boolean isGuard) {
        byte byteGuard = isGuard ? (byte) 1 : (byte) 0;
        // Arming sends CMD_CTRL_GUARD followed by 1, and disarming sends it followed by 0. The raw
        // native result is mapped through KitRs.clibRsMap before it is returned.
        int rs = MacbeeSlave.jniMacbeeSlaveCommCtrl(getHandle(),
                (byte) 0, (byte) 0, CMD_CTRL_GUARD, byteGuard);
        return KitRs.clibRsMap(rs);
    }

    private static native int jniCtrlAutoGuard(int handle, String className,
                                               ClibAutoGuard autoGuard);

    public int ctrlAutoGuard(ClibAutoGuard guard) {
        // The native result is mapped through KitRs.clibRsMap, the same way as for guard commands.
        int rs = jniCtrlAutoGuard(getHandle(),
                JniUtil.toJniClassName(ClibAutoGuard.class), guard);
        return KitRs.clibRsMap(rs);
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int swipeAction) {
        boolean isFortify;
        switch (swipeAction){
            case 6:
                isFortify = true;
                break;
            case 7:
                isFortify = false;
                break;
            default:
                // Every other action, including 17, goes to the superclass handler.
                return super.doSwipeAction(fragment, swipeAction);
        }
        return ctrlGuardState(isFortify);
    }

    @Override
    public NotificationMessage getAlarmNotifyMessage() {
        // When info is absent the message is still built, with null text, and it opens
        // DoorMagnetTabFragment.
        String alarmString = null;
        if (mInfo != null) {
            alarmString = ClibAlarm.getAlarmString(UiUtils.Dev.getDevShowName(this),
                    mInfo.mAlarmInfo);
        }

        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(alarmString).setGotoPage(DoorMagnetTabFragment.class);
        return builder.create();
    }

    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        String alarmString = null;
        if (mInfo != null) {
            // Uses the same pattern as getAlarmNotifyMessage but formats the common alarm block.
            alarmString = ClibAlarm.getCommAlarmString(UiUtils.Dev.getDevShowName(this),
                    mInfo.mCommAlarmInfo);
        }

        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(alarmString)
                .setGotoPage(DoorMagnetTabFragment.class);
        return builder.create();
    }

    // 下面方法为HistoryRecordDev<ClibMcbHisRecdItem>接口

    @Override
    public Class<ClibMcbHisRecdItem> getHisItemClass() {
        return ClibMcbHisRecdItem.class;
    }

    @Override
    public boolean isSupportHisRecd() {
        return true;
    }

    @Override
    public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
        // Lookup order is the cached field, then the agent's per-handle cache, then a new
        // DoorMagnetHisRecdParser. A new parser is saved to the agent so later lookups for this
        // handle find it.
        if (this.mHisRecdParser == null) {
            this.mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(this.getHandle());
            if (this.mHisRecdParser == null) {
                this.mHisRecdParser = new DoorMagnetHisRecdParser();
                HistoryRecordAgent.getInstance().saveHisRecdParser(this.getHandle(), this.mHisRecdParser);
            }
        }

        return this.mHisRecdParser;
    }

    @Override
    public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
        if (this.mHisRecdUI == null) {
            this.mHisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(this.getHandle());
            if (this.mHisRecdUI == null) {
                // MacbeeV2 support takes priority, then history-index support; otherwise the
                // timestamp UI for MCB_DOOR is used, which also covers a null info.
                this.mHisRecdUI =
                        this.mInfo != null && mInfo.isSupportMacbeeV2() ?
                                new CommMacbeeV2HisRecdUIImpl(getHandle()) :
                                this.mInfo != null && mInfo.isSupportHisIndex() ?
                                        new CommMcbHisRecdUIImpl(getHandle()) :
                                        new TimestampHisRecdUIImpl(getHandle(), HisRecdDataType.MCB_DOOR);
                HistoryRecordAgent.getInstance().saveHisRecdUI(this.getHandle(), mHisRecdUI);
            }
        }

        return this.mHisRecdUI;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem clibMcbHisRecdItem) {
        // The record item is ignored; the tab page opens for this handle with true, whereas
        // gotoControlPage passes false.
        DoorMagnetTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }

    // 下面方法为DevSettingInterface接口

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (this.mDevSettingImpl == null) {
            this.mDevSettingImpl = new DoorMagnetDevSettingImpl();
        }

        // The handle is set on every call, not only at creation, so the cached settings object
        // follows the current handle.
        this.mDevSettingImpl.setHandle(this.getHandle());
        return this.mDevSettingImpl;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean chkPwd) {
        // Without chkPwd nothing opens and false is returned. With it, the analysis event is
        // logged before the tab page is shown.
        if (chkPwd) {
            UserAnalysisAgent.Dev.mcbDoorMagnet(context);

            DoorMagnetTabFragment.showThisPage(context, getHandle(), false);
            return true;
        }
        return false;
    }


    @Override
    public SceneDevJson getSceneData() {
        Master master = getMaster();
        // Without a master no serial pair can be set, so no scene data is produced.
        if (master == null) {
            return null;
        }
        SceneDevJson json = new SceneDevJson();
        json.setDeviceName("magnetometer");
        json.setSn(master.getSn(), getSn());
        // 布撤防控制
        json.setConfigs(
                SceneDevJson.buildConfig("garrison", mapGuardStateToJson(isGuardState()))
        );
        return json;
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_MAGNET;
    }

    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        if (speechData.hasAction(ActionType.ACTION_SECURITY)) {
            // The speech power flag serves directly as the guard flag, so true arms and false
            // disarms. The mapped result is recorded under ACTION_SECURITY.
            int error = ctrlGuardState(speechData.getPower());
            speechData.addResult(this, ActionType.ACTION_SECURITY, error);
        }
    }
}
