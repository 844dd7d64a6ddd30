/*
 * Shows a bottom-anchored dialog with an optional title, an optional top divider line and a row of
 * icon items, each with an optional caption. newInstance packs the title, icon ids and texts into
 * the arguments. initArguments copies them into any field that is still empty, and initSelfStyle
 * fills in theme colors for any color left at zero. getContentView then inflates the layout, looks
 * up its views in initGridView and builds one item per icon in initGridData. Setters only change
 * fields, so they matter only if called before getContentView builds the views.
 */
package com.galmevo.view.dialog.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 默认提供的 GridDialog.<p>
 * 通过 {@link GridDialogFragment#newInstance(String, int[], String[])} 方法来创建.
 */
public class GridDialogFragment extends BaseDialogFragment {
    /**
     * 每页最多容纳的item个数为 4 个.
     */
    private static final int SIZE_OF_ONE_PAGE = 4;
    /**
     * 每页宽度中的分隔份数.
     */
    private static final int GAPS_IN_PAGE_WIDTH = 8;
    /**
     * 缩放比例
     */
    private static final float ZOOM_SCALE = 0.95f;

    /**
     * Argument keys. A key left out by newInstance makes the matching Bundle getter return null,
     * which every later check treats as no data.
     */
    private static final String KEY_TITLE = "key.gdf.title";
    private static final String KEY_ICONS = "key_gdf.icons";
    private static final String KEY_TEXTS = "key_gdf.text";

    /**
     * Content fields. initArguments overwrites them only while they are null or empty, so a value
     * already present when it runs takes precedence over the bundle.
     */
    private String mTitle = null;
    private int[] mIcons = null;
    private String[] mTexts = null;

    private TextView mTxtTitle = null;
    private View mLineTop = null;
    private boolean mShowTopLine = true;
    private LinearLayout mLlContainer = null;
    private LinearLayout mLlRooView = null;

    /**
     * Zero in a color field means unset: initSelfStyle or initGridData replaces it with a theme
     * color, so a fully transparent 0 cannot be chosen explicitly. Sizes go to
     * TextView.setTextSize and are therefore read as sp.
     */
    private int mTitleColor = 0;
    private int mTopLineColor = 0;
    private int mTextColor = 0;
    private int mTextSize = 16;
    private int mTitleSize = 16;
    private int mIconColor = 0;
    private int mSeparatorColor = 0;
    /**
     * Click handlers are attached only while initGridData builds the items, and only when this is
     * non-null at that moment.
     */
    private OnItemClickListener itemClickListener = null;
    private boolean mShowSeparator = true;
    /**
     * These hold R.color resource ids, not color values, for the normal and pressed item
     * background. initSelfStyle assigns them, and they are passed to
     * UiUtils.View.createNormalSelector.
     */
    private int mColorItem = 0;
    private int mColorItemPress = 0;

    public interface OnItemClickListener {
        /**
         * Grid Dialog的单个item被点击后的回调.
         *
         * @param text      当前点击的item text
         * @param position  当前点击的item 位置
         */
        void onItemClick(String text, int position);
    }

    /**
     * Anchors the content at the bottom and turns off the base class's automatic layout handling
     * and padding; item widths are computed in initGridData instead.
     */
    public GridDialogFragment(){
        setContentGravity(Gravity.BOTTOM);
        setAutoHandleLayout(false);
        setAutoPadding(false);
    }

    /**
     * 创建 Grid dialog.
     *
     * @param title 标题, 为空时不显示标题.
     * @param icons Icon数据, 为空时不显示条目.
     * @param texts Text数据, 为空时不显示文字.
     */
    static GridDialogFragment newInstance(String title, int[] icons, String[] texts) {
        GridDialogFragment gridDialogFragment = new GridDialogFragment();

        Bundle bundle = new Bundle();
        // An empty title and null or empty arrays are not stored, so initArguments later reads
        // null for them.
        if (!TextUtils.isEmpty(title)) {
            bundle.putString(KEY_TITLE, title);
        }
        if (icons != null && icons.length > 0) {
            bundle.putIntArray(KEY_ICONS, icons);
        }

        if (texts != null && texts.length > 0) {
            bundle.putStringArray(KEY_TEXTS, texts);
        }

        gridDialogFragment.setArguments(bundle);
        return gridDialogFragment;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // initGridView must run before initGridData, which uses mTxtTitle, mLineTop and
        // mLlContainer. The colors applied are whatever the style fields hold at this point.
        mLlRooView = (LinearLayout) inflater.inflate(R.layout
                .bsvw_dialog_fragment_grid, container, false);
        initGridView();
        initGridData(inflater);

        return mLlRooView;
    }

    @Override
    protected boolean initArguments(@NonNull Bundle bundle) {
        // Each field is taken from the bundle only while it is still empty.
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = bundle.getString(KEY_TITLE);
        }
        if (mIcons == null || mIcons.length == 0) {
            mIcons = bundle.getIntArray(KEY_ICONS);
        }
        if (mTexts == null || mTexts.length == 0) {
            mTexts = bundle.getStringArray(KEY_TEXTS);
        }
        return true;
    }

    @Override
    protected void initSelfStyle() {
        super.initSelfStyle();
        // Styles 0 and 1 share the light palette and style 2 uses the dark one. Any other style
        // leaves mColorItem and mColorItemPress at zero and the zero colors unresolved.
        switch (getStyle()) {
            case 0:
            case 1:
                mColorBgRid = R.color.comm_item_white;
                mColorItem = R.color.comm_item_white;
                mColorItemPress = R.color.bsvw_dialog_press_white;
                // Only zero colors are replaced, so a color set through a setter before this runs
                // is kept.
                if (mTitleColor == 0) {
                    mTitleColor = ThemeManager.getColor(R.color.comm_black_60);
                }
                if (mTextColor == 0) {
                    mTextColor = ThemeManager.getColor(R.color.comm_black_85);
                }
                if (mIconColor == 0) {
                    mIconColor = ThemeManager.getColor(R.color.comm_black_85);
                }
               break;
            case 2:
                mColorBgRid = R.color.comm_black;
                mColorItem = R.color.comm_black;
                mColorItemPress = R.color.bsvw_dialog_press_black;
                if (mTitleColor == 0) {
                    mTitleColor = ThemeManager.getColor(R.color.comm_white_40);
                }
                if (mTextColor == 0) {
                    mTextColor = ThemeManager.getColor(R.color.comm_white_85);
                }
                if (mIconColor == 0) {
                    mIconColor = ThemeManager.getColor(R.color.comm_white_85);
                }
                break;
            default:
                break;
        }
    }

    private void initGridView() {
        // The root is made clickable so touches on it are consumed there rather than passed on to
        // its parent.
        mLlRooView.setClickable(true);
        HorizontalScrollView hsvContainer = (HorizontalScrollView)
                mLlRooView.findViewById(R.id.bsvw_hsv_dialog_item_container);
        hsvContainer.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mTxtTitle = (TextView) mLlRooView.findViewById(R.id.bsvw_txt_dialog_grid_title);
        mLlContainer = (LinearLayout) mLlRooView.findViewById(R.id.bsvw_ll_dialog_grid);
        mLineTop = mLlRooView.findViewById(R.id.bsvw_view_dialog_line_top);
    }

    private boolean initGridData(LayoutInflater inflater) {
        // 初始化背景、标题样式
        mLlRooView.setBackgroundColor(ThemeManager.getColor(mColorBgRid));
        // An empty or null title makes the title view GONE, so it takes no space.
        if (!TextUtils.isEmpty(mTitle)) {
            mTxtTitle.setText(mTitle);
            mTxtTitle.setTextColor(mTitleColor);
            mTxtTitle.setTextSize(mTitleSize);
            mTxtTitle.setVisibility(View.VISIBLE);
        } else {
            mTxtTitle.setVisibility(View.GONE);
        }

        if (mShowTopLine) {
            // A zero mTopLineColor falls back to the theme color behind the inherited resource id
            // mColorLineRid.
            mLineTop.setBackgroundColor(mTopLineColor == 0 ?
                    ThemeManager.getColor(mColorLineRid) : mTopLineColor);
            mLineTop.setVisibility(View.VISIBLE);
        } else {
            mLineTop.setVisibility(View.GONE);
        }

        // With no icons, the title and top line are still set up but no items are added, and false
        // is returned.
        if (mIcons == null || mIcons.length == 0) {
            // 无数据显示，不合法
            return false;
        }

        // These are the sizing inputs: itemHeight is also the base term of each item's width, and
        // navigationWidth is the screen width minus pagePadding on both sides.
        int itemHeight = ThemeManager.getDimens(R.dimen.bsvw_setting_item_height);
        int pagePadding = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
        int screenWidth = SysUtils.Screen.getScreenWidth();
        int navigationWidth = screenWidth - 2 * pagePadding;

        // Builds one item per icon. mTexts may be null, shorter or longer than mIcons; only
        // indexes inside it get a caption.
        for(int pos = 0; pos < mIcons.length; pos++) {
            LinearLayout layout = (LinearLayout)
                    inflater.inflate(R.layout.bsvw_dialog_fragment_grid_item, mLlContainer, false);
            // The width of 0 is a placeholder replaced below; -1 is MATCH_PARENT for the height.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, -1);
            ImageView imgIcon = ((ImageView) layout.findViewById(R.id.bsvw_imgv_dialog_icon));
            TextView txtText = (TextView) layout.findViewById(R.id.bsvw_txt_dialog_grid);
            View view = layout.findViewById(R.id.bsvw_view_dialog_line_right);

            layout.setClickable(true);
            layout.setBackgroundDrawable(UiUtils.View.createNormalSelector(mColorItem,
                    mColorItemPress, false, false, false, false));
            imgIcon.setImageResource(mIcons[pos]);
            // SRC_IN tints every opaque pixel of the icon with mIconColor.
            imgIcon.setColorFilter(mIconColor, PorterDuff.Mode.SRC_IN);
            if (checkTextIndexValid(pos)) {
                txtText.setText(mTexts[pos]);
                txtText.setTextColor(mTextColor);
                txtText.setTextSize(mTextSize);
                txtText.setVisibility(View.VISIBLE);
            } else {
                // 不显示文字, 布局将绘制的更小
                txtText.setVisibility(View.GONE);
            }
            // The last item never shows its right separator. Hidden separators use INVISIBLE, so
            // they still keep their space in the item layout.
            if (mShowSeparator && pos < (mIcons.length -1)) {
                view.setBackgroundColor(mSeparatorColor == 0 ?
                        ThemeManager.getColor(mColorLineRid) : mSeparatorColor);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
            if (itemClickListener != null) {
                // pos is copied to a final local so the anonymous listener can capture it. The
                // callback gets an empty string for items without a caption, and the dialog then
                // dismisses itself when auto-dismiss is on.
                final int index = pos;
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(checkTextIndexValid(index) ?
                                mTexts[index] : "", index);
                        if (isAutoDismiss()) {
                            dismiss();
                        }
                    }
                });
            }

            // With fewer than SIZE_OF_ONE_PAGE icons, the items split navigationWidth evenly. For
            // navigationWidth 1020, itemHeight 150 and 3 icons, (1020 - 450) / 3 = 190, so each
            // width is 190 + 150 = 340, which is 1020 / 3 up to integer rounding.
            if (mIcons.length < SIZE_OF_ONE_PAGE) {
                int itemWidth = (navigationWidth - itemHeight * mIcons.length) / mIcons.length;
                // 所有item平分一页的宽
                param.width = itemWidth + itemHeight;
            } else {
                // From four icons on, every item gets the same fixed width whatever the count.
                // With the same numbers, (1020 - 600) / 9 = 46; 46 * 0.95 truncates to 43, and 43
                // * 2 + 150 = 236. Four items then take 944 pixels, and five take 1180, which
                // exceeds 1020.
                int itemWidth = (navigationWidth - itemHeight * SIZE_OF_ONE_PAGE) / (GAPS_IN_PAGE_WIDTH + 1);
                param.width = (int) (itemWidth * ZOOM_SCALE) * 2 + itemHeight;
            }
            mLlContainer.addView(layout, param);
        }
        return true;
    }

    /**
     * 检查指定索引的 tex 合法性.
     *
     * @param index 要检查的 索引.
     */
    private boolean checkTextIndexValid(int index) {
        // A null mTexts maps to length -1, so every index fails and no caption is shown.
        int textLength = mTexts == null ? -1 : mTexts.length;
        return index >= 0 && index < textLength;
    }

    /**
     * 设置标题颜色.
     *
     * @param textColor ARGB格式的颜色.
     */
    public void setTitleColor(@ColorInt int textColor) {
        // Zero keeps the theme default, because initSelfStyle replaces only a zero color.
        mTitleColor = textColor;
    }

    /**
     * 设置标题字体大小.
     *
     * @param textSize 字体大小.
     */
    public void setTitleSize(int textSize) {
        mTitleSize = textSize;
    }

    /**
     * 设置文本字体大小.
     *
     * @param textSize 字体大小.
     */
    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    /**
     * 设置顶部分割线颜色.
     *
     * @param color ARGB格式的颜色.
     */
    public void setTopLineColor(@ColorInt int color) {
        // Zero falls back to the theme line color when the line is drawn.
        this.mTopLineColor = color;
    }

    /**
     * 设置是否显示顶部分割线.
     *
     * @param isShow 是否显示.
     */
    public void setShowTopLine(boolean isShow) {
        // When false, the line is GONE and mTopLineColor is ignored.
        this.mShowTopLine = isShow;
    }

    /**
     * 设置文本颜色.
     *
     * @param textColor ARGB格式的颜色.
     */
    public void setTextColor(@ColorInt int textColor) {
        this.mTextColor = textColor;
    }

    /**
     * 设置图标颜色.
     *
     * @param iconColor ARGB格式的颜色.
     */
    public void setIconColor(@ColorInt int iconColor) {
        this.mIconColor = iconColor;
    }

    /**
     * 设置grid分隔线颜色.
     *
     * @param separatorColor ARGB格式的颜色.
     */
    public void setSeparatorColor(@ColorInt int separatorColor) {
        // Zero falls back to the theme line color behind mColorLineRid.
        this.mSeparatorColor = separatorColor;
    }

    /**
     * 设置是否显示分隔线.
     *
     * @param isShowSeparator 为true时显示.
     */
    public void setShowSeparator(boolean isShowSeparator) {
        this.mShowSeparator = isShowSeparator;
    }

    /**
     * 设置Item的点击监听器.
     *
     * @param listener 条目点击监听器.
     */
    public void setOnItemClickListener(@NonNull OnItemClickListener listener) {
        // Has no effect on items already built, because handlers are attached only inside
        // initGridData.
        this.itemClickListener = listener;
    }
}
