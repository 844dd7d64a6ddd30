/*
 * Shows a centred horizontal row of dot images, with the dot at the current index in the selected
 * style. updateIndicatorDots grows or shrinks the row at its end, keeping the created ImageViews
 * in mCacheDots alongside the layout's children. It then reapplies the last selection through
 * onPageSelected.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class CustomPageIndicator extends LinearLayout {
    private List<ImageView> mCacheDots = new ArrayList<>();
    /**
     * Holds the last highlighted index, used to restore the highlight after the dot count changes.
     */
    private int mCurrentIndex = 0;

    public CustomPageIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
    }

    public CustomPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
    }

    public void onPageSelected(int position) {
        final int count = getChildCount();
        if (count <= 0) {
            return;
        }
        // Positions wrap by the child count, so with 3 dots position 7 selects dot 1; every child
        // is cast to ImageView, so only dots belong in this layout.
        final int index = position % count;
        for (int i = 0; i < count; i++) {
            ImageView view = (ImageView) getChildAt(i);
            if (view == null) {
                continue;
            }
            if(i == index) {
                view.setImageResource(R.drawable.bsvw_shape_dot_selected);
                mCurrentIndex = index;
            } else {
                view.setImageResource(R.drawable.bsvw_shape_dot_unselected);
            }

        }
    }

    /** 更新显示的小圆点个数 */
    public void updateIndicatorDots(int count) {
        int cacheSize = mCacheDots.size();

        if (count > cacheSize) {
            // New dots get the same margin on all four sides and start in the unselected style.
            int dotMargin = ThemeManager.getDimens(R.dimen.fmwk_dimen_3);
            for (int i = cacheSize; i < count; i++) {
                ImageView imgDot = new ImageView(this.getContext());
                imgDot.setImageResource(R.drawable.bsvw_shape_dot_unselected);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                params.setMargins(dotMargin, dotMargin, dotMargin, dotMargin);
                imgDot.setLayoutParams(params);
                mCacheDots.add(imgDot);
                addView(imgDot);
            }
        } else if (count < cacheSize) {
            // Dots are removed from the end, walking backwards so each remove(i) index is still
            // valid.
            for (int i = cacheSize - 1; i >= count; i--) {
                ImageView view = mCacheDots.remove(i);
                removeView(view);
            }
        } else {
            // An unchanged count returns without refreshing the selection.
            return;
        }

        // The saved index is wrapped by the new count: with mCurrentIndex 4 and 3 dots, dot 1 is
        // selected; with no dots left, onPageSelected returns at once.
        onPageSelected(mCurrentIndex);
    }
}
