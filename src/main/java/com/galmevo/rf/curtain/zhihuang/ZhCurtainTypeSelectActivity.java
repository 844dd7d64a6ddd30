/*
 * Lets the user choose a motor direction (up-down or left-right) and a style (curtain or screen)
 * for one device or for every handle in a non-empty mGroupHandles array, sends the choice through
 * CLib, then waits for the device to report valid type data before opening a control page.
 * getExtraData reads the handle from the intent in onCreate, and refreshData decides whether that
 * handle is an RF slave or a plain device. Clicks go through baseViewOnClickListerCallBack to the
 * two selection setters, each of which re-runs checkBtnEnable. After a successful send,
 * mObtainDataTimer polls once a second for up to 20 seconds, then either opens the control page or
 * shows a toast, and finishes in both cases.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class ZhCurtainTypeSelectActivity extends BaseActivity {

	/**
	 * Marks "not chosen yet" for mType and mStyle; stored in a byte it is still -1, so the int
	 * comparison in checkBtnEnable matches.
	 */
	public static final int INVALID_PARAM = -1;

	/**
	 * Total polling window of mObtainDataTimer in milliseconds: 20 * 1000 = 20000, which gives
	 * about 20 ticks at the 1000 ms interval.
	 */
	private static final int TIME_OUT = 20 * 1000;

	private PopupWindow mPopLoading;
	private View mViewBg;

	private RelativeLayout mLayoutUpDown;
	private RelativeLayout mLayoutLeftRigth;
	private TextView mTvUpDown;
	private TextView mTvUpDownDesc;
	private TextView mTvLeftRight;
	private TextView mTvLeftRightDesc;
	private TextView mTvCurtain;
	private TextView mTvScreen;

	private Button mBtnOk;
	private Bundle mExtras;
	private DevInfo mDev;
	/**
	 * 1 means up-down and 0 means left-right, as set by the click handler.
	 */
	private byte mType = INVALID_PARAM;
	/**
	 * 0 means curtain and 1 means screen, as set by the click handler.
	 */
	private byte mStyle = INVALID_PARAM;
	private int mHandle = 0;
	/** 是否是无线模块连接的设备 */
	private boolean isRFDev = false;
	/**
	 * Set on the first tick that sees valid type data, so the control page opens at most once and
	 * onFinish skips its timeout toast.
	 */
	private boolean hasEnterCtrl = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.activity_curtain_type_select);
    }

	@Override
	protected void onDestroy() {
		// The timer is created with the activity, so it is never null here; cancelling it stops
		// ticks from calling finish or showing pages after destruction.
		mObtainDataTimer.cancel();
		dismissLoadingPop();
		super.onDestroy();
	}

	
	/**
	 * 
	 * @param type   1=上下，0=左右
	 */
	private void setSelectedType(byte type){
			this.mType = type;
			// Only 1 and 0 restyle the views and recheck the button; any other value is stored in
			// mType without updating the UI.
			if(1 == type ){
				mTvUpDownDesc.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
				mTvUpDown.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
				mTvLeftRightDesc.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
				mTvLeftRight.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
				mLayoutUpDown.setBackgroundColor(getResources().getColor(R.color.white));
				mLayoutLeftRigth.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_40));
				checkBtnEnable();
			}else if(type == 0){
				mTvUpDownDesc.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
				mTvUpDown.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
				mTvLeftRightDesc.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
				mTvLeftRight.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
				mLayoutUpDown.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_40));
				mLayoutLeftRigth.setBackgroundColor(getResources().getColor(R.color.white));
				checkBtnEnable();
			}
		
	}
	
	
	private void setSelectedStyle(byte style){
		 this.mStyle = style;
		
		if(mStyle == 0){
			mTvCurtain.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
			mTvScreen.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
			mTvCurtain.setBackgroundColor(getResources().getColor(R.color.white));
			mTvScreen.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_40));
			checkBtnEnable();
		}else if(1 == style){
			mTvScreen.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
			mTvCurtain.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
			mTvScreen.setBackgroundColor(getResources().getColor(R.color.white));
			mTvCurtain.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_40));
			checkBtnEnable();
		}
	}
	
	private void checkBtnEnable(){
		// The OK button is enabled only after both a type and a style have been chosen, since
		// either field still at -1 keeps it disabled.
		if( mType == INVALID_PARAM  ||   mStyle == INVALID_PARAM ){
			mBtnOk.setEnabled(false);
		}else{
			mBtnOk.setEnabled(true);
		}
	}
	
	/**
	 * 选择窗帘或窗纱后,跳转到相应的控制UI界面
	 */
	private void gotoControlPage(){
		// Returns silently when permission 2101 is not granted, so nothing is sent.
		if(!PermissionManager.checkPermission(2101)) {
			return;
		}
		
		int result = -1;
		// With no group handles, only mHandle is set and its CLib result decides success; 0 means
		// success.
		if(MyUtils.isArrayEmpty(mGroupHandles)){
			if(isRFDev){
				result = CLib.ClZhMotorTypeSet(mHandle, mType, mStyle);
			}else{
				result = CLib.ClZhclSetType(mHandle, mType, mStyle);
			}
		}else{
			// Each group member picks its call through MyUtils.isSlaveHandle, the return values
			// are ignored, and result is forced to 0 so the flow always continues.
			for(int handle: mGroupHandles){
				if(MyUtils.isSlaveHandle(handle)){
					CLib.ClZhMotorTypeSet(handle, mType, mStyle);
				}else{
					CLib.ClZhclSetType(handle, mType, mStyle);
				}
			}
			result = 0;
		}
		
		if(result == 0){
			 // These keys go to the control page through mExtras so it knows the type and style
			 // were just chosen.
			 mExtras.putBoolean("IsFromSelType", true);
			 mExtras.putByte("SelType", mType);
			 mExtras.putByte("SelStyle", mStyle);
			 // Disabled while waiting so a second tap cannot resend the command during polling.
			 mBtnOk.setEnabled(false);
			 showLoadingPop();
			 // Cancelling before start restarts a full 20-second window if a previous countdown
			 // was still running.
			 mObtainDataTimer.cancel();
			 mObtainDataTimer.start();
		}else {
            AlertToast.showAlert(this, getString(R.string.common_fail));
        }
	}
	
	private CountDownTimer mObtainDataTimer = new CountDownTimer(TIME_OUT, 1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Checks only mHandle's motor info, in group mode as well.
			ZhMotorInfo info = ZhCurtainDevUtils.getMotorInfo(mHandle);
			if ((!hasEnterCtrl)
					&& ((info != null) && (info.isTypeDataValid()))) {
				hasEnterCtrl = true;
				// Stop the timer before navigating so no further tick or onFinish runs its own
				// branch.
				cancel();
				dismissLoadingPop();
				enterCtrlPage();
				finish();
			}
		}
		
		@Override
		public void onFinish() {
			// Runs only when no tick saw valid data within 20 seconds; the user gets the sync
			// message and the page closes without entering control.
			if(hasEnterCtrl != true){
				dismissLoadingPop();
				AlertToast.showAlert(ZhCurtainTypeSelectActivity.this, getString(R.string.curtain_synchronizing_dev_data));
				finish();
			}
		}
	};
	
	private void enterCtrlPage(){
		mObtainDataTimer.cancel();
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			// 跳到控制界面
			UIHelper.showPage(ZhCurtainTypeSelectActivity.this,
					ZhCurtainTabActivity.class, mExtras);
		} else {// 群组界面
			// In group mode the original intent extras are merged into mExtras before opening the
			// group control page.
			Bundle bTemp = getIntent().getExtras();
			mExtras.putAll(bTemp);
			UIHelper.showPage(ZhCurtainTypeSelectActivity.this,
					ZhCurtainCtrl2In1Activity.class, mExtras);
		}
	}
	
	private void getExtraData() {
		mExtras = getIntent().getExtras();
		if (null != mExtras) {
			// getInt returns 0 when the "handle" key is absent.
			mHandle = mExtras.getInt("handle");
			refreshData();
		}
	}
	
	/**
	 * 刷新状态
	 */
	private void refreshData(){
		// A Slave found for the handle marks an RF device and gets a virtual DevInfo built from
		// its dev_info; otherwise the handle is looked up as an ordinary device.
		Slave slave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
		if(slave != null){
			isRFDev = true;
			mDev = DevInfo.buildRFSlaveVirtualDevInfo(mHandle, slave.dev_info);
		}else{
			isRFDev = false;
			mDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
		}
	}
	
	private void showLoadingPop() {
		// Does nothing until initSubView has created the popup, and avoids a second showAtLocation
		// while it is already visible.
		if ((mPopLoading == null) || (mPopLoading.isShowing())) {
			return;
		}
		mPopLoading.showAtLocation(mViewBg, Gravity.CENTER, 0, 0);
	}
	
	private void dismissLoadingPop() {
		if ((mPopLoading == null) || (!mPopLoading.isShowing())) {
			return ;
		}
		mPopLoading.dismiss();
	}

	@Override
	protected void CallbackHandler(int type, int p1, int p2) {
		// Only event types 1, 2, 3 and 11 refresh mDev and forward it to checkStatus; all others
		// are ignored.
		switch(type){
		case 1:
		case 2:
		case 3:
		case 11: 
			refreshData();
			checkStatus(type, p1, mDev);
			break;
		}
	}

	@Override
	protected void initSubView() {
		// The device name is used as the title only for a single known device; a group, or a
		// handle that resolved to no device, gets the list title.
		if(mDev != null && MyUtils.isArrayEmpty(mGroupHandles)){
			setTitle(ZhCurtainDevUtils.getShowNameByType(mDev).toString());
		}else{			
			setTitle(getString(R.string.curtain_dev_list_title));
		}
		mViewBg = findViewById(R.id.ll_curtain_set_type_page);
		mLayoutUpDown = (RelativeLayout) findViewById(R.id.rl_curtain_updown); 
		mLayoutLeftRigth = (RelativeLayout) findViewById(R.id.rl_curtain_leftright);
		mTvUpDown = (TextView) findViewById(R.id.tv_curtain_type_updown);
		mTvUpDownDesc = (TextView) findViewById(R.id.tv_curtain_type_updown_desc);
		mTvLeftRight = (TextView) findViewById(R.id.tv_curtain_type_leftright);
		mTvLeftRightDesc = (TextView) findViewById(R.id.tv_curtain_type_leftright_desc);
		mTvCurtain = (TextView) findViewById(R.id.tv_curtain_style_curtain);
		mTvScreen = (TextView) findViewById(R.id.tv_curtain_style_screen);
		mBtnOk = (Button) findViewById(R.id.btn_curtain_sel_type_ok);
		
		
		//提示加载的窗口
		View popView = getLayout(R.layout.pop_loading);
	    TextView loadTxt = (TextView) popView
				.findViewById(R.id.TextView_pop_loading_text);
		loadTxt.setText(getString(R.string.curtain_synchronizing_dev_data));
		// A full-screen, non-focusable overlay with a transparent background, anchored to the page
		// root when shown.
		mPopLoading = new PopupWindow(popView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, false);
		mPopLoading.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setSubViewOnClickListener(mLayoutUpDown);
		setSubViewOnClickListener(mLayoutLeftRigth);
		setSubViewOnClickListener(mTvCurtain);
		setSubViewOnClickListener(mTvScreen);
		setSubViewOnClickListener(mBtnOk);
		// Starts disabled because both mType and mStyle begin at -1.
		mBtnOk.setEnabled(false);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		switch(v.getId()){
		case R.id.rl_curtain_updown:
			setSelectedType((byte) 1);
			break;
		case R.id.rl_curtain_leftright:
			setSelectedType((byte) 0);
			break;
		case  R.id.tv_curtain_style_curtain:
			setSelectedStyle((byte) 0);
			break;
		case R.id.tv_curtain_style_screen:
			setSelectedStyle((byte) 1);
			break;
		case R.id.btn_curtain_sel_type_ok:
			gotoControlPage();
			break;
		}
	}
}
