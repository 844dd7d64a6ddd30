/*
 * Builds the device settings page for this device type. The rows are a section title, an
 * equipment-type row that opens the equipment chooser, a desktop shortcut row, and then the common
 * device-info rows from the base class.
 */
package com.galmevo.mcbwuneng.impl;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.cmpg.CmpgChoseEquipFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.dev.McbWunengSlave;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleNextData;

import java.util.ArrayList;
import java.util.List;

public class McbWunengDevSettingImpl extends DefaultDevSettingImpl {
    @Override
    public boolean initData(@NonNull BaseFragment initFrom) {
        // The base initialization runs first; the result is false when the bound device is not a
        // McbWunengSlave.
        super.initData(initFrom);
        return (mBaseDev instanceof McbWunengSlave);
    }

    @Override
    public List<BaseHolderData> provideItemData(Void aVoid) {
        List<BaseHolderData> itemList = new ArrayList<BaseHolderData>();
        // 第一部分: 设备控制信息
        itemList.add(buildTitleItem(
                ThemeManager.getString(R.string.bsvw_dev_setting_device_control),
                null, null));
        // 装备类型
        SimpleNextData nextItem = buildNextItem(
                ThemeManager.getString(R.string.bsvw_equip_type), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chooser receives the fragment and handle that the base class set up
                        // in initData.
                        CmpgChoseEquipFragment.showThisPage(mBaseFragment, mHandle);
                    }
                });
        // Rows that come back null are skipped, so the list may hold fewer rows.
        if (nextItem != null) {
            itemList.add(nextItem);
        }
        // 桌面快捷方式
        SimpleNextData shortcutItem = buildCommDesktopShortcut();
        if (shortcutItem != null) {
            itemList.add(shortcutItem);
        }
        // 本条目添加一些共同条目信息, 如基本信息等
        itemList.addAll(buildCommDevInfoItems(mBaseDev));
        return itemList;
    }
}
