/*
 * Row data and view holder for one history record inside a date group of the history list.
 * HisRecdChildData carries the record plus a last-in-group flag and names the row layout.
 * HisRecdChildHolder finds its views once in the constructor, and onBindView then sets text,
 * visibility and styling from the record's fields.
 */
package com.galmevo.history.ui.data;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.R;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 历史记录页子项相关数据管理器, 用于历史记录列表组件.
 *
 */
public class HisRecdChildData extends BaseHolderData {
    /**
     * 历史记录数据项.
     */
    public HisRecordLvItemData itemData;

    /**
     * 是否为组内最后一个子项，用于决定是否显示底部线.
     */
    public boolean lastItem;
    
    @Override
    public int getLayoutId() {
        return R.layout.hsry_list_child_item;
    }
    
    public static final class HisRecdChildHolder extends BaseHolder<HisRecdChildData> {

        private LinearLayout llItemTitleBg;
        private TextView txtItemTitle;
        private TextView txtItemDesc;
        private TextView txtItemTime;
        private View viewBottomLine;
        private TextView txtItemExtra;
        private ImageView imgVItemIcon;

        public HisRecdChildHolder(View itemView) {
            super(itemView);
            llItemTitleBg = (LinearLayout) findViewById(R.id.ll_history_record_title);
            txtItemTitle = (TextView) findViewById(R.id.txt_history_record_title);
            txtItemDesc = (TextView) findViewById(R.id.txt_history_record_desc);
            txtItemTime = (TextView) findViewById(R.id.txt_history_record_time);
            viewBottomLine = findViewById(R.id.view_history_record_bottom);
            txtItemExtra = (TextView) findViewById(R.id.txt_history_record_extra);
            imgVItemIcon = (ImageView) findViewById(R.id.imgv_history_record_icon);
        }
        
        @Override
        public void onBindView(HisRecdChildData data, int position) {
            super.onBindView(data, position);
            // With no record, binding stops before any view is touched, so the row keeps whatever
            // its previous binding set.
            if (data.itemData == null) {
                return;
            }

            txtItemTitle.setText(data.itemData.itemTypeDesc);
            txtItemTime.setText(data.itemData.itemTimeStamp);
            // When the record's time is marked unsynced, the description line is removed from the
            // layout.
            if (data.itemData.itemTimeUnSync) {
                txtItemDesc.setVisibility(View.GONE);
            } else {
                txtItemDesc.setVisibility(View.VISIBLE);
                txtItemDesc.setText(data.itemData.itemDesc);
            }

            // A colour of 0 means the title background comes from a drawable resource. Otherwise
            // two rounded shapes are filled with that colour, using radius dimen_15 and border
            // dimen_1: one with a dark border and one with a transparent border. They are combined
            // into a state drawable.
            if (data.itemData.itemTypeColor == 0) {
                llItemTitleBg.setBackgroundResource(data.itemData.itemTypeDrawable);
            } else {
                int corner = ThemeManager.getDimens(R.dimen.fmwk_dimen_15);
                int borderSize = ThemeManager.getDimens(R.dimen.fmwk_dimen_1);
                Drawable normalDraw, disableDraw = null;
                normalDraw = UiUtils.View.buildShapeStrokeDrawable(data.itemData.itemTypeColor,
                        ThemeManager.getColor(R.color.comm_main_dark),
                        borderSize, corner);
                disableDraw = UiUtils.View.buildShapeStrokeDrawable(data.itemData.itemTypeColor,
                        ThemeManager.getColor(R.color.comm_transparent),
                        borderSize, corner);
                StateListDrawable stateDrawable = UiUtils.View.buildFocusStateDrawable(normalDraw, null, disableDraw);
                ThemeManager.setBackground(llItemTitleBg, stateDrawable);
            }

            CharSequence extras;
            // Extra text is read from the bundle under "k.his.extra" and shown only when it is
            // non-empty; a null bundle or an empty value hides the view.
            if (data.itemData.itemExtras != null) {
                extras = data.itemData.itemExtras.getCharSequence("k.his.extra");
                if (extras != null && extras.length() > 0) {
                    txtItemExtra.setText(extras);
                    txtItemExtra.setVisibility(View.VISIBLE);
                } else {
                    txtItemExtra.setVisibility(View.GONE);
                }
            } else {
                txtItemExtra.setVisibility(View.GONE);
            }

            // An icon id of 0 hides the icon. Otherwise SRC_IN tinting keeps the icon's shape and
            // paints it in iconTint.
            if (data.itemData.iconRid != 0) {
                imgVItemIcon.setImageResource(data.itemData.iconRid);
                imgVItemIcon.setColorFilter(data.itemData.iconTint, PorterDuff.Mode.SRC_IN);
                imgVItemIcon.setVisibility(View.VISIBLE);
            } else {
                imgVItemIcon.setVisibility(View.GONE);
            }

            // INVISIBLE rather than GONE, so the last row keeps the line's space and row heights
            // match.
            if (data.lastItem) {
                viewBottomLine.setVisibility(View.INVISIBLE);
            } else {
                viewBottomLine.setVisibility(View.VISIBLE);
            }
        }
    }
}
