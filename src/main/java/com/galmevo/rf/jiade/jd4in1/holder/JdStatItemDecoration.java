/*
 * Gives every list item an 8-pixel margin on all four sides, so neighbouring items sit 16 pixels
 * apart.
 */
package com.galmevo.rf.jiade.jd4in1.holder;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * @ClassName JdStatItemDecoration
 * @Brief 加德传感器状态列表 Holder 间隔
 */

public class JdStatItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(8, 8, 8, 8);
    }

}
