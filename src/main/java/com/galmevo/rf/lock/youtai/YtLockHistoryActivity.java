/*
 * Shows a list of door-lock history events for one device. onCreate reads the device handle from
 * the intent and calls refreshDevInfo; if no door-lock data is found, it closes the screen.
 * onResume prepares HistoryRecordAgent for the handle and rebuilds the list from the agent's
 * stored histories. CallbackHandler handles device events by re-checking status, restarting the
 * history query, or pulling fetched records and rebuilding the list. mHistoryList is shared by the
 * rebuild step and the adapter, which shows at most 30 rows with the first one in red.
 */
package com.galmevo.rf.lock.youtai;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.history.HistoryRecordAgent;

import java.util.ArrayList;
import java.util.List;

public class YtLockHistoryActivity extends BaseActivity
{
	/**
	 * Device handle from the intent extra "handle". It stays 0 when the activity was started
	 * without extras.
	 */
	private int handle;
	private DevInfo devInfo = null;
	private Obj obj;
	private RFDoorLockInfo doorInfo;
	
	private int lastTime = 0;
	/**
	 * Filtered rows that the adapter reads. It is cleared and refilled in place, so the adapter
	 * always sees the same list object.
	 */
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
	private List<List<RfCommHistoryItem>> newHischildData = new ArrayList<List<RfCommHistoryItem>>();
	
	private View emptyView;
	private int colorRed, colorBlack;
	
	private ListView listview;
	private HorizontalAdapter horAdapter;
	
	private void getExtraData()
	{
		Bundle extras = getIntent().getExtras();
		if (null != extras)
		{
			handle = extras.getInt("handle");
		}
	}
	
