/*
 * Keeps a device's history as an in-memory list, newest first, backed by a local database, and
 * asks the native layer only for records after the newest stored timestamp. startForceQuery
 * registers an event hook and then sends the request. When the hook sees event 4 for this device,
 * procTimestampHisRecd takes the received items, filters them, numbers the new ones, puts them at
 * the front of the list and saves them. stopQuery removes the hook again. Unread counting is not
 * supported.
 */
package com.galmevo.history.api.impl;

import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.history.api.BaseHisRecdUI;
import com.galmevo.history.data.ClibMcbHisRecdInfo;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.history.data.HisReqQueryType;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>传输数据位时间戳的历史记录UI实现类。</p>
 */
public class TimestampHisRecdUIImpl extends BaseHisRecdUI<ClibMcbHisRecdItem> {
    /**
     * Prefix passed to getHookName; stopQuery later removes the hook under the resulting name.
     */
    private static final String HIS_RECD_TIMESTAMP_HOOK_NAME = "history_record_timestamp_hook_";

    /**
     * Index 0 holds the newest item; procTimestampHisRecd reads its newest record from index 0 and
     * inserts new records at the front.
     */
    private List<ClibMcbHisRecdItem> mHistoryList = new ArrayList<>();
    private TimestampHisRecdHook mTimestampHisRecdHook;

    public TimestampHisRecdUIImpl(int handle, HisRecdDataType dataType) {
        super(handle);
        mHisRecdInfo = new ClibMcbHisRecdInfo();
        mHisRecdInfo.setHandle(handle);
        mHisRecdInfo.setDataType(dataType);
        // Loaded from the database only once, here. After that, only procTimestampHisRecd and
        // clearHisItems change the list.
        List<ClibMcbHisRecdItem> tempList = mCommDevDBHisHelper.queryAllHisItems();
        if (tempList != null && tempList.size() > 0) {
            mHistoryList.addAll(tempList);
        }
        // The hook is only created here; it is registered when a query starts.
        mTimestampHisRecdHook = new TimestampHisRecdHook(getHookName(HIS_RECD_TIMESTAMP_HOOK_NAME));
    }


    @Override
    public boolean clearHisItems() {
        // The memory list is emptied before the base clears stored records, so later duplicate
        // checks start from nothing.
        mHistoryList.clear();
        return super.clearHisItems();
    }

    @Override
    public List<ClibMcbHisRecdItem> getAllHisItems() {
        // A copy is returned, so callers cannot change the internal list.
        List<ClibMcbHisRecdItem> tempList = new ArrayList<>(mHistoryList.size());
        tempList.addAll(mHistoryList);
        return tempList;
    }

    @Override
    public int getUnReadCount() {
        return 0;
    }

    @Override
    public boolean clearUnReadCount() {
        return false;
    }

    @Override
    public boolean startForceQuery() {
        // Stays 0 when nothing is stored, so the request starts from timestamp 0.
        int newestTimestamp = 0;
        BaseHisRecdItem lastHisItem = mCommDevDBHisHelper.queryNewestHisItem();
        if (lastHisItem != null) {
            newestTimestamp = lastHisItem.mTimeStamp;
        }
        // The hook is added before the request is sent, so the response event is not missed.
        addProcHook(mTimestampHisRecdHook);
        int ret = KitRs.clibRsMap(HistoryRecordModule.jniCommQueryHistory(mHandle, newestTimestamp, 0, HisReqQueryType.TIMESTAMP.ordinal()));
        Log.History.e("prepare to query history,timestamp : %d.result : %d.", newestTimestamp, ret);
        // The mapped native result is treated as success only when it is 0.
        return ret == 0;
    }

    @Override
    public boolean startSingleQuery() {
        //仅在尚未添加hook时才发起查询
        return !mHasAddHook ? startForceQuery() : false;
    }

    @Override
    public boolean stopQuery() {
        // The hook is removed by the same name it was built with.
        removeProcHook(mTimestampHisRecdHook.name());
        return super.stopQuery();
    }

    /**
     * <p>使用时间戳的方式更新历史记录</p>
     */
    private void procTimestampHisRecd() {
        // Checked first because synchronizing on null would throw.
        if (mHisRecdInfo == null) return;
        synchronized (mHisRecdInfo) {
            Log.History.i("proc timestamp history item." + mHisRecdInfo);
            ClibMcbHisRecdItem[] mcbItems = mHisRecdInfo.takeDevHisItems();
            if (mcbItems != null && mcbItems.length > 0) {
                //临时ID
                int theNewestId = 0;
                //临时时间戳
                int theNewestTimestamp = 0;
                //本地最新的一条记录
                ClibMcbHisRecdItem theNewestItem = null;
                //从本地列表中取最新一条记录的ID和时间戳
                if (mHistoryList != null && !mHistoryList.isEmpty()) {
                    // The first list entry is the newest record, which gives the starting
                    // timestamp and id.
                    theNewestItem = mHistoryList.get(0);
                    theNewestTimestamp = theNewestItem.mTimeStamp;
                    theNewestId = theNewestItem.mIndex;
                }
                List<ClibMcbHisRecdItem> newItemList = new ArrayList<>(mcbItems.length);
                for (ClibMcbHisRecdItem mcbItem : mcbItems) {
                    if (!mcbItem.mValid || mcbItem.mTimeStamp <= 0) {
                        //无效item，不处理。
                        continue;
                    }

                    // Only items newer than the running maximum are kept. For example, with newest
                    // stored timestamp 100 and id 7, incoming 90, 120, 110 give: 90 dropped, 120
                    // kept with id 8, 110 dropped because it is below 120.
                    if (mcbItem.mTimeStamp > theNewestTimestamp) {
                        theNewestTimestamp = mcbItem.mTimeStamp;
                        //Save the fake id
                        mcbItem.mIndex = ++theNewestId;
                        newItemList.add(mcbItem);
                    } else if (mcbItem.mTimeStamp == theNewestTimestamp) {
                        // An item with an equal timestamp is kept only if it differs from the
                        // stored newest item, which filters out a copy of that record.
                        if (!mcbItem.equals(theNewestItem)) {
                            //Save the fake id
                            mcbItem.mIndex = ++theNewestId;
                            newItemList.add(mcbItem);
                        }
                    }
                }
                // New items are gathered oldest first; reversing them before inserting at the
                // front keeps index 0 the newest.
                if (!newItemList.isEmpty()) {
                    //List reverse.
                    Collections.reverse(newItemList);
                    //Save to list.
                    mHistoryList.addAll(0, newItemList);
                    //Save to database.
                    mCommDevDBHisHelper.saveHisRecdItems(newItemList);
                    Log.History.w("add new item to local databases,size = %d.", newItemList.size());
                }
            }
        }
    }


    private class TimestampHisRecdHook extends ClibEventHook {
        private TimestampHisRecdHook(String name) {
            super(name);
            // Listens for event types 4 and 5 on this handle.
            registerCareEvent(mHandle, 4, 5);
        }

        @Override
        public boolean procEvent(int eventType, int devHandle, int arg) {
            // Only event 4 triggers processing, and only after device and history info refresh and
            // the event is confirmed to be for this device. True marks the event as handled, while
            // event 5 falls through to false.
            if (eventType == 4 && updateDevInfo() && mBaseDev != null
                    && mBaseDev.isCareHandle(devHandle) && updateHisInfo()) {
                procTimestampHisRecd();
                return true;
            }
            return false;
        }
    }
}
