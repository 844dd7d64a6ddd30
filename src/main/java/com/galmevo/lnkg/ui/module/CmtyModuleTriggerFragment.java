/*
 * Shows the trigger step for a linkage template rule passed in the fragment arguments. The list
 * starts with a header holding an editable name and device images, followed by per-device
 * selection rows and optional extra config rows. refreshPageUi builds the rows through
 * refreshDevList, which also fills mSelectDevs and mGlobleCfg. onActivityResult routes returned
 * results to those rows, and onClickNextPage checks the name and the selection before handing the
 * same rule object to CmtyModuleExecutorFragment. initDatas must have found the rule before any of
 * these run, and kit events are received only between resume and pause and are only logged.
 */
package com.galmevo.lnkg.ui.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.parse.LnkgManifestV1;
import com.galmevo.lnkg.parse.LnkgTemplateDev;
import com.galmevo.lnkg.parse.LnkgTemplateRule;
import com.galmevo.lnkg.parse.LnkgTemplateRuleTrigDev;
import com.galmevo.lnkg.ui.module.data.CmtyTpHeaderData;
import com.galmevo.lnkg.ui.module.data.CmtyTpListDataHelper;
import com.galmevo.lnkg.ui.module.data.CmtyTpSelectDevData;
import com.galmevo.lnkg.ui.module.data.CmtyTpSpaceData;
import com.galmevo.lnkg.ui.module.data.uitype.CmtyTpBaseUiTypeData;
import com.galmevo.view.recyview.BaseExpandableAdapter;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CmtyModuleTriggerFragment extends BaseListFragment implements KitEventHandler {

	/**
	 * Rule being configured, read from the arguments in initDatas. The same instance gets its
	 * module name set on next and is then passed on to the executor page.
	 */
	private @Nullable LnkgTemplateRule mLnkgModuleRule;
	private BaseExpandableAdapter mAdapter;

	private CmtyTpHeaderData mHeaderData;
	/**
	 * True when the rule id is 0; in that case the header starts with an empty name instead of the
	 * rule's module name.
	 */
	private boolean isAddAction;
	/**
	 * Trigger rows that hold at least one device, replaced on each refreshDevList run. It stays
	 * null until refreshDevList has run, and both onActivityResult and onClickNextPage iterate it.
	 */
	private @Nullable List<CmtyTpSelectDevData> mSelectDevs;
	/**
	 * Extra config rows built from the first trigger device when that device is virtual. It is
	 * assigned only when the build yields rows, and onActivityResult offers results to it first.
	 */
	private @Nullable List<CmtyTpBaseUiTypeData> mGlobleCfg;

	@Override
	protected boolean initDatas() {
		// The key must match the one used in showThisPage, or the rule is null and init fails.
		mLnkgModuleRule = (LnkgTemplateRule) mExtra.getSerializable("key.linkage.extra");
		if (mLnkgModuleRule != null) {
			isAddAction = mLnkgModuleRule.getRuleId() == 0;
		}

		// Success depends only on the rule being present; when it is absent, isAddAction keeps its
		// default false.
		return mLnkgModuleRule != null;
	}

	@Override
	protected void initField() {
		mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_modl_set_trigger));
		mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_next, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickNextPage();
			}
		});
	}

	@Override
	protected void initView() {
		super.initView();
		mAdapter = SimpleAdapterHelper.recyclerExpandableAdapter();
		setAdapter(mAdapter);
		setItemDecoration(new SimpleItemDecoration(getContext()));
	}

	@Override
	protected void onInitDataFailed() {
		super.onInitDataFailed();
		showAlert("初始化失败");
	}

	@Override
	protected void refreshPageUi(boolean dataChanged) {
		super.refreshPageUi(dataChanged);
		// Rows are rebuilt only when the data changed; a plain refresh keeps the current list and
		// header.
		if (!dataChanged) {
			return;
		}
		List<BaseHolderData> datas = new ArrayList<>();

		// A new header is made on each rebuild, so the images added below start from an empty list
		// every time; the header is always the first row.
		mHeaderData = new CmtyTpHeaderData();
		mHeaderData.mHasEditView = true;
		mHeaderData.mTitle = mLnkgModuleRule.getIfDesc();
		mHeaderData.setEditName(isAddAction ? "" : mLnkgModuleRule.getModuleName());
		datas.add(mHeaderData);

		// VRT、TRIG 类设备
		List<LnkgTemplateDev> trigDevs = new ArrayList<>();
		ArrayList<LnkgTemplateRuleTrigDev> templateRuleTrigDevs = mLnkgModuleRule.getTrigDevs();
		if (templateRuleTrigDevs != null) {
			trigDevs.addAll(templateRuleTrigDevs);
		}
		List<String> trigImagePaths = mLnkgModuleRule.getIfImagePath();
		// Only positions that have both a device and an image are used; for example, 3 devices and
		// 2 paths give 2.
		int imgPathNum = Math.min(trigDevs.size(), trigImagePaths.size());

		boolean hsQualifed = mLnkgModuleRule.hasQualifiedTrigDev();
		// Device rows are built only when there is at least one device/image pair and the rule
		// reports a qualified trigger device.
		if (imgPathNum > 0 && hsQualifed) {
			List<BaseHolderData> trigDatas = refreshDevList(trigDevs, trigImagePaths);
			// No row was produced, for example when every device is virtual and there is no extra
			// config. An empty placeholder is shown instead, and the right button at index 0 is
			// tinted white with 0x99 alpha.
			if (!trigDatas.isEmpty()){
				datas.addAll(trigDatas);
			} else {
				// 数据为空的计划
				datas.add(CmtyTpListDataHelper.buildEmptyData(trigDevs, imgPathNum > 1 ?
						trigImagePaths.subList(1, trigImagePaths.size()) : trigImagePaths));
				getBarHelper().setRightButtonTintColor(0, 0x99FFFFFF);
			}
		} else {
			// There is no usable trigger here, so every paired image is added to the header as
			// unselected.
			for (int i = 0; i < imgPathNum; i++) {
				//没有有效联动
				mHeaderData.addImagePath(trigImagePaths.get(i), false);
			}
			// The placeholder gets the images from index 1 on when more than one pair exists: with
			// imgPathNum 2 and 3 paths, it gets paths 1 and 2. Otherwise it gets the whole path
			// list.
			datas.add(CmtyTpListDataHelper.buildEmptyData(trigDevs, imgPathNum > 1 ?
					trigImagePaths.subList(1, trigImagePaths.size()) : trigImagePaths));
			getBarHelper().setRightButtonTintColor(0, 0x99FFFFFF);
		}
		updateListDatas(datas);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Config rows see only RESULT_OK results; the first row that recognises the request code
		// consumes the result and ends handling.
		if (mGlobleCfg != null && resultCode == Activity.RESULT_OK) {
			for (CmtyTpBaseUiTypeData tpData : mGlobleCfg) {
				if (tpData.isThisRequest(requestCode)) {
					tpData.onResult(data);
					return;
				}
			}
		}

		// Device rows get the result with any result code and decide for themselves; the first row
		// that returns true stops the loop.
		if (mSelectDevs == null || mSelectDevs.size() == 0) {
			return;
		}
		for (CmtyTpSelectDevData selectDevData : mSelectDevs) {
			if (selectDevData.onActivityResult(requestCode, resultCode, data)) {
				break;
			}
		}
	}

	/*---------------------start of lifecycle------------------------------------------------*/

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		// Subscribing here and unsubscribing in onCompatPause limits event delivery to the time
		// the page is resumed.
		ShareData.sKitEventDispatcher.registerEvent(this, 0, 500, 699);
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	@Override
	public void onKitEventReceived(int type, int code, int error) {
		UiUtils.Dev.logKitEvent(this, type, code, error);
	}

	private boolean isVrtDev(LnkgTemplateDev dev) {
		// Virtual devices are recognised only by their id, through LnkgManifestV1.isFakeDev.
		return LnkgManifestV1.isFakeDev(dev.getDevId());
	}

	/**
	 * Builds the config and device rows for the paired devices and updates the header images and
	 * mSelectDevs as it goes. Header images are added in device order, one per pair.
	 */
	private List<BaseHolderData> refreshDevList(List<LnkgTemplateDev> trigDevs,
			List<String> trigImagePaths) {
		List<BaseHolderData> datas = new ArrayList<>();
		List<CmtyTpSelectDevData> selectDevs = new ArrayList<>();
		// 判断是否有Vrt虚拟设备参数需要配置
		int validDataSize = Math.min(trigDevs.size(), trigImagePaths.size());
		// Only the first device can supply extra config rows, and only when it is virtual; its
		// getIfResult drives which rows CmtyTpListDataHelper builds.
		if (validDataSize > 0 && isVrtDev(trigDevs.get(0))) {
			// The cast holds because the list was filled from getTrigDevs, which returns
			// LnkgTemplateRuleTrigDev items.
			LnkgTemplateRuleTrigDev trigDev = (LnkgTemplateRuleTrigDev) trigDevs.get(0);
			List<CmtyTpBaseUiTypeData> uiTypeDatas = CmtyTpListDataHelper
					.buildTpData(this, trigDev.getIfResult(), mAdapter);
			if (uiTypeDatas.size() > 0) {
				mGlobleCfg = uiTypeDatas;
				datas.addAll(uiTypeDatas);
				datas.add(new CmtyTpSpaceData());
			}
		}

		for (int i = 0; i < validDataSize; i++) {
			LnkgTemplateRuleTrigDev trigDev = (LnkgTemplateRuleTrigDev) trigDevs.get(i);
			// Virtual devices get no selection rows, but their image is shown as selected in the
			// header.
			if (isVrtDev(trigDev)) {
				mHeaderData.addImagePath(trigImagePaths.get(i), true);
				continue;
			}
			// The index i ties the row to its trigger position, which the row uses when handling
			// activity results.
			CmtyTpSelectDevData devData = new CmtyTpSelectDevData(this, i);
			devData.mImgPath = trigImagePaths.get(i);
			List<BaseHolderData> devDatas = devData.packageTrigData(trigDev, mAdapter);
			// A device entry with no available devices shows an unselected image and adds no rows.
			// It is also left out of mSelectDevs, so next and activity results ignore it.
			if (devData.getDevNum() <= 0) {
				mHeaderData.addImagePath(trigImagePaths.get(i), false);
			} else {
				mHeaderData.addImagePath(trigImagePaths.get(i), true);
				datas.addAll(devDatas);
				// The spacer goes between device blocks and is skipped after the block at the last
				// pair index.
				if (i < validDataSize -1){
					datas.add(new CmtyTpSpaceData());
				}
				selectDevs.add(devData);
			}
		}

		// Only entries that produced rows are kept, and they replace any list from an earlier
		// build.
		mSelectDevs = selectDevs;

		return datas;
	}

	private void onClickNextPage() {
		// 验证参数是否全部配置完有效
		if (mSelectDevs == null || mSelectDevs.size() == 0) {
			// Next does nothing when no trigger row holds devices.
			return;
		}

		String name = mHeaderData.getEditName();
		if (SysUtils.Text.isEmpty(name)) {
			CmtyModuleTriggerFragment.this.showAlert(
					getStringSafely(R.string.lnkg_modl_set_input_lkg_name));
			return;
		}
		// The name is stored on the rule before the selection check, so it stays set even when the
		// alert below stops navigation.
		mLnkgModuleRule.setModuleName(name);

		// 提醒用户没有配置参数
		boolean configed = false;
		for (CmtyTpSelectDevData selectDevData : mSelectDevs) {
			if (selectDevData.hasSelectedDev()) {
				configed = true;
				break;
			}
		}
		// At least one device must be selected in any row; otherwise an alert built from the
		// rule's trigger devices names what to choose.
		if (!configed) {
			ArrayList<LnkgTemplateRuleTrigDev> trigDevs = mLnkgModuleRule.getTrigDevs();
			List<LnkgTemplateDev> datas = new ArrayList<>();
			if (trigDevs != null) {
				datas.addAll(trigDevs);
			}

			showAlert(CmtyTpListDataHelper.getEmptyDataString(datas,
					getStringSafely(R.string.lnkg_modl_choose)));
		} else {
			CmtyModuleExecutorFragment.showThisPage(this, mLnkgModuleRule);
		}
	}

	/**
	 * Opens this page in a SimpleActivity, passing the rule under the key that initDatas reads
	 * back.
	 */
	public static void showThisPage(@NonNull BaseFragment from, @NonNull LnkgTemplateRule rule) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("key.linkage.extra", rule);
		SimpleActivity.startFragment(from.getContext(),
				CmtyModuleTriggerFragment.class, bundle);
	}
}
