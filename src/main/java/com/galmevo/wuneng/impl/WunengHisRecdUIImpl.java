/*
 * Fetches history records from a device in batches and stores them in a local database.
 * startForceQuery refreshes the summary info, registers an event hook once and calls
 * startRealQuery. startRealQuery works out the next index from the database's last index and
 * clamps it to the window the device keeps. It then sends a query for up to mMaxQueryCount records
 * and arms a 10-second delay task that retries. When the hook sees event 1242,
 * procWiFiWukongHisRecd numbers the returned items after the last stored index, saves the valid
 * ones, advances the stored index and queries again. Batches therefore chain until the stored
 * index reaches the device's current index, with mHisRecdInfo serving as the lock for both
 * querying and processing.
 */
package com.galmevo.wuneng.impl;

import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.api.BaseHisRecdUI;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.history.data.HisReqQueryType;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wuneng.data.ClibWunengHisRecdInfo;
import com.galmevo.wuneng.data.ClibWunengHisRecdItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 悟能历史记录界面的实现类
 */

public class WunengHisRecdUIImpl extends BaseHisRecdUI<ClibWunengHisRecdItem> {
    private static final int DEF_QUERY_COUNT = 10;
    private static final String HIS_RECD_WIFI_WN_HOOK_NAME = "history_record_wifi_wuneng_hook_";

    public WunengHisRecdUIImpl(int handle) {
        super(handle);
        // The info object is bound to this handle and the WIFI_WN data type before any query runs.
        mHisRecdInfo = new ClibWunengHisRecdInfo();
        mHisRecdInfo.setHandle(handle);
        mHisRecdInfo.setDataType(HisRecdDataType.WIFI_WN);
        // Each request asks for at most 10 records.
        setQueryCount(DEF_QUERY_COUNT);
    }

    /**
     * 当数据回来时处理历史记录逻辑
     */
    private void procWiFiWukongHisRecd() {
        if (mHisRecdInfo == null) return;
        synchronized (mHisRecdInfo) {
            int lastIndex = mCommDevDBHisHelper.getLastIndex();
            Log.History.d("proc his record info, %s,%d.", mHisRecdInfo, lastIndex);

            // A batch is accepted only if its first index is at least lastIndex + 1. For example,
            // with lastIndex 40, a first index of 40 is rejected and 41 is accepted.
            if (mHisRecdInfo == null || mHisRecdInfo.getFirstIndex() < (lastIndex + 1)) {
                Log.History.e("invalid History，lastIndex = %d, %s: ", lastIndex, mHisRecdInfo);
                return;
            }

            ClibWunengHisRecdItem[] hisItems = mHisRecdInfo.takeDevHisItems();
            if (hisItems == null || hisItems.length <= 0) {
                Log.History.e("invalid History，lastIndex = %d, %s: ", lastIndex, mHisRecdInfo);
                return;
            }

            // 为每条记录分配连续的索引，只保留有效记录
            List<ClibWunengHisRecdItem> items = new ArrayList<>();
            for (int i = 0; i < hisItems.length; i++) {
                ClibWunengHisRecdItem item = hisItems[i];
                // Every item takes an index, valid or not, so lastIndex grows by the whole array
                // length. For example, with lastIndex 40 and 10 items of which 3 are invalid, the
                // items get indexes 41–50, 7 are saved and lastIndex becomes 50.
                item.mIndex = ++lastIndex;
                if (item.mValid) {
                    items.add(item);
                }
            }

            // 保存数据到本地数据库
            mCommDevDBHisHelper.saveHisRecdItems(items);
            // The new last index is written only after the items are saved, and the next query
            // starts from it.
            mCommDevDBHisHelper.setLastIndex(lastIndex);
            Log.History.w("add new item to local databases,size = %d,lastIndex = %d.", items.size(), lastIndex);

            // Runs while the lock is still held. Java monitors are reentrant, so the nested
            // synchronized block in startRealQuery does not block.
            startRealQuery();
        }
    }



