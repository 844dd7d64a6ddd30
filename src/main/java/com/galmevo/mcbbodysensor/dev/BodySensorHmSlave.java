/*
 * Plain body sensor slave whose history records are ClibMcbHisRecdItem entries. The parser and UI
 * are built lazily: each is first looked up in the shared HistoryRecordAgent cache by device
 * handle, and otherwise created and saved there, so slaves with the same handle share them. The UI
 * kind follows the info flags, and opening a record shows the sensor's alarm tab.
 */
package com.galmevo.mcbbodysensor.dev;

import android.content.Context;

import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.CommMacbeeV2HisRecdUIImpl;
import com.galmevo.history.api.impl.CommMcbHisRecdUIImpl;
import com.galmevo.history.api.impl.TimestampHisRecdUIImpl;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.mcbbodysensor.data.BodySensorInfo;
import com.galmevo.mcbbodysensor.impl.BodySensorHisRecdParser;
import com.galmevo.mcbbodysensor.ui.InductionTabFragment;

/**
 * 人体感应从设备类
 * 
 */
public class BodySensorHmSlave extends BodySensorSlave implements HistoryRecordDev<ClibMcbHisRecdItem> {

    private IHisRecdParser<ClibMcbHisRecdItem> mHisRecdParser;
    private IHisRecdUI<ClibMcbHisRecdItem> mHisRecdUI;

    public BodySensorHmSlave(BodySensorInfo info) {
        super(info);
    }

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
        // After the first call the result is kept on this instance, so later calls skip the agent
        // lookup.
        if (mHisRecdParser == null) {
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (mHisRecdParser == null) {
                mHisRecdParser = new BodySensorHisRecdParser();
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        return mHisRecdParser;
    }

    @Override
    public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {
        if (mHisRecdUI == null) {
            mHisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
            if (mHisRecdUI == null) {
                // 1.针对支持macbee v2版本的历史记录协议的设备，请传入 CommMacbeeV2HisRecdUIImpl
                mHisRecdUI = mInfo != null && mInfo.isSupportMacbeeV2()
                        ? new CommMacbeeV2HisRecdUIImpl(getHandle())
                        // 2.针对支持按索引查询的设备，请传入 CommMcbHisRecdUIImpl
                        : mInfo != null && mInfo.isSupportHisIndex()
                        ? new CommMcbHisRecdUIImpl(getHandle())
                        // 3.针对按照时间戳查询的设备，请传入 TimestampHisRecdUIImpl
                        : new TimestampHisRecdUIImpl(getHandle(), HisRecdDataType.MCB_BODY);
                // Once saved, the choice is fixed for this handle, so later changes to the info
                // flags do not replace the UI.
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdUI);
            }
        }
        return mHisRecdUI;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem item) {
        // 显示人体感应的报警记录Tab
        InductionTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }
}
