/*
 * Runs the on/off step of the device check, in which the user taps one of two press areas to
 * report whether the air conditioner is currently on or off. The handle from the intent extras
 * identifies the device for the status upload, the device lookup and the next page. The upload
 * goes through RfWukongStat.uploadAirconCurrentStatus, and only a zero return opens the next
 * adjust page. When that page returns RESULT_OK, a true adjust_result broadcasts the same result
 * and closes this screen, while a false one keeps the screen open and shows the error title.
 */
package com.galmevo.rf.freedompaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.ViewUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * @brief 随意贴开关检测第一步
 * 
 */
@Deprecated
public class FDPOnoffAdjustStartActivity extends BaseActivity
{
	/**
	 * Press area whose click reports the air conditioner as on.
	 */
	private View mViewPositivePress;
	/** 这个负，不是消极的负，是盟军的相反意向的负 */
	private View mViewNegativePress;
	/**
	 * Title that showPageStatus switches between the normal prompt and the error-restart prompt.
	 */
	private TextView mTvAjustTitle;

	private Slave mSlave;
	/**
	 * Device handle from the "handle" extra; it stays 0 when the intent carries no extras.
	 */
	private int mHandle;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Reads the handle first so it is set before the rest of setup and any callback use it.
		getExtraData();

		setContentView( R.layout.activity_fdp_onoff_adjust_step1 );
		setTitle( getString( R.string.rf_wukong_onoff_check ) );
	}

	/** 获取携带的参数 */
	private void getExtraData()
	{
		Bundle data = getIntent().getExtras();
		if (data != null)
		{
			mHandle = data.getInt( "handle" );
		}
		else
		{
			Log.Activity.e( "error param! extra bundle is null!" );
		}
	}

	/** 初始化或刷新设备 */
	private boolean initOrRefreshSlave()
	{
		// Looks the device up again on each call, so mSlave can become null if the handle no
		// longer resolves.
		mSlave = (Slave) UserManager.getObjByHandle( mHandle, isPhoneUser );
		return mSlave != null;
	}

	/** 向产品发送开关状态报告，发送成功后进入下一个界面 */
	private void sendOnoffstatusAndToNextPage( boolean on )
	{
		// A return of 0 is success, and any other code is passed to CLib.showRSErro for display.
		int ret = RfWukongStat.uploadAirconCurrentStatus( mHandle, on );
		if (ret == 0)
		{
			// This page stays open on success, so its onActivityResult can later receive the check
			// result.
			UIHelper.showRFWukongNextAdjustActivity( this, mHandle );
		}
		else
		{
			CLib.showRSErro( this, ret );
		}
	}
	
	/** 显示页面的状态:错误/正常(默认状态) */
	private void showPageStatus( boolean isError )
	{
		if (isError)
		{
			mTvAjustTitle.setText( R.string.rf_wukong_adjust_error_restart );
		}
		else
		{
			mTvAjustTitle.setText( R.string.rf_wukong_adjust_choose_onoff );
		}
	}

	@Override
	protected void CallbackHandler( int type, int param, int errno )
	{
		super.CallbackHandler( type, param, errno );
		switch ( type )
		{
			// On callback type 4, re-fetches the device before checkStatus so that it sees the
			// current object, which may be null.
			case 4:
			{
				initOrRefreshSlave();
				checkStatus( type, param, this.mSlave );
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack( View v )
	{
		super.baseViewOnClickListerCallBack( v );
		int vId = v.getId();
		// Compares ids rather than view references; the positive area sends on=true and the
		// negative area sends on=false.
		if (vId == R.id.lil_positive_container)
		{
			sendOnoffstatusAndToNextPage( true );
		}
		else if (vId == R.id.lil_negative_container)
		{
			sendOnoffstatusAndToNextPage( false );
		}
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		mTvAjustTitle = (TextView) findViewById( R.id.tv_start_adjust_title );
		
		mViewPositivePress = findViewById( R.id.lil_positive_container );
		mViewNegativePress = findViewById( R.id.lil_negative_container );
		
		// 设置背景
		mViewPositivePress.setBackgroundDrawable( ViewUtils.buildColorBackgroundDrawable( 0, 0, 
				getResources().getColor( R.color.white_40 ), getResources().getColor( R.color.white_10 ) ) );
		mViewNegativePress.setBackgroundDrawable( ViewUtils.buildColorBackgroundDrawable( 0, 0, 
				getResources().getColor( R.color.white_40 ), getResources().getColor( R.color.white_10 ) ) );
		
		// Registering here routes clicks to baseViewOnClickListerCallBack.
		setSubViewOnClickListener( mViewPositivePress );
		setSubViewOnClickListener( mViewNegativePress );
		
		// Starts with the normal prompt; only a failed result switches it to the error title.
		showPageStatus( false );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		// 检测成功
		if (resultCode == Activity.RESULT_OK)
		{
			// The same extra key is reused in the broadcast below, so receivers read the result
			// under one name.
			boolean result = data.getBooleanExtra( "com.galmevo.rf.wukong.adjust_result", false );
			if (result)
			{
				// Skips the broadcast and finish when the activity is already closing.
				if (!isFinishing())
				{
					// 返回到空调检测界面
					Intent intent = new Intent( "com.galmevo.rf.wukong.adjust" );
					intent.putExtra( "com.galmevo.rf.wukong.adjust_result", true );
					// Any receiver registered for this action gets the success result.
					sendBroadcast( intent );
					finish();
				}
			}
			else
			{// 检测失败
				// The page stays open with the error-restart title, so the user can choose on or
				// off again.
				showPageStatus( true );
			}
		}
	}
}
