/*
 * Shows a list page for adjusting the temperature offset of a McbWukongSlave device. initDatas
 * keeps the device and its adjust data, and refreshPageUi builds the rows from that data. Each
 * event 4 received while the page is resumed rebuilds the rows. Tapping the offset row opens a
 * wheel dialog, and confirming it sends the new offset to the device, but only for admin users.
 */
package com.galmevo.mnwk.ui.adjust;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.data.ClibMcbWkAdjust;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class McbWkParamAdjustFragment extends BaseListFragment implements KitEventHandler {

    private McbWukongSlave mSlave;

    /**
     * Non-null once initDatas has returned true; refreshPageUi reads the current offset from it.
     */
    private ClibMcbWkAdjust mWkAdjust;

    private void showSelectTempDialog() {
        // Item key 2 must match the key passed to getSelectedIndex on confirm; the wheel opens at
        // the device's current offset.
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        item.setDataSource(UiUtils.TempHum.getCentTempList(-5, 5));
        item.label(UiUtils.TempHum.getTempUnit());
        item.currentValue(String.valueOf(mWkAdjust.getTempAdjust()));

        final WheelDialogFragment wheelDialogFragment = DialogFactory
                .buildWheelDialog(ThemeManager.getString(R.string.cmac_tempe_adjust), null);
        wheelDialogFragment.addItems(item);
        wheelDialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 判断管理员权限
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                // Users without admin rights have already returned above. The index becomes a
                // signed offset by subtracting 5, so index 0 gives -5, index 5 gives 0 and index 8
                // gives 3, narrowed to a byte for tempAdjust; the result code is only logged.
                byte tempValue = (byte) (wheelDialogFragment.getSelectedIndex(2) - 5);
                int ret = mSlave.tempAdjust(tempValue);
                Log.Tools.i("control param adjust env temp value,result : " + ret);
            }
        });
        wheelDialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        wheelDialogFragment.show(this);
    }

    public static void showThisPage(Context context, int handle) {
        SimpleActivity.startFragment(context, McbWkParamAdjustFragment.class, handle);
    }

    @Override
    protected boolean initDatas() {
        // Returns true only if the device is a McbWukongSlave that has adjust data; mSlave can be
        // set even when the result is false.
        BaseDev baseDev = getBaseDev();
        ClibMcbWkAdjust clibMcbWkAdjust = null;
        if (baseDev instanceof McbWukongSlave) {
            mSlave = (McbWukongSlave) baseDev;
            clibMcbWkAdjust = mSlave.getWkAdjust();
            if (clibMcbWkAdjust != null) {
                mWkAdjust = clibMcbWkAdjust;
            }
        }
        return clibMcbWkAdjust != null;
    }

    @Override
    protected void initField() {
    }

    @Override
    protected void initView() {
        // The base list setup runs first, then the title and the row dividers are added.
        super.initView();
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmac_params_adjust));
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    public void onKitEventReceived(int eventId, int baseHandle, int param) {
        // Event 4 for this device rebuilds the whole list, so the offset shown follows the
        // device's reports.
        switch (eventId) {
            case 4:
                refreshPageUi();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered for event 4 on this page's handle only while resumed; onPause removes it, so
        // no refresh runs while the page is paused.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // A fresh list is built on every call and handed to updateListDatas, replacing the
        // previous rows.
        List<BaseHolderData> listData = new ArrayList<>();

        SimpleNextData simpleNextData = new SimpleNextData();
        simpleNextData.title = ThemeManager.getString(R.string.cmac_tempe_adjust);
        // The right-hand text shows the offset mWkAdjust currently holds, formatted as a
        // temperature.
        simpleNextData.rightDesc = UiUtils.TempHum.getCentTempDesc(mWkAdjust.getTempAdjust());
        simpleNextData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View v, BaseHolderData item) {
                showSelectTempDialog();
            }
        };
        listData.add(simpleNextData);

        SimpleTextData simpleTextData = new SimpleTextData();
        // The second row has no click listener; it holds the explanatory text, aligned to the
        // start on a tinted background.
        simpleTextData.title = ThemeManager.getString(R.string.cmac_tempe_adjust_des);
        simpleTextData.mTextGravity = Gravity.START | Gravity.CENTER_VERTICAL;
        simpleTextData.mBgColorRid = R.color.comm_black_5;
        listData.add(simpleTextData);
        updateListDatas(listData);
    }
}
