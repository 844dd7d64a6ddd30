/*
 * Pairs a remote with one line of a smart box. A tap on the start text, once a permission check
 * passes, starts a ring animation and a 30-second countdown and asks the library to bind; device
 * callbacks then report success, failure or timeout. The onPairing flag stops a second tap from
 * restarting a bind in progress, and either back path asks the library to cancel the bind.
 */
package com.galmevo.rf.smartbox;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.galmevo.wukit.tools.common.CountDownTimer;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.DrawRingView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 智能面板配对
 *
 */
public class SmartboxPairActivity extends BaseActivity {

	/**
	 * Serves as both the countdown length in seconds and the timeout passed to ClkghBindRemote.
	 */
	private static final byte BIND_TIME = 30; //30s
	private TextView mPairStart;//开始配对
	private DrawRingView drvWave;
	private TextView mPairError; //错误提示
	private CountDownTimer cDownTimer;
	private SoundUtls soundUtls;
	private int handle;
	private int LineNumber; //序号
	private boolean onPairing = false; //配对中

	private Slave slave;
	private DevInfo dev;
	private RFSwitchStat rfSwitchStat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		soundUtls.setSoundAndViabrate(true, false);
		getExtraData();
		// Loads the device before the layout so initView can title the screen with the slave's
		// name.
		refreshData();
		setContentView(R.layout.activity_smartbox_pair);
		// initView uses drvWave, which only initSubView assigns, so it has to run after the
		// content view is set.
		initView();
	}

	private void getExtraData() {
		handle = getIntent().getIntExtra("handle", 0);
		LineNumber = getIntent().getIntExtra("LineNumber", -1);
	}

	private void initTimer() {
		cDownTimer = new CountDownTimer(BIND_TIME * 1000, 1000,true) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates: 12500 ms left shows "12s".
				int i = (int) (millisUntilFinished / 1000);
				mPairStart.setText(String.valueOf(i) + "s");
			}

			@Override
			public void onFinish() {
				// Local expiry ends the attempt, shows the error text and turns the start text
				// into the re-pair label.
				cancalWaveAnimation();
				onPairing = false;
				mPairError.setVisibility(View.VISIBLE);
				mPairStart.setText(getString(R.string.smartbox_repair));
			}
		};
	}
	
	private void cancalWaveAnimation() {
		drvWave.stopAnim();
	}

	private void initView(){
		drvWave.setRingColor(getResources().getColor(R.color.white));
		if(Build.VERSION.SDK_INT>= 11){
			drvWave.setLayerType(View.LAYER_TYPE_NONE, null);
		}
		// LineNumber -1 means no line was passed, so the title falls back to the WuDev name, the
		// object name or the generic title. Values 0 to 3 pick the matching line string; any other
		// value gives an empty title.
		if(LineNumber != -1){
			
			StringBuilder sb = new StringBuilder();
			switch (LineNumber) {
			case 0:
				sb.append(getString(R.string.smartbox_line_pair1));
				break;
			case 1:
				sb.append(getString(R.string.smartbox_line_pair2));
				break;
			case 2:
				sb.append(getString(R.string.smartbox_line_pair3));
				break;
			case 3:
				sb.append(getString(R.string.smartbox_line_pair4));
				break;
			default:
				break;
			}
		setTitle(sb.toString());
		} else if (slave != null) {
			String name = WuDev.getWuDevName(slave);
			if (TextUtils.isEmpty(name)) {
				name = slave.getObjName();
			}
			setTitle(name);
		}else{
			setTitle(getString(R.string.smartbox_title));
		}
		initTimer();
	}

	private void refreshData(){
		slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if (slave != null) {
			dev = slave.dev_info;
			// Set only for D_T_DHX_SWITCH devices; otherwise rfSwitchStat keeps its previous
			// value.
			if (slave.rfdev != null && slave.rfdev.dev_type == RFDevStatu.D_T_DHX_SWITCH) {
				rfSwitchStat = (RFSwitchStat) slave.rfdev.dev_priv_data;
			}
		}
	}

	private void showWaveAnimation() {
		drvWave.startAnim();
	}
	@Override
	protected void initSubView() {
		super.initSubView();
		mPairStart = (TextView) findViewById(R.id.smartbox_pair_start);
		mPairError = (TextView) findViewById(R.id.smartbox_pair_error);
		drvWave = (DrawRingView) findViewById(R.id.smartbox_pair_ring_img);
		setOnClickListner(mPairStart);
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
		super.CallbackHandler(event, obj_handle, callback_handle);
		switch (event) {
			case 4: // 设备信息改变
				refreshData();
				// Re-reads the device so checkStatus gets the current dev_info.
				checkStatus(event, obj_handle, dev);
				break;
			case 1268:
				AlertToast.showAlert(this, getString(R.string.smartbox_pair_success));
				finish();
				break;
			// Failure resets the whole attempt, stopping animation and countdown and clearing
			// onPairing so the start text can be tapped again.
			case 1266:
				mPairError.setText(getString(R.string.smartbox_pair_failed));
				mPairError.setVisibility(View.VISIBLE);
				cancalWaveAnimation();
				cDownTimer.cancel();
				onPairing = false;
				mPairStart.setText(getString(R.string.smartbox_repair));
                AlertToast.showAlert(this, getString(R.string.eq_learn_err_busyoroffline));
				break;
			// Unlike failure, this case only updates texts and shows a toast; the countdown,
			// animation and onPairing are left as they are.
			case 1267:
				mPairStart.setText(getString(R.string.smartbox_repair));
				mPairError.setText(getString(R.string.smartbox_pair_overtime));
				AlertToast.showAlert(this, getString(R.string.smartbox_pair_overtime));
				break;
			default: {

				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		CLib.ClkghCancalBind(handle);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()){
			case R.id.smartbox_pair_start:
				if(!PermissionManager.checkPermission(1601)){
					return;
				}
				// Ignored while a bind is running; a LineNumber of -1 is sent as byte -1.
				if(!onPairing){
					onPairing = true;
					showWaveAnimation();
					cDownTimer.start();
					mPairError.setVisibility(View.GONE);
					CLib.ClkghBindRemote(handle, (byte)LineNumber, BIND_TIME);
				}
				break;
		}
	}

	@Override
	protected void onBackBtnClick() {
		super.onBackBtnClick();
		CLib.ClkghCancalBind(handle);
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown so its callbacks stop touching this activity's views once it is
		// destroyed.
		cDownTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Checks status on every start with the current dev, which is null if no slave was found.
		checkStatus(0, handle, dev);
	}
}
