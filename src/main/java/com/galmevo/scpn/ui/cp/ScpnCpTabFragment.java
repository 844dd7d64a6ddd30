/*
 * Hosts the tabbed page for a ScpnCpSlave device, with a control panel tab, a history tab and a
 * device setting tab. showThisPage puts the handle, an always-true "bf.k.st" flag and, on request,
 * the history tab's class name into a Bundle, then opens this fragment single-top. initDatas
 * rejects a handle whose device is not a ScpnCpSlave and sets the bar title. As tabs change,
 * onTabItemSelected swaps the control bar buttons.
 */
package com.galmevo.scpn.ui.cp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.scpn.R;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class ScpnCpTabFragment extends BaseTabFragment {

    /**
     * @param context
     * @param handle 设备句柄
     * @param addDef 是否默认跳转到设备历史页面
     */
    public static void showThisPage(@NonNull Context context, int handle, boolean addDef) {
        Bundle bd = new Bundle();
        bd.putInt("bf.k.handle", handle);
        bd.putBoolean("bf.k.st", true);
        // When addDef is false, no tab-name entry is put, so the Bundle names no default tab.
        if (addDef) {
            bd.putString("key.tab.idx.name",
                    HistoryRecordModule.getHisTabClsName(false));
        }
        SimpleActivity.startFragmentSingleTop(context, ScpnCpTabFragment.class, bd);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // The order is significant: onTabItemSelected treats index 0 as the control panel, so the
        // control tab must stay first in this list.
        List<TabItemData> list = new ArrayList<>();
        list.add(new TabItemData(ScpnCpControlFragment.class,
                R.drawable.bsvw_comm_tab_panel,
                R.string.bsvw_tab_control_panel));
        list.add(HistoryRecordModule.buildTabItem());
        list.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return list;
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        //设备类型必须要对应
        if (!(baseDev instanceof ScpnCpSlave)) {
            // A missing device also lands here, because null fails instanceof, so both a lookup
            // miss and a wrong device type report invalid data.
            return false;
        }

        // If the device has no display name, the title falls back to the generic scpn_cp_dev_name
        // string.
        String name = UiUtils.Dev.getDevShowName(baseDev);
        if (SysUtils.Text.isEmpty(name)) {
            name = ThemeManager.getString(R.string.scpn_cp_dev_name);
        }
        mCtrlBarHelper.setTitle(name);
        // Even with a matching type, the page counts as loaded only when the device's own data
        // check passes.
        return baseDev.checkDataValid();
    }

    @Override
    protected void onTabItemSelected(TabItemLayout item) {
        //控制页面添加右侧按钮
        if (item.getIndex() == 0) {
            // The back button and the edit button are added only for the control tab; other tabs
            // clear both bar sides below.
            mCtrlBarHelper.addBackButton();
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit button opens key selection only when at least one linkage rule
                    // exists; otherwise it shows the no-rule reminder dialog instead.
                    if (LnkgRuleBindInfo.hasLnkgRule()) {
                        ScpnCpSelectKeyFragment.showThisPage(getContext(), mHandle);
                    } else {
                        LnkgRuleBindInfo.showNoRuleRemindDialog(ScpnCpTabFragment.this);
                    }
                }
            });
        } else {
            //其它清空操作
            mCtrlBarHelper.clearLeftAdded();
            mCtrlBarHelper.clearRightAdded();
        }
    }
}
