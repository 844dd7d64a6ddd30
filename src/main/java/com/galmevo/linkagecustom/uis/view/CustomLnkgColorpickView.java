/*
 * Shows and edits a light setting packed into one integer, with the alpha byte shown as a
 * brightness percentage and the low 24 bits as an opaque colour swatch. setViewValue draws the
 * value only while the item is checked and routes row taps to onClickItem. onClickItem either
 * shows a mutex tip or opens LinkageLightValueActivity with the current value under request code
 * 10001. It then passes the item to the callback's doSome; this class does not read the activity's
 * result.
 */
package com.galmevo.linkagecustom.uis.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ixnezo.customview.CallBackInterface;
import com.ixnezo.customview.ColorPickView;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.uis.uiTypes.LinkageLightValueActivity;

import java.util.ArrayList;

public class CustomLnkgColorpickView extends ColorPickView{

	public CustomLnkgColorpickView(LayoutInflater inflater) {
		super(inflater);
	}
	
	@Override
	public void setViewValue(Object object, final Context mContext,
			final CallBackInterface callBack) {
		super.setViewValue(object, mContext, callBack);
		final LnkgCustomRuleConfigItemExport st = (LnkgCustomRuleConfigItemExport)object;
		if (st == null || st.config_name == null) {
			return;
		}
		
		if(st.checked){
			Integer value = st.getIntSetValue();
			if(value != null){
				int lightVal = value;
				// Color.alpha takes bits 24 to 31, so a value of 0x32FF0000 reads as 50%.
				setTxvValue(mContext.getString(R.string.light_set) + Color.alpha(lightVal) + "%");
				setColorVisible(View.VISIBLE);
				// Alpha is forced to 0xff so the swatch is always opaque: 0x32FF0000 draws as
				// 0xFFFF0000.
				setColorValue(0xff000000 | (0x00ffffff & lightVal));
			}
		}else{
			// Unchecked items keep the swatch's layout space (INVISIBLE, not GONE) and blank the
			// text.
			setColorVisible(View.INVISIBLE);
			setTxvValue("");
		}
		
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickItem(st, callBack);
			}
		});
	}
	
	@Override
	public void onClickItem(LnkgCustomRuleConfigItemExport st, CallBackInterface callBack) {
		if (st == null || st.config_name == null) {
			return;
		}
		// mutex_state 1 only shows the tip with '@' replaced by mutex_config_name; no screen is
		// opened.
		if(st.config_name.mutex_state == 1){
			String tip = mContext.getString(R.string.linkage_tip_mutex_config).replace("@", st.config_name.mutex_config_name);
			AlertToast.showAlert(mContext, tip);
		}else{
			if(st.config_name.mutex_state == 2){
				st.modifyConfigItemOrder();
			}
			Integer value = st.getIntSetValue();
			if(value != null){
				Activity visibleActivity = null;
				// startActivityForResult needs an Activity, so the context is used when it is one;
				// otherwise the last activity from ActivityManagement is used.
				if (mContext instanceof Activity) {
					visibleActivity = (Activity) mContext;
				} else {
					visibleActivity = ActivityManagement.getInstance().getLastActivity();
				}
				Intent it = new Intent();
				Bundle bd = new Bundle();
				it.setClass(visibleActivity, LinkageLightValueActivity.class);
				bd.putString("title", st.config_name.title);
				// Style 0 with the packed value as a one-element list under key.arr;
				// CustomLnkgLightValueView opens the same screen with style 1 and a full list.
				bd.putInt("key.style", 0);
				final ArrayList<Integer> lnt = new ArrayList<Integer>();
				lnt.add(value);
				bd.putIntegerArrayList("key.arr", lnt);
				it.putExtras(bd);
				visibleActivity.startActivityForResult(it, 10001);
				
				// doSome is called right after the launch, before any result can come back.
				if (callBack != null) {
					callBack.doSome(st);
				}
			}
		}
	}
}
