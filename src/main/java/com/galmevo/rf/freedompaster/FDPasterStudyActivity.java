/*
 * Shows the signal-learning step for a device given by handle, devType and sn extras. onResume
 * resolves the device and, for a Slave, reads its pairing state from the cast private data; when
 * the pairing state is found, the confirm button is disabled. Callback types 1, 2, 3, 4 and 11
 * enable and wire the button, switch the image to the finished picture and pass devInfo to
 * checkStatus, while type 1298 shows a failure toast.
 */
package com.galmevo.rf.freedompaster;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.RfWukongPair;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * @brief 随意贴对空调的学习
 *
 */
@Deprecated
public class FDPasterStudyActivity extends BaseActivity
{
	private ImageView mIvFdpAircondition = null;
	private Button mBtnSureSignal = null;
	/** 设备句柄 */
	private int handle = 0;
	/** 设备类型 */
	private int mDevType = 0;
	/** rfid, sn */
	private long mDevSn = 0;
	/** 设备信息 */
	private DevInfo devInfo = null;
	
	/** 配对信息 */
	private RfWukongPair rfWukongPair = null;

	private void getExtraData()
	{
		Bundle data = getIntent().getExtras();
		if (data != null)
		{
			this.handle = data.getInt( "handle" );
			mDevType = data.getInt( "devType", 0);
			// Bundle.getLong yields 0 when "sn" is absent.
			mDevSn = data.getLong( "sn" );
		}
	}
	
	/**
	 * The button gets its listener only here, so it stays unclickable until one of the listed
	 * callbacks arrives.
	 */
	private void gotoMakeSureSignal() {
		mBtnSureSignal.setEnabled( true );
		setSubViewOnClickListener( mBtnSureSignal );
		mIvFdpAircondition.setImageResource( R.drawable.ic_fdp_study_finish );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		getExtraData();
		setContentView( R.layout.activity_fdp_study );
		setTitleVisibility( true );

		setTitle( getString( R.string.study_signal ) );

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (initDevInfo())
		{
			// The button is disabled only when pairing data was found; otherwise it keeps whatever
			// state it had.
			mBtnSureSignal.setEnabled( false );
		}
	}

	/** 初始化设备数据 */
	private boolean initDevInfo()
	{
		Obj obj = UserManager.getObjByHandle( handle, isPhoneUser );
		if (obj != null && obj.dev_info != null)
		{
			// devInfo is set for any object with dev_info, even when it is not a Slave, and
			// checkStatus later uses it.
			devInfo = obj.dev_info;
			if (obj instanceof Slave)
			{
				Slave slave = (Slave) obj;
				if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null)
				{
					// The cast throws ClassCastException if the private data is not an
					// RfWukongInfo.
					RfWukongInfo wukongInfo = (RfWukongInfo) slave.rfdev.dev_priv_data;
					if (wukongInfo != null && wukongInfo.match_stat != null)
					{
						rfWukongPair = wukongInfo.match_stat;
					}
				}
			}
		}
		// rfWukongPair is never cleared here, so once found it keeps this returning true.
		return rfWukongPair != null;
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		// Views are looked up through subFindViewById.
		mIvFdpAircondition = (ImageView) subFindViewById( R.id.fdp_iv_aircondition );
		mBtnSureSignal = (Button) subFindViewById( R.id.fdp_btn_sure_signal );
	}

	private void refreshUI()
	{

	}

	@Override
	protected void CallbackHandler( int type, int param, int errno )
	{
		super.CallbackHandler( type, param, errno );
		switch ( type )
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
			{
				refreshUI();
				gotoMakeSureSignal();
				// devInfo may still be null if initDevInfo found no device.
				checkStatus( type, param, this.devInfo );
			}
				break;

			case 30:
				refreshUI();
				break;

			case 1298:
				// On callback type 1298, shows a failure toast before the refresh.
				AlertToast.showAlert( this, getString( R.string.common_fail ) );
				refreshUI();
				break;

			default:
				break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack( View v )
	{
		super.baseViewOnClickListerCallBack( v );
		if (v.getId() == R.id.fdp_btn_sure_signal)
		{
		}
	}

}
