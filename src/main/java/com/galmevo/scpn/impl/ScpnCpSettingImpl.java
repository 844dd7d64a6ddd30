/*
 * Builds the settings list for a scene-panel device: a device-control title, a rename entry and
 * the common device-info items. initData must succeed first, since it stores the device as mSlave
 * and rejects any device that is not a ScpnCpSlave.
 */
package com.galmevo.scpn.impl;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.scpn.R;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;
import com.galmevo.scpn.ui.cp.ScpnCpRenameFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleNextData;

import java.util.ArrayList;
import java.util.List;

/**
 * <P>
 * 联动面板 通用菜单
 * </p>
 */
public class ScpnCpSettingImpl extends DefaultDevSettingImpl {
    private ScpnCpSlave mSlave;

    /**
     * Returns null when no slave is set, and provideItemData then leaves the rename row out.
     */
    private SimpleNextData buildRenameItem() {
        if (mSlave == null) {
            return null;
        }

        return buildNextItem(ThemeManager.getString(R.string.bsvw_comm_rename), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at click time: with a slave it opens the rename page for this
                // handle, otherwise it shows a connecting toast.
                if (mSlave != null) {
                    ScpnCpRenameFragment.showThisPage(mBaseFragment.getContext(), mHandle);
                } else {
                    AlertToast.showAlert(mBaseFragment.getContext(),
                            ThemeManager.getString(R.string.bsvw_comm_connecting));
                }
            }
        });
    }

    @Override
    public boolean initData(@NonNull BaseFragment baseFragment) {
        // The check below reads mBaseDev after the base setup.
        super.initData(baseFragment);

        // 初始化数据
        if (mBaseDev != null && mBaseDev instanceof ScpnCpSlave) {
            mSlave = (ScpnCpSlave) mBaseDev;
        } else {
            return false;
        }

        return true;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void preData) {
        List<BaseHolderData> lvItems = new ArrayList<BaseHolderData>();
        // 设备控制
        lvItems.add(buildTitleItem(
                ThemeManager.getString(R.string.bsvw_dev_setting_device_control),
                null, null));

        SimpleNextData rename = buildRenameItem();
        if (rename != null) {
            lvItems.add(rename);
        }

        // 设备版本信息
        lvItems.addAll(buildCommDevInfoItems(mSlave));

        return lvItems;
    }
}
