/*
 * Builds a centered dialog in code rather than from a layout: a vertical root holds a hidden title
 * with its divider, a scrollable content column, a hidden button divider and a 48dp button row.
 * The setters fill these parts and return this, so calls can be chained. The title and button
 * dividers appear only after setTitle or a button call makes them visible. Buttons report their
 * value and text to the listener and then dismiss the dialog, while list items only report their
 * index and text. show() displays the dialog and then sizes its window to four fifths of the
 * screen width.
 */
package com.ixnezo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galmevo.airplug.R;

/**
 * 居中的对话框: 标题、消息或列表、自定义视图和最多两个按钮, 各设置方法可连写。
 */
public class CustomDialog implements CustomDialogInterface {
    /**
     * Values passed as which for the two buttons. List items pass their index, which is never
     * negative, so the two cannot clash.
     */
    public static final int BUTTON_POSITIVE = -1;
    public static final int BUTTON_NEGATIVE = -2;

    private final Context mContext;
    private final Dialog mDialog;
    private final LinearLayout mRoot;
    private final TextView mTitle;
    private final View mTitleLine;
    private final LinearLayout mContent;
    private final LinearLayout mButtons;
    private final View mButtonLine;
    /**
     * Color used for buttons added later; setBtnTextColor also recolors the buttons already added.
     */
    private int mBtnTextColor;
    /**
     * Divider drawable applied to dividers that newLine makes after it is set; while it is null,
     * dividers keep the light gray color.
     */
    private Drawable mLineDrawable;

    public CustomDialog(Context context) {
        mContext = context;
        mDialog = new Dialog(context);
        // Drops the platform title bar, so only mTitle shows a title.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBtnTextColor = context.getResources().getColor(R.color.main_color);
        int pad = dp(16);

        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setBackgroundColor(Color.WHITE);

        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setPadding(pad, pad, pad, pad);
        // The title and its divider stay hidden until setTitle is called.
        mTitle.setVisibility(View.GONE);
        mRoot.addView(mTitle);
        mTitleLine = newLine();
        mTitleLine.setVisibility(View.GONE);
        mRoot.addView(mTitleLine);

        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        // Message, list and custom views all go into this one column, so long content scrolls
        // while the button row below stays in place.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(mContent);
        mRoot.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mButtonLine = newLine();
        mButtonLine.setVisibility(View.GONE);
        mRoot.addView(mButtonLine);
        mButtons = new LinearLayout(context);
        mButtons.setOrientation(LinearLayout.HORIZONTAL);
        mRoot.addView(mButtons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        mDialog.setContentView(mRoot);
        if (mDialog.getWindow() != null) {
            // A transparent window background leaves only the white root visible, without the
            // default dialog frame.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel: at density 2.625, 16dp gives 42.0 +
     * 0.5, which truncates to 42 px.
     */
    private int dp(float v) {
        return (int) (v * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    private View newLine() {
        View line = new View(mContext);
        line.setBackgroundColor(Color.LTGRAY);
        if (mLineDrawable != null) {
            // When a drawable is set, it replaces the gray color, so lines made after
            // setDialogLineColor match the two fixed dividers.
            line.setBackgroundDrawable(mLineDrawable);
        }
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    public CustomDialog setTitle(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        mTitleLine.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialog setTitleLineVisible(boolean visible) {
        mTitleLine.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Each call appends another text view below what the content column already holds; it does not
     * replace an earlier message.
     */
    public CustomDialog setMessage(String message) {
        TextView tv = new TextView(mContext);
        tv.setText(message);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(Color.DKGRAY);
        int pad = dp(16);
        tv.setPadding(pad, pad, pad, pad);
        mContent.addView(tv);
        return this;
    }

    public CustomDialog setView(View view) {
        mContent.addView(view);
        return this;
    }

    /** 列表项, 点击时回调其位置和文字 */
    public CustomDialog setItems(CharSequence[] items, final OnClickListener listener) {
        if (items == null) {
            return this;
        }
        // Each item is 48dp tall. A divider goes only between neighbours, so three items get two
        // dividers.
        for (int i = 0; i < items.length; i++) {
            final int which = i;
            final TextView tv = new TextView(mContext);
            tv.setText(items[i]);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTextColor(Color.BLACK);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setPadding(dp(16), 0, dp(16), 0);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the item's index and its current text. The dialog stays open,
                        // unlike after a button click.
                        listener.onClick(CustomDialog.this, which, tv.getText());
                    }
                }
            });
            mContent.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
            if (i < items.length - 1) {
                mContent.addView(newLine());
            }
        }
        return this;
    }

    public CustomDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public CustomDialog setBtnTextColor(int color) {
        mBtnTextColor = color;
        // Recolors every text child of the button row, so it does not matter whether this is
        // called before or after the buttons are added.
        for (int i = 0; i < mButtons.getChildCount(); i++) {
            if (mButtons.getChildAt(i) instanceof TextView) {
                ((TextView) mButtons.getChildAt(i)).setTextColor(color);
            }
        }
        return this;
    }

    /** 分隔线的图片 */
    public CustomDialog setDialogLineColor(Drawable drawable) {
        mLineDrawable = drawable;
        // Only the two fixed dividers are updated here; list dividers already added keep their
        // background.
        mTitleLine.setBackgroundDrawable(drawable);
        mButtonLine.setBackgroundDrawable(drawable);
        return this;
    }

    /** 点击正按钮: 回调后关闭对话框 */
    public CustomDialog setPositiveButton(String text, OnClickListener listener) {
        addButton(text, BUTTON_POSITIVE, listener);
        return this;
    }

    /** 点击负按钮: 回调后关闭对话框, 负按钮排在左边 */
    public CustomDialog setNegativeButton(String text, OnClickListener listener) {
        addButton(text, BUTTON_NEGATIVE, listener);
        return this;
    }

    private void addButton(final String text, final int which, final OnClickListener listener) {
        TextView btn = new TextView(mContext);
        btn.setText(text);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btn.setTextColor(mBtnTextColor);
        btn.setGravity(Gravity.CENTER);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener runs before dismiss, and dismiss still runs when the listener
                    // is null.
                    listener.onClick(CustomDialog.this, which, text);
                }
                dismiss();
            }
        });
        // Zero width with weight 1 splits the row equally, so two buttons get half each.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // Negative buttons go to index 0 and positive ones are appended, so the negative button
        // ends up on the left whichever is set first.
        if (which == BUTTON_NEGATIVE) {
            mButtons.addView(btn, 0, lp);
        } else {
            mButtons.addView(btn, lp);
        }
        // Adding any button makes the divider above the row visible.
        mButtonLine.setVisibility(View.VISIBLE);
    }

    public CustomDialog show() {
        mDialog.show();
        if (mDialog.getWindow() != null) {
            // The window is sized after show: its width is 80% of the screen, so a 1080 px screen
            // gives an 864 px window, and its height wraps the content.
            mDialog.getWindow().setLayout(mContext.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    @Override
    public void dismiss() {
        // Guarded by isShowing, so calling it on a dialog that is not showing does nothing.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
