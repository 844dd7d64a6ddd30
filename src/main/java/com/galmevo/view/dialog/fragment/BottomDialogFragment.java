/*
 * Builds a bottom-anchored dialog with a horizontal row of equally weighted items. Each item is an
 * icon button with an optional caption or, when no icons exist, a text-only button. The icon ids,
 * texts and starting index travel in the arguments bundle. initArguments reads them, initSelfStyle
 * fills any unset colors for the style, and getContentView builds the row from those values.
 * Clicking a different item recolors the old and new buttons, stores the new index and notifies
 * the listener.
 */
package com.galmevo.view.dialog.fragment;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.button.BaseButton;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 底部选择对话框
 */
public class BottomDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * The icon and text keys are written only for non-empty arrays, so readers must expect them to
     * be absent.
     */
    private static final String KEY_ICONS = "key_bdf.icons";
    private static final String KEY_TEXTS = "key_bdf.text";
    private static final String KEY_SELECT_INDEX = "key_bdf.select_index";

    private OnItemClickListener mItemClickListener = null;

    private LinearLayout mRootView = null;
    private int[] mIcons = null;
    private String[] mTexts = null;
    /**
     * Doubles as the child index in mRootView, because items are added in array order.
     */
    private int mSelectIndex = 0;

    @ColorInt
    private int mColorText = 0;
    @ColorInt
    private int mColorSelected = 0;
    @ColorInt
    private int mColorUnselected = 0;
    @ColorInt
    private int mColorIcon = 0;

    /**
     * Set in initChildViews and read again on every recolor, so text color is restored in
     * text-only mode.
     */
    private boolean mOnlyText = false;


    /**
     * Only the selected color gets a theme default here; the others stay 0 so initSelfStyle can
     * tell they were never set.
     */
    public BottomDialogFragment() {
        setContentGravity(Gravity.BOTTOM);
        setAutoHandleLayout(true);
        setAutoPadding(false);

        mColorSelected = ThemeManager.getColor(R.color.comm_main);
    }

    /**
     * Null or empty arrays are left out of the bundle, and initArguments then falls back to empty
     * arrays; selectIndex is stored as given.
     */
    static BottomDialogFragment buildInstance(int[] icons, String[] texts, int selectIndex) {
        BottomDialogFragment fragment = new BottomDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_SELECT_INDEX, selectIndex);
        if (icons != null && icons.length > 0) {
            bundle.putIntArray(KEY_ICONS, icons);
        }
        if (texts != null && texts.length > 0) {
            bundle.putStringArray(KEY_TEXTS, texts);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initChildViews(LayoutInflater inflater) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        layoutParams.gravity = Gravity.CENTER;
        int padding = ThemeManager.getDimens(R.dimen.fmwk_dimen_5);
        float maxWidth;
        //如果icon数量为0，那么使用文字形式，并且显示数量为text数量
        mOnlyText = mIcons.length == 0 && mTexts.length > 0 ? true : false;
        // With both arrays empty the count is 0, the float division below yields infinity and the
        // loop adds no items.
        int count = mOnlyText ? mTexts.length : mIcons.length;

        // Each item's share of the screen, less its padding on both sides and one extra padding;
        // e.g. width 1080, 4 items, padding 10 gives 270 - 20 - 10 = 240.
        maxWidth = SysUtils.Screen.getScreenWidth() * 1.f/ count - (padding * 2) - padding;
        for (int i = 0; i < count; i++) {
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.bsvw_dialog_fragment_bottom_item, null);
            layout.setLayoutParams(layoutParams);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(padding, padding, padding, padding);
            layout.setBackgroundColor(ThemeManager.getColor(R.color.comm_transparent));
            BaseButton baseButton = (BaseButton) layout.findViewById(R.id.bsvw_btn_icon);
            // 实际图标有可能大于maxWidth
            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) baseButton.getLayoutParams();
            // The button is kept square, so both sides shrink to the cap.
            if(lParams.width > maxWidth){
                lParams.width = lParams.height = (int)maxWidth;
                baseButton.setLayoutParams(lParams);
            }
            TextView tv = (TextView) layout.findViewById(R.id.bsvw_txt_dialog_title);

            baseButton.setShape(3);
            baseButton.setClickable(false);
            // Only the starting index gets the selected color; later changes go through
            // setChildViewIconEnable.
            baseButton.setColor(mSelectIndex == i ? mColorSelected : mColorUnselected);

            if (mOnlyText) {
                tv.setVisibility(View.GONE);
                baseButton.setStyle(1);
                baseButton.setText(mTexts[i]);
                baseButton.setTextColor(mColorText);
            } else {
                baseButton.setStyle(2);
                baseButton.setImageRid(mIcons[i]);
                // A value of 0 means no filter color is applied.
                if (mColorIcon != 0) {
                    baseButton.setImgFiltColor(mColorIcon);
                }

                // When there are fewer texts than icons, INVISIBLE keeps the caption's space so
                // all items keep the same height.
                if (i < mTexts.length) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(mTexts[i]);
                    tv.setTextColor(mColorText);
                } else {
                    tv.setVisibility(View.INVISIBLE);
                }
            }

            // The tag lets setChildViewIconEnable reach the button from the clicked child view.
            layout.setTag(baseButton);
            layout.setOnClickListener(this);
            mRootView.addView(layout);
        }
    }

    /**
     * Background and pressed colors are both set to the same value, and text-only buttons get
     * their text color set again afterwards.
     */
    private void setChildViewIconEnable(View view, boolean enable) {
        Object tag = view.getTag();
        if (tag instanceof BaseButton) {
            BaseButton button = (BaseButton) tag;
            int color = enable ? mColorSelected : mColorUnselected;
            button.setColors(color, color);
            if (mOnlyText) {
                button.setTextColor(mColorText);
            }
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // onClick relies on this container and on its child order.
        mRootView = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRootView.setOrientation(LinearLayout.HORIZONTAL);
        mRootView.setLayoutParams(layoutParams);
        int padding = ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
        mRootView.setPadding(padding, padding, padding, padding);
        // mColorBgRid is the resource chosen in initSelfStyle.
        mRootView.setBackgroundColor(ThemeManager.getColor(mColorBgRid));

        initChildViews(inflater);
        return mRootView;
    }

    public int getSelectedIndex() {
        return mSelectIndex;
    }

    @Override
    protected boolean initArguments(@NonNull Bundle arguments) {
        // Arrays already filled in keep priority; only null or empty ones are read from the
        // arguments, and missing keys become empty arrays so initChildViews can read their
        // lengths.
        if (mIcons == null || mIcons.length == 0) {
            mIcons = arguments.getIntArray(KEY_ICONS);
        }
        if (mIcons == null)
            mIcons = new int[]{};
        if (mTexts == null || mTexts.length == 0) {
            mTexts = arguments.getStringArray(KEY_TEXTS);
        }
        if (mTexts == null)
            mTexts = new String[]{};

        // Bundle.getInt returns 0 when the key is absent.
        mSelectIndex = arguments.getInt(KEY_SELECT_INDEX);
        return true;
    }

    @Override
    protected void initSelfStyle() {
        super.initSelfStyle();

        // Styles 0 and 1 use a light palette and style 2 a dark one; any other style leaves the
        // colors as they are. Text and unselected colors are filled only while still 0, so a value
        // set earlier by a setter is kept.
        switch (getStyle()) {
            case 0:
            case 1:
                mColorBgRid = R.color.comm_item_white;
                if (mColorText == 0) {
                    mColorText = ThemeManager.getColor(R.color.comm_black_85);
                }
                if (mColorUnselected == 0) {
                    mColorUnselected = ThemeManager.getColor(R.color.comm_grayer);
                }
                break;
            case 2:
                mColorBgRid = R.color.comm_black;
                if (mColorText == 0) {
                    mColorText = ThemeManager.getColor(R.color.comm_white_85);
                }
                if (mColorUnselected == 0) {
                    mColorUnselected = ThemeManager.getColor(R.color.comm_white_20);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A click on the item that is already selected changes nothing and does not call the
        // listener.
        int currentIndex = mRootView.indexOfChild(v);
        if (mSelectIndex != currentIndex) {
            setChildViewIconEnable(mRootView.getChildAt(mSelectIndex), false);
            setChildViewIconEnable(v, true);
            mSelectIndex = currentIndex;
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(mSelectIndex);
            }
        }
    }

    /**
     * 设置icon的过滤颜色
     *
     * @param color 颜色值
     */
    public void setColorIcon(@ColorInt int color) {
        mColorIcon = color;
    }

    /**
     * 设置背景在选中状态时的颜色
     *
     * @param color 颜色值
     */
    public void setColorSelected(@ColorInt int color) {
        mColorSelected = color;
    }

    /**
     * 设置字体颜色
     *
     * @param color 颜色值
     */
    public void setColorText(@ColorInt int color) {
        mColorText = color;
    }

    /**
     * 设置背景在未选中状态时的颜色
     *
     * @param color 颜色值
     */
    public void setColorUnselected(@ColorInt int color) {
        mColorUnselected = color;
    }

    /**
     * The listener is called only when the selection moves to a different item.
     */
    public void setItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }
}
