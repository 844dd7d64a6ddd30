/*
 * Progress dialog sized to wrap its content, with an optional message and an optional timer that
 * dismisses it automatically. Its two factories choose the default style or a dimmed style. The
 * timer's Handler is created lazily, and dismiss cancels any pending timeout.
 */
package com.galmevo.view.custom;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galmevo.base.R;

public class CustomProgressBarDialog extends Dialog {

	private View viewGroup;
	private Runnable mRunner;
	private Handler mHandler;

	public CustomProgressBarDialog(Context context) {
		super(context, R.style.bsvw_progress_bar_dialog);
		initDialog();
	}

	public CustomProgressBarDialog(Context context, int theme) {
		super(context, theme);
		initDialog();
	}

	/**
	 * Uses the default bsvw_progress_bar_dialog style.
	 */
	public static CustomProgressBarDialog AlphaProgressDialog(Context context) {
		return new CustomProgressBarDialog(context);
	}

	public static CustomProgressBarDialog DimProgressDialog(Context context) {
		return new CustomProgressBarDialog(context, R.style.bsvw_dim_progress_bar_dialog);
	}

	/**
	 * Created only on first use; the Handler binds to the looper of the thread that calls
	 * setDismissOverTime.
	 */
	private void initDelayHandler() {
		if (mHandler == null) {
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
	private void initDialog() {
		// Inflated once here; setMsg later looks up the message view inside it.
		viewGroup = getLayoutInflater().inflate(R.layout.bsvw_dialog_custom_progressbar, null);
		setContentView(viewGroup);
		final Window window = getWindow();
		if (window != null) {
			final WindowManager.LayoutParams params = window.getAttributes();
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Drops a pending timeout so it cannot run after a manual dismiss.
		if (mHandler != null) {
			mHandler.removeCallbacks(mRunner);
		}
	}

	/**
	 * 设置自动超时取消
	 * <p>
	 * 当{@code timeout}值小于等于0时，清除之前设置的所有超时取消。
	 * @param timeout 超时取消的时间，单位毫秒
	 */
	public void setDismissOverTime(int timeout) {
		initDelayHandler();
		// Any earlier timeout is cleared first, so only the latest call's delay applies.
		mHandler.removeCallbacks(mRunner);
		if (timeout > 0) {
			mHandler.postDelayed(mRunner, timeout);
		}
	}

	public void setMsg(String msg) {
		// A null message leaves the current text unchanged.
		if (msg != null) {
			TextView tvMsg = (TextView) viewGroup.findViewById(R.id.tv_progress_msg);
			tvMsg.setText(msg);
		}
	}

}
