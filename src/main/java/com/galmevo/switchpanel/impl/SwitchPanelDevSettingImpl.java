/*
 * Builds the settings list for a switch-panel device and runs the key-linkage query for the Hk
 * panel type. initData binds the device only if it is a SwitchPanelSlave, and provideItemData then
 * adds a linkage row (Hk panels only), a desktop-power shortcut, a device-info row and an
 * upgrade-check row. Tapping the linkage row opens a key picker limited to the panel's line count.
 * Picking a key stores its number in mId, sends the query and shows a loading dialog.
 * onKitEventReceived later closes that dialog and, on event 1731, opens the linkage page for the
 * stored mId.
 */
package com.galmevo.switchpanel.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.cmpg.CmpgDeviceInfoFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.switchpanel.dev.hk.SwitchPanelHkSlave;
import com.galmevo.switchpanel.ui.hk.SwitchPanelHkUnionShowFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.OnDefaultDialogListener;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

/**
 * 开关面板-设备设置页扩展功能
 */
public class SwitchPanelDevSettingImpl extends DefaultDevSettingImpl {
    /**
     * Set by initData; stays null when the bound device is not a switch panel.
     */
    private SwitchPanelSlave mPanelSlave;
    /**
     * Key number (1 to 4) of the last picked key, starting at 1; shared between the picker
     * callback and onKitEventReceived, which passes it to the linkage page.
     */
    private byte mId = 1;
    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);
        // Returning false tells the caller this extension does not apply to the current device.
        if (mBaseDev != null && mBaseDev instanceof SwitchPanelSlave) {
            mPanelSlave = (SwitchPanelSlave) mBaseDev;
        } else {
            return false;
        }
        return true;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void aVoid) {
        List<BaseHolderData> list = new ArrayList<>();
        // 设备操作
        list.add(buildTitleItem(ThemeManager.getString(
                R.string.bsvw_dev_setting_device_control), null, null));
        // Null for non-Hk panels, so the row is simply left out.
        SimpleNextData unionItem = buildUnionControlItem();// 联动
        if (unionItem != null) {
            list.add(unionItem);
        }

        list.add(buildCommDesktopShortcut());// 桌面电源

        // 设备信息
        list.add(buildTitleItem(ThemeManager.getString(
                R.string.bsvw_dev_setting_dev_info), null, null));
        SimpleNextData info = buildCommDeviceInfoItem(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CmpgDeviceInfoFragment.showThisPage(mBaseFragment.getContext(), mHandle);
            }
        });
        if (info != null) {
            list.add(info);
        }

        SimpleNextData item = buildCommCheckUpgradeItem(mBaseDev);
        if (item != null) {
            list.add(item);
        }

        return list;
    }

    @Nullable
    private SimpleNextData buildUnionControlItem() {
        if (!(mPanelSlave instanceof SwitchPanelHkSlave)) {
            return null;
        }
        SimpleNextData newItem = new SimpleNextData();
        newItem.title = ThemeManager.getString(R.string.swpn_hk_union);
        newItem.showArrow = true;
        // Key labels 1 to 4, built by formatting the key string with each number; the picker
        // callback rebuilds the same text to map a tapped label back to its number.
        final String[] itemsDefalut = new String[]{
                new Formatter().format(ThemeManager.getString(R.string.swpn_hk_key), 1).toString(),
                new Formatter().format(ThemeManager.getString(R.string.swpn_hk_key), 2).toString(),
                new Formatter().format(ThemeManager.getString(R.string.swpn_hk_key), 3).toString(),
                new Formatter().format(ThemeManager.getString(R.string.swpn_hk_key), 4).toString()};
        final int[] itemColorsDefalut = new int[]{
                ThemeManager.getColor(R.color.bsvw_strip_text),
                ThemeManager.getColor(R.color.bsvw_strip_text),
                ThemeManager.getColor(R.color.bsvw_strip_text),
                ThemeManager.getColor(R.color.bsvw_strip_text)};
        newItem.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View v, BaseHolderData clickedItem) {

                if (mBaseFragment != null){
                    // Only the first getLineNum labels are copied, e.g. a 2-line panel offers keys
                    // 1 and 2 only.
                    int num = mPanelSlave.getLineNum();
                    final String[] items  = new String[num];
                    final int[] itemColors  = new int[num];
                    for (int i = 0; i < num; i++){
                        items[i] = itemsDefalut[i];
                        itemColors[i] = itemColorsDefalut[i];
                    }
                        // 按键列表
                    StripDialogFragment stripDialog = DialogFactory.buildStripDialog("", items, itemColors);
                    stripDialog.setColorCancel(ThemeManager.getColor(R.color.comm_gray));
                    stripDialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
                        @Override
                        public void onItemClick(String item) {
                            // Compares the tapped text with each rebuilt label; if none matches,
                            // mId keeps its previous value.
                            if (new Formatter().format(ThemeManager.getString(R.string.swpn_hk_key), 1).
                                    toString().equals(item)){
                                mId = 1;
                            }else if (new Formatter().format(ThemeManager.getString(R.string.swpn_hk_key), 2).
                                    toString().equals(item)){
                                mId = 2;
                            }else if (new Formatter().format(ThemeManager.getString(R.string.swpn_hk_key), 3).
                                    toString().equals(item)){
                                mId = 3;
                            }else if (new Formatter().format(ThemeManager.getString(R.string.swpn_hk_key), 4).
                                    toString().equals(item)){
                                mId = 4;
                            }
                            // A non-zero result shows a failure toast at once; zero shows the
                            // loading dialog until a kit event dismisses it.
                            int result = ((SwitchPanelHkSlave)mPanelSlave).queryDhxHukong(mId);
                            if (result != 0) {
                                AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                            } else {
                                showLaodingDialog();
                            }
                        }
                    });
                    stripDialog.show(mBaseFragment);
                }
            }
        };

        return newItem;
    }

    /**
     * One dialog is created lazily and reused, cannot be cancelled by touch, and is shown only
     * while a fragment is attached.
     */
    private void showLaodingDialog() {
        if (mLoadingDialog == null){
            mLoadingDialog = DialogFactory.buildLoadingDialog(null, new OnDefaultDialogListener(){
            });
        }
        mLoadingDialog.setTouchCancelEnable(false);
        if (mBaseFragment != null){
            mLoadingDialog.show(mBaseFragment);
        }
    }

    private MsgDialogFragment mLoadingDialog;
    /**
     * Checking visibility lets both event cases call this even when no dialog is showing.
     */
    private void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isVisible()){
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public boolean onKitEventReceived(int eventType, int param1, int param2) {
        // Event 1731 closes the dialog and opens the linkage page with mId; event 2 only closes
        // it; every event is still passed to the superclass.
        switch (eventType) {
            // 联动查询结束
            case 1731:
                dismissLoadingDialog();
                SwitchPanelHkUnionShowFragment.showThisPage(mBaseFragment.getContext(), mHandle, mId);
                break;

            case 2:
                dismissLoadingDialog();
                break;
        }
        return super.onKitEventReceived(eventType, param1, param2);
    }
}
