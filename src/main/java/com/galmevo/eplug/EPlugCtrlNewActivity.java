/*
 * Shows a power-control screen for a plug, an RF slave plug or a group of handles, and sends
 * on/off commands through CLib. refreshData turns the handle from the intent extras into device,
 * slave and plug-state objects, choosing the lookup by isPhoneUser and rfSlave. initView then
 * copies the device state into setState and restyles the power button. A tap flips setState,
 * updates the view at once and passes the value to cmdHandler, whose doFirst and doLast overrides
 * call sendCmd and whose doRefresh override calls refreshData. Device events in CallbackHandler
 * ask cmdHandler to refresh, so the view is reset from the reported state.
 */
package com.galmevo.eplug;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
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
import com.ixnezo.clib.KateRfEPlug;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFWuneng86BoxInfo;
import com.ixnezo.clib.Slave;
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

public class EPlugCtrlNewActivity extends BaseActivity {
	
	/**
	 * Milliseconds for one full 0 to 360 degree turn of the background ring on API 19 and up; with
	 * the linear interpolator that is 60 degrees per second.
	 */
	private static final int ANIMAL_DURING_TIME = 6000;
	
	private ImageView mImgCenterBg;
	private ImageView mImgCenter;
	private ImageView mImgPower;
	private TextView mTxtName;
	
	private EPlug e_plug;//强电设备插座，墙壁开关
	private KateRfEPlug kate_plug;//二面插座
	private RFWuneng86BoxInfo wuneng86BoxInfo;//舞能86盒
	/**
	 * Power state that the screen shows and sends; checkSetState overwrites it from the device and
	 * onClickPower flips it locally.
	 */
	private boolean setState = false;
	private UserInfo user;
	private DevInfo dev;
	private Slave slave;
	private Bundle Extras;
	/**
	 * Device or slave handle from the extras; it stays 0 when the intent carries no extras.
	 */
	private int handle = 0;
	/**
	 * Selects the RF path, which uses kate_plug or wuneng86BoxInfo instead of e_plug both when
	 * reading state and in sendCmd.
	 */
	private boolean rfSlave;
	/**
	 * doFirst and doLast cast obj to boolean, so onHappened must be given a Boolean, as
	 * onClickPower does.
	 */
	private CommCmdHandler  cmdHandler = new CommCmdHandler(){

        @Override
        public void doRefresh() {
            refreshData();
            setBindEqipment();
        }

        @Override
        public void doFirst(int happened, Object obj) {
            sendCmd((boolean)obj);
        }

        @Override
        public void doLast(int happened, Object obj) {
            sendCmd((boolean)obj);
        }
	};
	
