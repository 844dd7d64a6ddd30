/*
 * Shows the details of one cloud backup of a device and exports it back to the device on request.
 * The backup is looked up by its cloud id in the device's backup list at creation, and its time,
 * nickname, slave count and ssid fill a settings list. Export runs as a chain driven by
 * CallbackHandler events: query the backup data from the cloud, then either bind the known backup
 * id or first add a named backup and bind the id that the add event returns. A single progress
 * popup, held in loadWindow, spans the whole chain. Result messages close it after a delay, and a
 * successful bind also closes this screen and three earlier configuration screens.
 */
package com.galmevo.rf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TmGBackUpListItem;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomDonutPopupWindow;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SmartSettingAdapter;
import com.galmevo.airplug.smartsettings.SmartSettingsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个备份的详细信息的界面
 * 	(点击从云端同步后, 才有CallbackHandler刷新界面)
 */
public class RFGWConfigCloudDetailActivity extends BaseActivity {
	/** 唯一键: 备份的id */
	public static final String KEY_CLOUD_BACKUP_ID = "cloud.backup.id";
	/** 当前备份的名称 */
	public static final String KEY_BACKUP_NAME = "backup.name";
	/** 当前备份id */
	public static final String KEY_BACKUP_ID = "backup.id";
	private ListView listViewDetails;
	private SmartSettingAdapter adapter;
	/**
	 * Shared with the adapter once it is created, so refreshes must clear and refill this same
	 * list rather than assign a new one.
	 */
	private List<SmartSettingsItem> itemList = new ArrayList<SmartSettingsItem>();
	/**
	 * The entry from the device's backup list whose id equals mCloudBackupId; it stays null when
	 * none matched, which makes initData close the screen.
	 */
	private TmGBackUpListItem item;
	/** 执行同步操作的对话框 */
	private CustomDonutPopupWindow loadWindow;

	/** 唯一键: 备份的id */
	private long mCloudBackupId;
	/** 当前备份的名称 */
	private String mBackupName;
	/** 当前备份id */
	private int mBackupId;

	/**
	 * Runs the delayed close of the popup and the delayed closing of screens after a successful
	 * bind.
	 */
	private Handler handler = new Handler();

	/** 显示对话框, 显示同步进度. */
	private void showLoading(String message) {
		// Only one popup exists at a time; if one is already open, this call leaves it and its
		// message unchanged.
		if (null == loadWindow) {
			loadWindow  = new CustomDonutPopupWindow(this);
			loadWindow.setImageRid(0);
			loadWindow.setMessage(message);
			loadWindow.showCenter();
		}
	}

	/** 隐藏执行同步操作对话框 */
	private void hideLoad(){
		if(null != loadWindow){
			loadWindow.cancel();
			// Clearing the reference lets showLoading create a fresh popup, and makes later
			// showLoaded calls and progress events do nothing.
			loadWindow = null;
		}
	}

