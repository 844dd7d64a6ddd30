/*
 * Supplies the linkage entry for the shared history overview screen. initDatas fetches the
 * community interface and stops if there is none. obtainChildItems then builds a list holding at
 * most one HisRecdSetData with title, icon and unread count. When a record exists, the entry also
 * carries the latest record's description and timestamp.
 */
package com.galmevo.lnkg.ui.history;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.HisRecdDev;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.TmGHistoryRecordDev;
import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.ui.CommHistorySetsFragment;
import com.galmevo.history.ui.data.HisRecdSetData;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;

import java.util.ArrayList;
import java.util.List;

public class LnkgHistorySetsFragment extends CommHistorySetsFragment {

    private LnkgCmntyInterface mCmntyInterface;

    @Override
    protected boolean initDatas() {
        mCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        // Without a community interface there is nothing to list, so the page does not initialise.
        if (mCmntyInterface == null) {
            return false;
        }
        return super.initDatas();
    }

    @Override
    protected List<HisRecdSetData> obtainChildItems() {
        HisRecdSetData setData;
        List<HisRecdSetData> arrayList = new ArrayList<>(1);
        // The entry is added only when the interface is a HistoryRecordDev with non-zero handle
        // and id; otherwise an empty list is returned.
        if (mCmntyInterface instanceof HistoryRecordDev
                && mCmntyInterface.getHandle() != 0 && mCmntyInterface.getId() != 0) {
            // A UI registered with the agent for the interface id wins; the interface's own UI is
            // the fallback.
            IHisRecdUI hisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(mCmntyInterface.getId());
            if (hisRecdUI == null) {
                hisRecdUI = ((HistoryRecordDev) mCmntyInterface).getHisRecdUiInterface();
            }
            // A single query is started before the unread count and the last record are read from
            // the same UI object.
            hisRecdUI.startSingleQuery();
            setData = new HisRecdSetData();
            setData.iconRid = R.drawable.lnkg_tab_linkage;
            setData.title = ThemeManager.getString(R.string.lnkg_hisrecd_title);
            setData.unReadCount = hisRecdUI.getUnReadCount();

            BaseHisRecdItem recdItem = hisRecdUI.getLastHisItem();
            setData.hisRecdDev = (HisRecdDev) mCmntyInterface;
            if (recdItem != null) {
                // The parser follows the same order, agent first and then the device's own item
                // parser, and turns the last record into the summary line; the record itself is
                // kept in extraObj.
                IHisRecdParser recdParser = HistoryRecordAgent.getInstance().getHisRecdParser(mCmntyInterface.getId());
                if (recdParser == null) {
                    if (setData.hisRecdDev instanceof HistoryRecordDev) {
                        recdParser = ((HistoryRecordDev) setData.hisRecdDev).getHisRecdItemParser();
                    } else if (setData.hisRecdDev instanceof TmGHistoryRecordDev) {
                        recdParser = ((TmGHistoryRecordDev) setData.hisRecdDev).getHisRecdItemParser();
                    }
                }
                setData.desc = recdParser.parseHisItemDesc(recdItem);
                setData.timestamp = recdItem.mTimeStamp;
                setData.extraObj = recdItem;
            }
            // Clicks on the entry are handled by this fragment.
            setData.mItemClickListener = this;
            arrayList.add(setData);
        }
        return arrayList;
    }
}
