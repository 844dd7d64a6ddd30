/*
 * Draws dashed borders on any chosen subset of a view's four edges and, in the disabled, selected
 * or pressed state, fills the area inside them with a per-state color. The edge choice is a
 * four-bit mask, set directly or through the static grid helper, which gives the cells of a grid
 * their edges so that each line between neighbours is drawn once. setState maps the view's state
 * set to one tracked state, stores it and invalidates. draw then strokes the chosen edges, shrinks
 * the fill rectangle past each drawn edge, and fills it only if the option for that state is
 * enabled.
 */
package com.galmevo.view.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.StateSet;
import android.view.View;

import com.galmevo.wukit.tools.system.SysUtils;

public class DottedLineDrawable extends Drawable {
    private static final String TAG = "DottedLineDrawable";
    private static final boolean DEBUG = true;

    /**
     * The three states this drawable reacts to, in priority order; the negative first entry
     * matches any state set that lacks state_enabled.
     */
    private int[] mStates;
    private int stateDisableColor;
    private int stateSelectedColor;
    private int statePressedColor;
    private boolean stateDisable;
    private boolean stateSelected;
    private boolean statePressed;
    // 虚线颜色
    private int dottLineColor;
    // 背景四边是否显示虚线
    private int drawLinePosition;
    private boolean dottedLineEnable;
    private int curState;
    private static final int FLAG_NO_STATE = 0;
    private Paint mPaint;
    private Rect mRect;
    private int strokeWidth;
    private int space;
    private int dottedLength;
    private static final int DEF_COLOR = 0xFFBFBFBF;
    private static final int DEF_DIMEN = 4;


    /**
     * @param dottedSpace 虚线间隔
     * @param lineColor 虚线颜色
     */
    public DottedLineDrawable(int dottedSpace, int lineColor) {
         mStates = new int[] {
                -android.R.attr.state_enabled,
                android.R.attr.state_selected,
                android.R.attr.state_pressed
        };
        // Edge mask with left at bit 3, top at bit 2, right at bit 1 and bottom at bit 0; 0x0f
        // turns all four on.
        drawLinePosition = 0x0f;
        curState = FLAG_NO_STATE;

        dottedLineEnable = true;
        initData(dottedSpace, lineColor);
    }

    public DottedLineDrawable(Context context) {
        // The context is not used; the spacing is 4 dp converted to pixels, with the default
        // color.
        this(SysUtils.Dimen.dp2px(DEF_DIMEN), DEF_COLOR);
    }

    public void setTargetViewDrawable(View v) {
        // The layer type applies to the whole view, not just this background, and this drawable
        // replaces the view's previous background.
        v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        v.setBackgroundDrawable(this);
    }

    /**
     * 创建用于绘制背景的虚线
     *
     * @param itemCount        GridView或RecyclerView中控件的总数量
     * @param position         控件在GridView或者RecyclerView中的位置
     * @param spanCount        GridView或RecyclerView一行中显示控件的数量
     * @param dottedLineDrawable 将要显示背景虚线的控件Drawable
     */
    public static void warpDottedLineDrawable(int itemCount, int position, int spanCount, DottedLineDrawable dottedLineDrawable) {
        // rowCount is the zero-based index of the last row: 10 items in spans of 3 give 3 + 0 = 3,
        // while 9 items give 3 - 1 = 2. spanCount must be non-zero because it is a divisor.
        final int rowCount = (itemCount / spanCount) + ((0 != itemCount % spanCount) ? 0 : -1);
        int currentRow = position / spanCount;
        int currentColumn = position % spanCount;

        boolean isDraw_Top = true;
        boolean isDraw_left = false;
        // Every cell draws its top and never its left, a right edge except in the last column, and
        // a bottom only in the last row, so each line between neighbours is drawn once; position 7
        // of 9 items with a span of 3 is row 2, column 1 and gets top, right and bottom.
        boolean isDraw_Right = (currentColumn < (spanCount - 1));
        boolean isDraw_Bottom = (currentRow == rowCount);
        dottedLineDrawable.setDrawDottedLine(isDraw_left, isDraw_Top, isDraw_Right, isDraw_Bottom);
    }

