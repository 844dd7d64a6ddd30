/*
 * Holds one linked panel's display data and renders it as a row with an online or offline
 * background circle, a title, a name, an icon, up to four key buttons and a delete icon. num sets
 * how many key buttons can appear, mId hides one of them, and the byte entries in keyId mark which
 * of the shown buttons are highlighted. Clicks on the delete icon are handed to mItemListener
 * together with this data object, so the owner of the list decides what a delete does.
 */
package com.galmevo.switchpanel.ui.hk;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.switchpanel.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SwitchPanelHkUnionHolderData extends BaseHolderData{

	/**
	 * Each entry is a key number from 1 to 4; any other value is ignored when binding.
	 */
	public List<Byte> keyId;
	public int iconId;
	public long sn;
	public String name;
	public int num;
	public String title;
	public boolean isOnline;
	public int mId;

	public IItemClickListener<SwitchPanelHkUnionHolderData> mItemListener;

	/**
	 * keyId starts empty so onBindView can iterate it without a null check.
	 */
	public SwitchPanelHkUnionHolderData(){
		keyId = new ArrayList<>();
	}

	@Override
	public int getLayoutId() {
		return R.layout.swpn_hk_union_item;
	}

	public static class SwitchPanelHkUnionHolder extends BaseHolder<SwitchPanelHkUnionHolderData> {
		private RelativeLayout mRelDev;
		private TextView mTxtTitle;
		private TextView mTxtDecs;
		private ImageView mImgVDev;
		private ImageView mImgDel;

		private Button mBtn1;
		private Button mBtn2;
		private Button mBtn3;
		private Button mBtn4;

		public SwitchPanelHkUnionHolder(View itemView) {
			super(itemView);
			mRelDev = (RelativeLayout) findViewById(R.id.rel_dev);
			mTxtTitle = (TextView) findViewById(R.id.txv_dev_name);
			mTxtDecs = (TextView) findViewById(R.id.txv_dev_sn);
			mImgVDev = (ImageView) findViewById(R.id.imv_dev_icon);
			mImgDel = (ImageView) findViewById(R.id.imv_dev_delete);

			mBtn1 = (Button) findViewById(R.id.btn_item_1);
			mBtn2 = (Button) findViewById(R.id.btn_item_2);
			mBtn3 = (Button) findViewById(R.id.btn_item_3);
			mBtn4 = (Button) findViewById(R.id.btn_item_4);

			// Buttons start hidden, and onBindView then shows only those the bound data allows.
			mBtn1.setVisibility(View.GONE);
			mBtn2.setVisibility(View.GONE);
			mBtn3.setVisibility(View.GONE);
			mBtn4.setVisibility(View.GONE);
		}

		@Override
		public void onBindView(final SwitchPanelHkUnionHolderData holderData, int position) {
			super.onBindView(holderData ,position);
			if (holderData.isOnline) {
				mRelDev.setBackgroundResource(R.drawable.bsvw_shape_circle_main_color);
			} else {
				mRelDev.setBackgroundResource(R.drawable.bsvw_shape_circle_gray_color);
			}
			mTxtTitle.setText(holderData.title);
			mTxtDecs.setText(holderData.name);
			mImgVDev.setImageResource(holderData.iconId);
			// Button k appears when the panel has at least k keys and k is not mId, and its
			// selection is reset before keyId is applied. For num 3, mId 2 and keyId [3], buttons
			// 1 and 3 show with only 3 highlighted, while 2 and 4 stay gone.
			if(holderData.num >= 1 && holderData.mId != 1){
				mBtn1.setVisibility(View.VISIBLE);
				mBtn1.setSelected(false);
			}else{
				mBtn1.setVisibility(View.GONE);
			}
			if(holderData.num >= 2 && holderData.mId != 2){
				mBtn2.setVisibility(View.VISIBLE);
				mBtn2.setSelected(false);
			}else{
				mBtn2.setVisibility(View.GONE);
			}
			if(holderData.num >= 3 && holderData.mId != 3){
				mBtn3.setVisibility(View.VISIBLE);
				mBtn3.setSelected(false);
			}else{
				mBtn3.setVisibility(View.GONE);
			}
			if(holderData.num >= 4 && holderData.mId != 4){
				mBtn4.setVisibility(View.VISIBLE);
				mBtn4.setSelected(false);
			}else{
				mBtn4.setVisibility(View.GONE);
			}
			for (byte key : holderData.keyId) {
				if(key == 1){
					mBtn1.setSelected(true);
				}else if(key == 2){
					mBtn2.setSelected(true);
				}else if(key == 3){
					mBtn3.setSelected(true);
				}else if(key == 4){
					mBtn4.setSelected(true);
				}
			}
			// A new listener is set on every bind, so a click always reports the data currently
			// bound to this recycled row.
			mImgDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(holderData.mItemListener != null){
						holderData.mItemListener.onItemClick(v,holderData);
					}
				}
			});
		}
	}
}
