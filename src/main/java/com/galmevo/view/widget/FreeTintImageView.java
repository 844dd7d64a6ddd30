/*
 * Extends ImageView to tint its image and draw overlays on top of it. Tinting uses either a
 * ColorStateList or a single color filter. The overlays are a filled circle, centered text, a dot
 * in the top-left padding corner and a badge with text at the top-right. setImageDrawable keeps
 * the untinted drawable in mDistDrawable and passes a tinted copy to the superclass while a color
 * list is active and enabled-only mode is off. getDrawable returns that stored drawable, so
 * retinting always starts from the original. The text size can be a dp value, or a fraction of the
 * measured width or height. That fraction is turned into pixels only after measurement, in
 * onMeasure and again on each onDraw. In enabled-only mode the list's default color is applied as
 * a filter just while the view is disabled.
 */
package com.galmevo.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 实现对图片文字着色的ImageView。<br>
 * 支持普通着色，点击状态选择着色；还可以默认显示字母或数字.<br>
 * 可以说是一个不同于其它 TintImageView 的实现。<br>
 */
public class FreeTintImageView extends ImageView {
    // 默认着色颜色列表
    private ColorStateList mColorList;
    // 绘制图片资源
    private int mDrawableRes;
    // 默认着色
    private int mDefaultStateColor;
    /**
     * Holds the drawable last passed to setImageDrawable, before tinting, so resetDrawable and
     * clearTintColor work from this one.
     */
    private Drawable mDistDrawable;
    /**
     * Shared by the solid circle, the centered text, the dot and the badge ovals. onDraw sets its
     * color again before each use.
     */
    private Paint mPaint;
    /**
     * Used only for badge text. Its size is fixed in init, and setBadgeText measures text with it.
     */
    private Paint mTextPaint;

    //为了实现显示内容快速切换和扩展，加了一个drawText，在原有图片基础上，盖了一个drawText
    // 绘制文字
    private String mDrawText;
    // 文本大小
    private int mTextSize;

    // 是否圆形布局
    private boolean mCircleLayout;
    // 是否设置底图圆形的圆角
    private boolean mCircleCornerEnable;
    // 屏幕固定宽度字体大小比率
    private float mDrawTextWidthScale;
    // 屏幕固定高度字体大小比率
    private float mDrawTextHeightScale;
    /**
     * When true, enabledColorList is false, so drawables are not tinted by the list and setEnabled
     * applies the default color as a filter instead.
     */
    private boolean mStateOnlyEnabledTint;    // 是否仅在 enable 变化时着色

    // 是否绘制实心圆, 默认不绘制
    private boolean mDrawSolidCircleEnable;
    // 设置实心圆颜色，默认白色
    private int mCircleColor = 0xFFFFFFFF;
    // 实心圆半径缩放比, 默认和ImageView半径一致
    private float mCircleRadScale;

    // 是否显示角标
    private boolean mBadgeVisible = false;

    // 角标颜色
    private int mBadgeColor = 0xFFFF0000;

    // 角标半径
    private int mBadgeRadius;

    // 角标文字
    private String mBadgeTxt;

    // 角标文字显示长度
    private int mBadgeTextWidth;

    // 角标大小
    private int mBadgeSize;

    /**
     * Inner oval of the badge, inset by a margin inside mBadgeStroke. Both are allocated on the
     * first badge draw.
     */
    private RectF mBadgeCircle;
    private RectF mBadgeStroke;

    /**
     * A drawTextSize attribute ending in this suffix is a percent of the measured width, e.g.
     * "40%w" gives 0.4 times the width.
     */
    public static final String SUFFIX_WIDTH    = "%w";
    public static final String SUFFIX_HEIGHT   = "%h";

    public FreeTintImageView(Context context) {
        this(context, null);
    }

    public FreeTintImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init runs after the superclass constructor, so any image the superclass set there is already
     * present when the attributes are read.
     */
    public FreeTintImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * 绘制角标文字
     * @param canvas 画布
     */
    private void drawBadgeTxt(Canvas canvas) {
        // Measured size is needed to place the badge, so nothing is drawn before the first
        // measure.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (SysUtils.Text.isEmpty(mBadgeTxt) || width == 0 || height == 0) {
            return;
        }

