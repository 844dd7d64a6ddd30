/*
 * Lets the user pick lights under one RF gateway, either to create a light group or to change an
 * existing one; an empty groupName means create. takeBundleParams reads the extras, resolves the
 * gateway and the existing group, and may close the page at the group limit. obtainShowDevs splits
 * the gateway's online lights into CB and plain lists and returns the one for the chosen type.
 * obtainSeletedSn preselects the group's matching members. The title button runs onClickMakeSure,
 * which either hands the picked serials to LabelCreateOrEditActivity or writes the group and
 * closes the pages.
 */
package com.galmevo.linkage.label;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveCb;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.dict.LampDict.CbLampData.LampInfo;
import com.ixnezo.utils.dict.LampDict.LampDict;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.rf.RFSelectActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 灯组设备选择
 */
public class LightGroupDevSelectActivity extends BaseDevListActivity {
	
	private int handle;
	private int groupId;
	private String groupName;
	private DevInfo dev;
	private RFDevGroupInfo groupInfo;
	private boolean mIsInit = false;
	/** 当前选择的分类. true=CB;false=普通灯 */
	private boolean mCurrSelectA = false;
	private List<DevInfo> mDevListA = new ArrayList<>();
	private List<DevInfo> mDevListB =new ArrayList<>();

	private LinearLayout mLlTypeSelectContainer;
	private TextView mTvTypeA;
	private TextView mTvTypeB;
	
	/**
	 * A null or empty groupName, for example showThisPage called with "", selects create mode.
	 */
	private boolean isCreate() {
		return TextUtils.isEmpty(groupName);
	}
	
	private void onClickMakeSure() {
		if (groupInfo == null) {
			groupInfo = new RFDevGroupInfo();
		}
		
		List<Long> snList = getAllSelectedSN();
		
		if (snList == null || snList.isEmpty()) {
			AlertToast.showAlertCenter(this, getString(R.string.group_empty_alert_toast));
			return;
		}
		
		if (isCreate()) {
			ArrayList<String> snStrList = new ArrayList<String>();
			for (int i = 0; i < snList.size(); i++) {
				snStrList.add(snList.get(i).toString());
	        }
			
			// The user handle comes from the first selected serial and is used only to query the
			// name length limit passed on.
			int userHandle = UserManager.sharedUserManager()
					  .findHandleBySn(snList.get(0));
			int maxNameLen = CLib.ClGetMaxNameLen(userHandle, 0);
			// In create mode nothing is written here; the serials and mCurrSelectA, the chosen
			// type, go to the next page.
			LabelCreateOrEditActivity.showThisPage(this, 3, 238, 
					handle, snStrList, maxNameLen, mCurrSelectA);
		} else {
			// Stays -1 when the CB branch has no gateway, which ends in the failure toast.
			int resStatus = -1;
			
			if (!mCurrSelectA) {// 普通灯
				// Plain lights replace the group's whole member list; for example, three picked
				// serials give dev_cnt 3 and a dev_sn array of length 3 in the same order.
				groupInfo.dev_cnt = (short) snList.size();
				groupInfo.name = groupName;
				groupInfo.group_type = 1;
				groupInfo.dev_sn = new long[snList.size()];
				
				for (int i = 0; i < groupInfo.dev_sn.length; i++) {
					groupInfo.dev_sn[i] = snList.get(i);
				}
				resStatus = CLib.ClRFGroupSet(handle, groupInfo);
			} else { // CB.
				if (dev != null) {
					ArrayList<LampInfo> lightIdList = new ArrayList<>();
					// Serials that are not CB slaves of this gateway are dropped without notice.
					// The update keeps groupInfo's own id and name rather than groupName.
					for (Long sn : snList) {
						// 根据网关和子设备SN 查找指定子设备
						Slave slave = UserManager.sharedUserManager().findSlaveBySnPair(dev.sn, sn);
						if (slave != null && slave instanceof SlaveCb) {
							// 转成灯组 id
							lightIdList.add(new LampInfo(MyUtils.byteArrayToList(((SlaveCb) slave).id), ((SlaveCb) slave).name));
						}
					}
					// 修改灯组信息
					resStatus = LampDict.getInstance().modLampGroup(dev.sn, groupInfo.group_id, lightIdList, groupInfo.name);
				}
			}
			
			// Success closes the device picker and the create/edit page if they are open, then
			// this page.
			if (resStatus == 0) {
				ActivityManagement.getInstance().finishActivity(RFSelectActivity.class);
				ActivityManagement.getInstance().finishActivity(LabelCreateOrEditActivity.class);
				finish();
			} else {
				AlertToast.showAlertCenter(this, getString(R.string.common_fail));
			}
		}
	}
	
	private void refreshCurrSelectType() {
		mTvTypeA.setSelected(mCurrSelectA);
		mTvTypeB.setSelected(!mCurrSelectA);
	}
	
	public static void showThisPage(Activity activity, int groupId, String groupName, int handle, String title) {
		Intent intent = new Intent(activity, LightGroupDevSelectActivity.class);	
		intent.putExtra("model", 4);
		intent.putExtra("groupId", groupId);
		intent.putExtra("groupName", groupName);
		intent.putExtra("handle", handle);
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		mLlTypeSelectContainer = (LinearLayout) subFindViewById(R.id.ll_head_type_select_container);
		mTvTypeA = (TextView) subFindViewById(R.id.tv_head_type_select_value1);
		mTvTypeB = (TextView) subFindViewById(R.id.tv_head_type_select_value2);
		
		setOnClickListner(mTvTypeA, mTvTypeB);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		// The first tab chooses CB lights and the second chooses plain lights; refreshUI is then
		// called so the list follows the new type.
		if (R.id.tv_head_type_select_value1 == id) {
			mCurrSelectA = true;
			refreshCurrSelectType();
			refreshUI();
		} else if (R.id.tv_head_type_select_value2 == id) {
			mCurrSelectA = false;
			refreshCurrSelectType();
			refreshUI();
		}
	}
	
