/*
 * Defines the lock-user row used by HtlLockUserRelationFragment. The row has two modes, chosen by
 * whether a delete listener is set. Without one, it is a selectable row with a tinted tick. With
 * one, it is an editable row with a delete button.
 */
package com.galmevo.htllock.ui.data;

import android.graphics.PorterDuff;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.htllock.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class HtlLockItemData extends BaseHolderData {
    public String title;

    /**
     * Zero means no icon; the icon view is then removed from the layout.
     */
    @DrawableRes
    public int iconRid;

    public boolean checked;
    /**
     * Setting a listener switches the row to delete mode; leaving it null keeps selection mode.
     */
    public View.OnClickListener mDeleteListener = null;

    @Override
    public int getLayoutId() {
        return R.layout.hlck_list_lock_item;
    }

    public final static class HtlLockItemHolder extends BaseHolder<HtlLockItemData> {
        private TextView txtTitle = findViewById(R.id.txt_item_name);
        private ImageView imgVHook = findViewById(R.id.imgV_item_check);
        private Button btnDelete = findViewById(R.id.btn_item_delete);
        private ImageView imgVIcon = findViewById(R.id.imgv_item_id_type);

        public HtlLockItemHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void onBindView(HtlLockItemData holderData, int position) {
            super.onBindView(holderData, position);
            // A null title is replaced through stringNotNull before display.
            txtTitle.setText(SysUtils.Text.stringNotNull(holderData.title));
            if (holderData.iconRid != 0) {
                imgVIcon.setImageResource(holderData.iconRid);
                imgVIcon.setVisibility(View.VISIBLE);
            } else {
                imgVIcon.setVisibility(View.GONE);
            }

            if (holderData.mDeleteListener == null) {
                btnDelete.setVisibility(View.GONE);
                if (holderData.checked) {
                    imgVHook.setVisibility(View.VISIBLE);
                    // The tick is tinted with the theme's main color on every bind, so theme
                    // changes show on rebind.
                    imgVHook.setColorFilter(ThemeManager
                            .getColor(R.color.comm_main), PorterDuff.Mode.SRC_IN);
                } else {
                    imgVHook.setVisibility(View.INVISIBLE);
                }
            } else {
                if (holderData.checked) { // 选中项不显示删除按钮
                    // The delete button goes INVISIBLE, not GONE, so ticked and unticked rows keep
                    // the same width.
                    btnDelete.setVisibility(View.INVISIBLE);
                } else {
                    btnDelete.setVisibility(View.VISIBLE);
                    btnDelete.setOnClickListener(holderData.mDeleteListener);
                    // The tag carries the row data so the shared listener can tell which row was
                    // tapped.
                    btnDelete.setTag(holderData);
                }
                imgVHook.setVisibility(View.GONE);
            }
        }
    }
}
