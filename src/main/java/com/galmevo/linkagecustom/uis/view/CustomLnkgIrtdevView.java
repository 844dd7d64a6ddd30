/*
 * Shows the keys of a learned remote as a selectable grid and stores the chosen key as a packed
 * integer on a linkage config item. setViewExtValue builds the key list from the first listed
 * slave with RfWukongInfo key data, redraws the grid and restores the selection from the stored
 * value. The checkbox listener includes or drops the item, clearing or restoring the grid
 * selection. The grid listener lets the user pick one key or deselect it. keyItemList and keyIdArr
 * are filled together, so grid position i always maps to keyIdArr.get(i).
 */
package com.galmevo.linkagecustom.uis.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.ixnezo.clib.RFIrtKey;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.customview.CallBackInterface;
import com.ixnezo.customview.GridKeyView;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomLnkgIrtdevView extends GridKeyView{
	private int ir_id;
	/**
	 * Last packed value written or read; it holds the key id in the low bits and ir_id from bit
	 * 16.
	 */
	private int setValue;
	/**
	 * Ids of the valid keys, in grid order, parallel to keyItemList.
	 */
	private List<Integer> keyIdArr = new ArrayList<Integer>();
	private List<GridKeyView.KeyItem> keyItemList = new ArrayList<GridKeyView.KeyItem>();
	private LnkgCustomRuleConfigItemExport export;

	public CustomLnkgIrtdevView(LayoutInflater inflater) {
		super(inflater);
	}

	@Override
	public void setViewValue(Object object, Context context, final CallBackInterface callBack) {
		super.setViewValue(object, context, callBack);
		export = (LnkgCustomRuleConfigItemExport)object;
		if (export == null || export.config_name == null) {
			return;
		}
		// Turning the checkbox off clears the grid selection; the checked flag is flipped before
		// the selection calls.
		setOnCheckBoxClickListener(export.isPrimeConfig, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (export == null) {
					return;
				}
				export.checked = !export.checked;
				// Unchecking clears the grid. Rechecking restores the key matching the stored
				// value, or falls back to the first key.
				if(!export.checked){
					clearSelect();
				}else{
					setConfigValue();
				}
				
				export.modifyConfigItemOrder();
				
				if (callBack != null) {
					callBack.doRefreshUI();
				}
			}
		});
		
		setItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Grid taps are ignored while the item is unchecked or has no config name.
				if (export != null && export.config_name != null && export.checked) {
					if(export.config_name.mutex_state == 1){
						String tip = mContext.getString(R.string.linkage_tip_mutex_config).replace("@", export.config_name.mutex_config_name);
						AlertToast.showAlert(mContext, tip);
					}else{
						if(export.config_name.mutex_state == 2){
							export.modifyConfigItemOrder();
						}
						Integer value = export.getIntSetValue();
						if(value != null){
						
							// Tapping the selected key deselects it and stores -1. Tapping another
							// key clears the grid first, so at most one key is ever selected.
							if(getSelect(position)){
								setSelect(position, false);
								export.setConfigValue(-1);
							}else{
								clearSelect();
								setSelect(position, true);
								// key id in the low bits, ir id from bit 16
								setValue = keyIdArr.get(position).intValue() | (ir_id << 16);
								// e.g. key id 5 with ir_id 2 stores 131077 (0x20005).
								export.setConfigValue(setValue);
							}
							
							if (callBack != null) {
								callBack.doRefreshUI();
							}
						}
					}
				}
			}
		});
	}

	// Selects the key matching the stored value, or falls back to the first key
	private void setConfigValue(){
		// Unchecked items and null values leave the grid as it is, which after setViewExtValue
		// means cleared.
		if (export == null || !export.checked) {
			return;
		}
		
		Integer value = export.getIntSetValue();
		if (value == null) {
			return;
		}
		
		setValue = value;
		// Only the low byte is compared with key ids; the ir_id bits above it play no part in the
		// match.
		byte button = (byte) (setValue & 0xff);
		boolean isExit = false;
		for(int i = 0 ; i < keyIdArr.size();i++){
			if(button == keyIdArr.get(i)){
				setSelect(i, true);
				isExit = true;
				break;
			}
		}
		// When no key matches and keys exist, the first key is selected and its packed value is
		// written back, so a checked item ends up holding a listed key.
		if (!isExit && keyIdArr.size()>0) {
			setSelect(0, true);
			setValue = keyIdArr.get(0).intValue() | (ir_id << 16);
			export.setConfigValue(setValue);
		}
	}
	
	@Override
	public void setViewExtValue(Bundle ext) {
		if (ext != null) {
			// Serials are tried in order; the loop stops at the first slave whose private data
			// carries a key array.
			ArrayList<Long> sns = (ArrayList<Long>)ext.getSerializable("key.arr");
			if(!LnkgCustomUtils.isEmpty(sns)){
				for (Long sn : sns) {
					Slave sl = (Slave)UserManager.getObjBySn(sn, false);
					if (sl != null && sl.rfdev != null && sl.rfdev.dev_priv_data instanceof RfWukongInfo) {
						RfWukongInfo wk_priv_data = (RfWukongInfo)sl.rfdev.dev_priv_data;
						if (wk_priv_data != null && wk_priv_data.irt_state != null && wk_priv_data.irt_state.key != null) {
							RFIrtKey[] irt_key_arr = wk_priv_data.irt_state.key;
							keyItemList.clear();
							keyIdArr.clear();
							for (RFIrtKey wk_key : irt_key_arr) {
								// Invalid keys are left out of both lists, which keeps positions
								// aligned.
								if (wk_key.valid) {
									
									KeyItem keyItem = new KeyItem(wk_key.key_name);
									keyItemList.add(keyItem);
									keyIdArr.add(wk_key.id);
								}
							}
							break;
						}
					}
				}
			}
			// Runs even when no serial yields keys, redrawing whatever list is held. The selection
			// is cleared first and then restored from the stored value.
			updataData(keyItemList);
			clearSelect();
			refresh();
			setConfigValue();
		}
	}
}
