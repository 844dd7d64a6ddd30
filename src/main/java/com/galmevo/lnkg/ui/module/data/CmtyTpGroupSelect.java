package com.galmevo.lnkg.ui.module.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The selectable groups under one master, with the master's name and an icon resource id. The
 * ArrayList keeps it serializable.
 */
public class CmtyTpGroupSelect implements Serializable {
	private String mMasterName;
	private int mIconId;
	private ArrayList<CmtyTpDevSelect> mGroupList;

	public CmtyTpGroupSelect(String masterName, int iconId, ArrayList<CmtyTpDevSelect> groupList){
		mMasterName = masterName;
		mIconId = iconId;
		mGroupList = groupList;
	}

	public String getMasterName() {
		return mMasterName;
	}

	public int getIconId() {
		return mIconId;
	}

	public ArrayList<CmtyTpDevSelect> getGroupList() {
		return mGroupList;
	}
}
