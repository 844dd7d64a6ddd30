/*
 * Holds the data for one control button in the grid and binds it through CmacCtrlHolder, which
 * shows either an icon or a text and mirrors mEnable onto the views.
 */
package com.galmevo.lhaircon.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lhaircon.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class McbLHCtrlHolderData extends BaseHolderData {
	public String mText;
	public int mImgRes;
	public boolean mEnable;

	@Override
	public int getLayoutId() {
		return R.layout.lhac_list_ctrl_item;
	}


	/**
	 * Holder showing either an icon or a text for a control item.
	 */
	public static class CmacCtrlHolder extends BaseHolder<McbLHCtrlHolderData> {
		private TextView mTvText;
		private ImageView mIvIc;

		public CmacCtrlHolder(View itemView) {
			super(itemView);
			mIvIc = (ImageView) findViewById(R.id.lhac_ftiv_ctrl_ic);
			mTvText = (TextView) findViewById(R.id.lhac_tv_ctrl_text);
			// Keeps the RGB of mMainColor and sets alpha to 0x4D (77 of 255, about 30%) for the
			// background drawable's stroke.
			int strokeColor = mMainColor & 0x4DFFFFFF;

			itemView.setBackgroundDrawable(UiUtils.View.buildColorBackgroundDrawable(0, 0, strokeColor, 0));
		}

		@Override
		public void onBindView(McbLHCtrlHolderData data, int pos) {
			super.onBindView(data, pos);
			// A nonzero icon wins over text; with no icon and null text, both views keep their
			// previous visibility.
			if (data.mImgRes != 0) {
				mIvIc.setVisibility(View.VISIBLE);
				mTvText.setVisibility(View.GONE);
				mIvIc.setImageResource(data.mImgRes);
				mIvIc.setSelected(data.mEnable);
				mIvIc.setEnabled(data.mEnable);
			} else if (data.mText != null){
				mIvIc.setVisibility(View.GONE);
				mTvText.setVisibility(View.VISIBLE);
				mTvText.setText(data.mText);
				mTvText.setSelected(data.mEnable);
				mTvText.setEnabled(data.mEnable);
			}
			// The item view's enabled state follows mEnable in every case.
			itemView.setEnabled(data.mEnable);
		}
	}
}
