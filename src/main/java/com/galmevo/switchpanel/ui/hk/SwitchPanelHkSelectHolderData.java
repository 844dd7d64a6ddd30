/*
 * Describes one row of a selection list, a title with an icon, and its holder copies both values
 * into the row's text and image views when it is bound to the swpn_hk_union_select_item layout.
 */
package com.galmevo.switchpanel.ui.hk;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.switchpanel.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class SwitchPanelHkSelectHolderData extends BaseHolderData{

	public int iconId;
	public String title;

	@Override
	public int getLayoutId() {
		return R.layout.swpn_hk_union_select_item;
	}

	public static class SwitchPanelHkSelectHolder extends BaseHolder<SwitchPanelHkSelectHolderData> {
		private TextView mTxtTitle;
		private ImageView mImgVDev;

		public SwitchPanelHkSelectHolder(View itemView) {
			super(itemView);
			mTxtTitle = (TextView) findViewById(R.id.txv_dev_name);
			mImgVDev = (ImageView) findViewById(R.id.imv_dev_icon);
		}

		@Override
		public void onBindView(SwitchPanelHkSelectHolderData holderData, int position) {
			super.onBindView(holderData ,position);
			mTxtTitle.setText(holderData.title);
			mImgVDev.setImageResource(holderData.iconId);
		}
	}
}
