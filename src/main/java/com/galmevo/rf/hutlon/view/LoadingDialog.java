package com.galmevo.rf.hutlon.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A wait indicator over the whole page: a spinning circle and a line of text. One is kept per
 * page, so a later getInstance on the same page finds the one being shown and can dismiss it.
 */
public class LoadingDialog {
	private static LoadingDialog sInstance = null;

	private final Context mContext;
	private final PopupWindow mPopupWindow;
	private final TextView mTvLoading;

	private LoadingDialog(Context context) {
		mContext = context;
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		content.setBackgroundColor(0x80000000);
		content.addView(new ProgressBar(context), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mTvLoading = new TextView(context);
		mTvLoading.setTextColor(Color.WHITE);
		mTvLoading.setGravity(Gravity.CENTER);
		mTvLoading.setVisibility(View.GONE);
		content.addView(mTvLoading, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Only dismiss() takes it away: a touch outside or the back key leaves it shown.
		mPopupWindow.setOutsideTouchable(false);
	}

	/** The page's indicator; a new one when the last one belongs to another page. */
	public static synchronized LoadingDialog getInstance(Context context) {
		if (sInstance == null || sInstance.mContext != context) {
			if (sInstance != null) {
				sInstance.dismiss();
			}
			sInstance = new LoadingDialog(context);
		}
		return sInstance;
	}

	public void setLoadingTxt(int resId) {
		setLoadingTxt(mContext.getString(resId));
	}

	private void setLoadingTxt(String txt) {
		mTvLoading.setText(txt);
		mTvLoading.setVisibility(TextUtils.isEmpty(txt) ? View.GONE : View.VISIBLE);
	}

	/** Shows it over parent's window, with the text set last. */
	public void show(View parent) {
		if (parent == null || isShowing()) {
			return;
		}
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/** Shows it over parent's window with this text. */
	public void show(View parent, String txt) {
		setLoadingTxt(txt);
		show(parent);
	}

	public boolean isShowing() {
		return mPopupWindow.isShowing();
	}

	public void dismiss() {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
}