	@Override
	protected int obtainEmptyViewIconRid() {
		return R.drawable.ic_no_info;
	}

	@Override
	protected String obtainEmptyViewDesc() {
		return null;
	}

	@Override
	protected String obtainEmptyViewTips() {
		return getString(R.string.no_info_tip);
	}

	@Override
	protected String obtainTopTips() {
		return null;
	}

	@Override
	protected List<Long> obtainSeletedSn() {
		
		// Starts from the current selection and adds the group's existing members that match the
		// current tab and are not already in it. For example, a group of one CB light and one
		// plain light preselects only the CB light on the CB tab.
		List<Long> list = getAllSelectedSN();
		if (groupInfo != null && groupInfo.dev_sn != null) {
			for (long deviceSn : groupInfo.dev_sn) {
				Long deviceSnL = Long.valueOf(deviceSn);
				if (!list.contains(deviceSnL)) {
					if (mCurrSelectA) {// 如果当前是CB灯设备
						if (MyUtils.isCbSlaveDevice(deviceSn)) {
							list.add(deviceSnL);
						}
					} else {// 如果当前非CB灯设备
						if (!MyUtils.isCbSlaveDevice(deviceSn)) {
							list.add(deviceSnL);
						}
					}
				}
			}
		}
		
		return list;
	}

	@Override
	protected List<DevInfo> obtainShowDevs() {
		// Both lists are cleared first so repeated refreshes do not add the same lights twice.
		mDevListA.clear();
		mDevListB.clear();
		List<DevInfo> showList = null;
		
		WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(RFLightDev.class);
		// Without a light type handler, a gateway or any slaves, the page shows a toast, closes
		// and returns null.
		if (wuDev != null && dev != null && dev.getObjs() != null && dev.getObjs().length != 0) {
			Obj[] objects = dev.getObjs();
			for(int i = 0; i < objects.length; ++i) {
				Obj object = objects[i];
				if (object != null) {
					Slave slave = (Slave)object;
					// 只取在线的灯
					if ((slave.status == 2) && wuDev.isMyDev(slave.dev_type, slave.ext_type)) {
						DevInfo info = dev.buildRFSlaveVirtualLkDev(slave);
						if (MyUtils.isCbSlaveDevice(slave.sn)) {
							mDevListA.add(info);
						} else {
							mDevListB.add(info);
						}
					}
				}
			}
			if (mDevListA.isEmpty() && mDevListB.isEmpty()) {
				AlertToast.showAlert(this, getString(R.string.rf_group_gw_nolight));
				finish();
				return null;
			}
			
			if (!mDevListA.isEmpty() && !mDevListB.isEmpty()) {
				mLlTypeSelectContainer.setVisibility(View.VISIBLE);
				// The starting tab is chosen once. Editing a group with any CB member opens on CB,
				// editing without one opens on plain, and creating opens on CB; mIsInit keeps
				// later refreshes from undoing the user's choice.
				if (!mIsInit) {
					if (groupInfo != null && groupInfo.dev_sn != null) {
						mCurrSelectA = false;
						for (long devSn : groupInfo.dev_sn) {
							if (MyUtils.isCbSlaveDevice(Long.valueOf(devSn))) {
								mCurrSelectA = true;
								break;
							}
						}
					} else {
						mCurrSelectA = true;
					}
					refreshCurrSelectType();
					mIsInit = true;
				}
			} else if (!mDevListA.isEmpty() && mDevListB.isEmpty()) {
				// When only CB lights are present the CB list is forced; with only plain lights,
				// mCurrSelectA keeps its current value.
				mCurrSelectA = true;
			}
			showList = mCurrSelectA? mDevListA : mDevListB;
		} else {
			AlertToast.showAlert(this, getString(R.string.rf_group_gw_nolight));
			finish();
			return null;
		}

		return showList;
	}

	@Override
	protected void initTitleView(int parentId) {
		setTitleVisibility(true);
		// Create mode shows a next button and edit mode a complete button; each runs
		// onClickMakeSure only when its own permission check passes.
		if (isCreate()) {
			addTitleButton(getString(R.string.common_next), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (PermissionManager.checkPermission(306)) {
						onClickMakeSure();
					}
				}
			});
		} else {
			addTitleButton(getString(R.string.common_complete), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (PermissionManager.checkPermission(308)) {
						onClickMakeSure();
					}
				}
			});
		}
	}

	@Override
	protected void takeBundleParams(Bundle bundle) {
		handle = bundle.getInt("handle");
		groupId = bundle.getInt("groupId");
		groupName = bundle.getString("groupName");
		
		// 检查是否超过灯组上限
		dev = MyUtils.getDevByHandle(handle, false);
		
		RFDevGroupInfo[] groupinfolist = null;
		if (dev != null) {
			groupinfolist = RFDevGwInfo.getRFGroupInfos(dev);
		}
		
		// When creating with 31 or more existing groups the page closes and groupInfo is not looked up.
		if (isCreate() && null != groupinfolist && groupinfolist.length >= 31) {
			AlertToast.showAlert(this, getString(R.string.list_light_group_over_limit));
			finish();
		} else {
			// Under the limit, or when editing, the existing group is looked up by groupId, even
			// when dev is null.
			groupInfo = RFDevGroupInfo.findGroupInfoById(dev, groupId);
		}
	}
}
