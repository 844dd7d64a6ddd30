/*
 * Plain data for a device row, plus the swipeable holder that renders it. Callers fill the public
 * fields, and CommDevListHolder.onBindView reads them on every bind to show, hide or colour the
 * icon, title, texts, right icon, label and arrow. A zero resource id or empty text hides the
 * matching optional view. The right text and right icon get click handlers only when their
 * listeners are set.
 */
package com.galmevo.view.recyview.data;

import android.graphics.PorterDuff;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeClickListener;

/**
 * 通用设备列表项目数据
 */
public class DevListData extends BaseHolderData {

    /**
     * Drawable id for the left icon button. 0 hides the button.
     */
    @DrawableRes
    public int icon = 0;
    /**
     * 0 falls back to R.color.comm_offline_color.
     */
    @ColorRes
    public int iconColor = 0;
    public CharSequence title = null;
    /**
     * 0 makes the title use a fixed colour rather than a theme colour.
     */
    @ColorRes
    public int titleColor = 0;
    /**
     * Null or empty hides the description line. rightDesc and richDesc follow the same rule.
     */
    public CharSequence desc = null;
    public CharSequence rightDesc = null;
    public CharSequence richDesc = null;
    // 是否显示标签
    public boolean showLabel = false;
    /**
     * 0 hides the right icon, and level is then ignored.
     */
    @DrawableRes
    public int rightIcon = 0;
    // 右侧图标的等级
    public int level = 0;
    // 是否显示箭头
    public boolean showArrow = true;
    // 点击右侧文字的回调监听器
    public IItemClickListener<DevListData> rightTextClickListener = null;
    // 点击右侧图标的回调监听器
    public IItemClickListener<DevListData> rightIconClickListener = null;