    /**
     * 开始向设备请求真实的历史记录。
     */
    private boolean startRealQuery() {
        // Returns true only when the query command was sent and mapped to 0.
        if (mHisRecdInfo == null) return false;
        synchronized (mHisRecdInfo) {
            // 首先校准本地数据库里面存的历史记录的索引
            int lastIndex = mCommDevDBHisHelper.getLastIndex();
            Log.History.i("Prepare to check query history, lastIndex = %d, Summary = %s",
                    lastIndex, mHisRecdInfo);

            // 校准将要查询的索引，最小值为当前索引-历史记录最大保留数
            if (mHisRecdInfo.getMaxCount() <= 0) {
                // With no retention limit known, no index window can be computed, so no query is
                // sent.
                return false;
            }

            // For example, with current index 100 and max count 30, a stored lastIndex of 120 or
            // 60 is reset to 70, so the query starts at 71.
            if (lastIndex > mHisRecdInfo.getCurrentIndex()
                    || lastIndex < mHisRecdInfo.getCurrentIndex() - mHisRecdInfo.getMaxCount()) { // 索引错乱
                lastIndex = mHisRecdInfo.getCurrentIndex() - mHisRecdInfo.getMaxCount();
                mCommDevDBHisHelper.setLastIndex(lastIndex);
                Log.History.e("reset The last index to %d.", lastIndex);
            }

            // 看看上次执行查询的时候的索引和本次是否一样，防止重复请求
            if (this.mLastQueryIndex == lastIndex + 1 && !mHasDelayTask)
                return false;

            // 我们想要查询到的索引，比最低最小还比最大还大，那么不查询
            if (lastIndex >= mHisRecdInfo.getCurrentIndex()
                    || lastIndex < mHisRecdInfo.getCurrentIndex() - mHisRecdInfo.getMaxCount()) {
                // Also reached when the stored index has caught up, for example lastIndex 100 with
                // current index 100, so there is nothing new to fetch.
                return false;
            }

            // 向悟空请求历史记录
            int ret = KitRs.clibRsMap(HistoryRecordModule.jniCommQueryHistory(
                    mHandle, lastIndex + 1, mMaxQueryCount, HisReqQueryType.COMM_WIFI.ordinal()));
            Log.History.e("send cmd to query history,cmd : %d, " +
                    "mHasDelayTask : %s, result : %d.", lastIndex + 1, mHasDelayTask, ret);
            if (ret == 0) {
                // Recording the start index lets a later call with the same start be skipped,
                // unless mHasDelayTask is set.
                mLastQueryIndex = lastIndex + 1;

                // 开始延迟任务10s
                startDelayTask(10000L);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void doDelayTask() {
        super.doDelayTask();
        // The delay task re-enters the query, so a request that gets no reply is sent again after
        // 10 seconds.
        startRealQuery();
    }

    @Override
    public boolean startForceQuery() {
        if (updateHisInfo()) {
            if (!mHasAddHook) {
                addProcHook(new WiFiWunengHisRecdHook(getHookName(HIS_RECD_WIFI_WN_HOOK_NAME)));
            }
            // Setting mHasDelayTask bypasses the duplicate-start check, so a forced query is sent
            // again even if the start index has not changed.
            mHasDelayTask = true;
            return startRealQuery();
        }
        return false;
    }

    @Override
    public boolean startSingleQuery() {
        // Once the hook exists, a single query returns false without sending anything.
        if (!mHasAddHook) {
            return startForceQuery();
        }
        return false;
    }

    @Override
    public boolean stopQuery() {
        // The hook is removed before the base class stops, so no later event restarts the query
        // chain.
        removeProcHook(getHookName(HIS_RECD_WIFI_WN_HOOK_NAME));
        return super.stopQuery();
    }

    private class WiFiWunengHisRecdHook extends ClibEventHook {
        private WiFiWunengHisRecdHook(String hookName) {
            super(hookName);
            // The hook name comes from getHookName with this class's prefix.
            registerCareEvent(WunengHisRecdUIImpl.this.mHandle, 1241, 1243);
        }

        @Override
        public boolean procEvent(int event, int handle, int param) {
            boolean result = false;
            switch (event) {
                case 1241:
                    // Clearing mHasDelayTask makes the duplicate-start check apply, so the
                    // refreshed info triggers a query only if the start index differs.
                    if (updateDevInfo() && mBaseDev != null && mBaseDev.isCareHandle(handle)) {
                        if (updateHisInfo()) {
                            mHasDelayTask = false;
                            startRealQuery();
                            result = true;
                        }
                    }
                    break;
                case 1242:
                    // The event counts as handled only when the device and history info both
                    // refresh and the handle belongs to this device.
                    if (updateDevInfo() && mBaseDev != null && mBaseDev.isCareHandle(handle)) {
                        if (updateHisInfo()) {
                            procWiFiWukongHisRecd();
                            result = true;
                        }
                    }
                    break;
            }
            return result;
        }
    }
}
