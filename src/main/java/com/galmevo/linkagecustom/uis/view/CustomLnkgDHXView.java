/*
 * Shows a text row describing a stored integer setting through LnkgCustomUtils.getMutexDhxDesc,
 * using device serials and a path count that arrive separately through setViewExtValue.
 * setViewValue keeps the bound item in a field so setViewExtValue can redraw the description when
 * the extras change. The two calls can come in either order: before any extras, the description
 * uses null serials and the default path count. A tap, unless blocked by a mutex, opens
 * CustomLinkageDhxConfigActivity with the value, the path count and a style derived from the
 * serials, then passes the item to the callback's doSome.
 */
package com.galmevo.linkagecustom.uis.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.customview.CallBackInterface;
import com.ixnezo.customview.TextItemView;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.uiTypes.CustomLinkageDhxConfigActivity;

import java.util.ArrayList;

public class CustomLnkgDHXView extends TextItemView{
	/**
	 * Serials read from the extras; null until setViewExtValue supplies a bundle.
	 */
	private ArrayList<Long> selectSn;
	/**
	 * Defaults to 3; replaced by key.value from the extras or, when that is zero or less, computed
	 * from the serials.
	 */
	private int dhxMaxPath = 3;
	/**
	 * Kept so setViewExtValue can redraw after the bind.
	 */
	private LnkgCustomRuleConfigItemExport export;

	public CustomLnkgDHXView(LayoutInflater inflater) {
		super(inflater);
	}

	@Override
	public void setViewValue(Object object, final Context context,
			final CallBackInterface callBack) {
		super.setViewValue(object, context, callBack);
		export = (LnkgCustomRuleConfigItemExport)object;
		if (export == null || export.config_name == null) {
			return;
		}
		
		Integer value = export.getIntSetValue();
		if(value != null){
			setTxvValue1(LnkgCustomUtils.getMutexDhxDesc(mContext, selectSn, dhxMaxPath, value));
		}
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickItem(export, callBack);
			}
		});
	}

	
	/**
	 * Style 1 when RFSwitchStat.isAllFanLampDevice returns true for the selected serials,
	 * otherwise -1.
	 */
	private int getMutexStyle() {
		return RFSwitchStat.isAllFanLampDevice(selectSn) ? 1 : -1;
	}
	
	@Override
	public void onClickItem(LnkgCustomRuleConfigItemExport st, CallBackInterface callBack) {
		if (st == null || st.config_name == null) {
			return;
		}
		// mutex_state 1 shows the tip and opens nothing.
		if(st.config_name.mutex_state == 1){
			String tip = mContext.getString(R.string.linkage_tip_mutex_config)
					.replace("@", st.config_name.mutex_config_name);
			AlertToast.showAlert(mContext, tip);
		}else{
			if(st.config_name.mutex_state == 2){
				st.modifyConfigItemOrder();
			}
			Integer value = st.getIntSetValue();
			if(value != null){
				Activity visibleActivity = null;
				if (mContext instanceof Activity) {
					visibleActivity = (Activity) mContext;
				} else {
					visibleActivity = ActivityManagement.getInstance().getLastActivity();
				}
				Intent it = new Intent();
				Bundle bd = new Bundle();
				it.setClass(visibleActivity, CustomLinkageDhxConfigActivity.class);
				// The screen receives the value as a one-element list under key.arr, the path
				// count under key.value and the style under key.style, with request code 10001.
				final ArrayList<Integer> lin = new ArrayList<Integer>();
				lin.add(value);
				bd.putIntegerArrayList("key.arr", lin);
				bd.putInt("key.value", dhxMaxPath);
				bd.putInt("key.style",getMutexStyle());
				it.putExtras(bd);
				visibleActivity.startActivityForResult(it, 10001);
				
				if (callBack != null) {
					callBack.doSome(st);
				}
			}
		}
	}

	@Override
	public void setViewExtValue(Bundle ext) {
		if (ext != null) {
			selectSn = (ArrayList<Long>)ext.getSerializable("key.arr");
			// getInt gives 0 for a missing key.value, which triggers the computed count from
			// getDHXMaxPath.
			dhxMaxPath = ext.getInt("key.value");
			if (dhxMaxPath<=0) {
				dhxMaxPath = LnkgCustomUtils.getDHXMaxPath(selectSn);
			}
		}
		// Redraws only once setViewValue has bound an item; extras that arrive earlier are kept in
		// the fields for the next bind.
		if (mContext != null && export !=null) {
			Integer value = export.getIntSetValue();
			if(value != null){
				setTxvValue1(LnkgCustomUtils.getMutexDhxDesc(mContext, selectSn, dhxMaxPath, value));
			}
		}
	}
}
