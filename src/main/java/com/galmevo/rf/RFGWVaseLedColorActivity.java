/*
 * Drives the vase lamp's colour panel: it finds the device by the intent's handle, shows its power
 * and RGB state on a LightPanelView, and sends user changes through CLib.clHpGwLampCtrl. Panel
 * clicks go to cmdHandler.onHappened, whose callbacks end in sendCmd, and device events come back
 * through CallbackHandler and doCmdRefresh to refreshUI. mLightState is the lamp_stat object held
 * by the device info, so sendCmd edits that shared object before sending it.
 */
package com.galmevo.rf;

import android.graphics.Color;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.ledelight.LightPanelView;

/** RFGW Vase 色彩板 Activity */
public class RFGWVaseLedColorActivity extends BaseActivity {

	/** 开关灯命令字 */
	private static final int CMD_POWER = 1;
	/** RGB颜色命令字 */
	private static final int CMD_RGB = 2;

	/** 灯具状态 */
	private RFLightState mLightState = null;
	/** 设备信息 */
	private DevInfo mDevInfo = null;
	/** 设备句柄 */
	private int handle = 0;

	/** 色彩板View */
	private LightPanelView lpView;

	/**
	 * The first and last callbacks both call sendCmd, so a command goes out the same way whichever
	 * one the handler fires.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {
		@Override
		public void doRefresh() {
			refreshUI();
		}

		@Override
		public void doLast(int cmd, Object o) {
			sendCmd(cmd, o);
		}

		@Override
		public void doFirst(int cmd, Object o) {
			sendCmd(cmd, o);
		}
	};

	/**
	 * 取得从其他页面传递过来的数据
	 */
	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			handle = bundle.getInt("handle");
		}
	}

	/**
	 * 初始化跟刷新数据
	 * @return
	 */
	private boolean initData() {
		// The device is looked up again on each call, and if any step of the lookup gives null, a
		// state found on an earlier call stays in mLightState.
		mDevInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(null != mDevInfo && null != mDevInfo.com_udp_info)
		{
			RFDevGwInfo devGwInfo = (RFDevGwInfo) mDevInfo.com_udp_info.device_info;
			if (null != devGwInfo && null != devGwInfo.hpinfo)
				mLightState = devGwInfo.hpinfo.lamp_stat;
		}

		// With no state at all, a new blank DevInfo and RFLightState(0) are used so that the view
		// setters and sendCmd have an object to work on.
		if (null == mLightState) {
			mDevInfo = new DevInfo();
			mLightState = new RFLightState(0);
		}
		return (null != mLightState);
	}

	/**
	 * 刷新界面
	 */
	private void refreshUI() {
		if (!initData()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			return;
		}

		checkStatus(0, mDevInfo.handle, mDevInfo);
		lpView.setRgbValue(Color.rgb(mLightState.r, mLightState.g, mLightState.b));
		lpView.setPowerStatus(mLightState.power);
		lpView.setInnerProgressVisible(false); // 关闭进度条百分比显示
		lpView.setModeStatus(1);
		lpView.postRefreshView(); // 刷新View
	}

	/**
	 * 发送灯状态数据
	 * @param cmd   命令字
	 * @param data  数据
	 */
	private void sendCmd(int cmd, Object data) {
		// Stays white unless a colour arrives, and a non-Integer CMD_RGB payload also gives white
		// (r = g = b = 255). A non-Boolean CMD_POWER payload turns the lamp off.
		int color = 0xFFFFFF;
		switch (cmd) {
			case CMD_POWER :
				mLightState.power = (data instanceof Boolean) ? (Boolean) data : false;
				break;
			case CMD_RGB :
				color = (data instanceof Integer) ? (Integer) data : 0xFFFFFF;
				// Splits the packed colour and drops any alpha byte. For 0xFF8040 this gives
				// r=255, g=128, b=64.
				mLightState.r = Color.red(color);
				mLightState.g = Color.green(color);
				mLightState.b = Color.blue(color);
				break;
			default :
				break;
		}
		// 强制设置模式值与亮度
		mLightState.modeId = 7;
		// This runs for every command, so a power switch also resets the mode and brightness in
		// the state that is sent.
		mLightState.l = 100;

		// Sends the whole state object, not only the field that changed. The return code is only
		// logged.
		int ret = CLib.clHpGwLampCtrl(handle, mLightState);
		Log.Activity.i("zzz clHpGwLampCtrl ret = " + ret + ",cmd = " + cmd + ",stat = " + mLightState.toString());
	}

	@Override
	protected void CallbackHandler(int arg0, int arg1, int errId) {
		super.CallbackHandler(arg0, arg1, errId);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + arg0);
		// Only these event numbers refresh the page. checkStatus is skipped if initData finds no
		// state, but the handler refresh still runs.
		switch (arg0) {
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			case 11 :
				if (initData()) {
					checkStatus(arg0, arg1, mDevInfo);
				}
				cmdHandler.doCmdRefresh();
				break;
			default :
				break;
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		// Reads mLightState directly, so it depends on initData having filled it in onCreate.
		lpView.setRgbValue(Color.rgb(mLightState.r, mLightState.g, mLightState.b));
		lpView.setInnerProgressVisible(false); // 关闭进度条百分比显示
		lpView.setModeStatus(1);
		lpView.setPowerStatus(mLightState.power);
		lpView.setPanelClickListener(new LightPanelView.LightPanelClickListener() {
			@Override
			public void onClickSwitchPanel(LightPanelView v, int selectType) {
			}

			@Override
			public void onClickPower(LightPanelView v, int status) {
				// Status 2 means on and any other value means off. The panel updates at once,
				// before the command goes out.
				boolean isPowerOn = (status == 2);
				lpView.setPowerStatus(isPowerOn);
				lpView.setInnerProgressVisible(false); // 关闭进度条百分比显示
				lpView.postRefreshView();
				cmdHandler.onHappened(CMD_POWER, isPowerOn);
			}

			@Override
			public void onLightValueChange(LightPanelView v, int type, boolean fromUser) {
			}

			@Override
			public void onCtrlRGBColor(LightPanelView v, int color, boolean isOver) {
				// Only the final colour of a gesture is sent.
				if (isOver)
					cmdHandler.onHappened(CMD_RGB, color);
			}

			@Override
			public void onClickPowerLeft(LightPanelView v) {
			}

			@Override
			public void onClickLightMode(LightPanelView v, int mode) {
			}

			@Override
			public void onChangeCtrlColdValue(LightPanelView v,	int type, boolean fromUser) {
			}
		});
		lpView.postRefreshView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The handle has to be read before initData, which looks the device up by it.
		getExtraData();
		lpView = new LightPanelView(this);

		// On failure the activity finishes without setting a content view.
		if (!initData()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		} else {
			setContentView(lpView);
			setImmerseStyle(true);		// 开启沉浸式状态栏
			setTitleVisibility(false); // 移除标题栏
			setTitleBackgroudColor(0);	// 标题栏背景透明
			setStatusErrFullScreenEnabled(true); // 开启状态错误页全屏显示
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// This runs in onStop, so it happens each time the page is hidden, not only when the
		// activity is destroyed.
		cmdHandler.releaseAll(); // 释放资源
	}
}
