/*
 * Holds a smart box's group count, switch state and bind groups, deep-clones them, and reshapes
 * one group's items into a map from remote ID to key IDs.
 */
package com.galmevo.smartbox.data;

import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ClibSmartBox implements Cloneable{

	public static final int MAX_GROUP_NUM = 4;
	public static final int  BIT_ONE = 1;

	public byte mGroupNum;
	public byte mSwitchStat;

	public ClibBindGroup[] mBindGroups;

	@Override
	protected ClibSmartBox clone() throws CloneNotSupportedException {
		ClibSmartBox smartBox = (ClibSmartBox) super.clone();
		if (mBindGroups != null)
		{
			smartBox.mBindGroups = mBindGroups.clone();
			for (int i = 0; i < mBindGroups.length; i++) {
				smartBox.mBindGroups[i] = mBindGroups[i].clone();
			}
		}
		return smartBox;
	}

	public static String[] memberSequence(){
		return new String[]{
			"mGroupNum",
			"mSwitchStat",
			"mBindGroups"
		};
	}

	/**
	 * Groups one bind group's items by mRemoteId and keeps key order within each list, so items
	 * (1,5),(2,7),(1,6) give {1:[5,6], 2:[7]}. A null or too short group array yields an empty
	 * map, group_index must be non-negative, and a repeated pair adds its key twice.
	 */
	public Map<Integer, ArrayList<Integer>> getMappedBindData(int group_index){
		Map<Integer, ArrayList<Integer>> map = new HashMap<>();
		if (mBindGroups != null && mBindGroups.length > group_index && mBindGroups[group_index].mBindItems != null){
			ClibBindItem[] bind_items = mBindGroups[group_index].mBindItems;
			if (SysUtils.Arrays.isEmpty(bind_items)){
				return map;
			}
			for (ClibBindItem item : bind_items){
				ArrayList<Integer> key_list = map.get(item.mRemoteId);
				if (null != key_list){
					key_list.add(item.mKeyId);
				} else {
					key_list = new ArrayList<>();
					key_list.add(item.mKeyId);
					map.put(item.mRemoteId, key_list);
				}

			}
		}
		return map;
	}

	public byte getGroupNum(){
		return mGroupNum;
	}

	public byte getSwitchStat(){
		return mSwitchStat;
	}
}
