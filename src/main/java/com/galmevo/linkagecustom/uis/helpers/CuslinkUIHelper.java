/*
 * Static helpers for the custom linkage screens. One opens the period page with a rule id, a
 * period item id and an add flag packed into a Bundle. The other two build lists of wheel columns
 * and pass them to CustomWheelViewHelper.showCustomWheelDialog. The delay dialog splits a stored
 * delay in seconds into hour, minute and second columns, bounded by the rule's range and step; the
 * timer dialog splits a minute count into hour and minute columns. The chosen values come back
 * only through the listener passed in.
 */
package com.galmevo.linkagecustom.uis.helpers;

import android.os.Bundle;

import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.CustomWheelViewHelper.CustomWheelItem;
import com.ixnezo.common.CustomWheelViewHelper.OnCustomWheelDialogListener;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.SetPeriodTimeNewActivity;
import com.galmevo.linkagecustom.uis.uiDatas.CommonData;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义联动UI辅助类
 */
public class CuslinkUIHelper {
	
	/**
	 * 进入时间段设置项
	 * @param activity
	 * @param rule_id 
	 * @param period_item_id
	 * @param is_add 是否添加时间段
	 */
	public static void gotoPeriodNewPage(BaseActivity activity, long rule_id, long period_item_id, boolean is_add){
		
		// The three extras use the shared CommonData keys, so the period page can look them up by
		// the same constants.
		Bundle bundle = new Bundle();
		bundle.putLong(CommonData.CUSTOM_LINK_CONFIG_RULE_ID, rule_id);
		bundle.putLong(CommonData.CUSTOM_LINK_CONFIG_RULE_PERIOD_ID, period_item_id);
		bundle.putBoolean(CommonData.CUSTOM_PERIOD_IS_ADD, is_add);
		
		UIHelper.showPage(activity, SetPeriodTimeNewActivity.class, bundle);
	}
	
	/**
	 * 显示延时设置项
	 * @param activity
	 * @param title
	 * @param rule_id
	 * @param rule_item_id
	 * @param rule_data
	 * @param listener
	 */
	public static void showDelaySelecDialog(BaseActivity activity, boolean from_config, String title, long rule_id,long rule_item_id, LnkgCustomRuleDeviceItemExport rule_data, OnCustomWheelDialogListener listener){
		// A null rule_data shows no dialog, and the listener is never called.
		if(rule_data != null){
			// delay is split as seconds: for 3725 the wheels start at hour 1 (3725/3600), minute 2
			// (3725/60 = 62, 62 % 60 = 2) and second 5.
			int cur_time = rule_data.delay;
			List<CustomWheelItem> weeks = new ArrayList<CustomWheelItem>();
			CustomWheelItem hour_wheel = CustomWheelViewHelper.buildWheelItem().
					 label(activity.getString(R.string.timeformat_hour)).addDataSource(TimeUtils.getHourStrings(
							 rule_data.rangMin, rule_data.rangMax, rule_data.rangStep)).
					 wheelIndex(0).
					 currentValue(cur_time / 3600);
			
			CustomWheelItem min_wheel = CustomWheelViewHelper.buildWheelItem().
					 label(activity.getString(R.string.timeformat_min)).addDataSource(TimeUtils.getMinStrings(
							 rule_data.rangMin, rule_data.rangMax, rule_data.rangStep)).
					 wheelIndex(1).
					 currentValue(cur_time / 60 % 60);
			
			CustomWheelItem sec_wheel = CustomWheelViewHelper.buildWheelItem().
					label(activity.getString(R.string.timeformat_second)).addDataSource(TimeUtils.getSecStrings(
							rule_data.rangMin, rule_data.rangMax, rule_data.rangStep)).
							wheelIndex(2).
							currentValue(cur_time % 60);
			
			// A column is added only when its data source is not empty, so the dialog can show
			// fewer than three columns while each keeps its fixed wheelIndex.
			if(!LnkgCustomUtils.isEmpty(hour_wheel.dataSource)){
				weeks.add(hour_wheel);
			}
			if(!LnkgCustomUtils.isEmpty(min_wheel.dataSource)){
				weeks.add(min_wheel);
			}
			if(!LnkgCustomUtils.isEmpty(sec_wheel.dataSource)){
				// The check uses the whole delay, so hour and minute stay at 0 and only the
				// seconds wheel moves.
				if(cur_time == 0){
					sec_wheel.currentValue(1);//如果是0秒  强制设置成1秒
				}
				weeks.add(sec_wheel);
			}
			CustomWheelViewHelper.showCustomWheelDialog(activity, title, weeks, listener);
		}
	}
	
	/**
	 * 显示相对定时时间选择界面
	 * @param activity
	 * @param relative_time 相对定时时间(分钟)
	 * @param title
	 * @param listener
	 */
	public static void showTimerDialog(BaseActivity activity, int relative_time, String title, OnCustomWheelDialogListener listener){
		// relative_time 135 gives hour 2 (135/60) and minute 15 (135 % 60); an empty hour or
		// minute source drops that column.
		List<CustomWheelItem> items = new ArrayList<CustomWheelItem>();
		
		CustomWheelItem hour_wheel = CustomWheelViewHelper.buildWheelItem().
				 label(activity.getString(R.string.timeformat_hour)).addDataSource(TimeUtils.getHourDescs()).
				 wheelIndex(0).
				 currentValue(relative_time / 60);
		
		CustomWheelItem min_wheel = CustomWheelViewHelper.buildWheelItem().
				 label(activity.getString(R.string.timeformat_min)).addDataSource(TimeUtils.getMinDescs()).
				 wheelIndex(1).
				 currentValue(relative_time % 60) ;
		
		if(!LnkgCustomUtils.isEmpty(hour_wheel.dataSource)){
			items.add(hour_wheel);
		}
		if(!LnkgCustomUtils.isEmpty(min_wheel.dataSource)){
			items.add(min_wheel);
		}
		CustomWheelViewHelper.showCustomWheelDialog(activity, title, items, listener);
	}
	
}
