/*
 * Screen that shows device details as InfoAdapter rows in a RecyclerView. onCreate reads the
 * handle from the extras, resolves a slave or a device object for it, builds groups through the
 * device type's setShowInfoContent, then sets the title and refreshes once. Each refresh clears
 * the ReflectCache, refreshes array groups and every child item from the device object and the
 * current stat info, and passes the groups to the adapter. While the screen is started, a handler
 * repeats the refresh every 5000 ms. If the stat info or the group list is missing, the screen
 * shows an error and finishes.
 */
package com.galmevo.common.showinfo;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.showinfo.info.InfoArrayGroupItem;
import com.galmevo.common.showinfo.info.InfoGroupItem;
import com.galmevo.common.showinfo.info.InfoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>用于{@link WuDev#setShowInfoContent(List)}显示详细设备信息的父页面</p>
 *
 */
public class ShowInfoActivity extends BaseActivity {
	private Slave slave;
	private DevInfo devInfo;
	/**
	 * Stays 0 when there are no extras. MyUtils.isObjHandle on this value chooses between slave
	 * and devInfo.
	 */
	private int handle;
	private List<InfoGroupItem> mListData;

    private InfoAdapter mInfoAdapter;
    private ReflectCache mCache;
    /* 设备信息展示 */
    private RecyclerView mRecyclerView;

    /**
     * u need Override this method in your subclass if there are subitems to show  
     */
    protected List<InfoGroupItem> initListData(){
        // The device type fills this list. If it stays empty, the only effect is a log line and an
        // empty screen.
        List<InfoGroupItem> items = new ArrayList<InfoGroupItem>();

        WuDev dev = ShareData.getDevTypeCallback()
                .getDevTypeClass(handle);
        if (dev != null){
            dev.setShowInfoContent(items);
        }

        if (items.size() == 0){
            Log.Activity.d("u need override Wudev.setShowInfoContent() first");
        }

        return items;
    }

    private Handler mHandler = new Handler();
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshData();

            // Reposts itself, so it keeps running every 5 s until onStop removes it.
            mHandler.postDelayed(this, 5000);
        }
    };

    private void refreshData(){
        SlaveStatInfo stat = CLib.clLookupSlaveStatInfo(handle);

        if (stat != null && mListData != null){
            // Cleared on each pass so values cached during one refresh are not reused in the next.
            mCache.clear();

            Object dev = null;
            // Uses whichever object onCreate resolved for this kind of handle. The lookup there
            // may have returned null.
            if (MyUtils.isObjHandle(handle)){
                dev = slave;
            }else {
                dev = devInfo;
            }

            for (InfoGroupItem gp : mListData){
                // An array group regenerates its subgroups first. The loop below still refreshes
                // the array group's own children.
                if (gp instanceof InfoArrayGroupItem){
                    /* 是数据组,需要根据数组数据生成相应的items */
                    ((InfoArrayGroupItem) gp).refreshData(dev, stat, mCache);
                }

                for (InfoItem item : gp.mChildrens){
                    item.refreshMsg(dev, stat, mCache);
                }
            }

            /* 更新数据 */
            mInfoAdapter.updateDatas(mListData);
        }else {
            // The same check applies to the first refresh from onCreate, so a handle without stat
            // info closes the screen immediately.
            AlertToast.showAlert(this, getString(R.string.common_err_getdata));
            finish();
        }
    }

    private void refreshTitle() {
        setTitle(WuDev.getWuDevName(handle, false));
    }

	@Override
	protected void initSubView(){
	    super.initSubView();
	    mInfoAdapter = new InfoAdapter();
	    mCache = new ReflectCache();
	    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
	    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
	    mRecyclerView.setLayoutManager(layoutManager);
	    mRecyclerView.setAdapter(mInfoAdapter);
	    // No change animations run, even though each periodic rebuild calls notifyDataSetChanged.
	    mRecyclerView.setItemAnimator(null);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null){
    		setImmerseAdjustEnable(extras.getBoolean("immerse", false));
    	}
        
        // initSubView dereferences mRecyclerView, so it must run after this assignment.
        mRecyclerView = new RecyclerView(this);
        setContentView(mRecyclerView);
        
        if (extras != null){
            handle = extras.getInt("handle", 0);
            setTitleVisibility(extras.getBoolean("ShowTitle", true));
        }
        
        if (MyUtils.isObjHandle(handle)){
        	slave = MyUtils.getSlaveBySlaveHandle(handle, false);
        }else{
        	devInfo = MyUtils.getDevByHandle(handle, false);
        }
        
        // handle and slave or devInfo are already set at this point, and both initListData and
        // refreshData depend on them.
        mListData = initListData();
        refreshTitle();
        refreshData();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onCreate has already refreshed once, so the first periodic refresh comes 5 s after
        // start.
        mHandler.postDelayed(mRefreshRunnable, 5000);
    }

    @Override
    protected void onStop() {
        // Stops the self-reposting loop while the screen is not visible; onStart starts it again.
        mHandler.removeCallbacks(mRefreshRunnable);

        super.onStop();
    }

}
