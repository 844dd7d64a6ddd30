/*
 * S6 body sensor slave that keeps its history as timed curves. A reused ClibTmGHisRecdInfo, tagged
 * MACBEE_V4 and this handle in the constructor, is refreshed by native code each time the
 * supported item types are asked for. The parser and curve UI are lazily taken from, or stored
 * into, the shared HistoryRecordAgent cache by handle, and the class also supplies icons, the
 * slave type, the reset count and the alarm tab.
 */
package com.galmevo.mcbbodysensor.dev;

import android.content.Context;
import android.support.annotation.NonNull;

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
import com.galmevo.mcbbodysensor.R;
import com.galmevo.mcbbodysensor.data.BodySensorInfo;
import com.galmevo.mcbbodysensor.impl.BodySensorS6HisRecdParser;
import com.galmevo.mcbbodysensor.ui.InductionTabFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class BodySensorS6Slave extends BodySensorSlave implements TmGHistoryRecordDev {
    private IHisRecdTmGCurveUI mHisRecdTmGUI;
    private IHisRecdParser<ClibTmGHisRecdItem> mHisRecdParser;
    /**
     * Reused by every getSupportItemTypes call, which refreshes its curve items each time.
     */
    private ClibTmGHisRecdInfo mTmGHisRecdInfo = new ClibTmGHisRecdInfo();

    public BodySensorS6Slave(BodySensorInfo info) {
        super(info);

        mTmGHisRecdInfo.setDataType(HisRecdDataType.MACBEE_V4);
        // Uses the handle that is available once the parent constructor has run.
        mTmGHisRecdInfo.setHandle(getHandle());
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.BODY_SENSOR_S6;
    }

    @Override
    public IHisRecdParser<ClibTmGHisRecdItem> getHisRecdItemParser() {
        if (mHisRecdParser == null) {
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (mHisRecdParser == null) {
                mHisRecdParser = new BodySensorS6HisRecdParser(getHandle());
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        return mHisRecdParser;
    }

    @Override
    public IHisRecdTmGCurveUI getHisRecdUiInterface() {
        if (mHisRecdTmGUI == null) {
            // A cached UI of another kind is not used; a new curve UI is built and overwrites that
            // cache entry.
            IHisRecdUI ui = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
            if (ui instanceof IHisRecdTmGCurveUI) {
                mHisRecdTmGUI = (IHisRecdTmGCurveUI) ui;
            }
            if (mHisRecdTmGUI == null) {
                mHisRecdTmGUI = new TmGMcbHisRecdUIV2Impl(getHandle());
                // The count is set before caching, so every later holder of this handle gets a UI
                // with 300.
                mHisRecdTmGUI.setSaveCount(300);
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdTmGUI);
            }
        }
        return mHisRecdTmGUI;
    }

    @Override
    public byte[] getHisRecdItemTypes() {
        // Calls into native code on each call, so every call refreshes mTmGHisRecdInfo.
        return getSupportItemTypes();
    }

    @Override
    public byte[] getFilterItemTypes() {
        return new byte[] {0};
    }

    @Override
    public boolean isSupportHisRecd() {
        return true;
    }

    @Override
    public byte[] getSupportItemTypes() {
        List<Byte> support = new ArrayList<>();
        // A nonzero native result or an empty curve list yields an empty array; otherwise only
        // non-null items flagged for server query are kept, each type cast to a byte. For example,
        // items of type 1 (server) and type 2 (not server) give {1}.
        if (HistoryRecordModule.jniUpdateHisRecdCurve(getHandle(), mTmGHisRecdInfo) == 0
                && !SysUtils.Arrays.isEmpty(mTmGHisRecdInfo.mCurveItems)) {
            for (ClibHisRecdCurveItem item : mTmGHisRecdInfo.mCurveItems) {
                if (item != null && item.isQueryFromServer()) {
                    support.add((byte) item.mType);
                }
            }
        }
        return SysUtils.Arrays.toByteArray(support);
    }

    @Override
    public int getIconRid() {
        return R.drawable.bdsr_dev_ic_s6;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.bdsr_dev_ic_s6_in_gw;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibTmGHisRecdItem item) {
        // 显示人体感应的报警记录Tab
        InductionTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }

    @Override
    public int getResetNum() {
        return UiUtils.Dev.getDevResetNum(getHandle());
    }
}
