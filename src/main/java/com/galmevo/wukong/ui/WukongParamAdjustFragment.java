/*
 * Builds an admin-guarded calibration list for a Wukong device and sends each change to the device
 * through native calls. initDatas finds the device from mHandle and caches its adjust info.
 * refreshPageUi reads that info to choose the rows: power and wind-mode rows appear only when
 * their same-code flag is set, the fan-speed direction row always appears, and the
 * room-temperature row appears only when supported. Kit events arrive only between onResume and
 * onPause. Every control checks the ADMIN permission first and then only logs the mapped result of
 * its call.
 */
package com.galmevo.wukong.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ui.holder.CmacParamAdjustData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibWukongAdjust;
import com.galmevo.wukong.dev.WukongDev;

import java.util.ArrayList;
import java.util.List;

/**
 * refreshPageUi reads both fields without null checks, so it assumes initDatas has already
 * returned true.
 */
public class WukongParamAdjustFragment extends BaseListFragment implements KitEventHandler {

    /**
     * Adjust capabilities and temperature limits, read once in initDatas; its flags decide which
     * rows refreshPageUi builds.
     */
    private ClibWukongAdjust mWukongAdjust = null;
    private WukongDev mWukongDev = null;

    /**
     * Opens this page in its own activity for the device with this handle, which is passed in the
     * bundle together with the bf.k.st flag.
     */
    public static void showThisPage(BaseFragment fragment, int handle) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(fragment.getContext(), WukongParamAdjustFragment.class.getName(), bundle);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // A missing device, or a device of another type, makes init fail, so the page never gets a
        // device to drive.
        if (dev == null || !(dev instanceof WukongDev)) {
            return false;
        }

