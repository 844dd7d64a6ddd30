/*
 * Models one power box attached as a slave behind a gateway master. Readings come from
 * mInfo.mState, and each getter returns 0 or false when the info or state is missing. Commands go
 * through static native calls keyed by getHandle(), and their raw results are mapped by
 * KitRs.clibRsMap. Scene data, device attributes and swipe actions all turn power requests into
 * ctrlPower, which sends a relay-control sample. Helper objects are created on first request and
 * cached in fields. The history parser and history UI are also registered with HistoryRecordAgent
 * per handle, so a later slave with the same handle reuses them.
 */
package com.galmevo.mcbwnf1pdx.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.decouple.wnf1.WnF1PdxDev;
import com.galmevo.electric.ElecCtrlInterface;
import com.galmevo.electric.ElectricDev;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.TmGHistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdTmGCurveUI;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.TmGMacbeeV2UIImpl;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.ui.CommHistoryRecordFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbwnf1pdx.R;
import com.galmevo.mcbwnf1pdx.data.ClibWnF1PdxState;
import com.galmevo.mcbwnf1pdx.data.McbWnF1PdxInfo;
import com.galmevo.mcbwnf1pdx.impl.McbWnF1PdxDetailInfoImpl;
import com.galmevo.mcbwnf1pdx.impl.McbWnF1PdxDevSettingImpl;
import com.galmevo.mcbwnf1pdx.impl.McbWnF1PdxElecCtrl;
import com.galmevo.mcbwnf1pdx.impl.McbWnF1PdxElecManager;
import com.galmevo.mcbwnf1pdx.impl.McbWnF1PdxHisRecdParser;
import com.galmevo.mcbwnf1pdx.impl.McbWnF1PdxTimerExtraImpl;
import com.galmevo.mcbwnf1pdx.impl.WnF1PdxAlarm;
import com.galmevo.mcbwnf1pdx.ui.WnF1PdxTabFragment;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.timer.impl.OnOffTimerUiParser;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * WNF1 电源盒子设备
 */
