/*
 * Shows the lock's history records and fetches them from the device in pages of six. Each device
 * refresh copies the device's history into the shared store in HlsLockHelper. getAllFilterHisItems
 * sorts that store newest first and converts each record for the common history list. Every query
 * goes through checkToStartQuery, which limits repeats of the same start index to one per five
 * seconds. Queries are triggered on resume, on device events, when a history event leaves fewer
 * than 18 records held, and when the user scrolls down to the end of the list.
 */
package com.galmevo.hlslock.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.CommHistoryRecordFragment;
import com.galmevo.hlslock.data.ClibHlsLockHistory;
import com.galmevo.hlslock.dev.HlsLockSlave;
import com.galmevo.hlslock.impl.HlsLockHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 智能锁历史页面
 */
public class HlsLockHistoryFragment extends CommHistoryRecordFragment {

    /**
     * Minimum gap of 5 * 1000 = 5000 ms before the same start index may be queried again.
     */
    private static final int MIN_QUERY_DEX_MS = 5 * 1000;
    /**
     * While fewer records than this are held, each history event requests the next page.
     */
    private static final int MIN_HIS_COUNT = 18;
    /**
     * Number of records asked for per query.
     */
    private static final byte MAX_QUERY_COUNT = 6;

    private HlsLockSlave mHlsLockSlave;
    private long mLastTimeMs = 0;
    private int mLastIndex = 0;
    /**
     * Starts at Integer.MAX_VALUE, so the first device event's unlock count differs from it and
     * triggers a query from index 0.
     */
    private int mUnlockCnt = Integer.MAX_VALUE;
    private long mDevSn = 0L;

    @Override
    protected boolean initDatas() {
        if (!refreshDev()) {
            return false;
        }
        // The parser comes from the device; init fails when it is null.
        mHisRecdParser = (IHisRecdParser) mHlsLockSlave.getHlsLockHisRecdParser();
        return mHisRecdParser != null;
    }

    @Override
    protected void initView() {
        super.initView();
        addOnScrollListener(new HistoryOnScrollListener());
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHlsLockSlave.getMasterHandle(),
                0, 99);
        // Resetting the timestamp lets the resume query at index 0 pass the time check, even if
        // index 0 was the last one queried.
        mLastTimeMs = 0;
        checkToStartQuery(0);
    }

    @Override
    public void onKitEventReceived(int event, int errCode, int handle) {
        UiUtils.Dev.logKitEvent(this, event, errCode, handle);
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (refreshDev()) {
                    refreshPageUi();
                    checkDevOffline(mHlsLockSlave);
                    // A change in the unlock count starts a fresh query from the newest records;
                    // an unchanged count leaves the history alone.
                    if (mHlsLockSlave.getUnlockCnt() != mUnlockCnt) {
                        mUnlockCnt = mHlsLockSlave.getUnlockCnt();
                        checkToStartQuery(0);
                    }
                }
                break;

            case 1724:
                if (refreshDev()) {
                    refreshPageUi();
                    int size = HlsLockHelper.getHisRecdItemNum();
                    // Example: with 12 records held, this queries from index 12 for 6 more. At 18
                    // or more, it stops asking.
                    if (size < MIN_HIS_COUNT) {
                        checkToStartQuery(size);
                    }
                }
                break;

            case 1723:
                checkToStartQuery(0);
                break;

            default:
                super.onKitEventReceived(event, errCode, handle);
                break;
        }
    }

    private boolean refreshDev() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(dev instanceof HlsLockSlave)) {
            return false;
        }
        mHlsLockSlave = (HlsLockSlave) dev;
        mDevSn = mHlsLockSlave.getSn();
        // Each call adds the device's current history to the static store in HlsLockHelper, which
        // HlsLockTabFragment clears in onStop.
        HlsLockHelper.addHisRecdItems(mHlsLockSlave.getLockHistory());
        return true;
    }

    private void checkToStartQuery(int index) {
        // A new index is queried at once; the same index only after more than MIN_QUERY_DEX_MS.
        // With mLastIndex 0, a query for 0 at t=0 is sent, at t=3 s it is skipped, and at t=6 s it
        // is sent. Because of the short-circuit, a query with a new index does not update
        // mLastTimeMs.
        if (mLastIndex != index || isOutOfQueryTime()) {
            mLastIndex = index;
            // The start index is cast to short for the device call.
            mHlsLockSlave.queryDevHistory((short) mLastIndex, MAX_QUERY_COUNT);
            Log.Fragment.i("quest hls dev history, index = %d, count = %d.", mLastIndex, MAX_QUERY_COUNT);
        }
    }

    private boolean isOutOfQueryTime() {
        long curTimeMs = System.currentTimeMillis();
        if (curTimeMs - mLastTimeMs > MIN_QUERY_DEX_MS) {
            mLastTimeMs = curTimeMs;
            return true;
        }
        return false;
    }

    private ClibMcbHisRecdItem transferHisItem(ClibHlsLockHistory history) {
        ClibMcbHisRecdItem recdItem = new ClibMcbHisRecdItem();
        recdItem.mValid = true;
        recdItem.mSn = mDevSn;
        recdItem.mTimeStamp = history.getUtcTime();
        // The record type depends on whether the entry's user is invalid; the id and key type
        // carry over as the value and the extended type.
        recdItem.mType = history.isUserInValid() ? 0xa2 : 0xa1;
        recdItem.mValue = history.getId();
        recdItem.mExType = history.getKeyType();
        return recdItem;
    }

    @Override
    protected List<BaseHisRecdItem> getAllFilterHisItems() {
        List<ClibHlsLockHistory> oriHisList = HlsLockHelper.getHisRecdItems();
        // Sorts the shared list in place, larger mTime first, so the newest record is on top.
        Collections.sort(oriHisList, new Comparator<ClibHlsLockHistory>() {
            @Override
            public int compare(ClibHlsLockHistory o1, ClibHlsLockHistory o2) {
                return o2.mTime - o1.mTime;
            }
        });

        List<BaseHisRecdItem> hisList = new ArrayList<>(oriHisList.size());
        for (ClibHlsLockHistory history : oriHisList) {
            hisList.add(transferHisItem(history));
        }
        return hisList;
    }

    private class HistoryOnScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Set by the last onScrolled call: true only when that scroll had a positive dy.
         */
        boolean isSlidingToLast = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // 当不滚动时
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // 获取最后一个完全显示的item position
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = manager.getItemCount();

                // 判断是否滚动到底部，并且是向下滚动
                if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                    //加载更多功能的代码
                    int size = HlsLockHelper.getHisRecdItemNum();
                    // Loads more only when scrolling has stopped, the last item is fully visible
                    // and the last scroll moved down. The request starts at the number of records
                    // already held.
                    checkToStartQuery(size);
                    Log.Fragment.w("scroll to end, prepare to query history, index = %d.", size);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // dx>0则表示右滑，dx<0表示左滑，dy>0表示上滑，dy<0表示下滑
            isSlidingToLast = (dy > 0);
        }
    }
}
