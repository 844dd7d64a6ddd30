/*
 * Builds a screen of tabs in a TabHost, where each tab launches a child activity. Subclasses
 * supply matching arrays of activity classes, icon resources and title string resources, and
 * initPages turns each triple into a tab with an inflated indicator kept in a TabwidgetHolder.
 * onCreate runs in a fixed order: resource setup, reading extras into a shared Bundle, layout,
 * then a data step that can finish the page, and only on success page and UI setup. The tab-change
 * listener maps a tab tag back to its index by comparing it with the resolved titles. It then
 * updates the current-tab fields, restyles the holders and calls the tabChanged hook.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.FreeTintImageViewLib;

import java.util.List;

/**
 * @class BaseSimpleTabActivity
 * <p>
 * 简单的Tab页面，适用于一个只是简单的切换页面的 Tab
 */

public abstract class BaseSimpleTabActivity extends BaseTabActivity{

    /**
     * Tag of the selected tab, which is its resolved title string; kept in step with
     * mCurrentTabPosition by the listener and both setCurrentTab overloads.
     */
    protected String mCurrentTab;
    /**
     * Index of the selected tab. It starts at 0, and initPages reads it as the start tab, so a
     * value set before initPages selects a different first tab.
     */
    protected int mCurrentTabPosition;
    /**
     * Title string resource IDs from getChildPageDesc, in tab order; their resolved strings are
     * the tab tags that the listener matches.
     */
    private int[] mTabStrings;

    /**
     * A single Bundle instance, refilled by setExtraData for each tab and copied into that tab's
     * intent in initPages.
     */
    protected Bundle extra;
    protected int handle = 0;
    /**
     * Icon padding in pixels; initPageResData sets it before any holder is built, and
     * initHolderView reads it.
     */
    protected int imgPadding;
    /**
     * One holder per tab, at the same index as mTabStrings; null until initPages runs, which is
     * why every helper checks it first.
     */
    protected TabwidgetHolder[] holders;

