/*
 * Holds a scene panel's key count, per-key settings and rule counters, with two range checks on
 * the key count and two parallel tables of 24 key icons. setKey forwards to CLib and getKeyRules
 * forwards to ScenePanel, each returning the callee's result.
 */
package com.ixnezo.clib;

import com.galmevo.airplug.R;

import java.util.ArrayList;

public class CpScenePanel {
	public static final int NAME_MAX_LEN=6;
	public static final int ZH_CHAR_LEN=3;
	public static final byte KEY_NUM_TWO=0x02;
	public static final byte KEY_NUM_THREE=0x03;
	public static final byte KEY_NUM_FOUR=0x4;
	public static final byte KEY_NUM_FIVE=0x05;
	public static final byte KEY_NUM_SIX=0x06;
	public static final byte KEY_NUM_SEVEN=0x07;
	public static final byte KEY_NUM_EIGHT=0x08;
	public static final byte KEY_NUM_NINE=0x09;
	public byte 		key_num;
	public CpScenePanelKey	key_conf[];
	public byte ice_rule_curnum;
	public byte ice_rule_maxnum;
	public int flag;
	
	public boolean isDataValid(){
		// Accepts 2 to 9 keys inclusive.
		if(key_num<KEY_NUM_TWO || key_num>KEY_NUM_NINE)
			return false;
		else 
			return true;
	}
	
	public boolean isTTenDataValid(){
		// Accepts only even counts from 2 to 8, that is 2, 4, 6 or 8; a key_num of 5 passes
		// isDataValid but fails here.
		if(key_num<KEY_NUM_TWO || key_num>KEY_NUM_EIGHT || key_num%2!=0)
			return false;
		else 
			return true;
	}
	
	/**
	 * Returns CLib's result; key_sn and name are passed through unchanged.
	 */
	public static int setKey(int handle,byte key_sn,String name){
		return CLib.ClCpScenePanelSetKey(handle,key_sn, name);
	}
	
	/**
	 * Kept in the same order as iconsName, so index i in one table names the drawable at index i
	 * in the other; both tables hold 24 entries.
	 */
	public static int iconsId[]={
		R.drawable.ic_chengpu_key_icon1,
		R.drawable.ic_chengpu_key_icon2,
		R.drawable.ic_chengpu_key_icon3,
		R.drawable.ic_chengpu_key_icon4,
		R.drawable.ic_chengpu_key_icon5,
		R.drawable.ic_chengpu_key_icon6,
		R.drawable.ic_chengpu_key_icon7,
		R.drawable.ic_chengpu_key_icon8,
		R.drawable.ic_chengpu_key_icon9,
		R.drawable.ic_chengpu_key_icon10,
		R.drawable.ic_chengpu_key_icon11,
		R.drawable.ic_chengpu_key_icon12,
		R.drawable.ic_chengpu_key_icon13,
		R.drawable.ic_chengpu_key_icon14,
		R.drawable.ic_chengpu_key_icon15,
		R.drawable.ic_chengpu_key_icon16,
		R.drawable.ic_chengpu_key_icon17,
		R.drawable.ic_chengpu_key_icon18,
		R.drawable.ic_chengpu_key_icon19,
		R.drawable.ic_chengpu_key_icon20,
		R.drawable.ic_chengpu_key_icon21,
		R.drawable.ic_chengpu_key_icon22,
		R.drawable.ic_chengpu_key_icon23,
		R.drawable.ic_chengpu_key_icon24
	};
	public static String iconsName[]={
		"ic_chengpu_key_icon1", 
		"ic_chengpu_key_icon2",
		"ic_chengpu_key_icon3",
		"ic_chengpu_key_icon4",
		"ic_chengpu_key_icon5",
		"ic_chengpu_key_icon6",
		"ic_chengpu_key_icon7",
		"ic_chengpu_key_icon8",
		"ic_chengpu_key_icon9",
		"ic_chengpu_key_icon10",
		"ic_chengpu_key_icon11",
		"ic_chengpu_key_icon12",
		"ic_chengpu_key_icon13",
		"ic_chengpu_key_icon14",
		"ic_chengpu_key_icon15",
		"ic_chengpu_key_icon16",
		"ic_chengpu_key_icon17",
		"ic_chengpu_key_icon18",
		"ic_chengpu_key_icon19",
		"ic_chengpu_key_icon20",
		"ic_chengpu_key_icon21",
		"ic_chengpu_key_icon22",
		"ic_chengpu_key_icon23",
		"ic_chengpu_key_icon24"
	};
	
		public static ArrayList<Integer> getKeyRules(long rule,long rule_ext,int rule_max)
		{
			// Passes rule, rule_ext and rule_max through unchanged and returns ScenePanel's list
			// as is.
			return ScenePanel.getKeyRules(rule,rule_ext,rule_max);
			
		}
}
