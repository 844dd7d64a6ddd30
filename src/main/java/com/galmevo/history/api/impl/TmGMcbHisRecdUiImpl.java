/*
 * Shows the TmG history records of one device handle, kept in a local database helper keyed by the
 * device serial, and serves reads, clears and save limits from that store. Queries are driven by
 * an inner ClibEventHook that is added to the event proc named wukit_ue_proc_thread. mHasAddHook
 * records whether that hook is in place, so adds and removes stay paired. When the hook gets event
 * 2401 or 2403 for a handle the device cares about, it refreshes mTmGMaxInfo or mTmGDataInfo
 * through JNI and then processes the refreshed object. stopQuery takes the hook out again.
 */
package com.galmevo.history.api.impl;

import android.support.annotation.NonNull;
import android.util.SparseIntArray;

import com.galmevo.history.HistoryRecordModule;
import com.galmevo.history.api.BaseHisRecdTmGCurveUI;
import com.galmevo.history.data.ClibTmGDataInfo;
import com.galmevo.history.data.ClibTmGDataItem;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.ClibTmGMaxInfo;
import com.galmevo.history.data.ClibTmGMaxItem;
import com.galmevo.history.storage.HisRecdCurveDBHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 通用冰箱电表后的历史记录显示实现类
 */
@Deprecated
public class TmGMcbHisRecdUiImpl extends BaseHisRecdTmGCurveUI {
    /**
     * Only a prefix: getHookName appends mHandle, so each handle gets its own hook name, e.g.
     * handle 7 gives history_record_tmg_mcb_hook_7.
     */
    private static final String HIS_RECD_TMG_MCB_HOOK_NAME = "history_record_tmg_mcb_hook_";
    /**
     * Reused objects handed to the JNI update calls and read afterwards by the proc methods; they
     * start non-null, but the proc methods still check for null.
     */
    private ClibTmGMaxInfo mTmGMaxInfo = new ClibTmGMaxInfo();
    private ClibTmGDataInfo mTmGDataInfo = new ClibTmGDataInfo();

    // 存储每种类型当前最新记录的Index
    private SparseIntArray mTypeIndexMap = new SparseIntArray();

    // 用于本地存储最新记录的数据库
    private HisRecdCurveDBHelper mDBHisHelper = null;

    /**
     * Set only by addProcHook and cleared only by removeProcHook, so a second add is refused until
     * a remove has succeeded.
     */
    private boolean mHasAddHook = false;

    public TmGMcbHisRecdUiImpl(int handle) {
        super(handle);
        // updateDevInfo must succeed here because the next line reads the serial from mBaseDev; a
        // handle with no matching device fails construction instead of leaving a half-built
        // object.
        if (!updateDevInfo()) {
            throw new IllegalArgumentException("The handle is invalid,not find Dev Or HistoryRecordDev.handle = " + handle);
        }
        // One helper per device serial, so the records of different devices are stored apart.
        mDBHisHelper = new HisRecdCurveDBHelper(mBaseDev.getSn());
    }

    /**
     * 添加Hook
     */
    private boolean addProcHook(@NonNull ClibEventHook hook) {
        // Refuses a second registration, so one instance never holds two hooks.
        if (mHasAddHook) {
            return false;
        }

        // The hook can only be attached while this proc exists; on null nothing changes and
        // mHasAddHook stays false.
        BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (proc == null) {
            return false;
        }

        // Drops any hook already registered under this name, e.g. one from another instance for
        // the same handle, so the proc keeps a single hook per name.
        proc.removeEventHook(hook.name());
        proc.addEventHook(hook);
        mHasAddHook = true;
        return true;
    }

    /**
     * 对Hook名称进行处理
     */
    private String getHookName(String hookName) {
        return hookName + mHandle;
    }

    private int getLastIndex(int type) {
        int index = mTypeIndexMap.get(type, -1);
        if (index == -1) {
            ClibTmGHisRecdItem hisRecdItem = getLastHisItem(type);
            if (hisRecdItem != null) {
                mTypeIndexMap.append(type, hisRecdItem.mIndex);
            } else {
                mTypeIndexMap.append(type, 0);
            }
            index = mTypeIndexMap.get(type, 0);
        }
        return index;
    }

    @Override
    public boolean clearHisItems() {
        return mDBHisHelper.deleteAll();
    }

    @Override
    public boolean clearHisItems(int type) {
        return mDBHisHelper.deleteAll(type);
    }

    @Override
    public boolean clearUnReadCount() {
        return false;
    }

    @Override
    public List<ClibTmGHisRecdItem> getAllHisItems() {
        List<ClibTmGHisRecdItem> itemList = mDBHisHelper.queryAllItems();
        // Callers always get a list: a null result from the helper becomes an empty list.
        return itemList == null ? new ArrayList<ClibTmGHisRecdItem>(1) : itemList;
    }

    @Override
    public List<ClibTmGHisRecdItem> getAllHisItems(int type) {
        List<ClibTmGHisRecdItem> itemList = mDBHisHelper.queryAllItems(type);
        return itemList == null ? new ArrayList<ClibTmGHisRecdItem>(1) : itemList;
    }

    @Override
    public ClibTmGHisRecdItem getLastHisItem() {
        return mDBHisHelper.queryNewestItem();
    }

    @Override
    public ClibTmGHisRecdItem getLastHisItem(int type) {
        return mDBHisHelper.queryNewestItem(type);
    }

    @Override
    public int getUnReadCount() {
        return 0;
    }

    @Override
    public boolean setQueryCount(int count) {
        return false;
    }

