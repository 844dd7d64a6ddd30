/*
 * Drives the incremental download of a device's history records into a local database.
 * startForceQuery registers an event hook and asks the native layer for records after the locally
 * stored last index. When the device announces records, the hook queries again; when records
 * arrive, procWiFiWukongHisRecd stores them, advances the last index and asks for the next batch.
 * A delayed task retries startRealQuery, and both querying and processing lock on mHisRecdInfo so
 * the index check and update stay consistent.
 */
package com.galmevo.wukong.impl;

import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.api.BaseHisRecdUI;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.history.data.HisReqQueryType;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukong.data.ClibWukongHisRecdInfo;
import com.galmevo.wukong.data.ClibWukongHisRecdItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi悟空历史记录界面实现类
 */
public class WukongHisRecdUIImpl extends BaseHisRecdUI<ClibWukongHisRecdItem> {

    /**
     * Prefix passed to getHookName; the resulting name both adds the hook in startForceQuery and
     * removes it in stopQuery.
     */
    private final static String HIS_RECD_WIFI_WK_HOOK_NAME = "history_record_wifi_wukong_hook_";
    // 默认查询历史记录数量
    private final static int DEF_QUERY_COUNT = 10;

    public WukongHisRecdUIImpl(int handle) {
        super(handle);
        mHisRecdInfo = new ClibWukongHisRecdInfo();
        // 设置设备handle
        mHisRecdInfo.setHandle(handle);
        // 数据类型为wifi悟空历史记录（WIFI_WK）
        mHisRecdInfo.setDataType(HisRecdDataType.WIFI_WK);
        // Each native request asks for at most this many records.
        setQueryCount(DEF_QUERY_COUNT);
    }


