/*
 * Shows a device's main tab screen, with three child pages (control panel, timer list, settings)
 * built by the base tab activity from three parallel arrays. After the base onCreate it registers
 * a receiver for the two adjustment broadcasts, and onDestroy unregisters it; each broadcast
 * switches back to the control tab and shows a result. The device object is resolved from the base
 * handle in initOrRefreshData and later supplies the title. On each tab change, the title bar is
 * reset and then gets a back button on the control tab or an add button on the timer tab.
 */
package com.galmevo.rf.freedompaster;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.airplug.smartsettings.RFWukongSmartSettingActivity;

/**
 * 悟空 tab 主界面
 * <li><b>SF_ONOFF_ADJUST_PAGE_ACTION</b> 开关调节结果广播, boolean 型参数 <b>"com.galmevo.rf.wukong.adjust_result"</b> 标记调节成功或失败</li>
 * <li><b>SF_ORIENTATION_PAGE_ACTION</b> 定义方向调节完成广播</li>
 */
public class RFWuKongTabActivity extends BaseSimpleTabActivity {

    /**
     * Broadcast sent when the on/off adjustment finishes. It carries the boolean extra
     * "com.galmevo.rf.wukong.adjust_result".
     */
    public static final String SF_ONOFF_ADJUST_PAGE_ACTION = "com.galmevo.rf.wukong.adjust";
    public static final String SF_ORIENTATION_PAGE_ACTION = "com.galmevo.rf.wukong.orient";

    /**
     * 子设备
     */
    private Slave mSlave;

    /**
     * Empty until onCreate adds both actions, so the receiver reacts only to those two broadcasts.
     */
    private IntentFilter mIntentFilter = new IntentFilter();
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (SF_ORIENTATION_PAGE_ACTION.equals(action)) {
                // 切回控制页
                tabHost.setCurrentTab(0);
                // 显示调节结果提示框
                showOrientationAdjustSuccessDialog();
            } else if (SF_ONOFF_ADJUST_PAGE_ACTION.equals(action)) {
                // 判断调节是否成功
                boolean success = intent.getBooleanExtra("com.galmevo.rf.wukong.adjust_result", false);
                // A missing extra reads as false, so a failed or unreported on/off adjustment
                // neither changes tab nor shows a message.
                if (success) {
                    // 切回控制页
                    tabHost.setCurrentTab(0);
                    // 显示开关校准结果
                    AlertToast.showAlert(RFWuKongTabActivity.this, getString(R.string.rf_wukong_adjust_alert_msg_success));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIntentFilter.addAction(SF_ORIENTATION_PAGE_ACTION);
        mIntentFilter.addAction(SF_ONOFF_ADJUST_PAGE_ACTION);

        // Paired with unregisterReceiver in onDestroy; skipping either side would leak the
        // receiver or throw on unregister.
        registerReceiver(mBroadcastReceiver, mIntentFilter);

        setTabTopLineVisibility(View.VISIBLE);
    }

    @Override
    protected void getExtraData() {
        super.getExtraData();
        // Both flags go into the base extras bundle after the base has filled it, so they are
        // added on top of whatever the base put there.
        extra.putBoolean("isCommRFTimer", true);
        extra.putBoolean("com.timer.list.comm", true);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);

        super.onDestroy();
    }

    @Override
    protected void refreshTitle() {
        // Uses mSlave as last set by initOrRefreshData.
        setTitle(WuDev.getWuDevName(mSlave));

    }

    @Override
    protected boolean initOrRefreshData() {
        // Returns false when the handle resolves to no object, leaving mSlave null.
        mSlave = (Slave)UserManager.getObjByHandle(handle, isPhoneUser);
        if (mSlave != null) {
            return true;
        }
        return false;
    }

    @Override
    protected int[] getChildPageDesc() {
        // Labels, icons and page classes are matched by index, so the three arrays must keep the
        // same length and order.
        return new int[] {
                R.string.gatelock_control, R.string.common_timer, R.string.tab_settings
        };
    }

    @Override
    protected int[] getChildPageIcons() {
        return new int[] {
            R.drawable.rf_ds_tab_panel_foc, R.drawable.lede_tab_timer_focus, R.drawable.rf_ds_tab_set_foc
        };
    }

    @Override
    protected Class[] getChildPages() {
        return new Class[] {
                RFWuKongPanelActivity.class, SmartSocketTimerListActivity.class, RFWukongSmartSettingActivity.class
        };
    }

    @Override
    protected ColorStateList getColorStateList() {
        return getResources().getColorStateList(R.color.color_state_main_color_or_grey);
    }

    @Override
    protected void tabChanged(String className, int index) {
        super.tabChanged(className, index);
        // Clears title buttons and hides back first, so buttons from the previous tab never stay
        // on a tab that does not re-add them.
        cleranTitleButton();
        setBackButtonVisibility(false);
        // Tabs are told apart by their label text, so these strings must match the ones in
        // getChildPageDesc.
        if (className.equals(getString(R.string.gatelock_control))) {
            setBackButtonVisibility(true);
        } else if (className.equals(getString(R.string.common_timer))) {
            addTitleTimerBtn();
        }
    }

    /**
     * 显示定义方向调节结果
     */
    private void showOrientationAdjustSuccessDialog() {
        // Can be closed by back, by touching outside, or by its single button, which only
        // dismisses it.
        final CustomSlidDialog cDialog = CustomSlidDialog
                .msgDefualtDialog(RFWuKongTabActivity.this);
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.rf_wukong_adjust_success));
        cDialog.setMsg(getString(R.string.rf_wukong_adjust_success_msg));
        cDialog.setCanceledOnTouchOutside(true);
        cDialog.setPositiveButton(getString(R.string.common_complete),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cDialog.dismiss();
                    }
                });
        cDialog.setPositiveButtonBg(R.drawable.selector_rect_corner_bottom);
        cDialog.show();
    }

    private void addTitleTimerBtn() {
        addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button forwards its click to the timer list page only while that page is
                // the current child, passing the title view as the clicked view.
                Activity currentActivity = RFWuKongTabActivity.this.getCurrentActivity();
                if (currentActivity instanceof SmartSocketTimerListActivity) {
                    ((SmartSocketTimerListActivity) currentActivity).onClick(TitleView);
                }
            }
        });
    }
}
