/*
 * Describes a child row in the gateway list: an icon, title, description and a check mark. Tapping
 * anywhere on the row flips mChecked, updates the icon and check selection, and reports the data
 * to mCheckListener. The nested comparator orders rows by title.
 */
package com.galmevo.rf.dianwei.list;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.Comparator;

public class GateWayHolderData extends BaseHolderData {
    public int mIconRes;
    public String mTitle;
    public String mDesc;
    public boolean mChecked;
    public IItemClickListener<GateWayHolderData> mCheckListener;
    public GateWayHolderData() {
        super(R.layout.layout_list_rmt_set_child_item);
    }

    public static class GateWayHolder extends BaseHolder<GateWayHolderData> {
        private ImageView mIvIcon;
        private TextView mTvTitle;
        private TextView mTvDesc;
        private ImageView mIvCheck;
        /**
         * ARGB colours for the stroked circle behind the icon; one is used for the selected state
         * and one for the unselected state.
         */
        private static final int SF_SELECTED_COLOR = 0xffeda011;
        private static final int SF_UNSELECTED_COLOR = 0xfff4c670;
        public GateWayHolder(View itemView) {
            super(itemView);
            mIvIcon =(ImageView) findViewById(R.id.iv_icon);
            mTvTitle = (TextView) findViewById(R.id.tv_title);
            mTvDesc = (TextView) findViewById(R.id.tv_desc);
            mIvCheck = (ImageView) findViewById(R.id.iv_check);
            mIvIcon.setBackgroundDrawable(buildIconBg());
        }

        /**
         * Builds two filled, stroked circles of one colour each and wraps them in a state-list
         * drawable; setSelected on the icon switches between them.
         */
        private Drawable buildIconBg() {
            return ViewUtils.buildStateListDrawable(null,
                    ViewUtils.buildShapeStrokeCircleDrawable(SF_SELECTED_COLOR, SF_SELECTED_COLOR, 1f),
                    null,
                    ViewUtils.buildShapeStrokeCircleDrawable(SF_UNSELECTED_COLOR, SF_UNSELECTED_COLOR, 1f));
        }
        @Override
        public void onBindView(GateWayHolderData data, int position) {
            super.onBindView(data, position);
            // A zero icon, a null title or a null description keeps whatever the recycled holder
            // showed before.
            if (data.mIconRes != 0) {
                mIvIcon.setImageResource(data.mIconRes);
            }
            mIvIcon.setSelected(data.mChecked);
            mIvCheck.setSelected(data.mChecked);
            if (data.mTitle != null) {
                mTvTitle.setText(data.mTitle);
            }
            if (data.mDesc != null) {
                mTvDesc.setText(data.mDesc);
            }
            // A new listener is set on every bind, and it reads getBindData at click time, so it
            // always acts on the row currently bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GateWayHolderData data = getBindData();
                    if (data != null) {
                        data.mChecked = !data.mChecked;
                        mIvCheck.setSelected(data.mChecked);
                        mIvIcon.setSelected(data.mChecked);
                        if (data.mCheckListener != null) {
                            data.mCheckListener.onItemClick(v, data);
                        }
                    }
                }
            });
        }
    }
    /**
     * Sorts rows by title, leaving the handling of null titles to MyUtils.compareTo.
     */
    public static class GateWayHolderDataComparator implements Comparator<GateWayHolderData> {
        @Override
        public int compare(GateWayHolderData l, GateWayHolderData r) {
            return MyUtils.compareTo(l.mTitle, r.mTitle);
        }
    }
}
