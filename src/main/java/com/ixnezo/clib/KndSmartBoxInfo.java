/*
 * Holds the state of a multi-path switch box: a cached bit set of path states, and bind groups
 * that map remotes to keys. Query methods read the cache. The two control methods first update
 * switch_stat and then send the command through CLib.ClkghCtrl to one or more remote ids.
 */
package com.ixnezo.clib;

import java.util.ArrayList;
import java.util.List;

public class KndSmartBoxInfo {
	public final static int KND_SMARTBOX_PATH1 = 0;
	public final static int KND_SMARTBOX_PATH2 = 1;
	public final static int KND_SMARTBOX_PATH3 = 2;
	public final static int KND_SMARTBOX_PATH4 = 3;
	
	public byte reset_cnt;
	public byte group_num;
	public byte max_timer;
	public byte switch_stat;
	public KndBindGroup[] bind_info;
	/**
	 * Returns the distinct remote ids of bind group i in first-seen order; i must be a valid index
	 * into bind_info.
	 */
	public List<Integer> getGroupData(int i){
		List<Integer> tmplist = new ArrayList<Integer>();
		for(int j=0;j<bind_info[i].bind_num;j++){
			if(!tmplist.contains(bind_info[i].items[j].remote_id)){
				tmplist.add(bind_info[i].items[j].remote_id);
			}
		}
		return tmplist;
	}
	/**
	 * One list per entry of remoteIds, in the same order, holding the key_ids of bind group
	 * bindIdx bound to that remote.
	 */
	public List<List<Integer>> getChildData(List<Integer> remoteIds,int bindIdx){
		List<List<Integer>> tmpChildList = new ArrayList<List<Integer>>();
		for(int j = 0; j < remoteIds.size(); j++){
			List<Integer> tmpchlidlist = new ArrayList<Integer>();
			for(int i = 0; i < bind_info[bindIdx].bind_num; i++){
				if(remoteIds.get(j) == bind_info[bindIdx].items[i].remote_id){
					tmpchlidlist.add((int) bind_info[bindIdx].items[i].key_id);
				}
			}
			tmpChildList.add(tmpchlidlist);
		}
		return tmpChildList;
	}
	
	public boolean isSingleSwitch(){
		return group_num <= 1;
	}
	
	public boolean getSmartboxStat(int path)
	{
		if(path < group_num)
		{
		    // Bit path of switch_stat holds that path's state. For example, switch_stat 0b0101
		    // gives true for paths 0 and 2. Paths at or past group_num report off.
		    return ((switch_stat>>path)&0x01)==0x01;
		}
		else
		{
			return false;
		}
	}

	public int sendAllCtrlCmd(boolean stat,int...remote_id){
		char npath;
		byte ntemp = (byte)(stat?255:0);//开关动作
		byte pathstat = 0;
		// Sets bits 0 to 3, so pathstat ends as 0x0F and addresses all four paths.
		for(npath=0;npath<4;npath++){
			pathstat += (byte) (0x01<<npath);
		}
		switch_stat = ntemp;
		int ret = 0;
		if(remote_id != null){
			// Only a single-remote call returns the native status. With several remotes the
			// results are dropped and 0 is returned. An empty argument list sends nothing and
			// returns 0.
			if(remote_id.length == 1){
				ret = CLib.ClkghCtrl(remote_id[0], pathstat,ntemp);

			}else{
				for(int r_id : remote_id){
					CLib.ClkghCtrl(r_id, pathstat,ntemp);
				}
			}
		}else{
			ret = -5;
		}
		return ret;
	}

	public int sendCtrlCmd(int path, boolean stat,int...remote_id){
		byte pathstat = (byte) (0x01<<path);
		byte ntemp = (byte)(stat?255:0);//开关动作
		if(stat){
			switch_stat |= pathstat;
		}else{
			switch_stat &= ~pathstat;
		}
		
		int ret = 0;
		if(remote_id != null){
			if(remote_id.length == 1){
				ret = CLib.ClkghCtrl(remote_id[0], pathstat,ntemp);
			}else{
				for(int r_id : remote_id){
					CLib.ClkghCtrl(r_id, pathstat,ntemp);
				}
			}
		}else {
			ret = -5;
		}
		return ret;
	}
}
