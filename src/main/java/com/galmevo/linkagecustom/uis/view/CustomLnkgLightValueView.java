/*
 * Shows and edits a light setting held as a list of integers: the first entry picks a cold or heat
 * label, and the second is shown as a brightness percentage. setViewValue draws these only for
 * checked items and routes row taps to onClickItem. onClickItem either shows a mutex tip or opens
 * LinkageLightValueActivity with style 1 and the whole list under request code 10001, then passes
 * the item to the callback's doSome.
 */
package com.galmevo.linkagecustom.uis.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ixnezo.customview.CallBackInterface;
import com.ixnezo.customview.TextItemView;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.uis.uiTypes.LinkageLightValueActivity;

import java.util.ArrayList;

public class CustomLnkgLightValueView extends TextItemView {

	public CustomLnkgLightValueView(LayoutInflater inflater) {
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
			ArrayList<Integer> arr = st.getArraySetValue();
			// Lists with fewer than two entries draw nothing, leaving both texts as they were.
			if(arr != null && arr.size() > 1){
				// A first entry above 50 shows the cold label, 50 or less the heat label; e.g.
				// [80, 40] shows cold and 40%.
				String str = arr.get(0) > 50 ? 
						mContext.getString(R.string.linkage_light_cold) : mContext.getString(R.string.linkage_light_heat);
						setTxvValue2(str);
				setTxvValue1(mContext.getString(R.string.light_set) + arr.get(1) + "%");
			}
		}else{
			// Unchecked items blank only the brightness text; the label text keeps its last value.
			setTxvValue1("");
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
		// mutex_state 1 shows the tip and opens nothing; mutex_state 2 calls modifyConfigItemOrder
		// before opening the editor.
		if(st.config_name.mutex_state == 1){
			String tip = mContext.getString(R.string.linkage_tip_mutex_config)
					.replace("@", st.config_name.mutex_config_name);
			AlertToast.showAlert(mContext, tip);
		}else{
			if(st.config_name.mutex_state == 2){
				st.modifyConfigItemOrder();
			}
			
			ArrayList<Integer> arr = st.getArraySetValue();
			// The editor opens for any non-null list, even an empty one, unlike the two-entry
			// check used for display.
			if(arr != null){
				Activity visibleActivity = null;
				// An Activity context is used directly; otherwise the last activity from
				// ActivityManagement starts the editor.
				if (mContext instanceof Activity) {
					visibleActivity = (Activity) mContext;
				} else {
					visibleActivity = ActivityManagement.getInstance().getLastActivity();
				}
				Intent it = new Intent();
				Bundle bd = new Bundle();
				it.setClass(visibleActivity, LinkageLightValueActivity.class);
				bd.putString("title", st.config_name.title);
				bd.putInt("key.style", 1);
				bd.putIntegerArrayList("key.arr", arr);
				it.putExtras(bd);
				visibleActivity.startActivityForResult(it, 10001);
				
				// doSome runs right after the launch, before any result returns.
				if (callBack != null) {
					callBack.doSome(st);
				}
			}
		}
	}
}
