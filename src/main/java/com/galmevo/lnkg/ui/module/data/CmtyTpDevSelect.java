/*
 * Holds one selectable entry for a linkage rule, which is a plain device (sn), a sub-device
 * (master sn plus sub sn) or a group (master sn plus a non-zero group id). It also holds the
 * entry's image path and selected flag. The device and the module dev are transient, so after
 * deserialization getDev looks the device up again by sn. putStatToModuleDev does nothing until
 * setModuleDev is called again. putStatToModuleDev writes the current selected state into the
 * module dev, either as a device sn pair or as a group id.
 */
package com.galmevo.lnkg.ui.module.data;

import android.support.annotation.Nullable;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.lnkg.parse.LnkgRuleGroup;
import com.galmevo.lnkg.parse.LnkgTemplateDev;
import com.galmevo.lnkg.parse.LnkgTemplateRuleExecDev;

import java.io.Serializable;
import java.util.ArrayList;

public class CmtyTpDevSelect implements Serializable {
	private long mMasterSn;
	private long mSn;
	private int mGroupId;
	private String mGroupName;
	private String mImgPath;
	private boolean mSelected;
	private transient BaseDev mDev;
	private transient LnkgTemplateDev mModuleDev;

	public CmtyTpDevSelect(long devSn) {
		mSn = devSn;
	}

	public CmtyTpDevSelect(long masterSn, long subDevSn) {
		mMasterSn = masterSn;
		mSn = subDevSn;
	}

	public CmtyTpDevSelect(long masterSn, int groupId, String groupName) {
		mMasterSn = masterSn;
		mGroupId = groupId;
		mGroupName = groupName;
	}

	@Nullable
	public BaseDev getDev() {
		// Looked up lazily by mSn and cached. A null lookup is not cached, so the next call tries
		// again; group entries keep mSn at 0.
		if (mDev == null) {
			mDev = UiShareData.sApiFactory.getDev(mSn);
		}
		return mDev;
	}

	public void setDev(BaseDev dev) {
		mDev = dev;
	}

	public void setImgPath(String imgPath) {
		mImgPath = imgPath;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelect(boolean select) {
		mSelected = select;
	}

	public void setModuleDev(LnkgTemplateDev moduleDev) {
		mModuleDev = moduleDev;
	}

	public String getImgPath() {
		return mImgPath;
	}

	public long getDevSn() {
		return mSn;
	}

	public int getGroupId() {
		return mGroupId;
	}

	public String getGroupName() {
		return mGroupName;
	}

	/**
	 * A group id of 0 means the entry is not a group, so 0 can't serve as a real group id here.
	 */
	public boolean isGroup() {
		return mGroupId != 0;
	}

	public void putStatToModuleDev() {
		if (mModuleDev != null) {
			if (isSelected()) {
				// 设备选中，添加设备到参数中
				if (!isGroup()) {
					// Sub-devices are keyed as (master, sub) and plain devices as (sn, 0): master
					// 100 with sub 7 gives (100, 7), and sn 55 alone gives (55, 0).
					mModuleDev.addDevSn(mMasterSn != 0 ? mMasterSn : mSn,
							mMasterSn != 0 ? mSn : 0);
				} else {
					setGroupIdToMoudle(true);
				}
			} else {
				// 设备未选中，从参数中移除设备
				if (!isGroup()) {
					mModuleDev.removeDevSn(mMasterSn != 0 ? mMasterSn : mSn,
							mMasterSn != 0 ? mSn : 0);
				} else {
					setGroupIdToMoudle(false);
				}
			}
		}
	}

	/**
	 * Only exec module devs carry rule groups. The method finds the entry for this master sn or
	 * appends a new one, then adds or removes the id. It drops the entry once it holds no id and
	 * writes the list back, which also attaches a list newly created when the dev had none.
	 */
	private void setGroupIdToMoudle(boolean isAdd) {
		if (!(mModuleDev instanceof LnkgTemplateRuleExecDev)) {
			return;
		}
		LnkgTemplateRuleExecDev execDev = (LnkgTemplateRuleExecDev) mModuleDev;
		ArrayList<LnkgRuleGroup> ruleGroups = (ArrayList<LnkgRuleGroup>) execDev.getRuleGroup();
		if (ruleGroups == null) {
			ruleGroups = new ArrayList<>();
		}
		LnkgRuleGroup ruleGroup = null;
		for (LnkgRuleGroup rule : ruleGroups) {
			if (rule.getMcbGwSn() == mMasterSn) {
				ruleGroup = rule;
				break;
			}
		}
		if (ruleGroup == null) {
			ruleGroup = new LnkgRuleGroup();
			ruleGroups.add(ruleGroup);
			ruleGroup.setMcbGwSn(mMasterSn);
		}
		if (isAdd) {
			ruleGroup.addGroupId(mGroupId);
		} else {
			ruleGroup.removeGroupId(mGroupId);
		}

		if (!ruleGroup.hasGroupId()) {
			ruleGroups.remove(ruleGroup);
		}

		execDev.setRuleGroup(ruleGroups);
	}
}
