/*
 * Shows the history records of one slave device as a timeline grouped by calendar day, with a
 * fixed header showing the date of the group currently at the top of the list. onCreate reads the
 * slave handle from the intent and resolves the device and its scene panel; if the panel data is
 * not valid it finishes, otherwise initRes creates the formatters and lists before the layout is
 * set. Device callbacks drive HistoryRecordAgent: one message starts a query, another pulls
 * results, and refreshHistory rebuilds groupData and childData from the agent's histories. The
 * adapter reads those two parallel lists directly, so they must only be changed together and
 * followed by notifyDataSetChanged.
 */
package com.galmevo.rf.chengpu;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.devtype.RFCpRemoterDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.history.HistoryRecordAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChengpuHistoryActivity extends BaseActivity {
	/**
	 * Slave handle taken from the "handle" extra; it keys every HistoryRecordAgent call and the
	 * device lookup, and stays 0 when the intent has no extras.
	 */
	private int handle;
    private CpScenePanel mCpScenePanel;
    private List<RfCommHistoryItem> mHistoryList;
    private WuDev mWuDev;
    protected DevInfo dev;
    private TextView tvHeadDay;
    private TextView tvHeadMouth;
    private TextView tvHeadWeek;
    private TextView tvHeadYear;
    private ImageView ivToTop;
    private ExpandableListView listview;
    private ListItemAdapter listAdapter;
    private SimpleDateFormat child_sdf;
    private SimpleDateFormat group_sdf_d;
    private SimpleDateFormat group_sdf_ym;
    /**
     * One timestamp per day group, taken from the first kept record of that group; index i matches
     * childData index i.
     */
    private List<Integer> groupData;
    /**
     * Records of each day group, parallel to groupData; it can hold one extra empty list when
     * every record was filtered out.
     */
    private List<List<RfCommHistoryItem>> childData;
    /**
     * Flat list position of the first visible row, recorded on every scroll and read when
     * scrolling stops or after a refresh.
     */
    private int lastVisibleItemPosition = 0;
    
	@Override
	protected void CallbackHandler(int msg_id, int flag, int obj_handler) {
		super.CallbackHandler(msg_id, flag, obj_handler);
		
		// Messages 1, 2, 3, 4 and 11 re-resolve the device and hand it to checkStatus; 1285 starts
		// a history query, 1286 pulls its results, 1298 shows a failure toast.
		switch (msg_id) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 11:
            refreashDevInfo();
            checkStatus(msg_id, flag, dev);
            break;
        case 1285:
        {
            HistoryRecordAgent.getInstance().startQueryHistory(handle);
            break;
        }
        case 1286:{
        	// The list is rebuilt only when the agent reports that it obtained data for this
        	// handle.
        	if(HistoryRecordAgent.getInstance().obtainHisFromSDK(handle)){
        		
            	refreshHistory();
        	}
            break;
            
        }
        case 1298:
        	AlertToast.showAlert(this, getString(R.string.common_fail));
        	
            break;
        default:
            break;
        }
	}
	
	private void getExtraData()
    {
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
        	handle = bundle.getInt("handle");
        }
    }
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		// When finish is called from onCreate, Android goes straight to onDestroy, so onResume,
		// which needs the lists from initRes, is not reached for an invalid device.
		if(!refreashDevInfo()){
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}else{
			// initRes runs before setContentView so the formatters and lists exist before any
			// refresh or adapter call can use them.
			initRes();
			setContentView(R.layout.page_gatelock_hisrec);
			setDefaultHead();
			
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the page's leave flag; a true result triggers a rebuild of the list from the
		// agent's histories.
		if(HistoryRecordAgent.getInstance().setLeaveHistoryPage(handle, false)){
			refreshHistory();
		}
		refreashDevInfo();
		checkStatus(0, handle, dev);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sets the leave flag for this handle again while the page is not in the foreground.
		HistoryRecordAgent.getInstance().setLeaveHistoryPage(handle, true);
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		setTitleVisibility(false);
		tvHeadDay=(TextView) subFindViewById(R.id.hr_headtv_day);
		tvHeadMouth=(TextView) subFindViewById(R.id.hr_headtv_mouth);
		tvHeadWeek=(TextView) subFindViewById(R.id.hr_headtv_week);
		tvHeadYear=(TextView) subFindViewById(R.id.hr_headtv_year);
		ivToTop=(ImageView) subFindViewById(R.id.iv_to_top);
		listview=(ExpandableListView) subFindViewById(R.id.hr_list);
		listAdapter = new ListItemAdapter();
		listview.setAdapter(listAdapter);
        // With no group indicator and a group click listener that consumes every click, groups
        // cannot be collapsed by the user and stay as expanded in refreshHistory.
        listview.setGroupIndicator(null);
        listview.setDivider(null);
		setBtnOnClick();
		setListTouchClick();
		ImageView ivIcon = (ImageView) subFindViewById(R.id.imgv_his_empty_icon);
        // Tints the empty-state icon with the resource colour, keeping only the icon's alpha
        // shape.
        ivIcon.setColorFilter(getResources().getColor(R.color.white_10),PorterDuff.Mode.SRC_IN);
	}
	
	private void setBtnOnClick(){
		ivToTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Jumps to the first row and resets the header to the first group, matching what
				// changeHeadView(0) computes for position 0.
				listview.setSelection(0);
				changeHeadView(0);
				ivToTop.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	private void setListTouchClick(){
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                return true;
            }
        });
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Both checks run in order, so when the first row is visible the button ends
					// up GONE even if a later row is also visible.
					if(listview.getLastVisiblePosition()>0){
						ivToTop.setVisibility(View.VISIBLE);
					}
					if(listview.getFirstVisiblePosition()==0){
						ivToTop.setVisibility(View.GONE);
					}
					// The header is only recomputed when scrolling stops, using the position last
					// stored by onScroll.
					changeHeadView(lastVisibleItemPosition);
					break;
				default:
					break;
				}
			}
			@Override 
		    public void onScroll(AbsListView view, int firstVisibleItem,  
		            int visibleItemCount, int totalItemCount) {  
		        lastVisibleItemPosition = firstVisibleItem;
		        
		    }
		});
	}
	
	/**
	 * Builds an outline badge: 15dp rounded corners, a 1dp stroke in the given colour and a fully
	 * transparent fill.
	 */
	private Drawable buildRectangleDrawable(int color){
	    GradientDrawable drawable = new GradientDrawable();
	    drawable.setShape(GradientDrawable.RECTANGLE);
	    drawable.setCornerRadius(MyUtils.dip2px(getApplicationContext(), 15));
	    drawable.setStroke(MyUtils.dip2px(getApplicationContext(), 1), color);
	    int bgColor = Color.parseColor("#00000000");
	    drawable.setColor(bgColor);
	    return drawable;
	}
	
	private void setDefaultHead(){
    	// Seconds since the epoch, so the header shows today's date until history data moves it.
    	int now=(int)(System.currentTimeMillis()/1000);
    	String day=Timer.getTime(now, "dd");
		String month=Timer.getTime(now, "MM");
		String year=Timer.getTime(now, "yyyy"+getString(R.string.rf_ds_year_none));
		String week=Timer.getTime(now, "E");
		tvHeadDay.setText(day);
		tvHeadMouth.setText(month);
		tvHeadYear.setText(year);
		tvHeadWeek.setText(week);
    }
    
    /**
     * Maps a flat row position to a day group: count holds the flat position of the last child of
     * the current group, growing by that group's children plus its header row. Example with groups
     * of 3 and 2 records: count starts at 3, so position 3 stays in group 0; position 4 exceeds 3,
     * count becomes 6 and index 1. Positions past the end stay on the last group.
     */
    private void changeHeadView(int firstItemIndex){
    	if(groupData.size()!=0){
    		// Safe only while groupData is non-empty, since addHistoryGroupInfo always adds at
    		// least one child list alongside the first group.
    		int count=childData.get(0).size();
    		int index=0;
    		for(int i=0;i<groupData.size();i++){
        		if(firstItemIndex<=count){
        			break;
        		}else if(i+1<childData.size()){
        			count+=childData.get(i+1).size()+1;//数据长度加head的长度
        			index++;
        		}
        	}
    		String day=Timer.getTime(groupData.get(index), "dd");
    		String month=Timer.getTime(groupData.get(index), "MM");
    		String year=Timer.getTime(groupData.get(index), "yyyy"+getString(R.string.rf_ds_year_none));
    		String week=Timer.getTime(groupData.get(index), "E");
    		tvHeadDay.setText(day);
    		tvHeadMouth.setText(month);
    		tvHeadYear.setText(year);
    		tvHeadWeek.setText(week);
    	}
    }

	/**
     * 格式化历史数据
     */
    private void addHistoryGroupInfo() 
    {
    	// Splits mHistoryList into runs of consecutive records that share a yyyyMMdd day; a day
    	// that reappears after another day starts a new group, so days A, A, B, A give groups of
    	// 2, 1 and 1. It appends to groupData and childData, so callers must clear them first as
    	// refreshHistory does.
    	String currTime_d="";
    	List<RfCommHistoryItem> childList=new ArrayList<RfCommHistoryItem>();
        for (RfCommHistoryItem dev : mHistoryList) {
        	if(dev.timestamp==0){
				//过滤时间戳为0的历史记录
				continue;
			}
        	if(!ChengpuTab.isValidHisInfo(dev)){
        		//过滤无效的历史记录
        		continue;
        	}
        	String myTime=getDateType(dev.timestamp);
        	// The first kept record opens the first group; the equality check below then adds it
        	// as that group's first child.
        	if(currTime_d.equals("")){
        		currTime_d=myTime;
        		groupData.add(dev.timestamp);
        	}
        	if(currTime_d.equals(myTime)){
        		childList.add(dev);
        	}else{
        		currTime_d=myTime;
        		groupData.add(dev.timestamp);
        		childData.add(childList);
        		childList=new ArrayList<RfCommHistoryItem>();
        		childList.add(dev);
        	}
        }
        // Closes the last run; if every record was skipped this adds one empty list while
        // groupData stays empty.
        childData.add(childList);
    }
    
    private String getDateType(int timestamp){
    	// Every negative timestamp maps to the same key, so consecutive negative records fall into
    	// one group.
    	if(timestamp<0){
    		return "00";
    	}else{
    		return Timer.getTime(timestamp, "yyyyMMdd");
    	}
    }
	
	protected String getItemTime(int time){
    	// Long.valueOf widens before multiplying, so seconds such as 1,700,000,000 times 1000 do
    	// not overflow an int.
    	Date date = new Date(Long.valueOf(time) * 1000);
    	return child_sdf.format(date);
	}
    
    /**
     * Expandable adapter over groupData and childData; getChild returns nothing, so views read the
     * lists directly.
     */
    public class ListItemAdapter extends BaseExpandableListAdapter
    {

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent)
        {
            OperChildItemHodler hodler = null;

            if (convertView != null) {
                hodler = (OperChildItemHodler) convertView.getTag();
            } else {
                hodler = new OperChildItemHodler(parent);
                convertView = hodler.view;
                convertView.setTag(hodler);
            }
            // The timeline connectors are hidden at the ends: both for a single record overall,
            // the top one for the very first record and the bottom one for the last record of the
            // last group.
            if(1 == groupData.size() && !childData.isEmpty() && childData.get(0).size() == 1){
                hodler.iconTop.setVisibility(View.INVISIBLE);
                hodler.iconBottom.setVisibility(View.INVISIBLE);
            }else if(0 == groupPosition && 0 == childPosition){
                //第一个item
                hodler.iconTop.setVisibility(View.INVISIBLE);
                hodler.iconBottom.setVisibility(View.VISIBLE);
            }else if((groupPosition == groupData.size()-1) && !childData.isEmpty() && (childPosition == childData.get(groupPosition).size()-1)){
                //最后一个item
                hodler.iconTop.setVisibility(View.VISIBLE);
                hodler.iconBottom.setVisibility(View.INVISIBLE);
            }else{
                //中间
                hodler.iconTop.setVisibility(View.VISIBLE);
                hodler.iconBottom.setVisibility(View.VISIBLE);
            }
            // getItemUiData always returns a new object, so the block below always runs; for an
            // unlisted type the title and description stay unset and drawColor stays 0, a fully
            // transparent stroke.
            final RfCommHistoryItem history_item = childData.get(groupPosition).get(childPosition);
            /****根据不同的模式，数据，类型获取不同的信息来显示******/
            HistoryUiData huid = getItemUiData(history_item);
            if(null != huid){
                hodler.rlbg.setBackgroundDrawable(buildRectangleDrawable(huid.drawColor));
                hodler.tvItemTitle.setText(huid.title);
                hodler.tvItemDes.setText(huid.desc);
                hodler.tvItemTime.setText(getItemTime(history_item.timestamp));
            }
            
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            // Reads childData directly, so groupData and childData must stay the same length for
            // every visible group.
            return childData.get(groupPosition).size();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return false;
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return groupData.get(groupPosition);
        }

        @Override
        public int getGroupCount()
        {
            return groupData.size();
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent)
        {
        	OperGroupItemHodler hodler = null;

            if (convertView != null) {
                hodler = (OperGroupItemHodler) convertView.getTag();
            } else {
                hodler = new OperGroupItemHodler(parent);
                convertView = hodler.view;
                convertView.setTag(hodler);
            }
            // The first group's date row is hidden; its day is shown by the fixed header filled by
            // changeHeadView.
            if(groupPosition==0){
            	hodler.liview.setVisibility(View.GONE);
            }else{
            	hodler.liview.setVisibility(View.VISIBLE);
	            // Same seconds-to-milliseconds widening as getItemTime.
	            Date date = new Date(Long.valueOf(groupData.get(groupPosition)) * 1000);
	            String day=group_sdf_d.format(date);
	    		String ym=group_sdf_ym.format(date);
	    		hodler.tvdItemDay.setText(day);
	    		hodler.tvdItemYm.setText(ym);
            }
            
            return convertView;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }
        
        @Override
        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
            // The empty-state view is looked up in the activity on every change and shown only
            // when there are no day groups.
            View v = findViewById(R.id.lil_no_history);
            if (null == v)
            {
                Log.Activity.e("page_gatelock_hisrec.xml can not find view id=lil_no_history");
            }
            else
            {
                if (getGroupCount() == 0)
                {
                    v.setVisibility(View.VISIBLE);
                }
                else
                {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /**
     * Display values for one record: title, description and outline colour.
     */
    class HistoryUiData{
        String title;
        String desc;
        int drawColor;
    }
    
    /**
     * Chooses text and colour by record type: types 4, 0 and 5 name the key from item.value, type
     * 3 reports battery state from value 0 or non-zero, and other types leave the fields unset.
     */
    protected HistoryUiData getItemUiData(RfCommHistoryItem item){
        HistoryUiData huid = new HistoryUiData();
        StringBuffer sb = new StringBuffer();
        switch (item.type)
        {
            case 4:
                huid.drawColor = Color.parseColor("#51ff5c");
                huid.title = getString(R.string.rf_hm_his_edit_title);
                sb.append(getString(R.string.rf_hm_his_edit_desp));
                // Non-Chinese languages get a space between the description and the key name.
                if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
                {
                    sb.append(" ");
                }
                // item.value counts keys from 1, so value 2 reads key_conf[1].
                sb.append(getKeyName(item.value - 1));
                huid.desc = sb.toString();
                break;
            case 0:
                huid.drawColor = Color.parseColor("#4243ff");
                huid.title = getString(R.string.rf_hm_his_exe_title);
                sb.append(getString(R.string.rf_hm_his_exe_desp));
                if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
                {
                    sb.append(" ");
                }
                sb.append(getKeyName(item.value - 1));
                huid.desc = sb.toString();
                break;
            case 5:
                huid.drawColor = Color.parseColor("#fe6ee4");
                huid.title = getString(R.string.rf_hm_his_rename_title);
                sb.append(getString(R.string.rf_hm_his_rename_desp));
                if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
                {
                    sb.append(" ");
                }
                sb.append(getKeyName(item.value - 1));
                huid.desc = sb.toString();
                break;
            case 3:
                
                if(item.value == 0/*battery normal*/)
                {
                    huid.drawColor = Color.parseColor("#FFFF00");
                    huid.title = getString(R.string.guard_title_normal_power);
                    huid.desc = getString(R.string.guard_desp_normal_power);
                }
                else
                {
                    huid.drawColor = Color.parseColor("#FB8996");
                    huid.title = getString(R.string.guard_title_low_power);
                    huid.desc = getString(R.string.guard_desp_low_power);
                }
                break;
            default:
            	break;
        }
        return huid;
    }
    
    /**
     * Uses the configured key name at pos when present and non-empty; otherwise the generic key
     * label, followed by pos + 1 only when that number is within key_num. Example: pos 2 with no
     * name and key_num 4 gives the label followed by 3.
     */
    private String getKeyName(int pos){
        String name = "";
        if (mCpScenePanel != null && mCpScenePanel.key_conf != null
                && pos >= 0 && mCpScenePanel.key_conf.length > pos
                && mCpScenePanel.key_conf[pos] != null
                && !TextUtils.isEmpty(mCpScenePanel.key_conf[pos].name)) {
            name = mCpScenePanel.key_conf[pos].name;
        } else {
            int id = pos + 1;
            name = getString(R.string.rf_hm_his_key);
            if (mCpScenePanel != null && id <= mCpScenePanel.key_num) {
                name += (id);
            }
        }

        return name;
    }
    
    /**
     * Holds the views of one group row; the inflated view is tagged with its holder so recycled
     * rows skip the lookups.
     */
    private class OperGroupItemHodler
    {
    	private TextView tvdItemDay;
    	private TextView tvdItemYm;
    	private View liview;
        private View view;
        
        public OperGroupItemHodler(ViewGroup viewGroup)
        {
            super();
            // Inflated with the parent for layout parameters but not attached, since the adapter
            // returns the view to the list.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.liststyle_gatelock_record_item_group, viewGroup, false);
            liview = subFindViewById(R.id.hr_ditem_li,view);
            tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day,view);
            tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym,view);
        }
    }
    
    /**
     * Holds the views of one record row, including the top and bottom timeline connectors.
     */
    private class OperChildItemHodler
    {
        private View iconTop;
        private View iconBottom;
        private TextView tvItemTitle;
        private TextView tvItemDes;
        private TextView tvItemTime;
        private View rlbg;
        private View view;
        
        public OperChildItemHodler(ViewGroup viewGroup)
        {
            super();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.liststyle_gatelock_record_item_child, viewGroup, false);
            iconTop = subFindViewById(R.id.hr_item_topline,view);
            iconBottom = subFindViewById(R.id.hr_item_bottomline,view);
            rlbg = subFindViewById(R.id.hr_title_rl,view);
            tvItemTitle = (TextView) subFindViewById(R.id.hr_item_title,view);
            tvItemDes = (TextView) subFindViewById(R.id.hr_item_dsp,view);
            tvItemTime = (TextView) subFindViewById(R.id.hr_item_time,view);
        }
    }
    /**
     * 刷新设备信息
     * @return	设备数据有效时返回true，否则返回false
     */
    private boolean refreashDevInfo()
    {
        // Keeps the last dev when the slave is missing but clears the panel, so the method then
        // returns false. If the slave exists but its private data is not a CpScenePanel, the
        // previous panel is kept.
        Obj item = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (item != null && item.dev_info != null) {

            dev = item.dev_info;
            // The found object is cast to Slave without a type check.
            final Slave slave = (Slave) item;
            getWudev(slave);
            if (slave.rfdev.dev_priv_data instanceof CpScenePanel) {
                mCpScenePanel = (CpScenePanel) slave.rfdev.dev_priv_data;
                // Panel names are restored only when the resolved device type class is an
                // RFCpRemoterDev.
                if (null != mWuDev && mWuDev instanceof RFCpRemoterDev) {
                    RFCpRemoterDev cpDev = (RFCpRemoterDev) mWuDev;
                    cpDev.restoreServerName(slave.sn, mCpScenePanel);
                }
            }
        } else {
            mCpScenePanel = null;
        }
        return mCpScenePanel != null && mCpScenePanel.isDataValid();
    }
    
    private void getWudev(Slave slaveObj)
    {
        // The device type class is resolved once; later calls keep the first result.
        if ((null != slaveObj) && (null == mWuDev))
        {
            mWuDev = ShareData.getDevTypeCallback().getDevTypeClass(slaveObj.dev_type, slaveObj.ext_type);
        }
    }
    
    /**
     * Requires initRes to have run; all three lists are cleared together so the parallel group and
     * child indices stay aligned.
     */
    private void refreshHistory(){
		mHistoryList.clear();
		groupData.clear();
		childData.clear();
		mHistoryList.addAll(HistoryRecordAgent.getInstance().getAllHistories(handle));
		addHistoryGroupInfo();
		if(listAdapter!=null){
			listAdapter.notifyDataSetChanged();
			// Every group is expanded, since group clicks are consumed and nothing else expands
			// them.
			for(int i=0;!groupData.isEmpty()&&i<groupData.size();i++){
	            listview.expandGroup(i);
	        }
		}
    	// Recomputes the header for the stored scroll position against the new groups.
    	changeHeadView(lastVisibleItemPosition);
	}
	
	/**
	 * Formatters use the default locale; the year-month pattern comes from a string resource so it
	 * can differ by language.
	 */
	private void initRes(){
		child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
		group_sdf_ym = new SimpleDateFormat(getString(R.string.rf_ds_year_month), Locale.getDefault());
		mHistoryList = new ArrayList<RfCommHistoryItem>();
		groupData = new ArrayList<Integer>();
		childData = new ArrayList<List<RfCommHistoryItem>>();
	}

}
