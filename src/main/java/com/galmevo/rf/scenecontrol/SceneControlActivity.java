/*
 * Shows a four-key scene panel with its battery state and event history, and runs the linkage
 * rules bound to a key when that key is tapped. The slave handle from the intent extras resolves
 * the panel object and the master and slave serial numbers, which every key-rule lookup uses.
 * refreshUI redraws the battery, history and keys from that panel. The key alpha set during
 * refresh later decides whether a tap runs rules or opens the rule editor. History entries become
 * date-titled rows in curvList, which the curve view reads through the adapter.
 */
package com.galmevo.rf.scenecontrol;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SlashBatteryView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.rf.magnetic.CurveScroll;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollData;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollDataAdapter;
import com.galmevo.rf.scenecontrol.CircleFlowerBtn.OnBtnClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SceneControlActivity extends BaseActivity {
	private View parent;
	private DevInfo dev;
	private long masterSn;
	private Bundle Extras;
	private int handle;
	private long slaveSn;

	// 场景面板实际面板
	private ScenePanel mScenePanel;

	private CircleFlowerBtn mCircleFlowerBtn;
	private List<CircleFlowerBtnItem> mListBtns;

	private SlashBatteryView imgvPower;
	private SoundUtls soundUtls;
	private List<Integer> mListKeyRules;
	
	// 历史曲线
	private	CurveScroll			dCurveScroll;
	private	final	int			DEFAULT_ALPHA = 255;// 默认状态的透明度, 不透明
	private	final	int			NO_FUNCTION_ALPHA = 80;// 半透明
	/**
	 * Shared by every call of getFormatTime, which applies its pattern right before formatting, so
	 * the empty pattern given here is never used to format.
	 */
	private static SimpleDateFormat sDateFormat = new SimpleDateFormat("", Locale.getDefault());
	
	/**
	 * Copy of the agent's histories from the last refreshHistory; it is cleared and refilled on
	 * each call.
	 */
	private	List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
	
	/**
	 * 构建CurvScrollData的首个时间项信息.
	 * @param timeStap 	时间戳信息(毫秒).
	 * @return 时间标题项
	 */
	private CurveScrollData buildTimeTitle( long timeStap) {
		CurveScrollData		dData = new CurveScrollData();
		// A negative timestamp yields the not-synchronized labels instead of a date; otherwise the
		// year goes in the action line and month and day in the time line.
		if ( timeStap < 0) {
    		dData.mAction = getString( R.string.lock_time);
    		dData.mTime = getString( R.string.lock_unsynchronous);
    	} else {
    		// 格式化时间
    		dData.mAction = getFormatTime( "yyyy", timeStap);
    		dData.mTime = getFormatTime("MM" + getString(R.string.rf_ds_month) + "dd", timeStap);
    	}
		dData.mPointColor = Color.WHITE;
		return dData;
	}

	/**
	 * 按键后执行该按键绑定的所有规则
	 * @param type 按键编号
	 * @return 是否有规则被执行
	 */
	private boolean doSendCmd(int type) {
		boolean isDone = false;
		
		// Also stored in the field, so the last looked-up list stays in mListKeyRules; a null or
		// empty list means nothing is bound, and false is returned without contacting the server.
		mListKeyRules = getKeyRules( type);
		if ( mListKeyRules == null || mListKeyRules.size() == 0) {
			Log.Activity.d( "ScenePanel --> mListKeyRules is null");
			return	isDone;
		} else {
			isDone = true;
		}
		
		// Each bound rule id is sent on its own, so a key with three rules causes three exec
		// requests.
		for (int i = 0; i < mListKeyRules.size(); i++) {
			Log.Activity.d("-----hhhh---ScenePanel --> RuleExec keyId = " + type + ", ruleId = "
					+ mListKeyRules.get(i));
			// 通知服务器执行规则
			LinkageManager.getInstance().communityRuleExec( mListKeyRules.get(i));
		}
		
		return isDone;
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			// handle stays 0 when the intent has no extras.
			handle = Extras.getInt("handle");
		}
	}

	/**
	 * 获取指定格式的日期.
	 * @param format	指定的格式.
	 * @param timeMillis	时间戳(毫秒), 小于0时返回空字符串.
	 */
	private String getFormatTime( String format, long timeMillis) {
		// Negative input gives an empty string rather than a date before the epoch.
		if ( timeMillis < 0) {
			return "";
		}
		sDateFormat.applyPattern( format);
    	return sDateFormat.format( new Date( timeMillis));
	}
	
	private String getHistoryAction(RfCommHistoryItem dRfCommHistoryItem) {
		StringBuffer buffer = new StringBuffer();
		
		// Types other than 0, 3, 4 and 5 leave the buffer empty, so such a row has no action text.
		switch (dRfCommHistoryItem.type) {
		case 0:// 执行场景面板规则
			buffer.append(getString(R.string.rf_hm_his_exe_desp));
			// Non-Chinese languages get a space between the verb string and the key name; Chinese
			// text is joined directly.
			if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
            {
				buffer.append(" ");
            } 
			// value holds a 1-based key number, so value 1 names the key at index 0.
			buffer.append(ScenePanel.getKeyDefaultName(getApplicationContext(), dRfCommHistoryItem.value - 1));
			break;
		case 5:// 场景面板重命名按键
			buffer.append(getString(R.string.rf_hm_his_rename_desp));
			if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
            {
				buffer.append(" ");
            } 
			buffer.append(ScenePanel.getKeyDefaultName(getApplicationContext(), dRfCommHistoryItem.value - 1));
			break;
		case 4: // 场景面板编辑按键
			buffer.append(getString(R.string.rf_hm_his_edit_desp));
			if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
            {
				buffer.append(" ");
            } 
			buffer.append(ScenePanel.getKeyDefaultName(getApplicationContext(), dRfCommHistoryItem.value - 1));

			break;
		case 3: // 电池电量低/电池电量充满
			// value 0 is shown as the recharged message and any other value as low battery;
			// getHistoryColor follows the same split.
			if (dRfCommHistoryItem.value == 0) {
				buffer.append(getString(R.string.slave_rf_alarminfo_rebattery));
			} else {
				buffer.append(getString(R.string.slave_rf_alarminfo_battery_low));
			}

			break;
		}
		
		return buffer.toString();
	}

	/**
	 * 根据事件项的类型设置不同的点颜色.
	 * @param dRfCommHistoryItem
	 * @return
	 */
	private int getHistoryColor(RfCommHistoryItem dRfCommHistoryItem) {
		// 根据事件项的不同类型设置不同的点颜色
		int historyColor = 0;
		switch (dRfCommHistoryItem.type) {
		case 0:// 执行场景面板规则
			historyColor = Color.parseColor("#4243ff");
			break;
		case 5:// 场景面板重命名按键
			historyColor = Color.parseColor("#fe6ee4");
			break;
		case 4: // 场景面板编辑按键
			historyColor = Color.parseColor("#51ff5c");
			break;
		case 3: // 电池电量低/电池电量充满
			if (dRfCommHistoryItem.value == 0) {
				historyColor = Color.parseColor("#FFFF00");
			} else {
				historyColor = Color.parseColor("#FB8996");
			}
			break;
		// Unlisted types get the same color as a recharged-battery event.
		default:
			// 剩下的不用显示的
			historyColor = Color.parseColor("#FFFF00");
			break;
		}
		return historyColor;
	}

	private ArrayList<Integer> getKeyRules(int keyId) {
		// keyId is 1-based here: button index plus one.
		return ScenePanel.getKeyRules(masterSn, slaveSn, keyId);
	}
	
	private void gotoRulesListActivity(int keyId) {
		UIHelper.gotoNewRulesListActivity(this, SceneNameActivity.class, handle, masterSn, slaveSn, keyId);
	}

	private void initBtns() {
		// The order top, right, bottom, left fixes the index: button i maps to key i + 1 and to
		// mScenePanel.keys[i].
		mListBtns = new ArrayList<CircleFlowerBtnItem>();
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(),getString(R.string.rf_hm_scenectrl_none), R.drawable.scene_img_ctrlbtn_top));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(),getString(R.string.rf_hm_scenectrl_none), R.drawable.scene_img_ctrlbtn_right));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(),getString(R.string.rf_hm_scenectrl_none), R.drawable.scene_img_ctrlbtn_bottom));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(),getString(R.string.rf_hm_scenectrl_none), R.drawable.scene_img_ctrlbtn_left));

		mCircleFlowerBtn.setCircleBgEnable(true);
		mCircleFlowerBtn.setListBtns(mListBtns);
		mCircleFlowerBtn.initButton(parent);
		mCircleFlowerBtn.setBtnOnClickListener(new OnBtnClickListener() {
			@Override
			public void onClick(int id) {
				// refreshBtns gives NO_FUNCTION_ALPHA to keys with no bound rules, so tapping such
				// a key opens rule setup for it instead of sending a command; button id 0 becomes
				// key 1.
				if(NO_FUNCTION_ALPHA == mListBtns.get(id).drawableAlpha)
				{
					gotoRulesListActivity(id + 1);
				}
				else
				{
					cmdHandler.onHappened( id + 1, null);
				}
			}
		});
	}

	/**
	 * doFirst and doLast both run the key's rules, so whichever one the handler calls, the key id
	 * given to onHappened reaches doSendCmd.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {
		public void doFirst( int id, Object obj) {
			doSendCmd(id);
		}
		
		public void doLast( int id, Object obj) {
			doSendCmd(id);
		}
		
		public void doRefresh() {
			// The UI refresh is skipped when the panel object can no longer be found.
			if (initDevInfo()) {
				refreshUI();
			} 
		}
	};

	/**
	 * Resolves the slave for handle and caches the panel's private data; the result tells callers
	 * whether mScenePanel can be used. When the slave exists but carries no private data, the
	 * earlier mScenePanel is kept. The cast assumes the handle names a Slave.
	 */
	private boolean initDevInfo() {
		Obj obj = null;
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if ((obj != null) && (obj.dev_info != null)) {
			dev = obj.dev_info;
			masterSn = dev.sn;
			slaveSn = obj.sn;

			Slave dSlave = (Slave) obj;
			if (dSlave.rfdev.dev_priv_data != null) {
				mScenePanel = (ScenePanel) dSlave.rfdev.dev_priv_data;
			}
		} else {
			mScenePanel = null;
		}

		return mScenePanel != null;
	}

	private void initSound() {
		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}

	private void refreshBatteryView() {
		// 103 shows the low-battery icon and 102 the full one; any other value hides the icon.
		if (mScenePanel.abc_battery == 103) {
			imgvPower.setVisibility(View.VISIBLE);
			imgvPower.setBatteryLow();
		} else if (mScenePanel.abc_battery == 102) {
			imgvPower.setVisibility(View.VISIBLE);
			imgvPower.setBatteryFull();
		} else {
			imgvPower.setVisibility(View.INVISIBLE);
		}
	}

	private void refreshBtns() {
		for (int i = 0; i < mListBtns.size(); i++) {
			// Alpha is reset on each pass and raised only when rules are bound, so a key whose
			// rules were removed goes back to the dim state.
			mListBtns.get(i).drawableAlpha = NO_FUNCTION_ALPHA;
			// Assumes keys has at least as many entries as mListBtns; an invalid key, or one with
			// an empty name, shows the none label in a dimmer text color.
			if (!mScenePanel.keys[i].valid || TextUtils.isEmpty(mScenePanel.keys[i].name)) {
				mListBtns.get(i).despColor = Color.parseColor("#66FFFFFF");
				mListBtns.get(i).desp = getString(R.string.rf_hm_scenectrl_none);
			} else {
				mListBtns.get(i).despColor = Color.parseColor("#FFFFFF");
				mListBtns.get(i).desp = mScenePanel.keys[i].name;
			}

			mListKeyRules = getKeyRules(i + 1);
			if (mListKeyRules != null && mListKeyRules.size() > 0) {
				mListBtns.get(i).drawableAlpha = DEFAULT_ALPHA;
			}
		}

		mCircleFlowerBtn.refreshBtnsStat(mListBtns);
	}

	private void refreshHistory() {
		mHistoryList.clear();
		List<RfCommHistoryItem> tempList = HistoryRecordAgent.getInstance().getAllHistories(handle);
		mHistoryList.addAll(tempList);

		curvList.clear();
		// '#' never matches a yyyy-MM-dd string, so the first kept entry always gets a date title.
		String lastYearMonthDay = "#";// 年月日
		for (RfCommHistoryItem dRfCommHistoryItem : mHistoryList) {
			// Entries with no timestamp, or that SceneTab rejects, are dropped before any row is
			// built.
			if ((dRfCommHistoryItem.timestamp == 0)
					|| (!SceneTab.isValidHisInfo(dRfCommHistoryItem))) {
				continue;
			}
			// timestamp is in seconds; widening to long before multiplying avoids int overflow,
			// e.g. 1,700,000,000 s becomes 1,700,000,000,000 ms.
			long timeStap = ((long) dRfCommHistoryItem.timestamp) * 1000;
			// 是否需要显示年月日
			String thisYearMonthDay = getFormatTime("yyyy-MM-dd", timeStap);
			// A title row is inserted only when the day changes, so two entries on one day
			// followed by one on the next give title, row, row, title, row.
			if ( !lastYearMonthDay.equals( thisYearMonthDay)) {
				// 显示子项的时间标题
				curvList.add( buildTimeTitle( timeStap));
				lastYearMonthDay = thisYearMonthDay;
			}
			
			CurveScrollData		dData = new CurveScrollData();
			dData.mAction = getHistoryAction( dRfCommHistoryItem);
			dData.mTime = getFormatTime( "HH:mm", timeStap);
			dData.mPointColor = getHistoryColor(dRfCommHistoryItem);
			curvList.add( dData);
		}
		
		// The curve view reads curvList only through the adapter, so it is told to reload once the
		// list is rebuilt.
		adapter.notifyDataSetChanged();
	}

	private void refreshUI() {
		// All three steps read mScenePanel, so callers check initDevInfo first.
		refreshBatteryView();
		refreshHistory();
		refreshBtns();
	}

	protected void CallbackHandler(int msgId, int subId, int param) {
		super.CallbackHandler(msgId, subId, param);
		// Device status messages reload the device before checkStatus; 1298 reports a failure and
		// refreshes, 1286 redraws history only when the agent obtained data, and 1285 starts a new
		// history query.
		switch (msgId) {
		case 1:
		case 2:
		case 3:
		case 11:
			initDevInfo();
			checkStatus(msgId, subId, dev);
			break;

		case 4:
			cmdHandler.doCmdRefresh();
			break;

		case 1298:
			AlertToast.showAlert(this,
					getString(R.string.common_fail));
			cmdHandler.doCmdRefresh();
			break;

		case 1286:
			if (HistoryRecordAgent.getInstance().obtainHisFromSDK(handle)) {
				refreshHistory();
			}
			break;

		case 1285:
			HistoryRecordAgent.getInstance().startQueryHistory(handle);
			break;
		}
	}

	protected void initSubView() {
		super.initSubView();
		setTitleVisibility(false);
		mCircleFlowerBtn = (CircleFlowerBtn) findViewById(R.id.circleflowerbtn);
		imgvPower = (SlashBatteryView) findViewById(R.id.imgv_power);
		
		dCurveScroll = (CurveScroll) findViewById( R.id.cs_ws_his);
		// 设置数据适配器
		dCurveScroll.setCurveScrollAdapter( adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();

		// handle must be read from the extras first; without a panel the page closes before any
		// view, sound or button is set up.
		if (!initDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}

		parent = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_scene_ctrl_page, null);
		setContentView(parent);

		initSound();
		initBtns();

		cmdHandler.setRefreshDelayMs(10000);
		cmdHandler.setCmdDelayMs(600);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (soundUtls != null) {
			soundUtls.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (initDevInfo()) {
			// History is redrawn on resume only when setLeaveHistoryPage returns true.
			if (HistoryRecordAgent.getInstance().setLeaveHistoryPage(handle, false)) {
				refreshHistory();
			}
			cmdHandler.doRefreshNow();
			checkStatus(0, handle, dev);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pending handler work is released whenever the page stops; onResume asks for a fresh
		// refresh.
		cmdHandler.releaseAll();
	}
	
	/**
	 * Backs the curve view; refreshHistory rebuilds it, and the adapter below exposes its size and
	 * items.
	 */
	private ArrayList<CurveScrollData> curvList = new ArrayList<CurveScroll.CurveScrollData>();
	// 一定要设置适配器
	private CurveScrollDataAdapter adapter = new CurveScrollDataAdapter() {
		
		@Override
		public int getCount() {
			return curvList.size();
		}
		
		@Override
		public CurveScrollData getItemData(int index) {
			return curvList.get( index);
		}
	};
}
