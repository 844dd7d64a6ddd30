/*
 * Binds a linkage rule config item to a checkbox row. The box shows checked when the item's
 * integer setting equals its true-mapped value. setViewValue draws that state and wires two
 * listeners: the checkbox flips the item's checked flag, while a tap on the row marks the item
 * checked and hands off to onClickItem, which swaps the stored value between the true and false
 * mapped values. Prime config items get a disabled image instead of a checkbox listener.
 */
package com.galmevo.linkagecustom.uis.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixnezo.customview.CallBackInterface;
import com.ixnezo.customview.CheckboxView;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;

/**
 * 联动自定义的CheckBox使用布尔值作为输出结果(也可以由用户自己定义不同两种状态下的输出值)
 */
public class CustomLnkgCheckBoxView extends CheckboxView {

	public CustomLnkgCheckBoxView(LayoutInflater inflater) {
		super(inflater);
	}
	
	@Override
	public void setViewValue(Object object, final Context mContext,
			final CallBackInterface callBack) {
		super.setViewValue(object, mContext, callBack);
		final LnkgCustomRuleConfigItemExport export = (LnkgCustomRuleConfigItemExport)object;
		if (export == null || export.config_name == null) {
			return;
		}
		Integer value = export.getIntSetValue();
		if(value != null){
			// Checked only when the stored integer equals chbTrueMap; e.g. with chbTrueMap 1, a
			// stored 0 draws unchecked. A null value leaves the box as the superclass call left
			// it.
			setCheckBoxChecked(value.equals(export.config_name.chbTrueMap));
		}
		// Prime items show the disabled image and never get a checkbox listener, so their checked
		// flag cannot be flipped from the box.
		if(export.isPrimeConfig){
			imgCheckbox.setImageResource(R.drawable.check_disable);
		}else{
			setOnCheckBoxClickListener(export.isPrimeConfig, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (export == null) {
						return;
					}
					// Flips only the checked flag; the stored value is left as it was before
					// modifyConfigItemOrder runs.
					export.checked = !export.checked;
					export.modifyConfigItemOrder();
					
					if (callBack != null) {
						callBack.doRefreshUI();
					}
				}
			});
		}
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A row tap sets checked to true before onClickItem runs, so checked stays true
				// even if the value change is then refused.
				export.checked = true;
				onClickItem(export, callBack);
			}
		});
	}
	
	@Override
	public void onClickItem(LnkgCustomRuleConfigItemExport export, CallBackInterface callBack) {
		if (export == null || export.config_name == null) {
			return;
		}
		Integer value = export.getIntSetValue();
		// mutex_state 1 refuses the change: the '@' in the tip is replaced by mutex_config_name,
		// and the box is redrawn from the unchanged value.
		if(export.config_name.mutex_state == 1){
			String tip = mContext.getString(R.string.linkage_tip_mutex_config).replace("@", export.config_name.mutex_config_name);
			AlertToast.showAlert(mContext, tip);
			if(value != null){
				setCheckBoxChecked(value.equals(export.config_name.chbTrueMap));
			}
		}else{
			if(export.config_name.mutex_state == 2){
				export.modifyConfigItemOrder();
			}
			if(value != null){
				// A stored chbTrueMap becomes chbFalseMap; any other value, including one that
				// matches neither map, becomes chbTrueMap.
				if(value.equals(export.config_name.chbTrueMap)){
					export.setConfigValue(export.config_name.chbFalseMap);
				}else{
					export.setConfigValue(export.config_name.chbTrueMap);
				}
				// The UI is refreshed only when a value was present and swapped.
				if (callBack != null) {
					callBack.doRefreshUI();
				}
			}
		}
	}
}