    @Override
    public boolean setSaveCount(int count) {
        // Only positive limits reach the helper; 0 or a negative count returns false and keeps the
        // current limit.
        if (count > 0) {
            mDBHisHelper.setMaxSaveCount(count);
            return true;
        }
        return false;
    }

    @Override
    public boolean startForceQuery() {
        if (updateHisRecdSummary()) {
            // The hook is added at most once, on a forced query whose summary update succeeded;
            // later forced queries reuse the hook already in place.
            if (!mHasAddHook) {
                addProcHook(new TmGMcbHisRecdHook(getHookName(HIS_RECD_TMG_MCB_HOOK_NAME)));
            }
            return startRealQuery();
        }
        return false;
    }

    @Override
    public boolean startSingleQuery() {
        // Runs only while no hook is registered; once one is in place this returns false and the
        // hook's events drive the updates.
        if (!mHasAddHook) {
            return startForceQuery();
        }
        return false;
    }

    private boolean startRealQuery() {
        return false;
    }

    /**
     * 停止UI所有查询和绑定事件
     */
    @Override
    public boolean stopQuery() {
        // Returns true even when there was no hook or the proc could not be found.
        removeProcHook(getHookName(HIS_RECD_TMG_MCB_HOOK_NAME));
        return true;
    }

    /**
     * 删除事件Hook
     */
    private boolean removeProcHook(@NonNull String hookName) {
        if (mHasAddHook) {
            BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
            // If the proc is gone, mHasAddHook stays true, so a later addProcHook is still
            // refused.
            if (proc == null) {
                return false;
            }
            proc.removeEventHook(hookName);
            mHasAddHook = false;
            return true;
        }
        return false;
    }

    /**
     * 更新通用插座的TmG数据
     */
    private boolean updateTmGDataInfo() {
        // The JNI call gets mHandle, the JNI form of the class name and the target object;
        // clibRsMap maps the native result to a code where 0 means success.
        return KitRs.clibRsMap(HistoryRecordModule.jniUpdateTmGDataInfo(mHandle, JniUtil.toJniClassName(ClibTmGDataInfo.class), mTmGDataInfo)) == 0;
    }

    /**
     * 更新通用插座最大索引信息
     */
    private boolean updateTmGMaxInfo() {
        return KitRs.clibRsMap(HistoryRecordModule.jniUpdateTmGMaxInfo(mHandle, JniUtil.toJniClassName(ClibTmGMaxInfo.class), mTmGMaxInfo)) == 0;
    }

    /**
     * 更新历史记录的概要
     */
    private boolean updateHisRecdSummary() {
        return false;
    }

    /**
     * 处理TmG最大索引信息
     */
    private void procTmGMaxInfo() {
        // Returns at once when nothing was fetched, whether the object is null or holds no items.
        if (mTmGMaxInfo == null || !mTmGMaxInfo.existTmGMax()) {
            return;
        }

        for(ClibTmGMaxItem maxInfo : mTmGMaxInfo.mItems) {
            List<ClibTmGHisRecdItem> hisRecdItemList = mDBHisHelper.queryAllItems(maxInfo.mType);
            if (hisRecdItemList == null || hisRecdItemList.isEmpty()) {
                continue;
            }

            int currentMaxIndex = hisRecdItemList.get(0).mIndex;
            int currentMinIndex = hisRecdItemList.get(hisRecdItemList.size() - 1).mIndex;
            if (currentMaxIndex == maxInfo.mMaxIndex) {
                int needCount = currentMaxIndex - currentMinIndex + 1;
                int currentCount = hisRecdItemList.size();
                if (needCount != currentCount) {

                }
            }
        }
    }

    /**
     * 处理TmG数据
     */
    private void procTmGDataInfo() {
        if (mTmGDataInfo == null || !mTmGDataInfo.existTmGData()) {
            return;
        }

        for(ClibTmGDataItem item : mTmGDataInfo.mItems) {

        }
    }

    /**
     * Routes device events for mHandle into the outer instance's refresh-then-process steps,
     * reading and updating the outer fields directly.
     */
    private class TmGMcbHisRecdHook extends ClibEventHook {

        private TmGMcbHisRecdHook(String name) {
            super(name);
            // Registers the care events for this handle with the id pairs given; procEvent handles
            // only 1294, 2401 and 2403 and returns false for every other id.
            registerCareEvent(mHandle, 1294, 1295);
            registerCareEvent(mHandle, 2401, 2405);
        }

        @Override
        public boolean procEvent(int evtId, int para1, int para2) {
            switch (evtId) {
                case 1294:
                    // Each case re-reads the device and checks that it cares about mHandle before
                    // touching native data; true means the event was consumed, and any failed step
                    // breaks out to false.
                    if (updateDevInfo() && mBaseDev != null && mBaseDev.isCareHandle(mHandle)) {
                        if (updateHisRecdSummary()) {
                            startRealQuery();
                            return true;
                        }
                    }
                    break;
                case 2401:
                    if (updateDevInfo()) {
                        if (mBaseDev != null && mBaseDev.isCareHandle(mHandle)) {
                            // A failed JNI refresh skips processing, so procTmGMaxInfo only runs
                            // right after a successful update.
                            if (updateTmGMaxInfo()) {
                                procTmGMaxInfo();
                                return true;
                            }
                        }
                    }
                    break;

                case 2403:
                    if (updateDevInfo() && mBaseDev != null && mBaseDev.isCareHandle(mHandle)) {
                        if (updateTmGDataInfo()) {
                            procTmGDataInfo();
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    }
}
