/*
 * Shows how much disk space the history data takes and lets the user choose how many days it is
 * kept or wipe it all. On create, a worker thread adds up the sizes of three entries under the
 * files directory and the app database file. It posts the formatted total back to the UI thread.
 * Clearing runs on another worker thread and keeps its progress popup up for at least three
 * seconds. It then switches the popup to a finished state, closes it a second later and resets the
 * shown size. The mHisCleared flag stops a late size result from overwriting that reset value.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.thread.BaseThread;
import com.ixnezo.utils.thread.ThreadManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomImagePopupWindow;
import com.galmevo.common.DevCommDBHisHelper;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.linkage.datas.LinkageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HistorySettingActivity extends BaseActivity{
	private static final int DEF_DIALOG_SHOW_TIMESTAMP = 4000;
	/**
	 * Delay in milliseconds between the clear popup switching to its finished state and the popup
	 * closing.
	 */
	private static final int DEF_DIALOG_SHOW_FINISH = 1000;
	private static final String THREAD_NAME_CALC_CAPACITY = "Thread_CALC_HIS_CAPACITY";
	
	private LinearLayout mLlClearAll = null;
	private TextView mTxtCapacity = null;
	private LinearLayout mLlTerm = null;
	private TextView mTxtTerm = null;
/************************************/
	/** 历史记录数据库文件(app_database.db)*/
	private File mHisDbFile = null;
	/** 历史容量大小描述*/
	private String mHisCapacityDesc = "0k";
	/** Debug 历史记录调试模式，5次点击空白位置开启/关闭*/
	private int mClickCount = 0;
	/**
	 * Time of the first tap in the current run of title-button taps; 0 means no run is in
	 * progress.
	 */
	private long mClickLastTimeMs = 0;
	/** 已清除全部历史记录(仅在主线程读写)*/
	private boolean mHisCleared = false;
