/*
 * Builds the device settings list for a smart box: a device-control title, two rows that open the
 * line management page, a desktop shortcut row and the common device info rows. The two navigation
 * rows differ only in the type constant they pass, so the opened page shows the same line list and
 * decides by type what a tap on a line does.
 */
package com.galmevo.smartbox.impl;

import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.smartbox.R;
import com.galmevo.smartbox.ui.SmartBoxLineManageFragment;
import com.galmevo.view.recyview.BaseHolderData;

import java.util.ArrayList;
import java.util.List;

public class SmartBoxDevSettingImpl extends DefaultDevSettingImpl {
    @Override
    public List<BaseHolderData> provideItemData(Void aVoid) {
        List<BaseHolderData> list = new ArrayList<>();
        list.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        list.add(buildRenameItem());
        list.add(buildPairManageItem());
        list.add(buildCommDesktopShortcut());
        // Info rows go last and are built from mBaseDev, which the base class holds.
        list.addAll(buildCommDevInfoItems(mBaseDev));
        return list;
    }

    private BaseHolderData buildRenameItem() {
        return buildNextItem(ThemeManager.getString(R.string.sbox_line_rename), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartBoxLineManageFragment.showThisPage(mBaseFragment,
                        mHandle, SmartBoxLineManageFragment.TYPE_RENAME);
            }
        });
    }

    private BaseHolderData buildPairManageItem() {
        return buildNextItem(ThemeManager.getString(R.string.sbox_pair_manager), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartBoxLineManageFragment.showThisPage(mBaseFragment,
                        mHandle, SmartBoxLineManageFragment.TYPE_PAIR);
            }
        });
    }
}
