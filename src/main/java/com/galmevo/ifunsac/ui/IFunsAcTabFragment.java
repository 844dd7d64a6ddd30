/*
 * Builds a four-tab screen for an IFunsAcDev: AC management, extranet, intranet and hotspot
 * settings. initDatas checks the handle, sets the title and gets the LocalBroadcastManager. On
 * each tab selection, onTabItemSelected rebuilds the control bar, giving the first tab a back
 * button and a more menu and the others an Apply button. Apply checks ADMIN permission and sends a
 * local broadcast whose action matches the selected tab's label, leaving the actual save to
 * whatever receives that action.
 */
package com.galmevo.ifunsac.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.PopMenuHelper;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.ifunsac.R;
import com.galmevo.ifunsac.dev.IFunsAcDev;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

public class IFunsAcTabFragment extends BaseTabFragment {
    /**
     * Set in initDatas; sendBroadcast needs it before any Apply click.
     */
    private LocalBroadcastManager mBroadcastManager;

    private static final int MAX_TAB_SIZE = 4;

    /**
     * Action strings of the Apply broadcasts; a receiver must register for these exact strings to
     * get them.
     */
    public static final String BROADCAST_INTENT_FLAG_EXTRANET  = "broadcast_extranet_setting";  // 外网设置广播
    public static final String BROADCAST_INTENT_FLAG_INTRANET  = "broadcast_intranet_setting";  // 内网设置广播
    public static final String BROADCAST_INTENT_FLAG_HOTSPOT   = "broadcast_hotspost_setting";  // 热点设置广播

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // Order matters: index 0 must stay the control tab, because onTabItemSelected keys on
        // index 0, and the other labels must stay the strings that onSaveClick compares.
        List<TabItemData> items = new ArrayList<>(MAX_TAB_SIZE);

        TabItemData item = new TabItemData(IFunsAcControlFragment.class, R.drawable.ifac_tab_ac_manager,
                R.string.ifac_ac_manager);
        items.add(item);

        item = new TabItemData(IFunsAcExtranetFragment.class, R.drawable.ifac_tab_extranet,
                R.string.ifac_extranet_set);
        items.add(item);

        item = new TabItemData(IFunsAcIntranetFragment.class, R.drawable.ifac_tab_intranet,
                R.string.ifac_intranet_set);
        items.add(item);

        item = new TabItemData(IFunsAcWlanSettingFragment.class, R.drawable.ifac_tab_hotspot,
                R.string.ifac_hotspot_set);
        items.add(item);

        return items;
    }

    @Override
    protected boolean initDatas() {
        BaseDev base = UiShareData.sApiFactory.getDev(mHandle);
        if (base == null || !(base instanceof IFunsAcDev)) {
            return false;
        }

        IFunsAcDev dev = (IFunsAcDev) base;
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDefaultName(dev));
        }

        mBroadcastManager = LocalBroadcastManager.getInstance(getContext());

        return true;
    }

    @Override
    protected void onTabItemSelected(final TabItemLayout tab) {
        // Right-side buttons are cleared on every selection, so switching tabs does not stack
        // Apply buttons.
        mCtrlBarHelper.clearRightAdded();
        if (tab.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
            showMoreMenu();

        } else {
            // Every tab but the first drops the left buttons and gets Apply, which passes the
            // tab's label captured at selection.
            mCtrlBarHelper.clearLeftAdded();
            mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_apply, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSaveClick(tab.getText());
                }
            });
        }
    }

    private void onSaveClick(String txt) {
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }
        // Matches by label text, e.g. the hotspot tab's text must equal R.string.ifac_hotspot_set;
        // a label matching none of the three sends nothing.
        if (getString(R.string.ifac_extranet_set).equals(txt)) {
            sendBroadcast(BROADCAST_INTENT_FLAG_EXTRANET);

        } else if (getString(R.string.ifac_intranet_set).equals(txt)) {
            sendBroadcast(BROADCAST_INTENT_FLAG_INTRANET);

        } else if (getString(R.string.ifac_hotspot_set).equals(txt)) {
            sendBroadcast(BROADCAST_INTENT_FLAG_HOTSPOT);
        }
    }

    private void sendBroadcast(String intent) {
        mBroadcastManager.sendBroadcast(new Intent(intent));
    }



    private void showMoreMenu() {
        PopMenuHelper helper = PopMenuHelper.buildInstance(this);
        // The first tab's menu offers detail info and Wi-Fi reboot.
        helper.addMenuItem(PopMenuHelper.MenuType.DETAIL_INFO);
        helper.addMenuItem(PopMenuHelper.MenuType.WIFI_REBOOT);
        helper.bindToFragment();
    }

}
