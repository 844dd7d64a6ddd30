/*
 * Lists the devices of one group on an RF gateway. showThisPage starts the page with "handle" and
 * "group_id", and takeBundleParams reads the handle through the parent before reading the group
 * id. obtainShowDevs replaces the parent's list of every slave with the group's members. Unlike
 * the parent, the title is made visible and set to the gateway's name for that group.
 */
package com.galmevo.rf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.rf.light.RFLightTabActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 灯组信息页面: the devices of one group of an RF gateway, under the group's name. A tap on an
 * online device opens its control page.
 */
public class RFGroupInfoActivity extends RFGWDNewControlActivity {

	private int mGroupId;

	public static void showThisPage(Activity activity, int handle, int groupId) {
		Intent intent = new Intent(activity, RFGroupInfoActivity.class);
		intent.putExtra("handle", handle);
		intent.putExtra("group_id", groupId);
		activity.startActivity(intent);
	}

	@Override
	protected void takeBundleParams(Bundle bundle) {
		super.takeBundleParams(bundle);
		// Defaults to 0 when the extra is absent.
		mGroupId = bundle.getInt("group_id");
	}

	/** The group's members that the gateway knows. */
	@Override
	protected List<DevInfo> obtainShowDevs() {
		List<DevInfo> devs = new ArrayList<DevInfo>();
		// An unknown group id gives an empty list.
		RFDevGroupInfo group = RFDevGroupInfo.findGroupInfoById(mDevInfo, mGroupId);
		if (group == null) {
			return devs;
		}
		RFDevGroupInfo shown = group.buildDisplayGroupInfo(mDevInfo);
		if (shown.dev_sn != null) {
			for (long sn : shown.dev_sn) {
				// A serial with no matching object, or one that is not a slave of the gateway,
				// makes buildSlaveDev return null, so it is skipped.
				DevInfo dev = buildSlaveDev(mDevInfo.findObjBySn(sn));
				if (dev != null) {
					devs.add(dev);
				}
			}
		}
		return devs;
	}

	@Override
	protected void initTitleView(int itemModel) {
		setTitleVisibility(true);
		DevInfo gateway = LinkageManager.getInstance().findDevByHandle(mHandle);
		// The id is narrowed to a byte, so only its low 8 bits reach the name lookup.
		setTitle(RFLightTabActivity.getRFGWGroupName(this, (byte) mGroupId, gateway));
	}
}
