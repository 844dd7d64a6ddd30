/*
 * Hosts the tab pages of a McbGwDev: a device tab, a union tab when the device info carries union
 * control data, and the common settings tab. initDatas must run before getTabItemData, because it
 * sets mIsUnion, mUnionInfo and mUnionMax, which decide whether the union tab exists and how many
 * rules it may hold. Title-bar buttons are rebuilt on every tab selection. The device tab may show
 * one button taken from the static list filled through registerTopData. The union tab shows an add
 * button that checks the rule limit before opening the edit page.
 */
package com.galmevo.mcbgw.ui;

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
import com.galmevo.mcbgw.ui.abs.GwTabTopData;
import com.galmevo.mcbgw.ui.abs.McbGwControlTopClickListener;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

public class McbGwTabFragment extends BaseTabFragment {
    /**
     * Capacity hint for the tab list, which holds two tabs, or three with the union tab.
     */
    private static final int MAX_TAB_SIZE = 3;

    /**
     * 设备页标题栏右侧按钮的数据
     */
    private static List<GwTabTopData> sTopDatas = new ArrayList<>();

    /** 联动相关 */
    protected boolean        mIsUnion   = false;
    private   ClibUnionCtrlInfo mUnionInfo = null;
    /**
     * Limit used until initDatas replaces it with the device's mMaxRuleCount.
     */
    private int  mUnionMax   = McbGwUnionListFragment.MAX_RULE_COUNT;
    /**
     * Recounted from the valid rules on each add-button click and not updated anywhere else.
     */
    private int  mUnionCount = 0;

    @Override
    protected @NonNull List<TabItemData> getTabItemData() {
        List<TabItemData> tabs = new ArrayList<>(MAX_TAB_SIZE);
        tabs.add(new TabItemData(McbGwControlFragment.class, R.drawable.bsvw_comm_tab_device,
                R.string.bsvw_tab_device));
        if (mIsUnion) {
            tabs.add(new TabItemData(McbGwUnionListFragment.class, R.drawable.mbgw_ic_tab_union, R.string.mbgw_tab_union));
        }
        tabs.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return tabs;
    }

    /**
     * 注册顶部菜单显示的内容
     */
    public static void registerTopData(@NonNull GwTabTopData topData) {
        // The list is static, shared by every instance and never cleared here; the device-tab
        // button is only added while it holds exactly one entry.
        sTopDatas.add(topData);
    }

    public static List<GwTabTopData> getTopDatasList() {
        // Returns a copy, so callers cannot add to or remove from the registered list itself.
        return new ArrayList<>(sTopDatas);
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(baseDev instanceof McbGwDev)) return false;
        McbGwInfo mcbGwInfo = ((McbGwDev) baseDev).getMcbGwInfo();
        // Union mode turns on only when both the info and its mUnionCtrl are present; otherwise
        // mUnionInfo stays null and no union tab is built.
        if (mcbGwInfo != null && mcbGwInfo.mUnionCtrl != null) {
            mUnionInfo = mcbGwInfo.mUnionCtrl;
            mIsUnion = true;
            mUnionMax = mUnionInfo.mMaxRuleCount;
        }

        if(mShowTitle) {
            // 标题
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(baseDev));
        }
        return true;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout selectedTabItem) {
        // Right-side buttons from the previous tab are removed first so they do not pile up on
        // each switch.
        mCtrlBarHelper.clearRightAdded();

        if (selectedTabItem.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
            if (sTopDatas.size() == 1) {
                McbGwDev baseDev = (McbGwDev) getBaseDev();
                final GwTabTopData tabTopData = sTopDatas.get(0);
                // The button is added only when invalid(baseDev) returns true; its listener
                // fetches the device again at click time rather than using the one captured here.
                if (tabTopData.invalid(baseDev)) {
                    mCtrlBarHelper.addRightButton(tabTopData.getIcRes(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            McbGwControlTopClickListener listener = tabTopData.getListener();
                            listener.onClick(McbGwTabFragment.this, (McbGwDev) getBaseDev());
                        }
                    });
                }
            }
        } else if (selectedTabItem.isTabText(R.string.mbgw_tab_union)) {
            mCtrlBarHelper.clearLeftAdded();
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mUnionInfo is set whenever the union tab exists. Example: with mUnionMax 10
                    // and 10 rules marked mValid, the count reaches 10 and the toast shows instead
                    // of the edit page.
                    mUnionCount = 0;
                    ClibUnionCtrlRule[] rules = mUnionInfo.mRules;
                    if (mUnionInfo.mRules != null && mUnionInfo.mRules.length > 0) {
                        for (ClibUnionCtrlRule rule : rules) {
                            if (rule.mValid) {
                                mUnionCount++;
                            }
                        }
                    }
                    if (mUnionCount >= mUnionMax) {
                        // 到达上限
                        AlertToast.showAlert(getString(R.string.mbgw_union_limit_count));
                    } else {
                        SimpleActivity.startFragment(getContext(), McbGwUnionEditFragment.class, mHandle);
                    }
                }
            });
        } else {
            // Other tabs also lose their left buttons; their right buttons were already cleared
            // above.
            mCtrlBarHelper.clearLeftAdded();
        }
    }
}