	/**
	 * Accepts history types 0 through 6, which are the types getView has descriptions for. Items
	 * of any other type are left out of the list.
	 */
	private boolean isValidHisItem(RfCommHistoryItem his)
	{
		switch (his.type)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Only a Slave that has dev_info gets a virtual lock DevInfo, and doorInfo is set only when
	 * rfdev has private data and is of the door-lock type. The method returns true only when
	 * doorInfo is non-null.
	 */
	private boolean refreshDevInfo()
	{
		this.obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (null != obj)
		{
			if (null != obj.dev_info && obj instanceof Slave)
			{
				Slave s = (Slave) obj;
				devInfo = obj.dev_info.buildRFSlaveVirtualLkDev(s);
				
				if ((null != s) && (null != s.rfdev) && (null != s.rfdev.dev_priv_data))
				{
					// device type 5: door lock
					if (s.rfdev.dev_type == RFDevStatu.D_T_YT_DOOR_LOCK)
					{
						doorInfo = (RFDoorLockInfo) s.rfdev.dev_priv_data;
					}
				}
			}
			// This runs whenever the object exists, even when it is not a Slave. In that case
			// devInfo is whatever an earlier call left, possibly null.
			checkStatus(0, handle, devInfo);
			return null != doorInfo;
		}
		return false;
	}
	
	/**
	 * Needs horAdapter and emptyView from initSubView. The empty view is shown exactly when the
	 * adapter reports zero rows.
	 */
	private void refreshNewHistoryListItemData()
	{
		mHistoryList.clear();
		newHischildData.clear();
		
		// Filtering walks a local copy of the agent's histories, not the agent's own collection.
		List<RfCommHistoryItem> list = new ArrayList<RfCommHistoryItem>();
		list.addAll(HistoryRecordAgent.getInstance().getAllHistories(handle));
		
		if (!list.isEmpty())
		{
			for (RfCommHistoryItem item : list)
			{
				if (isValidHisItem(item))
				{
					mHistoryList.add(item);
				}
			}
		}
		
		horAdapter.notifyDataSetChanged();
		emptyView.setVisibility(horAdapter.isEmpty() ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Passes handle and lastTime to the native history query and prints only the returned result
	 * code.
	 */
	private void sendHistoryCmd()
	{
		int result = CLib.ClRFDevQueryHistory(handle, lastTime);
		System.out.println("---cmd ClRFDevQueryHistory: " + result + ", lastTime: " + lastTime);
	}
	
	/**
	 * Events 1-4 and 11 only refresh device status. Event 1286 rebuilds the list, but only when
	 * obtainHisFromSDK reports success for this handle.
	 */
	@Override
	protected void CallbackHandler(int event, int para1, int para2)
	{
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, para1, para2));
		super.CallbackHandler(event, para1, para2);
		
		switch (event)
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
				if (refreshDevInfo())
					checkStatus(event, handle, devInfo);
				break;
			case 1298:
				AlertToast.showAlert(this, getString(R.string.common_fail));
				if (refreshDevInfo())
					checkStatus(event, handle, devInfo);
				// falls through: a failure also re-queries the history
			case 1285:
				// Reached both for event 1285 and, by falling through, after a 1298 failure.
				HistoryRecordAgent.getInstance().startQueryHistory(handle);
				break;
			case 1286:
				if( HistoryRecordAgent.getInstance().obtainHisFromSDK(handle) )
				{
					refreshNewHistoryListItemData();
				}
				break;
			default:
				break;
		}
	}

	
	/**
	 * Colors are cached here for getView. The adapter is created just above, so the null test
	 * cannot pass, and emptiness depends only on what mHistoryList holds at this moment.
	 */
	@Override
	protected void initSubView()
	{
		super.initSubView();
		
		listview = (ListView)findViewById(R.id.listview_para);
		horAdapter = new HorizontalAdapter();
		listview.setAdapter(horAdapter);
		colorRed = getResources().getColor(R.color.red);
		colorBlack = getResources().getColor(R.color.black);
		ImageView ivSmile = (ImageView)subFindViewById(R.id.img_history_set_smile);
		ivSmile.setColorFilter(getResources().getColor(R.color.black_10), PorterDuff.Mode.SRC_IN);		
		emptyView = subFindViewById(R.id.rl_history_set_empty);
		if (horAdapter == null || horAdapter.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * getExtraData must run before refreshDevInfo, which looks the device up by handle. If the
	 * lookup fails, an offline toast is shown and the activity finishes. Otherwise clicking the
	 * full-screen error state closes the page.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getExtraData();
		
		setContentView(R.layout.ele_adjust_activity);
		setTitleVisibility(false);
		if (!refreshDevInfo())
		{
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}else
		{
			setStatusErrFullScreenEnabled(true);
			setErrStausClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
	
	/**
	 * Tells the agent the page is being left. onResume clears this flag again.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		HistoryRecordAgent.getInstance().setLeaveHistoryPage(handle, true);
	}
	
	private boolean isFrist = true;
	
	/**
	 * Re-resolves the device, prepares the agent's history helper for this handle, clears the
	 * leave flag and rebuilds the list. This happens on every return to the page.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (refreshDevInfo())
		{
			checkStatus(0, handle, devInfo);
		}
		
		HistoryRecordAgent.getInstance().checkInitHistoryHelper(handle, new HistoryRecordAgent.OnDefaultSupportV1Listener(true));
		HistoryRecordAgent.getInstance().setLeaveHistoryPage( handle, false);
		refreshNewHistoryListItemData();
	}
	
	/**
	 * Clears the agent's remaining count and saves all histories for this handle each time the
	 * page stops.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		HistoryRecordAgent.getInstance().clearRemainCount(handle, true);
		HistoryRecordAgent.getInstance().saveAllHistories(handle);
	}
	
	/**
	 * Adapter over mHistoryList. Row position equals list index, so filtering order is display
	 * order.
	 */
	private class HorizontalAdapter extends BaseAdapter 
	{

		@Override
		public int getCount() 
		{
			// Caps the rows at 30. For example, 45 stored items show 30 rows, while 12 items show
			// all 12.
			return mHistoryList == null ? 0 : (mHistoryList.size() > 30 ? 30 : mHistoryList.size());
		}

		@Override
		public Object getItem(int position) 
		{
			return mHistoryList.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		/**
		 * Reuses the row holder stored in the view tag. Colors, visibility and texts are set on
		 * every call because a recycled row keeps the previous item's state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ParaItemHodler holder;
			if(convertView != null)
				holder = (ParaItemHodler)convertView.getTag();
			else
			{
				holder = new ParaItemHodler(parent);
				convertView = holder.itemRoot;
				convertView.setTag(holder);
			}	
			
			holder.iconTop.setVisibility(View.INVISIBLE);
			holder.iconBottom.setVisibility(View.INVISIBLE);
			
			
			// Only the first row, the first kept history item, is drawn in red.
			if (position == 0)
			{
				holder.tvItemDate.setTextColor(colorRed);
				holder.tvItemTime.setTextColor(colorRed);
				holder.tvItemDes.setTextColor(colorRed);
			}else
			{
				holder.tvItemDate.setTextColor(colorBlack);
				holder.tvItemTime.setTextColor(colorBlack);
				holder.tvItemDes.setTextColor(colorBlack);
			}
			
			RfCommHistoryItem item  = mHistoryList.get(position);
			
			// The title is always blanked, and the alert icon is always shown tinted red, whatever
			// the item type.
			holder.tvItemTitle.setText("");
			holder.rlItemAlert.setVisibility(View.VISIBLE);
			holder.rlItemAlert.setImageResource(R.drawable.more_menu_about);
			holder.rlItemAlert.setColorFilter(colorRed);

			// Types 0 and 4 choose between two texts by whether value is 1. Type 5 maps three
			// specific values to the card, fingerprint and password break-in strings, and leaves
			// the description blank for any other value.
			switch( item.type )
			{
			case 0:
				if (item.value == 1)
					holder.tvItemDes.setText(getString(R.string.youtai_history_open));
				else {
					holder.tvItemDes.setText(getString(R.string.youtai_history_close));
				}
				break;
			case 1:
				holder.tvItemDes.setText(getString(R.string.youtai_history_door));
				break;
			case 2:
				holder.tvItemDes.setText(getString(R.string.youtai_history_lock));
				break;
			case 3:
				holder.tvItemDes.setText(getString(R.string.youtai_history_power));
				break;
			case 4:
				if (item.value == 1)
					holder.tvItemDes.setText(getString(R.string.yt_his_gatelock_open).replace("[@]", item.ex_type+  String.format("%02d", item.ex_value)));
				else {
					holder.tvItemDes.setText(getString(R.string.gatelock_close));
				}
				break;
			case 5:
				if (item.value == 0x0A)
					holder.tvItemDes.setText(getString(R.string.yt_his_inbreak_card));
				else if (item.value == 0x11)
					holder.tvItemDes.setText(getString(R.string.yt_his_inbreak_finger));
				else if (item.value == 0x0E)
					holder.tvItemDes.setText(getString(R.string.yt_his_inbreak_pwd));
				else
					holder.tvItemDes.setText("");
				break;
			case 6:
				holder.tvItemDes.setText(getString(R.string.yt_his_doorbell));
				break;
			default:
				break;
			}
			
		    // A negative timestamp shows the unsynchronised text in the date field and hides the
		    // time. Otherwise the time view is made visible again and the date and time are
		    // formatted separately.
		    if( item.timestamp < 0 )
	    	{
		    	holder.tvItemDate.setText( getString(R.string.lock_unsynchronous) );
		    	holder.tvItemTime.setVisibility( View.GONE  );
	    	}else
	    	{
	    		holder.tvItemTime.setVisibility(View.VISIBLE );
			    
			    String date = Timer.getTime(item.timestamp, "yyyy-MM-dd");
			    String time = Timer.getTime(item.timestamp, "HH:mm:ss");
			    holder.tvItemDate.setText(date);
			    holder.tvItemTime.setText(time );
	    	}

			return convertView;
		}
		
	}

	/**
	 * Holds one inflated row's child views so getView looks them up only once per row. The row is
	 * inflated without attaching it, because ListView adds it to the parent itself.
	 */
	private class ParaItemHodler
	{
		private View itemRoot;
		private View iconTop;
		private RelativeLayout rlIcon;
		private ImageView rlItemAlert;
		private TextView tvItemTitle;
		private View iconBottom;
		private TextView tvItemDate;
		private TextView tvItemTime;
		private TextView tvItemDes;

		public ParaItemHodler(ViewGroup parent)
		{
			itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_style, parent, false);
			iconTop = itemRoot.findViewById(R.id.item_icon_top);
			rlIcon = (RelativeLayout)itemRoot.findViewById(R.id.item_icon);
			rlItemAlert = (ImageView)itemRoot.findViewById(R.id.item_alert);
			tvItemTitle = (TextView)itemRoot.findViewById(R.id.item_title);
			iconBottom = itemRoot.findViewById(R.id.item_icon_bottom);
			tvItemDate = (TextView)itemRoot.findViewById(R.id.item_date);
			tvItemTime = (TextView)itemRoot.findViewById(R.id.item_time);
			tvItemDes = (TextView)itemRoot.findViewById(R.id.item_des);
		}
		
	}
}
