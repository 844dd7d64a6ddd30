/*
 * Item decoration that puts one equal gap on all four sides of every item, given in dp and
 * converted to pixels once at construction.
 */
package com.galmevo.view.recyview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 助手适配器的通用间隔
 */
public class SimpleSpaceDecoration extends RecyclerView.ItemDecoration {
    private int mSpace;

    /**
     * 创建通用间隔
     *
     * @param space 统一间隔, 单位dp
     */
    public SimpleSpaceDecoration(int space) {
        mSpace = SysUtils.Dimen.dp2px(space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each item gets the gap on every side, so two neighbours end up 2 × mSpace apart; for
        // example, 8 dp gives 16 dp between items.
        outRect.set(mSpace, mSpace, mSpace, mSpace);
    }
}
