/*
 * Builds a bottom-anchored dialog entirely in code: a white panel with an optional title and a
 * scrollable column of item rows, and a separate cancel row below it. setStripTitle and setItems
 * fill the panel after construction. setItems reads the title's visibility to decide whether the
 * first item gets a divider, so set the title first. Item taps go to the listener from
 * setOnClickListener, or close the dialog when none is set.
 */
package com.ixnezo.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galmevo.airplug.R;

/**
 * 底部弹出的选项条: 可带标题, 每项一行(可各自设颜色), 最下面是取消按钮。
 */
public class StripDialog extends Dialog {

    /** 点击选项 */
    public interface ItemOnClickListener {
        void onItemClick(StripDialog dialog, String text, int position);
    }

    private final LinearLayout mItemsView;
    private final TextView mTitleView;
    private final TextView mCancelView;
    /**
     * Null means item taps just dismiss the dialog. When set, the listener decides whether to
     * close it.
     */
    private ItemOnClickListener mListener;

    public StripDialog(Context context) {
        this(context, true);
    }

    /**
     * @param showCancel 是否显示取消按钮
     */
    public StripDialog(Context context, boolean showCancel) {
        super(context, R.style.bsvw_strip_dialog);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int margin = dp(8);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(margin, margin, margin, margin);

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // Hidden until setStripTitle receives non-empty text. Its 40dp height is fixed.
        mTitleView = newRow(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mTitleView.setTextColor(Color.GRAY);
        mTitleView.setVisibility(View.GONE);
        list.addView(mTitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40)));
        mItemsView = new LinearLayout(context);
        mItemsView.setOrientation(LinearLayout.VERTICAL);
        // The ScrollView lets a long item list scroll inside the panel instead of pushing the
        // cancel row off screen.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(mItemsView);
        list.addView(scroll);
        root.addView(list);

        mCancelView = newRow(context);
        mCancelView.setText(android.R.string.cancel);
        mCancelView.setBackgroundColor(Color.WHITE);
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel rather than dismiss, so a cancel listener on the dialog is notified,
                // as with a tap outside.
                cancel();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        lp.topMargin = margin;
        root.addView(mCancelView, lp);
        mCancelView.setVisibility(showCancel ? View.VISIBLE : View.GONE);

        setContentView(root);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Bottom gravity with full width and wrapped height anchors the panel to the screen's
            // bottom edge. The transparent background lets the root's 8dp padding show as a gap.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private int dp(float v) {
        // Rounds to the nearest pixel. At density 1.5, 8dp gives 12.5 and becomes 12, and 48dp
        // gives exactly 72.
        return (int) (v * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private TextView newRow(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(context.getResources().getColor(R.color.strip_text));
        return tv;
    }

    /** 选项上方的标题 */
    public void setStripTitle(String title) {
        mTitleView.setText(title);
        // Null or empty text hides the title row, so its 40dp does not take space.
        mTitleView.setVisibility(title != null && title.length() > 0 ? View.VISIBLE : View.GONE);
    }

    public void setItems(String[] items) {
        setItems(items, null);
    }

    /**
     * @param colors 各项文字的颜色, 为null时用默认颜色
     */
    public void setItems(String[] items, int[] colors) {
        // Each call replaces all previous rows. A null array leaves the list empty.
        mItemsView.removeAllViews();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            // Adds a 1px divider above every item except the first. The first also gets one when
            // the title is showing, to separate it from the title.
            if (i > 0 || mTitleView.getVisibility() == View.VISIBLE) {
                View line = new View(getContext());
                line.setBackgroundColor(0x1A000000);
                mItemsView.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            final int position = i;
            final String text = items[i];
            TextView row = newRow(getContext());
            row.setText(text);
            // A colors array shorter than items leaves the remaining rows in the default
            // strip_text color.
            if (colors != null && colors.length > i) {
                row.setTextColor(colors[i]);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(StripDialog.this, text, position);
                    } else {
                        dismiss();
                    }
                }
            });
            mItemsView.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        }
    }

    public void setOnClickListener(ItemOnClickListener listener) {
        mListener = listener;
    }

    /** 取消按钮的文字颜色 */
    public void setCancelButtonTextColor(int color) {
        mCancelView.setTextColor(color);
    }
}
