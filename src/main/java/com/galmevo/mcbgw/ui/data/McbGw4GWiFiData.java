/*
 * Row data for a 4G WiFi list, with a holder that shows a title, an optional right-hand icon with
 * an optional tint, and an optional signal indicator. onBindView shows or hides each of these
 * parts from the data's fields.
 */
package com.galmevo.mcbgw.ui.data;

import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.mcbgw.R;
import com.galmevo.view.custom.CustomMulImageView;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 网关 4G上网 wifi设置 数据类
 *
 *
 */
public class McbGw4GWiFiData extends BaseHolderData {
	public String title;
	public @DrawableRes int iconRid;
	/**
	 * Used directly as the colour for a colour filter; 0 means no tint is applied.
	 */
	public @ColorInt int colorRid;
	public String pwd;
    /**
     * The default of -1 hides the signal indicator. Any value of 0 or more shows it and is passed
     * to refreshLevel.
     */
    public int level = -1;

    @Override
    public int getLayoutId() {
        return R.layout.mbgw_4g_wifi_item;
    }

    public static final class McbGw4GWiFiHolder extends BaseHolder<McbGw4GWiFiData> {
		private TextView mTxtTitle = (TextView) findViewById(R.id.txt_item_title);
		private ImageView mImgVRight = (ImageView) findViewById(R.id.imgv_item_right);
		private CustomMulImageView mMivSignal = (CustomMulImageView) findViewById(R.id.miv_item_signal);

		public McbGw4GWiFiHolder(View itemView) {
			super(itemView);
			mMivSignal.setShowAnimation(false);
			// Four signal drawables with animation off. The indicator starts at level 0 until a
			// row is bound.
			mMivSignal.setDrawableRids(new int[]{R.drawable.mbgw_wifi_1, R.drawable.mbgw_wifi_2, R.drawable.mbgw_wifi_3, R.drawable.mbgw_wifi_4});
			mMivSignal.setImageLevel(0);
		}
		@Override
		public void onBindView(McbGw4GWiFiData holderData, int position) {
			super.onBindView(holderData, position);
			mTxtTitle.setText(SysUtils.Text.stringNotNull(holderData.title));
			// An iconRid of 0 hides the right icon entirely, and colorRid is ignored in that case.
			if (holderData.iconRid != 0) {
				mImgVRight.setVisibility(View.VISIBLE);
				mImgVRight.setImageResource(holderData.iconRid);
				if (holderData.colorRid != 0) {
					mImgVRight.setColorFilter(holderData.colorRid, PorterDuff.Mode.SRC_IN);
				}
			} else {
				mImgVRight.setVisibility(View.GONE);
			}
			if (holderData.level >= 0) {
				mMivSignal.setVisibility(View.VISIBLE);
				mMivSignal.refreshLevel(holderData.level);
			} else {
				mMivSignal.setVisibility(View.GONE);
			}
		}
	}
}
