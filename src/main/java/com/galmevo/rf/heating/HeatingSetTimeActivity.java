/*
 * Shows the date and time kept by the heating valve found through the "handle" extra, lets the
 * user change them in wheel dialogs, and sends the result to the device. onCreate reads the handle
 * and creates the row list; each onResume calls refreshUI, which calls refreshData to look up the
 * device and copy its reported date into hValveDate, then rebuilds a date row and a time row.
 * Tapping a row opens the matching dialog, which edits hValveDate in place and updates that row's
 * text. The title OK button sends hValveDate through CLib.ClHeatingValveDateCtrl, and later
 * callback events close the screen or show a failure toast.
 */
package com.galmevo.rf.heating;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveDate;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HeatingSetTimeActivity extends  BaseActivity{

   
    /**
     * Rows shown by ParaItemAdapter, one Bundle per row built by setItemData; it is created in
     * onCreate and cleared and refilled by refreshUI.
     */
    private List<Bundle> datalist;
    private ListView listview;
    private ParaItemAdapter paraItemAdapter;
    private DevInfo devInfo = null;
    /**
     * Device handle from the "handle" intent extra; it stays 0 when the intent has no extras, and
     * it is used both for the lookup in refreshData and for the send in setDevTime.
     */
    private int handle;
    
    /**
     * Working copy of the device date and time, shared by refreshData, both dialogs and
     * setDevTime; it stays null until a status has been read, and setDevTime treats null as
     * offline.
     */
    HeatingValveDate hValveDate;
    
    /**
     * Bounds of the year wheel; YEAR_MIN is also the offset between a year and its wheel index, so
     * 2024 sits at index 123.
     */
    private static final int YEAR_MIN = 1901;
	private static final int YEAR_MAX = 2100;
    
    
    /**
     * Passes every event to the base class first, then handles three of them: event 4 runs
     * checkStatus with the current devInfo, event 1297 closes the screen and event 1298 shows the
     * common failure toast.
     */
    @Override
    protected void CallbackHandler(int event, int msg, int error) {
        Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, msg, error));
        super.CallbackHandler(event, msg, error);
        switch (event) {
        case 4:
            checkStatus(event, msg, devInfo);
            break;
        case 1297:
            finish();
            break;
        case 1298:
            AlertToast.showAlert(this, getString(R.string.common_fail));
            break;
        default:
            break;
        }
    }
    
    

    

    /**
     * Leaves handle unchanged when the intent carries no extras bundle.
     */
    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle");
        }
    }

  
    /**
     * 获取小时数据适配器
     */
    private StringWheelAdapter getHourAdapter() {
        ArrayList<String> hours = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            // %02d pads single digits, so 7 becomes "07"; the list holds 24 entries from "00" to
            // "23".
            hours.add(String.format("%02d", i));
        }
        return new StringWheelAdapter(hours, 0);
    }

    /**
     * 获取分钟数据适配器
     */
    private StringWheelAdapter getMinAdapter() {
        ArrayList<String> mins = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            // Same padding as the hour list, with 60 entries from "00" to "59".
            mins.add(String.format("%02d", i));
        }
        return new StringWheelAdapter(mins, 0);
    }

   

  

    /**
     * Attaches the adapter to the list view and adds the OK title button, which is the only place
     * in this screen that starts a send.
     */
    @Override
    protected void initSubView() {
        super.initSubView();
        listview = (ListView) findViewById(R.id.listview_para);
        paraItemAdapter = new ParaItemAdapter();
        listview.setAdapter(paraItemAdapter);
        subFindViewById(R.id.view_top).setVisibility(View.VISIBLE);
        addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDevTime();
            }
        });
    }

   

 
    
    /**
     * 刷新数据
     * 
     * @return 如果为true，则需刷新ui
     */
    private boolean refreshData() {
    	
        // Returns true only when hValveDate is non-null; an offline slave closes the screen and
        // returns false before any date is copied.
        boolean ret = false;
        Obj objHandle = UserManager.getObjByHandle(handle, isPhoneUser);
        if (objHandle != null && objHandle.dev_info != null) {
        	// Only a Slave carries the rfdev data used below, so any other object type leaves
        	// devInfo and hValveDate unchanged.
        	Slave slave = (objHandle instanceof Slave) ? (Slave) objHandle : null;
        	if(slave!=null){
        		devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
                // Offline devices cannot take a new date, so the toast is shown and the activity
                // finishes instead of showing stale values.
                if (devInfo != null && devInfo.is_online == false) {
                    // 设备已经离线
                    AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
                    this.finish();
                    return ret;
                }
        	}
        	
            
            if(slave!=null&&slave.rfdev!=null&&slave.rfdev.dev_priv_data!=null){
          
            	HeatingValue v=(HeatingValue)(slave.rfdev.dev_priv_data);
                
                if(v!=null&&v.stat!=null){
                	HeatingValveStat st=v.stat;
                	if(st!=null){
                		 // A new object is built on each refresh, so edits made in the dialogs but
                		 // not sent are replaced by the device's values when the screen resumes.
                		 hValveDate=new HeatingValveDate();
                		 hValveDate.year=st.year;
                		 hValveDate.month=st.month;
                		 hValveDate.day=st.day;
                		 hValveDate.hour=st.hour;
                		 hValveDate.minute=st.minute;
                		 
                		 // A status with year, month and day all zero is treated as "no date set",
                		 // and the phone's current date and time are used as the starting values
                		 // instead.
                		 if((hValveDate.year==0)&&(hValveDate.month==0)&&(hValveDate.day==0))
                   	     {
                   	    	 Calendar calendar = Calendar.getInstance();
                   	    	 hValveDate.year=(short) calendar.get(Calendar.YEAR);
                   	    	 // Calendar.MONTH counts from 0, so March comes back as 2 and is
                   	    	 // stored as 3 to match the device's 1-based month.
                   	    	 hValveDate.month=(byte) (calendar.get(Calendar.MONTH) + 1);
                   	    	 hValveDate.day=(byte) calendar.get(Calendar.DAY_OF_MONTH);
                   	    	 hValveDate.hour=(byte) calendar.get(Calendar.HOUR_OF_DAY);
                   	    	 hValveDate.minute=(byte) calendar.get(Calendar.MINUTE);
                   	     }
                	}
                
                }
                
            }
        }

        ret = (hValveDate != null);

        return ret;
    }

    /**
     * 刷新UI
     */
    private void refreshUI() {
    	 // The list is rebuilt only when refreshData has a date; otherwise the rows from the
    	 // previous refresh stay on screen.
    	 if(refreshData()){
		    	datalist.clear();
		    	// The row titles also act as keys: setBarOnclickListenre compares them with the
		    	// same string resources to decide which dialog to open. The date row shows the
		    	// extra section and a short divider, while the time row has no extra section and a
		    	// long divider.
		    	datalist.add(setItemData(getString(R.string.heating_dev_date), null,null, hValveDate.getDevData(),true, false,true, false));
		    	datalist.add(setItemData(getString(R.string.heating_time), null,null,hValveDate.getDevTime(),true, false, false,true));
		    	
	            if (paraItemAdapter != null) {
	                paraItemAdapter.notifyDataSetChanged();
	            }
         }
    }



    /**
     * 设置数据到设备
     */
    private void setDevTime() {
        // Nothing happens when the permission check fails; when it passes, a null hValveDate means
        // no status was ever read, so the offline toast is shown instead.
        if (PermissionManager.checkPermission(1901)) {
            if (null == hValveDate) {
                // 离线
                AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
                return;
            }
            
            // A return of 0 closes the screen; any other value keeps the screen open with the
            // current edits so the user can retry.
            int result = CLib.ClHeatingValveDateCtrl(handle, hValveDate);

            if (result == 0) {
                finish();
            } else {
                AlertToast.showAlert(this, getString(R.string.common_fail));
            }
        }
    }
   

    /**
     * Reads datalist directly, so callers must refill datalist and then call notifyDataSetChanged
     * to show new rows.
     */
    private class ParaItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ParaItemHodler hodler;
            // Recycled rows reuse their holder from the view tag, which is why every branch below
            // sets visibility both ways: a reused row would otherwise keep the previous row's
            // state.
            if (convertView != null) {
                hodler = (ParaItemHodler) convertView.getTag();
            } else {
                hodler = new ParaItemHodler(parent);
                convertView = hodler.itemRoot;
                convertView.setTag(hodler);
            }

            Bundle objs = datalist.get(position);

            if (objs.getBoolean("show_ext")) {
                hodler.itemExt.setVisibility(View.VISIBLE);
            } else {
                hodler.itemExt.setVisibility(View.GONE);
            }

            hodler.txvExtDesc.setText(objs.getString("ext_desc"));

            hodler.title.setText(objs.getString("title"));
            String strDesc = objs.getString("str_desc");
            // A null str_desc hides the description line; setItemData is called with null here for
            // both rows.
            if (strDesc != null) {
                hodler.extDesc.setVisibility(View.VISIBLE);
                hodler.extDesc.setText(strDesc);
            } else {
                hodler.extDesc.setVisibility(View.GONE);
            }
            hodler.ringhtSetValue.setText(objs.getString("right_set_value"));

            // The right icon and the checkbox are mutually exclusive; check_state is applied only
            // when the checkbox is shown.
            if (objs.getBoolean("show_right_ic")) {
                hodler.rightIc.setVisibility(View.VISIBLE);
                hodler.checkbox.setVisibility(View.GONE);
            } else {
                hodler.rightIc.setVisibility(View.GONE);
                hodler.checkbox.setVisibility(View.VISIBLE);
                hodler.checkbox.setChecked(objs.getBoolean("check_state"));
            }

            if (objs.getBoolean("show_view_long")) {
                hodler.viewBottomLong.setVisibility(View.VISIBLE);
                hodler.viewBottomShort.setVisibility(View.GONE);
            } else {
                hodler.viewBottomLong.setVisibility(View.GONE);
                hodler.viewBottomShort.setVisibility(View.VISIBLE);
            }
            // The listener is set again on every bind, so a recycled row always opens the dialog
            // for its current title.
            hodler.setBarOnclickListenre(objs.getString("title"));
            return convertView;
        }

    }

    /**
     * Holds the child views of one inflated row so getView does not search the layout again when
     * the row is reused.
     */
    private class ParaItemHodler {
        private View itemRoot;
        private RelativeLayout itemContent;
        private TextView title;
        private TextView ringhtSetValue;
        private ImageView rightIc;
        private CheckBox checkbox;
        private RelativeLayout itemExt;
        private TextView txvExtDesc;
        private TextView extDesc;
        private View viewBottomShort;
        private View viewBottomLong;

        public ParaItemHodler(ViewGroup parent) {
            itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_heating_setting, parent, false);
            itemContent = (RelativeLayout) subFindViewById(R.id.item_content, itemRoot);
            title = (TextView) subFindViewById(R.id.item_title, itemRoot);
            ringhtSetValue = (TextView) subFindViewById(R.id.item_set_value, itemRoot);
            rightIc = (ImageView) subFindViewById(R.id.item_right_ic, itemRoot);
            checkbox = (CheckBox) subFindViewById(R.id.item_checkbox, itemRoot);
            itemExt = (RelativeLayout) subFindViewById(R.id.item_ext_content, itemRoot);
            txvExtDesc = (TextView) subFindViewById(R.id.txv_ext_desc, itemRoot);
            extDesc = (TextView) subFindViewById(R.id.item_desc, itemRoot);
            viewBottomShort = subFindViewById(R.id.view_bottom_short, itemRoot);
            viewBottomLong = subFindViewById(R.id.view_bottom_long, itemRoot);
        }

        private void setBarOnclickListenre(final String strTitle) {
        	
            this.itemContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Titles that match neither string resource get a listener that does nothing;
                	// the TextView passed on is the one the dialog updates after confirmation.
                	if(strTitle.equals(getString(R.string.heating_dev_date))) 
                    {
                        showDateDialog(strTitle,ringhtSetValue);
                        
                    }else if (strTitle.equals(getString(R.string.heating_time))) 
                    {
                    	 showTimeDialog(strTitle,ringhtSetValue);
                    }
                    
                }
            });
        }
    }
    
    
    
    /**
     * Packs one row's display options under the keys that getView reads; null strings are stored
     * as they are and lead to a hidden or empty text view.
     */
    private Bundle setItemData(String title, String strDesc, 
    		String ext_desc,String set_value,boolean show_right_ic, boolean checkState,boolean show_ext,
    		boolean show_view_long) {

        Bundle userdata = new Bundle();
        userdata.putString("title", title);
        userdata.putString("str_desc", strDesc);
        userdata.putString("ext_desc", ext_desc);
        userdata.putString("right_set_value", set_value);
        userdata.putBoolean("show_right_ic", show_right_ic);
        userdata.putBoolean("check_state", checkState);
        userdata.putBoolean("show_ext", show_ext);
        userdata.putBoolean("show_view_long", show_view_long);
        
        return userdata;
    }
    
    /**
     * 显示滚轮系列的对话框
     */ 
    private void showDialog(CustomSlidDialog.WheelViewDialogAttach wheelViewDialogAttach,View.OnClickListener listener, String title) {
        UIHelper.showDefualtDialog(this, wheelViewDialogAttach, listener, title);
    }

    
    /**
     * 显示时间选择对话框
     */
    private void showTimeDialog(final String title,final TextView ringhtSetValue) {
    	   List<CustomWheelViewHelper.CustomWheelItem> datas = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
           // The wheel positions come straight from hValveDate's hour and minute, and onSure
           // parses values[0] as the hour and values[1] as the minute.
           datas.add(CustomWheelViewHelper.buildWheelItem().label(getString(R.string.timeformat_hour)).addDataSource(TimeUtils.getHourDescs()).wheelIndex(0).currentValue(hValveDate.hour));
           datas.add(CustomWheelViewHelper.buildWheelItem().label(getString(R.string.timeformat_min)).addDataSource(TimeUtils.getMinDescs()).wheelIndex(1).currentValue(hValveDate.minute));
      
           CustomWheelViewHelper.showCustomWheelDialog(this, title, datas, new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {

               @Override
               public void onSure(String... values) {
                   if (values != null && values.length == 3) {
                	   hValveDate.hour=(byte) LnkgCustomUtils.parseInt(values[0]);
                	   hValveDate.minute=(byte) LnkgCustomUtils.parseInt(values[1]);
                   	
                       ringhtSetValue.setText(hValveDate.getDevTime());
                   }
               }

          
           });
    }

    /**
     * 显示日期选择对话框
     */
    private void showDateDialog(final String title,final TextView ringhtSetValue) {
    	   List<CustomWheelViewHelper.CustomWheelItem> datas = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
           // The current values are given as wheel indices: year 2024 becomes 2024 - 1901 = 123,
           // and month 5 and day 9 become 4 and 8.
           datas.add(CustomWheelViewHelper.buildWheelItem().label(getString(R.string.date_year)).addDataSource(TimeUtils.getYearDescs(YEAR_MIN, YEAR_MAX)).wheelIndex(0).currentValue(hValveDate.year - YEAR_MIN));
           datas.add(CustomWheelViewHelper.buildWheelItem().label(getString(R.string.date_moth)).addDataSource(TimeUtils.getMonthDescs()).wheelIndex(1).currentValue(hValveDate.month - 1));
           // The day list depends on the year and month, so a date in February offers only the
           // days that month has in that year.
           datas.add(CustomWheelViewHelper.buildWheelItem().label(getString(R.string.date_day)).addDataSource(TimeUtils.getMonthDayDescs(hValveDate.year, hValveDate.month)).wheelIndex(2).currentValue(hValveDate.day - 1));
           CustomWheelViewHelper.showCustomWheelDialog(this, title, datas, new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {

               @Override
               public void onSure(String... values) {
                   if (values != null && values.length == 3) {
                	   // Each confirmed string is parsed back to a number and narrowed to the
                	   // field type, short for the year and byte for month and day.
                	   hValveDate.year = (short) LnkgCustomUtils.parseInt(values[0]);
                	   hValveDate.month = (byte) (LnkgCustomUtils.parseInt(values[1]));
                       hValveDate.day = (byte) LnkgCustomUtils.parseInt(values[2]);
                      
                       ringhtSetValue.setText(hValveDate.getDevData());
                       
                   }
               }

               @Override
               public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach attach, int wheelIndex, String currentValue,
                       int currentIndex) {
                   // When the year or month wheel stops, the day wheel (index 2) is rebuilt for
                   // the new month: wheel1 at 123 and wheel2 at 1 give 2024 and February.
                   if (wheelIndex == 0 || wheelIndex == 1) {
                       int year = attach.wheel1.getValue() + YEAR_MIN;
                       int month = attach.wheel2.getValue() + 1;
                       attach.notifyDataChanged(2, CustomWheelViewHelper.buildWheelItem().label(getString(R.string.date_day)).addDataSource(TimeUtils.getMonthDayDescs(year, month)));
                   }
               }
           });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handle must be read, and datalist created, before onResume runs refreshUI, which
        // clears and fills the list.
        getExtraData();
        datalist = new ArrayList<Bundle>();
        setContentView(R.layout.ele_adjust_activity);
        setTitleVisibility(true);
        setTitle(getString(R.string.heating_dev_time));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the device every time the screen comes to the front, so shown values track the
        // device rather than any unsent edits.
        refreshUI();
    }

}
