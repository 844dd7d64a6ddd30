/*
 * Lists the sub-devices of a central-controller device as selectable rows and stores, per
 * sub-device, whether it is shown on the main page. initDatas takes the controller, its sub-device
 * list and its serial number from the bound device. refreshPageUi rebuilds the rows from that list
 * and then rebuilds the title-bar button. Tapping a row flips its flag, writes it both to the
 * sub-device object and to the stored record queried by serial number and sub-device id, then
 * rebuilds the page. The title-bar button does the same for every row at once.
 */
package com.galmevo.centercontroller.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
import com.galmevo.centercontroller.dev.AbsSubCtrlDev;
import com.galmevo.centercontroller.help.SubCtrlDevDataHelper;
import com.galmevo.centercontroller.ui.data.AcCtrlSetDevShowHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class AcCtrlSetDevShowFragment extends BaseListFragment {

	private AbsAcCtrlDev mAcCtrlDev;					// 中控设备
	private List<BaseDev>  mCtrDevs;					// 能被中控管理的设备

	private List<BaseHolderData> mDevDataList = new ArrayList<>();	// 数据列表
	private long mSn;
	private boolean isAllSelect = true;							 // 是否为全选


	/**
	 * Puts the request code under "bf.k.handle" and sets "bf.k.st" to true in the argument bundle,
	 * then opens this fragment single-top.
	 */
	public static void showThisPage(Context context, int activityRequestCode) {
		Bundle bd = new Bundle();
		bd.putInt("bf.k.handle", activityRequestCode);
		bd.putBoolean("bf.k.st", true);
		SimpleActivity.startFragmentSingleTop(context, AcCtrlSetDevShowFragment.class, bd);
	}

	@Override
	protected void initField(){
		setTitle(R.string.acctrl_setting_main_show_title);
	}

	@Override
	protected boolean initDatas() {
		// Returns false when the bound device is not an AbsAcCtrlDev; mCtrDevs can still be null
		// afterwards, which refreshPageUi checks for.
		BaseDev baseDev = getBaseDev();
		if (!(baseDev instanceof AbsAcCtrlDev)){
			return false;
		}
		mAcCtrlDev = (AbsAcCtrlDev) baseDev;
		mCtrDevs = mAcCtrlDev.getSubCtrlDevs();
		mSn = baseDev.getSn();
		return true;
	}

	@Override
	protected void initView(){
		super.initView();

		SimpleItemDecoration dec = new SimpleItemDecoration(getContext());
		dec.setLineColor(ThemeManager.getColor(com.galmevo.mcbgw.R.color.comm_grayer));
		setItemDecoration(dec);
		setEmptyListText(getString(R.string.acctrl_sub_dev_empty));
	}

	//刷新页面数据源
	@Override
	public void refreshPageUi(){
		// Clearing first means each refresh rebuilds the rows from the sub-devices' current
		// show-on-main flags instead of appending duplicates; entries that are not AbsSubCtrlDev
		// get no row.
		mDevDataList.clear();
		if (mCtrDevs != null && mCtrDevs.size() > 0) {
			AcCtrlSetDevShowHolderData holderData;
			for (BaseDev dev : mCtrDevs) {
				if (dev instanceof AbsSubCtrlDev) {
					AbsSubCtrlDev subCtrlDev = (AbsSubCtrlDev) dev;
					holderData = new AcCtrlSetDevShowHolderData();
					holderData.iconId = dev.getIconRid();
					holderData.title = dev.getNickName();
					holderData.chose = subCtrlDev.getIsShowMain();
					holderData.extraObj = subCtrlDev;
					holderData.mItemClickListener = iItemClickListener;
					mDevDataList.add(holderData);
				}
			}
		}
		updateListDatas(mDevDataList);
		// Must run after the list is rebuilt, because it reads each row's chose flag.
		refreshTitleButton();
	}

	private IItemClickListener iItemClickListener = new IItemClickListener() {
		@Override
		public void onItemClick(View v, BaseHolderData holderData) {
			if (holderData instanceof AcCtrlSetDevShowHolderData) {
				AcCtrlSetDevShowHolderData tmpHolderData = (AcCtrlSetDevShowHolderData) holderData;
				// Setting the sub-device's own flag below keeps it in step with this row, since
				// refreshPageUi rebuilds chose from getIsShowMain.
				tmpHolderData.chose = !tmpHolderData.chose;
				byte id = ((AbsSubCtrlDev) holderData.extraObj).getId();
				SubCtrlDevDataHelper.SubCtrlDevDataItem item = SubCtrlDevDataHelper.getHelper().queryItem(mSn, id);
				// With no stored record for this serial number and sub-device id, a new one is
				// built so saveOrUpdate has a record to write.
				if (item == null) {
					item = new SubCtrlDevDataHelper.SubCtrlDevDataItem();
					item.sn = mSn;
					item.subId = id;
				}
				if (tmpHolderData.chose) {
					item.isShowMain = true;
					((AbsSubCtrlDev) holderData.extraObj).setIsShowMain(true);
				} else {
					item.isShowMain = false;
					((AbsSubCtrlDev) holderData.extraObj).setIsShowMain(false);
				}
				SubCtrlDevDataHelper.getHelper().saveOrUpdate(item);
				refreshPageUi();
			}
		}
	};

	/**
	 * Replaces the right-hand title button; isAllSelect ends true only if every row is chosen,
	 * e.g. rows chosen, chosen, unchosen give false and the label "select all". With no rows no
	 * button is added.
	 */
	private void refreshTitleButton() {
		mCtrlBarHelper.clearRightAdded();
		isAllSelect = true;
		if (mDevDataList.size() > 0) {
			for (BaseHolderData bhd : mDevDataList) {
				if (bhd instanceof AcCtrlSetDevShowHolderData) {
					if (!((AcCtrlSetDevShowHolderData) bhd).chose) {
						isAllSelect = false;
						break;
					}
				}
			}
			mCtrlBarHelper.addRightTextButton(isAllSelect ? R.string.acctrl_comm_all_unselect : R.string.bsvw_comm_select_all,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							for (BaseHolderData bhd : mDevDataList) {
								if (bhd instanceof AcCtrlSetDevShowHolderData) {
									AcCtrlSetDevShowHolderData tmpHolderData = (AcCtrlSetDevShowHolderData) bhd;
									byte id = ((AbsSubCtrlDev) bhd.extraObj).getId();
									SubCtrlDevDataHelper.SubCtrlDevDataItem item =
											SubCtrlDevDataHelper.getHelper().queryItem(mSn, id);
									// When all rows were chosen, every flag is cleared; a stored
									// record is only changed when one already exists.
									if (isAllSelect) {
										if (item != null) {
											item.isShowMain = false;
										}
										((AbsSubCtrlDev) bhd.extraObj).setIsShowMain(false);
									} else {
										// Otherwise missing records are created so each sub-device
										// ends with a stored true flag.
										if (item == null) {
											item = new SubCtrlDevDataHelper.SubCtrlDevDataItem();
											item.sn = mSn;
											item.subId = id;
										}
										item.isShowMain = true;
										((AbsSubCtrlDev) bhd.extraObj).setIsShowMain(true);
									}
									SubCtrlDevDataHelper.getHelper().saveOrUpdate(item);
								}
							}
							// One refresh after the loop rebuilds the rows and relabels this
							// button.
							refreshPageUi();
						}
					});
		}
	}
}
