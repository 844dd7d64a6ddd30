/*
 * Runs infrared code matching for a remote-control plug device. The extras select a device handle
 * and cloud or local mode, init resolves the device and its AirPlug, and startMatch asks the
 * library to begin. Library events then arrive through CallbackHandler, which acts only while
 * isMatching is true and swaps the visible layout between cloud wait, step progress, failure and
 * success. Success may first ask which power state to record, then shows a dialog whose
 * confirmation closes earlier setup pages and either opens the control page for a new device or
 * broadcasts a pan-type update. stopMatch runs on success, on the failure events and on destroy
 * during a match, which calls StopCodeMatch and closes the progress dialog.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CodeMatchState;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.linkage.label.SmartConfigPickLabelActivity;

/**
 * 遥控宝智能匹配界面
 */
public class SmartSocketMatchActivity extends BaseActivity {

	private final String TAG = "SmartSocketMatchActivity  ";
	/* 同步码 */
	private final static int MATCH_CODE = 1;

	private RelativeLayout rlMatchFail;// 匹配失败
	private TextView tvMatchFailTry;// 再试一次

	private RelativeLayout rlCodeMatch;// 所有红外线匹配的都添加到rl整体布局中在动态显示隐藏

	private ProgressBar pbMatch;
	private TextView tvMatchPercent;

	private RelativeLayout rlCloudMatch;

	/**
	 * Progress bar scale: handleProgressBar maps library steps onto 0..1000, so fractions survive
	 * integer division before the percent is taken.
	 */
	private final static int MAX_PROGRESS = 1000;

	/**
	 * Device handle from the extras; it is also passed to ClAcModifyMatchOnoffStatus and sent on
	 * to the control page.
	 */
	private int dev_handle;
	private DevInfo devInfo = null;

	/* 匹配超时时间 120s */
	private static final int CLOUD_MATCH_WAIT_TIME_OUT = 120;

	/* 匹配错误码 */
	private static final int ERR_CM_WAIT_IR_SINGLE = 1;// 等待红外接收超时
	/**
	 * These codes are matched against the error field of the match state in showMatchErrorMsg; any
	 * other value, including 0 for a missing state, falls back to the generic failure text.
	 */
	private static final int ERR_CM_PROCESS_MATCHING = 2;// 已是匹配运行状态
	private static final int ERR_CM_WAIT_SERVER_CODE = 3;// 等待云端下发代码
	private static final int ERR_CM_NO_RESULT = 4; // 匹配无结果
	private static final int ERR_CM_DEV_NET_ERROR = 5; // 配置网络失败 设备未连接服务器
	private static final int ERR_CM_TO_DEV_TIME_OUT = 16;    //和设备交互超时

	private AirPlug airPlug;// 遥控宝
	
	/**
	 * This is the default when the extra is absent; StartCodeMatch receives its negation, and
	 * initView picks the cloud layout when it is true.
	 */
	private boolean isCloudMatch = true;    // 云匹配红外线模式
	
	/**
	 * When true, confirming success opens the device control page instead of broadcasting a
	 * pan-type update.
	 */
	private boolean isNewDev = false;   // 是否是刚添加的新设备
	
	/**
	 * Set only after StartCodeMatch returns 0 and cleared on success, failure or destroy;
	 * CallbackHandler drops every event while it is false.
	 */
	private boolean isMatching = false;// 是否在匹配中
	
