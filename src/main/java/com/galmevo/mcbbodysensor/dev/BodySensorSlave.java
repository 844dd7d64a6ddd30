/*
 * Represents one low-power body sensor attached to a gateway: it reads arm state, battery,
 * detection count and interval from the BodySensorInfo snapshot in mInfo, and sends commands
 * through jniMacbeeSlaveCommCtrl. That control call takes type code 1 to arm or disarm and type
 * code 2 to set the interval. The arm state read by getGuardState drives the attribute codes, the
 * swipe actions, the scene JSON, the speech result and the status text. Every getter falls back to
 * 0, false or null when mInfo or one of its parts is missing. The settings object is created once
 * and then handed out again on each call.
 */
package com.galmevo.mcbbodysensor.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.dev.ClibAlarm;
import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbbodysensor.R;
import com.galmevo.mcbbodysensor.data.BodySensorInfo;
import com.galmevo.mcbbodysensor.dev.impl.BdsrCtrlInterface;
import com.galmevo.mcbbodysensor.impl.BodySensorSettingImpl;
import com.galmevo.mcbbodysensor.ui.InductionTabFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

/**
 * 低能耗人体传感器
 * Low-power body sensor
 */
public class BodySensorSlave extends MacbeeSlave implements CommAlarmNotifyInterface,
        BdsrCtrlInterface, SceneDev, WuSpeechController {

    /**
     * Control type codes, passed as the fourth argument of jniMacbeeSlaveCommCtrl; setGuard sends
     * 1 and setIntervalTime sends 2.
     */
    private static final byte TYPE_CTRL_GUARD = 1;
    private static final byte TYPE_CTRL_FREQ = 2;

    /**
     * Device state snapshot; every reader below checks it and the part it needs for null before
     * dereferencing.
     */
    protected BodySensorInfo mInfo;

    /**
     * Created on first use by getDevSettingInterface and then reused.
     */
    private BodySensorSettingImpl mDevSetting;

    public BodySensorSlave(BodySensorInfo info) {
        super(info);
        this.mInfo = info;
    }


    @Override
    @NonNull
    public McbSlaveType getSlaveType() {
        return McbSlaveType.BODY_SENSOR;
    }

    /**
     * Returns false on both paths; the induction tab page is opened only when the call comes from
     * the center, after the analytics event is recorded.
     */
    @Override
    public boolean gotoControlPage(Context context, boolean fromCenter) {
        if (!fromCenter) {
            return false;
        }
        UserAnalysisAgent.Dev.mcbBodySensor(context);
        InductionTabFragment.showThisPage(context, getHandle(), false);
        return false;
    }

    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        String message = null;
        // With no info the message stays null, but a notification is still built that targets the
        // induction tab page.
        if (null != mInfo) {
            message = ClibAlarm.getCommAlarmString(UiUtils.Dev.getDevShowName(this),
                    mInfo.mCommAlarmInfo);
        }

        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(message)
                .setGotoPage(InductionTabFragment.class);
        return builder.create();
    }

    /**
     * Returns 2 only when the data is valid and the battery value counts as low; in every other
     * case it returns 0.
     */
    @Override
    public int hasAlarm() {
        if (!checkDataValid()) {
            return 0;
        }

        boolean isLowPowerWarn = UiUtils.Dev.isLowPowerAlarm(getBatteryValue());
        // 低功耗告警
        if (isLowPowerWarn) {
            return 2;
        }
        return 0;
    }

    @Override
    public ClibDevDigest getDigest() {
        return null != mInfo ? mInfo.mDigest : null;
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 when either the info or its common part is missing.
        return (null != mInfo && null != mInfo.mCommonInfo)
                ? mInfo.mCommonInfo.mMasterHandle : 0;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    public BodySensorInfo getBodySensorInfo() {
        return mInfo;
    }

    /**
     * 判断人体传感器数据有效否
     * @return true-有效,false-无效
     */
    public boolean isClibHumanSensorOk() {
        return null != mInfo && null != mInfo.mSensor;
    }

    /**
     * 获取人体传感器电池电量
     * @return 电池电量
     */
    public byte getBatteryValue() {
        // Returns 0 when sensor data is missing.
        return isClibHumanSensorOk() ? mInfo.mSensor.mBattary : 0;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // The handle is set again on every call, so the reused settings object always carries this
        // device's current handle.
        if (null == mDevSetting) {
            mDevSetting = new BodySensorSettingImpl();
        }
        mDevSetting.setHandle(getHandle());
        return mDevSetting;
    }

    @Override
    public int getIconRid() {
        return R.drawable.bdsr_dev_ic;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.bdsr_dev_ic_in_gw;
    }

    @Override
    public int getNameRid() {
        return R.string.bdsr_dev_name;
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    @Override
    public SceneDevJson getSceneData() {
        // Without a master there is no gateway serial to pair with this device's serial, so no
        // scene data is produced.
        McbGwDev master = getMaster();
        if (master == null) {
            return null;
        }

        SceneDevJson sceneDevJson = new SceneDevJson();
        sceneDevJson.setDeviceName("body sensor");
        sceneDevJson.setSn(master.getSn(), getSn());
        // The "garrison" config carries 1 when armed and 0 when disarmed.
        sceneDevJson.setConfigs(SceneDevJson.buildConfig("garrison", mapGuardStateToJson(getGuardState())));

        return sceneDevJson;
    }

    /**
     * Attribute 4 means armed and 8 means disarmed; ctrlDevAttr accepts the same two codes.
     */
    @Override
    public int getDevAttr() {
        return getGuardState() ? 4 : 8;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int value) {
        // Codes other than 4 and 8 change nothing and return -2.
        switch (attr) {
            case 4:
                return setGuard(true);
            case 8:
                return setGuard(false);
            default:
        }
        return -2;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        EnhBitSet swipeActions = new EnhBitSet();
        // Only one action bit, 17, is set.
        swipeActions.set(17);
        return swipeActions;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        // Action 6 arms and 7 disarms; every other action goes to the parent class.
        switch (action) {
            case 6:
                return setGuard(true);
            case 7:
                return setGuard(false);
            default:
        }
        return super.doSwipeAction(fragment, action);
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A nonzero common status string takes priority; otherwise the text shows armed or
        // disarmed, and the whole text is colored with the major color.
        int descRid = getCommDevStatusRes(false);
        if (descRid == 0) {
            descRid = getGuardState() ? R.string.bsvw_swipe_menu_defence
                    : R.string.bsvw_swipe_menu_offence;
        }

        String desc = ThemeManager.getString(descRid);
        builder.append(desc);
        builder.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public int getMajorColorRid() {
        // The same status lookup, asking for a color; it falls back to comm_main when the lookup
        // gives 0.
        int rid = getCommDevStatusRes(true);
        if (rid == 0) {
            rid = R.color.comm_main;
        }
        return rid;
    }

    @Override
    public String branchId() {
        String branchId = null;
        // All unbound devices share the generic unbound-slave branch id.
        if (isUnBound()) {
            branchId = "branch.MacbeeUnbindSlave";
        } else {
            branchId = "branch.BodySensorSlave";
        }
        return branchId;
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_BODYSENSOR;
    }

    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        // Only the security action is handled; the power flag is the arm flag, and the mapped
        // result is recorded whether or not the call succeeded.
        if (speechData.hasAction(ActionType.ACTION_SECURITY)) {
            int rs = setGuard(speechData.getPower());
            speechData.addResult(this, ActionType.ACTION_SECURITY, rs);
        }
    }

    @Override
    public int setGuard(boolean isGuard) {
        // Sends 1 to arm and 0 to disarm; the raw result is mapped by KitRs.clibRsMap.
        return KitRs.clibRsMap(jniMacbeeSlaveCommCtrl(getHandle(), (byte) 0, (byte) 0,
                TYPE_CTRL_GUARD, (byte) (isGuard ? 1 : 0)));
    }

    /**
     * 检测到人体的次数
     * @return 次数
     */
    public int getDetectedCount() {
        return isClibHumanSensorOk() ? mInfo.mSensor.mDetectedCount: 0;
    }

    /**
     * 获取设定的检测人体间隔时间
     * @return 间隔时间，单位秒
     */
    public int getAlarmIntervalTime() {
        // Returns 0 when the info or its alarm time is missing; the settings page shows 0 as 10
        // seconds.
        return (null != mInfo && null != mInfo.mAlarmTime)
                ? mInfo.mAlarmTime.mTimeInterval : 0;
    }

    /**
     * 设置检测人体的间隔时间
     * @param time 间隔时间，单位秒，按每单位5秒下发
     * @return 错误码
     */
    public int setIntervalTime(int time) {
        // Integer division drops any remainder: 45 gives 9 and 12 gives 2.
        byte freq = (byte) (time /5);
        return KitRs.clibRsMap(MacbeeSlave.jniMacbeeSlaveCommCtrl(getHandle(),
                (byte) 0, (byte) 0, TYPE_CTRL_FREQ, freq));
    }

    /**
     * 获取是否布防
     * @return true-布防,false-撤防
     */
    public boolean getGuardState() {
        // Returns false, meaning disarmed, when sensor data is missing.
        return isClibHumanSensorOk() ? mInfo.mSensor.mGuardEnable : false;
    }

    private int mapGuardStateToJson(boolean state) {
        return state ? 1 : 0;
    }

}