        mWukongDev = (WukongDev) dev;
        mWukongAdjust = mWukongDev.getAdjustInfo();
        // A device without adjust info also fails init, which keeps refreshPageUi from reading a
        // null mWukongAdjust.
        return mWukongAdjust != null;
    }

    @Override
    protected void initField() {
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmac_params_adjust));
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    public void onKitEventReceived(int eventId, int error, int arg2) {
        switch (eventId) {
            case 1:
            case 2:
            case 3:
            case 4:
                onRefreshDataAndUiEvent();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so this page gets no kit events while it is in
        // the background.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for this device's events with the bounds 0 and 99 each time the page comes
        // back to the foreground.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // The list is rebuilt from scratch on each call, so each row reflects the device's current
        // power, wind direction, fan setting and room temperature.
        List<BaseHolderData> dataList = new ArrayList<>();

        if (mWukongAdjust.isOnoffSameCode()) {

            CmacParamAdjustData onoffData = new CmacParamAdjustData();
            onoffData.title = ThemeManager.getString(R.string.cmac_code_adjust);
            onoffData.checkDesc = ThemeManager.getString(R.string.wukg_ac_on);
            onoffData.unCheckDesc = ThemeManager.getString(R.string.wukg_ac_off);
            // The switch starts at the current power state, and toggling it sends on or off
            // through wukongOnoffAdjust.
            onoffData.check = mWukongDev.getPower();
            onoffData.checkListener = new CmacParamAdjustData.OnCheckListener() {
                @Override
                public void onCheck(boolean isCheck) {
                    // Without admin rights the toggle is dropped and nothing is sent.
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        return;
                    }
                    int ret = KitRs.clibRsMap(mWukongDev.wukongOnoffAdjust(isCheck));
                    Log.Tools.i("control param adjust mOnoff state,result : " + ret);
                }
            };
            dataList.add(onoffData);

            SimpleTextData descData = new SimpleTextData();
            descData.title = ThemeManager.getString(R.string.cmac_code_adjust_des);
            descData.mTextGravity = Gravity.START | Gravity.CENTER_VERTICAL;
            descData.mBgColorRid = R.color.comm_black_5;
            dataList.add(descData);
        }

        if (mWukongAdjust.isWindModeSameCode()) {

            // Same pattern as the power row, applied to wind mode.
            CmacParamAdjustData onoffData = new CmacParamAdjustData();
            onoffData.title = ThemeManager.getString(R.string.cmac_wind_mode_adjust);
            onoffData.checkDesc = ThemeManager.getString(R.string.wukg_wind_on);
            onoffData.unCheckDesc = ThemeManager.getString(R.string.wukg_wind_off);
            // The switch shows as checked only when the wind direction reads 0.
            onoffData.check = (mWukongDev.getWindDirect() == 0);
            onoffData.checkListener = new CmacParamAdjustData.OnCheckListener() {
                @Override
                public void onCheck(boolean isCheck) {
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        return;
                    }
                    // The boolean is sent as byte 1 or byte 0 for this handle.
                    int ret = KitRs.clibRsMap(WukongDev.jniAdjustFanState(mHandle, isCheck ? (byte) 1 : (byte) 0));
                    Log.Tools.i("control param adjust fan state,result : " + ret);
                }
            };
            dataList.add(onoffData);

            SimpleTextData descData = new SimpleTextData();
            descData.title = ThemeManager.getString(R.string.cmac_wind_mode_adjust_des);
            descData.mTextGravity = Gravity.START | Gravity.CENTER_VERTICAL;
            descData.mBgColorRid = R.color.comm_black_5;
            dataList.add(descData);
        }

        SimpleCheckData fanDirectionData = new SimpleCheckData();
        fanDirectionData.title = ThemeManager.getString(R.string.cmac_wind_adjust);
        // Shows whether fan speed is currently set to opposite.
        fanDirectionData.checked = mWukongAdjust.isWindOpposite();
        fanDirectionData.checkListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    // The click has already toggled the checkbox, so rebuilding the list puts it
                    // back to isWindOpposite when permission is denied.
                    refreshPageUi();
                    return;
                }
                // A click from any view that is not a CheckBox counts as unchecked, so false is
                // sent.
                boolean isCheck = (view instanceof CheckBox) && ((CheckBox) view).isChecked();
                int ret = KitRs.clibRsMap(WukongDev.jniAdjustFanSpeedOpposite(mHandle, isCheck));
                Log.Tools.i("control param adjust fan speed,result : " + ret);
            }
        };
        dataList.add(fanDirectionData);

        SimpleTextData descData = new SimpleTextData();
        descData.title = ThemeManager.getString(R.string.cmac_wind_adjust_des);
        descData.mTextGravity = Gravity.START | Gravity.CENTER_VERTICAL;
        descData.mBgColorRid = R.color.comm_black_5;
        dataList.add(descData);

        // This row opens a wheel picker instead of toggling in place.
        if (mWukongAdjust.isSupportRoomTempAdjust()) {
            SimpleNextData tempeData = new SimpleNextData();
            tempeData.title = ThemeManager.getString(R.string.cmac_tempe_adjust);
            tempeData.rightDesc = UiUtils.TempHum.getCentTempDesc(mWukongDev.getRoomTemp());
            tempeData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
                @Override
                public void onItemClick(View view, BaseHolderData data) {
                    showSelectTempDialog();
                }
            };
            dataList.add(tempeData);

            descData = new SimpleTextData();
            descData.title = ThemeManager.getString(R.string.cmac_tempe_adjust_des);
            descData.mTextGravity = Gravity.START | Gravity.CENTER_VERTICAL;
            descData.mBgColorRid = R.color.comm_black_5;
            dataList.add(descData);
        }

        // Replaces the whole list in one call, so a row whose flag was cleared disappears on the
        // next refresh.
        updateListDatas(dataList);
    }

    /**
     * Offers temperatures from the adjust minimum to the maximum and sends the chosen one to the
     * device on OK; cancel sends nothing.
     */
    private void showSelectTempDialog() {
        // Column key 2 must match the key passed to getSelectedIndex below, which reads the choice
        // back.
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        // 设置数据源
        item.setDataSource(UiUtils.TempHum.getCentTempList(
                mWukongAdjust.getRoomTempAdjustMin(), mWukongAdjust.getRoomTempAdjustMax()));
        // 设置标签
        item.label(UiUtils.TempHum.getTempUnit());
        // 设置当前值
        item.currentValue("" + UiUtils.TempHum.getCentTempValue((int) mWukongDev.getRoomTemp()));
        // 将 item 添加到对话框
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.cmac_tempe_adjust), null);
        dialogFragment.addItems(item);
        // 设置正按钮点击回调
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without admin rights, pressing OK sends nothing.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                // The value sent is (index + getRoomTempAdjustMin()) * 10, so index 0 maps to the
                // list's minimum and each step adds 10.
                short inputTemp = (short) ((dialogFragment.getSelectedIndex(2)
                        + mWukongAdjust.getRoomTempAdjustMin()) * 10);
                // For example, with a minimum of 16, picking index 3 sends (3 + 16) * 10 = 190.
                int ret = KitRs.clibRsMap(
                        WukongDev.jniAdjustTempValue(mHandle, inputTemp));
                Log.Tools.i("control param adjust env temp value,result : " + ret);
            }
        });
        // 设置负按钮文本
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        // 显示对话框
        dialogFragment.show(this);
    }
}
