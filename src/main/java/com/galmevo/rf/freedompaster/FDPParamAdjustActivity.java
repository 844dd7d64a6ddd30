/*
 * Shows a parameter list with one row, the temperature calibration, and lets the user change it
 * through a wheel dialog. Row data lives in a SparseArray keyed by item type, with one Bundle per
 * row holding the title, the subtitle and the displayed value. The device is re-resolved in
 * onResume and on callback type 4, and refreshUi then creates the adapter on first use and
 * notifies it only when the displayed value changed. A tap on the row opens a wheel of offsets -5
 * to 5, and the choice is sent with CLib.RfWukongTempAdjust when permission check 808 passes.
 */
package com.galmevo.rf.freedompaster;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

public class FDPParamAdjustActivity extends BaseActivity
{
	private Slave mSlave;
	private int mHandle;
	private RfWukongStat rfWukongStat;
	/**
	 * Serves both as the key into mListData and as the row position, because the adapter reads
	 * entries by position; item types must therefore run from 0 with no gaps.
	 */
	private final int ITEM_ENVIR_TEMP = 0; // 温度设置 
	
	private final String KEY_REFRESH_VALUE = "comm.list.item.refresh";
	private final String KEY_TITLE = "comm.list.item.title";
	private final String KEY_SUB_TITLE = "comm.list.item.sub_title";

	
	private ListView mListView;
	private ListAdapter mListAdapter;
	
	private SparseArray<Bundle> mListData;
	
	/**
	 * Initial displayed value, replaced by the first refresh unless the computed value equals it.
	 */
	private final String ERROR_TEMP_VALUE = "error";
	
	/** 获取额外参数 */
	private void getExtra()
	{
		Bundle dataBundle = getIntent().getExtras();
		if (dataBundle != null)
		{
			mHandle = dataBundle.getInt( "handle", 0 );
		}
	}
	/** 获取list数据 */
	private Bundle getListItemData( int type )
	{
		// Returns the stored Bundle, or a new Bundle that is not stored; edits to that new Bundle
		// are kept only after setListItemData, as initListData does.
		return mListData.get( type, new Bundle() );
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		getExtra();
		
		if (!initOrRefreshSlave())
		{
			finish();
			AlertToast.showAlert( this, getString( R.string.sys_dev_offline ) );
		}
		else
		{
			// Created before initListData writes into it and before the adapter reads its size.
			mListData = new SparseArray<Bundle>();
			setContentView( R.layout.layout_comm_list );
			initListData();	
		}
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		
		mListView = (ListView) findViewById( R.id.list_view );
		
		setTitle( getString( R.string.parameter_adjust ) );
	}
	
	/** 构建样式1的列表项(隐藏图标，显示标题、描述和参数) */
	private View buildItemStyle1( ViewGroup parent, String title, String subTitle, String refersh )
	{
		ViewGroup style1 = (ViewGroup) getLayoutInflater().inflate( R.layout.layout_comm_list_item_style1, parent, false );
		// This style hides the icon and shows only the texts.
		style1.findViewById( R.id.imgv_item_ic).setVisibility( View.GONE );
		TextView tvItemTitle = ( (TextView) style1.findViewById( R.id.tv_item_title ) );
		TextView tvItemDesc = ( (TextView) style1.findViewById( R.id.tv_item_desc ) );
		TextView tvSubDesc = (TextView) style1.findViewById( R.id.tv_sub_item_desc );

		tvItemTitle.setText( title );
		tvSubDesc.setText( subTitle );
		tvItemDesc.setText(refersh);
		return style1;
	}
	/** 初始化list数据 */
	private void initListData()
	{
		Bundle dataBundle = getListItemData( ITEM_ENVIR_TEMP );
		dataBundle.putString( KEY_TITLE, getString( R.string.tempe_adjust ) );
		dataBundle.putString( KEY_SUB_TITLE, getString( R.string.tempe_adjust_des ) );
		// Seeds a non-null value, because refreshEnvirTempAdjust calls equals on it.
		dataBundle.putString( KEY_REFRESH_VALUE, ERROR_TEMP_VALUE );
		// Needed because on first use getListItemData returned a new, unstored Bundle.
		setListItemData( ITEM_ENVIR_TEMP, dataBundle );
	}
	
	/** 初始化 或刷新设备信息 */
	private boolean initOrRefreshSlave()
	{
		mSlave = (Slave) UserManager.getObjByHandle( mHandle, isPhoneUser );
		if (mSlave != null)
		{
			rfWukongStat = RfWukongStat.getRFWukongStat( mSlave );
		}
		// Success is judged by whether a status object was obtained.
		return rfWukongStat != null; 
	}
	