    private void initData(int dottedSpace, int lineColor) {
        // Edges are inset by half the spacing, while each dash and each gap is the full spacing
        // long.
        space = dottedSpace / 2;
        dottedLength = dottedSpace;
        dottLineColor = lineColor;
        strokeWidth = 2;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // 空白和虚线长度相等
        float [] dotStyle = {dottedSpace, dottedSpace};
        DashPathEffect dottedEffect = new DashPathEffect(dotStyle, 0);

        mPaint.setPathEffect(dottedEffect);
        mPaint.setColor(dottLineColor);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);

        mRect = new Rect();
    }

    private void drawBackgroud(Canvas canvas) {
        int fillColor;

        // A fill needs both its option enabled through the matching setter and the tracked state
        // equal to that option's state; otherwise nothing is filled.
        if (stateDisable && curState == mStates[0]) {
            fillColor = stateDisableColor;
        } else if (stateSelected && curState == mStates[1]) {
            fillColor = stateSelectedColor;
        } else if (statePressed && curState == mStates[2]) {
            fillColor = statePressedColor;
        } else {
            curState = FLAG_NO_STATE;
            return;
        }

        mPaint.setColor(fillColor);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(mRect, mPaint);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        mRect.set(getBounds());

        int width = mRect.width();
        int height = mRect.height();

        // The distance the fill rectangle retreats from each drawn edge; the default stroke width
        // of 2 gives 7 px.
        int offsetLength = strokeWidth * 3 + 1;
        int startX, stopX, startY, stopY;
        // With dashes off the lines sit on the very edge of the drawing area; with dashes on they
        // are inset by space.
        int fixedValue = dottedLineEnable ? space : 0;

        // Color and style are set again on every draw because drawBackgroud leaves the paint with
        // the fill color and the FILL style.
        mPaint.setColor(dottLineColor);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // 左边
        if (((drawLinePosition >> 3) & 0x01) == 1) {
            startX = fixedValue;
            stopX = fixedValue;
            startY = fixedValue;
            stopY = height - fixedValue;
            canvas.drawLine(startX, startY, stopX, stopY, mPaint);
            // Shrinks the fill rectangle past this edge; left and top take the offset as a
            // coordinate, while right and bottom subtract it.
            mRect.left = offsetLength;
        }

        // 上边
        if (((drawLinePosition >> 2) & 0x01) == 1) {
            startX = fixedValue;
            stopX = width - fixedValue;
            startY = fixedValue;
            stopY = fixedValue;
            canvas.drawLine(startX, startY, stopX, stopY, mPaint);
            mRect.top = offsetLength;
        }

        // 右边
        if (((drawLinePosition >> 1) & 0x01) == 1) {
            startX = width - fixedValue;
            stopX = width - fixedValue;
            startY = fixedValue;
            stopY = height - fixedValue;
            canvas.drawLine(startX, startY, stopX, stopY, mPaint);
            mRect.right -= offsetLength;
        }

        // 下边
        if ((drawLinePosition & 0x01) == 1) {
            startX = fixedValue;
            stopX = width - fixedValue;
            startY = height - fixedValue;
            stopY = height - fixedValue;
            canvas.drawLine(startX, startY, stopX, stopY, mPaint);
            mRect.bottom -= offsetLength;
        }

        // 关闭所有的虚线，并实现填充
        if (!dottedLineEnable) {
            // Without dashes the fill is inset on all four sides, whichever edges were drawn.
            mRect.set(offsetLength, offsetLength, width - offsetLength, height - offsetLength);
        }

        // Drawn after the lines and into the shrunk rectangle, so the fill does not paint over
        // them.
        drawBackgroud(canvas);
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public boolean isStateDisable() {
        return stateDisable;
    }

    public boolean isStateSelected() {
        return stateSelected;
    }

    public boolean isStatePressed() {
        return statePressed;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        if (null != stateSet) {
            // Only the first element is read; setState always passes a one-element array.
            curState = stateSet[0];
            invalidateSelf();
            return true;
        } else {
            Log.d(TAG, "stateSet[] is null");
            return false;
        }
    }

    @Override
    public boolean setState(final int[] stateSet) {
        // 记录当前的状态
        int[] curState = {0};
        if (null != stateSet) {

            // Each test matches one mStates entry against the whole state set, so the first entry
            // that matches wins: a view that is both disabled and pressed resolves to the disabled
            // state.
            for (int i = 0; i < stateSet.length; ++i) {

                for (int j = 0; j < mStates.length; ++j) {
                    int[] states = {mStates[j]};

                    if (StateSet.stateSetMatches(states, stateSet)) {
                        // 判断当前状态和mStates[j]相同, 则将当前状态设置为mStates[j]
                        curState[0] = mStates[j];
                        return onStateChange(curState);
                    }
                }
            }
        } else {
            Log.d(TAG, "stateSet[] is null");
        }

        // With no match, or with a null set, the state becomes 0; onStateChange still invalidates
        // and returns true.
        return onStateChange(curState);
    }

    /**
     * 设置四边是否显示虚线, 默认显示虚线
     * @param isDraw_left 左边
     * @param isDraw_Top 上边
     * @param isDraw_Right 右边
     * @param isDraw_Bottom 下边
     */
    public void setDrawDottedLine(boolean isDraw_left, boolean isDraw_Top, boolean isDraw_Right, boolean isDraw_Bottom) {
        int val1 = isDraw_left ? 0x01 : 0x00;
        int val2 = isDraw_Top ? 0x01 : 0x00;
        int val3 = isDraw_Right ? 0x01 : 0x00;
        int val4 = isDraw_Bottom ? 0x01 : 0x00;

        // Packs the flags into the mask that draw reads; top and right only gives 0b0110, which is
        // 6.
        drawLinePosition = ((val1 << 3) | (val2 << 2) | (val3 << 1) | val4);
    }

    /**
     * 控件borde是否显示虚线
     * @param enable true显示虚线
     */
    public void setDottedLineEnable(boolean enable) {
        dottedLineEnable = enable;

        // The dash pattern is rebuilt from dottedLength, so this is also how a new spacing reaches
        // the paint.
        if (enable) {
            // 绘制虚线
            float [] dotStyle = {dottedLength, dottedLength};
            final DashPathEffect dottedEffect = new DashPathEffect(dotStyle, 0);
            mPaint.setPathEffect(dottedEffect);
        } else {
            // 取消虚线
            mPaint.setPathEffect(null);
        }
    }

    /**
     * 设置虚线线条颜色
     * @param lineColor 颜色
     */
    public void setLineColor(int lineColor) {
        dottLineColor = lineColor;
    }

    /**
     * 设置虚线间隔
     * @param dottedSpace 设置虚线间隔
     */
    public void setDottedSpace(int dottedSpace) {
        space = dottedSpace;
        // Only the stored lengths change; the paint's dash pattern keeps the old spacing until
        // setDottedLineEnable(true) runs, and the new inset shows on the next draw.
        dottedLength = dottedSpace;
    }

    /**
     * 设置虚线宽度
     * @param strokeWidth 设置宽度
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        // Also widens the fill inset: a width of 3 makes offsetLength 10.
        mPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * 设置状态选项
     * @param enable 是否触发该选项
     * @param color 触发选项时填充该区域的颜色
     */
    public void setStateDisable(boolean enable, int color) {
        // This color is used only while the tracked state is the not-enabled state.
        stateDisable = enable;
        stateDisableColor = color;
    }

    /**
     * 设置状态选项
     * @param enable 是否触发该选项
     * @param color 触发选项时填充该区域的颜色
     */
    public void setStateSelected(boolean enable, int color) {
        stateSelected = enable;
        stateSelectedColor = color;
    }

    /**
     * 设置状态选项
     * @param enable 是否触发该选项
     * @param color 触发选项时填充该区域的颜色
     */
    public void setStatePressed(boolean enable, int color) {
        statePressed = enable;
        statePressedColor = color;
    }
}
