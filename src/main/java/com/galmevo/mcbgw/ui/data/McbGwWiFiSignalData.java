/*
 * Holds the title and signal state for one Wi-Fi signal list row and binds it to a multi-image
 * signal view. On bind, the holder stores itself as the data's releaseCallback, so a later
 * releaseAll() on the data reaches the holder that last showed it, which calls the image view's
 * releaseAll(). With showAnimation set the view animates; otherwise animation stops and the view
 * is set to level.
 */
package com.galmevo.mcbgw.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.mcbgw.R;
import com.galmevo.view.custom.CustomMulImageView;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbGwWiFiSignalData extends BaseHolderData {

	public String title;
	public boolean showAnimation = false;  // 是否显示动画
	public int level = 3; // 信号格数


	private View.OnClickListener releaseCallback = null;

	@Override
	public int getLayoutId() {
		return R.layout.mbgw_signal_wifi_item;
	}

	public void releaseAll() {
		if (releaseCallback != null) {
			// Passes null as the view; the holder's onClick does not read its argument.
			releaseCallback.onClick(null);
		}
	}


	public static final class McbGwWiFiSignalHolder extends BaseHolder<McbGwWiFiSignalData> implements View.OnClickListener {

		private TextView mTxtTitle;
		private CustomMulImageView mMivSignal;

		public McbGwWiFiSignalHolder(View itemView) {
			super(itemView);

			mTxtTitle = (TextView) findViewById(R.id.txt_item_title);
			mMivSignal = (CustomMulImageView) findViewById(R.id.miv_item_signal);

			// The four drawables are the frames the view cycles through; level 0 is set until the
			// first bind decides between animation and a fixed level.
			mMivSignal.setShowAnimation(true);
			mMivSignal.setDrawableRids(new int[] { R.drawable.mbgw_wifi_1,
					R.drawable.mbgw_wifi_2, R.drawable.mbgw_wifi_3, R.drawable.mbgw_wifi_4});
			mMivSignal.setImageLevel(0);
		}
		
		@Override
		public void onBindView(McbGwWiFiSignalData data, int position) {
			super.onBindView(data, position);

			mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));

			// Overwritten on every bind, so only the most recent holder for this data receives
			// releaseAll().
			data.releaseCallback = this;

			if (data.showAnimation) {
				mMivSignal.setShowAnimation(true);
			} else {
				mMivSignal.setShowAnimation(false);
				mMivSignal.refreshLevel(data.level);
			}
		}


		@Override
		public void onClick(View v) {
			if (mMivSignal != null) {
				mMivSignal.releaseAll();
			}
		}
	}
}
