/*
 * Keeps a list fragment's items in step with changing device data. refreshPageUi() builds a fresh
 * item list on a new thread through the subclass hook handleDatasInThread, then on the main thread
 * replaces mDataSource and pushes it to the adapter, cancelling any run still in flight. The item
 * count returned there sets mDelayRefreshMs, which throttles refreshes after a swipe ends and
 * times a check task that refreshes when a filter event is pending. Swipe callbacks from
 * SwipeItemHelper set mSwipeItemMoving, so that check task waits while a row is swiped. Swipe
 * listening spans resume to pause, and pause cancels pending work.
 */
package com.galmevo.base.cmpg;

import android.os.Handler;
import android.support.annotation.Nullable;

import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.OnSwipeStateListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.view.recyview.swipe.SwipeItemLayout;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.common.SimpleSubscriber;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseSyncListFragment extends BaseListFragment implements OnSwipeStateListener {

    /**
     * Delays in ms: refreshes wait 2000 normally and 5000 above 200 devices, and a swipe start is
     * rechecked after 1500.
     */
    private static final int DEX_FRESH_UI_MIN = 2000;
    private static final int DEX_FRESH_UI_MAX = 5000;
    private static final int DEX_CHECK_SWIPE_ITEM = 1500;
    private static final int DEX_DEV_COUNT_THRESHOLD = 200;

    /**
     * Items currently shown. They are replaced only in onNext on the main thread and filled
     * through handleEmptyDatas when empty.
     */
    private List<BaseHolderData> mDataSource = new ArrayList<>();
    private Disposable mCurrentDisposable = null;
    private Handler mHandler = new Handler();

    /**
     * volatile because the worker thread in refreshPageUi() writes it while the main thread reads
     * it for scheduling and swipe throttling.
     */
    protected volatile int mDelayRefreshMs = DEX_FRESH_UI_MIN;
    /**
     * While true, mCheckRefreshTask will not refresh.
     */
    protected boolean mSwipeItemMoving = false;
    /**
     * Read by mCheckRefreshTask and at swipe end, and cleared by every refreshPageUi().
     */
    protected boolean mHasFilterEvent = false;
    /**
     * One-shot flag handed to updateListDatas with the next completed refresh, then reset.
     */
    protected boolean mNeedCallUpdateRang = false;

    @Override
    protected void refreshPageUi(boolean showLoading) {
        // A loading refresh is abandoned when initDatas reports failure; without loading,
        // initDatas is not called.
        if (showLoading && !initDatas()) {
            return;
        }
        refreshBaseMustItems();
        super.refreshPageUi(showLoading);
    }

    /**
     * 根据设备数量来自定义延时刷新时间
     *
     * @param devNums 设备数量
     * @return 设备数量大于200，固定延时5000ms刷新
     */
    protected int getCustomDelayRefreshMs(final int devNums) {
        // Examples: 150 devices give 2000 ms, exactly 200 still give 2000 ms, and 201 give 5000
        // ms.
        if (devNums > DEX_DEV_COUNT_THRESHOLD) {
            return DEX_FRESH_UI_MAX;
        }
        return DEX_FRESH_UI_MIN;
    }

    /**
     * 在子线程中刷新item的bind数据
     *
     * @param deviceDatas 单个item的数据
     * @return 设备数量
     */
    protected int handleDatasInThread(List<BaseHolderData> deviceDatas) {
        // Runs on a new worker thread for each refresh, so overrides should only fill the given
        // list and return the device count that picks the delay. The default adds nothing and
        // returns 0, which yields 2000 ms and an empty list.
        return 0;
    }

    // 因为有可能初始化中数据未准备好，所以需要在子线程处理数据完之后，做这一步操作，不能在setBundle中处理
    protected void refreshBaseMustItems() {
        // When the list is empty, handleEmptyDatas may add placeholder items straight into
        // mDataSource before it is pushed; the next completed refresh replaces them.
        if (mDataSource.isEmpty()) {
            handleEmptyDatas(mDataSource);
            updateListDatas(mDataSource);
        }
    }

    /**
     * 当传入的item数量为空时的处理
     *
     * @param deviceDatas item数据
     */
    protected void handleEmptyDatas(List<BaseHolderData> deviceDatas) {
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Cancels an unfinished earlier run so its older result cannot overwrite a newer one.
        if (mCurrentDisposable != null && !mCurrentDisposable.isDisposed()) {
            mCurrentDisposable.dispose();
            Log.Fragment.w("unsubscribe last Refresh Subscription !!!!");
        }

        Observable.create(new ObservableOnSubscribe<List<BaseHolderData>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BaseHolderData>> emitter) throws Exception {
                // 在新线程中处理列表数据
                List<BaseHolderData> tempDatas = new LinkedList<>();
                int devNums = handleDatasInThread(tempDatas);
                mDelayRefreshMs = getCustomDelayRefreshMs(devNums);

                // 延时刷新时间为负时使用默认值
                mDelayRefreshMs = mDelayRefreshMs < 0 ? DEX_FRESH_UI_MIN : mDelayRefreshMs;
                Log.Fragment.i("prepare to send dev list item to update, devNums : %d, item size : %d.", devNums, tempDatas.size());
                emitter.onNext(tempDatas);
                // 如果调用了完成，则不会调用到error回调
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<List<BaseHolderData>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Kept so the next refresh or onCompatPause can cancel this run.
                        mCurrentDisposable = d;
                    }

                    @Override
                    public void onNext(List<BaseHolderData> tempDatas) {
                        Log.Fragment.d("receive the dev list item, size : %d.", tempDatas.size());
                        // Results that arrive after the page became inactive are dropped, leaving
                        // mDataSource unchanged.
                        if (isPageActive()) {

                            mDataSource.clear();
                            mDataSource.addAll(tempDatas);
                            Log.Fragment.w("add all the dev list item !!!!!!!");
                        }
                    }

                    @Override
                    public void onComplete() {
                        Log.Fragment.d("receive the dev list item refresh complete.");
                        if (isPageActive()) {
                            // Pushes the new list, clears the one-shot range flag, then adds
                            // empty-state items if the list came back empty.
                            updateListDatas(mDataSource, mNeedCallUpdateRang);
                            mNeedCallUpdateRang = false;
                            refreshBaseMustItems();
                            Log.Fragment.e("refresh all the dev list item !!!!!!!");
                        }
                    }
                });

        // This runs right after subscribing, so the check task is scheduled at mDelayRefreshMs +
        // 1000, and that value may still be the previous run's. For example, 2000 gives a check
        // 3000 ms later. Clearing mHasFilterEvent means only events arriving after this point make
        // that check refresh.
        BsLogicUtils.IntervalTime.refreshRefreshTime();
        mHandler.removeCallbacks(mCheckRefreshTask);
        mHandler.postDelayed(mCheckRefreshTask, mDelayRefreshMs + 1000);
        mHasFilterEvent = false;
    }

    private Runnable mCheckRefreshTask = new Runnable() {
        @Override
        public void run() {
            // Refreshes with loading only if a filter event arrived since the last refresh and no
            // swipe is in progress; otherwise it does nothing and is not rescheduled here.
            if (mHasFilterEvent && !mSwipeItemMoving) {
                refreshPageUi(true);
                Log.Fragment.w("long time to receive event, prepare to update dev list items.");
            }
        }
    };

    private Runnable mCheckSwipeTask = new Runnable() {
        @Override
        public void run() {
            Log.Fragment.d("handle swipe item moving check, mSwipeItemMoving : %s.", mSwipeItemMoving);
            // If a swipe began but no row is open 1500 ms later, the moving flag is cleared so it
            // does not keep blocking the delayed refresh.
            if (mSwipeItemMoving && !SwipeItemHelper.getInstance().hasOpenedSwipeItems()) {
                Log.Fragment.e("check swipe item moving is not opened.");
                mSwipeItemMoving = false;
            }
        }
    };

    @Override
    public void OnSwipeStateChanged(@Nullable SwipeItemLayout view, int state) {
        Log.Fragment.d("swipe state changed, current state : %d.", state);
        // 1、3：滑动中；2：滑动结束
        if (state == 1) {
            // Each swipe start restarts the 1500 ms open-item check; state 3 below sets the flag
            // without scheduling it.
            mSwipeItemMoving = true;
            mHandler.removeCallbacks(mCheckSwipeTask);
            mHandler.postDelayed(mCheckSwipeTask, DEX_CHECK_SWIPE_ITEM);
        } else if (state == 2) {
            mSwipeItemMoving = false;
            // At swipe end, the refresh is skipped only when refreshInTime(mDelayRefreshMs) holds
            // and no filter event is pending. The interval is measured from the time stamped by
            // the last refreshPageUi().
            if (BsLogicUtils.IntervalTime.refreshInTime(mDelayRefreshMs)
                    && !mHasFilterEvent) {
                return;
            }
            refreshPageUi();
        } else if (state == 3) {
            mSwipeItemMoving = true;
        }
    }

    @Override
    public void OnSwipeItemMoving(SwipeItemLayout currentItemView, boolean isMoving) {
        Log.Fragment.d("swipe state changed isMoving : %s, mSwipeItemMoving : %s.", isMoving, mSwipeItemMoving);
        if (!isMoving) {
            // When movement stops, the flag stays set while any row remains open, so an open row
            // keeps blocking delayed refreshes.
            mSwipeItemMoving = SwipeItemHelper.getInstance().hasOpenedSwipeItems();
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // The shared SwipeItemHelper holds this fragment as its listener only while it is resumed.
        SwipeItemHelper.getInstance().setSwipeMovingListener(this);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Open rows are closed and the listener removed so a paused page gets no swipe callbacks.
        // The in-flight run is cancelled and both runnables are removed, so nothing refreshes
        // while paused.
        SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
        SwipeItemHelper.getInstance().setSwipeMovingListener(null);
        if (null != mCurrentDisposable && !mCurrentDisposable.isDisposed()) {
            mCurrentDisposable.dispose();
            mCurrentDisposable = null;
        }
        mHandler.removeCallbacksAndMessages(null);
    }
}
