/*
 * Toggles the power of the device named by the handle extra. showThisPage starts the screen with
 * that extra, and onCreate resolves the device and its RfWukongStat, closing with an offline alert
 * if none is found. The single button flips the locally held power state, sends the power command,
 * and then shows a toast and plays a sound chosen from the new state.
 */
package com.galmevo.rf.freedompaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSoundHelper;

public class FDPOperationAdjustActivity extends BaseActivity
{
	private Slave mSlave;
	/**
	 * Status object of the device; it stays null until initOrRefreshSlave finds the device.
	 */
	private RfWukongStat rfWukongStat;
	
	private Button mBtnClick;
	
	/**
	 * @brief 显示这个界面
	 * 
	 */
	public static void showThisPage( Activity activity, int handle )
	{
		Intent intent = new Intent( activity, FDPOperationAdjustActivity.class );
		intent.putExtra( "handle", handle );
		activity.startActivity( intent );
	}
	
	private void getExtraData()
	{
		Bundle data = getIntent().getExtras();
		if (data != null)
		{
			// Falls back to handle 0 when the extra is missing.
			mHandle = data.getInt( "handle", 0 );
		}
	}
	
	private boolean initOrRefreshSlave()
	{
		mSlave = (Slave) UserManager.getObjByHandle( mHandle, this.isPhoneUser );
		if (mSlave != null)
		{
			rfWukongStat = RfWukongStat.getRFWukongStat( mSlave );
		}
		// Success is judged by whether a status object was obtained, not by the device lookup
		// alone.
		return rfWukongStat != null;
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		getExtraData();
		if (!initOrRefreshSlave())
		{
			// Closes the screen when no status was found; the alert is still shown with this
			// activity as context.
			finish();
			AlertToast.showAlert( this, getString( R.string.sys_dev_offline ) );
		}
		else 
		{	
			setContentView( R.layout.activity_fdp_operation );
			setTitle( getString( R.string.rf_wukong_ope_adjust ) );	
		}
	}
	
	
	@Override
	protected void initSubView()
	{
		super.initSubView();
		mBtnClick = (Button) findViewById( R.id.btn_rf_wukong_click );
		mBtnClick.setBackgroundDrawable( ViewUtils.buildColorBackgroundDrawable( 0, 0, 
				getResources().getColor( R.color.white_40 ), getResources().getColor( R.color.white_10 ) ) );
		setSubViewOnClickListener( mBtnClick );
	}
	
	@Override
	protected void baseViewOnClickListerCallBack( View v )
	{
		super.baseViewOnClickListerCallBack( v );
		if (v == mBtnClick)
		{
			// Flips the local state before ctrlPower, so the toast and sound below read the new
			// state; for example, if power was off, it becomes on, giving the power-on text and
			// sound 3.
			rfWukongStat.setPowerOpposStatus();
			rfWukongStat.ctrlPower( mHandle );
			
			AlertToast.showAlert( rfWukongStat.isPowerOn() ? getString( R.string.plug_power_on ) : getString( R.string.eq_air_btn_close ) );
			// Plays sound 3 when the new state is on and sound 2 when it is off.
			CommSoundHelper.getInstance().playSound( rfWukongStat.isPowerOn() ? 3 : 2 );
		}
	}
}
