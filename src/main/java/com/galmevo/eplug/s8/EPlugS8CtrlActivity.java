/*
 * Drives the power-control screen for a single plug or for a group of handles. refreshData looks
 * the device up by handle, caches the DevInfo and its eplug section, and redraws the title and
 * power button. onResume and the CLib CallbackHandler both go through it before redrawing the
 * bound appliance picture and the temperature, humidity and power readings. A tap on any power
 * view flips the local setState, redraws at once and hands the new value to cmdHandler, whose
 * doFirst and doLast send it through sendCmd. The ring image rotates with an ObjectAnimator on API
 * 19 and above, or with a view Animation below it, running while on and stopped while off.
 */
package com.galmevo.eplug.s8;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EPlug;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.eplug.EplugBindEqipmentHelper;
import com.galmevo.eplug.JnbInterTabActivity;

public class EPlugS8CtrlActivity extends BaseActivity
{	
	/**
	 * Milliseconds for one full 0° to 360° turn of the outer ring.
	 */
	private final static int ANIMAL_DURING_TIME = 6000;
	/**
	 * Intent extras kept from onCreate; refreshTitle reads ShowTitle from them again later.
	 */
	private Bundle Extras;
	
	/**
	 * Taken from the "handle" extra; stays 0 when the activity starts without extras.
	 */
	private int handle = 0;
	private DevInfo dev;
	private UserInfo user;
	/**
	 * Set by refreshData whenever the device has an eplug section; onClickPower ignores taps while
	 * it is still null.
	 */
	private EPlug e_plug;
	
	private TextView mTxtTemper;
    private TextView mTxtHum;
    
    private ImageView mImgPwerIcon;
    private TextView mTxtPower;
	
	/**
	 * Power state as drawn. checkSetState copies it from e_plug.on_off, and each tap flips it
	 * locally before the device answers.
	 */
	private boolean setState = false;
	
	private ImageView mImgBgOut;
	private ImageView mImgCenter;
	private TextView mTxtName;
	private ImageView mImgPower;

	/**
	 * Rotation used below API 19.
	 */
	private Animation mCircleOldAnim;
	/**
	 * Rotation used on API 19 and above; setAnim builds it during initSubView.
	 */
	private ObjectAnimator mCircleAnimator;
	