	/**
	 * 在对话框中显示成功或失败的结果, 稍后隐藏对话框
	 * @param message 要显示的消息
	 * @param resId 指定要显示的图片资源id
	 */
	private void showLoaded(String message, int resId){
		// Results that arrive after the popup was closed, for example after onPause, are dropped
		// rather than reopening it.
		if (null == loadWindow || !loadWindow.isShowing()) {
			return;
		}
		loadWindow.setImageRid(resId);
		// Resets the progress that the 2021 events set while the chain was running.
		loadWindow.setProgress(0);
		loadWindow.setMessage(message);
		loadWindow.refreshUi();
		// The result stays visible for 1000 ms before the popup is closed.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideLoad();
			}
		}, 1000);
	}

	@Override
	protected void CallbackHandler(int what, int arg1, int arg2) {
		super.CallbackHandler(what, arg1, arg2);
		// Events form the export chain: 2413 (cloud data received) leads to backupAddName, and
		// 2015 (named backup added) passes the new id in arg2 to backupBind. Events 2414 and 2018
		// end in the failure message, and 2021 carries progress in arg2.
		switch (what) {
			case 2015:
				// 命名备份成功
				Log.Activity.d("DEBUG COMMON_UE_CONF_BAKCUP_ADD_OK, err_no = " + arg2);
				// 并且进行绑定操作
				backupBind(arg2);
				break;
			case 2017:
				// 显示完成, 并刷新界面
				showLoaded(getString(R.string.rfgw_config_backup_done), R.drawable.ic_history_setting_finish);
				refreshUi();
				break;
			case 2018:
				// 显示失败
				showLoaded(getString(R.string.rfgw_config_backup_fail), R.drawable.ic_setting_fail);
				break;
			case 2021:
				// 同步的进度
				if (null != loadWindow) {
					// arg2 goes straight to the popup as the progress value; nothing happens if
					// the popup is already gone.
					loadWindow.setProgress(arg2);
					loadWindow.refreshUi();
				}
				break;
			case 2413:
				// 从云端同步备份成功
				Log.Activity.d("DEBUG TM_BACKUP_DATA_QUERY_SUCESS");
				// 命名备份
				backupAddName();
				break;
			case 2414:
				// 从云端同步备份失败
				Log.Activity.d("DEBUG TM_BACKUP_DATA_QUERY_FAILED");
				showLoaded(getString(R.string.rfgw_config_backup_fail), R.drawable.ic_setting_fail);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras must be read before refreshUi, since updateDevInfo sets item from them; with no
		// extras item stays null and initData finishes the screen.
		getExtraData();
		setContentView(R.layout.activity_rfgw_config_details);
		if (null != item) {
			// The title is the backup's device nickname, set only when a matching backup was
			// found.
			setTitle(item.dev_nickname);
		}
		refreshUi();
	}

	/** 获取跳转携带的参数 */
	private void getExtraData(){
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			mCloudBackupId = bundle.getLong(KEY_CLOUD_BACKUP_ID);
			mBackupName = bundle.getString(KEY_BACKUP_NAME);
			mBackupId = bundle.getInt(KEY_BACKUP_ID);
			// 搜索到备份的id
			updateDevInfo();
		}
	}

	/** 初始化变量, 查找当前的备份 */
	private void updateDevInfo() {
		DevInfo devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
		// finish here does not stop onCreate, which still goes on to setContentView and refreshUi
		// with item null, where initData calls finish again.
		if (null == devInfo) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}

		item = null;
		if(null!=devInfo.tm_g_info && null!=devInfo.tm_g_info.backup_list){
			// The loop has no break, so if ids repeat, the last matching entry is kept.
			for(TmGBackUpListItem x : devInfo.tm_g_info.backup_list){
				if(null!=x && x.id==mCloudBackupId){
					item = x;
				}
			}
		}
	}

	@Override
	protected void onBackBtnClick(){
		super.onBackBtnClick();
		confirmExit();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		confirmExit();
	}

	@Override
	public boolean onBackPressIntercept() {
		// While the progress popup is showing, returning true marks the back press as intercepted.
		if (null != loadWindow && loadWindow.isShowing()) {
			return true;
		}
		return super.onBackPressIntercept();
	}

	@Override
	protected void onPause(){
		super.onPause();
		// Closing the popup on pause means later result events find no popup and are not shown.
		hideLoad();
	}

	/** 确认退出, 如果有对话框显示就询问是否取消, 然后退出当前界面 */
	private void confirmExit() {
		// With no popup showing, no confirmation is asked here.
		if (null != loadWindow && loadWindow.isShowing()) {
			// 还在从云端同步, 提示是否要取消
			CustomSlidDialog exitDialog = buildConfirmDialog(getString(R.string.sys_dev_exit_ok), getString(R.string.rfgw_config_exit_confirm),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// 取消对话框
							hideLoad();
							// 取消从云端同步的操作
							CLib.ClDevConfigBackupCancel(mHandle);
							finish();
						}
					});
			exitDialog.show();
		}

	}

	/**
	 * 创建只含确认和取消的对话框
	 * @param title 对话框标题
	 * @param msg 提示的消息
	 * @param okListener 点击确定的监听器
	 * @return 返回CustomSlidDialog包装好的视图
	 */
	private CustomSlidDialog buildConfirmDialog(String title, String msg,  final View.OnClickListener okListener){
		// Cancel only dismisses the dialog, and a touch outside it also closes it.
		final CustomSlidDialog msgDialog  = CustomSlidDialog.msgDefualtDialog(this);
		int color = getResources().getColor(R.color.dialog_text_gray);
		float size = getResources().getDimensionPixelSize(R.dimen.text_size_big);


		msgDialog.setTitleTextColor(Color.BLACK);
		// The dimension is read in pixels and converted to sp for the title size.
		msgDialog.setTitleSize(ScreenUtil.px2sp(this, size), 0);
		msgDialog.setButtonTextColor(color);
		msgDialog.setCancelable(true);
		msgDialog.setCanceledOnTouchOutside(true);
		msgDialog.setLineColor(color);

		msgDialog.setTitle(title);
		msgDialog.setMsg(msg);
		msgDialog.setPositiveButtonTextColor(getResources().getColor(R.color.timer_week_selector_bg_press));
		msgDialog.setPositiveButton(getString(R.string.common_ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The caller's action runs before the dialog is dismissed.
						okListener.onClick(v);
						msgDialog.dismiss();
					}
				});
		msgDialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				msgDialog.dismiss();
			}
		});
		return msgDialog;
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
			// This button is relabelled as export in initSubView, so this case starts the export.
			case R.id.bt_config_import:
				// 导出
				showExportDialog();
				break;
			default:
				break;
		}
	}

	/** 显示导出的确认对话框 */
	private void showExportDialog() {
		CustomSlidDialog msgDialog = buildConfirmDialog(getString(R.string.common_export),
				getString(R.string.rfgw_config_export_sure),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 执行导出
						showLoading(getString(R.string.rfgw_config_export_from_server_doing));
						backDataQuery();
					}
				});
		msgDialog.show();
	}

	/** 从云端同步备份数据 */
	private void backDataQuery() {
		// Only sends the request: a zero result means it was sent, and the outcome comes later as
		// event 2413 or 2414.
		int err = CLib.ClTmQueryBackupData(mHandle, mCloudBackupId);
		if(err !=0){
			Log.Activity.d("DEBUG ret = " + err);
			// 发送失败, 显示失败对话框
			showLoaded(getString(R.string.rfgw_config_backup_fail), R.drawable.ic_setting_fail);
		}
	}

	/** 备份命名 */
	private void backupAddName() {
		// Only the exact value -1 triggers naming; a missing extra is read as 0 by getInt and goes
		// straight to binding.
		if(-1 != mBackupId){
			// 已有备份id, 不用重复命名, 直接绑定
			backupBind(mBackupId);
			return;
		}
		// 命名备份
		int err = CLib.ClDevConfigBackupAddOrDel(mHandle, 0, mBackupName, (byte) 1);
		if(err !=0){
			Log.Activity.d("DEBUG ret = " + err);
			// 发送失败, 显示失败对话框
			showLoaded(getString(R.string.rfgw_config_backup_fail), R.drawable.ic_setting_fail);
		}
	}

	/**
	 * 向服务器发送绑定备份的信息
	 *
	 * @param id 要绑定的备份 id
	 */
	private void backupBind(int id) {
		// 记录绑定
		int err = CLib.ClDevConfigBackupBind(mHandle, id);
		// On failure, showLoaded schedules a close, and the hideLoad call right after it closes
		// the popup at once.
		if(err !=0){
			Log.Activity.d("DEBUG ret = " + err);
			// 发送失败, 显示失败对话框
			showLoaded(getString(R.string.rfgw_config_backup_fail), R.drawable.ic_setting_fail);
			// 同时 关闭进度条
			hideLoad();
		}else {
			// 发送成功, 显示成功对话框
			showLoaded(getString(R.string.rfgw_config_export_success), R.drawable.ic_history_setting_finish);
			// 导出成功后, 返回, 不显示过多的空界面
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// After 500 ms, this screen and the cloud list, select and details
					// configuration screens are all closed.
					finish();
					ActivityManagement.getInstance().finishActivity(RFGWConfigCloudListActivity.class);
					ActivityManagement.getInstance().finishActivity(RFGWConfigSelectActivity.class);
					ActivityManagement.getInstance().finishActivity(RFGWConfigDetailsActivity.class);
				}
			}, 500);
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		listViewDetails = (ListView) subFindViewById(R.id.lv_smart_settings);
		Button importButton = (Button) subFindViewById(R.id.bt_config_import);
		Button deleteButton = (Button) subFindViewById(R.id.bt_config_del);
		// Delete is hidden and the import button is reused for export; its click goes through
		// baseViewOnClickListerCallBack.
		deleteButton.setVisibility(View.GONE);
		importButton.setText(getString(R.string.common_export));
		importButton.setOnClickListener(getBaseOnClickListener());

	}

	/** 刷新界面, 将最新的数据传递给列表 */
	private void refreshUi() {
		initData();
		notifyList();
	}

	/** 初始化界面数据 */
	private void initData() {

		// Reached with item null when no backup matched or the device was offline.
		if (null == item) {
			// 不存在有效的备份
			finish();
			return;
		}
		itemList.clear();

		// A time of 0 shows as an empty value instead of a date.
		String timeString = (0 == item.time) ? "" : TimeUtils.getDateBySec(item.time);
		// The first two rows carry group titles, and the last row is flagged as the end of the
		// list.
		itemList.add(buildBaseItem(getString(R.string.rf_gw_s3_wifi_config_backup_time), timeString,
				getString(R.string.rfgw_config_backup_info), false));
		itemList.add(buildBaseItem(getString(R.string.rfgw_config_dev_nick), item.dev_nickname,
				getString(R.string.rfgw_config_backup_content), false));
		itemList.add(buildBaseItem(getString(R.string.rfgw_config_dev_child_num), String.valueOf(item.slave_cnt), null, false));
		itemList.add(buildBaseItem(getString(R.string.intelcenter_ssid), String.valueOf(item.ssid), null, true));

	}

	/**
	 * 创建Item
	 * @param name			左侧名称
	 * @param value			右侧副文本
	 * @param titleMsg		分组标题
	 * @param isLastItem 	是否最后一个Item
	 * @return SmartSettingsItem
	 */
	private SmartSettingsItem buildBaseItem(String name, String value, String titleMsg, boolean isLastItem) {
		SmartSettingsItem item = SmartSettingsItem.buildRightNoneItem(name, null, value, null);
		item.mColorSelectDesc = R.color.timer_week_selector_bg_press;
		if (!TextUtils.isEmpty(titleMsg)) {
			item.setTitleMsg(titleMsg, null, true, false, null);
		}
		if (isLastItem) {
			item.setLastItem(true);
		}
		return item;
	}

	/** 构建列表, 并显示在ListView中 */
	private void notifyList() {
		// The adapter is built once over itemList; later calls only notify it, which relies on
		// itemList having been refilled in place.
		if (null == adapter) {
			adapter = new SmartSettingAdapter(this, itemList);
			listViewDetails.setAdapter(adapter);
			listViewDetails.setSelected(true);
			adapter.setListView(listViewDetails);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 启动本页面
	 * @param activity 发起跳转的界面
	 * @param handle 搜索到的设备句柄
	 * @param id 服务器端的备份id
	 * @param name 当前备份的名称
	 * @param bind_id 当前备份的id(绑定id)
	 */
	public static void showThisPage(Activity activity, int handle, long id, String name, int bind_id) {
		// "handle" is the device handle; the other three extras are read back by getExtraData.
		Intent intent = new Intent(activity, RFGWConfigCloudDetailActivity.class);
		intent.putExtra("handle", handle);
		intent.putExtra(KEY_CLOUD_BACKUP_ID, id);
		intent.putExtra(KEY_BACKUP_NAME, name);
		intent.putExtra(KEY_BACKUP_ID, bind_id);
		activity.startActivity(intent);
	}
}
