/*
 * Gives every RecyclerView item the same margin on all four sides. The margin is set in dp through
 * setItemSpace, stored in pixels, and stays 0 until setItemSpace is called.
 */
package com.galmevo.irrt.ui.holder;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 列表Itme分割类
 *
 */

public class IrtListItemDecoration extends RecyclerView.ItemDecoration {

    private int mItemSpace = 0;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mItemSpace, mItemSpace, mItemSpace, mItemSpace);
    }

    /**
     * Converts dp to px once here, so getItemOffsets can apply the stored value directly.
     */
    public void setItemSpace(int itemSpace) {
        mItemSpace = SysUtils.Dimen.dp2px(itemSpace);
    }
}
