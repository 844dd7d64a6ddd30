/*
 * Shows a swipeable list of enable periods for one rule. The constructor gives the base class only
 * the child list. A null child renders an add row; a non-null child renders its period text from
 * LnkgCustomUtils.parsePeriodItem. Tapping a period calls LinkageManager.editCustomEnablePeriodV2
 * and opens the period page with the returned id and false. Tapping add calls
 * newCustomEnablePeriodV2 with mWeek and opens the page with true. Both carry mConfigRuleId.
 */
package com.galmevo.linkagecustom.uis.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.label.BaseSwipeAdapter;
import com.galmevo.linkagecustom.datas.LnkgCustomEnablePeriodExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.helpers.CuslinkUIHelper;

import java.util.List;

public class PeriodAdapter extends BaseSwipeAdapter<Object, LnkgCustomEnablePeriodExport> {
    /**
     * Passed unchanged to every period page opened from this list.
     */
    private long mConfigRuleId;
    private Activity mActivity;
    /**
     * Read when the add row is clicked, so setmWeek must be called before then.
     */
    private int mWeek;

    public PeriodAdapter(BaseActivity act, @NonNull Context context,
                         @NonNull List<LnkgCustomEnablePeriodExport> mChildList, long mingId) {
        // Only a child list is given to the base class.
        super(context, mChildList);
        mIndexOffset = 1;
        mConfigRuleId = mingId;
        mActivity = act;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildHolderView cv = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.cuslink_item_period_time, null);
            cv = new ChildHolderView(convertView);
            convertView.setTag(cv);
        } else {
            cv = (ChildHolderView) convertView.getTag();
        }

        // A null entry in the child list marks the add row.
        final LnkgCustomEnablePeriodExport child = mChildList.get(groupPosition).get(childPosition);
        if (child == null) {
            // Listeners are reattached on every bind so that they capture the current child.
            setAddOnClickLister(cv);
            cv.mViewUp.setVisibility(View.GONE);
            cv.mViewAdd.setVisibility(View.VISIBLE);
        } else {
            setItemOnClickLister(cv, child);
            cv.mViewUp.setVisibility(View.VISIBLE);
            cv.mViewAdd.setVisibility(View.GONE);
            cv.mTxtLine1.setText(mContext.getString(R.string.cuslink_period));
            cv.mTxtRight.setText(LnkgCustomUtils.parsePeriodItem(mContext, child));
            // With exactly two children the slide width is 0 and no slide listener is set; with
            // three children, for example, the width is 56 dp and the slide item becomes
            // clickable.
            if (getChildrenCount(groupPosition) == 2) {
                setSlideWidth(groupPosition, childPosition, 0);
            } else {
                setSlideWidth(groupPosition, childPosition, ScreenUtil.dp2px(mContext, 56));
                cv.setSlideItemListener(mChildSwipeItemClickListener, child);
            }

        }
        return convertView;

    }

    /**
     * Asks LinkageManager for an id for editing the clicked period, then opens the period page
     * with isNew false.
     */
    private void setItemOnClickLister(final ChildHolderView cv, final LnkgCustomEnablePeriodExport child) {
        cv.mViewUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity instanceof BaseActivity) {
                    long newMingId = LinkageManager.getInstance().editCustomEnablePeriodV2(child);
                    CuslinkUIHelper.gotoPeriodNewPage((BaseActivity) mActivity, mConfigRuleId, newMingId, false);
                }
            }
        });
    }

    /**
     * Creates a new period for mWeek as it stands at click time and opens the period page with
     * isNew true.
     */
    private void setAddOnClickLister(final ChildHolderView cv) {
        cv.mViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity instanceof BaseActivity) {
                    long mingId = LinkageManager.getInstance().newCustomEnablePeriodV2(mWeek);
                    CuslinkUIHelper.gotoPeriodNewPage((BaseActivity) mActivity, mConfigRuleId, mingId, true);
                }
            }
        });
    }

    public void setmWeek(int mWeek) {
        this.mWeek = mWeek;
    }

    /**
     * Holds the main row, the add row and the first slide item of one period view.
     */
    private class ChildHolderView {
        public TextView mTxtLine1;
        public TextView mTxtRight;
        public View mViewAdd;
        private View mViewUp;

        // sliding menu item

        public LinearLayout slideLlContainer1 = null;
        public ImageView slideImgVItem1 = null;
        public TextView slideTxtItem1 = null;

        public ChildHolderView(View view) {
            mTxtLine1 = (TextView) view.findViewById(R.id.txt_cuslink_period_mid_line1);
            mTxtRight = (TextView) view.findViewById(R.id.txt_cuslink_periodright);
            mViewUp = view.findViewById(R.id.rel_cuslink_period_main);
            mViewAdd = view.findViewById(R.id.rel_period_add);

            slideLlContainer1 = (LinearLayout) view.findViewById(R.id.slide_container_1);
            slideImgVItem1 = (ImageView) view.findViewById(R.id.slide_img1);
            // The slide icon is tinted white once, when the holder is created.
            slideImgVItem1.setColorFilter(mContext.getResources().getColor(R.color.white));
            slideTxtItem1 = (TextView) view.findViewById(R.id.slide_text1);

        }

        /**
         * A click passes the item, index 0 and the slide label's trimmed text to the listener.
         */
        private void setSlideItemListener(final OnSwipeItemClickListener<LnkgCustomEnablePeriodExport> listener, final LnkgCustomEnablePeriodExport item) {
            if (listener != null) {
                slideLlContainer1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = slideTxtItem1.getText().toString().trim();
                        listener.onItemClick(item, 0, text);
                    }
                });
            }
        }
    }

}
