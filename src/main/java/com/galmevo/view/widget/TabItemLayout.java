/*
 * Builds one tab for the main screen from an icon, a text resource and a background, using only
 * the static build factory because the constructor is private. The icon resource and the resolved
 * text are kept in fields so that owners can compare tabs with isTabText and isThisTab. The
 * selected state is forwarded to the inner content container, and one color list tints the icon
 * and the text together.
 */
package com.galmevo.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.zhy.android.percent.support.PercentRelativeLayout;

/**
 * 悟空主界面Tab元素
 */
public final class TabItemLayout extends PercentRelativeLayout {
    /**
     * Hold the last non-empty text and non-zero icon set; they stay null and 0 when never set.
     */
    private String mTextStr;
    private int mIconRes;
    private int mIndex;

    private FreeTintImageView mIcon;
    private TextView mText;
    private ImageView mIvBg;
    private View mViewLine;
    private ViewGroup mTabContent;

    /**
     * Inflates into this layout; the icon view must be a FreeTintImageView for the cast and the
     * tint and badge calls.
     */
    private TabItemLayout(Context context) {
        super(context);
        inflate(getContext(), R.layout.fmwk_layout_tab_item, this);
        mTabContent = (ViewGroup) findViewById(R.id.fmwk_tab_content);
        mIvBg = (ImageView) findViewById(R.id.fmwk_tab_item_bg);
        mViewLine = findViewById(R.id.fmwk_tab_line);
        mIcon = (FreeTintImageView) findViewById(android.R.id.icon);
        mText = (TextView) findViewById(android.R.id.text1);
    }

    /**
     * A resource id of 0 skips that part, keeping whatever the layout shows by default; the text
     * is resolved through ThemeManager.
     */
    public static TabItemLayout build(@NonNull Context context, @DrawableRes int iconRes,
                                      @StringRes int textRes, @DrawableRes int bgRes) {
        TabItemLayout itemLayout = new TabItemLayout(context);
        if (iconRes != 0)
            itemLayout.setIcon(iconRes);
        if (textRes != 0)
            itemLayout.setText(ThemeManager.getString(textRes));
        if (bgRes != 0) {
            itemLayout.setImageBackground(bgRes);
        }

        return itemLayout;
    }

    /**
     * An id of 0 matches only a tab with no stored text; otherwise the themed string is compared
     * with the stored text.
     */
    public boolean isTabText(@StringRes int textRes) {
        if (textRes == 0){
            return getText() == null;
        } else {
            return ThemeManager.getString(textRes).equals(getText());
        }
    }

    /**
     * Tabs match on equal icon resources and equal non-null text; two tabs without text never
     * match.
     */
    public boolean isThisTab(@NonNull TabItemLayout other) {
        return (this.mIconRes == other.mIconRes)
                && (getText() != null)
                && (getText().equals(other.getText()));
    }

    /**
     * Does not call super, so only the content container changes state and this layout's own
     * selected flag stays as it was.
     */
    @Override
    public void setSelected(boolean selected) {
        mTabContent.setSelected(selected);
    }

    public int getIconRes() {
        return mIconRes;
    }

    void setIndex(int index) {
        this.mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setBadgeText(String txt) {
        mIcon.setBadgeText(txt);
    }

    /**
     * One list for both views keeps the icon and text colors in step across states.
     */
    public void setColorStateList(@NonNull ColorStateList colorStateList) {
        mIcon.setTintColor(colorStateList);
        mText.setTextColor(colorStateList);
    }

    /**
     * A zero id is ignored, so mIconRes always records the icon actually set.
     */
    public void setIcon(@DrawableRes int iconRes) {
        if (iconRes != 0) {
            mIcon.setImageResource(iconRes);
            mIconRes = iconRes;
        }
    }

    public void setImageBackground(@DrawableRes int bgRes) {
        if (bgRes != 0) mIvBg.setImageResource(bgRes);
    }

    public void setLineColor(@ColorInt int color) {
        mViewLine.setBackgroundColor(color);
    }

    /**
     * A null text is ignored and the previous text is kept.
     */
    public void setText(@NonNull String text) {
        if (text != null) {
            mText.setText(text);
            mTextStr = text;
        }
    }

    public String getText(){
        return mTextStr;
    }
}
