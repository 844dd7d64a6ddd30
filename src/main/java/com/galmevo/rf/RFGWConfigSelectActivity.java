/*
 * Lets the user choose where a named configuration backup comes from: the cloud or the device
 * itself. refreshUi builds two rows that share one click listener, and the listener tells them
 * apart by their localized labels. Choosing the device starts an SDK backup, or an export when an
 * existing backup id was passed, and shows a progress popup that the device callbacks update. On
 * success the popup closes after one second and both this page and the detail page finish. Back
 * navigation and pausing cancel the running operation.
 */
package com.galmevo.rf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.CustomDonutPopupWindow;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseListActivity;
import com.galmevo.airplug.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.common.recycler.SimpleRecyclerAdapter;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class RFGWConfigSelectActivity extends BaseListActivity {
	
	/**
	 * Same add flag value that the manager page uses.
	 */
	public static final byte CONFIG_BACKUP_ADD = 0x01;
	
	private Handler handler = new Handler();
	private CustomDonutPopupWindow loadWindow;

    /** 备份名 */
    public static final String KEY_BACKUP_NAME = "backup.name";
    /** 备份id */
    public static final String KEY_BACKUP_ID   = "backup.id";

    private String mBackupName;
    /**
     * -1 means create a new backup named mBackupName; any other value is the id of an existing
     * backup to export.
     */
    private int mBackupId;

    private List<BaseHolderData> dataList = new ArrayList<>();
    /**
     * Created on first use by buildItemClickListener and reused for both rows.
     */
    public IItemClickListener<RFGwConfigSelectHolderData> mItemClickListener;

    /**
     * 显示这个界面
     * @param activity 当前activity
     * @param handle 设备句柄
     * @param backupName 备份名字
     * @param backupId 备份在设备上的id
     */
    public static void showThisPage(Activity activity, int handle, String backupName, int backupId) {
        Intent intent = new Intent(activity, RFGWConfigSelectActivity.class);
        // The handle goes under the key "handle", the same key the manager page uses for it.
        intent.putExtra("handle", handle);
        intent.putExtra(KEY_BACKUP_NAME, backupName);
        intent.putExtra(KEY_BACKUP_ID, backupId);
        activity.startActivity(intent);
    }

	@Override
	protected void CallbackHandler(int messageid, int param1, int param2) {
		super.CallbackHandler(messageid, param1, param2);
		switch (messageid)
		{
			case 2015: // 导出
				// The export uses the inherited mHandle together with the id from param2.
				CLib.ClDevConfigBackupExport(mHandle , param2) ;
				break;
			// Only success passes true, so only success finishes the pages after the delay; after
			// a failure the user stays here and can choose again.
			case 2017: // 备份成功
				showLoaded(getString(
						R.string.rfgw_config_backup_done),
						R.drawable.ic_history_setting_finish, true);
				break;
			case 2018: // 备份失败
				showLoaded(getString(
						R.string.rfgw_config_backup_fail),
						R.drawable.ic_setting_fail, false);
				break;
			case 2021: // 备份进度
				if(loadWindow!=null){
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

    @Override
    public void getExtraData() {
        Bundle extras = getIntent().getExtras();
        // Without extras the name stays null and the id stays 0, which counts as an existing
        // backup id in createBackup.
        if (null == extras) {
            return;
        }
        mBackupName = extras.getString(KEY_BACKUP_NAME);
        mBackupId = extras.getInt(KEY_BACKUP_ID);
    }

	@Override
	public void initView() {
		setTitle(getString(R.string.rf_gw_s3_wifi_config_backup_select_path));

        setAdapter(new SimpleRecyclerAdapter());
        setItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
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
							hideLoad();
							// 取消备份
							CLib.ClDevConfigBackupCancel(mHandle);
							finish();
						}
					});
			dialog.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The backup is cancelled and the popup removed only when a popup exists, so pausing
		// without a running operation does nothing.
		if(loadWindow!=null){
			// 取消备份
			CLib.ClDevConfigBackupCancel(mHandle);
			hideLoad();
		}
	}

	private void createBackup(String name) {
		// The popup is shown before the SDK call so that progress callback 2021 has a window to
		// update.
		showLoading(getString(R.string.rfgw_config_backup_doing));
		// For example, id -1 adds a new backup under the given name, while id 3 exports backup 3
		// and ignores the name.
		if (-1 != mBackupId) {
			CLib.ClDevConfigBackupExport(mHandle, mBackupId);
		} else {
			// 开始备份
			CLib.ClDevConfigBackupAddOrDel(mHandle, 0, name, CONFIG_BACKUP_ADD);
		}
	}

	private void showLoading(String msg) {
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
			loadWindow = null;
		}
	}
	
	private void showLoaded(String msg, final int imageRid, final boolean finish) {
		// A result that arrives after the popup was dismissed is ignored, and nothing finishes.
		if (loadWindow!= null && loadWindow.isShowing()) {
			loadWindow.setImageRid(imageRid);
			loadWindow.setProgress(0);
			loadWindow.setMessage(msg);
			loadWindow.refreshUi();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					hideLoad();
					if (finish) {
						finish();
						// 关闭快照页面所有activity
						ActivityManagement.getInstance().finishActivity(
								RFGWConfigDetailsActivity.class);
					}
				}
			}, 1000);
		}
	}

	private RFGwConfigSelectHolderData buildSelectData(@DrawableRes int icon, String name) {
		RFGwConfigSelectHolderData selectData = new RFGwConfigSelectHolderData();
		selectData.mIconResId = icon;
		selectData.mName = name;
		selectData.mItemClickListener = buildItemClickListener();
		return selectData;
	}

	private IItemClickListener<RFGwConfigSelectHolderData> buildItemClickListener() {
		if (null == mItemClickListener) {
			mItemClickListener = new IItemClickListener<RFGwConfigSelectHolderData>() {
				@Override
				public void onItemClick(View view, RFGwConfigSelectHolderData item) {
					// Rows are matched by label text, so the labels must come from the same string
					// resources used in updateConfigBackupInfo.
					if (item.mName.equals(getString(R.string.rfgw_config_backup_from_server))) {
						// 从服务器备份
						RFGWConfigCloudListActivity.showThisPage(RFGWConfigSelectActivity.this, mHandle, mBackupName, mBackupId);
					} else if (item.mName.equals(getString(R.string.rfgw_config_backup_from_device))) {
						// 执行备份命令
						createBackup(mBackupName);
					}
				}
			};
		}
		return mItemClickListener;
	}

	private void updateConfigBackupInfo() {
		dataList.clear();
		// The server row always comes first and the device row second.
		dataList.add(buildSelectData(R.drawable.ic_backup_cloud, getString(R.string.rfgw_config_backup_from_server)));
		WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(mHandle);
		// Used when the device type lookup returns null.
		int deviceRsrcId = R.drawable.dev_icon_gws31;// 默认网关图标
		if (null != dev) {
			deviceRsrcId = dev.getDevBigIconNewRid();
		}
		dataList.add(buildSelectData(deviceRsrcId, getString(R.string.rfgw_config_backup_from_device)));
	}

	@Override
	public void refreshUi() {
		// Rebuilds the two rows and hands them to the base list.
		updateConfigBackupInfo();
		updateListDatas(dataList);
	}
}
