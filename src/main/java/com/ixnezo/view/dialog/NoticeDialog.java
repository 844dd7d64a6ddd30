/*
 * A confirmation dialog with an optional title, a message and a sure button, plus a cancel button
 * that appears only when showCancle() was called. The setters only store values in fields. show()
 * inflates the layout, binds the views and applies those values each time it runs, so configure
 * the dialog before calling show(). Each click goes through onClick, which runs the matching
 * listener and then dismisses the dialog.
 */
package com.ixnezo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmevo.airplug.R;

public class NoticeDialog extends Dialog implements android.view.View.OnClickListener
{
	private TextView Content;
	private TextView btnCancle;
	private TextView btnSure;
	private OnCateGoryListener onBirthListener;
	private OnCateGoryListener onCancleListener;
	/**
	 * Stays false unless showCancle() is called; show() then reveals the cancel button and the
	 * middle divider, and otherwise hides both.
	 */
	private boolean showCancle = false;
	private String title;
	private String label;
	private TextView mTitle;
	/**
	 * Color resource id; zero, the default, means show() keeps the title color from the layout.
	 */
	private int mTitleColor;
	/**
	 * Passed to setCanceledOnTouchOutside in show(), so a change after show() applies only on the
	 * next show().
	 */
	private boolean outSideTouchable = true;
	private View mMiddleLine;
	private String sureText;
	
	public NoticeDialog(Context paramContext)
	{
		super(paramContext, R.style.dialog_notice_style);
	}
	
	public NoticeDialog(Context paramContext, String title, String content)
	{
		super(paramContext, R.style.dialog_notice_style);
		this.title = title;
		this.label = content;
	}
	
	@Override
	public void onClick(View v)
	{
		// Sure runs its listener and cancel runs its own, each only when set; the dialog is
		// dismissed after either.
		if (v == this.btnSure)
		{
			if (this.onBirthListener != null)
				this.onBirthListener.onClick();
		}
		else if (v == this.btnCancle)
		{
			if (this.onCancleListener != null)
				this.onCancleListener.onClick();
			dismiss();
		}
		else
		{
			dismiss();
		}
		this.dismiss();
	}
	
	@Override
	protected void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
	}
	
	public void setBirthdayListener(
			OnCateGoryListener onBirthdayListenerLinstener)
	{
		this.onBirthListener = onBirthdayListenerLinstener;
	}
	
	public void setCancleListener(OnCateGoryListener onCateGoryListenerLinstener)
	{
		this.onCancleListener = onCateGoryListenerLinstener;
	}
	
	public void setOutSideTouchable(boolean outSideTouchable)
	{
		this.outSideTouchable = outSideTouchable;
	}
	
	public void setSureText(String text)
	{
		this.sureText = text;
	}
	
	public void setTitleColor(@ColorRes int color)
	{
		mTitleColor = color;
	}
	
	public void show()
	{
		setContentView(R.layout.bsvw_layout_notice_dialog);
		Content = (TextView) findViewById(R.id.tv_notice_content);
		mTitle = (TextView) findViewById(R.id.tv_notice_title);
		btnCancle = (TextView) findViewById(R.id.btn_myinfo_cancle);
		mMiddleLine = findViewById(R.id.btn_middle_line);
		btnSure = (TextView) findViewById(R.id.btn_myinfo_sure);
		this.btnSure.setOnClickListener(this);
		this.btnCancle.setOnClickListener(this);
		// A null or empty title hides the title view entirely instead of leaving a blank row.
		if (!TextUtils.isEmpty(title))
			mTitle.setText(title);
		else
			mTitle.setVisibility(View.GONE);
		
		if (mTitleColor != 0x00)
			mTitle.setTextColor(getContext().getResources().getColor(
					mTitleColor));
		
		// Without a sureText the button keeps the text from the layout.
		if (!TextUtils.isEmpty(sureText))
			btnSure.setText(sureText);
		
		if (!TextUtils.isEmpty(label))
			Content.setText(label);
		if (showCancle)
		{
			mMiddleLine.setVisibility(View.VISIBLE);
			btnCancle.setVisibility(View.VISIBLE);
		}
		else
		{
			mMiddleLine.setVisibility(View.GONE);
			btnCancle.setVisibility(View.GONE);
		}
		
		setCanceledOnTouchOutside(outSideTouchable);
		super.show();
	}
	
	public void showCancle()
	{
		showCancle = true;
	}
	
	public interface OnCateGoryListener
	{
		public void onClick();
	}
}
