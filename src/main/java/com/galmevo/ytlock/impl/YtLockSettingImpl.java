/*
 * Builds the settings list for a lock device: a device-control title, a set-password entry when a
 * lock device is bound, then the common device-info items. initData must succeed first, because it
 * binds mSlave, which both the password entry and the info items read.
 */
package com.galmevo.ytlock.impl;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.ytlock.R;
import com.galmevo.ytlock.dev.YtLockSlave;
import com.galmevo.ytlock.ui.YtLockSetPasswordFragment;

import java.util.ArrayList;
import java.util.List;

public class YtLockSettingImpl extends DefaultDevSettingImpl {
    private YtLockSlave mSlave;

    /**
     * Returns null when no lock device is bound, and provideItemData then leaves the entry out.
     */
    private SimpleNextData buildSetPasswordItem() {
        if (mSlave == null) {
            return null;
        }
        return buildNextItem(ThemeManager.getString(
                R.string.ylck_set_lock_password), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at click time. The password page gets the device handle under
                // "bf.k.handle"; without a device a "connecting" toast is shown instead.
                if (mSlave != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("bf.k.handle", mHandle);
                    SimpleActivity.startFragment(mBaseFragment.getContext()
                            , YtLockSetPasswordFragment.class, bundle);
                } else {
                    AlertToast.showAlert(mBaseFragment.getContext()
                            , ThemeManager.getString(R.string.bsvw_comm_connecting));
                }
            }
        });
    }

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);
        // Any device that is not a YtLockSlave leaves mSlave unset and makes initData report
        // failure.
        if (mBaseDev != null && mBaseDev instanceof YtLockSlave) {
            mSlave = (YtLockSlave) mBaseDev;
        } else {
            return false;
        }
        return true;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void userData) {
        List<BaseHolderData> holderDataList = new ArrayList<>();

        // 设备控制
        holderDataList.add(buildTitleItem(ThemeManager.getString(
                R.string.bsvw_dev_setting_device_control), null, null));
        // Null when no device is bound, so only the title and info items appear.
        SimpleNextData lockSetPasswdItem = buildSetPasswordItem();
        if (lockSetPasswdItem != null) {
            holderDataList.add(lockSetPasswdItem);
        }

        // 设备信息
        holderDataList.addAll(buildCommDevInfoItems(mSlave));
        return holderDataList;
    }
}
