/*
 * Data and holder for a strategy template row in a swipeable, expandable list. A row has two
 * faces: the last item shows only an add icon tinted with the main color, and every other item
 * shows the template name. Select mode replaces the expand arrow with a selection mark. Outside
 * select mode, the expanded state colors the name and the arrow. The expand and collapse callbacks
 * are empty, so a row's look changes only when it is bound again.
 */
package com.galmevo.ifunsac.ui.data;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ifunsac.R;
import com.galmevo.ifunsac.data.ClibApTemplateItem;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeGroupHolder;

public class IFunsAcStrategyData extends BaseGroupHolderData {

    public boolean isLastItem;       //是否为列表最后一项，显示添加预设项
    public boolean modeSelect;
    public boolean selected;

    public ClibApTemplateItem templateItem;

    @Override
    public int getLayoutId() {
        return R.layout.ifac_item_strategy;
    }

    public static class IFunsAcStrategyHolder extends BaseSwipeGroupHolder<IFunsAcStrategyData> {

        private TextView txtApName;
        private ImageView imgVExpand;
        private ImageView imgVSelect;
        private LinearLayout llContent;
        private ImageView imgVAddItem;

        public IFunsAcStrategyHolder(View itemView) {
            super(itemView);


            txtApName = (TextView) findViewById(R.id.txt_ifac_template_name);

            imgVExpand = (ImageView) findViewById(R.id.imgv_ifac_expand);
            imgVSelect = (ImageView) findViewById(R.id.imgv_ifac_select);

            llContent = (LinearLayout) findViewById(R.id.ll_ifac_content);
            imgVAddItem = (ImageView) findViewById(R.id.imgv_ifac_add);
        }

        @Override
        public void onBindView(IFunsAcStrategyData data, int position) {
            super.onBindView(data, position);

            // The last row hides the content block, but the select-mode code below still sets the
            // name color and icon visibility inside that hidden block.
            if(data.isLastItem) {
                llContent.setVisibility(View.GONE);
                imgVAddItem.setVisibility(View.VISIBLE);

                // mMainColor is not declared here; it comes from the BaseSwipeGroupHolder chain.
                imgVAddItem.setColorFilter(mMainColor);
            } else {
                llContent.setVisibility(View.VISIBLE);
                imgVAddItem.setVisibility(View.GONE);


                // A null templateItem leaves the name from this recycled view's previous binding.
                if(data.templateItem != null) {
                    txtApName.setText(data.templateItem.getName());
                }
            }

            if(data.modeSelect) {
                imgVExpand.setVisibility(View.GONE);
                txtApName.setTextColor(ThemeManager.getColor(R.color.comm_black_85));

                if(data.selected){
                    imgVSelect.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the mark's space, so the row's layout does not shift when
                    // selection toggles.
                    imgVSelect.setVisibility(View.INVISIBLE);
                }
            } else {
                imgVSelect.setVisibility(View.GONE);
                imgVExpand.setVisibility(View.VISIBLE);

                // The highlight needs both conditions: an expanded group with no children looks
                // the same as a collapsed one.
                if(data.isExpanded() && !data.isChildEmpty()){
                    txtApName.setTextColor(mMainColor);
                    imgVExpand.setColorFilter(mMainColor);
                } else {
                    txtApName.setTextColor(ThemeManager.getColor(R.color.comm_black_85));
                    // The grey tint uses SRC_IN explicitly, while the one-argument setColorFilter
                    // used for the highlight applies SRC_ATOP by default.
                    imgVExpand.setColorFilter(ThemeManager.getColor(R.color.comm_black_10), PorterDuff.Mode.SRC_IN);
                }
            }
        }

        @Override
        public void onGroupExpanded(IFunsAcStrategyData data) {

        }

        @Override
        public void onGroupCollapsed(IFunsAcStrategyData data) {

        }

    }

}
