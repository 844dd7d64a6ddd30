/*
 * Holds a scene panel's battery, version, loss flags and its four key configurations, and links
 * keys to linkage rules. getDefaultData builds sample panel data, and getKeyDefaultName supplies
 * localized names by key position. getKeyRules asks LinkageManager for a key's rule ids and then
 * drops any id that appears in neither the standard nor the custom rule list. setKey and setLoss
 * forward directly to CLib.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleExport;

import java.util.ArrayList;
import java.util.List;

public class ScenePanel {
	
	public final static int SCENEPANEL_RECOVER = 0;
	public final static int SCENEPANEL_LOSS = 1;
	
	public final static byte ACT_SC_SET_LOSS = 0x01;
	
	public byte abc_battery;//电池容量
	public byte soft_ver_mar;
	public byte soft_ver_min;
	public byte soft_ver_rev;
	public byte hw_ver;
	public int svn;
	public boolean  is_loss;
	public boolean is_low_battery;		

	
	//组播设备相关的动作配置
	public ScenePanelKey[] keys;

	
	public final static int KEY_ACCOUNT = 4;
	
	public final static byte BATTARY_FULL = 102;
	public final static byte BATTARY_LOW = 103;
	
	public final static int ZH_CHAR_LEN = 3;
	public final static int NAME_MAX_LEN = 6; //名字最大长度


	/**
	 * Returns sample data: four keys where key 2 is invalid and key 3 has an empty name; the
	 * six-character names match NAME_MAX_LEN.
	 */
	public static ScenePanel getDefaultData(){
		ScenePanel panel = new ScenePanel();
		panel.is_low_battery = false;
		panel.abc_battery = 78;
		panel.keys =  new ScenePanelKey[KEY_ACCOUNT];
		ScenePanelKey key = new ScenePanelKey();
		key.valid = true;
		key.name = "开机开开机开";
		panel.keys[0] = key;
		
		key = new ScenePanelKey();
		key.valid = true;
		key.name = "关机关机";
		panel.keys[1] = key;
		
		key = new ScenePanelKey();
		key.valid = false;
		key.name = "开机开开机开";
		panel.keys[2] = key;
		
		key = new ScenePanelKey();
		key.valid = true;
		key.name = "";
		panel.keys[3] = key;
		return panel;
	}
	

	public static String getKeyDefaultName(Context context, int index){
		String txt = "";
		
		// Indexes 0 to 3 map to the top, right, bottom and left key strings; any other index
		// returns "".
		switch(index){
		case 0:
			txt = context.getString(R.string.rf_hm_his_top_key);
			break;
		case 1:
			txt = context.getString(R.string.rf_hm_his_right_key);
			break;
		case 2:
			txt = context.getString(R.string.rf_hm_his_bottom_key);
			break;
		case 3:
			txt = context.getString(R.string.rf_hm_his_left_key);
			break;
			default:
				break;
		}
		return txt;
	}

	
	public static ArrayList<Integer> getKeyRules(long mscDev_id, long devId, int keyIdx){
		ArrayList<Integer> ruleIds = LinkageManager.getInstance().getHmScenePanelKeyRules(mscDev_id, devId, keyIdx);
		
		List rules = LinkageManager.getInstance().getRules();
		ArrayList<LnkgCustomRuleExport> customrules = LinkageManager.getInstance().getCustomRules();
		// A null or empty list is returned as is without touching the rule lists.
		if(ruleIds == null || ruleIds.size() == 0){
			return ruleIds;
		}
		for(int i=0; i<ruleIds.size(); ++i){
			boolean isright = false;
			//先在gsdk规则查找
			if(rules != null){
				for(int j=0; j<rules.size(); ++j){
					if(((LnkgRuleExport) rules.get(j)).ruleId == ruleIds.get(i).intValue()){
						isright = true;
						break;
					}
				}
			}
			if(isright == false){
				//去ksdk里查找
				if(customrules != null){
					for(int j=0; j<customrules.size(); ++j){
						if(customrules.get(j).ruleId == ruleIds.get(i).intValue()){
							isright = true;
							break;
						}
					}
				}	
			}
			if (isright == false) {
				// remove(int) removes by position, not by value; the --i keeps the loop on the
				// element that shifted into this slot. Example: ids [5,7,9] with 7 unknown removes
				// index 1, i goes back to 0 and then advances to 1, which now holds 9.
				ruleIds.remove(i);
				--i;
			}
		}
		return ruleIds;
	}
	
		
	public static int setKey(int mscDev_id, byte index, String name){
		return CLib.ClHmScenePanelSetKey(mscDev_id, index, name);
	}
	
	//组播设备主动 失连或recover
	public static int setLoss(int mscDev_id, int loss){
		// Sends action ACT_SC_SET_LOSS with loss as its value.
		return CLib.ClHmScenePanelCtrl(mscDev_id, ACT_SC_SET_LOSS, loss);
	}

	
}
