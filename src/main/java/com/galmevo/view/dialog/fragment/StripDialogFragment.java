/*
 * Builds a bottom-anchored dialog made of stacked text rows: an optional title, a list of tappable
 * items and an optional cancel row, each drawn with corner flags chosen by its position. Items,
 * per-item colors and the title come either from setters or from the argument bundle that
 * newInstance writes and the nested Builder feeds from its collected lists; initArguments copies
 * bundle values only into fields that are still empty. initSelfStyle picks the background and
 * title colors by style, and getContentView then assembles the rows in the order title, items,
 * cancel, spacer. Tapping an item passes its text to the listener and dismisses the dialog.
 */
package com.galmevo.view.dialog.fragment;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 对话框: 条状提示框
 */

public class StripDialogFragment extends BaseDialogFragment {

    /**
     * Bundle keys shared by newInstance and initArguments; newInstance writes a key only for a
     * non-empty value, so a missing key means no title, no items or no colors.
     */
    private static final String KEY_TITLE = "key.sdf.title";
    private static final String KEY_ITEMS = "key.sdf.items";
    private static final String KEY_COLORS = "key.sdf.colors";

    /**
     * Row container created anew on each getContentView call; the prepareTo methods append into
     * it, so they must run only after it is assigned.
     */
    private LinearLayout mLlCItems = null;

    // 是否显示取消按钮
    private boolean mShowCancel = true;
    // 选项内容
    private String[] mItems = null;
    // 选项颜色
    private int[] mItemColors = null;
    // 默认选项字体颜色
    private @ColorInt int mTextColor = 0;
    // 标题字体颜色
    private @ColorInt int mTitleColor = 0;
    // 字体大小
    private int mTextSize = 18;
    // 标题内容
    private String mTextTitle = null;
    // 选项高度
    private int mItemHeight = 0;
    // 条目点击事件
    private OnItemClickListener mItemClickListener = null;
    // 取消按钮的字体颜色
    private @ColorInt int mCancelColor = 0;
    // 取消按钮的文字说明
    private String mTextCancel = null;

    // 普通背景颜色资源
    private @ColorRes int mColorNormal = 0;
    // 按下时背景颜色资源
    private @ColorRes int mColorPress = 0;


    /**
     * Seeds the text colors, row height and cancel label from ThemeManager so the dialog works
     * with no setter called, and asks the base class for bottom gravity with automatic padding of
     * the 10 dimension.
     */
    public StripDialogFragment() {
        super();
        mTextColor = ThemeManager.getColor(R.color.bsvw_strip_text);
        mItemHeight = ThemeManager.getDimens(R.dimen.fmwk_dimen_48);
        mTextCancel = ThemeManager.getString(R.string.common_cancel);
        mCancelColor = ThemeManager.getColor(R.color.bsvw_strip_text);

        setContentGravity(Gravity.BOTTOM);
        setAutoPadding(true);
        setAutoPaddingPx(ThemeManager.getDimens(R.dimen.fmwk_dimen_10));
    }


    /**
     * Shared row factory: one centered line, ellipsized at the end when too long, and clickable so
     * the pressed color of the selector backgrounds shows even on rows without a listener; it uses
     * the application context from ShareData, not the fragment's.
     */
    private TextView createDefaultTextView() {
        TextView textView = new TextView(ShareData.sAppContext);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxLines(1);
        textView.setGravity(Gravity.CENTER);
        textView.setClickable(true);
        return textView;
    }

    /**
     * Package-level factory used by Builder; an empty title, or a null or empty item or color
     * array, is left out of the bundle, so initArguments reads null for it.
     */
    static StripDialogFragment newInstance(String title, String[] items, int[] colors) {
        StripDialogFragment fragment = new StripDialogFragment();

        Bundle arg = new Bundle();
        if (!TextUtils.isEmpty(title)) {
            arg.putString(KEY_TITLE, title);
        }

        if (items != null && items.length > 0) {
            arg.putStringArray(KEY_ITEMS, items);
        }

        if (colors != null && colors.length > 0) {
            arg.putIntArray(KEY_COLORS, colors);
        }
        fragment.setArguments(arg);

        return fragment;
    }

