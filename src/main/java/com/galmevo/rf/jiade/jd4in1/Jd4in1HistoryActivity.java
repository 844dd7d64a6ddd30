/*
 * Shows the stored history of one device handle through the shared history list screen, with a
 * Jd4in1HistoryHelper doing the querying, filtering and saving. The helper is created and starts
 * querying in onCreate. It is told in onPause and onResume whether the page has been left, and it
 * saves its histories in onDestroy. Device callbacks either refresh device status, restart the
 * query, or pull new history into the list.
 */
package com.galmevo.rf.jiade.jd4in1;

import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.galmevo.history.CommHistoryActivity;
import com.galmevo.history.CommHistoryUiItem;

import java.util.List;

public class Jd4in1HistoryActivity extends CommHistoryActivity {
    private int             mHandle;
    private DevInfo         dev;
    private Slave           slave;

    public Jd4in1HistoryHelper mJd4in1HistoryHelper;

    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if(null != bundle) {
            mHandle = bundle.getInt("handle");
        }
    }

    /**
     * Looks up the object for the handle. dev and slave change only when an object with device
     * info is found, and slave keeps its earlier value if the object is not a Slave. Returns
     * whether a slave is known.
     */
    private boolean refreshData() {
        Obj obj = UserManager.getObjByHandle(mHandle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            this.dev = obj.dev_info;
            if (obj instanceof Slave) {
                this.slave = (Slave) obj;
            }
        }

        return this.slave != null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        refreshData();
        mJd4in1HistoryHelper = new Jd4in1HistoryHelper(this.getApplicationContext(), mHandle);
        mJd4in1HistoryHelper.startQueryHistory();
        setTitleVisibility(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mJd4in1HistoryHelper != null) {
            mJd4in1HistoryHelper.clearRemainCount();
            mJd4in1HistoryHelper.saveAllHistories();
            mJd4in1HistoryHelper = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the page as left while paused; onResume clears the flag again.
        mJd4in1HistoryHelper.setLeaveHistoryPage(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mJd4in1HistoryHelper.setLeaveHistoryPage(false);
    }

    @Override
    protected void CallbackHandler(int cmd, int hdl, int result_code) {
        super.CallbackHandler(cmd, hdl, result_code);
        // Callbacks can arrive after finish() or after onDestroy has cleared the helper; both
        // cases are ignored.
        if(isFinishing()) {
           return;
        }

        if(null == mJd4in1HistoryHelper) {
            return;
        }

        // Codes 1 to 4 and 11 refresh device data and status, 1285 restarts the history query, and
        // 1286 pulls history into the helper and redraws the list.
        switch(cmd) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                    refreshData();
                    checkStatus(cmd, hdl, dev);
                    break;

            case 1285:
                mJd4in1HistoryHelper.startQueryHistory();
                break;

            case 1286:
                mJd4in1HistoryHelper.obtainHisFromSDK();
                refreshHistory();
                break;
        }
    }


    @Override
    protected List<Integer> getGroupData() {
        return mJd4in1HistoryHelper.getGroupData();
    }

    @Override
    protected List<List<CommHistoryUiItem>> getChildData() {
        return mJd4in1HistoryHelper.getChildData();
    }

    /**
     * 刷新历史数据
     */
    @Override
    protected void refreshHistory() {
        // Filters the helper's histories into UI data first, so getGroupData and getChildData
        // return current lists before the base refresh runs.
        mJd4in1HistoryHelper.filterAllHistory2UiData();
        super.refreshHistory();
    }

}
