/*
 * Shows the user-defined keys of a matched set-top-box remote as a single-choice grid and keeps
 * the choice in a rule config item. setViewValue stores the item and sets up the listeners.
 * setViewExtValue builds the list from the first device in the bundle's serial list that has a
 * matched remote with user keys, then reloads the grid and restores the saved key. The value packs
 * the matched IR id with the key id, and -1 means no key is chosen.
 */
package com.galmevo.linkagecustom.uis.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RcUserKeyInfo;
import com.ixnezo.customview.CallBackInterface;
import com.ixnezo.customview.GridKeyView;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomlnkgWukongBSDKeysView extends GridKeyView {

	private LnkgCustomRuleConfigItemExport export;

	/**
	 * Key ids parallel to keyItemList; grid position i maps to index i here.
	 */
	private List<Byte> keyIdArr = new ArrayList<Byte>();
	
	private int ir_id;
	
	private int setValue;
	
	private List<GridKeyView.KeyItem> keyItemList = new ArrayList<GridKeyView.KeyItem>();

	public CustomlnkgWukongBSDKeysView(LayoutInflater lif) {
		super(lif);
	}

	@Override
	public void setViewExtValue(Bundle args) {
		if (args != null) {
			@SuppressWarnings("unchecked")
			ArrayList<Long> swiArr = (ArrayList<Long>)args.getSerializable("key.arr");
			if (!LnkgCustomUtils.isEmpty(swiArr)) {
				// Stops at the first device that passes every check. The lists are cleared only
				// when such a device is found, so otherwise they keep their earlier contents.
				for (Long sn : swiArr) {
					DevInfo dev = LinkageManager.getInstance().findDevBySn(sn);
					if (dev != null && dev.airPlug != null && dev.airPlug.priv_rc != null && dev.airPlug.priv_rc.stb_info != null && dev.airPlug.priv_rc.stb_info.is_matched && dev.airPlug.priv_rc.stb_info.uk != null) {
						ir_id = dev.airPlug.priv_rc.stb_info.matched_ir_id;
						keyItemList.clear();
						keyIdArr.clear();
						for (RcUserKeyInfo key : dev.airPlug.priv_rc.stb_info.uk) {
							// Only keys with a learned code are listed, each labelled with the
							// name stored on the device.
							if (key.has_code) {
								KeyItem itme = new KeyItem(key.name);
								keyItemList.add(itme);
								keyIdArr.add(key.key_id);
							}
						}
						break;
					}
				}
			}
			// Runs even when the serial list is null or empty, so the grid is always reloaded from
			// the current lists and the saved key is re-applied.
			updataData(keyItemList);
			this.clearSelect();
			this.refresh();
			setConfigValue();
		}
	}
	
	private void setConfigValue(){
		if (this.export != null && this.export.checked && this.export.getIntSetValue() != null) {
			// config中value的高16位为ir_id，低8位为keyId
			setValue = this.export.getIntSetValue();
			// The comparison is between signed bytes, so a stored low byte 0x80 matches a listed
			// id of -128.
			byte keyId = (byte)(setValue & 0x000000ff);
			boolean isMatched = false;
			for (int i = 0; i < keyIdArr.size(); i++) {
				if (keyId == keyIdArr.get(i)) {
					this.setSelect(i, true);
					isMatched = true;
					break;
				}
			}
			//默认选中第1条数据
			if (!isMatched && keyIdArr.size() > 0) {
				this.setSelect(0, true);
				// The 0xff mask keeps a negative key byte from spreading ones into the IR id bits.
				// Example: ir_id 2 and key byte -128 give 0x20000 | 0x80 = 131200, whereas without
				// the mask the result would be -128.
				setValue = (this.ir_id << 16) | (keyIdArr.get(0).intValue() & 0xff);
				export.setConfigValue(setValue);
			}
		}
	}

	@Override
	public void setViewValue(Object export, Context context, CallBackInterface callBack) {
		super.setViewValue(export, context, callBack);
		this.export = (LnkgCustomRuleConfigItemExport)export;
		if (this.export != null && this.export.config_name != null) {
			this.setOnCheckBoxClickListener(this.export.isPrimeConfig, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Turning the item off clears the selection; turning it on tries to restore
					// one after checked is flipped.
					if (CustomlnkgWukongBSDKeysView.this.export != null) {
						CustomlnkgWukongBSDKeysView.this.export.checked = !CustomlnkgWukongBSDKeysView.this.export.checked;
						if (!CustomlnkgWukongBSDKeysView.this.export.checked) {
							CustomlnkgWukongBSDKeysView.this.clearSelect();
						} else {
							setConfigValue();
						}
						// The item order is adjusted on every toggle, in either direction, before
						// the UI is asked to refresh.
						CustomlnkgWukongBSDKeysView.this.export.modifyConfigItemOrder();
						if (callBack != null) {
							callBack.doRefreshUI();
						}
					}
				}
			});
			
			this.setItemClickListener(new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        	//项启用时才允许做项设置
		        	if (CustomlnkgWukongBSDKeysView.this.export == null || CustomlnkgWukongBSDKeysView.this.export.config_name == null || !CustomlnkgWukongBSDKeysView.this.export.checked){
		        		return;
		        	}
		        	if (CustomlnkgWukongBSDKeysView.this.export.config_name.mutex_state == 1) {
		        		AlertToast.showAlert(CustomlnkgWukongBSDKeysView.this.mContext, mContext.getString(R.string.linkage_tip_mutex_config).replace("@", CustomlnkgWukongBSDKeysView.this.export.config_name.mutex_config_name));
		        		return;
		        	} else if (CustomlnkgWukongBSDKeysView.this.export.config_name.mutex_state == 2){
		        		//互斥状态为2时，调整配置项顺序
		        		CustomlnkgWukongBSDKeysView.this.export.modifyConfigItemOrder();
		        	}
		        	if (CustomlnkgWukongBSDKeysView.this.export.getIntSetValue() == null) {
						return;
					}
		        	// Clicking the selected key clears it and stores -1. Clicking another key
		        	// makes it the only selection and stores the packed value.
		        	if (CustomlnkgWukongBSDKeysView.this.getSelect(position)) {
		        		CustomlnkgWukongBSDKeysView.this.setSelect(position, false);
		        		CustomlnkgWukongBSDKeysView.this.export.setConfigValue(-1);
		        	} else {
		        		CustomlnkgWukongBSDKeysView.this.clearSelect();
		        		CustomlnkgWukongBSDKeysView.this.setSelect(position, true);
		        		setValue = (CustomlnkgWukongBSDKeysView.this.ir_id << 16) | (keyIdArr.get(position).intValue() & 0xff);
		        		CustomlnkgWukongBSDKeysView.this.export.setConfigValue(setValue);
		        	}
		        	if (callBack != null) {
						callBack.doRefreshUI();
					}
		        }
			});
		}
	}
	
}
