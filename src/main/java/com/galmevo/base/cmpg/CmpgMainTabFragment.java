/*
 * Hosts the app's main tabbed page, whose tabs, title, menu fragment and guide image are
 * registered through static methods before the page is built. Each read goes through getTabList,
 * which keeps only supported tabs, so tab positions, titles and top buttons all use the same
 * filtered indices. Registration methods change the shared static state and send a refresh
 * broadcast through the application context. A live page receives it only between onCompatResume
 * and onCompatPause, then redraws the title and the current tab's top buttons.
 * registerMenuFragment must run before initView, which reads it once.
 */
package com.galmevo.base.cmpg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.R;
import com.galmevo.base.cmpg.data.MainTabData;
import com.galmevo.base.helper.GlobalEventHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CmpgMainTabFragment extends BaseTabFragment implements View.OnClickListener {
    /**
     * Extra key of the refresh broadcast: the position of a changed tab in the supported list, or
     * -1 when no single tab needs redrawing.
     */
    private final static String KEY_TAB_INDEX = "mf.k.tab_index";
    private final static String ACTION_REFRESH_UI = "com.galmevo.base.cmpg.CmpgMainTabFragment.Refresh_UI";
    private final static int MAX_TAB_SIZE = 6;

    /**
     * Shared by every instance and by the static methods. Appends are followed by a sort on
     * MainTabData's natural order, so positions here can differ from getTabList positions when
     * some tabs are unsupported.
     */
    private static List<MainTabData> sMainTabData = new ArrayList<>(MAX_TAB_SIZE);
    /**
     * Fallback title, used whenever the current tab is missing or has an empty title.
     */
    private static String sTabTitle = getStringSafely(R.string.app_name);
    private static int sMenuStyle = 1;
    private static Class<? extends BaseFragment> sMenuFragment = null;
    
    /**
     * Static, so once the guide image is tapped and this is reset to 0, later pages show the daily
     * tips dialog instead.
     */
    private static int mGuideImgRes = 0;

    /**
     * Keeps the receiver from being registered or unregistered twice across repeated resume and
     * pause calls.
     */
    private boolean mRegisterFlag = false;

    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws the title and top menu first, then redraws one tab item only when the sender
            // named a position.
            refreshPageUi();
            int notifyIdx = intent.getIntExtra(KEY_TAB_INDEX, -1);
            if (notifyIdx != -1) {
                notifyItemChanged(notifyIdx);
            }
        }
    };
    
    /**
     * 获取当前Tab的数据
     */
    @Nullable
    private MainTabData getTabData() {
        // The current index is a position in the supported list, matching the tab bar that
        // getTabItemData builds from the same list.
        int curIdx = getCurrentTabIndex();
        return getTabData(curIdx);
    }
    
    /**
     * 获取指定下标的Tab数据
     */
    @Nullable
    private MainTabData getTabData(int tabIndex) {
        List<MainTabData> datas = getTabList();
        if (tabIndex >= 0 && tabIndex < datas.size()) {
            return datas.get(tabIndex);
        }
        return null;
    }
    
    /**
     * 获取Tab列表
     */
    private static List<MainTabData> getTabList() {
        // Builds a new list on every call, keeping sMainTabData's order, so index lookups made at
        // different times reflect the latest registrations and support state.
        List<MainTabData> tabs = new ArrayList<>();
        
        for (MainTabData tabData : sMainTabData) {
            if (tabData.isSupport()) {
                tabs.add(tabData);
            }
        }
        
        return tabs;
    }

    /**
     * 刷新标题
     */
    private void refreshTitle() {
        MainTabData tabData = getTabData();
        if (tabData == null || SysUtils.Text.isEmpty(tabData.mTitle)) {
            mCtrlBarHelper.setTitle(sTabTitle);
        } else {
            mCtrlBarHelper.setTitle(tabData.mTitle);
        }
    }
    
    /**
     * 刷新顶部菜单
     */
    private void refreshTopMenu() {
        // 清除所有按钮
        mCtrlBarHelper.clearLeftAdded();
        mCtrlBarHelper.clearRightAdded();
        
        MainTabData tabData = getTabData();
        if (tabData == null || SysUtils.Arrays.isEmpty(tabData.mTopItems)) {
            return;
        }
        
        // The counters start at -1 and advance only when a button is actually added, so each badge
        // call gets that button's position among the added buttons on its side. Items of another
        // type, or with no drawable and no text, add nothing. Example: left items with a drawable,
        // with nothing, and with text give left positions 0 and 1.
        int leftMenuIndex = -1;
        int rightMenuIndex = -1;
        for (MainTabData.TopTitleItem item : tabData.mTopItems) {
            if (item.type == 1) {
                // A drawable takes precedence, so an item with both ids shows only an image
                // button.
                if (item.drawableId != 0) {
                    ++leftMenuIndex;
                    mCtrlBarHelper.addLeftButton(item.drawableId, this);
                } else if (item.textId != 0) {
                    ++leftMenuIndex;
                    mCtrlBarHelper.addLeftTextButton(item.textId, this);
                } else {
                    continue;
                }
                mCtrlBarHelper.setBadgeVisible(ControlBarHelper.BarGravity.LEFT, leftMenuIndex, item.mBadgeVisible);
            } else if (item.type == 2) {
                if (item.drawableId != 0) {
                    ++rightMenuIndex;
                    mCtrlBarHelper.addRightButton(item.drawableId, this);
                } else if (item.textId != 0) {
                    ++rightMenuIndex;
                    mCtrlBarHelper.addRightTextButton(item.textId, this);
                } else {
                    continue;
                }
                mCtrlBarHelper.setBadgeVisible(ControlBarHelper.BarGravity.RIGHT, rightMenuIndex, item.mBadgeVisible);
            }
        }
    }
    
    /**
     * 注册菜单Fragment，必须在initView调用前注册
     * 
     * @param fragmentClazz 子类fragment
     * @param style         菜单风格
     */
    public static void  registerMenuFragment(Class<? extends BaseFragment> fragmentClazz, int style) {
        // Static and read only in initView, so it affects only pages whose initView runs
        // afterwards.
        sMenuFragment = fragmentClazz;
        sMenuStyle = style;
    }
    
    /**
     * 注册主页Tab页，相同权重的Tab会被替换
     * @param data
     */
    public static void registerTabItem(@NonNull MainTabData data) {

        // 查找权重相同的已有Tab
        for (int idx = 0; idx < sMainTabData.size(); idx++) {
            // Weight 0 never matches, so tabs with weight 0 are always appended and can never be
            // replaced. Inserting at idx and removing idx + 1 swaps the old tab out in place. No
            // re-sort is needed because the weight is unchanged. The index broadcast is the
            // position in the filtered tab list, or -1 when the new tab is not supported.
            if (data.mWeight != 0 && data.mWeight == sMainTabData.get(idx).mWeight) {
                sMainTabData.add(idx,data);//把新的插入到原来的idx
                sMainTabData.remove(idx + 1);

                sendRefreshAction(getTabList().indexOf(data));
                return;
            }
        }

        // Without a weight match the tab is appended and the list re-sorted. Existing positions
        // may shift, so the broadcast names no single tab.
        sMainTabData.add(data);
        Collections.sort(sMainTabData);
        sendRefreshAction(-1);
    }
    
    /**
     * 注册主页标题，若新注册的标题不同，会发送刷新页面的广播
     * 
     * @param title 标题
     */
    public static void registerTabTitle(String title) {
        // Broadcasts only on an actual change. Pages built later pick up sTabTitle directly in
        // initDatas.
        if (!SysUtils.Text.equals(sTabTitle, title)) {
            sTabTitle = title;
            sendRefreshAction(-1);
        }
    }
    
    /**
     * 发送界面刷新
     */
    private static void sendRefreshAction(int tabIdx) {
        // Without an application context nothing is sent, and live pages keep their current UI
        // until something else refreshes them.
        if (ShareData.sAppContext != null) {
            Intent intent = new Intent(ACTION_REFRESH_UI);
            intent.putExtra(KEY_TAB_INDEX, tabIdx);
            ShareData.sAppContext.sendBroadcast(intent);
        }
    }

    /**
     * 设置引导页面
     * @param imgRes 图片资源
     */
    public static void setGuideImgRes(@DrawableRes int imgRes) {
        mGuideImgRes = imgRes;
    }

    /**
     * 根据菜单项取消注册Tab页面
     * 
     * @param weight 加权值，标示Tab排位
     * 
     * @return 是否成功取消注册
     */
    public static boolean unRegisterTabItem(int weight) {
        
        // Removes only the first tab with the given nonzero weight, so a weight of 0 always
        // returns false. Unlike the register methods, this sends no refresh broadcast.
        Iterator<MainTabData> iterator = sMainTabData.iterator();
        while (iterator.hasNext()) {
            MainTabData tabData = iterator.next();
            if (tabData.mWeight != 0 && tabData.mWeight == weight) {
                iterator.remove();
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 设置第一个Tab页左侧第一个按钮上小红点的可见性
     * 
     * @param visible 可见性
     */
    public static void setTabMainPageBadgeVisible(boolean visible) {
    	// Tab 0 of the supported list, left side, first added button.
    	setTabTitleBadgeVisible(0, ControlBarHelper.BarGravity.LEFT, 0, visible);
    }
    
    /**
     * 设置TabPage顶部按钮中小红点的可见性
     * 该Tab页必须存在菜单按钮，否则不生效
     * 
     * @param tabIndex Tab页下标
     * @param leftRight 左侧或右侧按钮
     * @param buttonIndex 按钮下标
     * @param visible 可见性
     */
    public static void setTabTitleBadgeVisible(int tabIndex, ControlBarHelper.BarGravity leftRight, int buttonIndex, boolean visible) {
        // The index is checked against the filtered list, the same one refreshTopMenu uses, so tab
        // and button positions agree with what is drawn.
        List<MainTabData> datas = getTabList();
        if (tabIndex < 0 || tabIndex >= datas.size()) {
            return;
        }
        
        MainTabData tabData = datas.get(tabIndex);
        if (tabData.mTopItems == null) {
            return;
        }
        
        MainTabData.TopTitleItem modifyItem = null;
        
        // Counts every added item of the requested side, skipping items with neither a drawable
        // nor a text, starting at -1 so buttonIndex 0 selects the first one.
        int leftMenuIndex = -1;
        int rightMenuIndex = -1;
        for (MainTabData.TopTitleItem item : tabData.mTopItems) {
            if (item.drawableId == 0 && item.textId == 0) {
                continue;
            }
            if (leftRight == ControlBarHelper.BarGravity.LEFT && item.type == 1) {
                ++leftMenuIndex;
                if (leftMenuIndex == buttonIndex) {
                    modifyItem = item;
                    break;
                }
            } else if (leftRight == ControlBarHelper.BarGravity.RIGHT && item.type == 2) {
                ++rightMenuIndex;
                if (rightMenuIndex == buttonIndex) {
                    modifyItem = item;
                    break;
                }
            }
        }
        
        if (modifyItem != null) {
            
            // Changes the shared item in place, so the next refreshTopMenu picks it up. A
            // broadcast goes out only when visibility actually changes.
            boolean needNotify = modifyItem.mBadgeVisible != visible;
            modifyItem.mBadgeVisible = visible;
            
            if (needNotify) {
                sendRefreshAction(-1);
            }
        }
    }

	
    /**
     * 显示引导图，点击后移除且不再显示；没有引导图时显示每日提示
     */
    private void showGuideImg() {
        // Each initView shows either the guide image or the daily tips, never both.
        if (mGuideImgRes == 0) {
            showOtherTipsDialog();
            return;
        }
        
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The image covers the whole drawer layout over a translucent black background.
        imageView.setBackgroundColor(0x99000000);
        imageView.setImageResource(mGuideImgRes);
        imageView.setPadding(0, getDimens(R.dimen.fmwk_control_bar_fit_sys), 0, 0);
        imageView.setOnClickListener(v -> {
            // Removing the overlay and clearing the static resource together make the guide show
            // only once.
            mDrawerLayout.removeView(v);
            mGuideImgRes = 0;
        });
        mDrawerLayout.addView(imageView);
    }

    private void showOtherTipsDialog(){
        UiUtils.DailyTips.showDialog(this);
    }


    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        List<MainTabData> data = getTabList();
        // Built from getTabList, so tab bar positions equal the indices that getTabData and
        // onTabItemSelected use.
        List<TabItemData> result = new ArrayList<>(MAX_TAB_SIZE);
        for (MainTabData tabData : data) {
            result.add(tabData.mTabItem);
        }
        
        return result;
    }
    
    @Override
    protected boolean initDatas() {
        // Fragment的标题
        mCtrlBarHelper.setTitle(sTabTitle);
        return true;
    }
    
    @Override
    protected void initField() {
        super.initField();
        mMoreMenuHelper.setMenuStyle(sMenuStyle);
        setChildrenForceTabImmerse(getTabList().size() <= 1);
    }
    
    @Override
    protected void initView() {
        super.initView();
        if (sMenuFragment != null) {
            mMoreMenuHelper.setMenuFragment(sMenuFragment, mExtra);
        }
        // 若只有一个Tab页，隐藏Tab布局
        setTabVisible(getTabList().size() > 1);
        showGuideImg();
    }
    
    @Override
    public boolean onBackPressed() {
        // When the parent does not consume back, the user is sent to the home screen instead of
        // the page being closed. Returning true in both cases means back never finishes this
        // activity.
        if (!super.onBackPressed()) {
            Log.Activity.i("press back key, goto to home page.");
            // 返回到手机主页
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
        // 消费返回事件
        return true;
    }
    
    @Override
    public void onClick(View v) {
        MainTabData tabData = getTabData();
        if (tabData == null || SysUtils.Arrays.isEmpty(tabData.mTopItems)
                || !(v.getTag() instanceof Integer)) {
            return;
        }

        // Within each item the text id is compared before the drawable id, and only the first
        // matching item runs its listener. The name passed is the text for text buttons and null
        // for image buttons.
        int resId = (int) v.getTag();
        for (MainTabData.TopTitleItem item : tabData.mTopItems) {
            String clickItemName = null;
            boolean foundFlag = false;
            if (item.textId == resId) {
                foundFlag = true;
                clickItemName = ThemeManager.getString(resId);
            } else if (item.drawableId == resId) {
                foundFlag = true;
            }
            
            if (foundFlag) {
                item.listener.onClick(this, v, resId, clickItemName);
                break;
            }
        }
    }
    
    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // While paused no broadcast is received, so changes registered during that time appear
        // only after some later refresh.
        if (mRegisterFlag) {
            unregisterReceiver(mRefreshReceiver);
            mRegisterFlag = false;
        }
    }
    
    @Override
    public void onCompatResume() {
        super.onCompatResume();
        
        if (!mRegisterFlag) {
            registerReceiver(mRefreshReceiver, new IntentFilter(ACTION_REFRESH_UI));
            mRegisterFlag = true;
        }

        // 检查app版本是否过低
        GlobalEventHelper instance = GlobalEventHelper.getInstance();
        // Checked on every resume, so the low-version dialog can appear again each time the page
        // returns.
        if (instance.isAppVersionLow()) {
            GlobalEventHelper.showAppVersionLowDialog(this);
        }
    }
    
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        refreshTitle();
        refreshTopMenu();
    }
    
    @Override
    protected void onTabItemSelected(TabItemLayout tabLayout) {
        // The tab's own click listener runs before the title and buttons switch to the newly
        // selected tab.
        MainTabData tabData = getTabData(tabLayout.getIndex());
        if (tabData != null && tabData.mTabClickListener != null) {
            tabData.mTabClickListener.onClick(this, tabLayout, tabLayout.getIndex(), tabLayout.getText());
        }
        
        refreshTitle();
        refreshTopMenu();
    }
    
    @Override
    public boolean onTabIntercept(TabItemLayout tabLayout) {
        MainTabData tabData = getTabData(tabLayout.getIndex());
        // An intercepting tab with a listener runs it and returns true without the parent's
        // handling.
        if (tabData != null && tabData.mTabIntercept && tabData.mTabClickListener != null) {
            tabData.mTabClickListener.onClick(this, tabLayout, tabLayout.getIndex(), tabLayout.getText());
            return true;
        }
        
        return super.onTabIntercept(tabLayout);
    }
}