/***************************************/
	private CustomImagePopupWindow mImagePopupDialog = null;
	
	/***************************************************************/
	private void calculateHistoryCapacity() {
		//异步处理
		ThreadManager.getInstance().execute(new BaseThread(THREAD_NAME_CALC_CAPACITY) {
			@Override
			public void doTask() throws Exception {
				// Sizes are added up only for the entries below that exist, so a missing entry
				// adds nothing to the total.
				File fileRoot = getFilesDir();
				
				// 文件目录/history_set
				//补充：对于存在文件目录history_set，用于计算文件总大小totalFileSize
				long totalFileSize = 0;
				File hisSetDir = new File(fileRoot, "history_set");
				if (hisSetDir.exists())
					totalFileSize += FileUtils.getAutoFileOrFilesSize(hisSetDir);
				
				// 文件目录/local_comm_history_json
				File localCommHistJsonFile = new File(fileRoot, "local_comm_history_json");
				if (localCommHistJsonFile.exists())
					totalFileSize += FileUtils.getAutoFileOrFilesSize(localCommHistJsonFile);
				// 文件目录/local_door_history_json
				File localDoorHistJsonFile = new File(fileRoot, "local_door_history_json");
				if (localDoorHistJsonFile.exists())
					totalFileSize += FileUtils.getAutoFileOrFilesSize(localDoorHistJsonFile);
				
				
				// 数据库中的历史记录数据，位于根目录下
				File rootFileDir = fileRoot.getParentFile();
				if (rootFileDir != null) {
					// mHisDbFile is assigned here. The clear thread builds the same path itself
					// while it is still null, for example if clearing starts before this
					// calculation has run.
					mHisDbFile = new File(rootFileDir, "databases" + File.separator + "app_database.db");
					if (rootFileDir.exists())
						totalFileSize += FileUtils.getAutoFileOrFilesSize(mHisDbFile);
				}
				
				// A zero total maps to null, so the UI keeps its current text; for example, with
				// nothing stored the label stays "0k" rather than showing a formatted zero.
				final String capacityDesc = totalFileSize > 0 ? FileUtils.formatFileSize(totalFileSize) : null;
				
				Log.Activity.i("current history size = " + capacityDesc);
				
				// The size is computed off the main thread, so the label update and the read of
				// mHisCleared are posted to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						// If clearing finished first, the older nonzero size must not replace the
						// reset "0k".
						if (!mHisCleared) {
							if (capacityDesc != null)
								mHisCapacityDesc = capacityDesc;
							mTxtCapacity.setText(mHisCapacityDesc);
						}
					}
				});
			}
		});
	}
	
	/***************************************************************/
	private void showChoseTermDialog() {
		List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		List<String> datas = null;
		
		// The wheel offers only these three day counts, and the currently stored term is passed in
		// as the preselected value.
		datas = Arrays.asList("30", "60", "90");
		items.add(CustomWheelViewHelper.buildWheelItem()
				.currentValue(String.valueOf(ConfigUtils.getHisStoreTerm()))
				.label(getString(R.string.tmc_jnb_holiday_days))
				.addDataSource(datas)
				);
		
		CustomWheelViewHelper.showCustomWheelDialog(this, getString(R.string.history_setting_capacity), items,
				new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
			@Override
			public void onSure(String... values) {
				// An empty selection closes the dialog without saving anything.
				if (values == null || values.length <= 0) return;
				// The chosen string is parsed back to days, so "60" becomes 60. The value then
				// goes to the config, the history agent and the linkage rule log, in that order,
				// before the label is redrawn.
				int term = Integer.valueOf(values[0]);
				
				// 配置文件做记录
				ConfigUtils.setHisStoreTerm(term);
				
				// 设置 历史记录 缓存天数
				HistoryRecordAgent.getInstance().setHistorySaveTerm(term);
				
				// 刷新 规则命令历史记录辅助器中，历史保存天数
				LinkageManager.getInstance().updateRuleLogHelperTerm(term);
				
				// 刷新默认值
				showHisTermValue();
			}
		});
	}
	
	/***************************************************************/
	private void showClearAllDialog() {
		// Closing any popup that is still open keeps only one clear popup on screen.
		if (mImagePopupDialog != null) {
			mImagePopupDialog.cancel();
		}
		
		mImagePopupDialog = new CustomImagePopupWindow(this);
		mImagePopupDialog.setImageBgRid(R.drawable.ic_history_setting_round);
		mImagePopupDialog.setImageRid(R.drawable.ic_history_setting_clear);
		mImagePopupDialog.setImageBgAnim(true);
		mImagePopupDialog.setMessage(getString(R.string.history_setting_clearing));
		
		// The worker is queued before the popup is shown at the end of this method, so deleting
		// can run while the spinning popup is visible.
		ThreadManager.getInstance().execute(new BaseThread() {
			@Override
			public void doTask() throws Exception {
				// Start time used below to keep the clearing state on screen for a minimum time.
				long lastShowMs = System.currentTimeMillis();
				// 内存中的释放
				HistoryRecordAgent.getInstance().releaseAll();
				// 文件中的清除
				File fileRoot = getFilesDir();
				// 文件目录/history_set
				FileUtils.deleteFile(new File(fileRoot, "history_set"));
				
				// 文件目录/local_comm_history_json
				File localCommHistJsonFile = new File(fileRoot, "local_comm_history_json");
				FileUtils.deleteFile(localCommHistJsonFile);
				
				// 文件目录/local_door_history_json
				File localDoorHistJsonFile = new File(fileRoot, "local_door_history_json");
				FileUtils.deleteFile(localDoorHistJsonFile);
				
				// 清除数据库
				File hisDbFile = mHisDbFile;
				if (hisDbFile == null && fileRoot.getParentFile() != null)
					hisDbFile = new File(fileRoot.getParentFile(), "databases" + File.separator + "app_database.db");
				// Table rows are cleared only when the database file is already on disk.
				if (hisDbFile != null && hisDbFile.exists()) {
					// 清除表数据、但不删除表，之后可复用
					new DevCommDBHisHelper(HistorySettingActivity.this).clearAll();
				}
				
				// 保证最小3s等待
				long intervalMs = 3000 - (System.currentTimeMillis() - lastShowMs);
				// For example, if the deletes took 800 ms, intervalMs is 2200 and the thread
				// sleeps that long; if they took more than 3000 ms, no wait is added.
				if (intervalMs > 0) {
					Thread.sleep(intervalMs);
				}
				
				// 刷新界面，转为完成
				runOnUiThread(new Runnable() {
					public void run() {
						// The popup field is checked for null on the UI thread before it is
						// switched to the finished icon and message.
						if (mImagePopupDialog != null) {
							Animation animation = mImagePopupDialog.getAnimation();
							if (animation != null) {
								animation.cancel();
							}
							
							mImagePopupDialog.setImageBgRid(0);
							mImagePopupDialog.setImageBgAnim(false);
							mImagePopupDialog.setImageRid(R.drawable.ic_history_setting_finish);
							mImagePopupDialog.setMessage(getString(R.string.history_setting_cleared));
							mImagePopupDialog.refreshUI();
						}
					}
				});
				
				// 进入弹框后定时 DEF_DIALOG_SHOW_FINISH ms 后关闭弹框
				mLlClearAll.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mImagePopupDialog != null) {
							mImagePopupDialog.cancel();
						}
						// Setting the flag here makes any size result that arrives later leave the
						// "0k" text alone.
						mHisCleared = true;
						mHisCapacityDesc = "0k";
						mTxtCapacity.setText(mHisCapacityDesc);
						mImagePopupDialog = null;
					}
				}, DEF_DIALOG_SHOW_FINISH);
			}
		});
		
		mImagePopupDialog.showCenter();
	}
	
	/***************************************************************/
	private void showHisTermValue() {
		// For example, a stored term of 30 is shown as "30", a space, then the localized days
		// label.
		int term = ConfigUtils.getHisStoreTerm();
		
		StringBuilder sb = new StringBuilder();
		sb.append(term).append(" ").append(getString(R.string.tmc_jnb_holiday_days));
		
		mTxtTerm.setText(sb.toString());
	}
	
	/***************************************************************/
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		
		// Only the two rows registered in initSubView reach here with these ids.
		if (id == R.id.ll_history_setting_clear) {
			showClearAllDialog();
		} else if (id == R.id.ll_history_setting_term) {
			showChoseTermDialog();
		}
	}



	@Override
	protected void initSubView() {
		super.initSubView();
		// use subFindViewById from BaseActivity
		mLlClearAll = (LinearLayout) subFindViewById(R.id.ll_history_setting_clear);
		mTxtCapacity = (TextView) subFindViewById(R.id.txt_history_setting_capacity);
		// The label shows the field's starting value until the size thread posts a result.
		mTxtCapacity.setText(mHisCapacityDesc);	// 显示大小默认值
		
		mLlTerm = (LinearLayout) subFindViewById(R.id.ll_history_setting_term);
		mTxtTerm = (TextView) subFindViewById(R.id.txt_history_setting_term);
		// 显示存储天数默认值
		showHisTermValue();
		
		// Registering both rows sends their taps to baseViewOnClickListerCallBack.
		setSubViewOnClickListener(mLlClearAll);
		setSubViewOnClickListener(mLlTerm);
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_setting);
		setTitle(getString(R.string.settings));
		
		// Starts the size scan as soon as the layout is set; its result is applied later on the UI
		// thread.
		calculateHistoryCapacity();
		
		addTitleButton(R.drawable.com_title_empty, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Five taps on the blank title button within 2000 ms of the first tap toggle the
				// static history debug flag and show a toast with its new value. For example, taps
				// at 0, 300, 600, 900 and 1200 ms toggle it, but if the fifth tap comes at 2500 ms
				// nothing changes. In both cases the count and start time reset after the fifth
				// tap.
				if (mClickLastTimeMs == 0)
					mClickLastTimeMs = System.currentTimeMillis();
				mClickCount ++;
				if (mClickCount == 5) {
					long diffTimeMs = (int) (System.currentTimeMillis() - mClickLastTimeMs);
					if (diffTimeMs < 2000) {	// 2s内
						HistoryRecordAgent.sDebugHistoryQuery = !HistoryRecordAgent.sDebugHistoryQuery;
						AlertToast.showAlert(HistorySettingActivity.this, "历史记录调试模式："+HistoryRecordAgent.sDebugHistoryQuery);
					}
					mClickCount = 0;
					mClickLastTimeMs = 0;
				}
			}
		});
	}
}