    /**
     * Returns true only when a request was sent and the mapped result is 0. It returns false when
     * there is no history info, no record count, nothing newer than the local index, or a repeat
     * of the last requested index with no retry pending.
     */
    private boolean startRealQuery() {
        if (mHisRecdInfo == null) {
            return false;
        }
        synchronized (mHisRecdInfo) {
            // 先查看一下上次同步本地数据的最后同步点与本次请求的最后同步点是否一致，如果不一致，则进行修复
            int lastIndex = mCommDevDBHisHelper.getLastIndex();

            Log.History.i("Prepare to check query history, lastIndex = %d, Summary = %s",
                    lastIndex, mHisRecdInfo);
            if (mHisRecdInfo.getMaxCount() > 0) {
                // Clamps the local index into the window the device still holds. Example: with
                // currentIndex 100 and maxCount 50, a stored lastIndex of 30 or 120 is reset to
                // 50, so the query starts at 51.
                if (lastIndex > mHisRecdInfo.getCurrentIndex() || lastIndex < mHisRecdInfo.getCurrentIndex() - mHisRecdInfo.getMaxCount()) {
                    lastIndex = mHisRecdInfo.getCurrentIndex() - mHisRecdInfo.getMaxCount();
                    mCommDevDBHisHelper.setLastIndex(lastIndex);
                    Log.History.e("reset The last index to %d.", lastIndex);
                }
                final int queryIndex = lastIndex + 1;
                // 有大于一条可以查询的历史记录，同时，如果不等于上次请求的索引才需要重新请求
                if ((mLastQueryIndex != queryIndex || mHasDelayTask)
                        && lastIndex < mHisRecdInfo.getCurrentIndex()
                        && lastIndex >= mHisRecdInfo.getCurrentIndex() - mHisRecdInfo.getMaxCount()) {
                    // 查询新的历史记录
                    int result = KitRs.clibRsMap(HistoryRecordModule.jniCommQueryHistory(mHandle,
                            queryIndex, mMaxQueryCount, HisReqQueryType.COMM_WIFI.ordinal()));
                    Log.History.e("send cmd to query history,cmd : %d. result : %d.", queryIndex, result);
                    if (result == 0) {
                        mLastQueryIndex = queryIndex;
                        // 不移除委托任务，等10秒查不到历史记录，再移除委托任务，
                        // 防止查询失败不再重试
                        startDelayTask(10000L);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void doDelayTask() {
        // The base handling runs first, and the query follows regardless of the state it leaves.
        super.doDelayTask();
        // 无论怎么样，都要查询悟空历史记录
        startRealQuery();
    }

    @Override
    public boolean startForceQuery() {
        if (!updateHisInfo()) {
            return false;
        }
        if (!mHasAddHook) {
            addProcHook(new WiFiWukongHisRecdHook(getHookName(HIS_RECD_WIFI_WK_HOOK_NAME)));
        }
        // 请求历史记录时启用委托任务，防止没有历史记录时
        mHasDelayTask = true;
        return startRealQuery();
    }

    @Override
    public boolean startSingleQuery() {
        // Sends only when no hook is registered yet, so a call while a query is already active
        // returns false without sending.
        return !mHasAddHook && startForceQuery();
    }

    @Override
    public boolean stopQuery() {
        removeProcHook(getHookName(HIS_RECD_WIFI_WK_HOOK_NAME));
        return super.stopQuery();
    }

    /**
     * 处理悟空历史记录
     */
    private void procWiFiWukongHisRecd() {
        if (mHisRecdInfo != null) {
            synchronized (mHisRecdInfo) {
                int lastIndex = mCommDevDBHisHelper.getLastIndex();
                Log.History.d("proc his record info, %s,%d.", mHisRecdInfo, lastIndex);
                // A batch is accepted only if it starts after the local last index; otherwise it
                // stays in mHisRecdInfo and is only logged.
                if (mHisRecdInfo != null && mHisRecdInfo.getFirstIndex() >= lastIndex + 1) {
                    ClibWukongHisRecdItem[] hisItems = mHisRecdInfo.takeDevHisItems();
                    if (hisItems != null && hisItems.length > 0) {
                        List<ClibWukongHisRecdItem> addDBList = new ArrayList<>();
                        // 有新的历史记录，存入本地缓存
                        for (int i = 0; i < hisItems.length; i++) {
                            ClibWukongHisRecdItem item = hisItems[i];
                            // Indexes continue from the local last index, one per received record,
                            // and advance for invalid records too, so a skipped record is not
                            // requested again. Example: lastIndex 50 with 10 records gives indexes
                            // 51 to 60 and a new lastIndex of 60.
                            item.mIndex = ++lastIndex;
                            if (item.mValid) {
                                addDBList.add(item);
                            }
                        }
                        mCommDevDBHisHelper.saveHisRecdItems(addDBList);
                        mCommDevDBHisHelper.setLastIndex(lastIndex);
                        Log.History.w("add new item to local databases,size = %d,lastIndex = %d.",
                                addDBList.size(), lastIndex);
                        // 继续查询后续的历史记录
                        startRealQuery();
                        return;
                    }
                }
                Log.History.e("invalid History，lastIndex = %d, %s: ", lastIndex, mHisRecdInfo);
            }
        }
    }

    /**
     * 设备中心事件处理类
     */
    private class WiFiWukongHisRecdHook extends ClibEventHook {

        private WiFiWukongHisRecdHook(String hookName) {
            super(hookName);
            // Subscribes this hook for mHandle with the ids 1241 and 1243, although procEvent acts
            // only on 1241 and 1242.
            registerCareEvent(mHandle, 1241, 1243);
        }

        @Override
        public boolean procEvent(int eventID, int handle, int lparam) {
            switch (eventID) {
                case 1241:
                    // Each branch first refreshes device and history info and checks that the
                    // event belongs to this device; if not, it falls through and returns false.
                    if (updateDevInfo() && mBaseDev != null && mBaseDev.isCareHandle(handle) && updateHisInfo()) {
                        // 收到通知后直接进行查询
                        mHasDelayTask = false;
                        startRealQuery();
                        return true;
                    }
                    break;
                case 1242:
                    if (updateDevInfo() && mBaseDev != null && mBaseDev.isCareHandle(handle) && updateHisInfo()) {
                        // 处理悟空历史数据
                        procWiFiWukongHisRecd();
                        return true;
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    }
}
