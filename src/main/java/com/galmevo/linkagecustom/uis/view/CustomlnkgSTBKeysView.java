/*
 * Shows the set-top-box keys of a matched remote as a single-choice grid and keeps the choice in a
 * rule config item. setViewValue stores the config item and sets up the check-box and grid
 * listeners. setViewExtValue then reads device serial numbers from the bundle, builds the key list
 * from the first device whose set-top-box remote is matched, reloads the grid and restores the
 * saved key. The choice is stored as one int that packs the matched IR id with the key id, or -1
 * when no key is chosen. setConfigValue does nothing until setViewValue has set export.
 */
package com.galmevo.linkagecustom.uis.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RcFixedKeyInfo;
import com.ixnezo.customview.CallBackInterface;
import com.ixnezo.customview.GridKeyView;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomlnkgSTBKeysView extends GridKeyView {
	
	/**
	 * Grid items, kept parallel to keyIdArr: the item at grid position i stands for the key id at
	 * keyIdArr index i. The click handler and setConfigValue both rely on that.
	 */
	private List<GridKeyView.KeyItem> keyItemList = new ArrayList<GridKeyView.KeyItem>();
	
	/**
	 * Matched IR id of the device the list was last built from; it fills the upper bits of every
	 * value this view writes to the config.
	 */
	private int ir_id;
	
	private List<Byte> keyIdArr = new ArrayList<Byte>();
	
	/**
	 * Candidate key ids in a fixed order. A device key is shown only if its id is listed here, and
	 * its index here picks the label builder in getKeyItem, so the grid follows this order rather
	 * than the device's.
	 */
	private List<Byte> defaltKeyIdArr = new ArrayList<Byte>();
	
	private int setValue;

	private LnkgCustomRuleConfigItemExport export;

	public CustomlnkgSTBKeysView(LayoutInflater lif) {
		super(lif);
		initData();
	}

	private void initData() {
		defaltKeyIdArr.add((byte)0x0c);
		defaltKeyIdArr.add((byte)0x0f);
		defaltKeyIdArr.add((byte)0x10);
		defaltKeyIdArr.add((byte)0x21);
		defaltKeyIdArr.add((byte)0x0d);
		defaltKeyIdArr.add((byte)0x0e);
    }
	
	/**
	 * Rebuilds both lists from the first matched device in swiArr and then stops. For each
	 * candidate id in order, it scans the device's fixed keys for one with that id and has_code
	 * set, adds its item and id, and moves on; ids already listed are skipped. Example: if the
	 * device has codes only for the ids at positions 1 and 4 of defaltKeyIdArr, the grid gets two
	 * items in that order. With no matched device, both lists stay empty.
	 */
	private void getMatchKey(ArrayList<Long> swiArr) {
		keyItemList.clear();
		keyIdArr.clear();
		// 只取第一个已匹配的设备
		for (Long sn : swiArr) {
			DevInfo dev = LinkageManager.getInstance().findDevBySn(sn);
			if (dev != null && dev.airPlug != null && dev.airPlug.priv_rc != null && dev.airPlug.priv_rc.stb_info != null && dev.airPlug.priv_rc.stb_info.is_matched) {
				ir_id = dev.airPlug.priv_rc.stb_info.matched_ir_id;
				RcFixedKeyInfo[] keys = dev.airPlug.priv_rc.stb_info.fk;
				if (keys != null && keys.length > 0) {
					for (Byte keyId : defaltKeyIdArr) {
						boolean isAdded=false;
						for (Byte subKeyId : keyIdArr) {
							if (keyId.byteValue() == subKeyId.byteValue()) {
								isAdded = true;
								break;
							}
						}
						if (isAdded) {
							continue;
						}
						
						for (RcFixedKeyInfo fk : keys) {
							int idx = defaltKeyIdArr.indexOf(fk.key_id);
							if (fk.has_code && keyId == fk.key_id && idx >= 0) {
								KeyItem  itme = getKeyItem(idx);
								if (itme != null) {
									keyItemList.add(itme);
									keyIdArr.add(fk.key_id);
									break;
								}
							}
						}
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Takes a position in defaltKeyIdArr, not a key id, and returns a new item for it. Any
	 * position outside 0 to 5 gives null, which getMatchKey drops without adding the id.
	 */
	private GridKeyView.KeyItem getKeyItem(int key_id) {
		KeyItem keyItem = null;
		switch (key_id) {
		case 0:
			keyItem = getKeyOnoff();
			break;
		case 1:
			keyItem = getKeyVolumeUp();
			break;
		case 2:
			keyItem = getKeyVolumeDown();
			break;
		case 3:
			keyItem = getKeyMute();
			break;
		case 4:
			keyItem = getKeyChUp();
			break;
		case 5:
			keyItem = getKeyChDown();
			break;
		default:
			break;
		}
		return keyItem;
	}

    public KeyItem getKeyChDown() {
        String name = mContext.getString(R.string.eq_tv_chandown);
        KeyItem item = new KeyItem(name);
        return item;
    }

    public KeyItem getKeyChUp() {
        String name = mContext.getString(R.string.eq_tv_chanup);
        KeyItem item = new KeyItem(name);
        return item;
    }
	
	@Override
	public void setViewExtValue(Bundle args) {
		if (args != null) {
			@SuppressWarnings("unchecked")
			ArrayList<Long> swiArr = (ArrayList<Long>)args.getSerializable("key.arr");
			// A null or empty serial list leaves the grid and its selection as they were.
			if (!LnkgCustomUtils.isEmpty(swiArr)) {
				getMatchKey(swiArr);
				// Load the new items, drop any old selection and redraw, and only then restore the
				// saved key, because setConfigValue selects by index into the lists just rebuilt.
				updataData(keyItemList);
				this.clearSelect();
				this.refresh();
				setConfigValue();
			}
		}
	}
	
	private void setConfigValue(){
		if (this.export != null && this.export.checked && this.export.getIntSetValue() != null) {
			// config中value的高16位为ir_id，低8位为keyId
			setValue = this.export.getIntSetValue();
			// Only the low byte of the stored value is compared with the listed ids; for example,
			// a stored 0x50003 gives keyId 0x03.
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
				setValue = (this.ir_id << 16) | keyIdArr.get(0).intValue();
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
					// Turning the item off clears the grid selection; turning it on tries to
					// restore one once checked has been flipped.
					if (CustomlnkgSTBKeysView.this.export != null) {
						if (CustomlnkgSTBKeysView.this.export.checked) {
							CustomlnkgSTBKeysView.this.clearSelect();
						}
						CustomlnkgSTBKeysView.this.export.checked = !CustomlnkgSTBKeysView.this.export.checked;
						if (CustomlnkgSTBKeysView.this.export.checked) {
							setConfigValue();
						}
						CustomlnkgSTBKeysView.this.export.modifyConfigItemOrder();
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
		        	if (CustomlnkgSTBKeysView.this.export == null || CustomlnkgSTBKeysView.this.export.config_name == null || !CustomlnkgSTBKeysView.this.export.checked){
		        		return;
		        	}
		        	// State 1 blocks the change and names the conflicting item in the toast by
		        	// replacing "@" in the message. Any other state goes on to the selection logic
		        	// below.
		        	if (CustomlnkgSTBKeysView.this.export.config_name.mutex_state == 1) {
		        		AlertToast.showAlert(CustomlnkgSTBKeysView.this.mContext, mContext.getString(R.string.linkage_tip_mutex_config).replace("@", CustomlnkgSTBKeysView.this.export.config_name.mutex_config_name));
		        		return;
		        	} else if (CustomlnkgSTBKeysView.this.export.config_name.mutex_state == 2){
		        		//互斥状态为2时，调整配置项顺序
		        		CustomlnkgSTBKeysView.this.export.modifyConfigItemOrder();
		        	}
		        	// With no value in the config, a click changes nothing, not even the grid.
		        	if (CustomlnkgSTBKeysView.this.export.getIntSetValue() == null) {
						return;
					}
		        	// Clicking the selected key clears it and stores -1. Clicking any other key
		        	// replaces the selection, so at most one key stays selected.
		        	if (CustomlnkgSTBKeysView.this.getSelect(position)) {
		        		CustomlnkgSTBKeysView.this.setSelect(position, false);
		        		CustomlnkgSTBKeysView.this.export.setConfigValue(-1);
		        	} else {
		        		CustomlnkgSTBKeysView.this.clearSelect();
		        		CustomlnkgSTBKeysView.this.setSelect(position, true);
		        		setValue = (CustomlnkgSTBKeysView.this.ir_id << 16) | keyIdArr.get(position).intValue();
		        		CustomlnkgSTBKeysView.this.export.setConfigValue(setValue);
		        	}
		        	if (callBack != null) {
						callBack.doRefreshUI();
					}
		        }
			});
		}
	}

}
