/*
 * Describes one row of a swipeable list and binds it to its views. The public fields of the data
 * object carry the icon, colors, texts, home flag and two callbacks, and the nested holder reads
 * them in onBindView to fill the row inflated from the layout that getLayoutId names. The icon
 * color also works as a switch: a zero color greys the icon and hides the right-hand text. Both
 * callbacks receive the clicked view, the position captured at bind time and this data object.
 */
package com.galmevo.mcbgw.cben.ui.data;

import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeClickListener;

public class CbenZkHolderData extends BaseHolderData {
    public byte zkId;

    @DrawableRes
    public int icon;//图标id

    @ColorRes
    public int iconColor;//图标彩色

    public CharSequence title;//标题
    public CharSequence desc;//描述

    public boolean showHome;//是否显示在首页

    public ItemClickListener<CbenZkHolderData> rightTextClickListener;//右边文本框点击事件
    public ItemClickListener<CbenZkHolderData> itemClickListener;//整体项点击事件

    /**
     * Starts with no icon, color, texts or callbacks. showHome defaults to true, so a row shows
     * the home style until a caller clears it.
     */
    public CbenZkHolderData() {
        super();
        icon = 0;
        iconColor = 0;
        title = null;
        desc = null;
        rightTextClickListener = null;
        itemClickListener = null;
        showHome = true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cbgw_zk_item;// 指定布局文件
    }


    /**
     * Callback used by both the row and its right-hand text. T is bounded to list data, so the
     * same interface fits other holder data types.
     */
    public interface ItemClickListener<T extends BaseHolderData> {
        void onItemClick(final View view, int position, final T data);
    }

    public static class CbenZkHolderDataHolder extends BaseSwipeHolder<CbenZkHolderData> {
        private TextView mTxtTitle, mTxtDesc;
        private TextView mTxtRightDesc;
        private BaseButton mBtnIcon;
        private View mViewBar;

        /**
         * Looks up the views once per holder, so later binds only set values on them.
         */
        public CbenZkHolderDataHolder(View itemView) {
            super(itemView);
            mTxtTitle = null;
            mTxtDesc = null;
            mTxtRightDesc = null;
            mBtnIcon = null;
            mViewBar = null;

            mViewBar = findViewById(R.id.view_zk_item);
            mBtnIcon = findViewById(R.id.btn_recv_item_icon);
            // The icon button is shaped, styled and made non-clickable once here; onBindView only
            // changes its image and colors.
            mBtnIcon.setShape(3);
            mBtnIcon.setStyle(2);
            mBtnIcon.setClickable(false);

            // The cast assumes the icon sits in a LinearLayout. Copying height into width makes
            // the icon square, and the params must be set back for the new size and margins to
            // apply.
            LinearLayout.LayoutParams iconLlp = (LinearLayout.LayoutParams) mBtnIcon.getLayoutParams();
            iconLlp.width = iconLlp.height;
            iconLlp.leftMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_16);
            iconLlp.topMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            iconLlp.bottomMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            mBtnIcon.setLayoutParams(iconLlp);
            mBtnIcon.setColor(ThemeManager.getColor(R.color.comm_main));
            mTxtTitle = findViewById(R.id.txt_newlist_mid_line2);
            mTxtDesc = findViewById(R.id.txt_newlist_mid_line3);
            mTxtRightDesc = findViewById(R.id.txt_newlist_right);
        }

        @Override
        public void onBindView(final CbenZkHolderData data, final int position) {
            super.onBindView(data, position);

            // Visibility is reset on every bind because holders are reused across rows.
            mBtnIcon.setVisibility(View.VISIBLE);
            mBtnIcon.setImageRid(data.icon);
            int iconColor;
            // A zero iconColor means no color resource was set. Such rows draw in the offline
            // color and make the right text INVISIBLE, which, unlike GONE, keeps its space in the
            // layout.
            if (data.iconColor != 0) {
                iconColor = ThemeManager.getColor(data.iconColor);
                mTxtRightDesc.setVisibility(View.VISIBLE);
                if (data.rightTextClickListener != null) {
                    // The handler checks the listener again at click time because the public field
                    // can be cleared after binding. The position it passes is the one given to
                    // this bind.
                    mTxtRightDesc.setOnClickListener(new OnSwipeClickListener() {
                        @Override
                        public void onCompatClick(View view) {
                            if (data.rightTextClickListener != null) {
                                data.rightTextClickListener.onItemClick(view, position, data);
                            }
                        }
                    });
                }
            } else {
                iconColor = ThemeManager.getColor(R.color.comm_offline_color);
                mTxtRightDesc.setVisibility(View.INVISIBLE);
            }
            mBtnIcon.setColors(iconColor, iconColor);

            mTxtTitle.setText(String.valueOf(data.title));
            mTxtDesc.setText(String.valueOf(data.desc));

            // showHome picks between two styles: white text on the main-color stroke background
            // when true, and main-color text on a white stroke background when false.
            if (data.showHome) {
                mTxtRightDesc.setTextColor(Color.WHITE);
                mTxtRightDesc.setBackgroundResource(R.drawable.cbgw_rect_corner100_stroke_main_color);
            } else {
                mTxtRightDesc.setTextColor(ThemeManager.getColor(R.color.comm_main));
                mTxtRightDesc.setBackgroundResource(R.drawable.cbgw_rect_corner100_stroke_white);
            }



            if (data.itemClickListener != null) {
                // Only the row bar gets the item listener, and only when one is set.
                mViewBar.setOnClickListener(new OnSwipeClickListener() {
                    @Override
                    public void onCompatClick(View view) {
                        if (data.itemClickListener != null) {
                            data.itemClickListener.onItemClick(view, position, data);
                        }
                    }
                });
            }

        }

    }
}
