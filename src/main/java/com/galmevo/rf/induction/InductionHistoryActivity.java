/*
 * Shows the history list for the device given by the "handle" extra. Its grouped rows come from
 * InductionTabActivity.sharedInductionHelper, and it returns null when no helper exists.
 * CallbackHandler re-resolves the device on status and history events. On query events it asks the
 * helper to re-query or pull results before redrawing.
 */
package com.galmevo.rf.induction;

import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.galmevo.history.CommHistoryActivity;
import com.galmevo.history.CommHistoryUiItem;

import java.util.List;

/**
 * <p>Description : 人体感应历史记录.</p>
 */
public class InductionHistoryActivity extends CommHistoryActivity {
    private int mHandle;
    private Slave slave;
    private DevInfo dev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getExtraData();
        refreshData();
        setTitleVisibility(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without the shared helper the call is skipped.
        if (InductionTabActivity.sharedInductionHelper != null) {
            InductionTabActivity.sharedInductionHelper.setLeaveHistoryPage(false);
        }
    }

    @Override
    protected void refreshHistory() {
        // The helper filters its items into grouped UI data before the parent redraws from
        // getChildData and getGroupData.
        if (InductionTabActivity.sharedInductionHelper != null) {
            InductionTabActivity.sharedInductionHelper.filterAllHistory2UiData();
        }
        super.refreshHistory();
    }

    @Override
    protected List<List<CommHistoryUiItem>> getChildData() {
        return InductionTabActivity.sharedInductionHelper != null
                ? InductionTabActivity.sharedInductionHelper.getChildData() : null;
    }

    @Override
    protected List<Integer> getGroupData() {
        return InductionTabActivity.sharedInductionHelper != null
                ? InductionTabActivity.sharedInductionHelper.getGroupData() : null;
    }

    @Override
    protected void CallbackHandler(int what, int arg1, int arg2) {
        super.CallbackHandler(what, arg1, arg2);
        // Events that arrive while the activity is finishing are ignored after the parent handles
        // them.
        if (isFinishing()) {
            return;
        }
        switch (what) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                refreshData();
                checkStatus(what, arg1, dev);
                break;
            case 1285: //重新查询历史记录
                if (InductionTabActivity.sharedInductionHelper != null) {
                    InductionTabActivity.sharedInductionHelper.startQueryHistory();
                }
                break;
            case 1286:
            case 1291:
                if (InductionTabActivity.sharedInductionHelper != null) {
                    // The list is redrawn even when there is no helper.
                    InductionTabActivity.sharedInductionHelper.obtainHisFromSDK();
                }
                refreshHistory();
                break;
            default:
                break;
        }
    }

    /** 获取activity传递的参数 */
    private void getExtraData() {
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            mHandle = extras.getInt("handle");
        }
    }

    /** 更新数据 */
    private boolean refreshData() {
        // Keeps the previous slave and dev when the lookup fails. It returns true once any slave
        // has been resolved.
        Obj obj = UserManager.getObjByHandle(mHandle, isPhoneUser);
        if (obj != null) {
            if (obj.dev_info != null) {
                dev = obj.dev_info;
                if (obj instanceof Slave) {
                    slave = (Slave) obj;
                }
            }
        }
        return slave != null;
    }
}
