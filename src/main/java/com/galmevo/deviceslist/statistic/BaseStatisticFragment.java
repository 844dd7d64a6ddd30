package com.galmevo.deviceslist.statistic;

import android.os.Handler;

import com.galmevo.deviceslist.BaseCallbackFragment;

/**
 * 设备统计页基类：按应用类型(安防、温控、照明、其他)统计设备，
 * 设备或家庭有变化时重新统计并刷新界面，两次统计至少间隔{@link #MIN_COUNT_SPACE}毫秒
 */
public abstract class BaseStatisticFragment extends BaseCallbackFragment {
    private static final long MIN_COUNT_SPACE = 1000;

    protected StatData mSecurityCnt = new StatData();
    protected StatData mTempCtrlCnt = new StatData();
    protected StatData mLightingCnt = new StatData();
    protected StatData mOtherDevCnt = new StatData();
    /** 上次统计的时间，由子类在统计结束时记录 */
    protected long mLastRefreshTime = 0;
    /** 是否因切换家庭而刷新 */
    protected boolean isChangeCommunity = false;

    private Handler mHandler = new Handler();
    private boolean mCountPosted = false;

    private Runnable mCountRunnable = new Runnable() {
        @Override
        public void run() {
            mCountPosted = false;
            countAndRefresh();
        }
    };

    /**
     * 统计设备，结束时记录{@link #mLastRefreshTime}
     */
    protected abstract void doCount();

    protected abstract void refreshUI();

    @Override
    protected void initData() {
        doCount();
    }

    private void countAndRefresh() {
        if (!isAttached()) {
            return;
        }
        doCount();
        refreshUI();
    }

    @Override
    public void onCallback(int callbackType, int handle, int param) {
        long space = System.currentTimeMillis() - mLastRefreshTime;
        if (space >= MIN_COUNT_SPACE) {
            countAndRefresh();
        } else if (!mCountPosted) {
            mCountPosted = true;
            mHandler.postDelayed(mCountRunnable, MIN_COUNT_SPACE - space);
        }
    }

    @Override
    protected void onCommunityChanged() {
        isChangeCommunity = true;
        countAndRefresh();
        isChangeCommunity = false;
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacks(mCountRunnable);
        mCountPosted = false;
        super.onDestroyView();
    }
}
