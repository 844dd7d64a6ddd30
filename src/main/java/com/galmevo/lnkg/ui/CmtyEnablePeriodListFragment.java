/*
 * Shows one linkage rule's execution periods as a list, with a shared repeat-week row, an edit
 * page for each period, an add row and swipe-to-delete. initDatas takes the periods from the rule
 * cached under mLnkgUid, trying the V1 list first and then V2, and sorts them by start minute.
 * refreshPageUi rebuilds every row from mEnablePeriods and mWeekValue. Adding and editing both
 * park a period in LnkgCacheManager and open CmtyEnablePeriodModifyFragment with the returned
 * cache id. Save clears the rule's backed-up periods, while Back asks the rule to restore them.
 */
package com.galmevo.lnkg.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgEnablePeriod;
import com.galmevo.lnkg.ui.data.CmtyLnkgAddItemData;
import com.galmevo.lnkg.ui.data.CmtyLnkgHeaderIconData;
import com.galmevo.lnkg.ui.data.CmtyLnkgSwipeItemData;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WeekChoseDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 社区版联动执行时间段列表界面
 *
 */
public class CmtyEnablePeriodListFragment extends BaseListFragment implements IItemClickListener<BaseHolderData>,
OnSwipeMenuItemClickListener {
    /**
     * Uid of the linkage rule, read from the extras in initField; initDatas and the Save and Back
     * handlers all look up the cached rule with it, and 0 means initDatas loads nothing.
     */
    private long mLnkgUid = 0;
    // 默认每天执行
    private int mWeekValue = LnkgEnablePeriod.DEF_WEEK_ALL;

    /**
     * Single add row, built once in initField and appended again on each refresh while the list
     * holds fewer than 20 periods.
     */
    private CmtyLnkgAddItemData mAddItemData;
    /**
     * Periods in the order set by the sort in initDatas; each period row stores its index here in
     * extraObj.
     */
    private List<LnkgEnablePeriod> mEnablePeriods;

    /**
     * Bit set that describes the swipe menu; initField sets bit 20, and onMenuItemClick acts only
     * on menu item id 20.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    /**
     * 创建执行时间段列表界面
     * @param fragment 要创建的fragment
     * @param lnkgUid 要修改的联动uid
     */
    public static void showThisPage(@NonNull BaseFragment fragment, long lnkgUid) {
        // The uid goes in under the same key that initField reads back into mLnkgUid.
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putLong("key.linkage.uid", lnkgUid);
        SimpleActivity.startFragment(fragment.getContext(), CmtyEnablePeriodListFragment.class, bundle);
    }

    /**
     * 修改星期后, 将全部时段的星期都改为一致
     */
    private void modifyAllWeekValue() {
        // Called from the week dialog's OK handler; with an empty list nothing changes, and later
        // periods still get mWeekValue from the add row.
        for (LnkgEnablePeriod ePeriod : mEnablePeriods) {
            ePeriod.setLocalWeek(mWeekValue);
        }
    }

    private void showWeekChoseDialog(final CmtyLnkgSwipeItemData choseItemData) {
        // The dialog opens with mWeekValue preselected; only OK writes back, so Cancel leaves both
        // the value and the periods unchanged.
        final WeekChoseDialogFragment dialogFragment = DialogFactory.buildWeekChoseDialog(mWeekValue);
        dialogFragment.setTitle(ThemeManager.getString(R.string.lnkg_repeat_week));
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取选择的星期
                mWeekValue = dialogFragment.getWeekValue();

                // 修改后立即更新到本地数据
                modifyAllWeekValue();

                // 获取星期描述
                choseItemData.desc = UiUtils.TimeEnh.getShortWeek(mWeekValue);
                // An empty short-week text falls back to the execute-once string, the same rule
                // refreshPageUi uses for this row.
                if (SysUtils.Text.isEmpty(choseItemData.desc)) {
                    // 提供默认描述
                    choseItemData.desc = ThemeManager.getString(R.string.lnkg_execute_once);
                }
                // 更新到ui
                choseItemData.notifyDataChanged();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    /*************************************************************************
     * Base相关的覆写、回调、监听接口等等
     ************************************************************************/
    /**
     * 在加载页面UI之前加载一些数据
     * @return 有时间段数据时返回true, 否则返回false
     */
    @Override
    protected boolean initDatas() {
        // With uid 0 no rule is read, so the result depends only on whatever mEnablePeriods
        // already holds.
        if (mLnkgUid != 0) {
            // 优先从缓存取，有可能正在编辑联动
            LnkgCustomRule lnkgCustomRule = (LnkgCustomRule) LnkgCacheManager.getManager().peekLnkgRule(mLnkgUid);
            if (lnkgCustomRule != null) {
                mEnablePeriods = lnkgCustomRule.getEnablePeriodV1();
                // V1为空，获取V2
                if (SysUtils.Arrays.isEmpty(mEnablePeriods)) {
                    mEnablePeriods = lnkgCustomRule.getEnablePeriodV2();
                }
                if (!SysUtils.Arrays.isEmpty(mEnablePeriods)) {
                    // 按时间段开始时间排序
                    Collections.sort(mEnablePeriods, new Comparator<LnkgEnablePeriod>() {
                        @Override
                        public int compare(LnkgEnablePeriod lhs, LnkgEnablePeriod rhs) {
                            // Ascending by start minute: for starts 480 and 60, 480 - 60 is
                            // positive, so the period starting at 60 comes first.
                            return getPeriodStartTime(lhs) - getPeriodStartTime(rhs);
                        }

                        // A null or empty period array counts as start 0, so such periods sort
                        // ahead of the others.
                        private int getPeriodStartTime(LnkgEnablePeriod ePeriod) {
                            int[] period = ePeriod.getLocalPeriod();
                            return period != null && period.length > 0 ? period[0] : 0;
                        }
                    });
                    // 默认选中第一个时间段的星期
                    mWeekValue = mEnablePeriods.get(0).getLocalWeek();
                }
            }
        }
        // True only when the V1 or V2 list produced at least one period.
        return !SysUtils.Arrays.isEmpty(mEnablePeriods);
    }

    @Override
    protected void initField() {
        // The same uid is used later to look up the cached rule in initDatas, Save and Back.
        mLnkgUid = mExtra.getLong("key.linkage.uid");
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_effect_period));
        }

        // 初始化滑动删除菜单状态
        mSwipeBitSet.set(20);

        mAddItemData = new CmtyLnkgAddItemData();
        mAddItemData.desc = ThemeManager.getString(R.string.lnkg_add_effect_period);
        mAddItemData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View clickItemView, BaseHolderData itemData) {
                // A default period carrying the current shared week is parked in the cache and
                // opened with flag 1; the edit page adds it to the rule only when its OK passes
                // the checks.
                LnkgEnablePeriod ePeriod = LnkgEnablePeriod.buildDefaultPeriod();
                ePeriod.setLocalWeek(mWeekValue);
                int enablePeriodId = LnkgCacheManager.getManager().cacheEnablePeriod(ePeriod);
                // 1: 新增时间段
                CmtyEnablePeriodModifyFragment.showThisPage(
                        CmtyEnablePeriodListFragment.this,
                        mLnkgUid,
                        enablePeriodId,
                        1);
            }
        };

        // 在右上方添加一个保存按钮
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除备份的曾经设置过的时间段
                LnkgCustomRule lnkgCustomRule = (LnkgCustomRule) LnkgCacheManager.getManager().peekLnkgRule(mLnkgUid);
                // Save keeps the current periods by dropping the backup that onBackPressed would
                // otherwise restore, then closes the page.
                if (lnkgCustomRule != null) {
                    lnkgCustomRule.clearBakEnablePeriods();
                }
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();

        // Draws divider lines between rows in the comm_black_20 theme color.
        SimpleItemDecoration simpleItemDecoration = new SimpleItemDecoration(this.getContext());
        simpleItemDecoration.setLineColor(ThemeManager.getColor(R.color.comm_black_20));
        this.setItemDecoration(simpleItemDecoration);
    }

    @Override
    public boolean onBackPressed() {
        // 未保存返回时恢复原有的时间段
        LnkgCustomRule lnkgCustomRule = (LnkgCustomRule) LnkgCacheManager.getManager().peekLnkgRule(mLnkgUid);
        // Leaving without Save asks the cached rule to restore its backed-up periods; if the rule
        // is no longer cached, the restore is skipped.
        if (lnkgCustomRule != null) {
            lnkgCustomRule.restoreEnablePeriods();
        }
        return super.onBackPressed();
    }

    /*************************************************************************
     * 监听回调相关接口(onXxx)
     ************************************************************************/
    /**
     * 条目点击回调监听时间段列表
     */
    @Override
    public void onItemClick(View clickItemView, BaseHolderData itemData) {
        // extraObj is the row's index into mEnablePeriods, set in refreshPageUi; only period rows
        // use this listener, because the header, week and add rows have their own.
        if (itemData.extraObj instanceof Integer) {
            int position = (int)itemData.extraObj;
            // Indexes outside mEnablePeriods are ignored.
            if (position >= 0 && position < mEnablePeriods.size()) {
                LnkgEnablePeriod ePeriod = mEnablePeriods.get(position);
                // The existing period is parked in the cache and opened with flag 2, which sends
                // the edit page down its modify branch instead of the add branch.
                int cacheId = LnkgCacheManager.getManager().cacheEnablePeriod(ePeriod);
                // 2: 修改时间段
                CmtyEnablePeriodModifyFragment.showThisPage(this, mLnkgUid, cacheId, 2);
            }
        }
    }

    /**
     * 滑动菜单条目点击回调监听
     * @param menuHolder 菜单父布局holder
     * @param position 菜单位置
     * @param menuItemId 点击的菜单ID
     * @param menuItemText 点击的菜单内容
     */
    @Override
    public void onMenuItemClick(BaseSwipeHolder menuHolder, int position, int menuItemId, String menuItemText) {
        // 点击关闭菜单
        menuHolder.close(true);

        // 根据菜单项找到要删除的列表项
        if (menuItemId == 20) {
            // The swiped row's extraObj is its index; the int cast makes remove use the index
            // overload, later periods shift down one place, and refreshPageUi then numbers the
            // rows again.
            BaseHolderData holderData = menuHolder.getBindData();
            if (holderData != null && holderData.extraObj instanceof Integer) {
                // 从列表中移除时间段
                int index = (int) holderData.extraObj;
                mEnablePeriods.remove(index);
                //刷新页面
                refreshPageUi();
            }
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // 创建列表数据
        ArrayList<BaseHolderData> dataArray = new ArrayList<>();

        //设置头部图标头部
        CmtyLnkgHeaderIconData headerIconData = new CmtyLnkgHeaderIconData();
        headerIconData.title = ThemeManager.getString(R.string.lnkg_effect_period);
        headerIconData.iconRid = R.drawable.lnkg_type_timer;
        dataArray.add(headerIconData);

        // 设置星期信息
        CmtyLnkgSwipeItemData repeatWeekData = new CmtyLnkgSwipeItemData();
        repeatWeekData.title = ThemeManager.getString(R.string.lnkg_repeat_week);
        // Week row text comes from mWeekValue; when it is empty, the execute-once string is shown
        // instead.
        repeatWeekData.desc = UiUtils.TimeEnh.getShortWeek(mWeekValue);
        if (SysUtils.Text.isEmpty(repeatWeekData.desc)) {
            //提供默认描述
            repeatWeekData.desc = ThemeManager.getString(R.string.lnkg_execute_once);
        }
        // Tapping the week row opens the week dialog, which updates this same row object in place
        // rather than rebuilding the list.
        repeatWeekData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View clickItemView, BaseHolderData itemData) {
                if ((itemData instanceof CmtyLnkgSwipeItemData)) {
                    showWeekChoseDialog((CmtyLnkgSwipeItemData)itemData);
                }
            }
        };
        dataArray.add(repeatWeekData);

        //设置时间段列表信息
        boolean enableSwipe = (mEnablePeriods.size() > 1);
        // Counts from 0 in list order and is stored in each period row for the click and swipe
        // handlers.
        int index = 0;
        for (LnkgEnablePeriod ePeriod : mEnablePeriods) {
            CmtyLnkgSwipeItemData itemData = new CmtyLnkgSwipeItemData();
            itemData.title = ThemeManager.getString(R.string.lnkg_effect_period);

            // 跨天时段
            int[] period = ePeriod.getLocalPeriod();
            // A period with a null array gets no description.
            if (period != null) {
                // A start later than the end means the period runs past midnight: start 1320 and
                // end 360 show the start time, a dash, the next-day word, then the end time.
                if (period[0] > period[1]) {
                    itemData.desc = SysUtils.Time.getFormatTime(period[0]) + "-"
                            + ThemeManager.getString(R.string.bsvw_comm_next_day)
                            + SysUtils.Time.getFormatTime(period[1]);
                } else {
                    // Otherwise both times go to the two-argument formatter, joined by a dash.
                    itemData.desc = SysUtils.Time.getFormatTime(period[0], period[1], "-");
                }
            }

            //设置点击事件
            itemData.mItemClickListener = this;
            itemData.extraObj = index++;
            // 多于1个才会启用滑动删除功能
            if (enableSwipe) {
                // The swipe menu is attached only when there is more than one period, so a single
                // remaining period cannot be swiped away.
                itemData.setSwipeMenuItem(SwipeItemHelper.getInstance().createSwipeMenuByBitSet(mSwipeBitSet, this));
            }
            dataArray.add(itemData);
        }

        // 时间段不足20个时添加一个添加项
        if (mEnablePeriods.size() < 20) {
            dataArray.add(mAddItemData);
        }

        // 更新到列表
        updateListDatas(dataArray);
    }
}
