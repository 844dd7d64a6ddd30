/*
 * Lays out a horizontal row of tab item views with equal widths and keeps the selected tab in step
 * with an optional ViewPager and the BaseFragment pages behind it. Callers pass tabs to setTabs
 * and a pager to setViewPager, then call setUp, which adds the items, selects the tab at
 * mCurrentTabIdx, registers the page listener and caches the pager's adapter. A tap goes through
 * mOnItemClick: the listener may intercept it, otherwise the pager and the tab switch and
 * onTabSelected fires. A swipe goes through the inner page listener, which drives fragment
 * visibility and pause/resume calls and selects and reports the tab only when the change began
 * with a drag. mCurrentTab and mCurrentTabIdx hold the selection and are written both by switchTab
 * and by onPageSelected.
 */
package com.galmevo.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.galmevo.base.adapter.FragmentPagerAdapter;
import com.galmevo.base.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab栏布局
 * @see TabItemLayout
 */
public final class TabLayout extends LinearLayout {

    private static final String TAG = TableLayout.class.getName();

    /** Tab栏列表 */
    private List<TabItemLayout> mTabLayouts;
    /** 当前Tab栏 */
    private TabItemLayout mCurrentTab;
    /** 当前Tab栏索引 */
    private int mCurrentTabIdx;

    /** 平滑切换 */
    private boolean mSmoothSwitch;
    /** 底部线颜色 */
    private int mLineColor;
    /** 文字图片颜色状态列表 */
    private ColorStateList mColorStateList;
    /** 绑定的Page */
    private ViewPager mViewPager;
    /** PagerAdapter */
    private PagerAdapter mAdapter;
    /** Tab栏监听 */
    private OnTabSelectedListener mTabListener;

    /**
     * A single instance is kept so that setViewPager can remove this exact listener from a
     * previously bound pager.
     */
    private TabLayoutOnPageChangeListener mPageChangeListener = new TabLayoutOnPageChangeListener();
    /** 通过ViewPager滑动切换Tab栏 */
    private class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /** 是否需要通知 {@link OnTabSelectedListener} */
        private boolean mNeedNotify;

        /**
         * Latches on the first drag and stays set through the settling state until
         * onPageSelected or the idle state clears it. Pages changed only by setCurrentItem never set it.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                mNeedNotify = false;
            } else if (!mNeedNotify) {
                mNeedNotify = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // 调用Fragment可见状态变化
            callTabLifeCycle(position);

            // A tap has already called switchTab and callTabListener before the pager moves, and
            // that path never sets mNeedNotify, so this guard keeps onTabSelected from firing
            // twice.
            if (mNeedNotify && validIndex(position)) {
                // 调用Tab点击事件
                switchTab(position);
                // The drag path does not consult onTabIntercept, so a swipe cannot be vetoed the
                // way a tap can.
                callTabListener(mTabLayouts.get(position));
            }
            // 重置当前Tab索引
            mCurrentTabIdx = position;
            // 重置通知开关
            mNeedNotify = false;
        }
    }

    /**
     * Tab栏监听
     */
    public interface OnTabSelectedListener {
        /**
         * 某个Tab栏被选中
         * @param tab {@link TabItemLayout}
         */
        void onTabSelected(TabItemLayout tab);

        /**
         * 拦截某个Tab栏被选中事件
         * @param tab {@link TabItemLayout}
         */
        boolean onTabIntercept(TabItemLayout tab);
    }

    /**
     * Tab栏可见状态改变
     */
    public interface OnTabVisibleStateListener {
        /**
         * Tab栏可见状态变化
         * @param visible 是否可见
         */
        void onTabVisibleStateChange(boolean visible);
    }

