/*
 * Specializes the gateway-attached lock for the 617 model by overriding its two navigation entry
 * points. Both entry points open the same tab page and differ only in the boolean they pass. After
 * the authorization check, the control path goes straight to that page instead of the base class's
 * password dialog.
 */
package com.galmevo.htllock.dev;

import android.content.Context;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.HtlLockInfo;
import com.galmevo.htllock.ui.HtlLockTabFragment;
import com.galmevo.view.dialog.toast.AlertToast;

/**
 * <p>617型号的锁型设备</p>
 */
public class HtlLock617Slave extends HtlLockSlave {

    public HtlLock617Slave(HtlLockInfo info) {
        super(info);
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem item) {
        HtlLockTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }

    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean singleDev) {
        if (singleDev) {
            if (!isAuthorized()) {
                AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_not_auth_dev_tips));
                return true;
            }

            // 统计
            UserAnalysisAgent.Dev.mcbHtlLock(fragment.getContext());

            HtlLockTabFragment.showThisPage(fragment.getContext(), getHandle(), false);
            return true;
        }
        // Multi-device views get false and no UI is shown.
        return false;
    }

}
