/*
 * Shows the tabbed pages for one device, found through mHandle. initDatas looks the device up and
 * accepts it only if it is both an ElectricDev and a WukongDev. It then sets the bar title and
 * caches three feature flags, which getTabItemData uses to choose the tabs. On each tab selection
 * the right side of the control bar is rebuilt for that tab, and the error bar is switched between
 * the control-panel state and the plain state. showThisPage opens the page, optionally straight on
 * the history tab, and quit returns to the main page.
 */
package com.galmevo.wukong.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.helper.PopMenuHelper;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ui.CmacCurve24Fragment;
import com.galmevo.electric.ElectricDev;
import com.galmevo.electric.ElectricModule;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.R;
import com.galmevo.wukong.dev.WukongDev;

import java.util.ArrayList;
import java.util.List;

public class WuKongTabFragment extends BaseTabFragment implements QuitInterface {
    /**
     * Used only as the list's starting capacity; getTabItemData adds at most five tabs (control,
     * electric, settings, rank, history).
     */
    private static final int TAB_SIZE = 5;
    /**
     * Assigned only after initDatas' type checks pass. setCtrlPanelSupportUi treats null here as a
     * device without control support.
     */
    private WukongDev mWukongDev;
    //是否支持能耗统计
    private boolean mSupportElec = false;
    //是否支持24小时变温曲线
    private boolean mSupportHour24Curve = false;
    //是否支持历史记录
    private boolean mSupportHisRecd = false;

    /**
     * Built lazily by add24TempCurve on the first control-panel selection and reused on later
     * ones.
     */
    private PopMenuHelper mPopMenuHelper = null;

    /**
     * Tab order is fixed and the control panel always comes first, so it is always index 0, which
     * setCtrlPanelSupportUi relies on. The three flags read here are set in initDatas, so this
     * must run after it; otherwise the optional tabs stay out.
     */
    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // Control Panel    WuKong1
        // 能耗统计
        // Pager Set        DevSett
        // 排行               RankList
        // History Recd     History
        List<TabItemData> list = new ArrayList<>(TAB_SIZE);

        list.add(new TabItemData(WukongControlFragment.class, R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));

        if (mSupportElec)
            list.add(ElectricModule.buildTabItem());

        list.add(DefaultDevSettingImpl.buildDevSetTabItem());

        // 加入可支持的排行榜页
        Class rankClas = UiShareData.sPrivProvider.getRankListClass();
        // The rank tab needs both the Chinese UI language and a non-null class from the private
        // provider; if either is missing the tab is skipped.
        if (isSupportShare() && rankClas != null) {
            list.add(new TabItemData(rankClas, R.drawable.wukg_tab_share,
                    R.string.wukg_rank_tab_name));
        }

        if (mSupportHisRecd)
            list.add(HistoryRecordModule.buildTabItem());

        return list;
    }

    private boolean isSupportShare() {
        // 只有中文才支持排行
        return ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH);
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);

        // If the handle resolves to nothing, or to a device lacking either type, returning false
        // stops the page from initialising. Without this check the casts below would fail.
        if (null == baseDev || !(baseDev instanceof ElectricDev)
                || !(baseDev instanceof WukongDev))
            return false;

        String devName = UiUtils.Dev.getDevShowName(baseDev);
        // An empty show name falls back to the generic device-name string.
        if (SysUtils.Text.isEmpty(devName)) {
            devName = ThemeManager.getString(R.string.wukg_device_name);
        }
        mCtrlBarHelper.setTitle(devName);

        mSupportElec = ((ElectricDev) baseDev).isSupportElectric();
        mSupportHour24Curve = ((WukongDev) baseDev).isSupportHour24Curve();
        mSupportHisRecd = ((WukongDev) baseDev).isSupportHisRecd();
        mWukongDev = (WukongDev) baseDev;
        return true;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabItem) {
        // Cleared first so buttons from the previously selected tab do not pile up.
        mCtrlBarHelper.clearRightAdded();

        // Tabs are matched by their displayed text, not by index. A tab titled as the timer tab
        // gets an add button that opens the add-timer dialog.
        if (ThemeManager.getString(R.string.bsvw_tab_timer).equals(tabItem.getText())) {
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommTimerListFragment.openAddTimerDialog(WuKongTabFragment.this);
                }
            });

        } else if (mSupportHour24Curve && ThemeManager.getString(
                R.string.bsvw_tab_control_panel).equals(tabItem.getText())) {
            // The 24-hour curve menu is added only on the control panel, and only when the device
            // reports curve support.
            add24TempCurve();
        }

        // Runs after every selection, so the error bar always matches the newly selected tab.
        setCtrlPanelSupportUi();
    }

    private void add24TempCurve() {
        // Built once; the item's listener reads mHandle when clicked to open the curve page for
        // this device.
        if (mPopMenuHelper == null) {
            mPopMenuHelper = PopMenuHelper.buildInstance(this)
                    .addMenuItem(R.drawable.cmac_menu_24_hour_curve,
                            getStringSafely(R.string.cmac_curve_title),
                            new PopMenuHelper.ItemClickListener() {
                        @Override
                        public void click(String tag) {
                            CmacCurve24Fragment.showThisPage(WuKongTabFragment.this, mHandle);
                        }
                    });
        }

        // The menu button must be re-added on each call because clearRightAdded removed it. It
        // shows the cached menu anchored on the tapped view.
        mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopMenuHelper.show(v);
            }
        });
    }

    /**
     * 设置控制面板页面支持状态
     */
    private void setCtrlPanelSupportUi(){
        boolean isCtrlPanel = getCurrentTabIndex() == 0;

        setErrorInfoEnable(true);

        if (isCtrlPanel) {
            setErrorInfoDimEnable(true, null);
            // On the control panel the fixed web-control message is shown when the device is
            // missing or reports no control support.
            if (mWukongDev == null || !mWukongDev.isSupportControl())
                getErrorInfoBar().setFixErrorInfo(getStringSafely(R.string.cmac_web_ctrl));
        } else {
            // Other tabs are undimmed and their fixed message is cleared.
            setErrorInfoDimEnable(false, null);
            getErrorInfoBar().setFixErrorInfo(null);
        }
    }

    public static void showThisPage(@NonNull Context context, int devHandle, boolean isJumpHistory) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", devHandle);
        bundle.putBoolean("bf.k.st", true);
        // With isJumpHistory, the history tab's class name is stored as the tab to open first.
        if (isJumpHistory)
            bundle.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));

        // Started single-top, so the activity is not stacked again if it is already on top.
        SimpleActivity.startFragmentSingleTop(context, WuKongTabFragment.class, bundle);
    }

    @Override
    public void quit() {
        // Returns to the main page, then drops the shortcut device.
        QuitFragmentHelper.restoreMainPage(getContext());
        QuitFragmentHelper.cleanShortcutDev();
    }
}