	private void refresh()
	{
		if (initOrRefreshSlave())
		{
			refreshUi();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		refresh();
		// Runs the status check with type 0 and param 0 on every resume.
		checkStatus( 0, 0, mSlave );
	}

	/** 刷新温度校准值，有变化时返回true */
	private boolean refreshEnvirTempAdjust()
	{
		boolean ret = false;
		Bundle dataBundle = getListItemData( ITEM_ENVIR_TEMP );
		String oldValue = dataBundle.getString( KEY_REFRESH_VALUE );	
		// Builds the display text from tmp_adjust through MyUtils.getDisplayTemp.
		String newValue = String.valueOf( MyUtils.getDisplayTemp( this, rfWukongStat.tmp_adjust ));
		if (!oldValue.equals(newValue))
		{
			// Edits the stored Bundle in place, so no setListItemData call is needed.
			dataBundle.putString( KEY_REFRESH_VALUE, newValue );
			ret = true;
		}
		return ret;
	}
	
	/** 刷新界面 */
	private void refreshUi()
	{
		if (rfWukongStat == null || isFinishing())
		{
			return;
		}
		else
		{
			// The temperature refresh runs before the || test, so it still updates the value when
			// a new adapter has already forced a notify.
			boolean needNotify = false;
			
			// The adapter is built on the first refresh that finds the device, and its creation
			// alone forces a notify.
			if (mListAdapter == null)
			{
				mListAdapter = new ListAdapter();
				mListView.setAdapter( this.mListAdapter );
				needNotify = true;
			}
			
			// 环境温度
			needNotify = refreshEnvirTempAdjust() || needNotify;

			// notify refresh
			if (needNotify)
			{
				this.mListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * @brief 弹出温度校准的对话框
	 * 
	 */
	private void showTempeDialog( int defaultValue )
	{
		// The wheel has 11 entries, from -5 to 5, and currentValue is an index; for example,
		// tmp_adjust -2 gives index 3.
		CustomWheelViewHelper.CustomWheelItem wheelHour = CustomWheelViewHelper.buildWheelItem()
				.addDataSource( MyUtils.getTempDescs( this, -5, 5 ) )
				.currentValue( defaultValue )
				.label( MyUtils.getTempUintString(this) );
		
		List<CustomWheelViewHelper.CustomWheelItem> wheelItems = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		wheelItems.add( wheelHour );
		
		CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener()
		{
			@Override
			public void onSure( String... valueSet )
			{
				// Nothing is sent when permission check 808 fails.
				if (PermissionManager.checkPermission( 808 ))
				{
					if (valueSet != null && valueSet.length > 0)
					{
						// Parses the chosen text back to an integer and narrows it to a byte; the
						// range -5 to 5 fits.
						byte selectTmp = (byte) LnkgCustomUtils.parseIntTemp( valueSet[0] );
						
						// The local value is not updated here; the row shows the new value after
						// the next refresh from onResume or callback type 4.
						int ret = CLib.RfWukongTempAdjust( FDPParamAdjustActivity.this.mHandle, selectTmp );
						if (ret != 0)
						{
							CLib.showRSErro( getBaseContext(), ret );
						}
					}
				}
			}
		};

		CustomWheelViewHelper.showCustomWheelDialog( this, getString( R.string.tempe_adjust ), wheelItems, listener );
	}
	
	/** 设置list数据 */
	private void setListItemData( int type, Bundle data )
	{
		mListData.put( type, data );
	}
	
	@Override
	protected void CallbackHandler( int type, int param, int errno )
	{
		super.CallbackHandler( type, param, errno );
		switch (type)
		{
			case 4:
			{
				refresh();
				checkStatus( type, param, this.mSlave );
			}
				break;

			default:
				break;
		}
	}
	
	
	/**
	 * @ingroup ListAdapter
	 * @brief 空调的列表
	 * 
	 */
	private class ListAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// One row per stored entry, which here means one.
			return mListData.size();
		}

		@Override
		public Object getItem( int position )
		{
			// Uses the position directly as the SparseArray key.
			return mListData.get( position );
		}

		@Override
		public long getItemId( int position )
		{
			return position;
		}

		@Override
		public View getView( final int position, View convertView, ViewGroup parent )
		{
			Bundle dataBundle = getListItemData( position );
			String title = dataBundle.getString( KEY_TITLE );
			String subTitle = dataBundle.getString( KEY_SUB_TITLE );
			// Appends the temperature unit text to the stored value.
			String refresh = dataBundle.getString( KEY_REFRESH_VALUE ) + MyUtils.getTempUintString( getBaseContext() );
			// Ignores convertView and inflates a new row on every call.
			convertView = buildItemStyle1( parent, title, subTitle, refresh );
			setOnItemBarClickListener( position, convertView );
			return convertView;
		}

		private void setOnItemBarClickListener( final int position, View v )
		{
			v.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					// Only the temperature row opens a dialog.
					if (position == FDPParamAdjustActivity.this.ITEM_ENVIR_TEMP)
					{
						// 校准值范围-5~5，加5后为滚轮选项的下标
						int temp = FDPParamAdjustActivity.this.rfWukongStat.tmp_adjust + 5;
						showTempeDialog( temp );
					}
				}
			} );	
		}
	}
}
