/*
 * Hosts a device's page as three tabs: control panel first, then timer, then device settings.
 * initDatas sets the title from the device name and reports whether the device is a
 * McbWukongSlave. A broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * listens for two actions. Each one switches back to tab 0 and shows a success message, and the
 * adjust action does so only when its result extra is true. On each tab selection the bar buttons
 * are rebuilt by matching the tab's label text against string resources.
 */
package com.galmevo.mnwk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.timer.TimerModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

public class McbWukongTabFragment extends BaseTabFragment implements QuitInterface {
    /**
     * These are the two actions added to mIntentFilter in onCreate; the receiver below compares an
     * incoming action against them with equals.
     */
    public static final String SF_ORIENTATION_PAGE_ACTION = "com.galmevo.mcb.wukong.orient";
    public static final String SF_ONOFF_ADJUST_PAGE_ACTION = "com.galmevo.mcb.wukong.adjust";

    private IntentFilter mIntentFilter = new IntentFilter();
    /**
     * For both actions the tab switch comes before the dialog or alert, so the message is shown
     * over the control panel at index 0.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(SF_ORIENTATION_PAGE_ACTION.equals(action)) {
                // 方向校准跳转过来的
                // 回到控制页
                setCurrentTab(0);
                // 弹窗提示
                showOrientationAdjustSuccessDialog();
            } else if(SF_ONOFF_ADJUST_PAGE_ACTION.equals(action)) {
                // A missing extra reads as false, so an adjust broadcast without a true result
                // changes no tab and shows nothing.
                if(intent.getBooleanExtra("com.galmevo.rf.wukong.adjust_result", false)) {
                    // 校准成功
                    // 回到控制页
                    setCurrentTab(0);
                    // 弹窗告诉用户校准成功
                    showAlert(getStringSafely(R.string.mnwk_adjust_alert_msg_success));
                }
            }
        }
    };

    /**
     * 方向校准成功提示框
     */
    private void showOrientationAdjustSuccessDialog() {
        MsgDialogFragment dialog = DialogFactory.buildMsgDialog(
                getStringSafely(R.string.mnwk_adjust_success), 0);
        dialog.setMsgContent(R.string.mnwk_adjust_success_msg);
        dialog.setPositiveMsg(getStringSafely(R.string.common_complete), null);
        dialog.show(this);
    }

    /**
     * 显示本页面
     * 
     * @param ct 上下文
     * @param handle 设备句柄
     */
    public static void showThisPage(Context ct, int handle) {
        // Starts this fragment in a SimpleActivity using the single-top variant, passing the
        // device handle and a "bf.k.st" flag set to true.
        final Bundle bf = new Bundle();
        bf.putInt("bf.k.handle", handle);
        bf.putBoolean("bf.k.st", true);
        SimpleActivity.startFragmentSingleTop(ct, McbWukongTabFragment.class, bf);
    }

    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        // Order matters: the receiver's setCurrentTab(0) relies on the control panel being the
        // first entry.
        List<TabItemData> list = new ArrayList<>();
        list.add(new TabItemData(McbWukongCtrlFragment.class,
                R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        list.add(TimerModule.buildTabItem());
        list.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return list;
    }

    @Override
    protected boolean initDatas() {
        // The title is set before the type check, so it is applied even when this returns false
        // for a device that is not a McbWukongSlave.
        BaseDev dev = getBaseDev();
        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
        return dev instanceof McbWukongSlave;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册广播
        mIntentFilter.addAction(SF_ORIENTATION_PAGE_ACTION);
        mIntentFilter.addAction(SF_ONOFF_ADJUST_PAGE_ACTION);
        registerReceiver(mBroadcastReceiver, mIntentFilter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onTabItemSelected(TabItemLayout layout) {
        // 常规控制面板
        if (getStringSafely(R.string.bsvw_tab_control_panel).equals(layout.getText())) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }

        // 定时设置
        if (getStringSafely(R.string.bsvw_tab_timer).equals(layout.getText())) {
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommTimerListFragment.openAddTimerDialog(McbWukongTabFragment.this);
                }
            });
        } else {
            mCtrlBarHelper.clearRightAdded();
        }
    }

    @Override
    public void quit() {
        // Clears the shortcut device before restoring the main page with this fragment's context.
        QuitFragmentHelper.cleanShortcutDev();
        QuitFragmentHelper.restoreMainPage(getContext());
    }

}
