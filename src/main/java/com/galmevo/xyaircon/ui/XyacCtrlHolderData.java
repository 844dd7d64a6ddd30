/*
 * Describes one button in the control grid, shown either as an icon or as text, with an enable
 * flag; the nested holder binds these fields to the row layout.
 */
package com.galmevo.xyaircon.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.xyaircon.R;

public class XyacCtrlHolderData extends BaseHolderData {
	public boolean mEnable;
	
	/**
	 * Zero means no icon; a non-zero value takes priority over mText.
	 */
	public int mImgRes;
	
	public String mText;
	
	@Override
	public int getLayoutId() {
		return R.layout.xyac_list_ctrl_item;
	}
	
	public static class XyacCtrlHolder extends BaseHolder<XyacCtrlHolderData> {
		private ImageView mIvIc;
		private TextView mTvText;
		
		public XyacCtrlHolder(View itemView) {
			super(itemView);
			mIvIc = (ImageView) findViewById(R.id.xyac_ftiv_ctrl_ic);
			mTvText = (TextView) findViewById(R.id.xyac_tv_ctrl_text);
			
            // Keeps the RGB of mMainColor and sets its alpha to 0x4D, about 30 percent: 0xFF2196F3
            // becomes 0x4D2196F3.
            int pressColor = mMainColor & 0x4DFFFFFF;
            itemView.setBackgroundDrawable(
                    UiUtils.View.buildColorBackgroundDrawable(
                            0, 0, pressColor, 0));
		}

		@Override
		public void onBindView(XyacCtrlHolderData holderData, int pos) {
			super.onBindView(holderData, pos);
			
			// When neither an icon nor text is set, both views keep the visibility left by their
			// previous bind.
			if (holderData.mImgRes != 0) {
				mIvIc.setVisibility(View.VISIBLE);
				mTvText.setVisibility(View.GONE);
				
				mIvIc.setImageResource(holderData.mImgRes);
				// Both selected and enabled follow mEnable, so the icon reflects the flag through
				// both view states.
				mIvIc.setSelected(holderData.mEnable);
				mIvIc.setEnabled(holderData.mEnable);
			} else if (holderData.mText != null) {
				mIvIc.setVisibility(View.GONE);
				mTvText.setVisibility(View.VISIBLE);
				
				mTvText.setText(holderData.mText);
				mTvText.setSelected(holderData.mEnable);
				mTvText.setEnabled(holderData.mEnable);
			}
			
			// The row view itself takes the same enabled state as its content.
			itemView.setEnabled(holderData.mEnable);
		}
	}
}
