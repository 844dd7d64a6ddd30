/*
 * Keeps a root view's bottom padding equal to the soft keyboard height, recalculated on every
 * global layout pass. newInstance registers the listener at once, and resetInstance removes it
 * again; it accepts null. The root view's context must be an Activity, because it is cast to one
 * to read the display size.
 */
package com.galmevo.base.ui;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public final class SoftInputHelper {

    private Point mScreenRect = new Point();
    private View mRootView;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    private SoftInputHelper(View rootView) {
        mRootView = rootView;
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ((Activity) mRootView.getContext()).getWindowManager().getDefaultDisplay().getSize(mScreenRect);
                Rect visibleRect = new Rect();
                mRootView.getWindowVisibleDisplayFrame(visibleRect);
                // Keyboard height is the screen height minus the bottom of the visible frame, for
                // example 1920 - 1100 = 820.
                notifyKeyboardHeightChanged(mScreenRect.y - visibleRect.bottom);
            }
        };
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    static SoftInputHelper newInstance(View rootView) {
        return new SoftInputHelper(rootView);
    }

    private void notifyKeyboardHeightChanged(int height) {
        Rect visibleRect = new Rect();
        mRootView.getGlobalVisibleRect(visibleRect);
        // Subtracts the screen space below the root view. With a root bottom of 1800 on a 1920
        // display, 820 becomes 700; the result is clamped at 0.
        height -= ((Activity)mRootView.getContext()).getWindowManager().getDefaultDisplay().getHeight() - visibleRect.bottom;
        mRootView.setPadding(mRootView.getPaddingLeft(), mRootView.getPaddingTop(), mRootView.getPaddingRight(), Math.max(0, height));
    }

    private void reset() {
        // Below API 16 the listener is never removed and stays attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && mRootView != null && mGlobalLayoutListener != null)
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    static void resetInstance(SoftInputHelper sf) {
        if (sf != null) sf.reset();
    }
}
