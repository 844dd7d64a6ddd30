/*
 * History page for a lock device. initDatas takes the record source (mHisRecdUI) and parser from
 * the device. refreshHistory pulls all raw items, keeps those the parser accepts and marks valid,
 * and turns each one into a row with timestamp, description and colour. The list or an empty-state
 * view is shown depending on the row count. It subscribes to device events while resumed, and
 * event 402 triggers a reload.
 */
package com.galmevo.ytlock.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.BaseHisRecdFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleHolderFactory;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.ytlock.R;
import com.galmevo.ytlock.dev.YtLockSlave;
import com.galmevo.ytlock.ui.holder.YtHistoryHolderData;

import java.util.ArrayList;
import java.util.List;

public class YtLockHistoryFragment extends BaseHisRecdFragment<ClibMcbHisRecdItem> implements KitEventHandler {
    private RecyclerView mRecyclerView;
    private RelativeLayout mRlEmptyContainer;
    private BaseRecyclerAdapter mAdapter;
    private List<BaseHolderData> mHolderDataList;

    private YtLockSlave mSlave;

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || (!(dev instanceof HistoryRecordDev))
                || (!(dev instanceof YtLockSlave))) {
            return false;
        }
        mSlave = (YtLockSlave) dev;
        // The title is set only when the base page shows one.
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
        }

        HistoryRecordDev historyRecordDev = mSlave;
        mHisRecdUI = historyRecordDev.getHisRecdUiInterface();
        mHisRecdParser = historyRecordDev.getHisRecdItemParser();
        // A missing parser does not fail here; refreshHistory checks it and then draws nothing.
        if (mHisRecdUI == null) {
            return false;
        }
        return true;
    }

    /**
     * 刷新历史记录
     */
    private void refreshHistory() {
        if (mHisRecdUI == null || mHisRecdParser == null) {
            return;
        }
        List<ClibMcbHisRecdItem> list = mHisRecdUI.getAllHisItems();
        if (list == null) {
            return;
        }
        // The same list is cleared and refilled on each refresh, so initField must have created it
        // before the first call.
        mHolderDataList.clear();
        for (int i = 0; i < list.size(); i++) {
            ClibMcbHisRecdItem item = list.get(i);
            ClibMcbHisRecdItem hisItem = mHisRecdParser.checkHisItem(item);
            // Items rejected by checkHisItem come back null and are only logged; an item can also
            // be dropped because mValid is false.
            if (hisItem != null && hisItem.mValid) {
                YtHistoryHolderData data = new YtHistoryHolderData();
                data.mTimestamp = hisItem.mTimeStamp;
                data.mDesc = mHisRecdParser.parseHisItemDesc(hisItem);
                // The colour depends on the raw index, so only the first raw item can be red, and
                // if that item is dropped no row is red.
                int color = i == 0 ? R.color.comm_red : R.color.comm_black_60;
                data.mDescColor = ThemeManager.getColor(color);
                mHolderDataList.add(data);
            } else {
                Log.History.e("The history item invalid : " + hisItem);
            }
        }
        mAdapter.updateData(mHolderDataList);
        // With zero rows the empty-state container replaces the list.
        if (mAdapter.getItemCount() == 0) {
            mRlEmptyContainer.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRlEmptyContainer.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initField() {
        mHolderDataList = new ArrayList<>();
    }

    @Override
    protected void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.ylck_his_recycler_view);
        mRlEmptyContainer = (RelativeLayout)findViewById(R.id.ylck_his_empty_rl);
        mAdapter = new BaseRecyclerAdapter(new SimpleHolderFactory());
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.ylck_fragment_history);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        refreshHistory();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Only events in this range for this device are received, and only while the page is
        // resumed.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle,
                400, 499);
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int errType) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, errType);

        switch (eventId) {
            // 402 reloads the list; any other id in the range is only logged.
            case 402:
                refreshHistory();
            default:
                break;
        }
    }
}
