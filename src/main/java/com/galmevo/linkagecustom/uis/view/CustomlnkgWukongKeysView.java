/*
 * Shows the learned keys of the listed devices as a single-choice grid and keeps the chosen key id
 * in a rule config item. setViewExtValue collects keys from every device in the bundle's serial
 * list, reloads the grid and restores the saved key. The listeners set up in setViewValue toggle
 * the item and store the chosen key id. Unlike the remote key views, the stored value is the key
 * id alone, with no IR id, and -1 when nothing is chosen.
 */
package com.galmevo.linkagecustom.uis.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.ixnezo.clib.AirPlugNoScreenKeyInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.customview.CallBackInterface;
import com.ixnezo.customview.GridKeyView;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomlnkgWukongKeysView extends GridKeyView {

	private LnkgCustomRuleConfigItemExport export;

	/**
	 * Key ids parallel to keyItemList; grid position i maps to index i here.
	 */
	private List<Byte> keyIdArr = new ArrayList<Byte>();
	
	private List<GridKeyView.KeyItem> keyItemList = new ArrayList<GridKeyView.KeyItem>();

	public CustomlnkgWukongKeysView(LayoutInflater lif) {
		super(lif);
	}

	@Override
	public void setViewExtValue(Bundle args) {
		if (args != null) {
			@SuppressWarnings("unchecked")
			ArrayList<Long> swiArr = (ArrayList<Long>)args.getSerializable("key.arr");
			if (!LnkgCustomUtils.isEmpty(swiArr)) {
				keyItemList.clear();
				keyIdArr.clear();
				// Every listed device adds its keys; there is no stop at the first one. Two
				// devices can therefore add the same id, and restoring then selects the first of
				// them.
				for (Long sn : swiArr) {
					DevInfo dev = LinkageManager.getInstance().findDevBySn(sn);
					if (dev != null && dev.airPlug != null && dev.airPlug.keys != null) {
						for (AirPlugNoScreenKeyInfo key : dev.airPlug.keys) {
							// Only keys with a learned code are offered, each labelled with the
							// name stored on the device.
							if (key.is_learn_code) {
								KeyItem itme = new KeyItem(key.name);
								keyItemList.add(itme);
								keyIdArr.add(key.key_id);
							}
						}
					}
				}
			}
			// Runs even for an empty serial list, so the grid then shows whatever the lists held
			// before.
			updataData(keyItemList);
			this.clearSelect();
			this.refresh();
			setConfigValue();
		}
	}
	
	private void setConfigValue(){
		if (this.export != null && this.export.checked && this.export.getIntSetValue() != null) {
			// Only the low byte is compared; for example, a stored 0x0103 matches key id 0x03.
			byte keyId = (byte)(export.getIntSetValue() & 0x000000ff);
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
				// Falls back to the first key and writes its plain id, for example 3, so the
				// config holds a key the grid shows.
				export.setConfigValue(keyIdArr.get(0).intValue());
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
					if (CustomlnkgWukongKeysView.this.export != null) {
						CustomlnkgWukongKeysView.this.export.checked = !CustomlnkgWukongKeysView.this.export.checked;
						if (!CustomlnkgWukongKeysView.this.export.checked) {
							CustomlnkgWukongKeysView.this.clearSelect();
						} else {
							setConfigValue();
						}
						CustomlnkgWukongKeysView.this.export.modifyConfigItemOrder();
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
		        	if (CustomlnkgWukongKeysView.this.export == null || CustomlnkgWukongKeysView.this.export.config_name == null || !CustomlnkgWukongKeysView.this.export.checked){
		        		return;
		        	}
		        	if (CustomlnkgWukongKeysView.this.export.config_name.mutex_state == 1) {
		        		AlertToast.showAlert(CustomlnkgWukongKeysView.this.mContext, mContext.getString(R.string.linkage_tip_mutex_config).replace("@", CustomlnkgWukongKeysView.this.export.config_name.mutex_config_name));
		        		return;
		        	} else if (CustomlnkgWukongKeysView.this.export.config_name.mutex_state == 2){
		        		//互斥状态为2时，调整配置项顺序
		        		CustomlnkgWukongKeysView.this.export.modifyConfigItemOrder();
		        	}
		        	if (CustomlnkgWukongKeysView.this.export.getIntSetValue() == null) {
						return;
					}
		        	if (CustomlnkgWukongKeysView.this.getSelect(position)) {
		        		CustomlnkgWukongKeysView.this.setSelect(position, false);
		        		CustomlnkgWukongKeysView.this.export.setConfigValue(-1);
		        	} else {
		        		CustomlnkgWukongKeysView.this.clearSelect();
		        		CustomlnkgWukongKeysView.this.setSelect(position, true);
		        		// Stores the bare key id of the clicked position; clicking the selected
		        		// key instead clears it and stores -1.
		        		CustomlnkgWukongKeysView.this.export.setConfigValue(keyIdArr.get(position).intValue());
		        	}
		        	if (callBack != null) {
						callBack.doRefreshUI();
					}
		        }
			});
		}
	}
	
}
