/*
 * A picker for choosing between an administrator and a normal-user role, shown at the bottom of
 * the screen by default. The chosen value lives in role_level. setRoleid presets it, taps on
 * either option layout change it and repaint both options through setLayoutStatus, and submit
 * passes it to the onRoleListener before dismissing. Views are inflated only in show(), so
 * setLayoutStatus must not run before the first show(). Gravity, outside-touch and a preset role
 * set afterwards are applied only on the next show().
 */
package com.ixnezo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.view.BaseButton;
import com.galmevo.airplug.R;

public class RoleSelectDialog extends Dialog implements
		android.view.View.OnClickListener
{
	private boolean outSideTouchable = true;
	// -1: no role, 1: normal user, 2: administrator
	private byte role_level = -1;
	/**
	 * Window gravity applied in show(); it stays at the bottom unless setGravity is called first.
	 */
	private int Gravity = android.view.Gravity.BOTTOM;
	private onRoleListener onRoleLinstener;
	private TextView mSubmit;
	private TextView mCancel;
	private LinearLayout mAdminLayout;
	private LinearLayout mNorLayout;
	private TextView mAdminText;
	private TextView mNorText;
	private BaseButton mAdminPic;
	private BaseButton mNorPic;
	private Context mContext;

	public RoleSelectDialog(Context context)
	{
		super(context, R.style.dialog_notice_style);
		mContext = context;
	}
	
	/**
	 * Repaints both options from role_level: the selected one gets a main_blue background with
	 * black_85 text, and the other gets border_bottom with black_40 text. Any value other than 1
	 * or 2, such as the initial -1, greys out both options. The icon tint stays white in every
	 * case.
	 */
	private void setLayoutStatus()
	{
		if (role_level == 2)
		{
			mAdminPic.setColor(mContext.getResources().getColor(
					R.color.main_blue));
			mAdminPic.setImgFiltColor(mContext.getResources().getColor(
					R.color.white));
			mAdminText.setTextColor(mContext.getResources().getColor(
					R.color.black_85));
			mNorPic.setColor(mContext.getResources().getColor(
					R.color.border_bottom));
			mNorPic.setImgFiltColor(mContext.getResources().getColor(
					R.color.white));
			mNorText.setTextColor(mContext.getResources().getColor(
					R.color.black_40));
		}
		else if (role_level == 1)
		{
			mNorPic.setColor(mContext.getResources().getColor(
					R.color.main_blue));
			mNorPic.setImgFiltColor(mContext.getResources().getColor(
					R.color.white));
			mNorText.setTextColor(mContext.getResources().getColor(
					R.color.black_85));
			mAdminPic.setColor(mContext.getResources().getColor(
					R.color.border_bottom));
			mAdminPic.setImgFiltColor(mContext.getResources().getColor(
					R.color.white));
			mAdminText.setTextColor(mContext.getResources().getColor(
					R.color.black_40));
		}
		else
		{
			mAdminPic.setColor(mContext.getResources().getColor(
					R.color.border_bottom));
			mAdminPic.setImgFiltColor(mContext.getResources().getColor(
					R.color.white));
			mAdminText.setTextColor(mContext.getResources().getColor(
					R.color.black_40));
			mNorPic.setColor(mContext.getResources().getColor(
					R.color.border_bottom));
			mNorPic.setImgFiltColor(mContext.getResources().getColor(
					R.color.white));
			mNorText.setTextColor(mContext.getResources().getColor(
					R.color.black_40));
		}
	}

	@Override
	public void onClick(View view)
	{
		// Submit reports role_level as an int even when no option was picked, so the listener gets
		// -1 if nothing was preset or tapped. Cancel dismisses without calling the listener, and
		// option taps keep the dialog open.
		if (view == mSubmit)
		{
			if (onRoleLinstener != null)
				onRoleLinstener.onClick(role_level);
			dismiss();
		}
		else if (view == mAdminLayout)
		{
			role_level = 2;
			setLayoutStatus();
		}
		else if (view == mNorLayout)
		{
			role_level = 1;
			setLayoutStatus();
		}
		else if (view == mCancel)
		{
			dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
	}

	public void setGravity(int Gravity)
	{
		this.Gravity = Gravity;
	}

	public void setOutSideTouchable(boolean outSideTouchable)
	{
		this.outSideTouchable = outSideTouchable;
	}

	public void setRoleListener(onRoleListener listener)
	{
		onRoleLinstener = listener;
	}

	/**
	 * Any byte is accepted; values other than 1 and 2 display as no selection.
	 */
	public void setRoleid(byte id)
	{
		role_level = id;
	}

	public void show()
	{
		setContentView(R.layout.choise_role_dialog);
		mAdminLayout = (LinearLayout) findViewById(R.id.dialog_role_admin);
		mNorLayout = (LinearLayout) findViewById(R.id.dialog_role_normal);
		mAdminPic = (BaseButton) findViewById(R.id.dialog_role_admin_pic);
		mNorPic = (BaseButton) findViewById(R.id.dialog_role_normal_pic);
		mAdminText = (TextView) findViewById(R.id.dialog_role_admin_text);
		mNorText = (TextView) findViewById(R.id.dialog_role_normal_text);
		mCancel = (TextView) findViewById(R.id.dialog_role_cancel);
		mSubmit = (TextView) findViewById(R.id.dialog_role_submit);

		mAdminPic.setStyle(2);
		mAdminPic.setShape(3);
		mAdminPic.setImageRid(R.drawable.role_admin_pic);
		mNorPic.setStyle(2);
		mNorPic.setShape(3);
		mNorPic.setImageRid(R.drawable.role_normal_pic);

		mAdminLayout.setOnClickListener(this);
		mNorLayout.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		mCancel.setOnClickListener(this);

		// Paints the current role before the window appears; the layout is inflated anew on each
		// show(), so this also restores the colors for role_level.
		setLayoutStatus();
		android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
		// A full-width window, so the picker spans the screen horizontally.
		lp.width = android.view.WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(lp);
		getWindow().setGravity(Gravity);

		setCanceledOnTouchOutside(outSideTouchable);
		super.show();
	}

	/**
	 * Receives the role value on submit: 1, 2, or whatever else role_level held.
	 */
	public static interface onRoleListener
	{
		public void onClick(int roleDiffcult);
	}
}
