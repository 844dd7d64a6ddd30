/*
 * Edits one day's heating schedule for the device found by the handle passed in the intent: two
 * heat/economy time pairs plus the three stored temperatures. onResume builds the temperature
 * scale and calls refreshData, which copies the device's values into hValveDate and dayPeriod and
 * keeps curPeriod pointing at the device's own period. refreshListDate turns dayPeriod into Bundle
 * rows for ParaItemAdapter. Tapping a row opens a two-wheel dialog whose onSure validates the
 * choice and shifts the later boundaries forward. The OK title button sends both settings to the
 * device, or to every handle in mGroupHandles.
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
import com.ixnezo.clib.HeatingValveDayPeriod;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.HeatingValveTemp;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

public class HeatingAutoSettingActivity extends BaseActivity
{

	private ListView listview;
	private ParaItemAdapter paraItemAdapter;
	/**
	 * One Bundle per list row; created in onCreate, rebuilt by refreshListDate and read by
	 * ParaItemAdapter.getView.
	 */
	private List<Bundle> datalist;
	private DevInfo devInfo=null; 
	/**
	 * position is the zero-based index into both the week_array title list and hv.day_period, and
	 * is sent to the device as position+1.
	 */
	private int handle,position;
	/**
	 * Working copy of the three temperatures in tenths of a degree; it stays null until
	 * refreshData finds a stat, and the OK button refuses to send while it is null.
	 */
	private HeatingValveTemp hValveDate;
	/**
	 * dayPeriod holds the edits; curPeriod is the device's own array element, not a copy, so
	 * onSure restores rejected fields from the device's values rather than from the last accepted
	 * edit.
	 */
	private HeatingValveDayPeriod dayPeriod,curPeriod;
	/**
	 * Allowed temperatures in degrees, in ascending order; getTempDescs and getHeatTempId both
	 * rely on this order so that wheel indexes line up.
	 */
	private float[] tempValues;
    
	/**
	 * The superclass handles the event first. Event 4 is passed to checkStatus with the current
	 * devInfo, 1297 closes the screen and 1298 shows a failure toast; all other events are ignored
	 * here.
	 */
	@Override
	protected void CallbackHandler(int event, int objHandle, int callbackHandle)
	{
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, objHandle, callbackHandle));
	    super.CallbackHandler(event, objHandle, callbackHandle);
	    switch(event)
	    {
	        case 4:		    	
	        	this.checkStatus(event, objHandle, devInfo);
	    		break;
	        case 1297:
	        	finish();
	        	break;
	        case 1298:
	        	AlertToast.showAlert(HeatingAutoSettingActivity.this, getString(R.string.common_fail));
	        break;
	    }
	}
    
    private void getExtraData()
    {
        Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, and both fields keep 0 when there are no
        // extras, so position then selects the first day.
        if(extras != null){
        	handle = extras.getInt("handle");
        	position = extras.getInt("position");
        }		
    }
    
    /**
     * The device stores tenths of a degree, so temp/10.0f is compared by exact float equality with
     * each scale entry; for example, 215 gives 21.5f. When nothing matches, index 0 is returned
     * and the wheel starts on the lowest temperature.
     */
    private int getHeatTempId(short temp){
    	int i = 0;
		for (; i < tempValues.length; i++) {
			if((temp/10.0f)==tempValues[i])
	    		return i;
		}
		return 0;
    }
    
    private StringWheelAdapter getHourAdapter()
    {
        ArrayList<String> hours = new ArrayList<String>();
        for(int i=0;i<24;i++)
            hours.add(String.format("%02d", i));
        return new StringWheelAdapter(hours, 0);
    }

    /**
     * Six entries, 00 to 50 in steps of ten. This is the index-times-ten layout that
     * showWhellDialog assumes when it sets the minute wheel to minutes/10.
     */
    private StringWheelAdapter getMinAdapter()
    {
        ArrayList<String> mins = new ArrayList<String>();
        for(int i=0;i<60;i+=10)
            mins.add(String.format("%02d", i));
            return new StringWheelAdapter(mins, 0);
    }
    
    
    private StringWheelAdapter getTempAdapter()
    {
        ArrayList<String> tempData = new ArrayList<String>();
        for(int i=0; i<tempValues.length; i++)
            tempData.add(MyUtils.getDisplayTemp(this, tempValues[i])+"");
        return new StringWheelAdapter(tempData, 0);
    }
    
    /**
     * Display strings in the same order as tempValues, so an index from getHeatTempId selects the
     * matching text. onSure parses the chosen string back and multiplies it by 10 to store it.
     */
    private ArrayList<String> getTempDescs(){
    	ArrayList<String> tempData = new ArrayList<String>();
        for(int i=0; i<tempValues.length; i++)
            tempData.add(MyUtils.getDisplayTemp(this, tempValues[i])+"");
        return tempData;
    }
    
    /**
     * The entry count is (MAX-MIN)/step + 1, which includes both ends; for example, a span of 30
     * with a step of 0.5 gives 61 entries. Each entry is computed from MIN directly, not by adding
     * steps one after another, and is passed through MyUtils.getFormat with 1.
     */
    private void initTempValue(){
		tempValues = new float[(int) ((HeatingValveStat.HEATING_TEMP_MAX-HeatingValveStat.HEATING_TEMP_MIN)/HeatingValveStat.HEATING_TEMP_STUP)+1];
		for (int i = 0; i < tempValues.length; i++) {
			tempValues[i] = MyUtils.getFormat(HeatingValveStat.HEATING_TEMP_MIN+i*HeatingValveStat.HEATING_TEMP_STUP, 1).floatValue();
		}
    }
    
    /**
     * Looks up the object and reads the temperatures and this day's period only when it is a Slave
     * whose rfdev private data is a HeatingValue. Both results are fresh objects, so edits leave
     * hv untouched until OK sends them. The fields are not cleared when a lookup fails, so the
     * method still returns true if copies from an earlier call exist.
     */
    private boolean refreshData()
    {
    	Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if(obj!=null && obj.dev_info!=null){
	        devInfo = obj.dev_info;
	        if(obj instanceof Slave){
				Slave slave = (Slave) obj;
				if (slave!=null && slave.rfdev!=null && slave.rfdev.dev_priv_data!=null) {
					HeatingValue hv = (HeatingValue) slave.rfdev.dev_priv_data;
					if(hv != null){
						HeatingValveStat stat = null;
						if(hv.stat != null)
							stat = hv.stat;
						if(stat!=null){
							hValveDate = new HeatingValveTemp();
							hValveDate.economy_temp = stat.economy_temp;
							hValveDate.heat_temp = stat.heat_temp;
							hValveDate.manual_temp = stat.manual_temp;
						}
						// If position is outside day_period, dayPeriod keeps its earlier value; on
						// the first load it stays null and refreshUI draws nothing.
						if(hv.day_period!=null && hv.day_period.length>position){
							dayPeriod = new HeatingValveDayPeriod();
							curPeriod = hv.day_period[position];
							dayPeriod.hh1 = curPeriod.hh1;
							dayPeriod.hm1 = curPeriod.hm1;
							dayPeriod.eh1 = curPeriod.eh1;
							dayPeriod.em1 = curPeriod.em1;
							dayPeriod.hh2 = curPeriod.hh2;
							dayPeriod.hm2 = curPeriod.hm2;
							dayPeriod.eh2 = curPeriod.eh2;
							dayPeriod.em2 = curPeriod.em2;
						}
						
					}
				}
			}
        }

        return hValveDate != null && dayPeriod != null;
    }
    
    /**
     * Builds four rows in a fixed order: group 1 heat, group 1 economy, group 2 heat, group 2
     * economy. Their titles are the keys that showWhellDialog and onSure compare by string
     * equality, so a row title must be built exactly as it is built there. Heat rows show the
     * extra header area, and economy rows get the long bottom divider.
     */
    private void refreshListDate()
    {
    	datalist.clear();
		datalist.add(setItemData(getString(R.string.heating_group1)+getString(R.string.heating_hot_temp), null, getString(R.string.heating_time_desc), dayPeriod.getHotTimePeriod1Desc(true), 
				true, false, true, false, true));
		datalist.add(setItemData(getString(R.string.heating_group1)+getString(R.string.heating_economic_temp), null, null, dayPeriod.getEconomicTimePeriod1Desc(true), 
				true, false, false,true,true));
		datalist.add(setItemData(getString(R.string.heating_group2)+getString(R.string.heating_hot_temp), null, null, dayPeriod.getHotTimePeriod2Desc(true), 
				true, false, true, false, true));
		datalist.add(setItemData(getString(R.string.heating_group2)+getString(R.string.heating_economic_temp), null, null, dayPeriod.getEconomicTimePeriod2Desc(true), 
				true, false, false,true,true));

		// The fifth row is added only when the group 2 economy end is not 23:59. Its show_content
		// is false, so its clickable content area is hidden and it only shows the trailing heat
		// period text.
		if(dayPeriod.eh2!=23 || dayPeriod.em2!=59){
			String lastTime = getString(R.string.heating_last_time)+dayPeriod.getHotTimePeriod3Desc(true);
			datalist.add(setItemData(null, null, "\n"+lastTime+getString(R.string.heating_hot_temp), null, 
							false, false, true, false,false));
		}
		// paraItemAdapter is created in initSubView, so it may not exist yet when this runs.
		if(paraItemAdapter!=null)
			paraItemAdapter.notifyDataSetChanged();
    }
    
    private void refreshUI(){
    	if(refreshData()){
    		refreshListDate();
    	}
    }
    
    /**
     * Packs one row under the keys that getView reads back; null strings are allowed. A null
     * str_desc hides the description view.
     */
    private Bundle setItemData(String title, String str_desc, String ext_desc, String right_set_value, 
    		boolean show_right_ic, boolean check_state, boolean show_ext, boolean show_view_long, boolean show_content){
    	Bundle bd = new Bundle();
    	bd.putString("title", title);
    	bd.putString("str_desc", str_desc);
    	bd.putString("ext_desc", ext_desc);
    	bd.putString("right_set_value", right_set_value);
    	bd.putBoolean("show_right_ic", show_right_ic);
    	bd.putBoolean("check_state", check_state);
    	bd.putBoolean("show_ext", show_ext);
    	bd.putBoolean("show_view_long", show_view_long);
    	bd.putBoolean("show_content", show_content);
    	return bd;
    }
    
	/**
	 * Holds the views of one inflated row. It is stored as the row's tag so a recycled row skips
	 * inflating and the lookups.
	 */
	private class ParaItemHodler {
		private View itemRoot;
		private RelativeLayout itemContent;
		private TextView title,ringhtSetValue,extDesc;
		private ImageView rightIc;
		private CheckBox checkbox;
		private RelativeLayout itemExt;
		private TextView txvExtDesc;
		private View viewBottomShort,viewBottomLong;
		
		public ParaItemHodler(ViewGroup parent){
			// Inflating with the parent but attachToRoot false gives the row the list's layout
			// params without adding it to the list; the ListView adds it itself.
			itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_heating_setting, parent, false);
			itemContent = (RelativeLayout) subFindViewById(R.id.item_content, itemRoot);
			title= (TextView) subFindViewById(R.id.item_title, itemRoot);
			ringhtSetValue= (TextView) subFindViewById(R.id.item_set_value, itemRoot);
			rightIc = (ImageView) subFindViewById(R.id.item_right_ic, itemRoot);
			checkbox= (CheckBox) subFindViewById(R.id.item_checkbox, itemRoot);
			itemExt = (RelativeLayout) subFindViewById(R.id.item_ext_content, itemRoot);
			txvExtDesc= (TextView) subFindViewById(R.id.txv_ext_desc, itemRoot);
			extDesc= (TextView) subFindViewById(R.id.item_desc, itemRoot);
			viewBottomShort= subFindViewById(R.id.view_bottom_short, itemRoot);
			viewBottomLong= subFindViewById(R.id.view_bottom_long, itemRoot);
		}
		
		/**
		 * Called on every getView, so a recycled row's click listener always opens the dialog for
		 * the title it currently shows. The dialog writes its result into this holder's value
		 * view.
		 */
		private void setBarOnclickListenre(final String title){
			itemContent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showWhellDialog(title,ringhtSetValue);
				}
			});
		}
	}
	
	private class ParaItemAdapter extends BaseAdapter{
		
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
		
		/**
		 * Every visibility is set in both directions so a recycled row does not keep the state of
		 * the row it showed before.
		 */
		@Override
		public View getView(int position_, View convertView, ViewGroup parent) {
			ParaItemHodler paraItemHodler = null;

			if(convertView!=null){
				paraItemHodler = (ParaItemHodler) convertView.getTag();
			}else{
				paraItemHodler = new ParaItemHodler(parent);
				convertView = paraItemHodler.itemRoot;
				convertView.setTag(paraItemHodler);
			}
			
			Bundle info = datalist.get(position_);
			
			if(info.getBoolean("show_content")){
				paraItemHodler.itemContent.setVisibility(View.VISIBLE);
			}else{
				paraItemHodler.itemContent.setVisibility(View.GONE);
			}
			
			if(info.getBoolean("show_ext")){
				paraItemHodler.itemExt.setVisibility(View.VISIBLE);
			}else{
				paraItemHodler.itemExt.setVisibility(View.GONE);
			}
			paraItemHodler.txvExtDesc.setText(info.getString("ext_desc"));
			
			paraItemHodler.title.setText(info.getString("title"));
			String strDesc = info.getString("str_desc");
			if (strDesc!=null) {
				paraItemHodler.extDesc.setVisibility(View.VISIBLE);
				paraItemHodler.extDesc.setText(strDesc);
			} else {
				paraItemHodler.extDesc.setVisibility(View.GONE);
			}
			
			paraItemHodler.ringhtSetValue.setText(info.getString("right_set_value"));
			
			// The arrow icon and the checkbox are exclusive; check_state is applied only when the
			// checkbox is shown.
			if(info.getBoolean("show_right_ic")){
				paraItemHodler.rightIc.setVisibility(View.VISIBLE);
				paraItemHodler.checkbox.setVisibility(View.GONE);
			}else{
				paraItemHodler.rightIc.setVisibility(View.GONE);
				paraItemHodler.checkbox.setVisibility(View.VISIBLE);
				paraItemHodler.checkbox.setChecked(info.getBoolean("check_state"));
			}
			
			if(info.getBoolean("show_view_long")){
				paraItemHodler.viewBottomLong.setVisibility(View.VISIBLE);
				paraItemHodler.viewBottomShort.setVisibility(View.GONE);
			}else{
				paraItemHodler.viewBottomLong.setVisibility(View.GONE);
				paraItemHodler.viewBottomShort.setVisibility(View.VISIBLE);
			}
			paraItemHodler.setBarOnclickListenre(info.getString("title"));
			return convertView;
		}
		
	}
    
	 /**
	  * Attaches the adapter and adds the OK button that sends the edited settings.
	  */
	 @Override
	protected void initSubView(){
		 super.initSubView();
		 
		 listview = (ListView) findViewById(R.id.listview_para);
		 paraItemAdapter = new ParaItemAdapter();
		 listview.setAdapter(paraItemAdapter);
		 subFindViewById(R.id.view_top).setVisibility(View.VISIBLE);
		 addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {
			 @SuppressWarnings("boxing")
			 @Override
			public void onClick(View v) {
				// Both copies exist only after a successful refreshData, so this covers a device
				// that was never loaded.
				if(hValveDate==null || dayPeriod==null){
					AlertToast.showAlert(HeatingAutoSettingActivity.this, getString(R.string.sys_dev_offline));
					return;
				}
				// For a group, each handle gets the temperatures first, and the period only if
				// that call returned 0. The screen closes after the loop whatever the return codes
				// were.
				if (!MyUtils.isArrayEmpty(mGroupHandles)) {
					for (int dev_handle:mGroupHandles) {
						if(CLib.ClHeatingValveTempCtrl(dev_handle,hValveDate)==0)
							CLib.ClHeatingValvePeriodCtrl(dev_handle, (byte)(position+1), dayPeriod.hh1, dayPeriod.hm1, dayPeriod.eh1, dayPeriod.em1, dayPeriod.hh2, dayPeriod.hm2, dayPeriod.eh2, dayPeriod.em2);
					}
					finish();
				} else {
					// The && short-circuits, so the period is sent only after the temperatures
					// succeed. A nonzero result from either call keeps the screen open with a
					// failure toast.
					if (CLib.ClHeatingValveTempCtrl(handle,hValveDate)==0
							&& CLib.ClHeatingValvePeriodCtrl(handle, (byte)(position+1), dayPeriod.hh1, dayPeriod.hm1, dayPeriod.eh1, dayPeriod.em1, dayPeriod.hh2, dayPeriod.hm2, dayPeriod.eh2, dayPeriod.em2)==0) {
						finish();
					} else {
						AlertToast.showAlert(HeatingAutoSettingActivity.this, getString(R.string.common_fail));
					}
				}
			}
		});
	}
	
	 /**
	  * getExtraData has to run before setTitle because position selects the day name; position
	  * must be a valid week_array index, or the lookup throws.
	  */
	 @Override
	 protected void onCreate(Bundle savedInstanceState){
		 super.onCreate(savedInstanceState);
		 getExtraData();
		 datalist = new ArrayList<Bundle>();
		 setContentView(R.layout.ele_adjust_activity);
		 setTitleVisibility(true);
		 setTitle(getResources().getStringArray(R.array.week_array)[position]);
	 }
	 
	 /**
	  * The scale and device data are reloaded on every resume, so edits not yet sent are replaced
	  * with the device's current values.
	  */
	 @Override
	protected void onResume() {
		super.onResume();
		initTempValue();
		refreshUI();
	}
	 
	private void showDialog(CustomSlidDialog.WheelViewDialogAttach t,View.OnClickListener listener,String title){
		UIHelper.showDefualtDialog(this,t,listener,title);
	}
	 
	/**
	 * The row title selects the mode. The temperature-set title puts heat and economy temperatures
	 * on the two wheels; any other title puts hour and minute on them, and the dialog title gets
	 * the timing suffix appended.
	 */
	@SuppressWarnings("boxing")
	private void showWhellDialog(final String title,final TextView ringhtSetValue){
		String tips = "";
		CustomWheelViewHelper.CustomWheelItem cwi1 = CustomWheelViewHelper.buildWheelItem();
		CustomWheelViewHelper.CustomWheelItem cwi2 = CustomWheelViewHelper.buildWheelItem();
		String finalTitle = title;
		if (title.equals(getString(R.string.heating_temp_set))) {
			cwi1.addDataSource(getTempDescs()).label(MyUtils.getTempUintString(HeatingAutoSettingActivity.this)).currentValue(getHeatTempId(hValveDate.heat_temp));
			cwi2.addDataSource(getTempDescs()).label(MyUtils.getTempUintString(HeatingAutoSettingActivity.this)).currentValue(getHeatTempId(hValveDate.economy_temp));
		} else {
			finalTitle += getString(R.string.heating_timing);
			cwi1.addDataSource(TimeUtils.getHourDescs()).label(getString(R.string.timeformat_hour));
			cwi2.addDataSource(TimeUtils.getMinDescs()).label(getString(R.string.timeformat_min));
			if (title.equals(getString(R.string.heating_group1)+getString(R.string.heating_hot_temp))) {
				// The tip shows the previous boundary: 00:00 for the first heat start, and
				// otherwise the time that ends the preceding segment. replaceAll replaces every
				// "@" in the template.
				tips = getString(R.string.heating_dialog_time_tip).replaceAll("@", "00:00");
				// The minute wheel index is minutes/10; for example, 07:30 sets the hour wheel to
				// 7 and the minute wheel to 3.
				cwi1.currentValue(dayPeriod.hh1);
				cwi2.currentValue(dayPeriod.hm1/10);
			} else if (title.equals(getString(R.string.heating_group1)+getString(R.string.heating_economic_temp))) {
				tips = getString(R.string.heating_dialog_time_tip).replaceAll("@", dayPeriod.getHotTime1());
				cwi1.currentValue(dayPeriod.eh1);
				cwi2.currentValue(dayPeriod.em1/10);
			} else if (title.equals(getString(R.string.heating_group2)+getString(R.string.heating_hot_temp))) {
				tips = getString(R.string.heating_dialog_time_tip).replaceAll("@", dayPeriod.getEconomicTime1());
				cwi1.currentValue(dayPeriod.hh2);
				cwi2.currentValue(dayPeriod.hm2/10);
			} else if (title.equals(getString(R.string.heating_group2)+getString(R.string.heating_economic_temp))) {
				tips = getString(R.string.heating_dialog_time_tip).replaceAll("@", dayPeriod.getHotTime2());
				cwi1.currentValue(dayPeriod.eh2);
				cwi2.currentValue(dayPeriod.em2/10);
			}
		}
		List<CustomWheelViewHelper.CustomWheelItem> cwis = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		cwis.add(cwi1);
		cwis.add(cwi2);
		
		CustomWheelViewHelper.showCustomWheelDialog(this, finalTitle, tips, cwis, new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {

			@Override
			public void onSure(String... values) {
				// Runs only when exactly three values come back; only the first two are read.
				if(values!=null && values.length==3){
					if (title.equals(getString(R.string.heating_temp_set))) {
						LnkgCustomUtils.parseFloat(values[0]);
						// The parsed display value is stored in tenths; for example, "21.5"
						// becomes 215.
						hValveDate.heat_temp = (short) (LnkgCustomUtils.parseFloat(values[0])*10);
						hValveDate.economy_temp = (short) (LnkgCustomUtils.parseFloat(values[1])*10);
						ringhtSetValue.setText(hValveDate.getHotEconTempDesc(HeatingAutoSettingActivity.this));
					} else if (title.equals(getString(R.string.heating_group1)+getString(R.string.heating_hot_temp))) {
						// Wheel strings are parsed as floats and narrowed to byte, which holds
						// hours 0 to 23 and minutes 0 to 50.
						dayPeriod.hh1 = (byte) LnkgCustomUtils.parseFloat(values[0]);
						dayPeriod.hm1 = (byte) LnkgCustomUtils.parseFloat(values[1]);
						// The first heat start must be after midnight; 00:00 gives 0 minutes, so
						// the fields are restored from curPeriod and the method returns without
						// redrawing.
						if((dayPeriod.hh1*60+dayPeriod.hm1)<=0){
							AlertToast.showAlert(HeatingAutoSettingActivity.this, getString(R.string.heating_end_time_tip));
							dayPeriod.hh1 = curPeriod.hh1;
							dayPeriod.hm1 = curPeriod.hm1;
							return;
						}else{
							ringhtSetValue.setText(dayPeriod.getHotTimePeriod1Desc(true));
						}
						
					} else if (title.equals(getString(R.string.heating_group1)+getString(R.string.heating_economic_temp))) {
						dayPeriod.eh1 = (byte) LnkgCustomUtils.parseFloat(values[0]);
						dayPeriod.em1 = (byte) LnkgCustomUtils.parseFloat(values[1]);
						// Each boundary must be strictly later than the one before it, compared in
						// minutes since midnight. For example, with a heat start of 06:00 (360),
						// an economy time of 05:50 (350) is rejected.
						if((dayPeriod.eh1*60+dayPeriod.em1)<=(dayPeriod.hh1*60+dayPeriod.hm1)){
							AlertToast.showAlert(HeatingAutoSettingActivity.this, getString(R.string.heating_end_time_tip));
							dayPeriod.eh1 = curPeriod.eh1;
							dayPeriod.em1 = curPeriod.em1;
							return;
						}else{
							ringhtSetValue.setText(dayPeriod.getEconomicTimePeriod1Desc(true));
						}
						
					} else if (title.equals(getString(R.string.heating_group2)+getString(R.string.heating_hot_temp))) {
						dayPeriod.hh2 = (byte) LnkgCustomUtils.parseFloat(values[0]);
						dayPeriod.hm2 = (byte) LnkgCustomUtils.parseFloat(values[1]);
						if((dayPeriod.hh2*60+dayPeriod.hm2)<=(dayPeriod.eh1*60+dayPeriod.em1)){
							AlertToast.showAlert(HeatingAutoSettingActivity.this, getString(R.string.heating_end_time_tip));
							dayPeriod.hh2 = curPeriod.hh2;
							dayPeriod.hm2 = curPeriod.hm2;
							return;
						}else{
							ringhtSetValue.setText(dayPeriod.getHotTimePeriod2Desc(true));
						}
					} else if (title.equals(getString(R.string.heating_group2)+getString(R.string.heating_economic_temp))) {
						dayPeriod.eh2 = (byte) LnkgCustomUtils.parseFloat(values[0]);
						dayPeriod.em2 = (byte) LnkgCustomUtils.parseFloat(values[1]);
						if((dayPeriod.eh2*60+dayPeriod.em2)<=(dayPeriod.hh2*60+dayPeriod.hm2)){
							AlertToast.showAlert(HeatingAutoSettingActivity.this, getString(R.string.heating_end_time_tip));
							dayPeriod.eh2 = curPeriod.eh2;
							dayPeriod.em2 = curPeriod.em2;
							return;
						}else{
							ringhtSetValue.setText(dayPeriod.getEconomicTimePeriod2Desc(true));
						}
					}
					
					// Keep the periods in ascending order, each at least 10 minutes after the previous one
					if((dayPeriod.hh1*60+dayPeriod.hm1)<=0)
						dayPeriod.hm1 = 10;
					
					// The edit was accepted, so every later boundary that is now out of order is
					// pushed to ten minutes after its predecessor. For example, a heat start of
					// 08:50 gives 60 minutes, which rolls over to 09:00. Any result with an hour
					// of 23 or more is clamped to 23:50, so 23:10 also becomes 23:50.
					if((dayPeriod.eh1*60+dayPeriod.em1)<=(dayPeriod.hh1*60+dayPeriod.hm1)){
						dayPeriod.eh1 = dayPeriod.hh1;
						dayPeriod.em1 = (byte) (dayPeriod.hm1+10);
						if(dayPeriod.em1>50){
							dayPeriod.em1 = 0;
							dayPeriod.eh1++;
						}
						if(dayPeriod.eh1>=23){
							dayPeriod.eh1 = 23;
							dayPeriod.em1 = 50;
						}
					}
					
					// The same push for the group 2 heat start, measured from the group 1 economy
					// time. This cascade only moves later boundaries forward, never earlier ones
					// back.
					if((dayPeriod.hh2*60+dayPeriod.hm2)<=(dayPeriod.eh1*60+dayPeriod.em1)){
						dayPeriod.hh2 = dayPeriod.eh1;
						dayPeriod.hm2 = (byte) (dayPeriod.em1+10);
						if(dayPeriod.hm2>50){
							dayPeriod.hm2 = 0;
							dayPeriod.hh2++;
						}
						if(dayPeriod.hh2>=23){
							dayPeriod.hh2 = 23;
							dayPeriod.hm2 = 50;
						}
					}
					
					// The same push for the group 2 economy time, measured from the group 2 heat
					// start. This can give a value that is no longer 23:59, and refreshListDate
					// then shows the fifth row.
					if((dayPeriod.eh2*60+dayPeriod.em2)<=(dayPeriod.hh2*60+dayPeriod.hm2)){
						dayPeriod.eh2 = dayPeriod.hh2;
						dayPeriod.em2 = (byte) (dayPeriod.hm2+10);
						if(dayPeriod.em2>50){
							dayPeriod.em2 = 0;
							dayPeriod.eh2++;
						}
						if(dayPeriod.eh2>=23){
							dayPeriod.eh2 = 23;
							dayPeriod.em2 = 50;
						}
					}
					// Rebuilds every row from dayPeriod, so texts changed by the push show up, not
					// just the row that was tapped.
					refreshListDate();
				}
				
			}
		});
	}
    
}
