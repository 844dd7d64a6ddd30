/*
 * Spaces and optionally divides the rows of a RecyclerView. getItemOffsets pads each item by the
 * same amount on all four sides, and onDrawOver hands line drawing to SimpleItemDecoration only
 * when a line color is set.
 */
package com.galmevo.rf.irt.holder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.view.recyview.SimpleItemDecoration;

/**
 * Description: 红外学习列表分割线
 *
 */
public class IrtListItemDecoration extends SimpleItemDecoration {
    /**
     * Spacing in pixels; it stays 0, which means no padding, until setItemSpace is called.
     */
    private int mItemSpace = 0;


    public IrtListItemDecoration(@NonNull Context context, float lineWidth) {
        super(context, lineWidth);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mItemSpace, mItemSpace, mItemSpace, mItemSpace);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mLineColor != 0) {
            super.onDrawOver(c, parent, state);
        }
    }

    /**
     * 设置item间距
     *
     * @param spaceDp 间距, 默认单位: dp
     */
    public void setItemSpace(int spaceDp) {
        // The value is converted once here, so getItemOffsets uses the stored pixel value without
        // converting it for each item.
        mItemSpace = ScreenUtil.dp2px(CLibApplication.getAppContext(), spaceDp);
    }
}