        // 第一次加载，初始化角标图片
        if (mBadgeCircle == null) {
            mBadgeCircle = new RectF();
            mBadgeStroke = new RectF();
            // The default badge size is read once and kept for every later draw.
            mBadgeSize = ThemeManager.getDimens(R.dimen.fmwk_dimen_18);
        }

        //画角标的白色外圈
        int strokeWidth = SysUtils.Dimen.dp2px(1);
        // The badge widens to fit long text plus the stroke on both sides. With a size of 36, text
        // 50 wide and a stroke of 3, badgeSize is max(36, 56) = 56.
        int txtSize = mBadgeTextWidth + strokeWidth * 2;
        int badgeSize = mBadgeSize > txtSize ?  mBadgeSize : txtSize;

        //绘制坐标在width - badgeSize
        int badgeMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_2);
        // The badge is right-aligned and its height stays mBadgeSize even when widened, so long
        // text gives a horizontally stretched oval.
        mBadgeStroke.set(width - badgeSize, 0, width, mBadgeSize);
        // Insetting by badgeMargin on every side leaves the outer white oval visible as a ring
        // around the inner one.
        mBadgeCircle.set(
                mBadgeStroke.left + badgeMargin,
                mBadgeStroke.top + badgeMargin,
                mBadgeStroke.right - badgeMargin,
                mBadgeStroke.bottom - badgeMargin);

        mPaint.setColor(0xFFFFFFFF);
        canvas.drawOval(mBadgeStroke, mPaint);
        //画角标的红色图标
        mPaint.setColor(ThemeManager.getColor(R.color.comm_red));
        canvas.drawOval(mBadgeCircle, mPaint);
        mTextPaint.setColor(0xFFFFFFFF);
        Paint.FontMetricsInt fontMetrics = mTextPaint
            .getFontMetricsInt();
        // Centers the text vertically within the badge height, since top is negative and bottom
        // positive. With size 36, top -30 and bottom 8: 18 - (-22)/2 = 29.
        int baseline = mBadgeSize / 2 - (fontMetrics.bottom + fontMetrics.top) / 2;
        // mTextPaint is center-aligned, so x is the horizontal middle of the badge.
        canvas.drawText(mBadgeTxt, width - badgeSize/2, baseline, mTextPaint);
    }

    /**
     * 是否可以使用着色列表
     * @return true
     */
    private boolean enabledColorList() {
        // Gates list tinting in setImageDrawable and init: true only with a list present and
        // enabled-only mode off.
        return mColorList != null && !mStateOnlyEnabledTint;
    }

    /**
     * 获取圆心半径
     * @return 半径
     */
    private float getCenterCircleRad() {
        if (mCircleRadScale != 0) {
            // 优先使用 半径缩放比例
            int minWH = Math.min(getMeasuredWidth(), getMeasuredHeight());
            // Integer halving happens before scaling. For 101x80 with scale 0.5: 80/2 = 40, times
            // 0.5 gives 20.
            return minWH / 2 * mCircleRadScale;
        }

        // 默认以最小宽度(高度)的一半减去对应的边距值来作为半径
        int layoutPadding = getMeasuredHeight() > getMeasuredWidth() ?
                getPaddingLeft() :
                getPaddingTop();
        return Math.min(getMeasuredWidth(), getMeasuredHeight()) / 2 - layoutPadding;
    }

    private void init(Context context, AttributeSet attrs) {
        // 解析属性
        TypedArray ta = context.obtainStyledAttributes(attrs,
                                                       R.styleable.FreeTintImageView);
        mColorList = ta.getColorStateList(R.styleable.FreeTintImageView_stateTint);
        mCircleLayout = ta.getBoolean(R.styleable.FreeTintImageView_circleLayout, false);
        mStateOnlyEnabledTint = ta.getBoolean(R.styleable.FreeTintImageView_stateOnlyEnabledTint,
                                              false);
        mDrawText = ta.getString(R.styleable.FreeTintImageView_drawText);
        String text_size = ta.getString(R.styleable.FreeTintImageView_drawTextSize);
        mCircleCornerEnable = ta.getBoolean(R.styleable.FreeTintImageView_shapeCircleCornerEnable, false);

        // Parses drawTextSize three ways. "40%w" gives a width fraction of 0.4 and "40%h" a height
        // fraction. A bare number is dp, e.g. "12.5" at density 1.5 gives (int)(18.75 + 0.5) = 19
        // px. A suffix with no number is ignored. A string that is not a number leaves every size
        // field at 0.
        try {
            if (text_size != null) {
                if (text_size.endsWith(SUFFIX_WIDTH))
                {
                    if (text_size.length() > SUFFIX_WIDTH.length()) {
                        mDrawTextWidthScale = Float.valueOf(text_size.substring(0,
                                                                                text_size.length() - SUFFIX_WIDTH.length())) / 100f;
                    }
                }
                else if (text_size.endsWith(SUFFIX_HEIGHT))
                {
                    if (text_size.length() > SUFFIX_HEIGHT.length()) {
                        mDrawTextHeightScale = Float.valueOf(text_size.substring(0,
                                                                                 text_size.length() - SUFFIX_HEIGHT.length())) / 100f;
                    }
                }
                else {
                    float scale = getResources().getDisplayMetrics().density;
                    mTextSize = (int)(Float.valueOf(text_size) * scale + 0.5f);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        ta.recycle();
        // Any drawable set before mColorList was read is set again so that it now gets tinted.
        if (enabledColorList()) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                setImageDrawable(drawable);
            }
        }

        if (mColorList != null) {
            // The default color also serves as the text color fallback, the disabled filter color
            // and the value setTintColor compares against.
            mDefaultStateColor = mColorList.getDefaultColor();
        }

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Center alignment lets onDraw pass the view's horizontal middle as the text x.
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFFFFFFFF);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(ThemeManager.getDimens(R.dimen.fmwk_dimen_8));

        // Radius of the dot drawn in onDraw when the badge is visible.
        mBadgeRadius = SysUtils.Dimen.dp2px(3);

    }

    private void initCircleCornerDrawable() {
        if (getMeasuredWidth() == 0 || getMeasuredHeight() == 0) {
            return;
        }

        Drawable drawable = getBackground();
        if (drawable != null && mCircleCornerEnable) {
            // 通常底图为一个 GradientDrawable 形状
            if (drawable instanceof GradientDrawable) {
                // mutate keeps the corner change from reaching other drawables that share this
                // background's state.
                GradientDrawable ds = (GradientDrawable) drawable.mutate();
                // 根据高来进行设置圆角，一般高小于宽
                // 圆角大小为高度的一半
                ds.setCornerRadius(getMeasuredHeight()/2);
            }
        }
    }

    /**
     * 根据测量的宽高比例设置画笔文字大小，在 onMeasure 中调用
     */
    private void initPaintTextSize() {
        // The height fraction wins over the width fraction. This sets the paint size directly, but
        // onDraw replaces it whenever mTextSize is non-zero.
        if (mDrawTextHeightScale != 0 && getMeasuredHeight() != 0) {
            mPaint.setTextSize(getMeasuredHeight() * mDrawTextHeightScale);
            return;
        }

        if (mDrawTextWidthScale != 0 && getMeasuredWidth() != 0) {
            mPaint.setTextSize(getMeasuredWidth() * mDrawTextWidthScale);
            return;
        }
    }

    /**
     * 当测量数据已经更新到最新时，根据高度找出文本需要的大小
     */
    private void refreshLayoutSize() {
        if (getMeasuredHeight() == 0 || getMeasuredWidth() == 0) {
            return;
        }

        //只有屏幕大小在onMeasure之后才能去测量文字高度，和其它图形宽度大小，以及各个布局承需要的高宽等等
        if (mDrawTextHeightScale != 0) {
            // Same precedence as initPaintTextSize, but truncated into mTextSize, e.g. height 120
            // times 0.4 gives 48. Any value from setTextSize is overwritten while a fraction is
            // set.
            mTextSize = (int)(getMeasuredHeight() * mDrawTextHeightScale);
        }

        else if (mDrawTextWidthScale != 0){
            mTextSize = (int)(getMeasuredWidth() * mDrawTextWidthScale);
        }
    }

    /**
     * 重新设置着色
     */
    private void resetDrawable() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // getDrawable returns the stored untinted drawable, so passing it back applies the
            // current mColorList afresh.
            setImageDrawable(drawable);
        }
    }

    public void clearTintColor(){
        // Without a list, enabledColorList is false, so the reinstalled original stays untinted.
        // mDefaultStateColor is kept and still colors the text.
        mColorList = null;
        clearColorFilter();
        if (mDistDrawable != null) {
            setImageDrawable(mDistDrawable);
        }
    }

    @Override
    public Drawable getDrawable() {
        // Captures the superclass drawable only while nothing is stored; setImageDrawable(null)
        // clears it so the next call reads it again.
        if (mDistDrawable == null) {
            mDistDrawable = super.getDrawable();
        }

        return mDistDrawable != null ? mDistDrawable.mutate() : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, then the circle, text, dot and badge in that order, each over
        // the previous ones.
        super.onDraw(canvas);

        // Recomputed on every draw so a fraction-based text size follows the current measured
        // size.
        refreshLayoutSize();

        //绘制圆形
        if (mDrawSolidCircleEnable) {
            mPaint.setColor(mCircleColor);
            canvas.drawCircle(
                    getMeasuredWidth() / 2,
                    getMeasuredHeight() / 2,
                    getCenterCircleRad(), mPaint);
        }

        //绘制文字
        if (mDrawText != null && mDrawText.length() > 0) {
            // With mTextSize 0 the paint keeps its size from initPaintTextSize or from earlier
            // draws.
            if (mTextSize != 0) {
                mPaint.setTextSize(mTextSize);
            }

            if (mColorList != null) {
                // The color follows the view's drawable state, so pressed or selected states
                // change the text color.
                mPaint.setColor(mColorList.getColorForState(getDrawableState(), mDefaultStateColor));
            } else {
                // mDefaultStateColor is 0, a fully transparent color, unless set by init or
                // setTintColor.
                mPaint.setColor(mDefaultStateColor);
            }

            //文字绘制起始点设置为正中间
            Paint.FontMetricsInt fontMetrics = mPaint
                .getFontMetricsInt();
            // Centers the text vertically with the same font-metrics formula used for the badge.
            int baseline = getMeasuredHeight()/2 - (fontMetrics.bottom + fontMetrics.top) / 2;
            canvas.drawText(mDrawText, getMeasuredWidth()/2, baseline, mPaint);
        }

        if (mBadgeVisible) {
            mPaint.setColor(mBadgeColor);
            // The dot sits just inside the top-left padding corner, at padding plus radius on each
            // axis.
            canvas.drawCircle(getPaddingLeft()+ mBadgeRadius, getPaddingTop()+ mBadgeRadius, mBadgeRadius, mPaint);
        }

        drawBadgeTxt(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 圆形布局，强制宽高一致
        if (mCircleLayout) {
            // Uses the smaller requested size for both sides, e.g. 300x200 becomes an exact
            // 200x200. A zero size on either side leaves the specs unchanged.
            int minWidth = Math.min(MeasureSpec.getSize(widthMeasureSpec),
                                    MeasureSpec.getSize(heightMeasureSpec));
            if (minWidth != 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(minWidth,
                                                               MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(minWidth,
                                                                MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 此处初始化文字大小
        initPaintTextSize();

        // 需要测量尺寸初始化的底图圆角设置
        initCircleCornerDrawable();
    }

    public void setBadgeColor(@ColorInt int color) {
        mBadgeColor = color;
    }

    /**
     * 设置角标文字
     * @param txt 角标数字
     */
    public void setBadgeText(String txt) {
        this.mBadgeTxt = txt;
        //角标预先测量
        if (mBadgeTxt != null) {
            // Rounded width used by drawBadgeTxt to widen the badge. A null text keeps the
            // previous width.
            mBadgeTextWidth = (int)(mTextPaint.measureText(mBadgeTxt) + 0.5f);
        }
        invalidate();
    }

    public void setBadgeVisible(boolean visible){
        mBadgeVisible = visible;
        invalidate();
    }

    public void setColorStateList(ColorStateList list) {
        // Only stores the list. Drawables pick it up on the next setImageDrawable or
        // setImageResource, and text on the next draw.
        mColorList = list;
    }

    /**
     * 设置是否要绘制实心圆
     * 要与{@link #setDrawSolidCircleColor(int) 设置颜色} 一同使用
     * @param drawSolidCircle  是否绘制实心圆
     */
    public void setDrawSolidCircle(boolean drawSolidCircle) {
        mDrawSolidCircleEnable = drawSolidCircle;
    }

    /**
     * 要绘制圆形，需要设置实心圆颜色
     * 要与{@link #setDrawSolidCircle(boolean) 设置使能} 一同使用
     * @param drawSolidCircleColor  实心圆颜色
     */
    public void setDrawSolidCircleColor(int drawSolidCircleColor) {
        mCircleColor = drawSolidCircleColor;
    }

    public void setDrawSolidCircleRadScale(float drawSolidCircleRadScale) {
        // 0 means the default, padding-based radius in getCenterCircleRad.
        mCircleRadScale = drawSolidCircleRadScale;
    }

    /**
     * 设置字体相对布局高度比例,按照百分比设置
     * @param drawTextHeightScale   相对布局高度比例
     */
    public void setDrawTextHeightScale(float drawTextHeightScale) {
        // The value multiplies the measured height as is, so 0.4 means 40 percent. It takes
        // precedence over the width fraction.
        this.mDrawTextHeightScale = drawTextHeightScale;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Acts only in enabled-only mode with a non-zero default color. Enabling clears every
        // color filter, including one from setTintColor.
        if (mStateOnlyEnabledTint && mDefaultStateColor != 0) {
            if (enabled) {
                clearColorFilter();
            } else {
                setColorFilter(mDefaultStateColor);
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Keeps the untinted original and resets mDrawableRes, so a later setImageResource with
        // the previous id reloads.
        mDistDrawable = drawable;
        mDrawableRes = 0;
        super.setImageDrawable(
            enabledColorList() ? UiUtils.View.tintDrawable(drawable, mColorList) : drawable);
    }

    @Override
    public void setImageResource(int resId) {
        // The same id set again is ignored unless another drawable was set since; mDrawableRes
        // starts at 0.
        if (resId != mDrawableRes) {
            // setImageDrawable sets mDrawableRes to 0, so the id must be stored after it.
            setImageDrawable(getResources().getDrawable(resId));
            mDrawableRes = resId;
        }
    }

    public void setStateOnlyEnabledTint(boolean stateOnlyEnabledTint) {
        mStateOnlyEnabledTint = stateOnlyEnabledTint;
    }

    /**
     * 设置文字
     */
    public void setText(String txt) {
        // Equal text is skipped; new text redraws only once the view has been measured.
        if (mDrawText != null && mDrawText.equals(txt)) {
            return;
        }
        mDrawText = txt;
        if (getMeasuredWidth() != 0) {
            invalidate();
        }
    }

    /**
     * 设置文字颜色
     */
    public void setTextColor(int color){
        // A single entry with an empty state set matches every state. This replaces any list and
        // also tints the next drawable set.
        mColorList = new ColorStateList(new int[][]{{}},
            new int[]{color});
        invalidate();
    }

    /**
     * 设置绘制文本大小
     * @param textSize     文本大小
     */
    public void setTextSize(int textSize) {
        // A pixel value, which refreshLayoutSize overwrites while a width or height fraction is
        // set.
        mTextSize = textSize;
        if (getMeasuredWidth() != 0) {
            invalidate();
        }
    }

    public void setTintColor(int tintColor) {
        // 0 and the current color are ignored. SRC_IN keeps the image's alpha and replaces its
        // color, and the same color becomes the text fallback and disabled filter.
        if (tintColor != 0 && mDefaultStateColor != tintColor) {
            mDefaultStateColor = tintColor;
            setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
    }

    public void setTintColor(ColorStateList list) {
        // Compared by identity; a new list triggers an immediate retint of the stored original
        // through resetDrawable.
        if (list != null && mColorList != list) {
            mColorList = list;
            resetDrawable();
        }
    }
}
