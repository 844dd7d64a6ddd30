/*
 * Handles the success step of code matching for a Mini W slave. If the slave's adjust data reports
 * neither auto-check support nor one-way infrared, it may open the orientation page, then shows a
 * success toast and closes the fragment at once. Otherwise it waits one minute on a Handler, then
 * shows the same toast, saves 0 under the slave's check-flag key and closes the fragment.
 */
package com.galmevo.mnwk.impl;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchInterface;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.data.ClibMcbWkAdjust;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.mnwk.ui.adjust.McbWkOrientationFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.storage.StoreManager;

public class McbWkMatchImpl implements CmacCodeMatchInterface {

    private McbWukongSlave mMcbWkSlave;
    private Handler mDelayHandle;
    /**
     * 60 000 ms: the one-minute wait used when auto check or one-way infrared is reported.
     */
    private static final int SF_WAIT_TIME = 1000 * 60;

    public McbWkMatchImpl(@NonNull McbWukongSlave wkSlave) {
        mMcbWkSlave = wkSlave;
        // new Handler() binds to the Looper of the creating thread, so the delayed task runs on
        // that thread.
        mDelayHandle = new Handler();
    }


    @Override
    public void doSuccessEvent(@NonNull final BaseFragment fragment) {
        ClibMcbWkAdjust wkAdjust = mMcbWkSlave.getWkAdjust();
        // A null adjust object counts as both flags false, which takes the immediate path.
        boolean checkFlag = wkAdjust != null && wkAdjust.mIsSupportAutoCheck;
        boolean oneWay = wkAdjust != null && wkAdjust.mIrOneWay;
        if (!oneWay && !checkFlag) {
            // For a McbGlWukongSlave this returns false, so only the toast and the finish run.
            if (mMcbWkSlave.isSupportOrientation()) {
                McbWkOrientationFragment.showThisPage(fragment.getContext(), fragment.getHandle());
            }
            AlertToast.showAlert(fragment.getContext(),
                    ThemeManager.getString(R.string.cmac_match_success_title));
            fragment.finish();
        } else {
            // The task runs once after SF_WAIT_TIME; the toast, the saved flag and the finish all
            // wait for it.
            mDelayHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlertToast.showAlert(fragment.getContext(),
                            ThemeManager.getString(R.string.cmac_match_success_title));
                    // The key is built from this slave through buildKeyForCheckFlag.
                    StoreManager.getInstance().getDefaultSharedPrfInterface()
                            .save(McbWukongSlave.buildKeyForCheckFlag(mMcbWkSlave), 0);
                    fragment.finish();
                }
            }, SF_WAIT_TIME);
        }
    }

    @Override
    public int getMatchStartGif() {
        return R.drawable.cmac_ic_match_start;
    }

    @Override
    public int getAccGuideDrawable() {
        return R.drawable.cmac_ic_match_fail_duizhun;
    }
}
