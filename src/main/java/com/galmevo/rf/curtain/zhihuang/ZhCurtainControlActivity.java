/*
 * Shows and drives up to two motorised covers: the device behind the intent's handle and an
 * optional bound device matched by magic and type, each driving either the curtain or the screen
 * part of one CurtainView by its motor index. refreshData fills the shared device, motor and
 * handle fields from the RF slave lookup or the WiFi device lookup, and refreshUI renders those
 * fields into the view, labels and seek bars. Button clicks and seek-bar releases first redraw the
 * view, then hand a CmdObj keyed by device handle to CommCmdHandler, whose doFirst and doLast
 * callbacks reach sendCmd through doSendCmd. sendCmd either sends to every group handle or calls
 * the RF or WiFi native setter, and records a target percent that a per-device CountDownTimer
 * polls for each second until the reported percent matches.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.CurtainView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

public class ZhCurtainControlActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, CurtainView.OnCurtainChangeListener
{
	/**
	 * Handle read from the "handle" extra; it keys the device lookup in refreshData and is given
	 * to the command handler as its slave handle, and stays 0 when the intent has no extras.
	 */
	private int mHandle;
	private DevInfo mCurDev;
	private DevInfo mBindDev;
	/**
	 * Motor of the controllable device; index 0 maps to the curtain part of mCvCurtain and the
	 * curtain label, index 1 to the screen part and screen label; null until refreshData finds a
	 * motor.
	 */
	private ZhMotorInfo mCurMotor;
	private ZhMotorInfo mBindMotor;
	private CurtainView mCvCurtain;
	private LinearLayout mLlCurtainProgress;
	private LinearLayout mLlScreenProgress;
	private RelativeLayout mRlCurDevCtrl;
	private RelativeLayout mRlCurDevSeek;
	private RelativeLayout mRlBindDevCtrl;
	private RelativeLayout mRlBindDevSeek;
	// 0: 左右开合, 1: 上下升降
	private int mType = 0;
	/**
	 * Command keys passed to onHappened; setOpRefreshData compares a sent key against these two to
	 * pick which target and timer to update.
	 */
	private int mCurDevHandle;
	private int mBindDevHandle;
	/**
	 * Starts at -1 so the first refreshUI sets the CurtainView type and sends the type broadcast
	 * whatever mType is.
	 */
	private int mLastType = -1;
	/**
	 * Set by every refreshData; true selects the ClZhMotor native calls in sendCmd, false the
	 * ClZhcl ones.
	 */
	private boolean isRFDev = false;
	
	private ImageButton mBtnCurDevOpen;
	private ImageButton mBtnCurDevClose;
	private ImageButton mBtnCurDevPause;
	private ImageButton mBtnBindDevOpen;
	private ImageButton mBtnBindDevClose;
	private ImageButton mBtnBindPause;
	
	private TextView mTvCurtainProgress;
	private TextView mTvCurDevName;
	private TextView mTvCurDevOpen;
	private TextView mTvCurDevClose;
	private TextView mTvScreenProgress;
	private TextView mTvBindDevName;
	private TextView mTvBindDevOpen;
	private TextView mTvBindDevClose;
	
	private SeekBar mCurDevBar;
	private SeekBar mBindDevBar;
	
	/** 窗帘上一次操作的数值百分比 */
	private int mCurSetPercent = PERCENT_INVALID;
	/**
	 * Target percent for the bound device, used like mCurSetPercent; onResume restarts the bound
	 * timer only while this holds a target.
	 */
	private int mBindSetPercent = PERCENT_INVALID;
	
	// 窗帘百分比的最大和最小值
	private static final int 	PERCENT_MAX = 100;
	private static final int 	PERCENT_MIN = 0;
	/**
	 * Marks "no pending target"; pause stores it so no polling timer is left running after the
	 * command.
	 */
	private static final int 	PERCENT_INVALID = -1;
	
	// 界面主动向底层查询状态最大等待时间
	private static final int DEF_REFRESH_DELAY = 1 * 60 * 1000;
	
	/**
	 * Both command callbacks send the same way through doSendCmd; doRefresh redraws only when
	 * refreshData found at least one device, so an unresolved handle leaves the screen as it was.
	 */
	private CommCmdHandler mCmdHandler = new CommCmdHandler() {
		
		@Override
		public void doRefresh() {
			if(refreshData()){
				refreshUI();
			}
			
		}
		
		@Override
		public void doLast(int key, Object cmdObj) {
			doSendCmd(key, cmdObj);
		}
		
		@Override
		public void doFirst(int key, Object cmdObj) {
			doSendCmd(key, cmdObj);
			
		}
	};
	
	/**
	 * Text labels for open and close are registered as clickable too, so they act like the
	 * matching image buttons; this activity receives both seek bars and the CurtainView callbacks.
	 */
	@Override
	protected void initSubView() {
		mCvCurtain = (CurtainView) findViewById(R.id.cv_curtain);
		// 窗帘进度百分比
		mLlCurtainProgress = (LinearLayout) findViewById(R.id.ll_curtain_progress);
		// 纱窗的进度百分比
		mLlScreenProgress = (LinearLayout) findViewById(R.id.ll_window_screen_progress);
		// 可控设备的布局
		mRlCurDevCtrl = (RelativeLayout) findViewById(R.id.rl_cur_dev_ctrl);
		// 可控设备的滑动调
		mRlCurDevSeek = (RelativeLayout) findViewById(R.id.rl_cur_dev_seek);
		// 绑定设备的控件布局
		mRlBindDevCtrl = (RelativeLayout) findViewById(R.id.rl_bind_dev_ctrl);
		// 绑定设备的滑动调
		mRlBindDevSeek = (RelativeLayout) findViewById(R.id.rl_bind_dev_seek);
		
		// 窗帘推窗当前可控设备的打开按钮
		mBtnCurDevOpen = (ImageButton) findViewById(R.id.curtain_ctrl_cur_dev_open);
		// 窗帘推窗当前可控设备的关闭按钮
		mBtnCurDevClose = (ImageButton) findViewById(R.id.curtain_ctrl_cur_dev_close);
		// 窗帘推窗当前可控设备的暂停按钮
		mBtnCurDevPause = (ImageButton) findViewById(R.id.curtain_ctrl_cur_dev_pause);
		// 窗帘推窗绑定设备的打开按钮 
		mBtnBindDevOpen = (ImageButton) findViewById(R.id.curtain_ctrl_bind_dev_open);
		// 窗帘推窗绑定设备的关闭按钮
		mBtnBindDevClose = (ImageButton) findViewById(R.id.curtain_ctrl_bind_dev_close);
		// 窗帘推窗绑定设备的暂停按钮
		mBtnBindPause = (ImageButton) findViewById(R.id.curtain_ctrl_bind_dev_pause);
		
		// 窗帘数值
		mTvCurtainProgress = (TextView) findViewById(R.id.tv_curtain_progress);
		// 显示当前可控设备的名字
		mTvCurDevName = (TextView) findViewById(R.id.curtain_cur_dev_name);
		// 显示开
		mTvCurDevOpen = (TextView) findViewById(R.id.tv_cur_dev_ctrl_open);
		// 显示关
		mTvCurDevClose = (TextView) findViewById(R.id.tv_cur_dev_ctrl_close);
		// 纱窗数值
		mTvScreenProgress = (TextView) findViewById(R.id.tv_window_screen_progress);
		// 显示绑定设备的名子
		mTvBindDevName = (TextView) findViewById(R.id.curtain_ctrl_bind_dev_name);
		// 显示绑定设备的打开
		mTvBindDevOpen = (TextView) findViewById(R.id.tv_curtain_ctr_bind_dev_open);
		// 显示绑定设备的关闭
		mTvBindDevClose = (TextView) findViewById(R.id.tv_curtain_ctrl_bind_dev_close);
		
		// 当前可控设备窗帘的滑动调
		mCurDevBar = (SeekBar) findViewById(R.id.pb_cur_dev_progress);
		// 绑定设备窗帘的滑动调
		mBindDevBar = (SeekBar) findViewById(R.id.pb_curtain_bind_dev_progress);
		
		mCurDevBar.setOnSeekBarChangeListener(this);
		mBindDevBar.setOnSeekBarChangeListener(this);
		
		mCvCurtain.setOnCurtainChangeListener(this);
		
		setSubViewOnClickListener(mBtnCurDevOpen);
		setSubViewOnClickListener(mBtnCurDevClose);
		setSubViewOnClickListener(mBtnCurDevPause);
		setSubViewOnClickListener(mBtnBindDevOpen);
		setSubViewOnClickListener(mBtnBindDevClose);
		setSubViewOnClickListener(mBtnBindPause);
		setSubViewOnClickListener(mTvCurDevOpen);
		setSubViewOnClickListener(mTvCurDevClose);
		setSubViewOnClickListener(mTvBindDevOpen);
		setSubViewOnClickListener(mTvBindDevClose);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before the handler is configured so mHandle is set when setSlaveHandle reads it.
		getIntentData();
		
		setContentView(R.layout.activity_curtain_control);
		
		// An empty group title hides the title bar; otherwise it is shown with that title.
		if (TextUtils.isEmpty(mGroupTitle)) {
			setTitleVisibility(false);
		} else {
			setTitleVisibility(true);
			setTitle(mGroupTitle);
		}
	
		// The command handler refreshes on its own after 60 000 ms and spaces commands by 600 ms.
		mCmdHandler.setRefreshDelayMs(DEF_REFRESH_DELAY);
		mCmdHandler.setCmdDelayMs(600);
		mCmdHandler.setSlaveHandle(mHandle);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reads state at once; a target still pending when onStop cancelled the timers restarts
		// its timer here for a fresh 60 s window.
		mCmdHandler.doRefreshNow();
		if(mCurSetPercent != PERCENT_INVALID){
			mOpFrefreshTimer.start();
		}
		if(mBindSetPercent != PERCENT_INVALID){
			mBindOpFrefreshTimer.start();
		}

	}
	
	private void getIntentData() {
		// Without extras mHandle keeps its default 0.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			mHandle = bundle.getInt("handle");
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags by the user update the labels; nothing is sent until the finger lifts, in
		// onStopTrackingTouch.
		if(fromUser){
			// Both seek bars feed the same two labels, chosen by the motor index of the bar's
			// device.
			int percent = ZhCurtainDevUtils.getRoundTenPercent(progress);
			// 如果是可控设备的seekbar
			if(seekBar.getId() == R.id.pb_cur_dev_progress ){
				// 窗帘
				if(mCurMotor != null && mCurMotor.index == 0){
					mTvCurtainProgress.setText(percent + "%");
				}
				// 纱窗
				if(mCurMotor != null && mCurMotor.index == 1){
					mTvScreenProgress.setText(percent + "%");
				}
			}else{
				// 绑定设备的seekbar
				// 窗帘
				if(mBindMotor != null && mBindMotor.index == 0){
					mTvCurtainProgress.setText(percent + "%");
				}
				// 纱窗
				if(mBindMotor != null && mBindMotor.index == 1){
					mTvScreenProgress.setText(percent + "%");
				}
			}
			
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The bar is reset to the rounded value so what it shows matches what is sent; any bar
		// other than the current-device bar is treated as the bound one.
		int percent = seekBar.getProgress();
		percent = ZhCurtainDevUtils.getRoundTenPercent(percent);
		seekBar.setProgress(percent);
		if(seekBar.getId() == R.id.pb_cur_dev_progress ){
			handleTrackingStop(mCurMotor, mCurDevHandle, percent);
		}else{
			handleTrackingStop(mBindMotor, mBindDevHandle, percent);
		}
		
	}


	/**
	 * With no motor nothing happens; otherwise the view part for the motor index is moved, and a
	 * location command with the percent (0–100, which fits in a byte) is queued for the device
	 * handle.
	 */
	private void handleTrackingStop(ZhMotorInfo motor, int handle, int percent)
	{
		if(motor != null){
			if(motor.index == 0){
				mCvCurtain.setCurtain(percent, false);
				mTvCurtainProgress.setText(percent + "%");
			}
			
			if(motor.index == 1){
				mCvCurtain.setScreen(percent, false);
				mTvScreenProgress.setText(percent + "%");
			}
			mCmdHandler.onHappened(handle, new CmdObj(CmdObj.CMD_TYPE_LOCATION, (byte)percent));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Queued commands are dropped and polling stops, but the target percents are kept so
		// onResume can restart the timers.
		mCmdHandler.releaseAll();
		mOpFrefreshTimer.cancel();
		mBindOpFrefreshTimer.cancel();
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		
		// Pause is reached only through the image buttons; open and close also through their text
		// labels.
		int id = v.getId();
		if (id == R.id.curtain_ctrl_cur_dev_open || id == R.id.tv_cur_dev_ctrl_open)
		{
			devOpen(mCurMotor, mCurDevHandle);
		} else if (id == R.id.curtain_ctrl_cur_dev_close || id == R.id.tv_cur_dev_ctrl_close)
		{
			devClose(mCurMotor, mCurDevHandle);
		} else if (id == R.id.curtain_ctrl_cur_dev_pause)
		{
			devPause(mCurMotor, mCurDevHandle);
		} else if (id == R.id.curtain_ctrl_bind_dev_open || id == R.id.tv_curtain_ctr_bind_dev_open)
		{
			devOpen(mBindMotor, mBindDevHandle);
		} else if (id == R.id.curtain_ctrl_bind_dev_close || id == R.id.tv_curtain_ctrl_bind_dev_close)
		{
			devClose(mBindMotor, mBindDevHandle);
		} else if (id == R.id.curtain_ctrl_bind_dev_pause)
		{
			devPause(mBindMotor, mBindDevHandle);
		}
	}
	
	/**
	 * The parameters hide the fields of the same name, so the passed handle, not the intent
	 * handle, becomes the command key; the view starts opening before the device answers and
	 * status 0 is queued.
	 */
	private void devOpen(ZhMotorInfo mMotor, int mHandle)
	{
		if(mMotor != null){
			if(mMotor.index == 0){
				mCvCurtain.openCurtain();
			}
			
			if(mMotor.index == 1){
				mCvCurtain.openScreen();;
			}
			mCmdHandler.onHappened(mHandle, new CmdObj(CmdObj.CMD_TYPE_STATUS, (byte)0));
		}
	}
	
	/**
	 * Same as devOpen but closes the view part and queues status 1.
	 */
	private void devClose(ZhMotorInfo mMotor, int mHandle)
	{
		if(mMotor != null){
			if(mMotor.index == 0){
				mCvCurtain.closeCurtain();
			}
			
			if(mMotor.index == 1){
				mCvCurtain.closeScreen();
			}
			mCmdHandler.onHappened(mHandle, new CmdObj(CmdObj.CMD_TYPE_STATUS, (byte)1));
		}
	}
	/**
	 * Stops the view part's motion and queues status 3.
	 */
	private void devPause(ZhMotorInfo mMotor, int mHandle)
	{
		if(mMotor != null){
			if(mMotor.index == 0){
				mCvCurtain.pauseCurtain();
			}
			if(mMotor.index == 1){
				mCvCurtain.pauseScreen();
			}
			mCmdHandler.onHappened(mHandle, new CmdObj(CmdObj.CMD_TYPE_STATUS, (byte)3));
		}
	}
	
	/** 发送命令数据结构 */
	private class CmdObj
	{
		/**
		 * For STATUS the parameter is a state code (0, 1 or 3 as used in sendCmd); for LOCATION it
		 * is a percent.
		 */
		public static final byte CMD_TYPE_STATUS = 0x01;
		public static final byte CMD_TYPE_LOCATION = 0x02;
		public byte cmdType;
		public byte cmdParam;
		public CmdObj(byte cmdType, byte cmdParam)
		{
			this.cmdType = cmdType;
			this.cmdParam = cmdParam;
		}
	}

	@Override
	protected void CallbackHandler(int type, int param, int handle)
	{
		// Event types 1, 2, 3 and 11 re-read data and run checkStatus on the current device; type
		// 4 first asks the handler to refresh its commands, then falls into the same steps. This
		// path updates the fields only and does not call refreshUI.
		super.CallbackHandler(type, param, handle);
		switch (type)
		{
		case 4:
			mCmdHandler.doCmdRefresh();
			//$FALL-THROUGH$
		case 1:
		case 2:
		case 3:
		case 11:
			refreshData();
			checkStatus(type, param, mCurDev);
			break;
		default:
			break;
		}
	}
	
	// 发送命令 消息处理
	private void doSendCmd(int key, Object cmdObj){
		// Key 0 is skipped; the cast relies on the handler only carrying CmdObj payloads given to
		// onHappened here.
		if(key != 0){
			CmdObj cmd = (CmdObj) cmdObj;
			if(cmd != null){
				int result = sendCmd(key ,cmd );
				Log.Activity.d("control key:" + key);
				Log.Activity.d("control ret:" + result);
			}
		}
	}
	
	
	/**
	 *  刷新设备数据
	 *  变量1.当前可控设备mCurDev
	 *  变量2.当前可控设备 的motor信息mCurMotor
	 *  变量3.绑定设备 mBindDev	可能为空
	 *  变量4.绑定设备 的motor mBindMotor 可能为空	
	 *  变量5.当前可控设备的handle mCurDevHandle
	 *  变量6.绑定设备的handle mBindDevHandle  可能为空
	 *  
	 *  @return 可控设备或绑定设备存在时返回true
	 */
	private boolean refreshData()
	{
		// A non-null object from UserManager selects the RF path; otherwise the WiFi path. When a
		// lookup finds nothing, fields keep the values of the previous refresh.
		Obj obj = UserManager.getObjByHandle(mHandle, isPhoneUser);
		if (obj != null)
		{
			// 获取rf设备数据刷新
			isRFDev = true;
			refreshRFData(mHandle, obj);
		} else{
			// 获取wifi设备数据刷新
			isRFDev = false;
			refreshWifiData(mHandle);
		}
		return mCurDev != null || mBindDev != null ? true : false;
	}
	
	/**
	 * 刷新RF设备的数据 
	 * 
	 * @param handle
	 * @param obj => slave
	 */
	private void refreshRFData(int handle, Obj obj)
	{
		// 获取对应窗帘数据
		ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(handle);
		// Without motor info nothing changes, so the earlier device, bound device and type stay in
		// place.
		if (motor != null)
		{
Log.Activity.d("sn:" + obj.sn);
Log.Activity.d("motor.index:" + motor.index);
Log.Activity.d("motor.type:" + motor.type);
Log.Activity.d("motor.status" + motor.status);
Log.Activity.d("motor.magic:" + motor.magic);
Log.Activity.d("motor.percent:" + motor.percent);
			mCurMotor = motor;
			Slave slave = (Slave) obj;
			// 获得可控设备
			mCurDev = DevInfo.buildRFSlaveVirtualDevInfo(slave.handle, slave.dev_info);
			mCurDevHandle = obj.handle;
			
			// 获得绑定设备 可能为空
			mBindDev = ZhCurtainDevUtils.findBindDev(mCurDevHandle, motor.magic, motor.type);
			if (mBindDev != null)
			{
				mBindDevHandle = mBindDev.handle;
				mBindMotor = ZhCurtainDevUtils.getMotorInfo(mBindDevHandle);
			}
			// 获得窗帘推窗类型
			if (motor.type == 0)
			{
				mType = 0;
			} else
			{
				mType = 1;
			}
		}
	}

	/**
	 * 刷新WIFI设备的数据 
	 * @param handle
	 */
	private void refreshWifiData(int handle)
	{
		// 获取对应窗帘数据
		ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(handle);
		if (motor != null)
		{
			// Unlike the RF path, motor and type are stored even when no device is found for the
			// handle; the bound device is then not searched.
			mCurMotor = motor;
			// 获得可控设备
			mCurDev = MyUtils.getDevByHandle(handle, isPhoneUser);
			if (mCurDev != null)
			{
				mCurDevHandle = mCurDev.handle;
				
				mBindDev = ZhCurtainDevUtils.findBindDev(mCurDevHandle, motor.magic, motor.type);
				if (mBindDev != null)
				{
					mBindDevHandle = mBindDev.handle;
					mBindMotor = ZhCurtainDevUtils.getMotorInfo(mBindDevHandle);
				}
				
			}
			
			// 获得窗帘推窗类型
			if (motor.type == 0)
			{
				mType = 0;
			} else
			{
				mType = 1;
			}
		}
	}
	
	/**
	 * 根据当前的状态，刷新界面
	 */
	private void refreshUI()
	{
		// 判断类型是否需要刷新
		if(mLastType != mType){
			if (mType == 1)
			{
				mCvCurtain.setCurtainType(CurtainView.CurtainType.UP_DOWN);
			} else
			{
				mCvCurtain.setCurtainType(CurtainView.CurtainType.LEFT_RIGHT);
			}
			mLastType = mType;
			Intent intent = new Intent("ACTOIN_CHANGE_CURTAIN_TYPE");
			intent.putExtra("CurrentType", mType);
			sendBroadcast(intent);
		}
		
		//进一步根据类型加载对应的图标
		if (mType == 1)
		{
			mBtnCurDevOpen.setImageResource(R.drawable.curtain_ctrl_up);
			mBtnCurDevClose.setImageResource(R.drawable.curtain_ctrl_down);
			mBtnBindDevOpen.setImageResource(R.drawable.curtain_ctrl_up);
			mBtnBindDevClose.setImageResource(R.drawable.curtain_ctrl_down);
		} else
		{
			mBtnCurDevOpen.setImageResource(R.drawable.curtain_ctrl_left_right_open);
			mBtnCurDevClose.setImageResource(R.drawable.curtain_ctrl_left_right_close);
			mBtnBindDevOpen.setImageResource(R.drawable.curtain_ctrl_left_right_open);
			mBtnBindDevClose.setImageResource(R.drawable.curtain_ctrl_left_right_close);
		}
		
		// Both view parts and both labels are hidden first so that refreshCurDev and
		// refreshBindDev show only the parts whose motor index is present; the bound device runs
		// second, so if both motors share an index its values are the ones left on screen.
		mCvCurtain.setScreenVisible(false);
		mCvCurtain.setCurtainVisible(false);
		mLlCurtainProgress.setVisibility(View.GONE);
		mLlScreenProgress.setVisibility(View.GONE);
		
		// 界面刷新 current
		refreshCurDev();
		// 界面刷新 bindDev
		refreshBindDev();
		
	}
	
	// 刷新窗帘
	private void refreshCurDev()
	{
		// With no current device the control row, the seek row and their dividers are hidden.
		if (mCurDev == null){
			mRlCurDevCtrl.setVisibility(View.GONE);
			mRlCurDevSeek.setVisibility(View.GONE);
			findViewById(R.id.view_curtain_ctrl_cur_dev_div).setVisibility(View.GONE);
			findViewById(R.id.view_cur_dev_progress_div).setVisibility(View.GONE);
		}else{
			
			if(mCurMotor != null && mCurMotor.index == 0){
				mCvCurtain.setCurtainVisible(true);
				mLlCurtainProgress.setVisibility(View.VISIBLE);
			}
			if(mCurMotor != null && mCurMotor.index == 1){
				mCvCurtain.setScreenVisible(true);
				mLlScreenProgress.setVisibility(View.VISIBLE);
			}
			
			mRlCurDevCtrl.setVisibility(View.VISIBLE);
			mRlCurDevSeek.setVisibility(View.VISIBLE);
			findViewById(R.id.view_curtain_ctrl_cur_dev_div).setVisibility(View.VISIBLE);
			findViewById(R.id.view_cur_dev_progress_div).setVisibility(View.VISIBLE);
			// The bar shows the motor's reported percent, replacing any user value left from an
			// earlier drag.
			mTvCurDevName.setText(ZhCurtainDevUtils.getShowNameByType(mCurDev).toString());
			if(mCurMotor != null)
			{
				if(mCurMotor.index == 0){
					mCvCurtain.setCurtain(mCurMotor.getPercent(), false);
					mTvCurtainProgress.setText(mCurMotor.getPercent()+ "%");
				}
				
				if(mCurMotor.index == 1){
					mCvCurtain.setScreen(mCurMotor.getPercent(), false);
					mTvScreenProgress.setText(mCurMotor.getPercent()+ "%");
				}
				mCurDevBar.setProgress(mCurMotor.getPercent());
			}
		}
	}
	// 刷新绑定设备窗帘或者纱窗
	private void refreshBindDev()
	{
		// Mirrors refreshCurDev for the bound device's rows, dividers, label and bar.
		if (mBindDev == null){
			mRlBindDevCtrl.setVisibility(View.GONE);
			mRlBindDevSeek.setVisibility(View.GONE);
			findViewById(R.id.view__bind_dev_div).setVisibility(View.GONE);
			findViewById(R.id.view_bind_dev_progress_div).setVisibility(View.GONE);
		}else{
			if(mBindMotor != null && mBindMotor.index == 0){
				mCvCurtain.setCurtainVisible(true);
				mLlCurtainProgress.setVisibility(View.VISIBLE);
			}
			if(mBindMotor != null && mBindMotor.index == 1){
				mCvCurtain.setScreenVisible(true);
				mLlScreenProgress.setVisibility(View.VISIBLE);
			}
			
			mRlBindDevCtrl.setVisibility(View.VISIBLE);
			mRlBindDevSeek.setVisibility(View.VISIBLE);
			findViewById(R.id.view__bind_dev_div).setVisibility(View.VISIBLE);
			findViewById(R.id.view_bind_dev_progress_div).setVisibility(View.VISIBLE);
			mTvBindDevName.setText(ZhCurtainDevUtils.getShowNameByType(mBindDev).toString());
			if(mBindMotor != null)
			{
				if(mBindMotor.index == 0){
					mCvCurtain.setCurtain(mBindMotor.getPercent(), false);
					mTvCurtainProgress.setText(mBindMotor.getPercent()+ "%");
				}
				
				if(mBindMotor.index == 1){
					mCvCurtain.setScreen(mBindMotor.getPercent(), false);
					mTvScreenProgress.setText(mBindMotor.getPercent()+ "%");
				}
				mBindDevBar.setProgress(mBindMotor.getPercent());
			}
		}
		
	}

	/**
	 * 发送命令
	 */
	private int sendCmd(int key, CmdObj cmdObj)
	{
		// Returns -1 for a null command or an unknown type, 0 after a group send, otherwise the
		// native call's result.
		int result = 0;
		
		if(cmdObj == null){
			result = -1;
			return result;
		}
		
		// A group send takes precedence; it sets no target, so no polling timer is started.
		if(sendGroupCmd(cmdObj)){
			return result;
		}else{
			
			if (cmdObj.cmdType == CmdObj.CMD_TYPE_STATUS)
			{
				// 0: 打开, 1: 关闭, 3: 暂停
				if(cmdObj.cmdParam == 0)
				{
					// Open aims at 100, close at 0; pause clears the target.
					setOpRefreshData(key, PERCENT_MAX);
				}else if(cmdObj.cmdParam == 1)
				{
					setOpRefreshData(key,PERCENT_MIN);
				}else if(cmdObj.cmdParam == 3)
				{
					setOpRefreshData(key,PERCENT_INVALID);
				}
				
				return isRFDev? CLib.ClZhMotorSetState(key, cmdObj.cmdParam) : CLib.ClZhclSetStatus(key, cmdObj.cmdParam);
			} else if (cmdObj.cmdType == CmdObj.CMD_TYPE_LOCATION)
			{
				
				// The location percent itself is the target; for example a release at 40 polls
				// until the motor reports 40.
				setOpRefreshData(key, cmdObj.cmdParam);
				return isRFDev? CLib.ClZhMotorSetLocation(key, cmdObj.cmdParam) : CLib.ClZhclSetLocation(key, cmdObj.cmdParam);
			}
			
		}
		
		return -1;
	}
	
	/**
	 * Returns false only for an empty group; otherwise each handle gets the command through the RF
	 * call when isSlaveHandle says so, else the WiFi call, and the result is true whatever the
	 * native calls return. The loop variable hides the mHandle field.
	 */
	private boolean sendGroupCmd(CmdObj cmdObj){
		
		if(MyUtils.isArrayEmpty(mGroupHandles)){
			return false;
		}
		for (int mHandle : mGroupHandles)
		{
			if(MyUtils.isSlaveHandle(mHandle)) {
				if (cmdObj.cmdType == CmdObj.CMD_TYPE_STATUS)
				{
					CLib.ClZhMotorSetState(mHandle, cmdObj.cmdParam);
				} else if (cmdObj.cmdType == CmdObj.CMD_TYPE_LOCATION)
				{
					CLib.ClZhMotorSetLocation(mHandle, cmdObj.cmdParam);
				}
			}else{
				if (cmdObj.cmdType == CmdObj.CMD_TYPE_STATUS)
				{
					CLib.ClZhclSetStatus(mHandle, cmdObj.cmdParam);
				} else if (cmdObj.cmdType == CmdObj.CMD_TYPE_LOCATION)
				{
					CLib.ClZhclSetLocation(mHandle, cmdObj.cmdParam);
				}
			}
		}
		
		
		
		return true;
		
	}
	
	/**
	 * 每操作1次，启动定时刷新，直到达到设定的窗帘百分比
	 * 
	 * @param percent
	 */
	private void setOpRefreshData(int handle, int percent)
	{
		// A key matching neither handle changes nothing. For a match, the target is stored and the
		// timer restarted; the block below then cancels it again and restarts only for a valid
		// target, so open (target 100) polls for up to 60 s while pause (PERCENT_INVALID) leaves
		// the timer stopped.
		CountDownTimer timer = null;
		if(handle == mCurDevHandle){
			mCurSetPercent = percent;
			timer = mOpFrefreshTimer;
			mOpFrefreshTimer.cancel();
			mOpFrefreshTimer.start();
		}else if(handle == mBindDevHandle){
			mBindSetPercent = percent;
			timer = mBindOpFrefreshTimer;
			mBindOpFrefreshTimer.cancel();
			mBindOpFrefreshTimer.start();
		}
		
		if(timer != null){
			timer.cancel();
			if(percent != PERCENT_INVALID){
				timer.start();
			}
		}
		
	}
	
	//当前可控设备
	private CountDownTimer mOpFrefreshTimer = new CountDownTimer(DEF_REFRESH_DELAY, 1000)
	{
		// Every second re-reads data; once the reported percent equals the target the timer stops
		// and the screen is redrawn. For example with target 100, a report of 60 keeps polling and
		// a report of 100 ends it.
		@Override
		public void onTick(long millisUntilFinished)
		{
			if(refreshData()){
				if(mCurSetPercent != PERCENT_INVALID && mCurSetPercent == mCurMotor.getPercent()){
					cancel();
					refreshUI();
				}
			}
		}
		
		@Override
		public void onFinish()
		{
			// After 60 s without reaching the target, the handler is asked for an immediate
			// refresh instead.
			mCmdHandler.doRefreshNow();
		}
	};
	// 绑定的设备
	private CountDownTimer mBindOpFrefreshTimer = new CountDownTimer(DEF_REFRESH_DELAY, 1000)
	{
		@Override
		public void onTick(long millisUntilFinished)
		{
			// Same as the current-device timer, with an extra null check because a bound motor may
			// not exist.
			if(refreshData()){
				if(mBindSetPercent != PERCENT_INVALID && mBindMotor != null && mBindSetPercent == mBindMotor.getPercent()){
					cancel();
					refreshUI();
				}
			}
		}
		
		@Override
		public void onFinish()
		{
			mCmdHandler.doRefreshNow();
		}
	};
	
	/**
	 * Intermediate drag positions of the curtain are ignored; only the stop position is used.
	 */
	@Override
	public void onCurtainChange(int percent)
	{
		
	}

	@Override
	public void onCurtainStop(int percent)
	{
		// Syncs the curtain label and the bar of whichever device drives index 0; no command is
		// sent from here.
		mTvCurtainProgress.setText(percent + "%");
		if(mCurMotor != null && mCurMotor.index == 0){
			mCurDevBar.setProgress(percent);
		}
		if(mBindMotor != null && mBindMotor.index == 0){
			mBindDevBar.setProgress(percent);
		}
	}

	@Override
	public void onScreenChange(int percent)
	{
		
	}

	@Override
	public void onScreenStop(int percent)
	{
		// Same as onCurtainStop for the screen part, index 1.
		mTvScreenProgress.setText(percent + "%");
		if(mCurMotor != null && mCurMotor.index == 1){
			mCurDevBar.setProgress(percent);
		}
		if(mBindMotor != null && mBindMotor.index == 1){
			mBindDevBar.setProgress(percent);
		}
	}

	
	
}
