/*
 * Builds the settings list for a ScrmSlave device: a device-control title, then a rename row when
 * the device is known, then the shared device-info rows. initData must run first, because it
 * stores the device in mSlave, which every other method reads.
 */
package com.galmevo.scrm.impl;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.scrm.R;
import com.galmevo.scrm.dev.ScrmSlave;
import com.galmevo.scrm.ui.ScrmRenameFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleNextData;

import java.util.ArrayList;
import java.util.List;

public class ScrmSettingImpl extends DefaultDevSettingImpl {

    /**
     * Set by initData only when the base device is a ScrmSlave; otherwise it stays null.
     */
    private ScrmSlave mSlave;

    /**
     * 构建重命名条目数据
     * @return 条目数据
     */
    private SimpleNextData buildRenameItem() {
        // With no device the rename row is left out of the list entirely.
        if (mSlave == null) {
            return null;
        }

        return buildNextItem(ThemeManager.getString(R.string.bsvw_comm_rename), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mSlave is checked again at click time; when it is absent, a toast shows the
                // connecting text instead of opening the rename page.
                if (mSlave != null) {
                    ScrmRenameFragment.showThisPage(mBaseFragment.getContext(), mHandle);
                } else {
                    AlertToast.showAlert(mBaseFragment.getContext(),
                                         ThemeManager.getString(R.string.bsvw_comm_connecting));
                }
            }
        });
    }

    @Override
    public boolean initData(@NonNull BaseFragment baseFragment) {
        super.initData(baseFragment);
        // Returns true only when mBaseDev is a ScrmSlave; otherwise mSlave keeps its previous
        // value and the method returns false.
        if (mBaseDev != null && mBaseDev instanceof ScrmSlave) {
            mSlave = (ScrmSlave) mBaseDev;
            return true;
        }
        return false;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void aVoid) {
        List<BaseHolderData> itemDataList = new ArrayList<>();
        // 标题（设备控制）
        itemDataList.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        // 重命名
        SimpleNextData simpleNextData = buildRenameItem();
        if (simpleNextData != null) {
            itemDataList.add(simpleNextData);
        }
        // The device-info rows come last and receive mSlave even when it is null.
        itemDataList.addAll(buildCommDevInfoItems(mSlave));
        return itemDataList;
    }

}
