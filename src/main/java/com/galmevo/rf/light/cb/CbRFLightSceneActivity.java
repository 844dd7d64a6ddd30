/*
 * Shows a full-screen list of colour scenes for an RF light and sends the chosen colour to one
 * lamp or to a group of lamps. onCreate reads the handle and group id from the intent and resolves
 * the device. It then builds a black FrameLayout holding a ListView with no dividers, and loads
 * the scene labels and colours. initSubView attaches the adapter. Each row draws its icon colour,
 * bar colours and label by position, and a tap sends the icColor entry at that position through
 * sendCmd and marks the row selected. Device callbacks and onResume look the device up again and
 * recheck its status.
 */
package com.galmevo.rf.light.cb;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFCbLightDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.ledelight.LedeScenceActivity;
import com.galmevo.rf.light.RFLightTabActivity;

public class CbRFLightSceneActivity extends BaseActivity{
	/**
	 * Group id sent with every command. sendCmd casts it to a byte, and it defaults to 0 when the
	 * extra is missing.
	 */
	private int mLightGroupId;

	private DevInfo mMasterDevInfo;
	private Slave mSlave;
    private ListView listView;
    private LightSceneAdapter mAdapter ;
    /**
     * Used as both the list background and the selector drawable, so a pressed row keeps the same
     * colour as the list.
     */
    private int listBGColor = 0xff191919;
    private String[] desc;
    private int[] icColor;
    private int[][] barColors;
    /**
     * Position of the last tapped scene row. -1 means no row is highlighted.
     */
    private int curSelectedItem=-1;
	/**
	 * Without extras, mHandle and mLightGroupId keep their current values.
	 */
	private void getExtraData() {
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			this.mHandle = b.getInt("handle", 0);
			this.mLightGroupId = b.getInt("group_id", 0);
		}
	}
	
	private void initRes(){
		// desc gives the adapter its row count, and icColor and barColors are read at the same
		// position, so both need at least as many entries as this array.
		desc=getResources().getStringArray(R.array.cb_rf_light_scene);
		// Row i holds two equal colours for the bar of scene i and pairs with icColor[i].
		barColors=new int[][]{
				{0xFFFFFFFF,0xFFFFFFFF},
				{0xFF321400,0xFF321400},
				{0xFFFFCD40,0xFFFFCD40},
				{0xFF0000FF,0xFF0000FF},
				{0xFFF29312,0xFFF29312},
    			{0xFFF06292,0xFFF06292},
    			{0xFFAFCFC8,0xFFAFCFC8},
    			{0xFF56EAC5,0xFF56EAC5},
    			{0xFF9177FF,0xFF9177FF},
    			{0xFFCCFFD0,0xFFCCFFD0},
    			{0xFFF3BEDB,0xFFF3BEDB},
    			{0xFFFF4141,0xFFFF4141}};
		// The colour at index i is the one actually sent to the lamp when scene i is tapped.
		icColor=new int[] { 
				 0xFFFFFFFF,
				 0xFF321400,
				 0xFFFFCD40,
				 0xFF0000FF,
    			 0xFFF29312,
    			 0xFFF06292,
    			 0xFFAFCFC8,
    			 0xFF56EAC5,
    			 0xFF9177FF,
    			 0xFFCCFFD0,
    			 0xFFF3BEDB,
    			 0xFFFF4141
    			 };
	}
	
	private void onSceneClick(int index){
		// An unset array or an out-of-range index sends nothing. For example, index 12 against
		// twelve colours returns here.
		if(null==icColor||index<0||icColor.length<=index){
			return;
		}
		sendCmd(icColor[index]);
	}
	
	/**
	 * Returns true on both paths. When the handle does not resolve to a Slave, mSlave and
	 * mMasterDevInfo keep their previous values, which are null on the first call.
	 */
	private boolean refreshDevInfo() {
        Obj obj =UserManager.sharedUserManager().findObjectByHandle(mHandle);
        if (obj==null || !(obj instanceof Slave)) {
			return true;
		}
        mSlave = (Slave) obj;
        this.mMasterDevInfo = this.mSlave.dev_info;
        return true;
	}
	
	private void sendCmd(int color){
		int rst;
		// A non-empty mGroupHandles sends the command to the whole group, otherwise it goes to
		// mHandle alone. The byte cast wraps large ids, for example 200 becomes -56.
		if (!MyUtils.isArrayEmpty(mGroupHandles)) {
			 rst=RFCbLightDev.sendCbLampCmd(RFCbLightDev.ActionData.color(color), (byte) mLightGroupId, mGroupHandles);
		} else {
			 rst=RFCbLightDev.sendCbLampCmd(RFCbLightDev.ActionData.color(color), (byte) mLightGroupId, mHandle);
		}
		// The click sound plays whether or not the send succeeded.
		CommSoundHelper.getInstance().playSound(7);
		
		// A non-zero result code is reported to the user through CLib.showRSErro.
		if(rst!=0){
			CLib.showRSErro(getBaseContext(), rst);			
		}
	}
	
	@Override
	protected void CallbackHandler(int msg_type, int keyreg, int para) {
		super.CallbackHandler(msg_type, keyreg, para);
		// Both branches re-resolve the device and recheck its status. Other message types are
		// handled only by super.
		switch (msg_type) {
			case 1:
			case 2:
			case 3:
			case 11:
			{
				refreshDevInfo();
				if (mMasterDevInfo != null) {
					checkStatus(0, mMasterDevInfo.handle, mMasterDevInfo);
				}
				break;
			}
			case 4:
				refreshDevInfo();
				if (mMasterDevInfo != null) {
					checkStatus(0, mMasterDevInfo.handle, mMasterDevInfo);
				}
				break;
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		// Tapping the error status view closes this screen.
		setErrStausClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
	    // listView must already exist here, because it is created in onCreate.
	    mAdapter = new LightSceneAdapter();
        listView.setAdapter(mAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getExtraData();
		if (!refreshDevInfo()) {
			finish();
			return;
		}
		
       
        FrameLayout fm = new FrameLayout(this);
        fm.setBackgroundColor(0xFF000000);
        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setSelector(new ColorDrawable(listBGColor));
        listView.setBackgroundColor(listBGColor);
        // -1 for width and height is MATCH_PARENT, so the list fills the frame.
        fm.addView(listView, -1, -1);
        
        // The arrays are loaded before setContentView, so the adapter can use them once it is
        // attached.
        initRes();
		
        setImmerseAdjustEnable(true);
		setTabImmerseStyle(true);
		setContentView(fm);
		setStatusErrFullScreenEnabled(true);
		setTitleVisibility(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshDevInfo();
		refreshTitle();
		if (mMasterDevInfo != null) {
			checkStatus(0, mMasterDevInfo.handle, mMasterDevInfo);
		}
	}

	protected void refreshTitle() {
		// The tab title is set to the device name only when no group title was given.
		if (TextUtils.isEmpty(mGroupTitle)) {
			CbRfLightTabActivity.setLigthTabTitle(RFLightTabActivity.getRFLightName(this, mSlave));
		}
	}



	private class LightSceneAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return desc.length;
		}

		@Override
		public Object getItem(int position) {
			return desc[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LedeScenceActivity.ScenceListHolder holder=new LedeScenceActivity.ScenceListHolder(CbRFLightSceneActivity.this);
	    	holder.initContent(icColor[position],barColors[position], desc[position]);
	    	// Only the row whose position matches curSelectedItem is drawn as selected.
	    	if(curSelectedItem==position)
	    		holder.setSelected(true);
	    	else
	    		holder.setSelected(false);
	    	holder.setItemClickListener(new View.OnClickListener() {
	    		
				@Override
				public void onClick(View v) {
					// The command is sent first. The selection is then recorded and every row is
					// redrawn, which clears the old highlight.
					onSceneClick(position);
					curSelectedItem=position;
					mAdapter.notifyDataSetChanged();
				}
			});
	    	return holder.getRootView();
		}
		
	}
}