    /**
     * Used in the SDK 19 and up branches; mCircleOldAnim is the view-animation fallback for older
     * versions, and setAnim builds whichever applies.
     */
    private ObjectAnimator mCircleAnimator;
    private Animation mCircleOldAnim;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eplug_new_ctrl);
		setStatusErrFullScreenEnabled(true);
		
		Extras = getIntent().getExtras();

		if (Extras != null)
		{
			this.handle = Extras.getInt("handle", 0);
			this.rfSlave = Extras.getBoolean("rfSlave", false);
			boolean isShowTitle = Extras.getBoolean("ShowTitle", true);  //默认显示title
			setTitleVisibility(isShowTitle);
			// The command handler is told the slave handle only when extras exist, so without
			// extras it keeps its own default.
			cmdHandler.setSlaveHandle(handle);
		}
		else
		{
			setTitleVisibility(true);
		}
		
		// 单独控制时，显示定时按钮，群组控制时，不显示计时按钮
		if (MyUtils.isArrayEmpty(mGroupHandles))
		{
			addTimeBtn();
		}
		else
		{
			// Group mode shows the title bar whatever the ShowTitle extra says and uses
			// mGroupTitle instead of a device name.
			setTitleVisibility(true);
			setTitle(mGroupTitle);
		}
	}

	private void addTimeBtn()
	{
		addTitleButton(R.drawable.com_title_btn_timer, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads dev first so the online check uses the latest lookup rather than the
				// state from the last refresh.
				refreshData();

				if (null != dev && dev.is_online)
	        	{
	        		UIHelper.showEPlugTimerListPage(EPlugCtrlNewActivity.this, handle);
	        	}
	        	else
	        	{
					AlertToast.showAlert(EPlugCtrlNewActivity.this, getString(R.string.sys_dev_offline));
	        	}
			}
		});
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (null != v)
		{
			int viewId = v.getId();
			// Both the power button and the center area toggle power.
			if (viewId == R.id.btn_new_power || viewId == R.id.rel_center)
			{
				onClickPower(v);
			}
		}
	}
	
	
	@Override
	protected void initSubView() {
		mImgCenterBg = (ImageView)findViewById(R.id.img_new_bg);
		mImgCenter = (ImageView)findViewById(R.id.img_new);
		mTxtName = (TextView)findViewById(R.id.txt_new_name);
		mImgPower = (ImageView)findViewById(R.id.btn_new_power);
		setSubViewOnClickListener(findViewById(R.id.btn_new_power));
		setSubViewOnClickListener(findViewById(R.id.rel_center));
		
		setErrStausClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// setAnim must run after mImgCenterBg is found, because the ObjectAnimator targets that
		// view.
		setAnim();
		setViewByScreen();
	}

	private void setViewByScreen()
	{
		
		// With a 1080 px guide width the ring is 810 px square, the center image 526 px, and the
		// name gets 121 px of bottom padding.
		int wh = (int)(MyUtils.getGuideScreenWidth() * 0.75f);
		int centerwh = (int)(wh * 0.65f);
		MyUtils.setLayoutParams(wh, wh, mImgCenterBg);
		MyUtils.setLayoutParams(centerwh, centerwh, mImgCenter);
		mTxtName.setPadding(0, 0, 0, (int)(wh * 0.15f));
	}
	
	private void setBindEqipment()
	{
		// Image and name come from the equipment type bound to this handle's serial number.
		mImgCenter.setImageResource(EplugBindEqipmentHelper.getEqipImgIdbyHandle(handle));
		mTxtName.setText(EplugBindEqipmentHelper.getEqipNamebyHandle(handle));
	}
	
	
	private void initView()
	{	
		refreshTitle();
		// Nothing is synced until refreshData has found at least one plug-state object.
		if ((e_plug!=null) || (kate_plug != null || wuneng86BoxInfo != null))
		{
			// checkSetState returns true in every case, so the button always shows the freshly
			// read state here.
			if (checkSetState())
				showPowerBtn(setState);
		}
	}

	private void refreshTitle()
	{
		if (Extras!=null) {
			boolean isShowTitle = Extras.getBoolean("ShowTitle", true);
			// When ShowTitle is false and a JnbInterTabActivity is running, its initData is called
			// instead and this screen's title is left unchanged.
			if (!isShowTitle) {
				// 刷新 JnbInterTabActivity界面
				JnbInterTabActivity activity = (JnbInterTabActivity)ActivityManagement.getInstance().getActivityByClassName(JnbInterTabActivity.class);
				if (null != activity) {
					activity.initData();
					return ;
				}
			}
		}
		// A slave's name takes priority over the device name, with the slave_101 string as the
		// fallback.
		if (slave != null)
		{
			setTitle(WuDev.getWuDevName(slave));
		}
		else if (dev != null)
		{
			setTitle(WuDev.getWuDevName(dev));
		}
		else
		{
			setTitle(getString(R.string.slave_101));
		}
	}
	
	public void showRebootDialog(final DevInfo dev) {		
		
		CustomSlidDialog dlg = CustomSlidDialog.msgDevRebootDialog(this, dev.handle,MyUtils.formatSnShow(dev.sn));
		
		dlg.show();
		
	}
	
	public void onClickPower(View v)
	{
		if ((e_plug != null) || (kate_plug != null || wuneng86BoxInfo != null))
		{
			// The state flips before the device replies, so the view changes at once; the next
			// refreshData call resets it from the device's reported state.
			setState = !setState;
			Log.Activity.d("xxxddd set power to " + setState);
			CommSoundHelper.getInstance(this).playSound(7);
			showPowerBtn(setState);
			this.cmdHandler.onHappened(0, setState);
		}
	}
	
	private boolean checkSetState() {
		// If both RF objects are set, the wuneng box check runs last and wins; a null box stat
		// reads as off.
		if (rfSlave) {
			if (kate_plug != null)
				setState = kate_plug.stat.onoff;
			if (wuneng86BoxInfo != null)
				setState = (wuneng86BoxInfo.stat!=null && wuneng86BoxInfo.stat.isOpen(0));
		}
		else if  (e_plug!=null){
			setState = e_plug.on_off;
		}
		return true;
	}
	private void showPowerBtn(boolean isON)
	{
		// RF slaves always get the on/off styling; other devices get it only when their type class
		// is WunengDev.
		if (rfSlave)
			showPowerStyle(isON);
		else
		{
			WuDev wudev = null;
			if (dev != null)
				wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if (null != wudev && wudev instanceof WunengDev)
			{
				showPowerStyle(isON);
			}	
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
    private void startAnimation()
    {
        // Animator pause and resume need API 19, so there the ring resumes from its paused angle,
        // while older versions restart the view animation from the beginning.
        if( Build.VERSION.SDK_INT >= 19 )
        {
            if (mCircleAnimator.isStarted())
            {
                mCircleAnimator.resume();
            }
            else
            {
                mCircleAnimator.start();
            }
        }
        else
        {
            if( null == mCircleOldAnim )
            {
                setOldAnim();
            }
            mImgCenterBg.startAnimation(mCircleOldAnim);
        }
    }
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
    private void endAnimation()
    {
        if( Build.VERSION.SDK_INT >= 19 )
        {
            // Pausing keeps the ring at its current angle instead of returning it to 0.
            mCircleAnimator.pause();
        }
        else
        {
            if( null != mCircleOldAnim )
            {
                mImgCenterBg.clearAnimation();
            }
        }
    }
	
	private void showPowerStyle(boolean isON)
	{
		// On shows full opacity and white text; off dims the images and text to half.
		if (isON)
		{
			mImgPower.setImageResource(R.drawable.eplug_ctrl_new_on);
            startAnimation();
			mImgCenter.setAlpha(1.0f);
			mImgCenterBg.setAlpha(1.0f);
			mTxtName.setTextColor(0xffffffff);
		}
		else
		{
			mImgPower.setImageResource(R.drawable.eplug_ctrl_new_off);
            endAnimation();
			mImgCenter.setAlpha(0.5f);
			mImgCenterBg.setAlpha(0.5f);
			mTxtName.setTextColor(getResources().getColor(R.color.white_50));
		}
	}

    private void setAnim()
    {
        if( Build.VERSION.SDK_INT >= 19)
        {
            mCircleAnimator = ObjectAnimator.ofFloat( mImgCenterBg, "rotation", 0, 360 );
            mCircleAnimator.setDuration( ANIMAL_DURING_TIME );
            mCircleAnimator.setInterpolator( new LinearInterpolator() );
            // Restarts from 0 after each turn and never stops by itself, so onDestroy must cancel
            // it.
            mCircleAnimator.setRepeatCount( ObjectAnimator.INFINITE );
            mCircleAnimator.setRepeatMode( ObjectAnimator.RESTART );
        }
        else
        {
            setOldAnim();
        }
    }
    
    private void setOldAnim()
    {
        mCircleOldAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_img);
        LinearInterpolator circleLin = new LinearInterpolator();
        mCircleOldAnim.setInterpolator( circleLin );
    }
    
	public void refreshData()
	{
		// Three lookups: a phone user gets the device directly, a non-RF user gets the user's
		// master device, and an RF slave goes through its UserManager object.
		if (isPhoneUser)
			dev = CLib.DevLookup(handle);
		else if (rfSlave==false) 	{
			user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user!=null) 
				dev = user.getMasterDeviceInfo();
		}
		else 	{
			// Fields set by an earlier call are not cleared when this lookup fails, so the
			// previous state stays in place.
			Obj obj = UserManager.getObjByHandle(handle, false);

			if (obj != null && obj.dev_info != null)
			{
				dev = obj.dev_info;
				if (obj instanceof Slave) {

					slave = (Slave)obj;
					if (slave.rfdev!=null && slave.rfdev.dev_priv_data !=null)
					{
						if (slave.rfdev.dev_priv_data instanceof KateRfEPlug) {
							kate_plug = (KateRfEPlug)slave.rfdev.dev_priv_data;
						}
						else if(slave.rfdev.dev_priv_data instanceof RFWuneng86BoxInfo) {
							wuneng86BoxInfo = (RFWuneng86BoxInfo)slave.rfdev.dev_priv_data;
						}
					}
				}
			}
		}
		if (rfSlave==false) {
			// Without an eplug the method returns before initView, so the screen keeps its
			// previous state.
			if (dev!=null && dev.eplug!=null) {
				e_plug = dev.eplug;
				Log.Activity.d("refresh , plug onoff = " + dev.eplug.on_off + "  subtype = " + dev.sub_type + "  exttype " + dev.ext_type);
			}
			else
				return;
		}
		else {
			if (slave!=null) 
				setTitle(WuDev.getWuDevName(slave));
			else if (kate_plug != null) 
				setTitle(getString(R.string.rf_kate_dev));
			else if(wuneng86BoxInfo != null)
				setTitle(getString(R.string.wuneng_86_macbee));
		}
		initView();
	}
	
	@Override
	public void CallbackHandler(int event, int arg1, int arg2) {
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				event, arg1, arg2));

		super.CallbackHandler(event, arg1, arg2);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
		switch (event) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
				// These events refresh and then check status; 1801 and 2163 only refresh.
				cmdHandler.doCmdRefresh();
				checkEplugState(event);
				break;
			case 1801:
			case 2163:
				cmdHandler.doCmdRefresh();
				break;
			case 1802: {
				// Returns without a refresh, so the locally flipped state stays on screen.
				AlertToast.showAlert(this, getString(R.string.common_fail));
				return;
			}
			default:
				break;
		}		
	}

	private void checkEplugState(int event) {
		
		if (rfSlave) 
		{
			// The RF branch updates slave but passes dev as last set by refreshData.
			slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
			checkStatus(event, handle, dev);
		}
		else
		{
			dev=MyUtils.getDevByHandle(handle, isPhoneUser);
			checkStatus(event, handle, dev);
		}
	}
	
	private void sendCmd(boolean isON)
	{
		// Each group member gets a command by its own handle type, but the RF command sent depends
		// on which plug-state object this screen loaded, not on the member.
		if(!MyUtils.isArrayEmpty(mGroupHandles))
		{
			for(int h:mGroupHandles)
			{
				if(MyUtils.isSlaveHandle(h))
				{

					if (wuneng86BoxInfo != null)
						CLib.ClWuneng86BoxOnOff(h, (byte) (isON ? 1 : 0), (byte) 1);
					if (kate_plug != null)
						CLib.ClKaiteRfCtrl(h, (byte) 'C', (byte) (isON ? 1 : 0));
				}
				else
				{
					CLib.ClEbCtrlWork(h, isON);
				}
			}
		}
		else
		{
			// A non-RF device is switched only when its type class is WunengDev; a nonzero CLib
			// return is logged as a failure.
			if (!rfSlave) {
				WuDev wudev = null;
				if (dev != null)
					wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
				if (null != wudev && wudev instanceof WunengDev) {
					if (CLib.ClEbCtrlWork(handle,isON)!=0)
						Log.Activity.e("control eplug power fail\n");
				}
			}
			else {
				// kate_plug takes priority, so the wuneng box command is sent only when no kate
				// plug was found.
				if (kate_plug != null) {
					if (CLib.ClKaiteRfCtrl(handle,(byte)'C',(byte)(isON?1:0))!=0)
						Log.Activity.e("control kaite power fail\n");
				}
				else if (wuneng86BoxInfo != null) {
					if (CLib.ClWuneng86BoxOnOff(handle, (byte) (isON ? 1 : 0), (byte) 1) != 0)
						Log.Activity.e("control wuneng 86 power fail\n");
				}
			}
		}
	}
	
	@Override
	public void onResume() 
	{
		if (rfSlave)
			CLib.ClRfTimerRefresh(handle);
		super.onResume();
		refreshData();
		// Runs again here because refreshData skips initView when a non-RF device has no eplug.
		checkSetState();
		checkEplugState(0);
		setBindEqipment();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		cmdHandler.releaseAll();
	}
	
	@Override
	protected void onDestroy() {
		// mCircleAnimator is null below SDK 19, so the check avoids a null call there.
		if (mCircleAnimator != null)
			mCircleAnimator.cancel();
		super.onDestroy();
	}
	
	@Override
	public void onclickMoreListener()
	{
		// When isUpgradeRead is true, the serial is marked as checked and the menu is restored
		// once; later taps for the same serial do nothing.
		DevInfo dev1 = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev1!=null && dev1.isUpgradeRead())
		{
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(dev1.sn))
			{
				DevUpgradeRunCheck.getInstance().addCheckedDev(dev1.sn);
				restoreMoreMenu();
			}
		}
	}
	
}
