/*
 * Lets the user pick an air-conditioner controller type from three fixed entries and write it to
 * the device; each entry is a brand code and mode code pair. The current choice lives in brandCode
 * and modeCode. refreshPageUi rebuilds the entries and marks the one whose pair matches, and a row
 * tap changes the pair and refreshes. The OK title button confirms through a dialog, then calls
 * ctrlAcCode and closes the page when it returns 0. In modify mode, set in the arguments by
 * showThisPage, the pair is preloaded from the device status, the title changes and the tip is
 * hidden.
 */
package com.galmevo.centercontroller.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.data.ClibAcCtrlStat;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
import com.galmevo.centercontroller.ui.data.AcCtrlSelectTypeHolderData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class AcCtrlSelectTypeFragment extends BaseListFragment implements KitEventHandler {

	private List<BaseHolderData> mTypeDataList = new ArrayList<>();

	private AbsAcCtrlDev mAcCtrlDev;

	/**
	 * Holds the current selection together with modeCode; both are reset to 0 when the selected
	 * row is tapped again.
	 */
	public byte brandCode;
	public byte modeCode;
	public static final String KEY_MODIFY_TYPE = "ac.k.ismodify";

	/**
	 * Read from the arguments in initField; it switches the title, the preselection and the tip
	 * visibility.
	 */
	private boolean ismodify;

	private TextView mTxtTip;

	/**
	 * 列表项点击事件监听
	 */
	private IItemClickListener iItemClickListener = new IItemClickListener() {
		@Override
		public void onItemClick(View v, BaseHolderData data) {
			if(data instanceof AcCtrlSelectTypeHolderData){
				final AcCtrlSelectTypeHolderData selectTypeData = (AcCtrlSelectTypeHolderData) data;
				// Tapping an unselected row takes its codes, and tapping the selected row clears
				// both codes to 0. The list is then rebuilt, so every isSelect is recomputed from
				// the new pair.
				if(!selectTypeData.isSelect){
					brandCode = selectTypeData.brandCode;
					modeCode = selectTypeData.modeCode;
				}else{
					brandCode = 0;
					modeCode = 0;
				}

				refreshPageUi();
			}
		}
	};

	private void refreshTitleButton(){
		mCtrlBarHelper.clearRightAdded();
		if(mTypeDataList.size() > 0){
			mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_ok, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Re-reads the pair from the row marked selected. If no row is marked, the
					// codes keep their current values, 0 after a deselect, and those are what the
					// dialog saves.
					for(BaseHolderData data : mTypeDataList){
						AcCtrlSelectTypeHolderData selectTypeData = (AcCtrlSelectTypeHolderData) data;
						if(selectTypeData.isSelect){
							brandCode = selectTypeData.brandCode;
							modeCode = selectTypeData.modeCode;
							break;
						}
					}
					DialogFactory.showSimpleTipsDialog(AcCtrlSelectTypeFragment.this, getString(R.string.acctrl_setting_modify_type)
							, getString(R.string.acctrl_setting_modify_tips), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									saveDevType(brandCode, modeCode);
								}
							});
				}
			});
		}
	}

	private void saveDevType(byte brandCode, byte modeCode){
		// Any non-zero result shows a failure toast and leaves the page open for another try.
		int ret = mAcCtrlDev.ctrlAcCode(brandCode, modeCode);
		if(ret != 0){
			AlertToast.showAlert(getString(R.string.bsvw_comm_fail));
		}else{
			finish();
		}
	}

	@Override
	protected boolean initDatas() {
		BaseDev baseDev = getBaseDev();
		if (!(baseDev instanceof AbsAcCtrlDev))
			return false;

		mAcCtrlDev = (AbsAcCtrlDev) baseDev;
		String devShowName = UiUtils.Dev.getDevShowName(baseDev);
		// Modify mode always uses the settings title; otherwise the device's show name is used, or
		// the default name when that is empty.
		if(ismodify){
			devShowName = ThemeManager.getString(R.string.acctrl_setting_type_title);
		}else if(SysUtils.Text.isEmpty(devShowName)){
			devShowName = ThemeManager.getString(R.string.acctrl_dev_name);
		}
		mCtrlBarHelper.setTitle(devShowName);
		ClibAcCtrlStat acCtrlStat = mAcCtrlDev.getAcCtrlStat();
		// Preloads the selection from the device status, but only in modify mode and only when a
		// status exists.
		if(acCtrlStat != null && ismodify){
			brandCode = acCtrlStat.mBrandCode;
			modeCode = acCtrlStat.mModeCode;
		}

		return true;
	}

	@Override
	protected void initField() {
		Bundle bundle = getArguments();
		ismodify = bundle.getBoolean(KEY_MODIFY_TYPE, false);
	}

	@Override
	protected void initView() {
		super.initView();
		SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
		itemDecoration.setLineColor(ThemeManager.getColor(com.galmevo.mcbgw.R.color.comm_grayer));
		setItemDecoration(itemDecoration);
		mTxtTip = (TextView) findViewById(R.id.acctrl_txt_tips);
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
	}

	@Override
	public void onKitEventReceived(int eventId, int handle, int errno) {

	}

	@Override
	public void refreshPageUi() {
		mTxtTip.setVisibility(ismodify ? View.GONE : View.VISIBLE);
		mTypeDataList.clear();

		// Entries are new objects on every refresh, so isSelect starts false and is set only when
		// both codes match. For example, brand DAJIN with mode DAJIN_NEW marks only the second
		// entry.
		AcCtrlSelectTypeHolderData oldDajinData = new AcCtrlSelectTypeHolderData();
		oldDajinData.title = getStringSafely(R.string.acctrl_type_old_dajin);
		oldDajinData.desc = getStringSafely(R.string.acctrl_detailed_old_dajin);
		oldDajinData.brandCode = ClibAcCtrlStat.TYPE_BRAND_DAJIN;
		oldDajinData.modeCode = ClibAcCtrlStat.TYPE_MODE_DAJIN_OLD;
		if(brandCode == oldDajinData.brandCode && modeCode == oldDajinData.modeCode){
			oldDajinData.isSelect = true;
		}
		oldDajinData.mItemClickListener = iItemClickListener;
		mTypeDataList.add(oldDajinData);

		AcCtrlSelectTypeHolderData newDajinData = new AcCtrlSelectTypeHolderData();
		newDajinData.title = getStringSafely(R.string.acctrl_type_new_dajin);
		newDajinData.desc = getStringSafely(R.string.acctrl_detailed_new_dajin);
		newDajinData.brandCode = ClibAcCtrlStat.TYPE_BRAND_DAJIN;
		newDajinData.modeCode = ClibAcCtrlStat.TYPE_MODE_DAJIN_NEW;
		if(brandCode == newDajinData.brandCode && modeCode == newDajinData.modeCode){
			newDajinData.isSelect = true;
		}
		newDajinData.mItemClickListener = iItemClickListener;
		mTypeDataList.add(newDajinData);

		AcCtrlSelectTypeHolderData gelidata = new AcCtrlSelectTypeHolderData();
		gelidata.title = getStringSafely(R.string.acctrl_type_geli);
		gelidata.desc = getStringSafely(R.string.acctrl_detailed_geli);
		gelidata.mItemClickListener = iItemClickListener;
		gelidata.brandCode = ClibAcCtrlStat.TYPE_BRAND_GELI;
		gelidata.modeCode = ClibAcCtrlStat.TYPE_MODE_GELI;
		if(brandCode == gelidata.brandCode && modeCode == gelidata.modeCode){
			gelidata.isSelect = true;
		}
		mTypeDataList.add(gelidata);

		updateListDatas(mTypeDataList);

		refreshTitleButton();
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.acctrl_fragment_select_type_list);
	}

	public static void showThisPage(Context context, int devHandle, boolean ismodify){
		Bundle bundle = new Bundle();
		bundle.putInt("bf.k.handle", devHandle);
		// Packs the handle, a fixed true flag and the modify flag into the arguments, then opens
		// this fragment single-top in SimpleActivity.
		bundle.putBoolean("bf.k.st", true);
		bundle.putBoolean(KEY_MODIFY_TYPE, ismodify);
		SimpleActivity.startFragmentSingleTop(context, AcCtrlSelectTypeFragment.class, bundle);
	}
}
