/*
 * A dialog with a title, a message and three buttons that reports which button was pressed as
 * index 0, 1 or 2. The layout is inflated and the buttons are wired in the constructor, so the
 * text setters can be called before show(). The dialog never dismisses itself on a click; the
 * listener receives the dialog so that it can dismiss it.
 */
package com.ixnezo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.airplug.R;

public class SimpleTripleItemDialog extends Dialog implements View.OnClickListener
{
	public static final int SF_ITEM_IDX0 = 0x00;
	public static final int SF_ITEM_IDX1 = 0x01;
	public static final int SF_ITEM_IDX2 = 0x02;
	
	private TextView mTvTitle;
	private TextView mTvMsg;
	private Button mBtnItem0;
	private Button mBtnItem1;
	private Button mBtnItem2;
	
	private TripleItemClickListener mItemClickListener;
	
	public SimpleTripleItemDialog(@NonNull Context context)
	{
		this(context, R.style.SimpleDialog);
	}
	
	public SimpleTripleItemDialog(@NonNull Context context, int themeResId)
	{
		super(context, themeResId);
		setContentView(R.layout.dialog_simple_triple_action);
		mTvTitle = (TextView) findViewById(R.id.dialog_tv_title);
		mTvMsg = (TextView) findViewById(R.id.dialog_tv_msg);
		mBtnItem0 = (Button) findViewById(R.id.dialog_item_btn0);
		mBtnItem1 = (Button) findViewById(R.id.dialog_item_btn1);
		mBtnItem2 = (Button) findViewById(R.id.dialog_item_btn2);
		
		mBtnItem0.setOnClickListener(this);
		mBtnItem1.setOnClickListener(this);
		mBtnItem2.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		// With no listener set, a click does nothing and the dialog stays open.
		if (null == mItemClickListener)
		{
			return;
		}
		if (id == R.id.dialog_item_btn0)
		{
			mItemClickListener.itemClickListener(this, SF_ITEM_IDX0);
		}
		else if (id == R.id.dialog_item_btn1)
		{
			mItemClickListener.itemClickListener(this, SF_ITEM_IDX1);
		}
		else if (id == R.id.dialog_item_btn2)
		{
			mItemClickListener.itemClickListener(this, SF_ITEM_IDX2);
		}
	}
	
	public void setItemClickListener(TripleItemClickListener itemClickListener)
	{
		mItemClickListener = itemClickListener;
	}
	
	/**
	 * An index other than the three SF_ITEM constants is ignored.
	 */
	public void setItemText(@NonNull String text, int indexFlag)
	{
		switch (indexFlag)
		{
			case SF_ITEM_IDX0:
				mBtnItem0.setText(text);
				break;
			case SF_ITEM_IDX1:
				mBtnItem1.setText(text);
				break;
			case SF_ITEM_IDX2:
				mBtnItem2.setText(text);
				break;
			default:
				break;
		}
	}
	
	public void setItemText(int... resIds)
	{
		// Needs exactly three string resource ids in button order; passing two or four changes no
		// button.
		if (null == resIds || resIds.length != 3)
		{
			return;
		}
		mBtnItem0.setText(resIds[0]);
		mBtnItem1.setText(resIds[1]);
		mBtnItem2.setText(resIds[2]);
	}
	
	public void setMsg(@StringRes int resId)
	{
		mTvMsg.setText(resId);
	}
	
	public void setMsg(@NonNull String msg)
	{
		mTvMsg.setText(msg);
	}
	
	/**
	 * Overrides Dialog.setTitle so the text lands in the title view of the layout rather than in
	 * the window title.
	 */
	@Override
	public void setTitle(@StringRes int titleId)
	{
		mTvTitle.setText(titleId);
	}
	
	@Override
	public void setTitle(@NonNull CharSequence title)
	{
		mTvTitle.setText(title);
	}
	
	/**
	 * A String argument resolves to this overload rather than the CharSequence one; both set the
	 * same view.
	 */
	public void setTitle(@NonNull String title)
	{
		mTvTitle.setText(title);
	}
	
	public interface TripleItemClickListener
	{
		void itemClickListener(SimpleTripleItemDialog dialog, int indexFlag);
	}
}
