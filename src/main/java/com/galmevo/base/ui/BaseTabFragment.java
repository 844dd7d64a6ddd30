/*
 * A base fragment for screens with a row of top tabs over a swipeable pager; a subclass only
 * supplies the tab list and reacts to selection. During setup, initField reads the start tab and
 * child arguments from mExtra, then initView finds the tab strip and pager and calls initTab.
 * initTab turns each TabItemData into a child fragment plus a tab view and wires them through
 * SimpleTabAdapter. Afterwards, pause and resume are passed on to every child, and a local message
 * can rebuild a single tab in place.
 */
package com.galmevo.base.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.adapter.SimpleTabAdapter;
import com.galmevo.base.analysis.IPageNotAnalysis;
import com.galmevo.base.exception.BaseUiIllParamException;
import com.galmevo.base.msg.Message;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.widget.ScrollViewPager;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.view.widget.TabLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * TabHost 页面基类
 */


public abstract class BaseTabFragment extends BaseFragment
        implements IPageNotAnalysis, TabLayout.OnTabSelectedListener {
    /**
     * Passed to setOffscreenPageLimit, so up to this many pages on each side of the current one
     * stay alive.
     */
    private static final int SF_PAGER_CACHE_LIMIT = 5;   // 预加载页面个数

    /**
     * Action of a local message that rebuilds one tab; the message's mArg1 carries the tab
     * position.
     */
    public static final String LOCAL_ACTION_UPDATE_BS_TAB = "base.tab.action.up";

    /** 默认页面下标 */
    public static final String KEY_TAB_DEFAULT_IDX = "key.tab.idx";
    /**
     * Matched against each item's fragment class name; it wins over KEY_TAB_DEFAULT_ITEM_NAME when
     * both are present.
     */
    public static final String KEY_TAB_DEFAULT_PAGE_NAME = "key.tab.idx.name";
    /**
     * Matched against each tab's resolved title text, and used only when no page name is given.
     */
    public static final String KEY_TAB_DEFAULT_ITEM_NAME = "key.tab.idx.item.name";


    private TabLayout mTabLayout;
    private ScrollViewPager mViewPager;
    private SimpleTabAdapter mAdapter;

    private int mDefaultIdx;
    private String mDefaultPageName;
    private String mDefaultItemName;
    private int mCurrentTabIndex;
    /**
     * Base arguments for every child page: a copy of this page's extras plus the child flags set
     * in initField.
     */
    protected Bundle mChildExtraData;

    /**
     * With custom data, returns a copy of the shared arguments with the item's keys put on top, so
     * an item key overrides a shared one. Without it, returns mChildExtraData itself rather than a
     * copy.
     */
    private Bundle buildChildPageData(@NonNull TabItemData data) {
        if (data.mCustomData != null) {
            Bundle bundle = new Bundle(mChildExtraData);
            bundle.putAll(data.mCustomData);

            return bundle;
        }

        return mChildExtraData;
    }

    /**
     * The target page name is tried first and the item name second, and each is used only when
     * non-empty. indexOf relies on TabItemData.equals, which compares only the icon and text
     * resources. If nothing matches, the overridable getInitTabIdx() decides.
     */
    private int getInitTabIdx(List<TabItemData> datas) {
        TabItemData itemData = null;

        if (datas != null) {
            if (!SysUtils.Text.isEmpty(mDefaultPageName)) {
                itemData = getItemByFragmentName(datas, mDefaultPageName);
            } else if (!SysUtils.Text.isEmpty(mDefaultItemName)) {
                itemData = getItemByItemName(datas, mDefaultItemName);
            }

            if (itemData != null) {
                return datas.indexOf(itemData);
            }
        }

        return getInitTabIdx();
    }

    private TabItemData getItemByFragmentName(@NonNull List<TabItemData> datas,
                                              @NonNull String fragmentName) {
        TabItemData item;
        for (int i = 0; i < datas.size(); i++) {
            item = datas.get(i);

            if (fragmentName.equals(item.mFragmentName)) {
                return item;
            }
        }

        return null;
    }

    private TabItemData getItemByItemName(@NonNull List<TabItemData> datas,
                                          @NonNull String itemName) {
        TabItemData item;
        for (int i = 0; i < datas.size(); i++) {
            item = datas.get(i);

            // Compares the resolved title string, not the resource id, so the name must match the
            // text shown on the tab.
            if (itemName.equals(ThemeManager.getString(item.mTextRes))) {
                return item;
            }
        }

        return null;
    }

    /**
     * All three content hooks are final and route to the fixed tab layout; any layout id or view
     * passed in is ignored.
     */
    @Override
    protected final void setContent() {
        setContentView();
    }

    @Override
    public final void setContentView(@LayoutRes int layoutId) {
        setContentView();
    }

    @Override
    public final void setContentView(@NonNull View view) {
        setContentView();
    }

    public final void setContentView() {
        super.setContentView(R.layout.fmwk_layout_top_tab_page);
    }

    @Override
    protected void initField() {
        // Missing keys default to index 0 and empty names, and empty names make getInitTabIdx fall
        // back to this index.
        this.mDefaultIdx = mExtra.getInt(KEY_TAB_DEFAULT_IDX, 0);
        this.mDefaultPageName = mExtra.getString(KEY_TAB_DEFAULT_PAGE_NAME, "");
        this.mDefaultItemName = mExtra.getString(KEY_TAB_DEFAULT_ITEM_NAME, "");
        this.mCurrentTabIndex = mDefaultIdx;

        mChildExtraData = new Bundle(mExtra);
        mChildExtraData.putBoolean("bf.k.tab.child", true);
        mChildExtraData.putBoolean("bf.k.st", false);
        mChildExtraData.putInt("bf.k.soft.input", Integer.MAX_VALUE);

        // Marks this page's own title as immersive.
        setImmerseTitle(true);
    }

    @Override
    protected void initView() {
        this.mTabLayout = (TabLayout) findViewById(R.id.fmwk_base_tab);
        this.mViewPager = (ScrollViewPager) findViewById(R.id.fmwk_base_tab_container);

        // The pager settings apply only when both views exist in the layout.
        if (mViewPager != null && mTabLayout != null) {
            this.mViewPager.setOffscreenPageLimit(SF_PAGER_CACHE_LIMIT);
            mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        mInfoBarHelper.resetDimViewPadding();

        // Must run after the views are found, because initTab uses both the pager and the tab
        // strip.
        initTab();
    }

    /**
     * 为之后创建的 tab 子页面设置强制沉浸标题标记
     *
     * @param forceImmerse 写入子页面参数的标记值
     */
    public void setChildrenForceTabImmerse(boolean forceImmerse) {
        // Updates the shared argument bundle, so only pages built after this call, by initTab or
        // notifyItemChanged, receive the new value.
        if (mChildExtraData != null) {
            mChildExtraData.putBoolean("bf.k.force.tab.immerse", forceImmerse);
        }
    }

    /**
     * Relies on mAdapter having been set by initTab; each child is paused in adapter order.
     */
    @Override
    protected void onLifeCyclePause() {
        super.onLifeCyclePause();
        int count = mAdapter.getCount();

        for (int i = 0; i < count; i++) {
            mAdapter.getItem(i).onPause();
        }
    }

    @Override
    protected void onLifeCycleResume() {
        super.onLifeCycleResume();
        int count = mAdapter.getCount();

        for (int i = 0; i < count; i++) {
            mAdapter.getItem(i).onResume();
        }
    }

    /**
     * 子类实现的抽象函数
     * 用来填充视图的函数
     * @return 返回TabItem List
     */
    @NonNull
    protected abstract List<TabItemData> getTabItemData();

    /**
     * 返回初始化 Tab 默认位置
     * 私有属性初始化 默认值 0
     * 如果需要自定义返回值，则继承该函数
     *
     * @return 返回初始化 Tab 默认位置
     */
    protected int getInitTabIdx() {
        return mDefaultIdx;
    }

    protected ColorStateList getTabStateColorList() {
        return null;
    }

    protected abstract void onTabItemSelected(TabItemLayout tabItem);

    /**
     * Throws BaseUiIllParamException for a null or empty list, or for any item with an empty
     * fragment name or a zero text resource. Fragments and tab views are built in list order, so
     * tab i always maps to pager page i.
     */
    private void initTab() {
        final List<TabItemData> datas = getTabItemData();

        if (datas == null
                || datas.size() == 0) {
            throw new BaseUiIllParamException("BaseTab getTabItemData is empty");
        }

        int count = datas.size();
        List<BaseFragment> fragments = new ArrayList<>(count);
        List<TabItemLayout> tabItems = new ArrayList<>(count);
        for (TabItemData data : datas) {
            if (data.invalidData()) {
                throw new BaseUiIllParamException("BaseTab getTabItemData data is invalid");
            }

            fragments.add(newInstance(data.mFragmentName, buildChildPageData(data)));
            tabItems.add(TabItemLayout.build(getContext(), data.mIconRes, data.mTextRes, data.mBgRes));
        }

        mAdapter = new SimpleTabAdapter(getChildFragmentManager(),
                fragments);
        mViewPager.setAdapter(mAdapter);

        // The listener is registered before setCurrentTab, so the strip can report selections from
        // the start.
        mTabLayout.setOnTabSelectedListener(this);
        mTabLayout.setViewPager(mViewPager);
        mTabLayout.setTabs(tabItems);

        int currentTabIdx = getInitTabIdx(datas);
        mTabLayout.setCurrentTab(currentTabIdx);
        // Stored here directly as well, because onTabSelected is not the only path that sets the
        // starting index.
        mCurrentTabIndex = currentTabIdx;

        // Null by default, which leaves the tab strip's own colors in place.
        mTabLayout.setColor(getTabStateColorList());

        mTabLayout.setUp();

        // Calls the subclass once with the starting tab, so it can set up its state without
        // waiting for a user tap.
        onTabItemSelected(mTabLayout.getCurrentTab());
    }

    /**
     * 更新 tab 中的对应项
     *
     * @param pos 更新的位置
     */
    public void notifyItemChanged(int pos) {
        // Does nothing before initTab has run.
        if (mAdapter == null) {
            return;
        }

        // Calls getTabItemData again, so the subclass must already return the updated item at pos.
        // Only the upper bound is checked: with 3 items, pos 3 is ignored. This path does not
        // validate the item.
        final List<TabItemData> datas = getTabItemData();
        if (datas != null && datas.size() > pos) {
            TabItemData data = datas.get(pos);
            TabItemLayout itemLayout = TabItemLayout.build(getContext(), data.mIconRes, data.mTextRes, data.mBgRes);
            mTabLayout.setTabToIdx(itemLayout, pos);
            mAdapter.updateItem(newInstance(data.mFragmentName, buildChildPageData(data)), pos);

            // Re-reports the current tab, which may differ from pos, so the subclass can refresh
            // state after the rebuild.
            onTabItemSelected(mTabLayout.getCurrentTab());
        }
    }

    @Override
    public boolean onTabIntercept(TabItemLayout tabItemLayout) {
        // 默认都不拦截，需要拦截的子类自己复写
        return false;
    }

    @Override
    public void onTabSelected(TabItemLayout tabItem) {
        // Keeps getCurrentTabIndex in step with user selection.
        mCurrentTabIndex = tabItem.getIndex();
        onTabItemSelected(tabItem);
    }

    @Override
    public boolean handleLocalMessage(@NonNull Message msg) {
        // Returns true to consume the update message; any other action goes to the base class.
        if (LOCAL_ACTION_UPDATE_BS_TAB.equals(msg.mAction)) {
            notifyItemChanged(msg.mArg1);
            return true;
        }

        return super.handleLocalMessage(msg);
    }

    protected void setCurrentTab(int tabIdx) {
        if (mTabLayout != null) {
            mTabLayout.setCurrentTab(tabIdx);
        }
    }

    protected void setCurrentTab(String tabTitle) {
        if (mTabLayout != null) {
            mTabLayout.setCurrentTab(tabTitle);
        }
    }

    public int getCurrentTabIndex() {
        return mCurrentTabIndex;
    }

    /**
     * 设置 Tab 背景
     *
     * @param resId resId
     */
    public void setTabBackground(@DrawableRes int resId) {
        if (mTabLayout != null) {
            mTabLayout.setBackgroundResource(resId);
        }
    }

    /**
     * 设置 Tab 背景
     *
     * @param drawable drawable
     */
    public void setTabBackground(Drawable drawable) {
        if (mTabLayout != null) {
            mTabLayout.setBackgroundDrawable(drawable);
        }
    }

    public void setTabLineColor(@ColorInt int color) {
        if (mTabLayout != null) {
            mTabLayout.setTabLineColor(color);
        }
    }

    /**
     * 设置 Tab 背景
     *
     * @param color color
     */
    public void setTabBackgroundColor(@ColorInt int color) {
        if (mTabLayout != null) {
            mTabLayout.setBackgroundColor(color);
        }
    }

    /**
     * 设置 Tab 可见性
     *
     * @param visible visible
     */
    public void setTabVisible(boolean visible) {
        if (mTabLayout != null) {
            // INVISIBLE rather than GONE, so the strip keeps its space and the pager does not
            // resize.
            mTabLayout.setVisibility(visible ? View.VISIBLE :
                    View.INVISIBLE);
        }
    }


    /**
     * 设置内容页面左右滑动功能
     * @param scrollable 是否可左右滑动
     */
    public void setPagerScrollable(boolean scrollable) {
        if (mViewPager != null) {
            mViewPager.setScrollable(scrollable);
        }
    }

    /**
     * 设置某个 Tab 的泡泡数值
     *
     * @param index index
     * @param text  text
     */
    public void setTabBadgeText(int index, String text) {
        if (mTabLayout != null) {
            TabItemLayout tabItem = mTabLayout.getTabItem(index);
            if (tabItem != null) {
                tabItem.setBadgeText(text);
            }
        }
    }

    /**
     * TabItem 基础数据
     *
     */
    public static final class TabItemData {
        /**
         * Fully qualified class name of the child fragment; it is passed to newInstance and is
         * also the value KEY_TAB_DEFAULT_PAGE_NAME is matched against.
         */
        String mFragmentName;
        @DrawableRes
        int mIconRes;
        @StringRes
        int mTextRes;
        Bundle mCustomData;
        @DrawableRes
        int mBgRes;  // tab item 背景

        public TabItemData(@NonNull Class<? extends BaseFragment> fragment,
                           @DrawableRes int iconRes,
                           @StringRes int textRes) {
            this(fragment.getName(), iconRes, textRes);
        }

        public TabItemData(@NonNull String fragmentName,
                           @DrawableRes int iconRes,
                           @StringRes int textRes) {
            mFragmentName = fragmentName;
            mIconRes = iconRes;
            mTextRes = textRes;
        }

        /**
         * 设置 自定义数据
         *
         * @param data data
         */
        public void setCustomData(Bundle data) {
            mCustomData = data;
        }

        public void setItemBackgroundRes(int resId) {
            mBgRes = resId;
        }

        /**
         * Two items are equal when their icon and text resources match, whatever their fragment
         * name, custom data or background.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof TabItemData)) {
                return false;
            }

            TabItemData itemData = (TabItemData) o;

            return mIconRes == itemData.mIconRes &&
                    mTextRes == itemData.mTextRes;
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals; for example, icon 2 and text 3 give 2 × 31 + 3 =
            // 65.
            return mIconRes * 31 + mTextRes;
        }

        /**
         * An icon of 0 is allowed, but a missing fragment name or title makes initTab throw.
         */
        boolean invalidData() {
            return SysUtils.Text.isEmpty(mFragmentName)
                    || mTextRes == 0;
        }

    }
}
