/*
 * Serializable holder pairing a flat list of device selections with a list of per-master group
 * selections; it keeps the lists passed in as references, not as copies.
 */
package com.galmevo.lnkg.ui.module.data;

import java.io.Serializable;
import java.util.ArrayList;

public class CmtyTpDevSelectList implements Serializable {
	private ArrayList<CmtyTpDevSelect> mList;
	private ArrayList<CmtyTpGroupSelect> mGroupList;

	public CmtyTpDevSelectList(ArrayList<CmtyTpDevSelect> list, ArrayList<CmtyTpGroupSelect> groups){
		mList = list;
		mGroupList = groups;
	}

	public ArrayList<CmtyTpGroupSelect> getGroupList() {
		return mGroupList;
	}

	public void setGroupList(ArrayList<CmtyTpGroupSelect> groupList) {
		this.mGroupList = groupList;
	}

	public ArrayList<CmtyTpDevSelect> getList() {
		return mList;
	}

	public void setList(ArrayList<CmtyTpDevSelect> list) {
		this.mList = list;
	}
}
