/*
 * Row data for a gateway backup list, with a holder that shows a round grey icon button, a title
 * and an optional description. The holder fixes the icon's size and margins once in its
 * constructor, and onBindView sets the per-row icon, colours and text.
 */
package com.galmevo.mcbgw.ui.data;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 *  网关备份 数据类
 *
 *
 */
public class McbGwBackupItemData extends BaseHolderData{
	public String title;
	public String desc;
	public @DrawableRes int iconRid;
	/**
	 * Passed as both arguments of setColors when an icon is shown.
	 */
	public @ColorRes int iconColorRid;
	public int configId;
	
	/**
	 * @see McbGwBackupItemHolder
	 */
	public static class McbGwBackupItemHolder extends BaseHolder<McbGwBackupItemData>{
		private BaseButton mBtnIcon = (BaseButton) findViewById(R.id.btn_recv_item_icon);
		private TextView mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
		private TextView mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);

		/**
		 * The layout and theme setup here runs once per holder, not on every bind.
		 */
		public McbGwBackupItemHolder(View itemView) {
			super(itemView);
            mBtnIcon.setShape(3);
            mBtnIcon.setStyle(2);
			// The icon is display-only and does not take clicks itself.
			mBtnIcon.setClickable(false);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBtnIcon.getLayoutParams();
			// Copies the height into the width, so the icon's layout params are as wide as they
			// are tall.
			layoutParams.width = layoutParams.height;
			layoutParams.leftMargin = ThemeManager.getDimens(com.galmevo.base.R.dimen.fmwk_dimen_16);
			layoutParams.topMargin = ThemeManager.getDimens(com.galmevo.base.R.dimen.fmwk_dimen_10);
			layoutParams.bottomMargin = ThemeManager.getDimens(com.galmevo.base.R.dimen.fmwk_dimen_10);
			// The edited params are set back so that the new width and margins take effect.
			mBtnIcon.setLayoutParams(layoutParams);
			mBtnIcon.setColor(ThemeManager.getColor(com.galmevo.base.R.color.comm_gray));
		}

		@Override
		public void onBindView(McbGwBackupItemData holderData, int position) {
			super.onBindView(holderData, position);
			// An iconRid of 0 hides the icon, and its colour is then ignored.
			if (holderData.iconRid != 0) {
				mBtnIcon.setImageRid(holderData.iconRid);
				mBtnIcon.setColors(holderData.iconColorRid, holderData.iconColorRid);
				mBtnIcon.setVisibility(View.VISIBLE);
			} else {
				mBtnIcon.setVisibility(View.GONE);
			}
			mTxtTitle.setText(SysUtils.Text.stringNotNull(holderData.title));

			// Only null hides the description. An empty string still leaves the view visible with
			// no text.
			if (holderData.desc == null) {
				mTxtDesc.setVisibility(View.GONE);
			} else {
				mTxtDesc.setText(holderData.desc);
				mTxtDesc.setVisibility(View.VISIBLE);
			}
		}
		
	}

	@Override
	public int getLayoutId() {
		return R.layout.mbgw_backup_item;
	}
}
