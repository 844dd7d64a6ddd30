/*
 * Shows a progress dialog with an optional message, wraps the window to its content and can
 * dismiss itself after a delay. The two factory methods pick the default or the dim style.
 * setDismissOverTime creates the Handler and Runnable on first use and schedules the dismissal.
 * dismiss removes any pending dismissal, so a manual close leaves no callback queued.
 */
package com.galmevo.view.dialog.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galmevo.base.R;

public class ProgressBarTextDialog extends Dialog {
    private View viewGroup;
    private Handler mHandler;
    private Runnable mRunner;

    public ProgressBarTextDialog(Context context) {
        super(context, R.style.bsvw_progress_bar_dialog);
        initDialog();
    }

    public ProgressBarTextDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initDialog();
    }

    public static ProgressBarTextDialog AlphaProgressDialog(Context context) {
        return new ProgressBarTextDialog(context);
    }

    public static ProgressBarTextDialog DimProgressDialog(Context context) {
        return new ProgressBarTextDialog(context, R.style.bsvw_dim_progress_bar_dialog);
    }

    /**
     * Created lazily on the first call only; the no-argument Handler binds to the looper of the
     * thread that makes that call.
     */
    private void initDelayHandler() {
        if (null == mHandler) {
            mHandler = new Handler();
            mRunner = new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            };
        }
    }

    @SuppressLint("InflateParams")
    private void initDialog(){
        // Inflated without a parent because none exists before setContentView, which the lint
        // suppression acknowledges.
        viewGroup = getLayoutInflater().inflate(R.layout.bsvw_dialog_progress_center, null);
        setContentView(viewGroup);

        Window window =  getWindow();
        if(null != window) {
            WindowManager.LayoutParams params = window.getAttributes();

            // 设置窗口的尺寸
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(params);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // mHandler stays null until setDismissOverTime is first called.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunner);
        }
    }

    /**
     * 指定时间自动取消
     * @param ms 单位 ms
     */
    public void setDismissOverTime(int ms) {
        initDelayHandler();
        // Removing the earlier callback restarts the timer: calling with 3000 and then with 1000
        // leaves only the 1000 ms dismissal.
        mHandler.removeCallbacks(mRunner);

        // Zero or a negative value only cancels a pending auto-dismiss.
        if (ms > 0) {
            mHandler.postDelayed(mRunner, ms);
        }
    }

    public void setMsg(String msg) {
        // A null message keeps the text that is already shown.
        if (null != msg) {
            TextView textMsg = (TextView) viewGroup.findViewById(R.id.tv_progress_msg);
            textMsg.setText(msg);
        }
    }
}
