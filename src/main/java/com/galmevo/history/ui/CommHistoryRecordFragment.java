/*
 * Shows one device's history records grouped by calendar day, with a header that shows the date of
 * the group at the top of the list. initDatas looks up the device from mHandle, then its parser
 * and UI interface, taking them from HistoryRecordAgent first and from the device itself
 * otherwise. refreshPageUi takes the items (a subclass filter first, otherwise the UI interface),
 * checks each one through the parser and builds day groups in mHisRecdDatas for the expandable
 * adapter. A scroll listener stores the first visible position, and changeHeadView maps that
 * position to a group and passes the group's time to setHisRecdHead. Kit events registered between
 * resume and pause trigger offline checks and refreshes that are throttled to one per interval.
 */
package com.galmevo.history.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HisRecdDev;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.R;
import com.galmevo.history.TmGHistoryRecordDev;
import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.event.HisRecdEventMapper;
import com.galmevo.history.ui.data.HisRecdChildData;
import com.galmevo.history.ui.data.HisRecdGroupData;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 通用的历史记录界面，按日期分组显示设备的历史记录
 */
public class CommHistoryRecordFragment extends BaseHisRecdListFragment<BaseHisRecdItem>
                                        implements KitEventHandler {
    /**
     * Header views for the date of the top group; setHisRecdHead uses all four without null
     * checks.
     */
    private TextView mTxtHeadDay, mTxtHeadMonth;
    protected TextView mTxtHeadWeek, mTxtHeadYear;
    /** 返回顶部图标*/
    private View mVBackTop;

    /** 以日期时间为组 记录为item数据列表*/
    private List<BaseGroupHolderData> mHisRecdDatas = new ArrayList<>();

    /** 刷新记录的间隔时间*/
    private static final int DEX_REFRESH_UI_MS = 3000;

    /** 目前列表显示的首个item索引*/
    private int lastVisibleItemPosition = 0;

    /**
     * Looked up from mHandle in initDatas; onCompatResume also uses it to decide whether the
     * master device's events are registered too.
     */
    private BaseDev mBaseDev = null;

    /**
     * Get a instance show this page
     * @param context
     * @param handle {@link com.galmevo.base.api.BaseDev#getHandle()}
     */
    public static void showThisPage(Context context, int handle) {
        // Packs a boolean flag and the device handle for SimpleActivity.startFragment to pass to
        // the new fragment.
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(context, CommHistoryRecordFragment.class, bundle);
    }

    @Override
    protected boolean initDatas() {
        mBaseDev = UiShareData.sApiFactory.getDev(mHandle);
        // A null lookup result also fails this instanceof test, so setup stops for a missing
        // device as well as for one without history support.
        if (!(mBaseDev instanceof HisRecdDev)) {
            return false;
        }

        // A normal title bar shows the device name; without one, a custom background switches to
        // the immersive header instead.
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(mBaseDev));
        } else if (mUseCustomBg) {
            // 显示沉浸式头部
            setImmerseTitle(true);
        }

        // A parser registered with the agent takes precedence; the device's own parser is only a
        // fallback, and a TmG device's parser needs a cast to the shared interface.
        mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(mHandle);
        if (mHisRecdParser == null) {
            if (mBaseDev instanceof HistoryRecordDev) {
                mHisRecdParser = ((HistoryRecordDev) mBaseDev).getHisRecdItemParser();
            } else if (mBaseDev instanceof TmGHistoryRecordDev) {
                mHisRecdParser = (IHisRecdParser) ((TmGHistoryRecordDev) mBaseDev).getHisRecdItemParser();
            }
        }
        // Same lookup order as the parser: the agent first, then the device.
        mHisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(mHandle);
        if (mHisRecdUI == null) {
            if (mBaseDev instanceof HistoryRecordDev) {
                mHisRecdUI = ((HistoryRecordDev) mBaseDev).getHisRecdUiInterface();
            } else if (mBaseDev instanceof TmGHistoryRecordDev) {
                mHisRecdUI = (IHisRecdUI) ((TmGHistoryRecordDev) mBaseDev).getHisRecdUiInterface();
            }
        }

        // refreshPageUi calls both without null checks, so setup fails unless both were found.
        return mHisRecdParser != null && mHisRecdUI != null;
    }

    /**
     * 是否需要初始化 自定义head 的相关控件
     * @return 默认需要
     */
    protected boolean headViewUninitialized() {
        // A subclass that returns false must assign the four header views itself, because initView
        // calls setHisRecdHead right afterwards.
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        // Without a title bar but with a custom background, the content is padded below the title
        // space and above the tab layout.
        if (!mShowTitle && mUseCustomBg) {
            mRootView.setPadding(0, ControlBarHelper.getTitleSpace(), 0,
                    ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height));
        }
        mVBackTop = findViewById(R.id.imgv_history_record_back_top);
        if (headViewUninitialized()) {
            mTxtHeadDay = (TextView) findViewById(R.id.txt_history_record_day);
            mTxtHeadMonth = (TextView) findViewById(R.id.txt_history_record_month);
            mTxtHeadYear = (TextView) findViewById(R.id.txt_history_record_year);
            mTxtHeadWeek = (TextView) findViewById(R.id.txt_history_record_week);
        }
        setEmptyListImageColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        setEmptyListTextColor(0xccffffff);
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());

        // Back-to-top clicks arrive in baseViewOnClickListerCallBack; the header then starts on
        // the current time, converted to seconds because setHisRecdHead takes seconds.
        setOnClickListener(mVBackTop);
        // 默认首先设置头为当前时间头
        setHisRecdHead((int) (System.currentTimeMillis() / 1000L));
        // 监听滑动事件
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The icon and header are updated only once scrolling stops, not on every scroll
                // step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager){
                        LinearLayoutManager llManager = (LinearLayoutManager) layoutManager;
                        int lastItemPosition = llManager.findLastVisibleItemPosition();
                        // Both checks run. For example, last visible 5 and first visible 1 shows
                        // the icon, then hides it again, so the icon stays visible only when the
                        // first visible position is 2 or more.
                        if (lastItemPosition > 0) {
                            // 显示返回顶部的图标
                            mVBackTop.setVisibility(View.VISIBLE);
                        }
                        // 判断是否移动到了最上面，是就不用显示返回顶部的图标
                        if (llManager.findFirstVisibleItemPosition() <= 1) {
                            mVBackTop.setVisibility(View.GONE);
                        }
                        // 改变现实标题
                        changeHeadView(lastVisibleItemPosition);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // Saved on every scroll step so the idle handler, refreshPageUi and
                    // changeHeadView all use the position now at the top.
                    LinearLayoutManager llManager = (LinearLayoutManager) layoutManager;
                    // 保存现在列表Item
                    lastVisibleItemPosition = llManager.findFirstVisibleItemPosition();
                }
            }
        });
        // The icon starts hidden until a scroll moves the list off the top.
        mVBackTop.setVisibility(View.GONE);
    }


    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Events stop while paused, so no offline checks or refreshes run in the background.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers two event id ranges for this device; for a Slave, the master's handle is
        // registered as well, so its events also trigger offline checks.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        if (mBaseDev instanceof Slave) {
            ShareData.sKitEventDispatcher.registerEvent(this, ((Slave) mBaseDev).getMasterHandle(),
                    0, 99);
        }
        // 退回到当前页面的时候，有可能也已经掉线了，需要给提示
        checkDevOffline();
    }

    @Override
    public void onKitEventReceived(int eventId, int errType, int handle) {
        UiUtils.Dev.logKitEvent(this, eventId, errType, handle);
        switch (eventId) {
            case 1:
            case 2:
            case 3:
                checkDevOffline();
                break;
            case 4:
                checkDevOffline();
                // Case 4 refreshes only if the last refreshPageUi was more than DEX_REFRESH_UI_MS
                // ago; otherwise it breaks. When allowed, it falls through into the history-update
                // case. Example: with a refresh at 0 s, an event at 1 s is skipped and one at 4 s
                // refreshes.
                if (BsLogicUtils.IntervalTime.refreshInTime(DEX_REFRESH_UI_MS)) {
                    // 刷新太快了
                    break;
                }
                // 未在间隔时间内，继续刷新界面
            case HisRecdEventMapper.HRE_HISTORY_UPDATE:
                refreshPageUi();
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // 如果是当前有子类
        List<BaseHisRecdItem> hisItems = getAllFilterHisItems();
        // The default filter returns null, so all items come from the UI interface; a subclass
        // returning an empty list gets no fallback and the list is cleared.
        if (hisItems == null) {
            hisItems = mHisRecdUI.getAllHisItems();
        }
        if (hisItems == null || hisItems.isEmpty()) {
            mHisRecdDatas.clear();
        }

        if (hisItems != null && !hisItems.isEmpty()) {
            String dateDay = "";
            String itemDay;
            HisRecdGroupData groupData = null;
            HisRecdChildData childData;
            mHisRecdDatas.clear();
            // Groups follow the input order and a new group starts whenever the day changes, so a
            // day that appears again later gets a second group. Example: days A, A, B give group A
            // with two children and group B with one.
            for (BaseHisRecdItem item : hisItems) {
                // The parser may replace an item or reject it by returning null or an invalid
                // item; rejected items are skipped.
                item = mHisRecdParser.checkHisItem(item);
                if (item == null || !item.mValid) {
                    continue;
                }
                itemDay = SysUtils.Time.getFormatTime("yyyyMMdd", item.mTimeStamp);
                // dateDay stays empty until the first valid item, which opens the first group.
                if (SysUtils.Text.isEmpty(dateDay)) {
                    groupData = new HisRecdGroupData(item.mTimeStamp);
                    groupData.setExpanded(true);
                    groupData.setSupportExpand(false);
                    dateDay = itemDay;
                }

                if (dateDay.equals(itemDay)) {
                    childData = new HisRecdChildData();
                    childData.itemData = mHisRecdParser.parseHisItemLv(item);
                    if (groupData != null) {
                        groupData.addChildList(childData);
                    }
                } else {
                    // The finished group is added only if it has children and is forced to
                    // expanded before a new group starts for the new day.
                    if (groupData != null && !groupData.isChildEmpty()) {
                        if (!groupData.isExpanded()) {
                            groupData.changeExpanded();
                        }
                        mHisRecdDatas.add(groupData);
                    }

                    groupData = new HisRecdGroupData(item.mTimeStamp);
                    groupData.setExpanded(true);
                    groupData.setSupportExpand(false);
                    childData = new HisRecdChildData();
                    childData.itemData = mHisRecdParser.parseHisItemLv(item);
                    groupData.addChildList(childData);
                    dateDay = itemDay;
                }
            }

            // The loop adds a group only when the next day begins, so the last group is added
            // here.
            if (groupData != null && !groupData.isChildEmpty()) {
                if (!groupData.isExpanded()) {
                    groupData.changeExpanded();
                }
                mHisRecdDatas.add(groupData);
            }
        }

        int grouCount = mHisRecdDatas.size();
        // 设置最后一个itemData
        if (grouCount > 0 && !mHisRecdDatas.get(grouCount - 1).isChildEmpty()) {
            List<BaseHolderData> baseHolderDatas = mHisRecdDatas.get(grouCount - 1).getChildList();
            if (!baseHolderDatas.isEmpty()) {
                BaseHolderData baseHolderData = baseHolderDatas.get(baseHolderDatas.size() - 1);
                if (baseHolderData instanceof HisRecdChildData) {
                    ((HisRecdChildData) baseHolderData).lastItem = true;
                }
            }
        }
        updateListDatas(mHisRecdDatas);
        // The header is re-synced with the saved top position because the group layout may have
        // changed.
        changeHeadView(lastVisibleItemPosition);

        // Records the time of this refresh for the throttle in onKitEventReceived.
        BsLogicUtils.IntervalTime.refreshRefreshTime();
    }

    /**
     * 根据当前首个item下标来切换 标题中的显示时间
     * @param start 当前item 的首个下标
     */
    private void changeHeadView(int start) {
        if (mHisRecdDatas.isEmpty()) {
            return;
        }

        // Walks the groups, adding each following group's child count plus one for its title row,
        // until start falls within the running total. Example: groups of 3 and 2 children give
        // totals of 3 and then 6, so start 2 maps to group 0 and start 5 to group 1.
        int index = 0;
        int finalIndex = 0;

        // 获取第一个child数量
        int allChildCount = mHisRecdDatas.get(0).getChildCount();
        while (index < mHisRecdDatas.size()) {
            if (start <= allChildCount) {
                break;
            }

            finalIndex = index + 1;
            // A position past the last group maps to the last group.
            if (finalIndex >= mHisRecdDatas.size()) {
                finalIndex = index;
                break;
            }

            // 当前组的item总数 ＝ 下一组的child 数量 ＋ 下一组的标题
            allChildCount += mHisRecdDatas.get(finalIndex).getChildCount() + 1;
            index = finalIndex;
        }

        BaseGroupHolderData groupData = mHisRecdDatas.get(finalIndex);
        if (groupData instanceof HisRecdGroupData) {
            setHisRecdHead(((HisRecdGroupData) groupData).getItemTime());
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (id == R.id.imgv_history_record_back_top) {
            backToTop();
        }
    }

    /**
     * 回到列表最顶部
     */
    protected void backToTop() {
        mRecyclerView.scrollToPosition(0);
        // The header is set to the first group directly, without waiting for a scroll callback.
        changeHeadView(0);
        mVBackTop.setVisibility(View.GONE);
    }

    /**
     * 获取子类过滤后的设备历史记录条目
     * @return 过滤后的历史记录条目 ｛@link #refreshPageUi()}
     */
    protected List<BaseHisRecdItem> getAllFilterHisItems() {
        // The default of null makes refreshPageUi use every item from the UI interface.
        return null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.hsry_fragment_history_record);
    }


    /**
     * 设置当前显示的 标题时间
     * @param timeSec
     */
    protected void setHisRecdHead(int timeSec) {
        // A negative time shows an unsynced message: day and year are hidden, and the week and
        // month views hold texts at swapped sizes.
        if (timeSec < 0) {
            mTxtHeadDay.setVisibility(View.GONE);
            mTxtHeadYear.setVisibility(View.GONE);
            mTxtHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ThemeManager.getDimens(R.dimen.bsvw_font_biggest));
            mTxtHeadWeek.setText(ThemeManager.getString(R.string.hsry_time_unsync));
            mTxtHeadMonth.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ThemeManager.getDimens(R.dimen.bsvw_font_big));
            mTxtHeadMonth.setText(ThemeManager.getString(R.string.hsry_device));
        } else {
            // Visibility and sizes are set again here because the unsynced branch may have changed
            // them on these same views earlier.
            mTxtHeadDay.setVisibility(View.VISIBLE);
            mTxtHeadYear.setVisibility(View.VISIBLE);
            mTxtHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ThemeManager.getDimens(R.dimen.bsvw_font_smaller));
            mTxtHeadMonth.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ThemeManager.getDimens(R.dimen.bsvw_font_biggest));
            mTxtHeadDay.setText(SysUtils.Time.getFormatTime("dd", timeSec));
            mTxtHeadMonth.setText(SysUtils.Time.getFormatTime("MM", timeSec));
            // The week view shows the weekday of timeSec, and the year text uses a format pattern
            // taken from resources.
            mTxtHeadWeek.setText(UiUtils.TimeEnh.getWeekDay(
                    SysUtils.Time.getCalendarField(timeSec, Calendar.DAY_OF_WEEK)));
            mTxtHeadYear.setText(SysUtils.Time.getFormatTime(
                    ThemeManager.getString(R.string.hsry_time_year), timeSec));
        }
    }
}
