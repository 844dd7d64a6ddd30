/*
 * Gives every RecyclerView item the same margin on all four sides, using the theme dimension
 * fmwk_dimen_4 read once when the decoration is created, so neighbouring items sit two margins
 * apart.
 */
package com.galmevo.mul4.ui.holder;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mul4.R;

public class Mul4StatItemDecoration extends RecyclerView.ItemDecoration {

    private int mRect;

    public Mul4StatItemDecoration() {
        mRect = ThemeManager.getDimens(R.dimen.fmwk_dimen_4);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mRect, mRect, mRect, mRect);
    }
}