	/**
	 * Both doFirst and doLast unbox the Boolean given to onHappened and send it, so the power
	 * value reaches sendCmd from either call. doRefresh redraws the appliance and readings only
	 * when refreshData found an eplug.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler()
	{

		@Override
		public void doFirst(int cmdType, Object cmdParam)
		{
			sendCmd(((Boolean) cmdParam).booleanValue());
		}

		@Override
		public void doLast(int cmdType, Object cmdParam)
		{
			sendCmd(((Boolean) cmdParam).booleanValue());
		}

		@Override
		public void doRefresh()
		{
			if (refreshData())
	        {
			    setBindEqipment();
			    setS8State();
	        }
		}
		
	};
	
	/**
	 * The timer button reloads the device first and opens the timer list for this handle only
	 * while dev reports online; otherwise it shows the offline toast.
	 */
	private void addTimeBtn() {
		addTitleButton(R.drawable.com_title_btn_timer, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refreshData();
				if ((dev != null) && dev.is_online) {
					UIHelper.showEPlugTimerListPage(EPlugS8CtrlActivity.this, handle);
				}else {
					AlertToast.showAlert(EPlugS8CtrlActivity.this,
							getString(R.string.sys_dev_offline));
				}
				
			}
		});
	}

	/**
	 * Re-reads dev by handle so checkStatus sees current device data rather than the cached
	 * object.
	 */
	private void checkEplugState(int event) {
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		checkStatus(event, handle, dev);
	}
	
	/**
	 * Returns true in every case; its only effect is syncing setState with e_plug.on_off when
	 * e_plug is set.
	 */
	private boolean checkSetState() {
		if(e_plug != null){
			setState = e_plug.on_off;			
		}
		return true;
	}
	
	/**
	 * On API 19 and above, pause() keeps the current angle so startAnimation can resume from it.
	 * Below that, the view animation is cleared instead.
	 */
	@TargetApi(19)
	private void endAnimation() {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        mCircleAnimator.pause();
	    }else {
	        if (mCircleOldAnim != null) {
	            mImgBgOut.clearAnimation();
            }
        }
    }

	/**
	 * refreshData calls this each time it finds an eplug, so the title and button follow the
	 * latest device data.
	 */
	private void initView() {
		refreshTitle();
		if(e_plug != null){
			if(checkSetState())
			{
				showPowerBtn(setState);
			}
		}	
	}
	
	private void refreshTitle()
    {
        // When shown without its own title, it asks the JnbInterTabActivity, if one is registered,
        // to reload and leaves its own title alone. Otherwise it falls through to setting its own
        // title.
        if ((Extras != null) && (!Extras.getBoolean("ShowTitle", true)))
        {
            
            // 向接口初始化界面通知设备信息更新
            JnbInterTabActivity act = (JnbInterTabActivity) ActivityManagement.getInstance()
                    .getActivityByClassName(JnbInterTabActivity.class);
            if (null != act)
            {
                act.initData();
                return;
            }
        }
        // 不是从接口开关通道进入的，显示本身的设备名
        if (null != dev)
        {
            setTitle(WuDev.getWuDevName(dev));
        }
        else
        {
            setTitle(getString(R.string.slave_101));
        }
    }

	/**
	 * In group mode the value goes to every handle in mGroupHandles, with no type check and
	 * results ignored. In single mode it goes to handle only when dev maps to a WunengDev type
	 * class, and a non-zero return is logged as a failure.
	 */
	private void sendCmd(boolean state) 
	{
		if(!MyUtils.isArrayEmpty(this.mGroupHandles))
		{
			for (int hHandle : this.mGroupHandles)
			{
				CLib.ClEbCtrlWork(hHandle, state);
			}
		}
		else
		{
			WuDev devPlugh = null;
			if(null != dev) // 非群组操作
				devPlugh = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if(devPlugh != null && devPlugh instanceof WunengDev)
		    	if(CLib.ClEbCtrlWork(handle, state) != 0) {
		    		Log.Activity.e("control eplug power fail\n");
		    	}
		}
	}
	
    /**
     * Builds an endless rotation from 0° to 360° in 6000 ms at constant speed, restarting at 0°
     * each turn. Below API 19 it prepares the rotate_img animation instead.
     */
    private void setAnim() 
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            //get animator
            mCircleAnimator = ObjectAnimator.ofFloat(mImgBgOut, "rotation", 0f, 360f);
            mCircleAnimator.setDuration(ANIMAL_DURING_TIME);
            //差值器：恒定的输出;动画的更新是均匀的
            LinearInterpolator lin = new LinearInterpolator();
            mCircleAnimator.setInterpolator(lin);
            mCircleAnimator.setRepeatCount(-1);
            mCircleAnimator.setRepeatMode(ObjectAnimator.RESTART);
        }else 
        {
            setOldAnim();
        }
    }
		
	/**
	 * The picture and name come from EplugBindEqipmentHelper, keyed by handle.
	 */
	private void setBindEqipment(){
		mImgCenter.setImageResource(EplugBindEqipmentHelper.getEqipImgIdbyHandle(handle));	
		mTxtName.setText(EplugBindEqipmentHelper.getEqipNamebyHandle(handle));
	}
	
	private void setOldAnim() 
	{
        mCircleOldAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_img);
        //差值器：恒定的输出;动画的更新是均匀的
        LinearInterpolator lin = new LinearInterpolator();
        mCircleOldAnim.setInterpolator(lin);
    }
	
	private void setS8State()
    {
        // All three readings are skipped when dev or its com_udp_info is missing; the show helpers
        // below rely on this check.
        if ((dev != null) && (dev.com_udp_info != null))
        {
            showRoomTemper();
            showRoomHum(dev.com_udp_info.temp_humidity);
            showCurPower();
        }
        
    }
	private void showCurPower(){
		mTxtPower.setText(MyUtils.getCurPowerFormat(this,dev.com_udp_info.getCurPower()));
	}
	
	/**
	 * The button is restyled only when dev is non-null and maps to a WunengDev type class;
	 * otherwise it keeps its current look.
	 */
	private void showPowerBtn(boolean state) {
		WuDev devPlugh = null;
		if(null != dev) // 非群组操作
			devPlugh = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		if(devPlugh != null && devPlugh instanceof WunengDev){
			showPowerStyle(state);
		}
	}
	
	private void showPowerStyle(boolean state){
        // On means full opacity, a white name and a running ring. Off means half opacity, a 50%
        // white name and a stopped ring.
        if(state){
        	mImgPower.setImageResource(R.drawable.eplug_ctrl_new_on);
    		startAnimation();
    		mImgCenter.setAlpha(1f);
            mImgBgOut.setAlpha(1f);
            mTxtName.setTextColor(Color.WHITE);
        }else{
        	mImgPower.setImageResource(R.drawable.eplug_ctrl_new_off);
        	endAnimation();
        	mImgCenter.setAlpha(0.5f);
        	mImgBgOut.setAlpha(0.5f);
        	mTxtName.setTextColor(getResources().getColor(R.color.white_50));
        }
	}
	
	private void showRoomHum(byte humidity) {
		// The signed byte is widened to int, e.g. 45 gives "45%".
		mTxtHum.setText((int)humidity + "%");
	}
	/**
	 * The temperature is room_temp and room_temp_dot formatted by getDot1Format, followed by the
	 * unit string.
	 */
	private void showRoomTemper(){
		mTxtTemper.setText(MyUtils.getDot1Format(this, dev.com_udp_info.room_temp, dev.com_udp_info.room_temp_dot)
                + MyUtils.getTempUintString(this));
	}
	
	@TargetApi(19)
	private void startAnimation() {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // isStarted is also true while paused, so resume continues from the paused angle.
            // After onStop's cancel it is false, and start() begins again from 0°. Below API 19
            // the view animation is created when missing and restarted.
            if (mCircleAnimator.isStarted()) {
                mCircleAnimator.resume();
            }else {
                mCircleAnimator.start();
            }
        }else {
            if (null == mCircleOldAnim) {
                setOldAnim();
            }
            mImgBgOut.startAnimation(mCircleOldAnim);
        }
    }
	
	@Override
	public void CallbackHandler(int event,int obj_handle,int callback_handle) {		
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				event,obj_handle,callback_handle));
		super.CallbackHandler(event,obj_handle,callback_handle);
		Log.Annotation.e("---Recv a Handle  mesage, event = "+event);
		// Event codes from CLib: 1, 2, 3, 4 and 11 refresh through cmdHandler and rerun the status
		// check. 1801 and 2163 only refresh, 1802 shows a failure toast, and any other code is
		// left to the base class.
		switch(event){
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			cmdHandler.doCmdRefresh(); // 更新设备数据
			checkEplugState(event);
			break;
		case 1801:
		case 2163:
			cmdHandler.doCmdRefresh();
			break;
		case 1802:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			break;
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		if(null != v) 
		{
			int id_view = v.getId();
			switch(id_view)
			{
			case R.id.btn_new_power: // 点击小圆按钮或底部菜单的开关图标时下发开关命令
			case R.id.img_new_bg: // 点击大圆的背景框
			case R.id.img_new: // 点击大圆的背景里面的小圆图标
				onClickPower(v);
				break;
			}
		}
	}

	@Override
	protected void initSubView()
	{
		mImgBgOut = (ImageView)findViewById(R.id.img_new_bg);
		mImgCenter = (ImageView)findViewById(R.id.img_new);
		mTxtName = (TextView)findViewById(R.id.txt_new_name);
		mImgPower = (ImageView)findViewById(R.id.btn_new_power);
				
		mTxtTemper = (TextView) findViewById(R.id.txt_eplug_temper);
		mTxtHum = (TextView) findViewById(R.id.txt_eplug_hum);
		
		mTxtPower = (TextView) findViewById(R.id.txt_eplug_power);
		mImgPwerIcon = (ImageView) findViewById(R.id.img_eplug_power);
		
		// All three power views route their clicks to baseViewOnClickListerCallBack, which calls
		// onClickPower.
		setSubViewOnClickListener(findViewById(R.id.btn_new_power));
		setSubViewOnClickListener(findViewById(R.id.img_new_bg));
		setSubViewOnClickListener(findViewById(R.id.img_new));
				
		// 为设备丢失或者与设备解绑的界面添加点击事件
		setErrStausClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
        
        // On API 19 and above, startAnimation and endAnimation use mCircleAnimator without a null
        // check, so it has to exist before the first power redraw.
        setAnim();
	}
	
	public void onClickPower(View view){
		// A tap before refreshData has found an eplug does nothing. The new state is drawn at
		// once, e.g. false to true shows the on style immediately. The next refreshData then
		// overwrites setState from the device through initView and checkSetState.
		if(e_plug != null){
			setState = !setState;			
			Log.Activity.d("xxxddd set power to " + setState);
			CommSoundHelper.getInstance(this).playSound(7);
			showPowerBtn(setState);
			// Hands the new state to cmdHandler as command type 0; its doFirst and doLast
			// overrides pass it to sendCmd.
			cmdHandler.onHappened(0, setState);
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eplug_new_ctrl_cstrt); // 设置布局页面
		setStatusErrFullScreenEnabled(true);
		Extras = getIntent().getExtras();
		if(Extras != null) {
			handle = Extras.getInt("handle", 0);
			setTitleVisibility(Extras.getBoolean("ShowTitle", true));
		    // Binds cmdHandler to the same device handle.
		    cmdHandler.setSlaveHandle(handle);
		}else{
			setTitleVisibility(true);
		}	
		// The timer button exists only for a single device; a group forces the title on and shows
		// mGroupTitle.
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			addTimeBtn();
		}else{
			setTitleVisibility(true);
			setTitle(mGroupTitle);	
		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();// 鼓励先调用父类的 onResume()方法
		// Everything below needs an eplug, so nothing is redrawn when the lookup fails;
		// checkEplugState runs with event 0.
		if (refreshData())
        {
            checkSetState();
			checkEplugState(0);
			setBindEqipment(); // 更新围图片和文字
			setS8State();
        }
	}
	
	@Override
    protected void onStop()
    {
        super.onStop();
        // Cancel here, rather than pause, means the next startAnimation starts over instead of
        // resuming.
        cmdHandler.releaseAll();
        if (mCircleAnimator != null) {
            mCircleAnimator.cancel();
        }
        if (mCircleOldAnim != null) {
            mImgBgOut.clearAnimation();
        }
    }
	
	@Override
	public void onclickMoreListener()
	{
		DevInfo dev1 = MyUtils.getDevByHandle(handle, isPhoneUser);
        // The upgrade check runs once per serial: the sn is recorded in DevUpgradeRunCheck before
        // restoreMoreMenu, so later taps for the same sn skip it.
        if ((null != dev1) && dev1.isUpgradeRead() && (!DevUpgradeRunCheck.getInstance().findCheckedDev(dev1.sn)))
        {
            DevUpgradeRunCheck.getInstance().addCheckedDev(dev1.sn);
            restoreMoreMenu();
        }
	}
	
	/**
	 * 刷新数据
	 */
	public boolean refreshData()
	{
	    // Phone users look the device up directly by handle. Otherwise the handle names a user
	    // whose master device is used, and dev keeps its old value when no user is found.
	    if (isPhoneUser)
        {
            dev = CLib.DevLookup(handle);
        }else {
            user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (user != null)
            {
                dev = user.getMasterDeviceInfo();
            }
        }
        

		if (dev != null )
		{
			if (dev.eplug != null)
			{
				e_plug = dev.eplug;
				Log.Activity.d("refresh , plug onoff = "+dev.eplug.on_off+"  subtype = "
						+dev.sub_type+"  exttype "+dev.ext_type);
				initView();
			}
		}
		// e_plug is never reset here, so after one success this keeps returning true even if a
		// later lookup finds no eplug.
		return e_plug !=null;
	}
	
    /**
     * 显示 重启设备 确认界面
     */
    public void showRebootDialog(DevInfo dev1)
    {
        // The dialog gets the device handle and its serial formatted for display.
        CustomSlidDialog msg = CustomSlidDialog.msgDevRebootDialog(this, dev1.handle, MyUtils.formatSnShow(dev1.sn));
        msg.show();
    }
    
}
