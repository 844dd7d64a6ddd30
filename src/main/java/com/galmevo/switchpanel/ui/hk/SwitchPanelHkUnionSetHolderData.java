/*
 * Holds one panel row of the link editor and renders up to four key buttons that the user toggles.
 * num and mId decide which buttons appear, mHkKeyBind decides which of those accept clicks, and
 * keyId is the selection that the buttons edit and that the fragment's save reads back.
 */
package com.galmevo.switchpanel.ui.hk;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.switchpanel.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

import java.util.ArrayList;
import java.util.List;

public class SwitchPanelHkUnionSetHolderData extends BaseHolderData{

	/**
	 * Holds key numbers from 1 to 4 chosen for linking; button clicks edit it and the save reads
	 * it.
	 */
	public List<Integer> keyId;
	public int iconId;
	public long sn;
	public String name;
	public int num;
	public String title;
	/**
	 * Bits 0 to 3 map to keys 1 to 4, and a set bit leaves that key's button shown but not
	 * clickable.
	 */
	public byte mHkKeyBind;

	public int mId;

	/**
	 * keyId starts empty so callers can add preselected keys without creating the list.
	 */
	public SwitchPanelHkUnionSetHolderData(){
		keyId = new ArrayList<>();
	}

	@Override
	public int getLayoutId() {
		return R.layout.swpn_hk_union_set_item;
	}

	public static class SwitchPanelHkUnionSetHolder extends BaseHolder<SwitchPanelHkUnionSetHolderData> {
		private TextView mTxtTitle;
		private TextView mTxtDecs;
		private ImageView mImgVDev;

		private Button mBtn1;
		private Button mBtn2;
		private Button mBtn3;
		private Button mBtn4;

		public SwitchPanelHkUnionSetHolder(View itemView) {
			super(itemView);
			mTxtTitle = (TextView) findViewById(R.id.txv_dev_name);
			mTxtDecs = (TextView) findViewById(R.id.txv_dev_sn);
			mImgVDev = (ImageView) findViewById(R.id.imv_dev_icon);

			mBtn1 = (Button) findViewById(R.id.btn_item_1);
			mBtn2 = (Button) findViewById(R.id.btn_item_2);
			mBtn3 = (Button) findViewById(R.id.btn_item_3);
			mBtn4 = (Button) findViewById(R.id.btn_item_4);

			mBtn1.setVisibility(View.GONE);
			mBtn2.setVisibility(View.GONE);
			mBtn3.setVisibility(View.GONE);
			mBtn4.setVisibility(View.GONE);
		}

		@Override
		public void onBindView(final SwitchPanelHkUnionSetHolderData data, int position) {
			super.onBindView(data ,position);
			mTxtTitle.setText(data.title);
			mTxtDecs.setText(data.name);
			mImgVDev.setImageResource(data.iconId);
			// Hiding every button first clears state left by a previous row when this view is
			// recycled.
			mBtn1.setVisibility(View.GONE);
			mBtn2.setVisibility(View.GONE);
			mBtn3.setVisibility(View.GONE);
			mBtn4.setVisibility(View.GONE);
			if(data.num >= 1 && data.mId != 1){
				mBtn1.setVisibility(View.VISIBLE);
				mBtn1.setSelected(false);
				// Key 1 accepts clicks only while bit 0 of mHkKeyBind is clear, and the other
				// buttons test masks 2, 4 and 8. For example, a value of 0101 leaves only keys 2
				// and 4 clickable.
				if((data.mHkKeyBind & 1) == 0){
					mBtn1.setClickable(true);
					mBtn1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(data.keyId.contains(1)){
								// The Integer cast makes remove delete the value 1 rather than the
								// element at index 1.
								data.keyId.remove((Integer)1);
							}else{
								data.keyId.add(1);
							}
							// Highlighting is applied only by the keyId loop at the end of
							// onBindView, so a toggle appears once the row is bound again.
							notifyDataChanged();
						}
					});
				}else {
					mBtn1.setClickable(false);
				}
			}
			if(data.num >= 2 && data.mId != 2){
				mBtn2.setVisibility(View.VISIBLE);
				mBtn2.setSelected(false);
				if((data.mHkKeyBind & 2) == 0){
					mBtn2.setClickable(true);
					mBtn2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(data.keyId.contains(2)){
								data.keyId.remove((Integer)2);
							}else{
								data.keyId.add(2);
							}
							notifyDataChanged();
						}
					});
				}else {
					mBtn2.setClickable(false);
				}
			}
			if(data.num >= 3 && data.mId != 3){
				mBtn3.setVisibility(View.VISIBLE);
				mBtn3.setSelected(false);
				if((data.mHkKeyBind & 4) == 0){
					mBtn3.setClickable(true);
					mBtn3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(data.keyId.contains(3)){
								data.keyId.remove((Integer)3);
							}else{
								data.keyId.add(3);
							}
							notifyDataChanged();
						}
					});
				}else {
					mBtn3.setClickable(false);
				}
			}
			if(data.num >= 4 && data.mId != 4){
				mBtn4.setVisibility(View.VISIBLE);
				mBtn4.setSelected(false);
				if((data.mHkKeyBind & 8) == 0){
					mBtn4.setClickable(true);
					mBtn4.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(data.keyId.contains(4)){
								data.keyId.remove((Integer)4);
							}else{
								data.keyId.add(4);
							}
							notifyDataChanged();
						}
					});
				}else {
					mBtn4.setClickable(false);
				}
			}

			// This runs after each visible button was deselected, so a visible button ends up
			// highlighted exactly when its key is in keyId.
			for (int key : data.keyId) {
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
		}
	}
}
