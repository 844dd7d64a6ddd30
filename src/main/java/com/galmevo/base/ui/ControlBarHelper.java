/*
 * Builds a title bar in code: a status-bar spacer above a row that holds a centred title and left
 * and right button groups. setContainer inserts the bar into a page layout so it is drawn over the
 * content container. The visibility, immerse and force-padding flags all feed
 * refreshContainerPadding, which sets the container's top padding; before setContainer, that
 * method only toggles the bar's visibility. Every button is wrapped in a FrameLayout with the
 * button at child 0 and a hidden badge dot at child 1, and the index-based badge and tint methods
 * rely on that layout. A stored tint colour is also applied to buttons added later.
 */
package com.galmevo.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 页面标题栏：状态栏占位、左右按钮组与居中标题。按钮的Tag为其图片或文字资源ID。
 * 标题栏覆盖在页面内容之上，非沉浸模式下内容区域顶部留出{@link #getTitleSpace()}。
 */
public final class ControlBarHelper {

    /**
     * Chooses which button group an index-based badge call addresses.
     */
    public enum BarGravity { LEFT, RIGHT }

    private final BaseFragment mFragment;
    private final LinearLayout mBar;
    private final View mStatusBar;
    private final LinearLayout mLeft;
    private final LinearLayout mRight;
    private final TextView mTitle;
    /**
     * Null until setContainer runs.
     */
    private ViewGroup mContentContainer;
    private boolean mVisible = true;
    private boolean mImmerse;
    private boolean mForcePaddingTop;
    /**
     * Zero means no tint is set, so addButton skips tinting and a fully transparent colour can't
     * serve as the tint.
     */
    @ColorInt
    private int mImageTint;

    ControlBarHelper(@NonNull BaseFragment fragment) {
        mFragment = fragment;
        Context context = fragment.getContext();
        // Row height in pixels, shared by the title row and used below to size the spacer.
        int rowHeight = ThemeManager.getDimens(R.dimen.fmwk_dimen_45);

        mBar = new LinearLayout(context);
        mBar.setOrientation(LinearLayout.VERTICAL);
        // Clickable so touches on the bar are consumed and don't reach the content drawn beneath
        // it.
        mBar.setClickable(true);
        mStatusBar = new View(context);
        // The spacer gets the total title space minus the row, so spacer plus row equals
        // getTitleSpace(); e.g. 70px total with a 45px row gives a 25px spacer.
        mBar.addView(mStatusBar, ViewGroup.LayoutParams.MATCH_PARENT, getTitleSpace() - rowHeight);

        FrameLayout row = new FrameLayout(context);
        mBar.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setSingleLine();
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setGravity(Gravity.CENTER);
        // The title fills the row with equal side margins, so it stays centred however many
        // buttons each side holds.
        int titleMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_64);
        FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleLp.setMargins(titleMargin, 0, titleMargin, 0);
        // The title is added first, so the button groups added after it draw on top and get
        // touches first.
        row.addView(mTitle, titleLp);
        mLeft = new LinearLayout(context);
        row.addView(mLeft, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        mRight = new LinearLayout(context);
        row.addView(mRight, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
    }

    /** 标题栏（含状态栏）所占的高度，单位像素 */
    public static int getTitleSpace() {
        // Height of the whole bar in pixels, including the status spacer.
        return ThemeManager.getDimens(R.dimen.fmwk_control_bar_fit_sys);
    }

    /** 把标题栏放到页面根布局中，置于内容区域之上 */
    void setContainer(@NonNull ViewGroup container) {
        // The layout must contain a view with this id; the bar goes into that view's parent with
        // FrameLayout params.
        mContentContainer = container.findViewById(R.id.fmwk_fl_container);
        // A view can have only one parent, so detaching first lets a second setContainer call move
        // the bar instead of throwing.
        if (mBar.getParent() != null) {
            ((ViewGroup) mBar.getParent()).removeView(mBar);
        }
        ViewGroup parent = (ViewGroup) mContentContainer.getParent();
        // Index plus one puts the bar after the content, so it is drawn above it.
        parent.addView(mBar, parent.indexOfChild(mContentContainer) + 1,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshContainerPadding();
    }

    private void refreshContainerPadding() {
        mBar.setVisibility(mVisible ? View.VISIBLE : View.GONE);
        if (mContentContainer != null) {
            // Full title space when forced, or when the bar is visible and not immersed, otherwise
            // 0. E.g. visible and immersed without force gives 0, so content runs under the bar.
            // The other three paddings are kept.
            int top = mForcePaddingTop || (mVisible && !mImmerse) ? getTitleSpace() : 0;
            mContentContainer.setPadding(mContentContainer.getPaddingLeft(), top,
                    mContentContainer.getPaddingRight(), mContentContainer.getPaddingBottom());
        }
    }

    public void setVisibility(boolean visible) {
        mVisible = visible;
        refreshContainerPadding();
    }

    /** 沉浸模式：内容区域延伸到标题栏下面 */
    public void setImmerseTitle(boolean immerse) {
        mImmerse = immerse;
        refreshContainerPadding();
    }

    /** 无论标题栏是否显示，内容区域顶部都留出标题栏高度 */
    public void setForceContainerPaddingTopEnable(boolean enable) {
        mForcePaddingTop = enable;
        refreshContainerPadding();
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setTitleColor(@ColorInt int color) {
        mTitle.setTextColor(color);
    }

    public void setBarBackground(@ColorInt int color) {
        mBar.setBackgroundColor(color);
    }

    public void setBarBackgroundResource(@DrawableRes int resId) {
        mBar.setBackgroundResource(resId);
    }

    public void setTitleStatusBarVisibility(boolean visible) {
        mStatusBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarColor(@ColorInt int color) {
        mStatusBar.setBackgroundColor(color);
    }

    public void addBackButton() {
        addLeftButton(R.drawable.fmwk_ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // localOnBackPressed returning true means the page handled back itself; only
                // otherwise is the page finished.
                if (!mFragment.localOnBackPressed()) {
                    mFragment.finish();
                }
            }
        });
    }

    public void addPopMenuButton(View.OnClickListener listener) {
        addRightButton(R.drawable.fmwk_ic_more, listener);
    }

    public void addLeftButton(@DrawableRes int drawableRes, View.OnClickListener listener) {
        // The button's tag is its resource id; the raw-text variant at 378 tags with 0.
        addButton(mLeft, buildImageButton(drawableRes), drawableRes, listener);
    }

    public void addLeftTextButton(@StringRes int textRes, View.OnClickListener listener) {
        addButton(mLeft, buildTextButton(ThemeManager.getString(textRes)), textRes, listener);
    }

    public void addRightButton(@DrawableRes int drawableRes, View.OnClickListener listener) {
        addButton(mRight, buildImageButton(drawableRes), drawableRes, listener);
    }

    public void addRightTextButton(@StringRes int textRes, View.OnClickListener listener) {
        addButton(mRight, buildTextButton(ThemeManager.getString(textRes)), textRes, listener);
    }

    public void addRightTextButton(CharSequence text, View.OnClickListener listener) {
        addButton(mRight, buildTextButton(text), 0, listener);
    }

    public void clearLeftAdded() {
        mLeft.removeAllViews();
    }

    public void clearRightAdded() {
        mRight.removeAllViews();
    }

    /** 按钮右上角的提示红点 */
    public void setBadgeVisible(BarGravity gravity, int index, boolean visible) {
        // Child 1 of each wrapper is the badge; an out-of-range index is ignored.
        View badge = getButtonChild(gravity == BarGravity.LEFT ? mLeft : mRight, index, 1);
        if (badge != null) {
            badge.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setLeftButtonTintColor(int index, @ColorInt int color) {
        // Child 0 of the wrapper is the button itself.
        tint(getButtonChild(mLeft, index, 0), color);
    }

    public void setRightButtonTintColor(int index, @ColorInt int color) {
        tint(getButtonChild(mRight, index, 0), color);
    }

    /** 标题栏上所有按钮的着色，包括之后添加的按钮 */
    public void setBarImageTintColor(@ColorInt int color) {
        // Stored so addButton tints buttons added later; the existing buttons in both groups are
        // tinted again now.
        mImageTint = color;
        for (LinearLayout group : new LinearLayout[]{mLeft, mRight}) {
            for (int i = 0; i < group.getChildCount(); i++) {
                tint(getButtonChild(group, i, 0), color);
            }
        }
    }

    /**
     * Returns null for a bad index; tint's instanceof checks then leave it alone.
     */
    private static View getButtonChild(LinearLayout group, int index, int child) {
        if (index < 0 || index >= group.getChildCount()) {
            return null;
        }
        return ((ViewGroup) group.getChildAt(index)).getChildAt(child);
    }

    /**
     * An ImageView gets an SRC_IN colour filter, which keeps its shape and replaces its colours; a
     * TextView gets a new text colour; anything else, including null, is left as is.
     */
    private static void tint(View button, @ColorInt int color) {
        if (button instanceof ImageView) {
            ((ImageView) button).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else if (button instanceof TextView) {
            ((TextView) button).setTextColor(color);
        }
    }

    private View buildImageButton(@DrawableRes int drawableRes) {
        ImageView image = new ImageView(mBar.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER);
        image.setImageResource(drawableRes);
        return image;
    }

    private View buildTextButton(CharSequence text) {
        TextView textView = new TextView(mBar.getContext());
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    private void addButton(LinearLayout group, View button, int tag, View.OnClickListener listener) {
        // Side padding plus a minimum width keep a wide touch area even around small icons.
        int padding = ThemeManager.getDimens(R.dimen.fmwk_dimen_12);
        FrameLayout frame = new FrameLayout(mBar.getContext());
        frame.setPadding(padding, 0, padding, 0);
        frame.setMinimumWidth(ThemeManager.getDimens(R.dimen.fmwk_dimen_45));
        frame.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        if (mImageTint != 0) {
            tint(button, mImageTint);
        }
        frame.setTag(tag);
        frame.setOnClickListener(listener);

        // The dot's diameter is twice the radius dimension.
        int dotSize = ThemeManager.getDimens(R.dimen.fmwk_dimen_5) * 2;
        View badge = new View(mBar.getContext());
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(ThemeManager.getColor(R.color.comm_red));
        badge.setBackground(dot);
        badge.setVisibility(View.GONE);
        // The dot is pinned top-end with a top margin equal to the side padding, so it sits in the
        // wrapper's padded corner; it starts GONE until setBadgeVisible shows it.
        FrameLayout.LayoutParams dotLp = new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.END);
        dotLp.topMargin = padding;
        frame.addView(badge, dotLp);
        // Appended at the end, so a button's index is its order of addition within its group.
        group.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