public class McbWnF1PdxSlave extends MacbeeSlave implements CommAlarmNotifyInterface,
        WnF1PdxDev, ElectricDev, TmGHistoryRecordDev, TimerDev, SceneDev {
    /**
     * This is the same object that is passed to the superclass. The constructor does not reject
     * null, which is why every reader checks it first.
     */
    private McbWnF1PdxInfo mInfo;
    private DefaultDevSettingImpl mDevSettingImpl;
    /**
     * One set is reused for every getSwipeActions call, so a set returned earlier changes on the
     * next call.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    private TimerExtraInterface mTimerExtraInterface;
    private McbWnF1PdxDetailInfoImpl mMcbDetailInfoImpl;
    private IHisRecdParser<ClibTmGHisRecdItem> mHisRecdParser;
    private IHisRecdTmGCurveUI mHisRecdTmGUI;
    private McbWnF1PdxElecCtrl mMcbWnF1PdxElecCtrl;

    public McbWnF1PdxSlave(McbWnF1PdxInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    /**
     * Each native takes the device handle and returns a raw library code. The public wrappers
     * below map that code through KitRs.clibRsMap before returning it.
     */
    public static native int jniCtrlF1PdxSample(int handle, byte type, int value);
    private static native int jniCtrlCurrentThreshold(int handle, boolean enable, int value);
    private static native int jniCtrlLoadThreshold(int handle, boolean enable, int value);
    /**
     * The action type and value are passed through unchanged. ctrlPower uses this with the
     * relay-control type and the POWER_ON or POWER_OFF value.
     */
    public int ctrlF1PdxSample(byte type, int value) {
        return KitRs.clibRsMap(jniCtrlF1PdxSample(getHandle(), type, value));
    }
    /**
     * The enable flag and value are sent as given, and the wrapper applies no range check.
     */
    public int ctrlCurrentThreshold(boolean enable, int value) {
        return KitRs.clibRsMap(jniCtrlCurrentThreshold(getHandle(), enable, value));
    }
    public int ctrlLoadThreshold(boolean enable, int value) {
        return KitRs.clibRsMap(jniCtrlLoadThreshold(getHandle(), enable, value));
    }

    @Override
    public float getCurrent() {
        // A missing info or state gives 0, so callers cannot tell a zero reading from no data.
        return mInfo != null && mInfo.mState != null ? mInfo.mState.getCurrent() : 0;
    }

    @Override
    public int getPower() {
        return mInfo != null && mInfo.mState != null ? mInfo.mState.getPower() : 0;
    }

    @Override
    public int getVoltage() {
        return mInfo != null && mInfo.mState != null ? mInfo.mState.getVoltage() : 0;
    }

    @Override
    public int getNameRid() {
        return R.string.wnf1_slave_name;
    }

    @Override
    public int getIconRid() {
        return R.drawable.wnf1_dev_icon_pdx;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.wnf1_dev_icon_in_gw;
    }

    @Override
    public String branchId() {
        // An unbound device uses the generic unbound branch id instead of the power-box branch id.
        return isUnBound() ? "branch.MacbeeUnbindSlave" : "branch.WnF1PdxDev";
    }

    private int mapOnoffToJson(boolean isOpen) {
        return isOpen ? 1 : 0;
    }

    @Override
    public SceneDevJson getSceneData() {
        // The scene serial needs the gateway serial as well as this device's serial, so there is
        // no scene data without a master.
        Master gw = getMaster();
        if (gw == null) {
            return null;
        }

        SceneDevJson json = new SceneDevJson();
        json.setDeviceName("power box");
        json.setSn(gw.getSn(), getSn());
        // The single "onoff" config mirrors the current state, so a box that is on gives 1 and one
        // that is off gives 0.
        json.setConfigs(SceneDevJson.buildConfig("onoff", mapOnoffToJson(isPowerOn())));

        return json;
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    @Override
    public boolean isPowerOn() {
        return mInfo != null && mInfo.mState != null ? mInfo.mState.isPowerOn() : false;
    }

    @Override
    public int ctrlPower(boolean isOpen) {
        // 采样类型 1 = 开关, 值 1 = 开, 2 = 关
        return ctrlF1PdxSample(ClibWnF1PdxState.ACT_F1PDX_RELAY_CTRL,
                isOpen ? ClibWnF1PdxState.POWER_ON : ClibWnF1PdxState.POWER_OFF);
    }

    private int getPowerFactor() {
        return mInfo != null && mInfo.mState != null ? mInfo.mState.getPowerFactor() : 0;
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        // The detail object is built once, but the power factor is copied into it on every call so
        // the cached object shows the current value.
        if (mMcbDetailInfoImpl == null) {
            mMcbDetailInfoImpl = new McbWnF1PdxDetailInfoImpl(this);
        }
        mMcbDetailInfoImpl.setPowerFactor(getPowerFactor());
        return mMcbDetailInfoImpl;
    }

    @Override
    public int getMajorColorRid() {
        int colorRid = getCommDevStatusRes(true);
        // A status resource of 0 means no status color applies, so the comm_main color is used.
        return colorRid == 0 ? R.color.comm_main : colorRid;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSettingImpl == null) {
            // The settings object is built once, and the current handle is set on it again before
            // each return.
            mDevSettingImpl = new McbWnF1PdxDevSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        if (mTimerExtraInterface == null) {
            mTimerExtraInterface = new McbWnF1PdxTimerExtraImpl();
        }
        mTimerExtraInterface.setHandle(getHandle());
        return mTimerExtraInterface;
    }

    @Override
    public TimerInterface getTimerInterface() {
        // Returns null when there is no timer info. Otherwise it stamps the handle into the stored
        // timer info and returns that object itself.
        if (mInfo != null && mInfo.mTimerInfo != null) {
            mInfo.mTimerInfo.setDevHandle(getHandle());
            return mInfo.mTimerInfo;
        }
        return null;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // A new parser is created on each call and is not cached.
        return new OnOffTimerUiParser();
    }

    @Override
    public byte[] getSupportItemTypes() {
        return new byte[]{1, 2};
    }

    @Override
    public byte[] getHisRecdItemTypes() {
        return new byte[]{1};
    }

    @Override
    public IHisRecdParser<ClibTmGHisRecdItem> getHisRecdItemParser() {
        // The lookup order is the cached field, then the agent's parser for this handle, then a
        // new parser. A new parser is stored with the agent so later lookups for the handle find
        // it.
        if (mHisRecdParser == null) {
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (mHisRecdParser == null) {
                mHisRecdParser = new McbWnF1PdxHisRecdParser(getHandle());
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        return mHisRecdParser;
    }

    @Override
    public byte[] getFilterItemTypes() {
        // The type bytes 0, 1 and 2 are collected in a list and converted to a primitive array.
        List<Byte> list = new ArrayList<>();
        list.add((byte) 0);
        list.add((byte) 1);
        list.add((byte) 2);
        return SysUtils.Arrays.toByteArray(list);
    }

    @Override
    public IHisRecdTmGCurveUI getHisRecdUiInterface() {
        if (mHisRecdTmGUI == null) {
            IHisRecdUI ui = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
            // A shared UI for this handle is reused only if it is a curve UI. Any other kind is
            // ignored, and a new one is built below.
            if (ui instanceof IHisRecdTmGCurveUI) {
                mHisRecdTmGUI = (IHisRecdTmGCurveUI) ui;
            }

            if (mHisRecdTmGUI == null) {
                mHisRecdTmGUI = new TmGMacbeeV2UIImpl(getHandle());
                // A new curve UI gets a query count of 366 and a save count of 500 before it is
                // registered with the agent.
                mHisRecdTmGUI.setQueryCount(366);
                mHisRecdTmGUI.setSaveCount(500);
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdTmGUI);
            }
        }
        return mHisRecdTmGUI;
    }

    @Override
    public boolean isSupportHisRecd() {
        return true;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibTmGHisRecdItem nullItem) {
        // The item argument is ignored. The page opens for this handle, and the method reports
        // success without checking the outcome.
        CommHistoryRecordFragment.showThisPage(context, getHandle());
        return true;
    }

    @Override
    public int getResetNum() {
        return UiUtils.Dev.getDevResetNum(getHandle());
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A nonzero status string takes priority. Otherwise the text comes from the state: an on
        // box shows the on text, " | " and the load power. With no state the connecting text is
        // shown.
        int strRid = getCommDevStatusRes(false);
        if (strRid == 0) {
            if (mInfo != null && mInfo.mState != null) {
                if (mInfo.mState.isPowerOn()) {
                    strRid = R.string.wnf1_power_on;
                    builder.append(ThemeManager.getString(strRid))
                            .append(" | ")
                            .append(ThemeManager.getString(R.string.wnf1_load_power,
                                    BsLogicUtils.Business.formatPdxPower(((float) getPower()) / 1000)));
                } else {
                    strRid = R.string.wnf1_power_off;
                    builder.append(ThemeManager.getString(strRid));
                }
            } else {
                strRid = R.string.bsvw_comm_connecting;
                builder.append(ThemeManager.getString(strRid));
            }
        } else {
            builder.append(ThemeManager.getString(strRid));
        }
        // The color span covers the whole text, from 0 to its length, in the same color as
        // getMajorColorRid.
        builder.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    @Nullable
    public NotificationMessage getCommAlarmNotifyMessage() {
        // With no info, msg stays null, and a message is still built with a null text and the tab
        // page as its target.
        String msg = null;
        if (mInfo != null) {
            msg = WnF1PdxAlarm.getCommAlarmString(UiUtils.Dev.getDevShowName(this),
                    mInfo.mCommAlarmInfo);
        }
        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(msg).setGotoPage(WnF1PdxTabFragment.class);
        return builder.create();
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 when there is no common info.
        return mInfo != null && mInfo.mCommonInfo != null ? mInfo.mCommonInfo.mMasterHandle : 0;
    }

    @Override
    public int hasAlarm() {
        // Always reports no alarm.
        return 0;
    }

    // 1 = 开, 2 = 关
    @Override
    public int getDevAttr() {
        return isPowerOn() ? 1 : 2;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment page, int attr, int extra) {
        boolean isOn;
        switch (attr) {
            case 1:
                isOn = true;
                break;
            case 2:
                isOn = false;
                break;
            default:
                // Any attribute other than 1 or 2 returns -2 without sending a command.
                return -2;
        }
        return ctrlPower(isOn);
    }

    @Override
    @NonNull
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_WNF1_PDX;
    }

    @Override
    public boolean isSupportElectric() {
        return true;
    }

    @Override
    public ElecCtrlInterface getElecCtrlInterface() {
        if (mMcbWnF1PdxElecCtrl == null) {
            // The control object is fetched from the manager for the handle at first use and then
            // kept. The handle is not checked again on later calls.
            mMcbWnF1PdxElecCtrl = McbWnF1PdxElecManager.getManager().getAutoElecCtrl(getHandle());
        }
        return mMcbWnF1PdxElecCtrl;
    }

    @Override
    public ElectricInfo getElectricInterface() {
        if (mMcbWnF1PdxElecCtrl == null) {
            mMcbWnF1PdxElecCtrl = McbWnF1PdxElecManager.getManager().getAutoElecCtrl(getHandle());
        }
        // Electric info is refreshed before each read, and this path also creates the control
        // object if getElecCtrlInterface has not run yet.
        mMcbWnF1PdxElecCtrl.refreshElecInfo();
        return mMcbWnF1PdxElecCtrl.getElectricInfo();
    }

    @Nullable
    public ClibWnF1PdxState getF1PdxState() {
        return mInfo == null ? null : mInfo.mState;
    }

    // 12 = 开, 13 = 关, 17 = 进入控制页
    @Override
    public EnhBitSet getSwipeActions() {
        // The set is cleared, and then only the action opposite to the current state is offered,
        // plus 17. A box that is on gives {13, 17}, and one that is off gives {12, 17}.
        mSwipeBitSet.clear();
        mSwipeBitSet.set(isPowerOn() ? 13 : 12);
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment context, int action) {
        boolean isOn;
        switch (action) {
            case 12:
                isOn =  true;
                break;
            case 13:
                isOn = false;
                break;
            default:
                // Every other action, including 17, is handled by the superclass.
                return super.doSwipeAction(context, action);
        }
        return ctrlPower(isOn);
    }

    @Override
    public boolean gotoControlPage(Context context, boolean mainPage) {
        if (mainPage) {
            // The main page opens WnF1PdxTabFragment in SimpleActivity with "bf.k.st" set to true
            // and the device handle. A non-main request returns false and opens nothing.
            Bundle bundle = new Bundle();
            bundle.putBoolean("bf.k.st", true);
            bundle.putInt("bf.k.handle", getHandle());
            SimpleActivity.startFragment(context, WnF1PdxTabFragment.class, bundle);
            return true;
        }
        return false;
    }
}
