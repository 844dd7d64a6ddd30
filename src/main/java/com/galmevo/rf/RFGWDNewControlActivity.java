package com.galmevo.rf;

import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.label.BaseDevListActivity;
import com.galmevo.linkage.label.DevLabelItem;
import com.galmevo.linkage.label.LabelHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * RF 网关的设备页面: the sub-devices of the RF gateway passed as "handle", grouped by kind. A tap
 * on an online device opens its control page.
 */
public class RFGWDNewControlActivity extends BaseDevListActivity {

	protected DevInfo mDevInfo;

	@Override
	protected void takeBundleParams(Bundle bundle) {
		mHandle = bundle.getInt("handle");
	}

	@Override
	protected boolean initData() {
		mDevInfo = LinkageManager.getInstance().findDevByHandle(mHandle);
		mGroupList.clear();
		mChildList.clear();
		List<DevInfo> devs = obtainShowDevs();
		if (devs != null && !devs.isEmpty()) {
			List<DevLabelItem> groupList = new ArrayList<DevLabelItem>();
			List<List<DevLabelItem>> childList = new ArrayList<List<DevLabelItem>>();
			LabelHelper.getInstance().filterSpecialDevToGroup(this, groupList, childList, devs, null, false);
			mGroupList.addAll(groupList);
			mChildList.addAll(childList);
		}
		return true;
	}

	/**
	 * Turns a gateway's slave into a device of its own for the list; null when it cannot be.
	 */
	protected DevInfo buildSlaveDev(Obj obj) {
		if (obj instanceof Slave && ((Slave) obj).slaveBelongsGateway()) {
			return LabelHelper.getInstance().buildVirturalRFSlave((Slave) obj);
		}
		return null;
	}

	/** Every sub-device of the gateway. */
	@Override
	protected List<DevInfo> obtainShowDevs() {
		List<DevInfo> devs = new ArrayList<DevInfo>();
		if (mDevInfo != null && mDevInfo.getObjs() != null) {
			for (Obj obj : mDevInfo.getObjs()) {
				DevInfo dev = buildSlaveDev(obj);
				if (dev != null) {
					devs.add(dev);
				}
			}
		}
		return devs;
	}

	@Override
	protected List<Long> obtainSeletedSn() {
		return null;
	}

	@Override
	protected void initTitleView(int itemModel) {
		// The gateway's tab page shows the title.
		setTitleVisibility(false);
	}

	@Override
	protected String obtainTopTips() {
		return null;
	}

	@Override
	protected String obtainEmptyViewTips() {
		return getString(R.string.no_info_tip);
	}

	@Override
	protected String obtainEmptyViewDesc() {
		return getString(R.string.common_content_empty);
	}

	@Override
	protected int obtainEmptyViewIconRid() {
		return R.drawable.ic_no_info;
	}
}
