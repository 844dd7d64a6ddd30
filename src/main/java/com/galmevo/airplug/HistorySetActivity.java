/*
 * Records tab. The first row sums up the linkage log with its newest entry and unread count, and
 * later rows list master devices whose type has a history page. A static LinkageHistoryHelper is
 * created here if absent and shared with the linkage log page. onResume reloads rules when the
 * community changed and starts the newest-entry query, onPause tells the helper the tab is left,
 * and onDestroy releases and clears it. Rows are rebuilt on resume and on every callback.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.galmevo.history.CommHistoryUiItem;
import com.galmevo.linkage.history.LinkageHistoryActivity;
import com.galmevo.linkage.history.LinkageHistoryHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录标签页：第一行为联动日志(最新一条与未读数，点击进入联动日志页)，
 * 其后为有历史记录的设备，点击进入该设备的历史页。
 * 联动日志页通过{@link #mLinkageHistoryHelper}取得日志
 */
public class HistorySetActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /** 联动日志数据，本页创建，联动日志页共用 */
    public static LinkageHistoryHelper mLinkageHistoryHelper;

    private ListView mListView;
    private ArrayAdapter<String> mAdapter;
    /**
     * Matches the adapter rows from index 1 on: row n maps to element n - 1, because row 0 is the
     * linkage log.
     */
    private final List<DevInfo> mHistoryDevs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mLinkageHistoryHelper == null) {
            mLinkageHistoryHelper = new LinkageHistoryHelper();
        }
        mListView = new ListView(this);
        setContentView(mListView);
        setTitle(getString(R.string.gatelock_record));
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    private void refreshList() {
        mAdapter.clear();
        String log = getString(R.string.history_linkage_log);
        CommHistoryUiItem newest = mLinkageHistoryHelper.getNewOneHistoryItem();
        if (newest != null && newest.desc != null) {
            // The newest entry's description goes on a second line of the same row, and the unread
            // count is added only when it is above zero.
            log += "\n" + newest.desc;
        }
        int unread = mLinkageHistoryHelper.getUnreadRuleLogCount();
        if (unread > 0) {
            log += "  " + getString(R.string.history_unread_count, unread);
        }
        mAdapter.add(log);

        mHistoryDevs.clear();
        DevInfo[] devs = UserManager.sharedUserManager().getAllMasterDevInfo();
        if (devs != null) {
            for (DevInfo dev : devs) {
                // A device is listed only when its type class exists and names a history activity,
                // so rows and mHistoryDevs stay aligned.
                WuDev wuDev = dev == null ? null : ShareData.getDevTypeCallback().getDevTypeClass(dev);
                if (wuDev != null && wuDev.getHistoryActivity() != null) {
                    mHistoryDevs.add(dev);
                    mAdapter.add(WuDev.getWuDevName(dev));
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        if (position == 0) {
            intent = new Intent(this, LinkageHistoryActivity.class);
        } else {
            DevInfo dev = mHistoryDevs.get(position - 1);
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            // The type is looked up again at click time; if it no longer gives a history page, the
            // tap does nothing.
            if (wuDev == null || wuDev.getHistoryActivity() == null) {
                return;
            }
            intent = new Intent(this, wuDev.getHistoryActivity());
            intent.putExtra("handle", dev.handle);
        }
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLinkageHistoryHelper.isCommunityChange()) {
            mLinkageHistoryHelper.obtainAllLnkgRuleLogItem();
        }
        mLinkageHistoryHelper.startQueryNewOne();
        refreshList();
    }

    @Override
    protected void onPause() {
        mLinkageHistoryHelper.leaveHistoryTabPage();
        super.onPause();
    }

    @Override
    protected void CallbackHandler(int event, int handle, int errCode) {
        super.CallbackHandler(event, handle, errCode);
        // 联动日志或设备列表变化时刷新
        mLinkageHistoryHelper.obtainAllLnkgRuleLogItem();
        refreshList();
    }

    @Override
    protected void onDestroy() {
        // Clearing the static field makes the next onCreate build a new helper; the null check
        // skips the release when the field is already cleared.
        if (mLinkageHistoryHelper != null) {
            mLinkageHistoryHelper.releaseAll();
            mLinkageHistoryHelper = null;
        }
        super.onDestroy();
    }
}
