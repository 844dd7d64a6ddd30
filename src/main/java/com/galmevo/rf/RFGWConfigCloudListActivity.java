/*
 * Lists the cloud backups of a device and opens the detail screen for the one tapped. initView
 * sends a backup list query, and the result arrives as CallbackHandler event 2411 or 2412; only
 * success rebuilds the list from the device's backup_list. The backup name and bind id received in
 * the extras are not used here but are passed unchanged to each detail screen it opens.
 */
package com.galmevo.rf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TmGBackUpListItem;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseListActivity;
import com.galmevo.airplug.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.common.recycler.SimpleRecyclerAdapter;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示全部的备份信息的列表界面
 */
public class RFGWConfigCloudListActivity extends BaseListActivity {
	/** 当前备份的名称 */
	public static final String KEY_BACKUP_NAME = "backup.name";
	/** 当前备份id */
	public static final String KEY_BACKUP_ID = "backup.id";

	/**
	 * Rebuilt in place on each refresh and handed to updateListDatas.
	 */
	protected List<BaseHolderData> mHolderDataList = new ArrayList<>();
	private int mBackupId;
	private String mBackupName;
	/**
	 * Each row's click opens the detail screen for that row's cloud id, passing along this
	 * screen's backup name and bind id.
	 */
	private IItemClickListener<RfGwConfigHolderData> itemClickListener = new IItemClickListener<RfGwConfigHolderData>() {
		@Override
		public void onItemClick(View view, RfGwConfigHolderData dataObj) {
			RFGWConfigCloudDetailActivity.showThisPage(RFGWConfigCloudListActivity.this, mHandle, dataObj.confId,
					mBackupName, mBackupId);
		}
	};

	/**
	 * 创建一个 RfGwConfigHolderData 的 ViewHolder 的 data
	 * @param type	类型
	 * @param id	备份id
	 * @param name	备份名称
	 * @return 返回包装后的holder数据
	 */
	private RfGwConfigHolderData buildItemData(int type, long id, String name) {
		RfGwConfigHolderData data = new RfGwConfigHolderData();
		// refreshUi builds every row with type 2; the type is stored for the adapter.
		data.type = type;
		data.confId = id;
		data.name = name;
		data.mItemClickListener = itemClickListener;
		return data;
	}

	/**
	 * 启动本页面
	 * @param activity 发起跳转的界面
	 * @param handle 搜索到的设备句柄
	 * @param name 当前备份的名称
	 * @param id 当前备份的id
	 */
	public static void showThisPage(Activity activity, int handle, String name, int id) {
		Intent intent = new Intent(activity, RFGWConfigCloudListActivity.class);
		intent.putExtra("handle", handle);
		intent.putExtra(KEY_BACKUP_NAME, name);
		intent.putExtra(KEY_BACKUP_ID, id);
		activity.startActivity(intent);
	}

	@Override
	protected void CallbackHandler(int what, int arg1, int arg2) {
		super.CallbackHandler(what, arg1, arg2);
		switch (what) {
			case 2411:
				// 同步成功, 刷新界面
				Log.Activity.d("DEBUG TM_BACKUP_LIST_QUERY_SUCCESS");
				AlertToast.showAlert(getString(R.string.rfgw_config_query_success));
				// The list is rebuilt only on success; on failure the earlier rows stay as they
				// were.
				refreshUi();
				break;
			case 2412:
				// 同步的结果出现错误, 显示失败消息
				Log.Activity.d("DEBUG TM_BACKUP_LIST_QUERY_FAILED");
				AlertToast.showAlert(getString(R.string.rfgw_config_query_failed));
				break;
			default:
				break;
		}
	}

	@Override
	public void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if(null != bundle){
			mBackupName = bundle.getString(KEY_BACKUP_NAME);
			// Without extras, mBackupId stays 0 and mBackupName stays null, and these are the
			// values the detail screen receives.
			mBackupId = bundle.getInt(KEY_BACKUP_ID);
		}
	}

	@Override
	public void initView() {
		setTitle(getString(R.string.rf_gw_s3_wifi_config_backup));
		setAdapter(new SimpleRecyclerAdapter());
		setItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		// 请求云端配置列表
		int result = CLib.ClTmQueryBackupList(mHandle);
		if(0 != result){
			// 发送数据失败
			AlertToast.showAlert(getString(R.string.rfgw_config_query_failed));
		} else {
			// 发送数据成功
			AlertToast.showAlert(getString(R.string.rfgw_config_querying));
		}
	}

	@Override
	public void refreshUi() {
		// Cleared first, so an offline device leaves no stale rows; in that case the list is not
		// pushed and the screen closes.
		mHolderDataList.clear();
		// 装载到列表数据
		DevInfo devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
		if (null == devInfo) {
			AlertToast.showAlert(RFGWConfigCloudListActivity.this, getString(R.string.sys_dev_offline));
			finish();
		}else {
			if(null != devInfo.tm_g_info && null != devInfo.tm_g_info.backup_list){
				// 底层数据有效, 就将数据包装
				for(TmGBackUpListItem e : devInfo.tm_g_info.backup_list){
					if(null != e){
						RfGwConfigHolderData buildData = buildItemData(2, e.id, e.dev_nickname);
						// A positive time is formatted into the description text; a time of 0 or
						// less leaves it null.
						buildData.importDesc = (e.time > 0)
								? String.format(getString(R.string.rfgw_config_backup_format),
								TimeUtils.getDateBySec(e.time))
								: null;
						mHolderDataList.add(buildData);
					}
				}
			}
			updateListDatas(mHolderDataList);
		}
	}
}
