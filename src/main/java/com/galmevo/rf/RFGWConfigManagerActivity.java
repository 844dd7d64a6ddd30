/*
 * Lists the configuration backups stored on a gateway and lets the user start a new one. The
 * device is chosen by the handle read from the launching extras. refreshUi rebuilds dataList from
 * that device's backup items and hands it to the base list, and callbacks 2016 and 2017 run it
 * again. The save button and the empty area both open a naming dialog, which sends the name to the
 * source-selection page or the cloud list, depending on what the device supports. loadWindow is
 * the shared progress popup: back navigation, pausing and the backup callbacks all check it before
 * acting.
 */
package com.galmevo.rf;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevConfigBackupInfo;
import com.ixnezo.clib.DevConfigBackupItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomDonutPopupWindow;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseListActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.recycler.SimpleRecyclerAdapter;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class RFGWConfigManagerActivity extends BaseListActivity {
	
	/**
	 * Device snapshot looked up again on every refresh; a failed lookup leaves it null and also
	 * finishes the activity.
	 */
	private DevInfo mDevInfo;
	private CustomDonutPopupWindow loadWindow;
	private Handler handler = new Handler();
	/**
	 * Device handle from the "handle" extra; it stays 0 when no extras were passed. Backup, cancel
	 * and export calls and the detail page all use this value.
	 */
	private int handle;
	private Button mBtnSave;
	private LinearLayout emptyLayout;

	/**
	 * Flag passed to the SDK to add a backup; the device's support for it is checked before the
	 * device path is offered.
	 */
	public static final byte CONFIG_BACKUP_ADD = 0x01;

	/**
	 * Item type given to every listed backup and forwarded to the detail page.
	 */
	public static final byte CONFIG_BACKUP_DELETE = 0x02;

	public static final String BUNDLE_INFO_HANDLE = "handle";
	public static final String BUNDLE_BACKUP_TYPE = "type";
	public static final String BUNDLE_BACKUP_ID   = "id";

    /**
     * Rows currently shown; cleared and refilled on each refresh, and its size enforces the limit
     * of eight backups.
     */
    private List<RfGwConfigHolderData> dataList = new ArrayList<>();

	@Override
	protected void CallbackHandler(int messageid, int param1, int param2) {
		super.CallbackHandler(messageid, param1, param2);
		switch (messageid) {
		case 2015: // 导出
			CLib.ClDevConfigBackupExport(handle, param2);
			break;
		case 2016: // 备份历史变化
			refreshUi();
			break;
		case 2017: // 备份成功
			// Success and failure change the popup only while it is showing, and the popup then
			// closes itself after one second.
			showLoaded(getString(R.string.rfgw_config_backup_done),
					R.drawable.ic_history_setting_finish);
			refreshUi();
			break;
		case 2018: // 备份失败
			showLoaded(getString(R.string.rfgw_config_backup_fail),
					R.drawable.ic_setting_fail);
			break;
		case 2021: // 备份进度
			if (loadWindow != null) {
				loadWindow.setProgress(param2);
				loadWindow.refreshUi();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 构建确认对话框
	 * 
	 * @param listener 按下确定后的监听
	 */
	private CustomSlidDialog buildConfirmDialog(String title, String msg, final View.OnClickListener listener) {
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		int color = getResources().getColor(R.color.dialog_text_gray);
		float titleSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
		dialog.setTitleTextColor(Color.BLACK);
		dialog.setTitleSize(ScreenUtil.px2sp(this, titleSize), 0);
		dialog.setButtonTextColor(color);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setLineColor(color);
		dialog.setTitle(title);
		dialog.setMsg(msg);
		dialog.setPositiveButtonTextColor(getResources().getColor(
				R.color.timer_week_selector_bg_press));
		dialog.setPositiveButton(getString(R.string.common_ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 执行监听
						listener.onClick(v);
						// The dialog closes after the caller's listener has run, so the listener
						// still sees it open.
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton(getString(R.string.common_cancle),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		return dialog;
	}

	/**
	 * 构建编辑对话框
	 */
	private CustomSlidDialog buildEditDialog() {
		float titleSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
		dialog.setTitle(getString(R.string.rf_gw_s3_wifi_config_backup_name));
		dialog.setTitleSize(ScreenUtil.px2sp(this, titleSize), 0);
		dialog.setTitleTextColor(getResources().getColor(R.color.dark));
		// input type
		dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
		// Chinese UI allows 21 characters and any other language 64; with Chinese selected, input
		// stops at the 21st character.
		int maxchar = LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH) ? 21 : 64;
		dialog.setEditMaxLength(maxchar);
		dialog.initEditInputType();
		dialog.setPositiveButton(getString(R.string.common_ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The name is trimmed, so a name of only spaces becomes an empty string
						// and is still passed on.
						String name = dialog.getEditView().getText().toString().trim();
						ViewUtils.tryHideSoftInput(getApplicationContext(),
								dialog.getEditView());
						// The support check looks the device up by the inherited mHandle, while
						// the select page is opened with this activity's handle.
						DevInfo dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
						boolean isSupportBackup = false;
						if (dev != null && mDevInfo != null && mDevInfo.com_udp_info != null) {
							DevConfigBackupInfo config_backup = null;
							config_backup = dev.com_udp_info.dev_conf_backup;
							if (config_backup != null
									&& config_backup.isSupport(CONFIG_BACKUP_ADD)) {
								isSupportBackup = true;
							}
						}
						// A device that reports add support gets the cloud-or-device choice;
						// otherwise the name goes straight to the cloud list. Id -1 marks a new
						// backup rather than an existing one.
						if (isSupportBackup) {
							RFGWConfigSelectActivity.showThisPage(RFGWConfigManagerActivity.this, handle, name, -1);
						} else {
							RFGWConfigCloudListActivity.showThisPage(RFGWConfigManagerActivity.this, mHandle, name, -1);
						}
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton(getString(R.string.common_cancle),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setNegativeButtonTextColor(getResources().getColor(
				R.color.dialog_text_gray));
		return dialog;
	}

	@Override
	protected void emptyViewClick() {
		super.emptyViewClick();
		buildEditDialog().show();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		final int id = v.getId();
		if (id == R.id.btn_save) {
			// At eight or more listed rows only a toast appears; with eight backups shown, a ninth
			// save is refused.
			if (dataList.size() >= 8) {
				AlertToast.showAlert(this, getString(R.string.rfgw_config_export_max));
				return ;
			}
			buildEditDialog().show();
		} else if (id == R.id.base_list_activity_empty_container) { // 点击空白区创建快照，和保存按钮功能一致
			buildEditDialog().show();
		}
	}

	@Override
	public void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt(BUNDLE_INFO_HANDLE);
		}
	}

	@Override
	public void initView() {
		setTitle(getString(R.string.rf_gw_s3_wifi_config_backup));
		mBtnSave = (Button) subFindViewById(R.id.btn_save);
		setEmptyListImageAlpha(0.1f);
		emptyLayout = (LinearLayout) subFindViewById(R.id.base_list_activity_empty_container);
		// The empty container shares the base click listener, so its clicks arrive in
		// baseViewOnClickListerCallBack.
		emptyLayout.setOnClickListener(getBaseOnClickListener());
		setAdapter(new SimpleRecyclerAdapter());
		setItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		mBtnSave.setOnClickListener(getBaseOnClickListener());
	}

	@Override
	public void setContentView(int layoutResID) {
		// The passed layout id is ignored; this page always inflates activity_rfgwconfig_manager,
		// which must contain btn_save and the empty container looked up in initView.
		super.setContentView(R.layout.activity_rfgwconfig_manager);
	}

	@Override
	protected void setEmptyViewVisible(boolean visible) {
		super.setEmptyViewVisible(visible);
		if (null != mBtnSave) {
			// INVISIBLE keeps the button's space in the layout. The button is hidden whenever the
			// empty view shows, so the empty area is then the only way to create a backup.
			mBtnSave.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
		}
	}

	@Override
	public boolean onBackPressIntercept() {
		// While the progress popup is showing, the press counts as intercepted, whatever the base
		// class answers.
		return ((loadWindow != null) && (loadWindow.isShowing())) || super.onBackPressIntercept();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The confirmation appears only while the popup is showing; otherwise nothing more happens
		// after the base handling.
		confirmExit();
	}

	@Override
	protected void onBackBtnClick() {
		super.onBackBtnClick();
		confirmExit();
	}

	private void confirmExit() {
		if ((loadWindow != null) && (loadWindow.isShowing())) {
			CustomSlidDialog dialog = buildConfirmDialog(
					getString(R.string.sys_dev_exit_ok),
					getString(R.string.rfgw_config_exit_confirm),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clearing the popup first makes later progress callbacks do nothing
							// before the backup is cancelled and the page closes.
							hideLoad();
							// 取消备份
							CLib.ClDevConfigBackupCancel(handle);
							finish();
						}
					});
			dialog.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the page while a popup exists cancels the running backup; hideLoad is called
		// every time and does nothing when there is no popup.
		if (loadWindow != null) {
			// 取消备份
			CLib.ClDevConfigBackupCancel(handle);
		}
		hideLoad();
	}

	private void createBackup(String name) {
		// An empty name starts nothing and shows no popup.
		if (!TextUtils.isEmpty(name)) {
			showLoading(getString(R.string.rfgw_config_backup_doing));
			// 开始备份
			CLib.ClDevConfigBackupAddOrDel(handle, 0, name, CONFIG_BACKUP_ADD);
		}
	}

	private void showLoading(String msg) {
		// Only the first call creates and shows the popup; later calls keep the existing message.
		if (loadWindow == null) {
			loadWindow = new CustomDonutPopupWindow(this);
			loadWindow.setImageRid(0);
			loadWindow.setMessage(msg);
			loadWindow.showCenter();
		}
	}

	private void hideLoad() {
		if (loadWindow != null) {
			loadWindow.cancel();
			// Other methods test this field for null to know whether a backup is running.
			loadWindow = null;
		}
	}

	private void showLoaded(String msg, final int imageRid) {
		if ((loadWindow != null) && (loadWindow.isShowing())) {
			loadWindow.setImageRid(imageRid);
			loadWindow.setProgress(0);
			loadWindow.setMessage(msg);
			loadWindow.refreshUi();
			// The one-second delay keeps the result visible before the popup closes.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					hideLoad();
				}
			}, 1000);
		}
	}
	
	/**
	 * One listener shared by every row; it opens the detail page with this handle and the row's
	 * type and backup id.
	 */
	private IItemClickListener<RfGwConfigHolderData> itemClickListener = new IItemClickListener<RfGwConfigHolderData>() {
		
		@Override
		public void onItemClick(View view, RfGwConfigHolderData holderData) {
			Bundle bundle = new Bundle();
			bundle.putInt(BUNDLE_INFO_HANDLE, handle);
			// Type and id are stored as longs, so the detail page must read them with getLong.
			bundle.putLong(BUNDLE_BACKUP_TYPE, holderData.type);
			bundle.putLong(BUNDLE_BACKUP_ID, holderData.confId);
			UIHelper.showPage(RFGWConfigManagerActivity.this, RFGWConfigDetailsActivity.class, bundle);
		}
	};

	private RfGwConfigHolderData buildItemData(int type, long id, String name) {
		RfGwConfigHolderData holderData = new RfGwConfigHolderData();
		holderData.type = type;
		holderData.confId = id;
		holderData.name = name;
		holderData.mItemClickListener = itemClickListener;
		return holderData;
	}

	private void updateConfigBackupInfo() {
		dataList.clear();
		// 获取备份历史
		mDevInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		// An unknown handle shows the offline toast and closes the page; dataList is left empty.
		if (mDevInfo == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			this.finish();
		} else if (mDevInfo.com_udp_info != null) {
			DevConfigBackupInfo config_backup = mDevInfo.com_udp_info.dev_conf_backup;
			if (config_backup != null) {
				DevConfigBackupItem[] items = config_backup.item;
				if (items != null) {
					for (DevConfigBackupItem gwItem : items) {
						if (gwItem != null) {
							if (gwItem.conf_state != 0) { // 0表示数据未有效，不能显示
								// Each valid item becomes a delete-type row carrying the backup's
								// id and name.
								RfGwConfigHolderData rfGwHolderData = buildItemData(CONFIG_BACKUP_DELETE, gwItem.conf_id,
										gwItem.conf_name);
								// Import and export lines appear only for times above zero; a zero
								// time leaves that description null.
								String importStr = gwItem.import_time > 0 ? String.format(getString(R.string.rfgw_config_import_format),
										TimeUtils.getDateBySec(gwItem.import_time)) : null;
								String exportStr = gwItem.export_time > 0 ? String.format(getString(R.string.rfgw_config_export_format),
										TimeUtils.getDateBySec(gwItem.export_time)) : null;
								rfGwHolderData.importDesc = importStr;
								rfGwHolderData.exportDesc = exportStr;
								dataList.add(rfGwHolderData);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void refreshUi() {
		// The list is rebuilt from a fresh device snapshot before the base list is updated.
		updateConfigBackupInfo();
		updateListDatas(dataList);
	}
}
