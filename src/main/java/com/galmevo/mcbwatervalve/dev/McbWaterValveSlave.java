/*
 * Business object for one water valve slave, reading everything from its McbWaterValveInfo: the
 * state in mInfo.mStat drives the status text and colour, swipe actions, device attribute and
 * scene data. Every command goes through McbWaterValveInfo.jniCtrlSimple with an ACT_SF code and
 * this slave's handle, and its native result is passed through KitRs.clibRsMap. History parser and
 * UI objects are cached per object and shared per handle through HistoryRecordAgent. Setting and
 * timer helpers are created once and get the current handle on each call.
 */
package com.galmevo.mcbwatervalve.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.api.Master;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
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
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbwatervalve.R;
import com.galmevo.mcbwatervalve.data.ClibWaterValveStat;
import com.galmevo.mcbwatervalve.data.McbWaterValveInfo;
import com.galmevo.mcbwatervalve.impl.McbWaterValveDevSettingImpl;
import com.galmevo.mcbwatervalve.impl.McbWaterValveHisRecdParser;
import com.galmevo.mcbwatervalve.impl.McbWaterValveTimerExtraImpl;
import com.galmevo.mcbwatervalve.impl.McbWaterValveTimerParser;
import com.galmevo.mcbwatervalve.ui.McbWaterValveTabFragment;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *@class         McbWaterValveSlave
 *@description   水阀业务对象
 */
