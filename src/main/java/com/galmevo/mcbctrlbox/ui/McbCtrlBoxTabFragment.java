/*
 * The control box home page, with tabs for the panel, the timers and the settings. getTabItemData
 * picks the panel tab from the switch type saved in the device status. Motor types get the motor
 * panel, the relay type gets the relay panel, and any other type gets no panel, so the timer tab
 * comes first. Selecting a tab resets the top bar buttons. Kit events received between resume and
 * pause reload the status and call notifyItemChanged(0).
 */
package com.galmevo.mcbctrlbox.ui;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.mcbctrlbox.data.ClibCtrlBoxStat;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxSlave;
import com.galmevo.timer.TimerModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制盒主页界面，面板，定时，设置
 */
public class McbCtrlBoxTabFragment extends BaseTabFragment implements KitEventHandler {

    private ClibCtrlBoxStat mStat;

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> tabItems = new ArrayList<>();

        // mSwitchInit decides the panel tab. If mStat is null or the type is unknown, no panel tab
        // is added and only the timer and settings tabs remain.
        if (null != mStat && (mStat.mSwitchInit == ClibCtrlBoxStat.TYPE_MOTOR_STRONG
                || mStat.mSwitchInit == ClibCtrlBoxStat.TYPE_MOTOR_WEAK)) {
            TabItemData tabItem =
                    new TabItemData(McbCtrlBoxControlMotorFragment.class,
                            R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel);
            tabItems.add(tabItem);
        } else if (null != mStat && mStat.mSwitchInit == ClibCtrlBoxStat.TYPE_RELAY) {
            TabItemData tabItem =
                    new TabItemData(McbCtrlBoxControlRelayFragment.class,
                            R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel);
            tabItems.add(tabItem);
        }

        // 定时
        tabItems.add(TimerModule.buildTabItem());

        // 设置
        tabItems.add(DefaultDevSettingImpl.buildDevSetTabItem());

        return tabItems;
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        // 更新标题
        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
        // The device is cast directly to McbCtrlBoxSlave, and the result is true only when it
        // returns a status.
        mStat = ((McbCtrlBoxSlave)dev).getClibCtrlBoxStat();
        return null != mStat;
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int srcId) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, srcId);
        switch (eventId) {
            default:
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                // Events 1 to 4 reload mStat and then call notifyItemChanged(0). All other ids are
                // only logged.
                initDatas();
                notifyItemChanged(0);
                break;
        }
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabItemLayout) {
        // 重置左右按钮
        if (tabItemLayout.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }

        mCtrlBarHelper.clearRightAdded();
        // The panel tab is found by comparing its text with the panel title string. Only the relay
        // panel gets the edit button, which opens McbCtrlBoxRenameFragment for this handle.
        if (ThemeManager.getString(R.string.bsvw_tab_control_panel).equals(tabItemLayout.getText())  && null != mStat && mStat.mSwitchInit == ClibCtrlBoxStat.TYPE_RELAY) {
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    McbCtrlBoxRenameFragment.showThisPage(getContext(), mHandle);
                }
            });
        } else if (ThemeManager.getString(R.string.bsvw_tab_timer).equals(tabItemLayout.getText())) {
            // 定时列表页
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the timer tab, the add button opens the add-timer dialog with this
                    // fragment as its host.
                    CommTimerListFragment.openAddTimerDialog(McbCtrlBoxTabFragment.this);
                }
            });
        }
    }
}
