/*
 * Builds the expandable list of RF lights under one gateway, found by the handle passed in the
 * bundle. The first group is an "all lights" group built from the gateway's slave objects. After
 * it come the groups that LabelHelper derives from the gateway's RF group info. Both group and
 * child lists are then sorted together. A tap on the empty view opens a device-selection page for
 * the same gateway.
 */
package com.galmevo.rf;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.label.BaseDevListActivity;
import com.galmevo.linkage.label.DevLabelItem;
import com.galmevo.linkage.label.LabelHelper;
import com.galmevo.linkage.label.LightGroupDevSelectActivity;

import java.util.ArrayList;
import java.util.List;

public class RFGWDLightGroupActivity extends BaseDevListActivity {

	private DevInfo mDevInfo;

	@Override
	protected void takeBundleParams(Bundle bundle) {
		// mHandle is declared in the base class; initData later resolves it to the gateway through
		// LinkageManager.
		mHandle = bundle.getInt("handle");
	}

	@Override
	protected String obtainTopTips() {
		return null;
	}

	@Override
	protected boolean initData() {
		mDevInfo = LinkageManager.getInstance().findDevByHandle(mHandle);
		// Both lists are cleared first so that calling initData again rebuilds them instead of
		// appending duplicates, and addAllLightItem then puts the "all lights" group ahead of the
		// RF groups.
		mGroupList.clear();
		mChildList.clear();
		addAllLightItem();
		ArrayList<DevLabelItem> groupList = new ArrayList<>();
		ArrayList<List<DevLabelItem>> childList = new ArrayList<>();
		List<RFDevGroupInfo> groupInfoList = new ArrayList<>();
		RFDevGroupInfo[] rfGroupInfos = RFDevGwInfo.getRFGroupInfos(mDevInfo);
		if(rfGroupInfos != null) {
			for(RFDevGroupInfo rdg : rfGroupInfos) {
				// Each group record is tied to this gateway before filtering, so the helper can
				// reach its master device.
				rdg.masterDevInfo = mDevInfo;
				groupInfoList.add(rdg);
			}
		}
		LabelHelper.getInstance().filterLightGroupToGroup(this,groupList, childList, groupInfoList);
		mGroupList.addAll(groupList);
		mChildList.addAll(childList);
		LabelHelper.getInstance().sortGroupAndChildList(mGroupList, mChildList, 1);
		return true;
	}

	/**
	 * 添加子设备灯全选
	 */
	private void addAllLightItem() {
		// With no device or no objects, no "all lights" group is added and only the RF groups
		// remain.
		if (null != mDevInfo && null != mDevInfo.getObjs()
				&& mDevInfo.getObjs().length > 0) {
			// 查找devtypebase
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(RFLightDev.class);
			if(null != wuDev) {
				DevLabelItem groupItem = new DevLabelItem();
				groupItem.devIsChild = false;
				groupItem.isAllExpandAble = true;
				groupItem.devName = getString(R.string.rf_light_all);
				groupItem.devIcon = R.drawable.group_icon_light;
				groupItem.devAttr = 1;
				groupItem.devIconColor = getResources().getColor(R.color.main_color);
				groupItem.wuDev = wuDev;
				ArrayList<DevLabelItem> lst = new ArrayList<>();
				Slave slave = null;
				// slave is reset to null for each non-Slave object, so a slave from an earlier
				// pass is never reused.
				for (Obj obj : mDevInfo.getObjs()) {
					if (obj instanceof Slave) {
						slave = (Slave) obj;
					} else {
						slave = null;
					}
					// Only objects that are slaves attached to a gateway and whose
					// dev_type/ext_type match the RF light type are listed.
					if (slave != null && slave.slaveBelongsGateway()
							&& wuDev.isMyDev(slave.dev_type, slave.ext_type)) {
						// 转化为子dev
						DevInfo devInfo = LabelHelper.getInstance().buildVirturalRFSlave(slave);
						// A slave that cannot be turned into a virtual device is skipped and not
						// counted.
						if(devInfo == null)
							continue;
						if (devInfo.isDevAllOnline()) {
							groupItem.onlineDevNum++;
						}
						groupItem.totalDevNum++;
						// The group item ends up holding the virtual device of the last accepted
						// light.
						groupItem.devInfo = devInfo;
						DevLabelItem item = new DevLabelItem();
						item.devIsChild = true;
						item.isAllExpandAble = true;
						item.devName = wuDev.getDevListItemTitle(getApplicationContext(), devInfo).toString();
						item.sn = devInfo.sn;
						item.handle = devInfo.handle;
						item.subType = devInfo.sub_type;
						item.extType = devInfo.ext_type;
						item.devExistLabel = LabelHelper.getInstance().existSnInCurCommunity(
								devInfo.sn);
						item.devIconColor = DevLabelItem
								.getMainIconColor(getApplicationContext(), item, devInfo, true);
						item.devIcon  = wuDev.getDevBigIconNewRid(devInfo);
						item.devAttr = wuDev.getDevAttribute();
						item.isOpen = wuDev.isDevOpen(devInfo);
						item.devDesc = wuDev.getLabelDevDesc(getApplicationContext(), devInfo);
						item.wuDev = wuDev;
						item.devInfo = devInfo;
						lst.add(item);
					}
				}
				// The group and its child list are added together so that the same index in
				// mGroupList and mChildList still pairs them. With three lights, two of them
				// online, the group shows 2 of 3; with none it is left out.
				if (groupItem.totalDevNum > 0) {
					mGroupList.add(groupItem);
					mChildList.add(lst);
				}
			}

		}

	}

	@Override
	protected void initTitleView(int title_style) {
		setTitleVisibility(false);
	}

	@Override
	protected List<DevInfo> obtainShowDevs() {
		return null;
	}

	@Override
	protected List<Long> obtainSeletedSn() {
		return null;
	}

	@Override
	protected void CallbackHandler(int reason, int handle, int Param1) {
		super.CallbackHandler(reason, handle, Param1);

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

	@Override
	protected boolean handleEmptyViewClick(View view) {
		// With no gateway nothing opens, but the click is still reported as handled.
		if (mDevInfo!= null)
			LightGroupDevSelectActivity.showThisPage(this, -1, "", mDevInfo.handle,
					getString(R.string.label_select_device));
		return true;
	}

}
