/*
 * Progress dialog that shows the custom_progressbar layout with an optional message and can
 * dismiss itself after a delay. The handler and the dismiss runnable are created on the first
 * setDismissOverTime call. dismiss removes any pending timed dismissal so it cannot fire later.
 */
package com.ixnezo.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.galmevo.airplug.R;

public class CustomProgressBarDialog extends Dialog {
    private Handler mHandler;
    private Runnable mRunner;
    private View viewGroup;

    public CustomProgressBarDialog(Context context) {
        super(context, R.style.ProgressDialog);
        initDialog();
    }

    public CustomProgressBarDialog(Context context, int theme) {
        super(context, theme);
        initDialog();
    }

    public static CustomProgressBarDialog AlphaProgressDialog(Context context) {
        return new CustomProgressBarDialog(context, R.style.ProgressDialogDim);
    }

    public static CustomProgressBarDialog DimProgressDialog(Context context) {
        return new CustomProgressBarDialog(context, R.style.ProgressDialogDim);
    }

    private void initDelayHandler() {
        // Created once; the no-argument Handler binds to the looper of the thread that first calls
        // setDismissOverTime.
        if (mHandler == null) {
            mHandler = new Handler();
            mRunner = new Runnable() {
                @Override
                public void run() {
                    CustomProgressBarDialog.this.dismiss();
                }
            };
        }
    }

    @SuppressLint("InflateParams")
    private void initDialog() {
        viewGroup = getLayoutInflater().inflate(R.layout.custom_progressbar, null);
        setContentView(viewGroup);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunner);
        }
    }

    /**
     * 延时dismiss
     *
     * @param millis 延时的毫秒
     */
    public void setDismissOverTime(int millis) {
        initDelayHandler();
        // Any earlier timer is cancelled first, so only the latest delay counts; zero or negative
        // millis just cancel it.
        mHandler.removeCallbacks(mRunner);
        if (millis > 0) {
            mHandler.postDelayed(mRunner, millis);
        }
    }

    public void setMsg(String msg) {
        // A null message leaves the current text unchanged.
        if (msg != null) {
            TextView tv = (TextView) viewGroup.findViewById(R.id.tv_progress_msg);
            tv.setText(msg);
        }
    }

}
