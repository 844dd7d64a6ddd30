/*
 * Describes a list row with an optional tinted icon, a title, a plain and a rich description, a
 * trailing arrow and a bottom divider, and binds it through a swipe-capable holder. The holder's
 * constructor finds the views once and sets up the icon button: fixed shape and style, square
 * size, themed margins and a gray default color. onBindView then shows or hides each part from the
 * data fields. A zero icon or empty text collapses its view with GONE, while the arrow and divider
 * switch to INVISIBLE and keep their space.
 */
package com.galmevo.view.recyview.data;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;

/**
 * <P>
 *     支持图标、标题、描述的通用标4项样式, 图标可以单独标记颜色</br>
 * Icon(ARGB) + Title + Description + RichDescription</br>
 * </P>
 */
public class UserListData extends BaseHolderData {
    /**
     * Drawable resource id. The value 0 hides the icon button.
     */
    public int icon = 0; // 图标资源
    /**
     * Color resource id, resolved through ThemeManager at bind time. The value 0 leaves the
     * button's colors unchanged.
     */
    public int iconColor = 0; // 图标颜色
    public CharSequence title = null; // 标题
    public CharSequence desc = null; // 描述
    public CharSequence richDesc = null; // 富文本描述
    public boolean showArrow = true; // 是否显示尾部图标
    public boolean showDivider = true; // 底部分割线

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_user_list;
    }

    public static class UserListHolder extends BaseSwipeHolder<UserListData> {
        private TextView mTxtTitle = null;
        private TextView mTxtDesc = null;
        private TextView mTxtRichDesc = null;
        private ImageView mImgvArrow = null;
        private BaseButton mBtnIcon = null;
        private View mDividerLine = null;

        public UserListHolder(View itemView) {
            super(itemView);

            mBtnIcon = findViewById(R.id.btn_recv_item_icon);
            mBtnIcon.setShape(3);
            mBtnIcon.setStyle(2);
            // Turned off so the icon button does not handle taps itself.
            mBtnIcon.setClickable(false);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mBtnIcon.getLayoutParams();
            // Makes the icon square by copying the inflated height into the width.
            params.width = params.height;
            params.leftMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_16);
            params.topMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            params.bottomMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            mBtnIcon.setLayoutParams(params);
            // A gray default set once here. onBindView replaces it only when iconColor is nonzero.
            mBtnIcon.setColor(ThemeManager.getColor(R.color.comm_gray));

            mTxtTitle = findViewById(R.id.txt_recv_item_title);
            mTxtDesc = findViewById(R.id.txt_recv_item_desc);
            mTxtRichDesc = findViewById(R.id.txt_recv_item_rich_desc);
            mImgvArrow = findViewById(R.id.imgv_recv_item_arrow);
            mDividerLine = findViewById(R.id.view_recv_item_bottom_line);
        }

        @Override
        public void onBindView(UserListData data, int position) {
            super.onBindView(data, position);

            if (0 != data.icon) {
                mBtnIcon.setVisibility(View.VISIBLE);
                mBtnIcon.setImageRid(data.icon);
                if (0 != data.iconColor) {
                    // The resource id is resolved into an actual color, which is then passed as
                    // both color arguments.
                    int color = ThemeManager.getColor(data.iconColor);
                    mBtnIcon.setColors(color, color);
                }
            } else {
                mBtnIcon.setVisibility(View.GONE);
            }

            mTxtTitle.setText(data.title);
            // TextUtils.isEmpty is true for both null and "". In either case the description view
            // is removed from the layout.
            if (TextUtils.isEmpty(data.desc)) {
                mTxtDesc.setVisibility(View.GONE);
            } else {
                mTxtDesc.setVisibility(View.VISIBLE);
                mTxtDesc.setText(data.desc);
            }

            // 显示富文本描述
            if (TextUtils.isEmpty(data.richDesc)) {
                mTxtRichDesc.setVisibility(View.GONE);
            } else {
                mTxtRichDesc.setText(data.richDesc);
                mTxtRichDesc.setVisibility(View.VISIBLE);
            }

            // INVISIBLE rather than GONE, so rows with and without a divider keep the same height.
            // The same holds for the arrow below.
            if (data.showDivider) {
                mDividerLine.setVisibility(View.VISIBLE);
            } else {
                mDividerLine.setVisibility(View.INVISIBLE);
            }

            if (data.showArrow) {
                mImgvArrow.setVisibility(View.VISIBLE);
            } else {
                mImgvArrow.setVisibility(View.INVISIBLE);
            }
        }
    }
}
