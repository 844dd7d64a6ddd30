/*
 * Draws thin divider lines over a RecyclerView's visible children, a bottom line under each child
 * and a right-hand line beside it, unless the child's BaseHolder draws its own decoration. While
 * looping over the children it keeps the current holder and the next one, using the next holder's
 * type to choose between a full-width and an indented bottom line. Stroke width, colour and indent
 * come from the constructor and can be changed later through the setters.
 */
package com.galmevo.base.api.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.wukit.tools.system.SysUtils;

public class DevSettingItemDecoration extends RecyclerView.ItemDecoration {
    private static final float DEF_DECORATION_WIDTH = 0.5f;
    protected Paint mPaint;
    private float mSpace;

    private int mLineColor = ThemeManager.getColor(R.color.comm_black_20);
    private int mLeftPadding = 0;

    public DevSettingItemDecoration(@NonNull Context context) {
        this(context, DEF_DECORATION_WIDTH);
    }

    /**
     * The width is in dp; mSpace is half the pixel stroke, so if dp2px turns 0.5 dp into 1 px the
     * line is centred 0.5 px below the child's edge and sits fully outside it.
     */
    public DevSettingItemDecoration(@NonNull Context context, float width) {
        float pxWidth = SysUtils.Dimen.dp2px(context, width);
        mSpace = pxWidth / 2;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(pxWidth);
        mPaint.setColor(mLineColor);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mLeftPadding = ThemeManager.getDimens(R.dimen.fmwk_dimen_15);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // 获取子view个数
        int childCount = parent.getChildCount();
        // 绘制线条
        BaseHolder lastHld = null;
        // 下一个子view的holder, 最后一项时保留当前项的holder
        BaseHolder curHld = null;

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            if (lastHld == null) {
                lastHld = (BaseHolder) parent.getChildViewHolder(child);
            }

            if (i+1 < childCount) {
                curHld = (BaseHolder) parent.getChildViewHolder(parent.getChildAt(i+1));
            }

            int childBot = child.getBottom();
            int childRig = child.getRight();

            // When the next row is a SimpleTextHolder the default lines are drawn and
            // drawDecoration is not called; otherwise the lines are drawn only when drawDecoration
            // returns false.
            if (curHld instanceof SimpleTextData.SimpleTextHolder ||
                    !lastHld.drawDecoration(c, parent, i, mPaint)) {
                // 画底部横线
                if (childBot < parent.getHeight()) {
                    int childLeft = child.getLeft();
                    int childRight = child.getRight();

                    // Full-width lines border text rows and close the last visible child; lines
                    // between ordinary rows start mLeftPadding pixels in.
                    if (lastHld instanceof SimpleTextData.SimpleTextHolder  ||
                            curHld instanceof SimpleTextData.SimpleTextHolder || i == childCount - 1) {
                        c.drawLine(childLeft, childBot + mSpace, childRight, childBot + mSpace,
                                mPaint);
                    } else {
                        c.drawLine(childLeft + mLeftPadding, childBot + mSpace,
                                childRight, childBot + mSpace, mPaint);
                    }
                }

                // 画右侧竖线
                if (childRig < parent.getWidth()) {
                    c.drawLine(childRig + mSpace, child.getTop(), childRig + mSpace,
                            child.getBottom(), mPaint);
                }
            }

            // The next child's holder becomes the current one for the following pass.
            lastHld = curHld;
        }
    }

    public void setLeftPadding(@DimenRes int dimensRes) {
        mLeftPadding = ThemeManager.getDimens(dimensRes);
    }

    public void setLineColor(@ColorRes int colorRes) {
        mLineColor = ThemeManager.getColor(colorRes);
        mPaint.setColor(mLineColor);
    }

    /**
     * Changes only the offset from the child's edge, not the stroke width.
     */
    public void setSpace(int space) {
        mSpace = space;
    }

}