    /**
     * The layout must hold every id that CommDevListHolder looks up, because the found views are
     * used without null checks.
     */
    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_comm_dev;
    }

    /**
     * 通用设备列表项目的holder
     */
    public static class CommDevListHolder extends BaseSwipeHolder<DevListData> {
        private BaseButton mBtnIcon = null;
        private TextView mTxtTitle = null;
        private TextView mTxtDesc = null;
        private TextView mTxtRightDesc = null;
        private TextView mTxtRichDesc = null;
        private ImageView mImgvArrow = null;
        private ImageView mImgvLabel = null;
        private ImageView mImgvRightIcon = null;

        /**
         * Views are looked up once per holder and the icon button is set up once here, so binding
         * only changes per-row values.
         */
        public CommDevListHolder(View itemView) {
            super(itemView);

            // 初始化左侧icon
            mBtnIcon = (BaseButton) findViewById(R.id.btn_recv_item_icon);
            mBtnIcon.setShape(3);
            mBtnIcon.setStyle(2);
            // Not clickable, so the button itself does not take clicks.
            mBtnIcon.setClickable(false);
            // set btn params
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBtnIcon.getLayoutParams();
            // Width copies the layout height so the icon is square. This needs a fixed height in
            // the layout, since MATCH_PARENT or WRAP_CONTENT would copy that flag value instead.
            params.width = params.height;
            params.leftMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_16);
            params.topMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            params.bottomMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            mBtnIcon.setLayoutParams(params);
            mBtnIcon.setColor(ThemeManager.getColor(R.color.comm_gray));

            // 初始化TextView
            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
            mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
            mTxtRightDesc = (TextView) findViewById(R.id.txt_recv_item_right_desc);
            mTxtRichDesc = (TextView) findViewById(R.id.txt_recv_item_rich_desc);

            // 初始化图标
            mImgvRightIcon = (ImageView) findViewById(R.id.imgv_recv_item_right_icon);
            mImgvArrow = (ImageView) findViewById(R.id.imgv_recv_item_arrow);
            mImgvLabel = (ImageView) findViewById(R.id.imgv_recv_item_label);
            // SRC_IN keeps the label's shape and replaces its colour with the theme colour.
            mImgvLabel.setColorFilter(ThemeManager.getColor(R.color.comm_black_20), PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onBindView(final DevListData data, int position) {
            super.onBindView(data, position);

            // 设置icon
            if (data.icon != 0) {
                mBtnIcon.setVisibility(View.VISIBLE);
                mBtnIcon.setImageRid(data.icon);
                // The chosen colour is passed twice to setColors.
                int iconColor = ThemeManager.getColor(data.iconColor != 0 ? data.iconColor : R.color.comm_offline_color);
                mBtnIcon.setColors(iconColor, iconColor);
            } else {
                mBtnIcon.setVisibility(View.GONE);
            }
            // 设置title
            mTxtTitle.setText(data.title);
            if (data.titleColor != 0) {
                mTxtTitle.setTextColor(ThemeManager.getColor(data.titleColor));
            } else {
                // Set explicitly because holders are reused; otherwise a colour from an earlier
                // row would stay on this title.
                mTxtTitle.setTextColor(0xD9000000);
            }

            // 设置描述
            if (TextUtils.isEmpty(data.desc)) {
                mTxtDesc.setVisibility(View.GONE);
            } else {
                mTxtDesc.setVisibility(View.VISIBLE);
                mTxtDesc.setText(data.desc);
            }
            // 设置右侧描述
            if (TextUtils.isEmpty(data.rightDesc)) {
                mTxtRightDesc.setVisibility(View.GONE);
            } else {
                mTxtRightDesc.setVisibility(View.VISIBLE);
                mTxtRightDesc.setText(data.rightDesc);
                if (data.rightTextClickListener != null) {
                    mTxtRightDesc.setOnClickListener(new OnSwipeClickListener() {
                        @Override
                        public void onCompatClick(View v) {
                            // The listener is read again at click time, so clearing the field
                            // after bind stops later clicks.
                            if (data.rightTextClickListener != null) {
                                data.rightTextClickListener.onItemClick(v, data);
                            }
                        }
                    });
                } else {
                    // setOnClickListener makes a view clickable even with null, so clickable is
                    // turned off afterwards. This also removes a handler left from an earlier row.
                    mTxtRightDesc.setOnClickListener(null);
                    mTxtRightDesc.setClickable(false);
                }
            }
            // 设置富文本描述
            if (TextUtils.isEmpty(data.richDesc)) {
                mTxtRichDesc.setVisibility(View.GONE);
            } else {
                mTxtRichDesc.setText(data.richDesc);
                mTxtRichDesc.setVisibility(View.VISIBLE);
            }
            // 设置右侧图标
            if (data.rightIcon != 0) {
                mImgvRightIcon.setVisibility(View.VISIBLE);
                mImgvRightIcon.setImageResource(data.rightIcon);
                // Selects the drawable level, e.g. for a level-list drawable; it is applied only
                // when rightIcon is non-zero.
                mImgvRightIcon.setImageLevel(data.level);
                if (data.rightIconClickListener != null) {
                    mImgvRightIcon.setOnClickListener(new OnSwipeClickListener() {
                        @Override
                        public void onCompatClick(View v) {
                            if (data.rightIconClickListener != null) {
                                data.rightIconClickListener.onItemClick(v, data);
                            }
                        }
                    });
                } else {
                    // Same reset as for the right text: clear the old handler, then undo the
                    // clickable flag that setOnClickListener sets.
                    mImgvRightIcon.setOnClickListener(null);
                    mImgvRightIcon.setClickable(false);
                }
            } else {
                mImgvRightIcon.setVisibility(View.GONE);
            }
            // 设置显示标签
            if (data.showLabel) {
                mImgvLabel.setVisibility(View.VISIBLE);
            } else {
                mImgvLabel.setVisibility(View.GONE);
            }
            // 设置显示箭头
            if (data.showArrow) {
                mImgvArrow.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the arrow's space, so the right side lines up
                // across rows.
                mImgvArrow.setVisibility(View.INVISIBLE);
            }
        }
    }
}
