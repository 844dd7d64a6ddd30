/*
 * Renders an expandable group header of the linkage menu, whose look depends on mLnkgType. Type 1
 * shows the "if" label with an expand icon. Type 2 shows the "then" label with a sort icon. Type 3
 * hides the label and shows either a sort icon or a plain arrow. Title and description are bound
 * for every type. The sort callback comes from the data and is attached to the arrow on bind for
 * types 2 and 3.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseGroupHolder;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 联动菜单父菜单Item(该Item可展开布局)
 */
public class CmtyLnkgItemGroupData extends BaseGroupHolderData {
    public String title;
    public String desc;
    // 联动类型(1: 触发, 2: 执行, 3: 任务)
    public byte mLnkgType = 1;
    // 排序事件
    public View.OnClickListener mSortClickListener;

    public static final class CmtyLnkgItemGroupHolder extends BaseGroupHolder<CmtyLnkgItemGroupData> {
        private TextView mTxtTitleName;
        private TextView mTxtTitle;
        private TextView mTxtDesc;
        private ImageView mImgVExpand;
        private ImageView mImgVArrow;

        public CmtyLnkgItemGroupHolder(View itemView) {
            super(itemView);
            mTxtTitleName = (TextView) findViewById(R.id.txt_recv_item_title_short);
            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
            mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
            mImgVExpand = (ImageView) findViewById(R.id.imgv_recv_item_expand);
            mImgVArrow = (ImageView) findViewById(R.id.imgv_recv_item_arrow);
        }

        @Override
        public void onBindView(CmtyLnkgItemGroupData viewData, int position) {
            super.onBindView(viewData, position);
            mTxtTitle.setText(SysUtils.Text.stringNotNull(viewData.title));
            mTxtDesc.setText(SysUtils.Text.stringNotNull(viewData.desc));

            // Type 1 hides the arrow with GONE and shows the expand icon in its place.
            if (viewData.mLnkgType == 1) {
                mTxtTitleName.setText(ThemeManager.getString(R.string.lnkg_if));
                mTxtTitleName.setVisibility(View.VISIBLE);
                mImgVArrow.setVisibility(View.GONE);
                mImgVExpand.setVisibility(View.VISIBLE);
            } else if (viewData.mLnkgType == 2) {
                mTxtTitleName.setText(ThemeManager.getString(R.string.lnkg_then));
                mTxtTitleName.setVisibility(View.VISIBLE);
                mImgVArrow.setVisibility(View.VISIBLE);
                mImgVArrow.setImageResource(R.drawable.bsvw_comm_sort_point);
                mImgVArrow.setColorFilter(ThemeManager.getColor(R.color.comm_black_20), PorterDuff.Mode.SRC_IN);
                mImgVExpand.setVisibility(View.GONE);
                mImgVArrow.setOnClickListener(viewData.mSortClickListener);
            } else if (viewData.mLnkgType == 3) {
                mTxtTitleName.setVisibility(View.GONE);
                mImgVExpand.setVisibility(View.GONE);
                mImgVArrow.setVisibility(View.VISIBLE);
                mImgVArrow.setOnClickListener(viewData.mSortClickListener);
                // With a sort listener the sort icon appears, and without one the plain arrow
                // does. The arrow is visible in both cases and is tinted after its image is set.
                mImgVArrow.setImageResource(viewData.mSortClickListener != null ?
                        R.drawable.bsvw_comm_sort_point : R.drawable.bsvw_comm_arrow);
                mImgVArrow.setColorFilter(ThemeManager.getColor(R.color.comm_black_20), PorterDuff.Mode.SRC_IN);
            }
        }

        /**
         * These expand and collapse overrides change none of the row's views.
         */
        @Override
        public void onGroupExpanded(CmtyLnkgItemGroupData viewData) {
        }

        @Override
        public void onGroupCollapsed(CmtyLnkgItemGroupData viewData) {
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_config_item_group;
    }
}