	private CustomProgressBarDialog pDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_comfig);
		
		AppStyleManager.setProgressBarStyle(this, pbMatch);
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Only a running match is stopped, so leaving the page mid-match calls StopCodeMatch and
		// closes the progress dialog.
		if (isMatching) {
			stopMatch();
			isMatching = false;
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		
		rlMatchFail = (RelativeLayout) findViewById(R.id.rl_smart_socket_match_fail);
		tvMatchFailTry = (TextView) findViewById(R.id.match_fail_try_again);
		
		rlCodeMatch = (RelativeLayout) findViewById(R.id.rl_all_code_match);
		pbMatch = (ProgressBar) findViewById(R.id.pb_match_progress);
		tvMatchPercent = (TextView) findViewById(R.id.tv_match_percent);

		rlCloudMatch = (RelativeLayout) findViewById(R.id.rl_cloud_match);
		
		AppStyleManager.setBtnClickSelectorStyle(this, (Button) tvMatchFailTry);
	}
	
	/**
	 * Closes the earlier setup pages by class, then finishes this page. With a null devInfo it
	 * only finishes; otherwise it first opens the control page chosen by the device sub and ext
	 * types for a new device, or broadcasts a panType of 0 for an existing one.
	 */
	private void finishAllMatchPage() {
		ActivityManagement.getInstance().finishActivity(SmartSocketEditInfoActivity.class);
		ActivityManagement.getInstance().finishActivity(SmartConfigPickLabelActivity.class);
		ActivityManagement.getInstance().finishActivity(SwitchSocketTypeActivity.class);
		if(devInfo == null){
			finish();
		} else {
			// 如果是添加新设备， 跳到插座控制界面
			if (isNewDev){
				Bundle bundle = new Bundle();
				// The handle is stored under "handle", not under the "dev_handle" key this page
				// reads.
				bundle.putInt("handle", dev_handle);
				ShareData.getDevTypeCallback().gotoControlPage(devInfo.sub_type, 
						devInfo.ext_type, 
						this, 
						bundle);
			} else {
				Intent intent = new Intent("broadcast_whether_update_pan_type");
				intent.putExtra("panType", (byte)0);
				sendBroadcast(intent);
			}
			finish();
		}
	}
	
	/**
	 * 重新开始匹配
	 */
	private void startMatch() {
		rlMatchFail.setVisibility(View.GONE);
		tvMatchFailTry.setVisibility(View.GONE);
		
		// The dialog is shown before the start call, so it covers the wait until CallbackHandler
		// dismisses it on the library's first layout event.
		showProgressDialog();

		// 启动匹配失败则提示并退出
		if (airPlug.StartCodeMatch(!isCloudMatch, CLOUD_MATCH_WAIT_TIME_OUT) != 0) {
			AlertToast.showAlertCenter(SmartSocketMatchActivity.this, getString(R.string.match_fail));
			dismissPDialog();
			// A failed start ends the page without showing the failure layout, so no retry is
			// offered.
			finish();
		} else 
			isMatching = true;
	}

	/**
	 * The dialog is created, configured and shown here; dismissPDialog acts on it only while it is
	 * showing.
	 */
	private void showProgressDialog(){
		pDialog = new CustomProgressBarDialog(SmartSocketMatchActivity.this);
		pDialog.setMsg(getString(R.string.prepare_data));
		pDialog.setCancelable(true);
		pDialog.show();
	}
	
	private void dismissPDialog(){
		if(pDialog!=null && pDialog.isShowing()) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

	/**
	 * Shows the failure layout and arms the retry button. Each failure sets a new listener, which
	 * replaces the previous one, and a retry reuses startMatch with the same mode.
	 */
	private void matchFail() {
		rlMatchFail.setVisibility(View.VISIBLE);
		tvMatchFailTry.setVisibility(View.VISIBLE);
		rlCodeMatch.setVisibility(View.GONE);
		rlCloudMatch.setVisibility(View.GONE);
		
		// Cleared here so later library events are ignored until a retry starts a new match.
		isMatching = false;

		tvMatchFailTry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rlMatchFail.setVisibility(View.GONE);
				tvMatchFailTry.setVisibility(View.GONE);
				startMatch();
			}
		});
	}

	/**
	 * Shows only the step progress layout; initView uses it in local mode, and CallbackHandler
	 * uses it for event 1210.
	 */
	private void initMatchProgress() {
		rlCloudMatch.setVisibility(View.GONE);
		rlMatchFail.setVisibility(View.GONE);
		tvMatchFailTry.setVisibility(View.GONE);
		rlCodeMatch.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets the bar to 0 of 1000 before choosing a layout, so each new match starts from an empty
	 * bar.
	 */
	private void initView() {
		pbMatch.setMax(MAX_PROGRESS);
		pbMatch.setProgress(0);

		if (isCloudMatch) {
			rlCloudMatch.setVisibility(View.VISIBLE);
			rlMatchFail.setVisibility(View.GONE);
			tvMatchFailTry.setVisibility(View.GONE);
			rlCodeMatch.setVisibility(View.GONE);
		} else {
			initMatchProgress();
		}
	}
	
	/**
	 * 匹配成功
	 */
	private void matchSuccess() {
		// Cleared before stopMatch so that events arriving after success are dropped.
		isMatching = false;
		stopMatch();
		showSuccessDialog();
		
		// User info is saved only for non-phone users; isPhoneUser comes from the base activity.
		if (!isPhoneUser) {
			storeDev();
		}
	}
	
	private void setAirStatus() {
	   // A missing state counts as success with no power prompt. Otherwise the state is fetched
	   // again, and its flag decides whether the prompt appears.
	   if (airPlug.GetCodeMatchState() == null) {
	        matchSuccess();
	    } else {
	        if (MATCH_CODE == airPlug.GetCodeMatchState().flag) {
	            View layout = getLayout(R.layout.pop_tips_smart_match);
	            
	            final CustomSlidDialog clDialog = CustomSlidDialog.msgDefualtDialog(this);
	            // The dialog height is three rows of 56 dp, converted to pixels for the current
	            // screen.
	            clDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56.0F) 
	                    * 3);
	            clDialog.setTitle(getString(R.string.smart_match_same_power_title));
	            clDialog.setContentView(layout);
	            // Outside touches do not close it; each button records its power state with the
	            // library and then calls matchSuccess.
	            clDialog.setCanceledOnTouchOutside(false); 
	            clDialog.setPositiveButton(
	                    getString(R.string.smart_match_set_power_on), 
	                    new View.OnClickListener() {
	                        @Override
                            public void onClick(View v) {
	                            clDialog.dismiss();
	                            
	                            // Records power-on as the matched state; the return code is only
	                            // logged, and success follows whatever it is.
	                            int modifyStatus = CLib.ClAcModifyMatchOnoffStatus(dev_handle, true);
	                            Log.Activity.d("ClAcModifyMatchOnoffStatus:" + modifyStatus);
	                            matchSuccess();
	                        }
	                    });
	            clDialog.setNegativeButton(
	                    getString(R.string.smart_match_set_power_off), 
	                    new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clDialog.dismiss();
                                // Same as the positive button, but this one records power-off.
                                int modifyStatus = CLib.ClAcModifyMatchOnoffStatus(dev_handle, false);
                                Log.Activity.d("ClAcModifyMatchOnoffStatus:" + modifyStatus);
                                matchSuccess();
                            }
                        });
	            clDialog.show();
	        } else 
	            matchSuccess();
	    }
	}
	
	private void storeDev() {
		UserManager.sharedUserManager().saveAllUserInfo(this);
	}

	/**
	 * Hides every match layout so only the dialog remains; its OK button leads to
	 * finishAllMatchPage.
	 */
	private void showSuccessDialog() {
		rlCloudMatch.setVisibility(View.GONE);
		rlCodeMatch.setVisibility(View.GONE);
		rlMatchFail.setVisibility(View.GONE);
		tvMatchFailTry.setVisibility(View.GONE);
		
		final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.match_success_title));
		cDialog.setMsg(getString(R.string.match_success));
		cDialog.setCanceledOnTouchOutside(false);
		cDialog.setPositiveButton(
		        getString(R.string.match_success_ok), 
		        new View.OnClickListener() {
		            @Override
                    public void onClick(View v) {
		                cDialog.dismiss();
		                finishAllMatchPage();
		            }
		        });
		
		cDialog.show();
	}

	private void init() {
		setTitleVisibility(true);
		setTitle(getString(R.string.socket_edit));
		
		// Keeps the screen on during the match, which can last up to the timeout passed to
		// StartCodeMatch.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Bundle bundle = getIntent().getExtras();
		// A missing input (extras, device or AirPlug) shows an error toast and finishes without
		// starting a match, so isMatching stays false.
		if (null == bundle) {
			AlertToast.showAlertCenter(SmartSocketMatchActivity.this, getString(R.string.error_param));
			Log.Activity.e(TAG + "---> bundle == null");
			finish();
		} else {
			// The handle defaults to 0 when absent; getDevByHandle then decides whether a device
			// exists for it.
			dev_handle = bundle.getInt("dev_handle", 0);
			isCloudMatch = bundle.getBoolean("isCloudMatch", true);
			// Defaults to false, so without this extra a confirmed success broadcasts instead of
			// opening the control page.
			isNewDev = bundle.getBoolean("is_new_config_dev");
			devInfo = MyUtils.getDevByHandle(dev_handle, false);
			
			if (devInfo == null) {
				AlertToast.showAlertCenter(SmartSocketMatchActivity.this, getString(R.string.error_param));
				Log.Activity.e(TAG + "---> devInfo == null");
				finish();
			} else {						
				airPlug = devInfo.airPlug;
				if (airPlug == null) {
					AlertToast.showAlertCenter(SmartSocketMatchActivity.this, getString(R.string.error_param));
					Log.Activity.e(TAG + "---> airplug == null");
					finish();
				} else {
					startMatch();
				}
				
			}
		}
	}

	private void stopMatch() {
		dismissPDialog();
		// Guarded because airPlug is assigned only once init finds the device.
		if (airPlug != null) {
			airPlug.StopCodeMatch();
		}
	}

	/**
	 * Dispatches library events by the handle argument, which carries the event code here. The
	 * base handler always runs first, even when the event is then dropped.
	 */
	@Override
	protected void CallbackHandler(int handle, int type, int param) {
	    super.CallbackHandler(handle, type, param);
	    
	    CodeMatchState codeMatchState = null;
	    
	    // 只在匹配中处理消息
	    if (!isMatching)
	        return;
	    
		switch (handle) {
		// Closes the preparing dialog and shows the layout for the chosen mode.
		case 1209:
            dismissPDialog();
            initView();
		    break;
		// Closes the dialog and forces the progress layout, even in cloud mode.
		case 1210:
		    dismissPDialog();
		    initMatchProgress();
		    break;
		case 1211:
			// 处理进度条
			handleProgressBar(airPlug.GetCodeMatchState());
			break;
		    
		// Success path; setAirStatus may first ask for the power state.
		case 1213:
		    setAirStatus();
		    break;
		    
		// All three events end the match the same way. The state is read before stopMatch, so the
		// error shown is the one the library held when the event arrived.
		case 1257:
		case 1258:
		case 1259:
		    codeMatchState = airPlug.GetCodeMatchState();
		    stopMatch();
		    showMatchErrorMsg(getBaseContext(), codeMatchState);
		    // 匹配失败后刷新界面
		    matchFail();
		    break;
		    
		default:
			break;
		}
	}
	
	/**
	 * Public and static, needing only a context and a state. A null state gives code 0, which
	 * falls to the default match_fail text, as does any code not listed.
	 */
	public static void showMatchErrorMsg(Context ctx, CodeMatchState codeMatchState){
	    // 根据错误码提示匹配失败原因
	    int errCode = 0;
	    if (null != codeMatchState) {
	        errCode = codeMatchState.error;
	    }
	        
	    switch (errCode) {
	    case ERR_CM_WAIT_IR_SINGLE:
	        AlertToast.showAlertCenter(ctx, ctx.getString(R.string.wait_ir_timeout));
	        break;
	    case ERR_CM_PROCESS_MATCHING:
	        AlertToast.showAlertCenter(ctx, ctx.getString(R.string.process_matching));
	        break;
	    case ERR_CM_WAIT_SERVER_CODE:
	        AlertToast.showAlertCenter(ctx, ctx.getString(R.string.wait_server_code_timeout));
	        break;
	    case ERR_CM_NO_RESULT:
	        AlertToast.showAlertCenter(ctx, ctx.getString(R.string.no_result));
	        break;
	        
	    case ERR_CM_DEV_NET_ERROR:
	        AlertToast.showAlertCenter(ctx, ctx.getString(R.string.dev_not_connect_server));
	        break;
	    case ERR_CM_TO_DEV_TIME_OUT:
	        AlertToast.showAlertCenter(ctx, ctx.getString(R.string.dev_net_err));
	        break;
	    default :
	        AlertToast.showAlertCenter(ctx, ctx.getString(R.string.match_fail));
	        break;
	    }
	}

	/**
	 * Scales cur_step/max_step onto 0..1000, then derives the percent. For example, step 3 of 8
	 * gives 3*1000/8 = 375 on the bar and 375*100/1000 = 37%. A null state or a zero max_step
	 * leaves the bar and text untouched, avoiding division by zero.
	 */
	private void handleProgressBar(CodeMatchState codeMatchState) {
		int current = 0;

		if (codeMatchState == null) {
			return;
		} else {
			current = codeMatchState.cur_step;
			int max = codeMatchState.max_step;
			if (max == 0){
				return;
			} else {
				current = current * MAX_PROGRESS / max;
			}
		}

		pbMatch.setProgress(current);

		int percent = current * 100 / MAX_PROGRESS;
		tvMatchPercent.setText(percent + "%");

	}
}
