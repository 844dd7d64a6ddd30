/*
 * Device object for one infrared door-sensor slave under a gateway, reading all of its state from
 * the InfrMagnetInfo it was built with. Guard state, door state and interval fall back to false or
 * 0 while sensor data is missing. Guard and interval changes go through jniMacbeeSlaveCommCtrl
 * with an action code and a one-byte argument, and the mapped result is returned. The same state
 * feeds scene export, the list-row text, swipe and voice control, and alarm notifications. The
 * history parser and UI are cached here and shared per handle through HistoryRecordAgent.
 */
package com.galmevo.ifmt.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.R;
import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.TmGHistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdTmGCurveUI;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.TmGMcbHisRecdUIV2Impl;
import com.galmevo.history.data.ClibHisRecdCurveItem;
import com.galmevo.history.data.ClibTmGHisRecdInfo;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.history.ui.CommHistoryRecordFragment;
import com.galmevo.ifmt.data.ClibInfrMagnet;
import com.galmevo.ifmt.data.InfrMagnetInfo;
import com.galmevo.ifmt.dev.impl.IfmtCtrlInterface;
import com.galmevo.ifmt.impl.InfrMagnetHisRecdParser;
import com.galmevo.ifmt.impl.InfrMagnetSettingImpl;
import com.galmevo.ifmt.ui.InfrMagnetTabFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class InfrMagnetSlave extends MacbeeSlave implements SceneDev, TmGHistoryRecordDev,
        IfmtCtrlInterface, CommAlarmNotifyInterface, WuSpeechController {
    /** 动作码: 设防/撤防 */
    private final static byte ACT_COM_DETECTOR_CTRL_DEFENSE = 1;
    /** 动作码: 上报间隔时间 */
    private final static byte ACT_COM_DETECTOR_CTRL_REPORT_FREQ = 2;
    /** 一体化产品子类型 -- 电量 */
    private final static int INFRMAGNET_2IN1_TYPE_BATTARY = 10;
    /** 一体化产品子类型 -- 门磁 */
    private final static int INFRMAGNET_2IN1_TYPE_MENGET = 11;
    /** 一体化产品子类型 -- 人 */
    private final static int INFRMAGNET_2IN1_TYPE_BODY = 14;

    /**
     * The constructor argument, cast; if it is null, every getter returns its default.
     */
    private InfrMagnetInfo mInfo;
    /**
     * Created on first use and then reused.
     */
    private InfrMagnetSettingImpl mDevSetting;

    /**
     * Refilled by jniUpdateHisRecdCurve in getSupportItemTypes; the constructor sets its data type
     * before any use.
     */
    private ClibTmGHisRecdInfo mTmGHisRecdInfo = new ClibTmGHisRecdInfo();
    private IHisRecdParser<ClibTmGHisRecdItem> mHisRecdParser;
    private IHisRecdTmGCurveUI mHisRecdUI;

    public InfrMagnetSlave(DevInfoInterface devInfo) {
        super(devInfo);
        mInfo = (InfrMagnetInfo) devInfo;

        mTmGHisRecdInfo.setDataType(HisRecdDataType.MACBEE_V4);
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public String branchId() {
        // An unbound slave uses a generic unbind branch instead of this device's branch.
        return isUnBound() ? "branch.MacbeeUnbindSlave" : InfrMagnetBranch.sBranchId;
    }

    @Override
    public SceneDevJson getSceneData() {
        // The scene entry needs both the gateway SN and this slave's SN, so without a master none
        // is produced.
        McbGwDev master = getMaster();
        if (master == null) {
            return null;
        }
        SceneDevJson devInfo = new SceneDevJson();
        devInfo.setDeviceName("door_sensor_v2");
        devInfo.setSn(master.getSn(), getSn());

        // The guard state is exported as 1 or 0; missing sensor data exports 0.
        devInfo.setConfigs(SceneDevJson.buildConfig("garrison", mapGuardStateToJson(getGuardState())));
        return devInfo;
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_IFMT;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSetting == null) {
            mDevSetting = new InfrMagnetSettingImpl();
        }
        // The handle is set again on every call, so the reused setting object targets this slave's
        // current handle.
        mDevSetting.setHandle(getHandle());
        return mDevSetting;
    }

    @Override
    public int getIconRid() {
        return com.galmevo.ifmt.R.drawable.ifmt_ic_device;
    }

    @Override
    public int getIconRidInGwPage() {
        return com.galmevo.ifmt.R.drawable.ifmt_ic_device_in_group;
    }

    @Override
    public int getNameRid() {
        return com.galmevo.ifmt.R.string.ifmt_name;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        EnhBitSet enhBitSet = new EnhBitSet();
        // 侧滑菜单: 设防/撤防
        enhBitSet.set(17);
        return enhBitSet;
    }
    @Override
    public int getResetNum() {
        return UiUtils.Dev.getDevResetNum(getHandle());
    }

    @Override
    public int getMajorColorRid() {
        int rid = getCommDevStatusRes(true);
        // A zero resource id means there is no common status colour, so the module's main colour
        // is used.
        return rid == 0 ? com.galmevo.ifmt.R.color.comm_main : rid;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context){
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int stringId = getCommDevStatusRes(false);
        // A common status string is shown on its own; otherwise the text is the door state, two
        // spaces, the infrared label, then the guard text with no space between them.
        if (stringId == 0) {
            stringId = isDoorOpen() ? com.galmevo.ifmt.R.string.ifmt_door_open : com.galmevo.ifmt.R.string.ifmt_door_close;
            builder.append(ThemeManager.getString(stringId));

            builder.append("  ").append(ThemeManager.getString(com.galmevo.ifmt.R.string.ifmt_infr));

            stringId = getGuardState() ? com.galmevo.ifmt.R.string.bsvw_swipe_menu_defence
                    : com.galmevo.ifmt.R.string.bsvw_swipe_menu_offence;
        }
        builder.append(ThemeManager.getString(stringId));
        // The colour comes from the same getCommDevStatusRes check that picked the text.
        builder.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public byte[] getFilterItemTypes() {
        return new byte[0];
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibTmGHisRecdItem hisRecdItem) {
        InfrMagnetTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean pageMustExist) {
        // The analytics event is logged and the page opened only when the page must exist; false
        // is returned either way.
        if (pageMustExist) {
            UserAnalysisAgent.Dev.mcbMul2in1(context);
            InfrMagnetTabFragment.showThisPage(context, getHandle(), false);
        }
        return false;
    }

    @Override
    public int getMasterHandle() {
        return mInfo != null && mInfo.mCommonInfo != null ? mInfo.mCommonInfo.mMasterHandle : 0;
    }

    @Override
    public boolean isSupportHisRecd() {
        return true;
    }

    @Override
    public IHisRecdParser<ClibTmGHisRecdItem> getHisRecdItemParser() {
        // Looks first in this object's cache, then in the agent's per-handle store; only then is a
        // new parser made, and it is saved to the agent so other objects for this handle reuse it.
        if (mHisRecdParser == null) {
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (mHisRecdParser == null) {
                mHisRecdParser = new InfrMagnetHisRecdParser(getHandle());
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        return mHisRecdParser;
    }

    @Override
    public byte[] getSupportItemTypes() {
        List<Byte> itemTypes = new ArrayList<>();
        // A non-zero native result or an empty curve list gives an empty array. Only items marked
        // for server queries are kept, and each mType is narrowed to a byte.
        int rsp = HistoryRecordModule.jniUpdateHisRecdCurve(getHandle(), mTmGHisRecdInfo);
        if (rsp == 0 && !SysUtils.Arrays.isEmpty(mTmGHisRecdInfo.mCurveItems)) {
            for (ClibHisRecdCurveItem item : mTmGHisRecdInfo.mCurveItems) {
                if (item != null && item.isQueryFromServer()) {
                    byte type = (byte) item.mType;
                    itemTypes.add(type);
                }
            }
        }
        return SysUtils.Arrays.toByteArray(itemTypes);
    }

    @Override
    public byte[] getHisRecdItemTypes() {
        return getSupportItemTypes();
    }

    @Override
    public IHisRecdTmGCurveUI getHisRecdUiInterface() {
        if (mHisRecdUI == null) {
            // A stored UI of another kind is not used; a new TmGMcbHisRecdUIV2Impl is created
            // instead and saved to the agent for this handle.
            IHisRecdUI clibUI = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
            if (clibUI instanceof IHisRecdTmGCurveUI) {
                mHisRecdUI = (IHisRecdTmGCurveUI) clibUI;
            }

            if (mHisRecdUI == null) {
                mHisRecdUI = new TmGMcbHisRecdUIV2Impl(getHandle());
                mHisRecdUI.setSaveCount(500);
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdUI);
            }
        }
        return mHisRecdUI;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int action, int arg) {
        // 4: 设防, 8: 撤防
        switch (action) {
            case 4:
                return setGuard(true);
            case 8:
                return setGuard(false);
            default:
                break;
        }
        // Any action other than 4 or 8 returns -2 without sending a command.
        return -2;
    }

    @Override
    public int getDevAttr() {
        return getGuardState() ? 4 : 8;
    }

    private int mapGuardStateToJson(boolean isDefence) {
        return isDefence ? 1 : 0;
    }

    public boolean isClibIfmtOk() {
        // Every sensor getter below depends on this check.
        return mInfo != null && mInfo.mInfrMagnet != null;
    }

    public boolean getGuardState() {
        return isClibIfmtOk() && mInfo.mInfrMagnet.isDefence();
    }

    public boolean isDoorOpen() {
        return isClibIfmtOk() && mInfo.mInfrMagnet.isDoorOpen();
    }

    public int getAlarmIntervalTime() {
        return isClibIfmtOk() ? mInfo.mInfrMagnet.getReportFreq() : 0;
    }

    @Override
    public int setGuard(boolean isGuard) {
        // The argument byte is 1 to guard and 0 to unguard, and clibRsMap maps the native return
        // value.
        return KitRs.clibRsMap(jniMacbeeSlaveCommCtrl(getHandle(),
                (byte) 0, (byte) 0,
                ACT_COM_DETECTOR_CTRL_DEFENSE, (byte) (isGuard ? 1 : 0)));
    }

    public int setIntervalTime(int second) {
        // The interval is sent in 5-second units with integer division, so 60 and 62 seconds both
        // send 12; the quotient is then narrowed to a byte.
        return KitRs.clibRsMap(jniMacbeeSlaveCommCtrl(getHandle(),
                (byte) 0, (byte) 0,
                ACT_COM_DETECTOR_CTRL_REPORT_FREQ,(byte)(second / 5)));
    }

    public boolean isAlarmHasBody() {
        return mInfo != null && mInfo.mCommAlarmInfo
                != null && mInfo.mCommAlarmInfo.mType == INFRMAGNET_2IN1_TYPE_BODY && mInfo.mCommAlarmInfo.mValue == 1;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        String alarmTxt = null;
        // Without alarm info the text stays null, but a notification is still built.
        if (mInfo != null && mInfo.mCommAlarmInfo != null) {
            String devName = UiUtils.Dev.getDevShowName(this);
            alarmTxt = getAlarmMessage(devName, mInfo.mCommAlarmInfo);
        }
        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(alarmTxt)
                .setGotoPage(InfrMagnetTabFragment.class)
                .setGotoPage(CommHistoryRecordFragment.class);
        return builder.create();
    }

    @Override
    public int hasAlarm() {
        int alarm = 0;
        ClibInfrMagnet infrData = getInfrMagnetInfo();
        // Only the value 2, for low battery, is ever set, and only when checkDataValid passes and
        // sensor data exists.
        if (checkDataValid() && infrData != null) {
            alarm |= UiUtils.Dev.isLowPowerAlarm(infrData.getBattery()) ? 2 : 0;
        }
        return alarm;
    }

    public ClibInfrMagnet getInfrMagnetInfo() {
        return mInfo != null ? mInfo.mInfrMagnet : null;
    }

    private String getAlarmMessage(@NonNull String devName, @NonNull ClibMcbCommAlarmInfo alarmInfo) {
        String msg = null;
        // Door alarms choose open or closed text by mValue == 1, and battery alarms give the
        // low-power text. Body alarms give text only for value 1. Other cases return null;
        // otherwise the device name is formatted into the text.
        switch (alarmInfo.mType) {
            case INFRMAGNET_2IN1_TYPE_MENGET:
                msg = ThemeManager.getString(alarmInfo.mValue == 1
                        ? R.string.aicm_com_alarm_open_door : R.string.aicm_com_alarm_close_door);
                break;
            case INFRMAGNET_2IN1_TYPE_BATTARY:
                msg = ThemeManager.getString(R.string.aicm_com_alarm_low_power);
                break;
            case INFRMAGNET_2IN1_TYPE_BODY:
                msg = alarmInfo.mValue == 1 ? ThemeManager.getString(R.string.aicm_com_alarm) : null;
                break;

            default:
                break;
        }
        return msg != null ? SysUtils.Text.format(msg, devName) : null;
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_INFR_MAGN_SENSOR;
    }

    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        // Only security actions are handled; the power value becomes the guard flag, and the
        // result is recorded against this device.
        if (speechData.hasAction(ActionType.ACTION_SECURITY)) {
            int rs = setGuard(speechData.getPower());
            speechData.addResult(this, ActionType.ACTION_SECURITY, rs);
        }
    }
}
