/*
 * Builds the tab page for a gateway device and keeps its top control bar in step with the selected
 * tab. initDatas resolves the device from mHandle, rejects anything that is not a McbGwDev, and
 * reads the gateway's union-control info. getTabItemData then uses mIsUnion, which initDatas set,
 * to decide whether the union tab appears between the fixed tabs. onTabItemSelected rebuilds the
 * bar's buttons on each switch. On the union tab, the add button checks the count of valid rules
 * against mUnionMax before it opens the rule editor.
 */
package com.galmevo.mcbgw.cben.ui;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibUnionCtrlInfo;
import com.galmevo.mcbgw.data.ClibUnionCtrlRule;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.ui.McbGwControlFragment;
import com.galmevo.mcbgw.ui.McbGwTabFragment;
import com.galmevo.mcbgw.ui.McbGwUnionEditFragment;
import com.galmevo.mcbgw.ui.McbGwUnionListFragment;
import com.galmevo.mcbgw.ui.abs.GwTabTopData;
import com.galmevo.mcbgw.ui.abs.McbGwControlTopClickListener;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

public class CbenGwTabFragment extends BaseTabFragment {
    private boolean mIsUnion = false;
    private ClibUnionCtrlInfo mUnionInfo;
    private int mUnionCount;//有效联动规则数量
    /**
     * Starts at the list fragment's MAX_RULE_COUNT and is replaced by the device's own
     * mMaxRuleCount only when union info exists.
     */
    private int mUnionMax = McbGwUnionListFragment.MAX_RULE_COUNT;//联动规则最大数量
    /**
     * Capacity for the most tabs this class adds: control, remote list, union and settings.
     */
    private static final int MAX_TAB_SIZE = 4;
    private McbGwInfo mcbGwInfo;

    @Override
    protected boolean initDatas() {
        BaseDev device = UiShareData.sApiFactory.getDev(mHandle);
        // 类型校验
        if (!(device instanceof McbGwDev)) {
            // No field is set on this path, so a handle that does not resolve to a McbGwDev leaves
            // the union state at its defaults.
            return false;
        }

        mcbGwInfo = ((McbGwDev) device).getMcbGwInfo();
        // Union support depends on the gateway reporting mUnionCtrl; without it mIsUnion stays
        // false and mUnionInfo stays null.
        if (mcbGwInfo != null && mcbGwInfo.mUnionCtrl != null) {
            mUnionInfo = mcbGwInfo.mUnionCtrl;
            mIsUnion = true;
            mUnionMax = mUnionInfo.mMaxRuleCount;
        }
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(device));
        }
        return true;
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // 添加页签
        List<TabItemData> tabItems = new ArrayList<>(MAX_TAB_SIZE);
        tabItems.add(new TabItemData(McbGwControlFragment.class, R.drawable.bsvw_comm_tab_device, R.string.bsvw_tab_device));
        tabItems.add(new TabItemData(CbenGwZkListFragment.class, R.drawable.cbgw_tab_rmt,R.string.cbgw_dev_zk_name));
        // The union tab, and with it the union add button, exists only when mIsUnion is true, so
        // the click handler below can read mUnionInfo without a null check.
        if (mIsUnion) {
            tabItems.add(new TabItemData(McbGwUnionListFragment.class, R.drawable.mbgw_ic_tab_union, R.string.mbgw_tab_union));
        }
        // 添加默认的设置页签
        tabItems.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return tabItems;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout curItem) {
        // Buttons the previous tab added on the right are removed first, so they do not pile up as
        // the user switches tabs.
        mCtrlBarHelper.clearRightAdded();
        // 第一个页签的按钮要包含返回
        if (curItem.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
            final List<GwTabTopData> topDatasList = McbGwTabFragment.getTopDatasList();
            // A right button is added only when exactly one top entry is registered; with none, or
            // with several, the bar shows just the back button.
            if (topDatasList.size() == 1) {
                McbGwDev device = (McbGwDev) getBaseDev();
                final GwTabTopData tabTopData = topDatasList.get(0);
                if (tabTopData.invalid(device)) {
                    mCtrlBarHelper.addRightButton(tabTopData.getIcRes(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final McbGwControlTopClickListener onClickListener = tabTopData.getListener();
                            // The device is looked up again at click time rather than captured, so
                            // the listener gets the current object for mHandle.
                            onClickListener.onClick(CbenGwTabFragment.this, (McbGwDev) getBaseDev());
                        }
                    });
                }
            }
        } else if (curItem.isTabText(R.string.cbgw_dev_zk_name)) {
            mCtrlBarHelper.clearLeftAdded();
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the name editor in add mode, with action 0 and remote id 0, for this
                    // gateway's serial number.
                    CbenZkEditNameFragment.showThisPage(getContext(), (byte) 0, mHandle, mcbGwInfo.getSn(), (byte) 0);
                }
            });
        } else if (curItem.isTabText(R.string.mbgw_tab_union)) {
            mCtrlBarHelper.clearLeftAdded();
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //判断数量是否超过
                    mUnionCount = 0;
                    if (mUnionInfo.mRules != null && mUnionInfo.mRules.length > 0) {
                        for (ClibUnionCtrlRule rule : mUnionInfo.mRules) {
                            if (rule.mValid) {
                                mUnionCount++;
                            }
                        }
                    }
                    if (mUnionCount >= mUnionMax) {
                        AlertToast.showAlert(getString(R.string.mbgw_union_limit_count));
                    } else {
                        SimpleActivity.startFragment(getContext(), McbGwUnionEditFragment.class, mHandle);
                    }
                }
            });
        } else {
            // The settings tab and any other tab get no extra buttons, only a cleared left side.
            mCtrlBarHelper.clearLeftAdded();
        }
    }
}