    /**
     * Appends the cancel row after the items when mShowCancel holds; it takes all four corner
     * flags and a top margin of the 5 dimension so it stands apart from the item block, and a tap
     * only dismisses, without calling the item listener.
     */
    private void prepareToCancel() {
        if (mShowCancel) {
            TextView cancel = createDefaultTextView();
            cancel.setText(mTextCancel);
            cancel.setBackgroundDrawable(UiUtils.View.createNormalSelector(mColorNormal,
                    mColorPress, true, true, true, true));
            cancel.setTextSize(mTextSize);
            cancel.setTextColor(mCancelColor);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight);
            layoutParams.topMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_5);
            mLlCItems.addView(cancel, layoutParams);
        }
    }


    /**
     * Adds one row per item and picks corner flags by position so the rows read as one card. With
     * no title and 3 items: row 0 takes the first two flags, row 1 none, row 2 the last two. With
     * a title and 3 items, row 0 takes none because the title holds the first two. A single item
     * with no title takes all four; a single item under a title is the last row and takes the last
     * two.
     */
    private void prepareToItems() {
        // 把选项添加到布局容器
        if (mItems != null && mItems.length > 0) {
            for (int i = 0; i < mItems.length; i++) {
                TextView itemView = createDefaultTextView();
                itemView.setText(mItems[i]);
                // Uses the per-item color when the colors array reaches index i, else the shared
                // default; for example 3 items with 2 colors gives the third row mTextColor.
                itemView.setTextColor(
                        (mItemColors != null && i < mItemColors.length) ?
                                mItemColors[i] : mTextColor);
                itemView.setTextSize(mTextSize);
                // 如果没有标题, 条目个数只有一个, 就是四个圆角
                if (TextUtils.isEmpty(mTextTitle) && mItems.length == 1) {
                    itemView.setBackgroundDrawable(UiUtils.View.createNormalSelector(mColorNormal,
                            mColorPress, true, true, true, true));
                }
                // 如果没有标题, 条目首个选项
                else if (TextUtils.isEmpty(mTextTitle) && i==0) {
                    itemView.setBackgroundDrawable(UiUtils.View.createNormalSelector(mColorNormal,
                            mColorPress, true, true, false, false));
                }
                // 如果条目末个选项
                else if (i == mItems.length -1) {
                    itemView.setBackgroundDrawable(UiUtils.View.createNormalSelector(mColorNormal,
                            mColorPress, false, false, true, true));
                }
                // 其他选项
                else {
                    itemView.setBackgroundDrawable(UiUtils.View.createNormalSelector(mColorNormal,
                            mColorPress, false, false, false, false));
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight);
                mLlCItems.addView(itemView, layoutParams);

                // Separators go only between items, never after the last, since the cancel row is
                // spaced by its own margin.
                if (i != mItems.length - 1) {
                    addSepLineToView(mLlCItems);
                }

                // Rows get a click handler only when a listener was set before the view is built;
                // without one a tap does nothing.
                if (mItemClickListener != null) {
                    itemView.setClickable(true);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row's text, not its index, is reported, so two items with equal
                            // text cannot be told apart by the listener; dismiss follows the
                            // callback.
                            mItemClickListener.onItemClick(((TextView) v).getText().toString());
                            dismiss();
                        }
                    });
                }
            }
        }
    }

    /**
     * Adds the title row first when a title is set. With items below, it takes the first two
     * corner flags and a separator so it joins the item block; with no items it stands alone and
     * takes all four. Its background uses only mColorNormal, with no pressed color, unlike the
     * item rows.
     */
    private void prepareToTitle() {
        // 是否显示标题
        if (!TextUtils.isEmpty(mTextTitle)) {
            TextView title = createDefaultTextView();
            title.setText(mTextTitle);
            title.setTextColor(mTitleColor);
            title.setTextSize(mTextSize);
            if (mItems != null && mItems.length != 0) {
                title.setBackgroundDrawable(UiUtils.View.createRectDrawable(mColorNormal,
                        true, true, false, false));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight);
                mLlCItems.addView(title, layoutParams);

                // 给标题添加一根分割线
                addSepLineToView(mLlCItems);
            } else {
                title.setBackgroundDrawable(UiUtils.View.createRectDrawable(mColorNormal,
                        true, true, true, true));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight);
                mLlCItems.addView(title, layoutParams);
            }
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // Rebuilds the whole view tree from the current fields, so setters change the dialog only
        // if called before this runs; title, items and cancel must append in this sequence to
        // stack top to bottom.
        mLlCItems = new LinearLayout(getContext());
        mLlCItems.setOrientation(LinearLayout.VERTICAL);

        prepareToTitle();
        prepareToItems();
        prepareToCancel();

        // Transparent spacer of the 5 dimension kept as the last child so the final row does not
        // sit flush with the bottom edge.
        View view = new View(getContext());
        view.setBackgroundColor(0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ThemeManager.getDimens(R.dimen.fmwk_dimen_5));
        mLlCItems.addView(view, layoutParams);

        return mLlCItems;
    }

    @Override
    protected Animation getHideAnimation() {
        // Slides the content down by its own full height over 300 ms; fill-after keeps it at that
        // end position instead of snapping back once the animation ends.
        Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillEnabled(true);
        return translateAnimation;
    }

    @Override
    protected Animation getShowAnimation() {
        // Mirror of the hide animation: starts one own height below its resting place and slides
        // up into it.
        Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillEnabled(true);
        return translateAnimation;
    }

    @Override
    protected boolean initArguments(@NonNull Bundle arg) {
        // Fills only fields that are still null or empty, so values given through setters before
        // this call take precedence over bundle values.
        if (mItems == null || mItems.length == 0) {
            mItems = arg.getStringArray(KEY_ITEMS);
        }
        if (mItemColors == null || mItemColors.length == 0) {
            mItemColors = arg.getIntArray(KEY_COLORS);
        }
        if (TextUtils.isEmpty(mTextTitle)) {
            mTextTitle = arg.getString(KEY_TITLE);
        }

        return true;
    }

    @Override
    protected void initSelfStyle() {
        super.initSelfStyle();

        // Styles 0 and 1 use the white item and gray press color resources, style 2 the black
        // ones; these resource ids feed every row background built later.
        switch (getStyle()) {
            case 0:
            case 1:
                mColorNormal = R.color.comm_item_white;
                mColorPress = R.color.comm_grayer;

                mTitleColor = ThemeManager.getColor(R.color.comm_gray);
                break;
            case 2:
                mColorNormal = R.color.comm_item_black;
                mColorPress = R.color.bsvw_dialog_press_black;

                mTitleColor = ThemeManager.getColor(R.color.comm_white_60);
                break;
            // Any other style leaves mColorNormal and mColorPress at 0 and the title color
            // unchanged.
            default:
                break;
        }
    }

    /**
     * 设置取消按钮字体颜色
     * @param textColor 颜色(为0时不设置, 不做修改)
     */
    public void setColorCancel(@ColorInt int textColor) {
        // 0 counts as no value, which lets Builder pass its unset cancel color without erasing the
        // theme default; as a result fully transparent black cannot be chosen here.
        if (textColor != 0) {
            mCancelColor = textColor;
        }
    }

    /**
     * 默认选项颜色(针对所有选项)
     * @param colorDefault 颜色
     */
    public void setColorDefault(@ColorInt int colorDefault) {
        // Applies only to rows whose index lies beyond the colors array; items added through
        // Builder always carry their own color, so there it has no effect.
        mTextColor = colorDefault;
    }

    /**
     * 默认标题颜色(标题为规定字体颜色)
     * @param colorTitle 颜色
     */
    public void setColorTitle(@ColorInt int colorTitle) {
        mTitleColor = colorTitle;
    }

    /**
     * 设置选项点击事件监听
     * @param listener 点击事件监听实现
     */
    public void setItemClickListener(@NonNull OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * 是否显示取消按钮
     * @param showCancel true:显示; false:不显示(默认显示)
     */
    public void setShowCancel(boolean showCancel) {
        mShowCancel = showCancel;
    }

    /**
     * 设置取消按钮文字说明
     * @param textCancle 字体内容
     */
    public void setTextCancel(String textCancle) {
        // Null or empty text is ignored, keeping the themed cancel label; Builder relies on this
        // when no cancel text was given.
        if (!TextUtils.isEmpty(textCancle)) {
            mTextCancel = textCancle;
        }
    }

    /**
     * 设置字体大小
     * @param textSize 字 号大小
     * */
    public void setTextSize(int textSize) {
        // Passed to TextView.setTextSize(float), so the value is in scaled pixels; it applies to
        // the title, items and cancel alike.
        mTextSize = textSize;
    }

    /**
     * 设置标题
     * @param strTitle 标题内容
     */
    public void setTextTitle(String strTitle) {
        // Null or empty is ignored, so a title once set cannot be cleared through this setter.
        if (!TextUtils.isEmpty(strTitle)) {
            mTextTitle = strTitle;
        }
    }

    public interface OnItemClickListener {
        // 当点击选中的选项时候调用
        void onItemClick(String item);
    }

    public static class Builder {

        /**
         * Parallel lists: index i of mItemColors holds the color of mItemTexts at i; each addItem
         * overload adds to both lists or to neither, keeping their lengths equal.
         */
        List<String> mItemTexts = new ArrayList<String>();
        List<Integer> mItemColors = new ArrayList<Integer>();

        String mTitle;
        int mTitleColor;

        int mDefColor;
        String mCancel;
        int mCancelColor;

        OnItemClickListener mClickListener;

        /**
         * The default item color is read once here, so addItem(String) stores that color
         * explicitly rather than leaving the slot empty.
         */
        public Builder() {
            mDefColor = ThemeManager.getColor(R.color.bsvw_strip_text);
        }

       public Builder addItem(String item) {
            if (item == null) {
                return this;
            }

            addItem(item, mDefColor);
            return this;
        }

        public Builder addItem(String item, int itemColor) {
            if (item == null) {
                return this;
            }

            mItemTexts.add(item);
            mItemColors.add(itemColor);
            return this;
        }

        public StripDialogFragment build() {
            // With no items, newInstance leaves both arrays out of the bundle whether they come
            // back null or empty.
            StripDialogFragment dialog = StripDialogFragment.newInstance(
                    mTitle, SysUtils.Arrays.toArray(mItemTexts),
                    SysUtils.Arrays.toArray(mItemColors, int[].class));
            // Unset builder fields are 0 or null; setTextCancel and setColorCancel ignore those,
            // while setColorTitle and setItemClickListener store them as given.
            dialog.setColorTitle(mTitleColor);
            dialog.setTextCancel(mCancel);
            dialog.setColorCancel(mCancelColor);
            dialog.setItemClickListener(mClickListener);
            return dialog;
        }

        public Builder setCancel(String cancel) {
            mCancel = cancel;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            mCancelColor = cancelColor;
            return this;
        }

        public Builder setItemClickListener(@NonNull OnItemClickListener listener) {
            mClickListener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            mTitleColor = titleColor;
            return this;
        }
    }
}