public class McbWaterValveSlave extends MacbeeSlave
        implements TmGHistoryRecordDev, TimerDev, SceneDev{

    /**
     * Every reader checks this for null, so a slave without info yields null, 0 or off rather than
     * throwing.
     */
    private McbWaterValveInfo mInfo;
    /**
     * One instance is reused; getSwipeActions clears and refills it, so a caller holding an
     * earlier result sees it change.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    private ClibTmGHisRecdInfo mTmGHisRecdInfo = new ClibTmGHisRecdInfo();
    private IHisRecdParser<ClibTmGHisRecdItem> mHisRecdParser;
    private IHisRecdTmGCurveUI mHisRecdTmGUI;
    private DefaultDevSettingImpl mDevSetting = null;
    private TimerExtraInterface mTimerExtraImpl = null;

    public McbWaterValveSlave(McbWaterValveInfo info) {
        super(info);
        this.mInfo = info;
        // The data type and handle must be set before getSupportItemTypes passes this object to
        // jniUpdateHisRecdCurve.
        mTmGHisRecdInfo.setDataType(HisRecdDataType.MACBEE_V4);
        mTmGHisRecdInfo.setHandle(getHandle());
    }

    @Override
    public int getNameRid() {
        return R.string.mwvl_dev_name;
    }

    @Override
    public int getIconRid() {
        return R.drawable.mwvl_dev_icon_water_valve;
    }

    @Override
    public int getResetNum() {
        return UiUtils.Dev.getDevResetNum(getHandle());
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.mwvl_dev_icon_in_gw;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_WATER_VALVE;
    }

    @Override
    public byte[] getFilterItemTypes() {
        return new byte[]{0};
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public int getMajorColorRid() {
        // A nonzero common status resource from MacbeeSlave takes precedence over the default
        // colour.
        int res = getCommDevStatusRes(true);
        if (res == 0) {
            return  R.color.comm_main;
        } else {
            return res;
        }
    }

    /**
     * Uses the common status text when there is one; otherwise open or shutdown from isPowerOn, so
     * a NONE or missing state reads as shutdown. The whole text is coloured with getMajorColorRid.
     */
    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int id = getCommDevStatusRes(false);
        if (id == 0) {
            if (isPowerOn()) {
                id = R.string.bsvw_comm_open;
            } else {
                // 默认显示为关闭状态
                id = R.string.bsvw_comm_shutdown;
            }
        }
        builder.append(ThemeManager.getString(id));

        builder.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    @Nullable
    public ClibWaterValveStat getWaterValveStat() {
        if (mInfo != null) {
            return mInfo.mStat;
        }
        return null;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isSubPage) {
        // The control page is opened only as a sub page; returning false leaves the case to the
        // caller.
        if (isSubPage) {
            McbWaterValveTabFragment.showThisPage(context, getHandle(), false);
            return true;
        }
        return false;
    }

    private boolean isPowerOn() {
        ClibWaterValveStat stat = getWaterValveStat();
        // A missing state counts as off.
        return stat != null && stat.isStateOn();
    }

    @Override
    public String branchId() {
        return McbWaterValveBranchDev.sBranchId;
    }

    @Override
    public int getMasterHandle() {
        // Stays 0 when the info or its common info is missing.
        int masterHandle = 0;
        if (mInfo != null && mInfo.mCommonInfo != null) {
            masterHandle = mInfo.mCommonInfo.mMasterHandle;
        }
        return masterHandle;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        mSwipeBitSet.clear();
        if (checkDataValid()) {
            // 12: 开启, 13: 关闭
            mSwipeBitSet.set(isPowerOn() ? 13 : 12);
        }
        // 17: 刷新
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment curFrag, int actionId) {
        boolean actionOpen = false;
        switch (actionId) {
            case 12:
                actionOpen = true;
                break;
            case 13:
                actionOpen = false;
                break;
            // Every other id, including refresh, goes to MacbeeSlave.
            default:
                return super.doSwipeAction(curFrag, actionId);
        }
        return ctrlWaterValveOnOff(actionOpen);
    }

    @Override
    public int getDevAttr() {
        // The same codes ctrlDevAttr accepts: 1 for on, 2 otherwise, which includes an unknown
        // state.
        return isPowerOn() ? 1 : 2;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment curFrag, int attr, int value) {
        boolean actionOpen;
        switch (attr) {
            case 1:
                actionOpen = true;
                break;
            case 2:
                actionOpen = false;
                break;
            // The value argument is ignored; any attr other than 1 or 2 returns -2 without sending
            // a command.
            default: return -2;
        }
        return ctrlWaterValveOnOff(actionOpen);
    }

    // 控制水阀开关
    public int ctrlWaterValveOnOff(boolean actionOpen) {
        // TYPE_STATE_ON (1) or TYPE_STATE_OFF (2) is widened to int and sent as the value.
        return KitRs.clibRsMap(McbWaterValveInfo.jniCtrlSimple(
                getHandle(), McbWaterValveInfo.ACT_SF_ONOFF,
                actionOpen ? ClibWaterValveStat.TYPE_STATE_ON : ClibWaterValveStat.TYPE_STATE_OFF));
    }

    // 控制水阀供水时间
    public int ctrlWaterValveTime(int waterTime) {
        // The int is passed to native code without a range check, although the matching state
        // fields are shorts.
        return KitRs.clibRsMap(McbWaterValveInfo.jniCtrlSimple(
                getHandle(), McbWaterValveInfo.ACT_SF_WATER_TIME, waterTime));
    }

    // 控制水阀供水时长
    public int ctrlWaterValveOnTime(int onTime) {
        return KitRs.clibRsMap(McbWaterValveInfo.jniCtrlSimple(
                getHandle(), McbWaterValveInfo.ACT_SF_ON_DURATION_TIME, onTime));
    }

    // 控制水阀停止供水时长
    public int ctrlWaterValveOffTime(int offTime) {
        return KitRs.clibRsMap(McbWaterValveInfo.jniCtrlSimple(
                getHandle(), McbWaterValveInfo.ACT_SF_OFF_DURATION_TIME, offTime));
    }

    @Override
    public byte[] getHisRecdItemTypes() {
        // Each call re-runs the native curve query in getSupportItemTypes; nothing is cached.
        return getSupportItemTypes();
    }

    @Override
    public IHisRecdParser<ClibTmGHisRecdItem> getHisRecdItemParser() {
        if (mHisRecdParser == null) {
            // Looks in the agent first, so every slave object with the same handle shares one
            // parser; a new one is created and registered only when none exists.
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());

            if (mHisRecdParser == null) {
                mHisRecdParser = new McbWaterValveHisRecdParser(getHandle());
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        return mHisRecdParser;
    }

    @Override
    public boolean isSupportHisRecd() {
        return mInfo != null && mInfo.isSupportMacbeeV2();
    }

    @Override
    public IHisRecdTmGCurveUI getHisRecdUiInterface() {
        if (mHisRecdTmGUI == null) {
            IHisRecdUI ui = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
            // An existing agent entry is reused only if it is a curve UI; otherwise a new
            // TmGMcbHisRecdUIV2Impl is created and saved under this handle in its place.
            if (ui instanceof IHisRecdTmGCurveUI) {
                mHisRecdTmGUI = (IHisRecdTmGCurveUI) ui;
            }

            if (mHisRecdTmGUI == null) {
                mHisRecdTmGUI = new TmGMcbHisRecdUIV2Impl(getHandle());
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdTmGUI);
            }
        }
        return mHisRecdTmGUI;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibTmGHisRecdItem hisRecd) {
        // The record is not used; the tab page always opens on its history view.
        McbWaterValveTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }

    @Override
    public byte[] getSupportItemTypes() {
        List<Byte> typeList = new ArrayList<>();
        // The native call fills mTmGHisRecdInfo.mCurveItems and returns 0 on success. Null items
        // are skipped and only server-queried items are kept, e.g. items [type 3 from server,
        // null, type 5 local] give {3}. On failure or an empty list the result is an empty array.
        if (HistoryRecordModule.jniUpdateHisRecdCurve(getHandle(), mTmGHisRecdInfo) == 0
                && !SysUtils.Arrays.isEmpty(mTmGHisRecdInfo.mCurveItems)) {
            for (ClibHisRecdCurveItem item : mTmGHisRecdInfo.mCurveItems) {
                if (item == null) {
                    continue;
                }
                if (item.isQueryFromServer()) {
                    typeList.add((byte) item.mType);
                }
            }
        }
        return SysUtils.Arrays.toByteArray(typeList);
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSetting == null) {
            mDevSetting = new McbWaterValveDevSettingImpl();
        }
        // The handle is set on every call, not only when the helper is created.
        mDevSetting.setHandle(getHandle());
        return mDevSetting;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        if (mTimerExtraImpl == null) {
            mTimerExtraImpl = new McbWaterValveTimerExtraImpl();
        }
        mTimerExtraImpl.setHandle(getHandle());
        return mTimerExtraImpl;
    }

    @Override
    public TimerInterface getTimerInterface() {
        if (mInfo != null && mInfo.mTimerInfo != null) {
            // Returns the info's own timer object, not a copy, and writes the handle and
            // period-timer support into it each time; null when there is no timer info.
            mInfo.mTimerInfo.setDevHandle(getHandle());
            mInfo.mTimerInfo.setSupportPeriodTimer(true);
            return mInfo.mTimerInfo;
        }
        return null;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // A new parser is created on each call.
        return new McbWaterValveTimerParser();
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    @Override
    public SceneDevJson getSceneData() {
        Master master = getMaster();
        if (master == null) {
            // Scene data needs the master's serial number, so no master means no data.
            return null;
        }

        SceneDevJson json = new SceneDevJson();
        json.setDeviceName("water_valve");
        json.setSn(master.getSn(), getSn());

        json.setConfigs(SceneDevJson.buildConfig(
                "onoff", mapOnoffToJson(isPowerOn())));
        return json;
    }

    private int mapOnoffToJson(boolean on) {
        // The same 1 and 2 codes as getDevAttr, so an unknown state is stored as 2.
        return on ? 1 : 2;
    }
}