    // 页面选择监听
    private TabHost.OnTabChangeListener onTabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            // Linear search by resolved title, so if two tabs share a title the first one wins,
            // and a tag that matches nothing changes no state.
            for(int i=0; i<mTabStrings.length; i++){
                if(tabId.equals(getString(mTabStrings[i]))){
                    mCurrentTabPosition = i;
                    mCurrentTab = getString(mTabStrings[i]);
                    // Styling and fields are updated before the subclass hook runs, so tabChanged
                    // already sees the new position.
                    selectedTabItem(i);
                    tabChanged(tabId,i);
                    break;
                }
            }
        }
    };

    /**
     * 选中 tab item 效果
     *
     * @param position
     */
    private void selectedTabItem(int position) {
        if (holders != null) {
            // Clearing every holder first leaves exactly one tab marked selected.
            clearAllTabFilter();
            holders[position].setSelected(true);
        }
    }

    /**
     * 设置当前页面
     * @param position
     */
    public void setCurrentTab(int position){
        if(tabHost == null || mTabStrings == null){
            return;
        }
        // Positions outside the range are ignored, e.g. with 3 tabs a position of 3 or -1 does
        // nothing.
        if(position >= 0 && position < mTabStrings.length){
            // If this changes the tab, TabHost calls the listener, which sets the same two fields
            // again and restyles the holders.
            tabHost.setCurrentTab(position);
            mCurrentTabPosition = position;
            mCurrentTab = getString(mTabStrings[position]);
        }
    }

    /**
     * 设置当前页面
     * @param desc
     */
    public void setCurrentTab(String desc){
        if(tabHost != null){
            tabHost.setCurrentTabByTag(desc);
            // Position and tag are read back from TabHost rather than taken from desc, so they
            // match the tab TabHost actually shows.
            mCurrentTabPosition = tabHost.getCurrentTab();
            mCurrentTab = tabHost.getCurrentTabTag();
        }
    }
    
    /**
     * 设置Tab前小图标颜色滤镜
     *
     * @param title 下边按钮对应的名字，color 图标的颜色
     */
    protected void setTabItemIconFilter(String title, int color) {
        if (holders != null && title != null) {
            for (int i = 0; i < holders.length; i++) {
                // Tabs are matched by the title text the holder displays, so title must equal a
                // tab's resolved string; only the first match is tinted.
                if (title.equals(holders[i].tabItemTitle.getText()
                        .toString())) {
                    holders[i].tabItemIc.setColorFilter(color);
                    break;
                }
            }
        }
    }
    
    /**
     * 设置Tab前小图标颜色滤镜
     *
     * @param title 下边按钮对应的名字，color 图标的颜色
     */
    protected void setTabItemIconFilter(String title, int color,
            PorterDuff.Mode filterMode) {
        // Same lookup by displayed title as the overload above, but the tint is applied with the
        // given PorterDuff mode.
        if (holders != null && title != null) {
            for (int i = 0; i < holders.length; i++) {
                if (title.equals(holders[i].tabItemTitle.getText().toString())) {
                    holders[i].tabItemIc.setColorFilter(color, filterMode);
                    break;
                }
            }
        }
    }
    
    /**
     * 取消所有 Tab 的选中状态
     */
    protected void clearAllTabFilter() {
        if (holders != null) {
            for (TabwidgetHolder holder : holders) {
                // Clears the selected state of both icon and title, which is what their
                // ColorStateLists react to.
                holder.setSelected(false);
            }
        }
    }
    
    /**
     * 设置Tab文字颜色
     *
     * @param title 下边按钮对应的名字，color 文字颜色
     */
    protected void setTabItemTextColor(String title, int color) {
        if (holders != null && title != null) {
            for (int i = 0; i < holders.length; i++) {
                if (title.equals(holders[i].tabItemTitle.getText().toString())) {
                    holders[i].tabItemTitle.setTextColor(color);
                    break;
                }
            }
        }
    }

    /**
     * 设置Tab上面横线的可见性
     *
     * @param visibility
     */
    protected void setTabTopLineVisibility(int visibility) {
        if (holders != null) {
            for (TabwidgetHolder holder : holders) {
                // Top lines start GONE in initHolderView, so they only appear after this is called
                // with View.VISIBLE.
                holder.tabTopLine.setVisibility(visibility);
            }
        }
    }

    /**
     * 设置Tab上面横线的颜色
     *
     * @param color
     */
    protected void setTabTopLineColor(int color) {
        if (holders != null) {
            for (TabwidgetHolder holder : holders) {
                holder.tabTopLine.setBackgroundColor(color);
            }
        }
    }
    
    /**
     * 设置 Tab 底部颜色
     * 
     * @param color 颜色值，使用 getResources().getColor(R.color.xxx) 获得
     */
    protected void setTabItemBackgroundColor(int color){
        if (this.holders != null) {
            for (TabwidgetHolder holder : holders) {
                // content is the whole inflated indicator view of the tab, so this colours the
                // full tab cell.
                holder.content.setBackgroundColor(color);
            }
        }
    }
    
    /**
     * 初始化状态，数据获取，参数获取
     */
    protected void getExtraData(){
        extra = getIntent().getExtras();
        // Missing extras are replaced with an empty Bundle, so later reads and initPages never see
        // null.
        if(extra == null){
            extra = new Bundle();
        }
        // Falls back to 0 when the intent has no "handle" entry.
        handle = extra.getInt("handle");
        // ShowTitle is forced to false in the Bundle that every child intent receives.
        extra.putBoolean("ShowTitle", false);
    }
    
    /**
     * 初始化资源到 ui 页面之前 <br>
     * 尽量不要在这个方法中 new 对象(View 除外)，考虑放到 {@link #initOrRefreshData()} 方法中
     */
    protected void initPageResData(){
        // Converts 2dp to pixels once, before any holder applies it as icon padding.
        imgPadding = ScreenUtil.dp2px(this, 2.0F);
    }

    /**
     * 初始化数据 <br>
     * 在初始化 ui 之前调用
     * 
     * @return 返回是否成功，false 则销毁页面{@link #finish()}
     */
    protected boolean initOrRefreshData(){
        // Default always succeeds; a subclass returns false to make onCreate finish the page
        // instead of building tabs.
        return true;
    }
    
    protected void initOrRefreshUi(){
        
    }

    /**
     * 刷新标题栏
     */
    protected abstract void refreshTitle();

    /**
     * 初始化各个页面
     */
    protected final void initPages(){
        // Tabs 页面布局集合
        Class[] classList = getChildPages();
        // Icons and titles must be at least as long as the class array, since the loop indexes
        // them by its length.
        int[] icons = getChildPageIcons();
        int[] strings = getChildPageDesc();
        mTabStrings = strings;

        LayoutInflater inflater = LayoutInflater.from(this);

        holders = new TabwidgetHolder[classList.length];

        // setup must run before addTab, and clearAllTabs drops earlier tabs, so calling initPages
        // again rebuilds from scratch.
        tabHost.setup();
        tabHost.clearAllTabs();
        for(int i=0; i<classList.length; i++){
            Intent intent = new Intent(this, classList[i]);
            // The subclass hook can change the shared extra for this tab's title ID just before
            // its entries are copied into this tab's intent.
            setExtraData(strings[i]);
            intent.putExtras(extra);
            View tabItemView = inflater.inflate(R.layout.tabwidget, null);
            TabwidgetHolder holder = new TabwidgetHolder();
            holder.initHolderView(tabItemView);
            holder.tabItemTitle.setText(getString(strings[i]));
            holder.tabItemIc.setImageResource(icons[i]);
            holders[i] = holder;

            // The tag is the resolved title, the same string the listener compares against to find
            // the index.
            tabHost.addTab(tabHost.newTabSpec(getString(strings[i]))
                    .setIndicator(tabItemView).setContent(intent));
        }

        // TabHost only notifies on an actual change, so when the start tab is the first one the
        // listener is called by hand below. This makes selection styling and tabChanged also run for
        // the first tab. It needs at least one tab, and mCurrentTabPosition must be in range, or
        // strings[] is indexed out of bounds.
        tabHost.setOnTabChangedListener(onTabChangeListener);
        setCurrentTab(mCurrentTabPosition);
        if(mCurrentTabPosition == 0){
            onTabChangeListener.onTabChanged(getString(strings[mCurrentTabPosition]));
        }
    }
    
    /**
     * 通过 Tab position 设置一些额外数据<br>
     * 可使用这个方法通过不同的参数来给子页面设置数据
     */
    protected void setExtraData(int stringResId){}

    /**
     * 获取所有子页面的 Class
     */
    protected abstract Class[] getChildPages();
    
    /**
     * 获取所有子页面对应的 icon id，需与 子页面匹配
     */
    protected abstract int[] getChildPageIcons();
    
    /**
     * 获取所有子页面对应的描述资源ID，需与 子页面匹配<br>
     * 这个 id 用来标记子页面的 index，在 {@link #setExtraData(int)} 中回调
     */
    protected abstract int[] getChildPageDesc();

    /**
     * 通过子类返回 icon filter 的颜色滤镜颜色<br>
     *
     * @return ColorStateList
     */
    protected ColorStateList getColorStateList(){
        // Null by default, which leaves icons untinted; getTextColorStateList falls back to this
        // value.
        return null;
    }

    /**
     * 通过子类返回 text view 的颜色
     *
     * @return ColorStateList
     */
    protected ColorStateList getTextColorStateList(){
        // By default the text uses the same colour list as the icons.
        return getColorStateList();
    }

    /**
     * Tab 切换的时候回调 <br>
     * 要注意这个方法是在初始化页面的时候就会触发一次
     *
     * @param tabId tab id
     */
    protected void tabChanged(String tabId, int position){
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initPages, because the holders read imgPadding when they are built.
        initPageResData();
        getExtraData();
        setContentView(R.layout.viewpager);
        setTitleVisibility(true);
        // On false the page finishes and skips initPages, so holders and mTabStrings stay null.
        if(!initOrRefreshData()){
            finish();
        }else{
            initPages();
            initOrRefreshUi();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skips refreshTitle when the page is already finishing, e.g. after initOrRefreshData
        // returned false.
        if(!isFinishing()){
            refreshTitle();
        }
    }

    /**
     * Inner class, because it reads the activity's colour lists and imgPadding while binding a tab
     * view.
     */
    public class TabwidgetHolder {
        View content;
        TextView tabItemTitle;
        FreeTintImageViewLib tabItemIc;
        View tabTopLine;

        public void initHolderView( View view ) {
            this.content = view;
            ColorStateList colorStateList = getTextColorStateList();
            tabItemTitle = (TextView) view
                    .findViewById(R.id.TextView_tabwidget_title);
            // The text colour list is applied only when non-null; the icon list is passed on even
            // when it is null.
            if(colorStateList != null){
                tabItemTitle.setTextColor(colorStateList);
            }
            
            tabItemIc = (FreeTintImageViewLib) view
                    .findViewById(R.id.ImageView_tabwidget_line);
            tabItemIc.setColorStateList(getColorStateList());
            tabItemIc.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
            
            tabTopLine = view.findViewById(R.id.View_tab_line);
            // Top line starts hidden; setTabTopLineVisibility shows it for every tab at once.
            tabTopLine.setVisibility(View.GONE);
        }
        
        public void setSelected(boolean selected) {
            // Setting both views keeps icon and title colours in step under their selected-state
            // colour lists.
            tabItemIc.setSelected(selected);
            tabItemTitle.setSelected(selected);
        }
    }

    //======================== Utils =============================

    /**
     * 转换 list 为数组
     *
     * @param list
     * @return
     */
    @NonNull
    protected final Class[] listClassToArray(@Nullable List<Class> list){
        // A null list gives an empty array; a list of 2 classes gives an array of length 2 in the
        // same order.
        if(list != null){
            Class[] classes = new Class[list.size()];
            for(int i=0; i<list.size(); i++){
                classes[i] = list.get(i);
            }
            return classes;
        }else{
            return new Class[0];
        }
    }

    /**
     * 转换 list 为数组
     *
     * @param list
     * @return
     */
    @NonNull
    protected final int[] listIntToArray(@Nullable List<Integer> list){
        if(list != null){
            int[] integers = new int[list.size()];
            for(int i=0; i<list.size(); i++){
                // Unboxing each element, so a null entry in the list throws NullPointerException.
                integers[i] = list.get(i);
            }
            return integers;
        }else{
            return new int[0];
        }
    }
}
