/*
 * Shows a tips dialog with a message, positive and negative buttons and a cancel button. The
 * positive and negative buttons run their optional listeners, and then the dialog is dismissed.
 * Cancel dismisses the dialog without running any callback. The message can be set before or after
 * the view exists, because it is stored and applied once the text view is bound.
 */
package com.galmevo.view.dialog.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.R;

/**
 * 日常的提示对话框, 点击按钮后默认消失
 */
public class DailyTipsDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    // 消息文本
    private String mMsg;
    // 根布局
    private View mRoot;
    // 文本视图
    private TextView mTvMsg;
    // 正向, 否定按钮
    private Button mBtnPriv, mBtnNegat;
    // 正向, 否定点击事件
    private View.OnClickListener mPrivClick, mNegatvClick;

    /**
     * The bundle is empty and initArguments accepts it, so all content comes from the setters.
     */
    static DailyTipsDialogFragment newInstance() {
        DailyTipsDialogFragment fragment = new DailyTipsDialogFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        mRoot = inflater.inflate(R.layout.bsvw_dialog_fragment_tips, container, false);
        mTvMsg = (TextView) mRoot.findViewById(R.id.tv_msg);
        mBtnPriv = (Button) mRoot.findViewById(R.id.btn_priv);
        mBtnNegat = (Button) mRoot.findViewById(R.id.btn_negat);
        mRoot.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消按钮直接调用 dismiss
                dismiss();
            }
        });

        mBtnNegat.setOnClickListener(this);
        mBtnPriv.setOnClickListener(this);
        // 设置消息
        setMsg();
        return mRoot;
    }

    @Override
    protected boolean initArguments(@NonNull Bundle arguments) {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnPriv) {
            if (mPrivClick != null)
                mPrivClick.onClick(v);
        } else if (v == mBtnNegat) {
            if (mNegatvClick != null)
                mNegatvClick.onClick(v);
        }
        // Runs after every click, so the callback sees the dialog still showing.
        dismiss();
    }

    /**
     * 设置提示消息
     */
    public void setMessage(String msg) {
        mMsg = msg;
        setMsg();
    }

    private void setMsg() {
        // Before getContentView the view is null, so the message is only stored; a null message
        // shows as empty text.
        if (mTvMsg != null) {
            mTvMsg.setText(mMsg == null ? "" : mMsg);
        }
    }

    /**
     * 否定按钮点击事件, 点击取消按钮后消失但是不回调此处设置的事件
     */
    public void setNegatvClick(View.OnClickListener negatvClick) {
        mNegatvClick = negatvClick;
    }

    /**
     * 正向按钮点击事件
     */
    public void setPositvClick(View.OnClickListener positvClick) {
        mPrivClick = positvClick;
    }
}
