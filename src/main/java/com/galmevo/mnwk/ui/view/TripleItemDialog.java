/*
 * Shows a dialog with a title, a message and three buttons, and reports which button was pressed
 * as an index from 0 to 2. Callers build it with buildItemDialog, then set the title, message,
 * button labels and listener. These setters only store values; getContentView applies them when it
 * inflates the layout, so they must be called before that runs for the text to appear. onClick
 * maps the button ID to its index and forwards the index, with the dialog itself, to the listener.
 */
package com.galmevo.mnwk.ui.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mnwk.R;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;

public class TripleItemDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final int SF_ITEM_IDX0 = 0;
    public static final int SF_ITEM_IDX1 = 1;
    public static final int SF_ITEM_IDX2 = 2;

    private String mTitle = "";
    private String mMsg = "";
    private TextView mTvTitle;
    private TextView mTvMsg;
    private Button mBtnItem0;
    private Button mBtnItem1;
    private Button mBtnItem2;
    /**
     * String resource IDs for the three buttons, indexed by the SF_ITEM_IDX constants; null keeps
     * the layout's own labels.
     */
    private int[] mBtnItemStrs;
    private TripleItemClickListener mItemClickListener;

    public static TripleItemDialog buildItemDialog() {
        return new TripleItemDialog();
    }

    @Override
    protected boolean initArguments(@NonNull Bundle bundle) {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.mnwk_dialog_simple_triple_action, container, false);
        mTvTitle = (TextView) view.findViewById(R.id.dialog_tv_title);
        mTvMsg = (TextView) view.findViewById(R.id.dialog_tv_msg);
        mBtnItem0 = (Button) view.findViewById(R.id.dialog_item_btn0);
        mBtnItem1 = (Button) view.findViewById(R.id.dialog_item_btn1);
        mBtnItem2 = (Button) view.findViewById(R.id.dialog_item_btn2);
        mBtnItem0.setOnClickListener(this);
        mBtnItem1.setOnClickListener(this);
        mBtnItem2.setOnClickListener(this);
        // setItemText only ever stores an array of exactly three entries, so indexes 0 to 2 are
        // always in range here.
        if (mBtnItemStrs != null) {
            mBtnItem0.setText(mBtnItemStrs[SF_ITEM_IDX0]);
            mBtnItem1.setText(mBtnItemStrs[SF_ITEM_IDX1]);
            mBtnItem2.setText(mBtnItemStrs[SF_ITEM_IDX2]);
        }
        mTvTitle.setText(mTitle);
        mTvMsg.setText(mMsg);
        return view;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        int index = 0;
        // Without a listener, clicks do nothing. A view whose ID matches none of the three buttons
        // is also ignored rather than reported as index 0.
        if (mItemClickListener == null) {
            return;
        }
        if (viewId == R.id.dialog_item_btn0) {
            index = SF_ITEM_IDX0;
        } else if (viewId == R.id.dialog_item_btn1) {
            index = SF_ITEM_IDX1;
        } else if (viewId == R.id.dialog_item_btn2) {
            index = SF_ITEM_IDX2;
        } else {
            return;
        }
        mItemClickListener.itemClickListener(this, index);
    }

    public void setItemClickListener(TripleItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setItemText(int... strResIds) {
        // Null or any other length is ignored and the earlier labels stay. The caller's array
        // reference is kept as is, not copied.
        if (strResIds != null && strResIds.length == 3) {
            mBtnItemStrs = strResIds;
        }
    }

    public void setMsg(@StringRes int strId) {
        // The resource is resolved to text now, at call time, through ThemeManager.
        mMsg = ThemeManager.getString(strId);
    }

    public void setMsg(@NonNull String msg) {
        mMsg = msg;
    }

    @Override
    public void setTitle(@StringRes int strId) {
        mTitle = ThemeManager.getString(strId);
    }

    @Override
    public void setTitle(@NonNull String title) {
        mTitle = title;
    }

    public interface TripleItemClickListener {
        void itemClickListener(TripleItemDialog dialog, int index);
    }
}
