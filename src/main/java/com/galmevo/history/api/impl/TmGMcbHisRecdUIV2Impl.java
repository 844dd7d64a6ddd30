/*
 * Pulls per-type history records from a gateway device over JNI calls and stores them in a local
 * database, for one device handle. A query names one record type from a queue, asks the device for
 * its index range, then asks for a batch of records starting after the last stored index, and
 * repeats until that type has nothing new before moving to the next type. Device replies arrive as
 * events on a registered hook, which drives this loop; the hook must be added before the first
 * query, or the replies are never handled. The current type, the last stored index and the
 * expected reply index are shared between the query calls and the event handler.
 */
package com.galmevo.history.api.impl;

import android.support.annotation.NonNull;

import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.api.BaseHisRecdTmGCurveUI;
import com.galmevo.history.data.ClibHisRecdCurveItem;
import com.galmevo.history.data.ClibTmGDataV2Info;
import com.galmevo.history.data.ClibTmGHisRecdInfo;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.ClibTmGMaxV2Info;
import com.galmevo.history.data.ClibTmRDataV2Param;
import com.galmevo.history.data.ClibTmRMaxV2Param;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.history.storage.HisRecdCurveDBHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class TmGMcbHisRecdUIV2Impl extends BaseHisRecdTmGCurveUI {
    /**
     * Number of replies in a row that bring no new records before the loop forces the index
     * forward by one.
     */
    private static final int MAX_QUERY_EMPTY_COUNT = 5;
    private static final String HIS_RECD_TMG_V2_MCB_HOOK_NAME = "history_record_tmg_v2_mcb_hook_";
    /**
     * Type value 0 means no type is being queried, so a new one must be picked from the queue.
     */
    private static final byte TYPE_QUERY_ALL = 0;
    /* 融合网关历史记录条目 */
    private ClibTmGHisRecdInfo mTmGHisRecdInfo = new ClibTmGHisRecdInfo();
    /**
     * Request and reply objects are reused for every JNI call, so each build method overwrites
     * their fields before sending.
     */
    private ClibTmRMaxV2Param mTmRMaxV2Param = new ClibTmRMaxV2Param();
    private ClibTmGMaxV2Info mTmGMaxV2Info = new ClibTmGMaxV2Info();
    private ClibTmRDataV2Param mTmRDataV2Param = new ClibTmRDataV2Param();
    private ClibTmGDataV2Info mTmGDataV2Info = new ClibTmGDataV2Info();
    /**
     * In-memory copy of the stored records, used to skip records the device sends again; it
     * depends on the item's equals and hashCode.
     */
    private Set<ClibTmGHisRecdItem> mDataSource = new HashSet<>();
    // database helper
    private HisRecdCurveDBHelper mDBHisHelper = null;
    // 网关历史记录最后一条索引记录
    private long mLastIndex = 0;
    // 是否已添加底层消息过滤HOOK
    private boolean mHasAddHook = false;
    /**
     * 正在查询的类型；
     * <pre>
     * 有指定待查询类型时，如果查询类型是0，使用查询数组数据并取出一项；
     * 否着查询指定项，不使用查询数组，当前查询类型必须始终保持在查询数组中
     * 0，表示没有查询类型，需重新选择一个查询类型
     * </pre>
     */
    private volatile byte mCurHandleType = TYPE_QUERY_ALL;// 正在查询的类型；
    // 当前查询类型队列
    private final LinkedList<Byte> mQueryTypes = new LinkedList<>();
    // 单次最大查询条数
    private int mMaxQueryCount = 10;
    // 临时保存，在上次最大索引临时保存，再次查询时需要减一，以确保查询从给定数索引开始查起；
    private long mLastQueryIndex = 0;
    // 记录相同条数的次数
    private int mQueryEmptyCount = 0;
    /**
     * Loaded from the database helper at construction and kept in step by setSaveCount; caps how
     * far back a catch-up read may reach.
     */
    private int mMaxSaveCount;


    private TmGMcbV2HisRecdHook mTmGMcbV2HisRecdHook;

    /**
     * 构造函数
     *
     * @param handle 设备句柄
     * @throws IllegalArgumentException 当设备句柄错误时抛出
     */
    public TmGMcbHisRecdUIV2Impl(int handle) {
        super(handle);
        // updateDevInfo must succeed first, because the database helper is keyed by the device
        // serial number from mBaseDev.
        if (!updateDevInfo()) {
            throw new IllegalArgumentException("The handle is invalid,not find Dev Or HistoryRecordDev.handle = " + handle);
        }
        mDBHisHelper = new HisRecdCurveDBHelper(mBaseDev.getSn());

        mTmGHisRecdInfo.setDataType(HisRecdDataType.MACBEE_V4);
        mTmGHisRecdInfo.setHandle(handle);

        mMaxSaveCount = mDBHisHelper.getMaxSaveCount();
        // Seeds the duplicate filter with everything already stored, so records saved before a
        // restart are not saved again.
        List<ClibTmGHisRecdItem> items = mDBHisHelper.queryAllItems();
        if (!SysUtils.Arrays.isEmpty(items)) {
            mDataSource.addAll(items);
        }
        // The hook name ends with the device handle, so each device gets its own hook and
        // re-adding it replaces an older one.
        mTmGMcbV2HisRecdHook = new TmGMcbV2HisRecdHook(getHookName(HIS_RECD_TMG_V2_MCB_HOOK_NAME));
    }

    /**
     * Fills the queue with every type the device supports and, because the current type is reset
     * to 0 first, selectQueryType takes the head of the queue.
     */
    private void addAllSupportTypes() {
        synchronized (mQueryTypes) {
            mQueryTypes.clear();
            mQueryTypes.addAll(SysUtils.Arrays.asList(mTmGHisRecdDev.getSupportItemTypes()));
            mCurHandleType = TYPE_QUERY_ALL;
            selectQueryType();
        }
    }

    /**
     * Index range request for the current type only; mIndexTo is always 0 here, and the reset
     * count comes from the device.
     */
    private void buildTmRMaxV2Param(long indexFrom) {
        mTmRMaxV2Param.mIndexFrom = indexFrom;
        mTmRMaxV2Param.mIndexTo = 0;
        mTmRMaxV2Param.mResetCount = mTmGHisRecdDev.getResetNum();
        mTmRMaxV2Param.mType = new byte[]{mCurHandleType};
    }

    private void buildTmRDataV2Param(int reqCount, long fromIndex) {
        // Direction 1 with mIndex as the first index to read; the reply echoes mIndex, which
        // procTmGDataInfo compares with mLastQueryIndex.
        mTmRDataV2Param.mDir = 1;
        mTmRDataV2Param.mIndex = fromIndex;
        mTmRDataV2Param.mReqCount = reqCount;
        mTmRDataV2Param.mResetCount = mTmGHisRecdDev.getResetNum();
        mTmRDataV2Param.mType = new byte[] { mCurHandleType };
    }

    private boolean updateTmGMaxV2Info() {
        int ret = KitRs.clibRsMap(HistoryRecordModule.jniUpdateTmGMaxV2Info(
                mHandle, JniUtil.toJniClassName(ClibTmGMaxV2Info.class), mTmGMaxV2Info));
        Log.History.i("updateTmGMaxV2Info %s.", mTmGMaxV2Info);
        return ret == 0;
    }

    private boolean updateTmGDataV2Info() {
        // The item array is cleared first, so a failed update cannot leave the previous batch in
        // place to be handled twice.
        mTmGDataV2Info.mItems = null;
        int ret = KitRs.clibRsMap(HistoryRecordModule.jniUpdateTmGDataV2Info(
                mHandle, JniUtil.toJniClassName(ClibTmGDataV2Info.class), mTmGDataV2Info));
        Log.History.i("updateTmGDataV2Info %s.", mTmGDataV2Info);
        return ret == 0;
    }

    private boolean updateSummaryV2Info() {
        return HistoryRecordModule.jniUpdateHisRecdCurve(mHandle, mTmGHisRecdInfo) == 0;
    }

    /**
     * Handles the index range reply. With nothing new it moves to the next type; otherwise it
     * clamps mLastIndex and asks for the next batch. Example: last 3, min 10, max 50, save cap 20,
     * batch 10: last becomes 9, then 50 - 9 = 41 > 20 makes it 29, 21 records remain, 10 are
     * requested from index 30.
     */
    private void procTmGMaxInfo() {
        // Replies for a type other than the current one are ignored.
        if (mTmGMaxV2Info.containType(mCurHandleType)) {
            // 最大索引小于等于最后一个记录的索引，则表示没有新记录
            if (mLastIndex >= mTmGMaxV2Info.mIndexMax) {// 没有数据，选择下一个查询类型
                selectQueryType();
                startRealQuery();
            } else {
                // 判断记录是否被覆盖
                if (mLastIndex < mTmGMaxV2Info.mIndexMin) {
                    // Records below mIndexMin are gone on the device, so reading resumes at the
                    // oldest one still kept.
                    mLastIndex = mTmGMaxV2Info.mIndexMin - 1;// 从最小记录处进行查询
                    Log.History.e("Modify lastIndex to min index : %d.", mLastIndex);
                }
                // 保存堆积的记录，当记录溢出时，进行裁剪
                // 最大索引 - 最后一条记录的索引 是为了保证查询到所有未读数据；
                // 按照上面的判断，最大索引一直大于最后一条记录的索引，这里可以小于；
                // 如果最大索引大于已经保存的历史记录  则只获取最近的历史记录
                if (mTmGMaxV2Info.mIndexMax - mLastIndex > mMaxSaveCount) {
                    // Keeps only the newest mMaxSaveCount records, so the next read starts at max
                    // - cap.
                    mLastIndex = mTmGMaxV2Info.mIndexMax - mMaxSaveCount - 1;
                    Log.History.e("Modify lastIndex to min save index : %d.", mLastIndex);
                }
                long needReadCount = mTmGMaxV2Info.mIndexMax - mLastIndex;
                // 实际查询条数 不能大于最大请求条数
                int reqCount = needReadCount > mMaxQueryCount ? mMaxQueryCount : (int)needReadCount;
                buildTmRDataV2Param(reqCount, mLastIndex + 1);
                Log.History.i("procTmGMaxInfo %s.", mTmRDataV2Param);
                HistoryRecordModule.jniQueryTmGDataV2(mHandle, JniUtil.toJniClassName(ClibTmRDataV2Param.class), mTmRDataV2Param);
                // Stores the start index of this request; only a data reply whose index equals it
                // is accepted.
                mLastQueryIndex = mLastIndex + 1;// 当前查询最大条目索引，必须为下一次的最大索引
            }
        }
    }
    /**
     * Handles a batch reply: stores the records not already known, moves mLastIndex to the newest
     * stored record of this type, then uses the last range info to ask for the next batch.
     */
    private void procTmGDataInfo() {
        // The index check drops replies to older requests, and the type check drops replies for
        // another type.
        if (mTmGDataV2Info.mIndex == mLastQueryIndex
                && mTmGDataV2Info.containType(mCurHandleType) && !SysUtils.Arrays.isEmpty(mTmGDataV2Info.mItems)) {
            List<ClibTmGHisRecdItem> notExistsList = new ArrayList<>();
            for (ClibTmGHisRecdItem item : mTmGDataV2Info.mItems) {
                if (!mDataSource.contains(item)) {
                    notExistsList.add(item);
                }
            }
            if (!SysUtils.Arrays.isEmpty(notExistsList)) {
                // Items join the in-memory set only after the database save succeeds, so a failed
                // save is retried on a later batch.
                if (mDBHisHelper.saveAllItems(notExistsList)) {
                    mDataSource.addAll(notExistsList);
                }
                // The database, not the batch, decides the new last index, because the batch need
                // not be sorted.
                ClibTmGHisRecdItem item = mDBHisHelper.queryNewestItem(mCurHandleType);
                if (item != null) {
                    mLastIndex = item.mGlobalIndex;
                    // Set to last - 1 so it cannot equal the start index of the next request (last
                    // + 1) until procTmGMaxInfo sets it again.
                    mLastQueryIndex = mLastIndex - 1;// 临时保存，待下次查询时，以确保从该索引处开始查询
                }
                mQueryEmptyCount = 0;
            } else {
                mQueryEmptyCount ++;
            }
            // Example: five batches in a row that hold only known records push mLastIndex up by
            // one and ask for a new index range, so reading moves past the repeated records.
            if (mQueryEmptyCount >= MAX_QUERY_EMPTY_COUNT) {
                mLastIndex += 1; // 强制加一，以查询后面的数据 避免有数据缺漏
                startRealQuery();
                Log.History.e("query the type[%d] over max count, lastIndex[%d]: %s",
                        mCurHandleType, mLastIndex, mQueryTypes);
            } else {
                // Reuses the range info already held, with no new device round trip, to send the
                // next batch request.
                procTmGMaxInfo();// 更新完成 再查询最大索引
            }
        }
    }

    /**
     * Turns device events into steps of the query loop: a curve change adds a type, a range reply
     * goes to procTmGMaxInfo, and a data reply goes to procTmGDataInfo. procEvent returns false
     * when the device lookup or the update fails, and for any other code.
     */
    private class TmGMcbV2HisRecdHook extends ClibEventHook {

        private TmGMcbV2HisRecdHook(String name) {
            super(name);
            registerCareEvent(mHandle, 1294, 1295);
            registerCareEvent(mHandle, 2407, 2411);
        }

        @Override
        public boolean procEvent(int msgcode, int handle, int param) {
            boolean eat = true;
            switch (msgcode) {
                // 历史记录曲线变化
                case 1294: {
                    // Handles the event only when the device is found and it cares about this
                    // handle.
                    if (updateDevInfo() && mBaseDev != null && mBaseDev.isCareHandle(mHandle)) {
                        if (updateSummaryV2Info()) {
                            ClibHisRecdCurveItem[] curveItems = mTmGHisRecdInfo.mCurveItems;
                            // param is used as an index into the curve items and must be between 1
                            // and length - 1; the curve must be valid and read from the server.
                            if (!SysUtils.Arrays.isEmpty(curveItems) && param > 0
                                    && param < curveItems.length && curveItems[param] != null
                                    && curveItems[param].isValid() && curveItems[param].isQueryFromServer()) {
                                ClibHisRecdCurveItem curveItem = curveItems[param];
                                // With no stored record the last index counts as 0, so any
                                // positive current index starts a query.
                                ClibTmGHisRecdItem recdItem = mDBHisHelper.queryNewestItem(curveItem.mType);
                                // 当索引递增时才进行记录查询
                                if ((recdItem != null ? recdItem.mGlobalIndex : 0) < curveItem.mCurrentIndex) {
                                    synchronized (mQueryTypes) {
                                        mQueryTypes.add(Byte.valueOf((byte) curveItem.mType));
                                        // If a type is already being read, the added type just
                                        // waits in the queue.
                                        if (mCurHandleType == TYPE_QUERY_ALL) { // 当前查询是查询全部的类型，使用给定类型进行查询
                                            selectQueryType();
                                        }
                                    }
                                    startRealQuery();
                                }
                            }
                        }
                    } else {
                        eat = false;
                    }
                    break;
                }
                // 最大索引信息变化
                case 2407: {
                    // The range info is refreshed from the device before it is handled.
                    if (updateDevInfo() && mBaseDev != null && mBaseDev.isCareHandle(mHandle)
                            && updateTmGMaxV2Info()) {// 先查询数据info，根据返回值再发塞查询
                        procTmGMaxInfo();
                    } else {
                        eat = false;
                    }
                    break;
                }
                // 记录数据变化
                case 2409: {
                    if (updateDevInfo() && mBaseDev != null && mBaseDev.isCareHandle(mHandle)
                            && updateTmGDataV2Info()) {
                        procTmGDataInfo();// 先查询数据info，根据返回值再发塞查询
                    } else {
                        eat = false;
                    }
                    break;
                }
                default:
                    eat = false;
                    break;
            }
            return eat;
        }
    }

    private String getHookName(String tag) {
        return tag + mHandle;
    }

    /**
     * Returns true only when the hook is newly added; any hook with the same name is removed
     * first, so a second copy is never registered.
     */
    private boolean addProcHook(@NonNull ClibEventHook hook) {
        if (!mHasAddHook) {
            BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
            if (proc != null) {
                proc.removeEventHook(hook.name());
                proc.addEventHook(hook);
                mHasAddHook = true;
                return true;
            }
        }
        return false;
    }

    /**
     * mHasAddHook is cleared only when the event thread is found, so a failed removal leaves the
     * state unchanged.
     */
    private boolean removeProcHook(@NonNull String hookName) {
        if (mHasAddHook) {
            BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
            if (proc != null) {
                proc.removeEventHook(hookName);
                mHasAddHook = false;
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every copy of the type, since event 1294 may add the same type more than once.
     */
    private void removeHandledType(byte type) {
        synchronized (mQueryTypes) {
            if (mQueryTypes.isEmpty()) {
                return;
            }
            Iterator<Byte> iterator = mQueryTypes.iterator();
            while (iterator.hasNext()) {
                Byte item = iterator.next();
                if (item == type) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Picks the type to read next. If a type is set, it is removed from the queue, the current
     * type is reset to 0 and the method calls itself once, which then picks the new head.
     */
    private void selectQueryType() {
        synchronized (mQueryTypes) {
            if (mQueryTypes.isEmpty()) {
                mCurHandleType = TYPE_QUERY_ALL;
                Log.History.i("There is not query type.");
                return ;
            }
            Log.History.d("mCurHandleType = %d", mCurHandleType);
            if (mCurHandleType == TYPE_QUERY_ALL) {
                // Reading the new type resumes after its newest stored record, or from 0 when none
                // is stored.
                mCurHandleType = mQueryTypes.get(0);
                ClibTmGHisRecdItem recdItem = mDBHisHelper.queryNewestItem(mCurHandleType);
                mLastIndex = recdItem != null ? recdItem.mGlobalIndex : 0;
                mLastQueryIndex = mLastIndex - 1;
                mQueryEmptyCount = 0;
            } else {
                removeHandledType(mCurHandleType);
                mCurHandleType = TYPE_QUERY_ALL;
                selectQueryType();
            }
        }
    }

    /**
     * Returns false, with no call sent, when no type is selected; otherwise it returns whether the
     * range query was accepted.
     */
    private boolean startRealQuery() {
        if (mCurHandleType != TYPE_QUERY_ALL) {
            buildTmRMaxV2Param(mLastIndex);
            Log.Tools.i("startRealQuery %s.", mTmRMaxV2Param);
            int ret = KitRs.clibRsMap(HistoryRecordModule.jniQueryTmGMaxV2(mHandle,
                    JniUtil.toJniClassName(ClibTmRMaxV2Param.class), mTmRMaxV2Param));
            return ret == 0;
        }
        return false;
    }

    @Override
    public boolean clearHisItems() {
        return mDBHisHelper.deleteAll();
    }

    @Override
    public boolean clearHisItems(int itemType) {
        return mDBHisHelper.deleteAll(itemType);
    }

    /**
     * Marks everything up to the newest stored record as read by saving its timestamp.
     */
    @Override
    public boolean clearUnReadCount() {
        ClibTmGHisRecdItem newestItem = mDBHisHelper.queryNewestItem();
        if (newestItem != null) {
            mDBHisHelper.setLastTimeStamp(newestItem.mTimeStamp);
            return true;
        }
        return false;
    }

    @Override
    public List<ClibTmGHisRecdItem> getAllHisItems() {
        List<ClibTmGHisRecdItem> itemList = mDBHisHelper.queryAllItems();
        if (itemList == null) {
            itemList = new ArrayList<>(1);
        }
        return itemList;
    }

    @Override
    public List<ClibTmGHisRecdItem> getAllHisItems(int type) {
        List<ClibTmGHisRecdItem> itemList = mDBHisHelper.queryAllItems(type);
        if (itemList == null) {
            itemList = new ArrayList<>(1);
        }
        return itemList;
    }

    @Override
    public ClibTmGHisRecdItem getLastHisItem(int type) {
        return mDBHisHelper.queryNewestItem(type);
    }

    @Override
    public ClibTmGHisRecdItem getLastHisItem() {
        byte[] filterTypes = mTmGHisRecdDev.getFilterItemTypes();
        if (!SysUtils.Arrays.isEmpty(filterTypes)) {
            List<Byte> typeList = SysUtils.Arrays.asList(filterTypes);
            // If the device's filter list contains 0, the filter is ignored and the newest record
            // of any type is returned.
            if (!typeList.contains(TYPE_QUERY_ALL)) {
                return mDBHisHelper.queryNewestItem(typeList);
            }
        }
        return mDBHisHelper.queryNewestItem();
    }

    @Override
    public int getUnReadCount() {
        return mDBHisHelper.getUnReadCount();
    }

    /**
     * A count of 0 or less is rejected and the current batch size is kept.
     */
    @Override
    public boolean setQueryCount(int count) {
        if (count > 0) {
            mMaxQueryCount = count;
            return true;
        }
        return false;
    }
    /**
     * 设置最大保存历史记录条目
     *
     * @param size 大小
     * @return true设置成功；failed 失败
     */
    @Override
    public boolean setSaveCount(int size) {
        if (size > 0) {
            mDBHisHelper.setMaxSaveCount(size);
            mMaxSaveCount = size;
            return true;
        }
        return false;
    }

    /**
     * Starts only when no query loop is running; otherwise it returns false.
     */
    @Override
    public boolean startSingleQuery() {
        if (!mHasAddHook) {
            return startForceQuery();
        }
        return false;
    }

    /**
     * On the first call this queues all supported types and adds the hook before querying, so the
     * replies have a handler.
     */
    @Override
    public boolean startForceQuery() {
        if (!mHasAddHook) {// 已开始查询则不再
            addAllSupportTypes();
            addProcHook(mTmGMcbV2HisRecdHook);
        }
        return startRealQuery();
    }

    @Override
    public boolean stopQuery() {
        // The hook is removed before the queue is cleared, so no more replies move the loop
        // forward.
        removeProcHook(mTmGMcbV2HisRecdHook.name());
        synchronized (mQueryTypes) {
            mCurHandleType = TYPE_QUERY_ALL;
            mQueryTypes.clear();
        }
        return true;
    }
}