    /**
     * Tapping the tab that is already current returns early, so it neither moves the pager nor
     * notifies. If onTabIntercept returns true, both the switch and onTabSelected are skipped.
     */
    private OnClickListener mOnItemClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast holds because setUp attaches this listener only to TabItemLayout items.
            TabItemLayout tabLayout = (TabItemLayout) v;
            if (tabLayout == mCurrentTab) {
                return;
            }
            // 调用监听
            if (mTabListener != null && mTabListener.onTabIntercept(tabLayout)) {
                return;
            }
            // 平滑切换Tab栏
            setCurrentTabSmooth(tabLayout.getIndex());
            // 调用Tab栏监听
            callTabListener(tabLayout);
        }
    };

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 通过索引查找Tab
     * @param index
     * @return
     */
    public TabItemLayout getTabItem(int index) {
        // An out-of-range index gives null instead of throwing.
        if (index < 0 || index >= mTabLayouts.size()) {
            return null;
        }
        return mTabLayouts.get(index);
    }

    /**
     * 通过Tab文字查找Tab
     * @param tabText
     * @return
     */
    public TabItemLayout findByTabText(String tabText) {
        int index = indexOfTabText(tabText);
        if (index != -1) {
            return mTabLayouts.get(index);
        }
        return null;
    }

    /**
     * 查找Tab的索引值
     * @param tabText
     * @return
     */
    public int indexOfTabText(String tabText) {
        // A null text, or no tabs set yet, gives -1. When several tabs share a text, the first
        // match in list order wins.
        if (tabText == null || mTabLayouts == null) {
            return -1;
        }

        for (int i = 0; i < mTabLayouts.size(); i++) {
            if (tabText.equals(mTabLayouts.get(i).getText())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 获取当前Tab栏
     * @return
     */
    public TabItemLayout getCurrentTab() {
        return mCurrentTab;
    }

    /**
     * 此方法应该在{@link #setTabs(List)}和{@link #setViewPager(ViewPager)}之后调用
     */
    public void setUp() {
        // 添加Tab栏列表
        if (mTabLayouts != null) {
            // Clearing the row first lets setUp run again without adding the same item views
            // twice.
            removeAllViews();
            if (mTabLayouts.size() > 0) {
                // 均分Tab所占空间
                setWeightSum(mTabLayouts.size());
                for (int i = 0; i < mTabLayouts.size(); i++) {
                    // 设置Tab栏索引
                    TabItemLayout tabLayout = mTabLayouts.get(i);
                    // The index stored here is what the click handler reads back through getIndex
                    // to pick the page.
                    tabLayout.setIndex(i);
                    // 设置底部线颜色
                    tabLayout.setLineColor(mLineColor);
                	// 设置Tab栏监听
                    tabLayout.setOnClickListener(mOnItemClick);
                    // 添加Tab栏
                    LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                    addView(tabLayout, lp);
                    // 设置文字与图片颜色状态
                    if (mColorStateList != null) {
                        // A colour set through setColor is copied into the items only here, so it
                        // must be set before setUp.
                        tabLayout.setColorStateList(mColorStateList);
                    }
                }
                // 设置当前Tab
                switchTab(mCurrentTabIdx);
            }
        }
        // 绑定PaperView
        if (mViewPager != null) {
            // 注册页面变动监听
            mViewPager.addOnPageChangeListener(mPageChangeListener);
            // 获取PagerAdapter
            mAdapter = mViewPager.getAdapter();
            // 设置当前Page
            switchPage(mCurrentTabIdx, false);
        }
    }

    private void init() {
        // This is the default bottom-line colour, used until setTabLineColor replaces it.
        mLineColor = 0x66000000;
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * 文字与图片颜色状态
     * <br/>
     * <b>注意：</b><br/>
     * 当点击某个Tab栏时，使用此颜色来改变状态
     *
     * @param normal normal颜色
     * @param selected selected颜色
     */
    public void setColor(int normal, int selected) {
        // Only stored here; it reaches the tab items at the next setUp.
        mColorStateList = createColorStateList(normal, selected);
    }

    /**
     * 文字与图片颜色状态
     * @param colorStateList
     */
    public void setColor(ColorStateList colorStateList) {
        // A null list is ignored, and the previous colours are kept.
        if (colorStateList != null) {
            mColorStateList = colorStateList;
        }
    }

    /**
     * 设置当前Tab
     * @param index Tab索引
     */
    public void setCurrentTab(int index) {
        // The page is switched before the tab. If the pager reports the page change during
        // setCurrentItem, callTabLifeCycle then still sees the old mCurrentTabIdx. This path never
        // calls onTabSelected.
        switchPage(index, false);
        switchTab(index);
    }

    /**
     * 根据Tab文字设置当前Tab
     * @param tabText
     */
    public void setCurrentTab(@NonNull String tabText) {
        // An unknown text leaves the selection unchanged.
        int index = indexOfTabText(tabText);
        if (index != -1) {
            setCurrentTab(index);
        }
    }

    /**
     * 平滑设置当前Tab栏
     * @param index
     */
    public void setCurrentTabSmooth(int index) {
        // Animates only when setSmoothSwitch(true) was called; the flag defaults to false.
        switchPage(index, mSmoothSwitch);
        switchTab(index);
    }

    /**
     * Tab栏监听
     * @param listener
     */
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mTabListener = listener;
    }

    /**
     * 平滑切换
     *
     * @param smoothSwitch
     */
    public void setSmoothSwitch(boolean smoothSwitch) {
        mSmoothSwitch = smoothSwitch;
    }

    /**
     * 设置底部线颜色
     * @param lineColor
     */
    public void setTabLineColor(@ColorInt int lineColor) {
        // Applies at once to existing items and is also stored, so items added by a later setUp
        // receive it.
        mLineColor = lineColor;
        if (mTabLayouts != null) {
            for (TabItemLayout tabLayout : mTabLayouts) {
                tabLayout.setLineColor(lineColor);
            }
        }
    }

    /**
     * 修改Tab栏的显示内容
     * <br/>
     * <b>注意：</b><br/>
     * 1.在{@link #setUp()}之后调用此方法;<br/>
     * 2.此方法仅修改Tab显示，不会重新排序
     *
     * @param tab Tab数据
     * @param tabIndex Tab索引
     */
    public void setTabToIdx(@NonNull TabItemLayout tab, int tabIndex) {
        // An index past the end is ignored. Only the text and icon are copied, so the item keeps
        // its position and index.
        if (mTabLayouts != null && mTabLayouts.size() > tabIndex) {
            TabItemLayout curTab = mTabLayouts.get(tabIndex);

            if (curTab.isThisTab(tab)) {
                return;
            }

            curTab.setText(tab.getText());
            curTab.setIcon(tab.getIconRes());
        }
    }

    /**
     * 设置TabItemLayout
     * @param tabLayouts
     */
    public void setTabs(@NonNull List<TabItemLayout> tabLayouts) {
        // The caller's list is copied, so later changes to it have no effect. The views only
        // appear after setUp.
        mTabLayouts = new ArrayList<>();
        mTabLayouts.addAll(tabLayouts);
    }

    /**
     * 设置ViewPage控件
     * @param viewPager
     */
    public void setViewPager(@NonNull ViewPager viewPager) {
        // Only detaches from the old pager; the listener is attached to the new one when setUp
        // runs.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
    }

    /**
     * 设置当前Tab栏
     * @param index Tab索引
     */
    private void switchTab(int index) {
        // 无效Tab
        if (!validIndex(index)) {
            return;
        }
        // 获取新的Tab栏
        TabItemLayout newTab = mTabLayouts.get(index);
        // 当前Tab栏相同，不切换
        if (mCurrentTab == newTab) {
            // Re-selecting the same tab leaves both the selected state and mCurrentTabIdx
            // untouched.
            return;
        }
        // 取消旧的Tab栏
        if (mCurrentTab != null) {
            mCurrentTab.setSelected(false);
        }
        // 设置新的Tab栏
        newTab.setSelected(true);
        // 重置当前Tab栏
        mCurrentTab = newTab;
        // 重置当前Tab栏索引
        mCurrentTabIdx = index;
    }

    /**
     * 切换Tab时，调用PageView的切换
     * @param index Tab索引
     * @param smooth 是否平滑切换
     */
    private void switchPage(int index, boolean smooth) {
        // 无效Tab
        if (!validIndex(index)) {
            return;
        }
        // Without a pager and a cached adapter the page switch and visibility refresh are skipped
        // silently.
        if (mViewPager == null || mAdapter == null) {
            return;
        }
        // 切换Page
        mViewPager.setCurrentItem(index, smooth);
        int count = mAdapter.getCount();
        // 刷新Tab可见状态
        for (int i = 0; i < count; i++) {
            BaseFragment fragment = getItemContent(i);
            if (fragment != null) {
                fragment.onTabVisibleStateChange(index == i);
            }
        }
    }

    /**
     * Tab改变时，调用Tab列表内容的生命周期
     * @param newIdx
     */
    private void callTabLifeCycle(int newIdx) {
        // mCurrentTabIdx must still hold the previous index here. onPageSelected overwrites it
        // only after this call.
        BaseFragment oldFragment = getItemContent(mCurrentTabIdx);
        BaseFragment newFragment = getItemContent(newIdx);
        // 调用老的Fragment
        if (oldFragment != null && oldFragment.isAdded()) {
            oldFragment.onTabVisibleStateChange(false);
            oldFragment.onPause();
        }
        // 调用新的Fragment
        if (newFragment != null && newFragment.isAdded()) {
            newFragment.onTabVisibleStateChange(true);
            newFragment.onResume();
        }
    }

    /**
     * 调用Tab栏点击事件
     * @param tab
     */
    private void callTabListener(@NonNull TabItemLayout tab) {
        if (mTabListener != null) {
            mTabListener.onTabSelected(tab);
        }
    }

    /**
     * 构造文字与图片的颜色状态
     * @param normal normal颜色
     * @param selected selected颜色
     * @return
     */
    private static ColorStateList createColorStateList(int normal, int selected) {
        // ColorStateList uses the first state set that matches, and the empty set matches every
        // state. It must therefore come last, or the selected colour would never apply.
        int[][] states = new int[2][];
        int[] colors = new int[2];

        // selected state
        states[0] = SELECTED_STATE_SET;
        colors[0] = selected;

        // default state
        states[1] = EMPTY_STATE_SET;
        colors[1] = normal;

        return new ColorStateList(states, colors);
    }

    /**
     * 获取Tab对应的Fragment
     * @param index
     * @return
     */
    private BaseFragment getItemContent(int index) {
        PagerAdapter adapter = mAdapter;
        // The adapter is fetched from the pager lazily and cached, so lookups still work if it was
        // attached after setUp.
        if (adapter == null && mViewPager != null) {
            adapter = mViewPager.getAdapter();
            mAdapter = adapter;
        }

        // An index at or beyond the adapter count gives null.
        if (adapter == null || adapter.getCount() <= index) {
            return null;
        }

        // Pages from these adapters are cast to BaseFragment, so every page must extend it. Any
        // other adapter type gives null, and no visibility callbacks are made.
        if (adapter instanceof FragmentPagerAdapter) {
            return (BaseFragment) ((FragmentPagerAdapter) adapter).getItem(index);
        } else if (adapter instanceof FragmentStatePagerAdapter) {
            return (BaseFragment) ((FragmentStatePagerAdapter) adapter).getItem(index);
        } else if (adapter instanceof android.support.v4.app.FragmentPagerAdapter) {
            return (BaseFragment) ((android.support.v4.app.FragmentPagerAdapter) adapter).getItem(index);
        }

        return null;
    }

    /**
     * Returns false for every index until setTabs has been called.
     */
    private boolean validIndex(int index) {
        return mTabLayouts != null
                && index >= 0
                && index < mTabLayouts.size();
    }
}
