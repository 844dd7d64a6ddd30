/*
 * Shows the details of one device configuration backup and lets the user import it (or export it
 * when conf_state is 1), delete it, or edit its remark. onCreate reads a device handle and backup
 * id from the intent, updateDevInfo finds the matching DevConfigBackupItem on the device, and
 * refreshUi turns it into rows of a settings list. User actions go through CLib calls, and their
 * progress and results come back through CallbackHandler, which refreshes the rows, drives the
 * progress popup, or shows a dialog whose OK button closes the screen. The loadWindow field is
 * shared state marking a running import, checked by back navigation, onPause and the callbacks.
 */
package com.galmevo.rf;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevConfigBackupItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.LanguageManager;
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
import com.galmevo.airplug.smartsettings.SmartSettingsItem.OnSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class RFGWConfigDetailsActivity extends BaseActivity
{
	private ListView listViewDetails;
	private List<SmartSettingsItem> itemList = new ArrayList<SmartSettingsItem>();
	private SmartSettingAdapter adapter;
	/**
	 * Device handle taken from the intent and passed to every CLib call and to the device lookup.
	 */
	private int handle;
	/**
	 * Backup id from the intent, compared against each backup's conf_id to pick item.
	 */
	private long confId;
	/**
	 * Null whenever the device has no backup with confId; reassigned on every device update.
	 */
	private DevConfigBackupItem item;
	/**
	 * Non-null only between showLoading and hideLoad, so null here means no import popup is open.
	 */
	private CustomDonutPopupWindow loadWindow;
	private Handler handler = new Handler();

	@Override
	protected void CallbackHandler(int arg1, int arg2, int arg3)
	{
		super.CallbackHandler(arg1, arg2, arg3);

		// arg1 selects the event; for the progress case arg3 carries the value given to the popup.
		switch (arg1)
		{
		// Re-reads the backup from the device and rebuilds the rows, so edited remarks show up,
		// and a backup that has disappeared makes initData finish the screen.
		case 2016:
			updateDevInfo();
			refreshUi();
			break;

		case 2022:
			// Progress may arrive after the popup was hidden, hence the null guard.
			if(loadWindow!=null)
			{
				loadWindow.setProgress(arg3);
				loadWindow.refreshUi();
			}
			break;
		case 2019:
			// showLoaded hides the popup after 1000 ms, so posting the restart dialog at 1100 ms
			// lets it appear about 100 ms after the success popup has closed.
			showLoaded(getString(R.string.zhlight_import_success),R.drawable.ic_history_setting_finish);
			//让用户看到导入成功再弹窗
			handler.postDelayed(new Runnable()
			{
				
				@Override
				public void run()
				{
					showRestartDialog();
				}
			}, 1100);
			break;
		case 2020:
			// On failure only the failure icon and text are shown; the popup closes after 1000 ms
			// and the screen stays open.
			showLoaded(getString(R.string.zhlight_import_failure), R.drawable.ic_setting_fail);
			break;
		default:
			break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId())
		{
		case R.id.bt_config_import: //导入
			// A backup in state 1 opens the select screen with its conf_id; any other state, or a
			// null item, goes to the import confirmation.
			if(item!=null&&1 == item.conf_state)
			{
				RFGWConfigSelectActivity.showThisPage(this, handle, null, item.conf_id);
			}
			else
				showImportDialog();
			break;
		case R.id.bt_config_del: //删除
			showDelDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onBackBtnClick()
	{
		super.onBackBtnClick();
		// confirmExit only acts while the progress popup is showing.
		confirmExit();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		confirmExit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.activity_rfgw_config_details);
		// The title is the backup name, or empty when no matching backup was found.
		setTitle(item!=null?item.conf_name:"");
		refreshUi();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// Leaving mid-import cancels the transfer on the device before the popup is dropped.
		if(loadWindow!=null)
			CLib.ClDevConfigBackupCancel(handle);
		hideLoad();
	}
	@Override
	public boolean onBackPressIntercept()
	{
		// While the progress popup is showing this reports the back press as intercepted.
		if(loadWindow!=null && loadWindow.isShowing())
		{
			return true;
		}
		return super.onBackPressIntercept();
	}
	@Override
	protected void initSubView()
	{
		super.initSubView();
		listViewDetails = (ListView) subFindViewById(R.id.lv_smart_settings);
		Button btImport = (Button) subFindViewById(R.id.bt_config_import);
		Button btDel = (Button) subFindViewById(R.id.bt_config_del);
		btImport.setOnClickListener(getBaseOnClickListener());
		btDel.setOnClickListener(getBaseOnClickListener());
		//conf_state为1时按钮显示为导出
		if(item!=null&&1 == item.conf_state)
			btImport.setText(R.string.common_export);
	}

	/**
	 * 
	 * 描述 导入配置
	 */
	private void showImportDialog()
	{
		CustomSlidDialog dialog = buildConfirmDialog(getString(R.string.common_import), getString(R.string.rfgw_config_import_sure), new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The popup is created before the import call so the progress and result callbacks
				// find loadWindow set.
				showLoading(getString(R.string.rfgw_config_import_doing));
				CLib.ClDevConfigBackupImport(handle, item.conf_id);
			}
		});
		dialog.show();
	}

	/**
	 * 
	 * 描述 删除配置
	 */
	private void showDelDialog()
	{
		CustomSlidDialog dialog = buildConfirmDialog(getString(R.string.common_del_dev), getString(R.string.rfgw_config_del_sure), new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// After the delete request, the list refresh comes from the device-update
				// callback, where a missing backup finishes the screen.
				CLib.ClDevConfigBackupAddOrDel(handle, item.conf_id, item.conf_name, (byte) 2);
			}
		});
		dialog.show();
	}

	/**
	 * 
	 * 描述 确认退出当前界面
	 */
	private void confirmExit()
	{
		//加载窗口提示
		if(null!=loadWindow&&loadWindow.isShowing())
		{
			// Confirming hides the popup, cancels the transfer on the device, then closes the
			// screen.
			CustomSlidDialog dialog = buildConfirmDialog(getString(R.string.sys_dev_exit_ok), getString(R.string.rfgw_config_exit_confirm), new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					hideLoad();
					CLib.ClDevConfigBackupCancel(handle);
					finish();
				}
			});
			dialog.show();
		}
	}

	/**
	 * 
	 * 描述 从上个界面获取数据
	 */
	private void getExtraData()
	{
		Bundle bundle = getIntent().getExtras();
		if (null != bundle)
		{
			// Missing keys read as 0, so a bundle without them yields handle 0 and confId 0.
			handle = bundle.getInt("handle");
			confId = bundle.getLong("id");
			updateDevInfo();
		}
	}

	private void updateDevInfo()
	{
		// A device that cannot be found by handle ends the screen with an offline toast.
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (null == dev)
		{
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		// Cleared first so a backup removed from the device leaves item null.
		item = null;
		if (null != dev.com_udp_info && null != dev.com_udp_info.dev_conf_backup && null != dev.com_udp_info.dev_conf_backup.item)
		{
			DevConfigBackupItem[] items = dev.com_udp_info.dev_conf_backup.item;
			// There is no break, so if two entries share confId the last one wins.
			for (DevConfigBackupItem tmpItem : items)
			{
				if (null == tmpItem)
					continue;
				if (tmpItem.conf_id == confId)
				{
					item = tmpItem;
				}
			}
		}
	}

	/**
	 * 显示加载窗口
	 * 
	 * @param content
	 */
	private void showLoading(String content)
	{
		// Only one popup exists; a call while one is open keeps the earlier message.
		if (null == loadWindow)
		{
			loadWindow = new CustomDonutPopupWindow(this);
			loadWindow.setImageRid(0);
			loadWindow.setMessage(content);
			loadWindow.showCenter();
		}
	}

	private void showLoaded(String info,int ImgRid)
	{
		// Runs only when the popup is showing: it swaps in the result icon and text, resets
		// progress to 0, and schedules the hide 1000 ms later.
		if (null != loadWindow && loadWindow.isShowing())
		{
			loadWindow.setImageRid(ImgRid);
			loadWindow.setProgress(0);
			loadWindow.setMessage(info);
			loadWindow.refreshUi();
			handler.postDelayed(new Runnable()
			{
				
				@Override
				public void run()
				{
					hideLoad();
				}
			}, 1000);
		}
	}

	private void hideLoad()
	{
		if (null != loadWindow)
		{
			loadWindow.cancel();
			// Nulling the field lets the next showLoading build a fresh popup and tells the other
			// checks nothing is running.
			loadWindow = null;
		}
	}

	/**
	 * 
	 * 描述 初始化界面
	 */
	private void initData()
	{
		//列表基本显示内容
		if (null == item)
		{
			// With no backup there is nothing to display, so the screen closes.
			finish();
			return;
		}
		itemList.clear();
		// Rows given a message start with that heading text, here and on the device-nickname row.
		itemList.add(buildBaseItem(getString(R.string.rf_gw_s3_wifi_config_backup_name), item.conf_name, getString(R.string.rfgw_config_backup_info), false));
		// An import_time of 0 is shown as an empty value; other values are seconds formatted by
		// getDateBySec.
		String importTime = (0 == item.import_time) ? "" : TimeUtils.getDateBySec(item.import_time);
		itemList.add(buildBaseItem(getString(R.string.rfgw_config_export_time), TimeUtils.getDateBySec(item.export_time), null, false));
		itemList.add(buildBaseItem(getString(R.string.rfgw_config_import_time), importTime, null, false));
		// The remark row is the only row with a listener; tapping it opens the remark edit dialog.
		itemList.add(buildRemarkItem(getString(R.string.scan_invite_list_remark), item.conf_comments, true,new OnSelectedListener<String>()
		{
			@Override
			public void onSelected(View listItemView, String key,String va)
			{
				buildEditDialog().show();
			}
		}));
		itemList.add(buildBaseItem(getString(R.string.rfgw_config_dev_nick), item.dev_nickname, getString(R.string.rfgw_config_backup_content), false));
		itemList.add(buildBaseItem(getString(R.string.rfgw_config_dev_child_num), String.valueOf(item.slave_cnt), null, false));
		// The final row is flagged as last.
		itemList.add(buildBaseItem(getString(R.string.intelcenter_ssid), String.valueOf(item.ssid), null, true));
	}

	/**
	 * 
	 * 描述 构建基本项
	 * @param name
	 * @param value
	 * @param msg
	 * @param isLast
	 */
	private SmartSettingsItem buildBaseItem(String name,String value,String msg,boolean isLast)
	{
		// Read-only row showing value on the right, with no listener.
		SmartSettingsItem itemBase = SmartSettingsItem.buildRightNoneItem(name, null, value,null);
		itemBase.mColorSelectDesc = R.color.timer_week_selector_bg_press;
		if(!TextUtils.isEmpty(msg))
			itemBase.setTitleMsg(msg, null, true, false, null);
		if (isLast)
			itemBase.setLastItem(true);
		return itemBase;
	}
	
	/**
	 * 
	 * 描述 构建备注项
	 * @param name
	 * @param value
	 * @param isLast
	 * @param onSelectedListener
	 */
	private SmartSettingsItem buildRemarkItem(String name,String value,boolean isLast,OnSelectedListener<String> onSelectedListener)
	{
		SmartSettingsItem<String> itemBase = SmartSettingsItem.buildRightMoreItem(name, null, value,onSelectedListener);
		if (isLast)
			itemBase.setLastItem(true);
		return itemBase;
	}
	
	/**
	 * 
	 * 描述 显示重启弹窗
	 */
	private void showRestartDialog()
	{
		// This dialog has only a positive button, and OK finishes the screen before dismissing
		// itself.
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		int moreTextColor = getResources().getColor(R.color.dialog_text_gray);
		dialog.setButtonTextColor(moreTextColor);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setLineColor(moreTextColor);
		String mag = getResources().getString(R.string.rfgw_config_import_toast);
		dialog.setMsg(mag);
		dialog.setPositiveButtonTextColor(getResources().getColor(R.color.timer_week_selector_bg_press));
		dialog.setPositiveButton(getString(R.string.common_ok), new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 
	 * 描述 构建确认弹窗
	 * @param titile
	 * @param msg
	 * @param listener
	 */
	private CustomSlidDialog buildConfirmDialog(String titile,String msg,final OnClickListener listener)
	{
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		int moreTextColor = getResources().getColor(R.color.dialog_text_gray);
		float textSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
		dialog.setTitleTextColor(Color.BLACK);
		// The big-text dimension is in pixels and is converted to sp for the title size.
		dialog.setTitleSize(ScreenUtil.px2sp(RFGWConfigDetailsActivity.this, textSize),0);
		dialog.setButtonTextColor(moreTextColor);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setLineColor(moreTextColor);
		dialog.setTitle(titile);
		dialog.setMsg(msg);
		dialog.setPositiveButtonTextColor(getResources().getColor(R.color.timer_week_selector_bg_press));
		dialog.setPositiveButton(getString(R.string.common_ok),new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The caller's action runs first, then the dialog is dismissed.
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getString(R.string.common_cancle), new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	private void refreshUi()
	{
		initData();
		notifyList();
	}

	private void notifyList()
	{
		// The first call creates the adapter over itemList; later calls only notify, because
		// initData refills that same list in place.
		if (null == adapter)
		{
			adapter = new SmartSettingAdapter(this, itemList);
			listViewDetails.setAdapter(adapter);
			listViewDetails.setSelected(true);
			adapter.setListView(listViewDetails);
		} else
		{
			adapter.notifyDataSetChanged();
		}
	}
	private CustomSlidDialog buildEditDialog()
	{
		float textSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
		if(!TextUtils.isEmpty(item.conf_comments))
		{
			dialog.setEditText(item.conf_comments);
		}
		dialog.setTitle(getString(R.string.scan_invite_list_remark));
		dialog.setTitleSize(ScreenUtil.px2sp(RFGWConfigDetailsActivity.this, textSize),0);
		dialog.setTitleTextColor(getResources().getColor(R.color.dark));
		dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
		// Remarks are capped at 21 characters when the app language is Chinese and 64 otherwise.
		dialog.setEditMaxLength(LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)
				? 21: 64);
		dialog.initEditInputType();
		dialog.setPositiveButton(getString(R.string.common_ok), new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The trimmed text is sent as the new comment; the row updates when the
				// device-update callback refreshes the list.
				String value = dialog.getEditView().getText().toString().trim();
				CLib.ClDevConfigBackupAddComment(handle, item.conf_id,value);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getString(R.string.common_cancle), new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.setNegativeButtonTextColor(getResources().getColor(R.color.dialog_text_gray));
		return dialog;
	}
}
