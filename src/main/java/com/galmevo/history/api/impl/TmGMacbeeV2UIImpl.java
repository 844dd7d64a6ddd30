/*
 * Keeps a local database cache of device history records and pulls the missing ones from the
 * device, one record type at a time. Starting a query fills a queue with the supported types and
 * registers an event hook on a shared event-processing thread. It then picks the first queued type
 * that still has an index to read and issues a native query from that index. After that, events
 * drive the loop: one event refreshes the device-side info and stores new records of the current
 * type, and another adds a newly reported type to the queue. A type is dropped, and the next one
 * chosen, when nothing is left to read or several rounds in a row bring nothing new;
 * mCurHandleType, mLastIndex, mQueryTypes and mQueryEmptyCount carry this state between calls.
 */
package com.galmevo.history.api.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.api.BaseHisRecdTmGCurveUI;
import com.galmevo.history.data.ClibHisRecdCurveItem;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.ClibTmGMcbHisRecdInfo;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.history.data.HisReqQueryType;
import com.galmevo.history.storage.HisRecdCurveDBHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class TmGMacbeeV2UIImpl extends BaseHisRecdTmGCurveUI {

    /**
     * Consecutive event rounds with no new record for the current type before that type is
     * abandoned and the next queued type is selected.
     */
    private static final int MAX_QUERY_EMPTY_COUNT = 5;
    /**
     * Sentinel for mCurHandleType meaning no type is being queried; startRealQuery does nothing
     * while it is set.
     */
    private static final byte TYPE_QUERY_ALL = 0;

    /**
     * getHookName appends the handle, so each instance adds and removes its hook under its own
     * name.
     */
    private static final String HIS_RECD_TMG_MCB_V2_HOOK_NAME = "his_recd_tmg_mcb_v2_hook_";

    /** 从数据库缓存的数据集合 */
    private Set<ClibTmGHisRecdItem> mDataSource = new HashSet<>();
    // 设备端的历史记录对象信息
    private ClibTmGMcbHisRecdInfo mTmGHisRecdInfo = new ClibTmGMcbHisRecdInfo();
    private HisRecdCurveDBHelper mDBHisHelper = null;

    /**
     * Start index passed to the native query; set by selectQueryType from checkNeedQueryItems and
     * bumped by one when the empty-round limit is reached.
     */
    private long mLastIndex = 0;
    /**
     * True while the hook is registered; it gates startForceQuery, startSingleQuery, addProcHook
     * and removeProcHook.
     */
    private boolean mHasAddHook = false;
    /** 当前处理的数据类型，只查询一种数据的标识 */
    private byte mCurHandleType = TYPE_QUERY_ALL;
    /** 需要查询的队列 */
    private LinkedList<Byte> mQueryTypes = new LinkedList<>();
    /** 支持查询的类型 */
    private Set<Byte> mSupportQueryTypes = new HashSet<>();

    /**
     * Records asked for per native query; the default of 10 stays only if the cached max save
     * count is not positive.
     */
    private int mMaxQueryCount = 10;
    private int mQueryEmptyCount = 0;

    /**
     * Throws when updateDevInfo fails, so mBaseDev and mTmGHisRecdDev can be used without checks
     * afterwards.
     */
    public TmGMacbeeV2UIImpl(int handle) {
        super(handle);

        if (! updateDevInfo()) {
            throw new IllegalArgumentException("The handle is invalid,not find Dev Or HistoryRecordDev.handle = " + handle);
        }

        mDBHisHelper = new HisRecdCurveDBHelper(mBaseDev.getSn());
        // 初始化当前的数据类型为Macbee V2.
        mTmGHisRecdInfo.setDataType(HisRecdDataType.MACBEE_V2);
        mTmGHisRecdInfo.setHandle(handle);

        // Seeding the set with cached rows lets procMacbeeV2HisRecd skip records already on disk
        // and lets checkNeedQueryItems skip indexes already held.
        List<ClibTmGHisRecdItem> list = mDBHisHelper.queryAllItems();
        if(!SysUtils.Arrays.isEmpty(list)){
            mDataSource.addAll(list);
        }
        // 先将查询的数量设置为与缓存数一致.
        int saveCount = mDBHisHelper.getMaxSaveCount();
        // A count of zero or less is rejected by setQueryCount, leaving the default.
        setQueryCount(saveCount);
    }

    @Override
    public boolean clearHisItems() {
        return mDBHisHelper.deleteAll();
    }

    @Override
    public boolean clearHisItems(int itemHisRecdType) {
        return mDBHisHelper.deleteAll(itemHisRecdType);
    }

    @Override
    public boolean clearUnReadCount() {
        // Marks everything read by storing the newest cached record's timestamp; an empty cache
        // gives false.
        ClibTmGHisRecdItem newestItem = mDBHisHelper.queryNewestItem();
        if(newestItem != null){
            mDBHisHelper.setLastTimeStamp(newestItem.mTimeStamp);
            return true;
        }
        return false;
    }

    @Override
    public List<ClibTmGHisRecdItem> getAllHisItems() {
        List<ClibTmGHisRecdItem> list = mDBHisHelper.queryAllItems();
        // Callers get an empty list rather than null.
        return list == null ? new ArrayList<ClibTmGHisRecdItem>(1): list;
    }

    @Override
    public List<ClibTmGHisRecdItem> getAllHisItems(int itemHisRecdType) {
        List<ClibTmGHisRecdItem> list = mDBHisHelper.queryAllItems(itemHisRecdType);
        return list == null ? new ArrayList<ClibTmGHisRecdItem>(1): list;
    }

    @Override
    public ClibTmGHisRecdItem getLastHisItem() {
        // Restricts the search to the types the device reports, and falls back to the newest
        // record of any type when it reports none.
        byte[] itemHisRecdTypes = mTmGHisRecdDev.getHisRecdItemTypes();
        if(!SysUtils.Arrays.isEmpty(itemHisRecdTypes)){
            List<Byte> list = SysUtils.Arrays.asList(itemHisRecdTypes);
            return mDBHisHelper.queryNewestItem(list);
        }else{
            return mDBHisHelper.queryNewestItem();
        }
    }

    @Override
    public ClibTmGHisRecdItem getLastHisItem(int itemHisRecdType) {
        return mDBHisHelper.queryNewestItem(itemHisRecdType);
    }

    @Override
    public int getUnReadCount() {
        return mDBHisHelper.getUnReadCount();
    }

    @Override
    public boolean setQueryCount(int count) {
        // Zero or negative counts are rejected and the previous value is kept.
        if (count > 0){
            mMaxQueryCount = count;
            return true;
        }else {
            return false;
        }
    }

    @Override
    public boolean setSaveCount(int count) {
        if(count > 0){
            // The save count also becomes the query count, so one query can fill the cache.
            mDBHisHelper.setMaxSaveCount(count);
            setQueryCount(count);
            return true;
        }else {
            return false;
        }
    }

    @Override
    public boolean startForceQuery() {
        // Only a call made while no hook is registered resets the queue and registers the hook;
        // later calls just re-issue the query for the current type. It returns false when no type
        // needs reading.
        if(! mHasAddHook){
            addAllSupportTypes();
            // 添加非阻塞查询的回调.
            addProcHook(new TmGMacbeeV2HisRecdHook(getHookName(HIS_RECD_TMG_MCB_V2_HOOK_NAME)));
        }
        return startRealQuery();
    }

    @Override
    public boolean startSingleQuery() {
        // Refuses, with false, while a query loop already holds the hook.
        if(! mHasAddHook){
            return startForceQuery();
        }
        return false;
    }

    @Override
    public boolean stopQuery() {
        // Turns history show off for every supported type, ignoring the results, then drops the
        // hook and the queue so the next start begins from scratch.
        for(byte type : mSupportQueryTypes){
            int rs = HistoryRecordModule.jniMacbeeV2HistoryShow(mHandle, type, false);
            KitRs.clibRsMap(rs);
        }
        removeProcHook(getHookName(HIS_RECD_TMG_MCB_V2_HOOK_NAME));
        mCurHandleType = TYPE_QUERY_ALL;
        mQueryTypes.clear();
        return true;
    }

    /** 非阻塞的数据回调 */
    private class TmGMacbeeV2HisRecdHook extends ClibEventHook {

        private TmGMacbeeV2HisRecdHook(String hookName) {
            super(hookName);
            // The hook hears these four events for this handle, but procEvent acts only on 1291
            // and 1294 and returns false for the rest.
            registerCareEvent(mHandle, 1294, 1295);
            registerCareEvent(mHandle, 1291, 1292);
        }

        @Override
        public boolean procEvent(int event, int handle, int errno) {
            Log.History.d("Recv TmGMacbeeV2HisRecdHook Event, event = %d, handle = %d, errno = %d.", event, handle, errno);
            switch (event) {
                // Here errno carries a record type. The records are processed only when it equals
                // the current type, the device belongs to this handle, and both info refreshes
                // succeed.
                case 1291:{
                    // 设备端有当前类型的历史记录，更新后进行处理.
                    if(updateDevInfo() && mCurHandleType == errno && mBaseDev != null && mBaseDev.isCareHandle(handle)
                            && updateTmGMcbHisInfo()){
                        procMacbeeV2HisRecd();
                    }else{
                        return false;
                    }
                    break;
                }
                case 1294:{
                    // errno 为新出现的类型，加入查询队列.
                    byte type = (byte) errno;
                    if (!mSupportQueryTypes.contains(type) || mQueryTypes.contains(type)){
                        return false;
                    }
                    mQueryTypes.add(type);
                    if(mCurHandleType == TYPE_QUERY_ALL){
                        selectQueryType();
                        startRealQuery();
                    }
                    break;
                }
                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * 处理从设备获取到的历史记录.
     */
    private void procMacbeeV2HisRecd() {
        if (mTmGHisRecdInfo == null) {
            return;
        }
        // Locks the same object that updateTmGMcbHisInfo fills, so taking the records cannot
        // interleave with a native update.
        synchronized (mTmGHisRecdInfo){
            // 取出上次没处理完的历史记录列表.
            ClibTmGHisRecdItem[] clibHisItems = mTmGHisRecdInfo.takeDevHisItems();
            if (clibHisItems == null || clibHisItems.length <= 0) {
                return;
            }

            List<ClibTmGHisRecdItem> items = new ArrayList<>(clibHisItems.length);
            for (ClibTmGHisRecdItem item : clibHisItems) {
                // 如果item的类型与当前处理的类型不相等,则不做添加.
                if (item.mHisRecdType != mCurHandleType) {
                    continue;
                }
                // 如果时间戳无效或者已包含当前的历史记录则不添加.
                if (item.mTimeStamp <= 0 || mDataSource.contains(item)) {
                    continue;
                }
                items.add(item);
            }

            // 如果记录为空，不做数据库插入操作.
            if (items.isEmpty()) {
                mQueryEmptyCount++;
            } else {
                // Records join mDataSource only after a successful database save, so the set
                // matches the disk; the empty counter resets either way.
                if (mDBHisHelper.saveAllItems(items)) {
                    // 刷新新的数据.
                    mDataSource.addAll(items);
                }
                mQueryEmptyCount = 0;
                Log.History.w("add new item to local databases,size = %d.", items.size());
            }

            // 连续多次查询都没有新的记录，则进行下一个Index的查询.
            if (mQueryEmptyCount >= MAX_QUERY_EMPTY_COUNT) {
                ++mLastIndex;
                selectQueryType();
                startRealQuery();
                Log.History.e("query the type[%d] over max count, lastIndex[%d]: %s", mCurHandleType, mLastIndex, mQueryTypes);
                return;
            }

            // 计算下一次需要查询的index
            int needQueryItemIndex = checkNeedQueryItems(false);
            Log.History.w("check next query index = %d.", needQueryItemIndex);
            if (needQueryItemIndex < 0) {
                selectQueryType();
                startRealQuery();
            }
        }
    }

    /**
     * 从查询集合中删除当前的类型.
     */
    private void removeHandledType(byte type) {
        if (mQueryTypes.isEmpty()) {
            return;
        }
        // Removes every occurrence of the type, not only the first.
        Iterator<Byte> it = mQueryTypes.iterator();
        while (it.hasNext()) {
            Byte next = it.next();
            if (next == type) {
                it.remove();
            }
        }
    }

    /**
     * 添加非阻塞的查询回调代理.
     */
    private boolean addProcHook(@NonNull ClibEventHook hook) {
        if (!mHasAddHook) {
            // The hook lives on the shared dispatcher thread. Any hook with the same name is
            // removed first so it is never registered twice, and a missing thread leaves
            // mHasAddHook false.
            BaseClibEventProc clibEventProc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
            if (clibEventProc != null) {
                clibEventProc.removeEventHook(hook.name());
                clibEventProc.addEventHook(hook);
                mHasAddHook = true;
                return true;
            }
        }
        return false;
    }

    /**
     * 移除非阻塞的查询回调代理.
     */
    private boolean removeProcHook(@NonNull String hookName) {
        if (mHasAddHook) {
            // Returns false when no hook was added or the thread cannot be found, leaving the flag
            // unchanged.
            BaseClibEventProc clibEventProc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
            if (clibEventProc != null) {
                clibEventProc.removeEventHook(hookName);
                mHasAddHook = false;
                return true;
            }
        }
        return false;
    }

    private boolean startRealQuery() {
       // Queries mMaxQueryCount records of the current type from mLastIndex, then enables history
       // show for that type. Only the query result, mapped by KitRs, decides the return value.
       if(mCurHandleType != TYPE_QUERY_ALL){
           int rs = KitRs.clibRsMap(HistoryRecordModule.jniCommQueryHistory(mHandle, (int) mLastIndex, mMaxQueryCount, HisReqQueryType.TMG_MCB_V2.ordinal(), mCurHandleType));
           KitRs.clibRsMap(HistoryRecordModule.jniMacbeeV2HistoryShow(mHandle, mCurHandleType, true));
           Log.History.e("prepare to query history,mCurHandleType : %d, index : %d, mMaxQueryCount : %d, result : %d.", mCurHandleType, mLastIndex, mMaxQueryCount, rs);
           return rs == 0;
       }
        return false;
    }

    private boolean updateTmGMcbHisInfo() {
        synchronized (mTmGHisRecdInfo) {
            // The native call fills mTmGHisRecdInfo for the current type while the lock is held.
            int rs = HistoryRecordModule.jniUpdateTmgMcbHisRecdInfo(mHandle, mCurHandleType,
                    JniUtil.toJniClassName(ClibTmGMcbHisRecdInfo.class), mTmGHisRecdInfo);
            rs = KitRs.clibRsMap(rs);
            Log.History.i("try to update history record info : %s, mCurHandleType = %d, ret = %d.", mTmGHisRecdInfo, mCurHandleType, rs);
            return rs == 0;
        }
    }

    /**
     * 根据index大小找一个新的类型进行查询.
     */
    private void selectQueryType(){
        // Example: with queue [3, 5] and the sentinel current, type 3 is taken and its start index
        // computed. A result of zero or more keeps 3 and resets the empty counter. A result of -1
        // removes 3, resets to the sentinel and recurses to try 5. Entering while a real type is
        // current drops that type first. An empty queue leaves the sentinel.
        if(mQueryTypes.isEmpty()){
            mCurHandleType = TYPE_QUERY_ALL;
            Log.History.i("There is not query type.");
            return;
        }else{
            Log.History.d("mCurHandleType = %d", mCurHandleType);
            if(mCurHandleType == TYPE_QUERY_ALL){
                mCurHandleType = mQueryTypes.get(0);
                mLastIndex = checkNeedQueryItems(true);
                Log.History.w("next query index = %d.", mLastIndex);
                if(mLastIndex >= 0){
                    mQueryEmptyCount = 0;
                    return;
                }
            }
            removeHandledType(mCurHandleType);
            mCurHandleType = TYPE_QUERY_ALL;
            selectQueryType();
        }
    }

    /**
     * 删除重复的数据，检查是否还有新的数据需要查询.
     */
    private int checkNeedQueryItems(boolean isUpdateTmGHisInfo) {
        // 获取TmG历史记录对象信息.
        if(isUpdateTmGHisInfo){
            updateTmGMcbHisInfo();
        }

        // When the device reports no valid curve item for this type, the result is 0, which
        // callers accept as a start index.
        ClibHisRecdCurveItem hisRecdItem = findCurrentRecdCurveItem();
        if (hisRecdItem == null || !hisRecdItem.isValid()) {
            return 0;
        }

        // 获取需要查询的起始index = max(currentIndex - maxCount, 0) + 1.
        int lastNeedReadIndex = Math.max(hisRecdItem.mCurrentIndex - hisRecdItem.mMaxCount, 0) + 1;
        // 将数据集合按类型--> 索引大小进行排序
        List<ClibTmGHisRecdItem> compareItems = new LinkedList<>(mDataSource);
        // Sorting by type and then global index puts the held indexes of the current type in
        // ascending order, which the walk relies on.
        Collections.sort(compareItems, mComparator);

        // 遍历所有数据进行类型筛选，获取lastNeedReadIndex的具体数据在List中的位置
        for (ClibTmGHisRecdItem item : compareItems) {
            if (item.mHisRecdType != mCurHandleType) {
                continue;
            }
            // 如果当前index大于已保存的数据，表明当前index数据需要进行获取
            if (item.mGlobalIndex > lastNeedReadIndex) {
                return lastNeedReadIndex;
            } else if (item.mGlobalIndex == lastNeedReadIndex) {
                // 因为当前数据已经存在，所以需要往后再移一个Index查询.
                lastNeedReadIndex += 1;
                continue;
            } else {
                continue;
            }
        }

        // 表示可以进行查询.
        if(lastNeedReadIndex <= hisRecdItem.mCurrentIndex){
            return lastNeedReadIndex;
        }else{
            return -1;
        }
    }

    /**
     * 从设备端的数组中查找指定类型的RecdCurveItem
     */
    @Nullable
    private ClibHisRecdCurveItem findCurrentRecdCurveItem() {
        if (mTmGHisRecdInfo.mCurveItems != null) {
            // Invalid entries are skipped and the first valid match is used; null comes back when
            // the info holds no items or no match.
            for (ClibHisRecdCurveItem item : mTmGHisRecdInfo.mCurveItems) {
                if (!item.isValid()) {
                    continue;
                }
                if (item.mType == mCurHandleType) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 数据类型的排序规格.
     */
    private Comparator<ClibTmGHisRecdItem> mComparator = new Comparator<ClibTmGHisRecdItem>() {
        @Override
        public int compare(ClibTmGHisRecdItem o1, ClibTmGHisRecdItem o2) {
            // Within one type, records are ordered by the global index difference cast to int;
            // across types, by the difference of the type bytes.
            if (o1.mHisRecdType == o2.mHisRecdType) {
                return (int) (o1.mGlobalIndex - o2.mGlobalIndex);
            } else {
                return o1.mHisRecdType - o2.mHisRecdType;
            }
        }
    };

    /**
     * 添加所有支持的类型，用于开启查询的时候使用.
     */
    private void addAllSupportTypes() {
        // 每次开始查询的时候，重置之前保存的列表.
        mQueryTypes.clear();
        // Every supported type is queued. selectQueryType then picks the first one with something
        // to read, or leaves the sentinel if none has.
        byte[] itemHisRecdTypes = mTmGHisRecdDev.getSupportItemTypes();
        mSupportQueryTypes.addAll(SysUtils.Arrays.asList(itemHisRecdTypes));
        mQueryTypes.addAll(mSupportQueryTypes);
        // 将当前的数据类型重置为TYPE_QUERY_ALL.
        mCurHandleType = TYPE_QUERY_ALL;
        selectQueryType();
    }

    private String getHookName(String name) {
        // The same string is built for adding and for removing, so both calls refer to this
        // instance's hook.
        return name + mHandle;
    }
}
