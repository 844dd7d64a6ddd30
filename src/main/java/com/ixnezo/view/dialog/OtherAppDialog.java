/*
 * A fixed two-button dialog whose layout, width and cancel handling are set up once in the
 * constructor, so it can be shown right after construction. Cancel dismisses the dialog. The OK
 * action comes from the caller through setOnClickListener, and it does not dismiss the dialog
 * unless that listener does.
 */
package com.ixnezo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

public class OtherAppDialog extends Dialog
{
	private TextView mCancal;
	private TextView mOk;

	public OtherAppDialog(Context paramContext)
	{
		super(paramContext, R.style.dialog_notice_style);
		init();
	}
	
	protected void init() 
	{
		setContentView(R.layout.bsvw_layout_other_dialog);
		mCancal = (TextView) findViewById(R.id.btn_other_cancal);
		mOk = (TextView) findViewById(R.id.btn_other_ok);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window width is 70% of the screen width; for example, 1080 px gives 756 px.
		lp.width = (int) (ScreenUtil.getScreenWidth() * 0.7);
		lp.gravity = Gravity.CENTER;
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().setAttributes(lp);
		
		setCanceledOnTouchOutside(true);
		
		mCancal.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dismiss();
			}	
		});
	}
	
	public void setOnClickListener(View.OnClickListener listener)
	{
		mOk.setOnClickListener(listener);
	}
}
