/*
 * Edits the enabled time periods of one custom linkage rule, found through the "config_rule_id"
 * extra. Each onStart peeks the rule from LinkageManager, sorts its periods in place and takes the
 * repeat-week mask from the first one. It then rebuilds the shown list, with a null row for adding
 * while there are fewer than 20, and updates the adapter. The header row opens a week dialog that
 * edits tmpWeek, and only OK writes it back through configCustomEnablePeriodRepeat. Swipe-delete
 * removes a period through the manager, Save calls releaseEnablePeriodV2, and back calls
 * restoreEnablePeriodV2 before finishing.
 */
package com.galmevo.linkagecustom.uis;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.label.BaseSwipeAdapter;
import com.galmevo.linkagecustom.datas.LnkgCustomEnablePeriodExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.adapters.PeriodAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class CuslinkPeriodTimerEditActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {
    private byte mAddType;
   private byte mEditAction;
    private long mConfigRuleId;
    private Bundle mBundle;

    private View mViewCenterTop;
    private ImageView mImgArrow;
    private ImageView mImgDev;
    private TextView mTxtName;
    private SwipeListView mSwipeList;

    private View mViewHeader;
    private TextView mIfReltionTitle;
    private TextView mIfReltionContent;
    private PeriodAdapter mPeriodAdapter;
    /**
     * Rows given to the adapter: a copy of the rule's periods plus an optional trailing null used
     * as the add row.
     */
    private ArrayList<LnkgCustomEnablePeriodExport> mDevChildeData = new ArrayList<>();
    /**
     * Same list object as the rule's enable_period_v2, so the sort in refreshDataShow reorders the
     * rule's own list.
     */
    ArrayList<LnkgCustomEnablePeriodExport> mPeriodV2;

    private BitmapUtils bitmapUtils = null;
    /**
     * Week bitmask where bit i matches button i in the dialog, starting from Sunday, so 127 has
     * all seven days set. It keeps its last value when the rule has no periods.
     */
    private int tmpWeek = 127;

    /**
     * Deletes the swiped period through the manager, and only on success closes the swipe and
     * reloads, so a failed delete leaves the row shown.
     */
    private BaseSwipeAdapter.OnSwipeItemClickListener<LnkgCustomEnablePeriodExport> childSildeListener = new BaseSwipeAdapter.OnSwipeItemClickListener<LnkgCustomEnablePeriodExport>() {
        @Override
        public void onItemClick(LnkgCustomEnablePeriodExport event, int position, String id) {
            if (LinkageManager.getInstance().configCustomEnablePeriodDelete(mConfigRuleId, event)) {
                mSwipeList.cancelSwipe();
                refreshDataShow();
            }
        }
    };


    /**
     * Save calls releaseEnablePeriodV2 on the rule, while the back path calls
     * restoreEnablePeriodV2, so edits made on this page are kept only through this button.
     */
    private void addTitleBtn() {
        // 保存
        addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LnkgCustomRuleExport rule = LinkageManager.getInstance().peekCustomRule(mConfigRuleId);
                rule.releaseEnablePeriodV2();
                CuslinkPeriodTimerEditActivity.this.finish();
            }
        });
    }

    private void initExtras() {
        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            // Without extras, mConfigRuleId stays 0 and the rule lookups use that id.
            mAddType = mBundle.getByte("type", (byte) 1);
            mEditAction = mBundle.getByte("action", (byte) 1);
            // 获取规则配置ID
            mConfigRuleId = mBundle.getLong("config_rule_id", 0L);
        }
    }

    /**
     * The first call builds the adapter and wires the swipe list and delete listener. Later calls
     * only push the current week mask and item count, then notify. The unscroll position is
     * recomputed every time because the count changes as periods are added or deleted.
     */
    private void notifyDataChanged() {
        if (mPeriodAdapter == null) {
            mPeriodAdapter = new PeriodAdapter(this, this, mDevChildeData, mConfigRuleId);
            mPeriodAdapter.setmWeek(tmpWeek);
            mPeriodAdapter.setSwipeListView(mSwipeList);
            mPeriodAdapter.setUnScrollPos(mPeriodAdapter.getAllItemCount());
            mSwipeList.setAdapter(mPeriodAdapter);
            mPeriodAdapter.setOnChildSwipeItemClickListener(childSildeListener);
        } else {
            mPeriodAdapter.setmWeek(tmpWeek);
            mPeriodAdapter.setUnScrollPos(mPeriodAdapter.getAllItemCount());
            mPeriodAdapter.notifyDataSetChanged();
        }
    }

    /**
     * If the rule is missing, only the top icon and name are set. Otherwise the order matters:
     * tmpWeek must be taken from the sorted first period before setRepeat shows it, and the rows
     * must be rebuilt before the adapter is notified.
     */
    private void refreshDataShow() {
        setImgDev();
        LnkgCustomRuleExport rule = LinkageManager.getInstance().peekCustomRule(mConfigRuleId);
        if (rule != null) {
            this.mPeriodV2 = rule.enable_period_v2;
            if (!LnkgCustomUtils.isEmpty(mPeriodV2)) {
                Collections.sort(mPeriodV2);
                tmpWeek = mPeriodV2.get(0).week;
            }
            setRepeat();
            setPeriods();
            notifyDataChanged();
        }
    }

    private void setImgDev() {
        mTxtName.setText(getString(R.string.cuslink_period));
        mImgDev.setImageResource(R.drawable.dev_icon_timer);
        mImgDev.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        // The top area is made non-clickable here, and refreshDataShow runs on every onStart.
        mViewCenterTop.setClickable(false);
        mImgArrow.setVisibility(View.GONE);
    }

    private void setPeriods() {
        mDevChildeData.clear();
        mDevChildeData.addAll(mPeriodV2);
        // 未满时追加一个空项用于添加
        if (mDevChildeData.size() < 20) {
            mDevChildeData.add(null);
        }
    }

    private void setRepeat() {
        mIfReltionContent.setText(TimeUtils.getWeekShort(tmpWeek, this));
    }

    /**
     * Builds the week picker from timer_week_grid_selector. oldWeek captures the mask at open time
     * so Cancel can put it back.
     */
    private void showWeekDialog() {
        // 准备控件
        CustomSlidDialog dialog = CustomSlidDialog.weekSelectDialog(this);
        final int oldWeek = tmpWeek;
        dialog.setTitleTextColor(getResources().getColor(R.color.main_color));
        dialog.setTitleLineColor(getResources().getColor(R.color.main_color));
        dialog.setTitleBackgroundColor(getResources().getColor(R.color.background_light_10));
        // 准备星期选择按钮样式
        LayoutInflater _inflater = LayoutInflater.from(this);
        final View content = _inflater.inflate(R.layout.timer_week_grid_selector, null);
        TimeUtils.setWeekSelectorWhiteStyle(content, this);
        dialog.setContentViewOnly(content);
        // 准备按钮
        int[] btIds = { R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed,
                R.id.bt_thur, R.id.bt_fri, R.id.bt_sat, R.id.bt_all_day,
                R.id.ok_container, R.id.cancel_container };
        final ArrayList<View> weekBtArr = new ArrayList<View>();
        for (int i = 0; i < btIds.length; ++i) {
            View bt = content.findViewById(btIds[i]);
            weekBtArr.add(bt);
            // Tags come from WeekBtTags.values() by index, so the order of btIds must match the
            // enum's order for the switch below to act on the right button.
            bt.setTag(CustomSlidDialog.WeekBtTags.values()[i]);
            if (btIds[i] == R.id.bt_all_day && LanguageManager.getInstance()
                    .isLanguage(LanguageManager.LanguageId.LANG_PL)) {
                ((Button) bt).setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            }
            // The initial selection is read from the bits of tmpWeek, for buttons up to the
            // all-day one. The OK and Cancel containers get no selection state.
            if (i <= CustomSlidDialog.WeekBtTags.WEEK_BT_ALL_DAY.ordinal()) {
                if ((tmpWeek & (1 << i)) > 0) {
                    bt.setSelected(true);
                } else {
                    bt.setSelected(false);
                }
            }
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CustomSlidDialog.WeekBtTags tag = (CustomSlidDialog.WeekBtTags) v
                            .getTag();
                    switch (tag) {
                        case WEEK_BT_ALL_DAY:
                            // Toggles between all days and none. For example, mask 5 selects every
                            // day button and becomes 127, while mask 127 deselects them all and
                            // becomes 0.
                            for (int i = 0; i <= CustomSlidDialog.WeekBtTags.WEEK_BT_ALL_DAY
                                    .ordinal(); ++i) {
                                View tmp = weekBtArr.get(i);
                                tmp.setSelected(tmpWeek != 127);
                            }
                            tmpWeek = (tmpWeek == 127 ? 0 : 127);
                            break;
                        // Cancel re-reads the mask from the first sorted period. With no periods
                        // tmpWeek goes back to the value it had when the dialog opened.
                        case WEEK_BT_CANCEL:
                        {
                            dialog.dismiss();
                            tmpWeek = oldWeek;
                            refreshDataShow();
                        }
                            break;
                        case WEEK_BT_OK:
                            dialog.dismiss();
                            LinkageManager.getInstance()
                                    .configCustomEnablePeriodRepeat(mConfigRuleId, (short) tmpWeek);
                            refreshDataShow();
                            break;

                        default:
                            v.setSelected(!v.isSelected());
                            if (v.isSelected()) {
                                tmpWeek |= (1 << tag.ordinal());
                            } else {
                                // Clearing uses 127 minus the bit, which also drops any bit above
                                // the seventh. For example, 127 with the tag ordinal 1 gives 127 &
                                // 125 = 125.
                                tmpWeek &= (127 - (1 << tag
                                        .ordinal()));
                            }

                            // Counts the selected day buttons before the all-day one. When every
                            // one is selected, the all-day button is marked selected too,
                            // otherwise it is cleared.
                            int allday = 0;
                            for (int i = 0; i < CustomSlidDialog.WeekBtTags.WEEK_BT_ALL_DAY
                                    .ordinal(); ++i) {
                                View tmp = weekBtArr.get(i);
                                if (tmp.isSelected()) {
                                    ++allday;
                                }
                            }
                            if (allday == CustomSlidDialog.WeekBtTags.WEEK_BT_ALL_DAY
                                    .ordinal()) {
                                weekBtArr.get(
                                        CustomSlidDialog.WeekBtTags.WEEK_BT_ALL_DAY
                                                .ordinal()).setSelected(true);
                            } else {
                                weekBtArr.get(
                                        CustomSlidDialog.WeekBtTags.WEEK_BT_ALL_DAY
                                                .ordinal()).setSelected(false);
                            }
                            break;
                    }
                }
            });
        }
        // Lets TimeUtils adjust the day and all-day buttons for the starting mask after every
        // listener has been attached.
        TimeUtils.checkSelectWeekAllDay(weekBtArr, tmpWeek);

        // 显示
        dialog.show();
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mViewCenterTop = findViewById(R.id.rel_actionedit_center);
        mImgDev = (ImageView) findViewById(R.id.img_actionedit_dev);
        mTxtName = (TextView) findViewById(R.id.txt_actionedit_name);
        mImgArrow = (ImageView) findViewById(R.id.img_actionedit_arrow);
        mSwipeList = (SwipeListView) findViewById(R.id.swipe_actionedit_list);
        mViewHeader = getLayoutInflater().inflate(R.layout.cuslink_action_item_show_default, null);
        mIfReltionTitle = (TextView) mViewHeader.findViewById(R.id.txt_showdefault_title);
        mIfReltionContent = (TextView) mViewHeader.findViewById(R.id.txt_showdefault_content);
        mIfReltionContent.setLines(1);
        mIfReltionTitle.setText(getString(R.string.cuslink_repeat));
        mImgArrow.setVisibility(View.GONE);
        mViewHeader.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                showWeekDialog();
            }
        });

        mViewCenterTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showPage(CuslinkPeriodTimerEditActivity.this, SelectDevActivity.class, mBundle);
            }
        });

        // Adds the header only if the list has none yet, so the repeat row is never added twice.
        if (mSwipeList.getHeaderViewsCount() == 0) {
            mSwipeList.addHeaderView(mViewHeader);
        }
    }

    @Override
    protected void onBackBtnClick() {
        LnkgCustomRuleExport rule = LinkageManager.getInstance().peekCustomRule(mConfigRuleId);
        rule.restoreEnablePeriodV2();
        finish();
    }

    @Override
    public void onBackPressed() {
        onBackBtnClick();
    }

    /**
     * Returns false while a row is swiped open, so tapping closes nothing and opens nothing.
     * Otherwise it opens SetPeriodTimeNewActivity with the same bundle, which carries no
     * information about which child was tapped.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (mSwipeList.isPreSwiped()) {
            return false;
        } else {
            UIHelper.showPage(this, SetPeriodTimeNewActivity.class, mBundle);
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cuslink_action_edit);
        bitmapUtils = BitmapUtils.getInstance(this);
        // Extras are read before the Save button is added because its handler uses mConfigRuleId.
        // The data itself loads in onStart, so returning from the period editor shows fresh rows.
        initExtras();
        setTitle(getString(R.string.cuslink_period));
        addTitleBtn();
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshDataShow();
    }

}
