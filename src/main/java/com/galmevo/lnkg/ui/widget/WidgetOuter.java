/*
 * Home-screen widget provider that draws a paged grid of six shortcut slots from the
 * WidgetShellBean shared through WidgetHelper, and passes taps and broadcasts to the WidgetInner
 * service. Each clickable view gets a PendingIntent that starts WidgetInner with a "commad" extra:
 * a rule id to run, -100 to refresh, or 900 and 901 to turn pages. The custom update broadcast
 * handled in onReceive redraws all instances with initViewByData from the bean's current state.
 * onEnabled and onDisabled store the enabled flag and start or stop the service.
 */
package com.galmevo.lnkg.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.widget.data.WidgetHelper;
import com.galmevo.lnkg.ui.widget.data.WidgetShellBean;

public class WidgetOuter extends AppWidgetProvider {

	/**
	 * Fills the layout from the bean's current page; with no bean or fewer than six items, all six
	 * slots show their disabled views instead. The page is clamped in the bean itself, so the
	 * stored page changes too. Refresh and page buttons are bound in every case.
	 */
	private void initViewByData(RemoteViews views, Context context){
		WidgetShellBean newBean = WidgetHelper.getInstance().mShellInfo;
		if(newBean != null && newBean.mItemDatas != null && newBean.mItemDatas.length >= 6){
			// A page below 1 becomes 1 and one above mTotalPage becomes mTotalPage; for example,
			// page 4 of 3 becomes 3.
			if(newBean.mCurPage < 1){
				newBean.mCurPage = 1;
			}else if (newBean.mCurPage > newBean.mTotalPage) {
				newBean.mCurPage = newBean.mTotalPage;
			}
			// 第一个位置
			int index = (newBean.mCurPage - 1) * 6;
			// A slot is active only when its item exists and isValid is set; otherwise its
			// disabled view shows the same serial label and gets no click intent.
			if(newBean.mItemDatas[index] != null && newBean.mItemDatas[index].isValid){
				views.setViewVisibility(R.id.wdgt_shortcat_click_1_disable,View.GONE);
				views.setViewVisibility(R.id.wdgt_shortcat_click_1,View.VISIBLE);
				views.setTextViewText(R.id.wdgt_shortcat_name_a, newBean.mItemDatas[index].mRuleName);
				views.setTextViewText(R.id.wdgt_shortcat_enable_1_text, WidgetContact.mSerialNum[index]);
				Intent intent = new Intent(context, WidgetInner.class);
				intent.putExtra("commad", newBean.mItemDatas[index].mRuleId);
				// Request codes 1 to 6 differ per slot because PendingIntents that differ only in
				// extras count as equal; a shared code would let FLAG_UPDATE_CURRENT overwrite
				// every slot's rule id with the last one.
				PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.wdgt_shortcat_click_1, pendingIntent);
			}else {
				views.setViewVisibility(R.id.wdgt_shortcat_click_1,View.GONE);
				views.setViewVisibility(R.id.wdgt_shortcat_click_1_disable,View.VISIBLE);
				views.setTextViewText(R.id.wdgt_shortcat_disable_1_text, WidgetContact.mSerialNum[index]);
			}
			// 第二个位置
			index = (newBean.mCurPage - 1) * 6 + 1;
			if(newBean.mItemDatas[index] != null && newBean.mItemDatas[index].isValid){
				views.setViewVisibility(R.id.wdgt_shortcat_click_2_disable,View.GONE);
				views.setViewVisibility(R.id.wdgt_shortcat_click_2,View.VISIBLE);
				views.setTextViewText(R.id.wdgt_shortcat_name_b, newBean.mItemDatas[index].mRuleName);
				views.setTextViewText(R.id.wdgt_shortcat_enable_2_text, WidgetContact.mSerialNum[index]);
				Intent intent = new Intent(context, WidgetInner.class);
				intent.putExtra("commad", newBean.mItemDatas[index].mRuleId);
				PendingIntent pendingIntent = PendingIntent.getService(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.wdgt_shortcat_click_2, pendingIntent);
			}else {
				views.setViewVisibility(R.id.wdgt_shortcat_click_2,View.GONE);
				views.setViewVisibility(R.id.wdgt_shortcat_click_2_disable,View.VISIBLE);
				views.setTextViewText(R.id.wdgt_shortcat_disable_2_text, WidgetContact.mSerialNum[index]);
			}
			
			// 第三个位置
			index = (newBean.mCurPage - 1) * 6 + 2;
			if(newBean.mItemDatas[index] != null && newBean.mItemDatas[index].isValid){
				views.setViewVisibility(R.id.wdgt_shortcat_click_3_disable,View.GONE);
				views.setViewVisibility(R.id.wdgt_shortcat_click_3,View.VISIBLE);
				views.setTextViewText(R.id.wdgt_shortcat_name_c, newBean.mItemDatas[index].mRuleName);
				views.setTextViewText(R.id.wdgt_shortcat_enable_3_text, WidgetContact.mSerialNum[index]);
				Intent intent = new Intent(context, WidgetInner.class);
				intent.putExtra("commad", newBean.mItemDatas[index].mRuleId);
				PendingIntent pendingIntent = PendingIntent.getService(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.wdgt_shortcat_click_3, pendingIntent);
			}else {
				views.setViewVisibility(R.id.wdgt_shortcat_click_3,View.GONE);
				views.setViewVisibility(R.id.wdgt_shortcat_click_3_disable,View.VISIBLE);
				views.setTextViewText(R.id.wdgt_shortcat_disable_3_text, WidgetContact.mSerialNum[index]);
			}

			// 第四个位置
			index = (newBean.mCurPage - 1) * 6 + 3;
			if(newBean.mItemDatas[index] != null && newBean.mItemDatas[index].isValid){
				views.setViewVisibility(R.id.wdgt_shortcat_click_4_disable,View.GONE);
				views.setViewVisibility(R.id.wdgt_shortcat_click_4,View.VISIBLE);
				views.setTextViewText(R.id.wdgt_shortcat_name_d, newBean.mItemDatas[index].mRuleName);
				views.setTextViewText(R.id.wdgt_shortcat_enable_4_text, WidgetContact.mSerialNum[index]);
				Intent intent = new Intent(context, WidgetInner.class);
				intent.putExtra("commad", newBean.mItemDatas[index].mRuleId);
				PendingIntent pendingIntent = PendingIntent.getService(context, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.wdgt_shortcat_click_4, pendingIntent);
			}else {
				views.setViewVisibility(R.id.wdgt_shortcat_click_4,View.GONE);
				views.setViewVisibility(R.id.wdgt_shortcat_click_4_disable,View.VISIBLE);
				views.setTextViewText(R.id.wdgt_shortcat_disable_4_text, WidgetContact.mSerialNum[index]);
			}

			// 第五个位置
			index = (newBean.mCurPage - 1) * 6 + 4;
			if(newBean.mItemDatas[index] != null && newBean.mItemDatas[index].isValid){
				views.setViewVisibility(R.id.wdgt_shortcat_click_5_disable,View.GONE);
				views.setViewVisibility(R.id.wdgt_shortcat_click_5,View.VISIBLE);
				views.setTextViewText(R.id.wdgt_shortcat_name_e, newBean.mItemDatas[index].mRuleName);
				views.setTextViewText(R.id.wdgt_shortcat_enable_5_text, WidgetContact.mSerialNum[index]);
				Intent intent = new Intent(context, WidgetInner.class);
				intent.putExtra("commad", newBean.mItemDatas[index].mRuleId);
				PendingIntent pendingIntent = PendingIntent.getService(context, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.wdgt_shortcat_click_5, pendingIntent);
			}else {
				views.setViewVisibility(R.id.wdgt_shortcat_click_5,View.GONE);
				views.setViewVisibility(R.id.wdgt_shortcat_click_5_disable,View.VISIBLE);
				views.setTextViewText(R.id.wdgt_shortcat_disable_5_text, WidgetContact.mSerialNum[index]);
			}

			// 第六个位置
			index = (newBean.mCurPage - 1) * 6 + 5;
			if(newBean.mItemDatas[index] != null && newBean.mItemDatas[index].isValid){
				views.setViewVisibility(R.id.wdgt_shortcat_click_6_disable,View.GONE);
				views.setViewVisibility(R.id.wdgt_shortcat_click_6,View.VISIBLE);
				views.setTextViewText(R.id.wdgt_shortcat_name_f, newBean.mItemDatas[index].mRuleName);
				views.setTextViewText(R.id.wdgt_shortcat_enable_6_text, WidgetContact.mSerialNum[index]);
				Intent intent = new Intent(context, WidgetInner.class);
				intent.putExtra("commad", newBean.mItemDatas[index].mRuleId);
				PendingIntent pendingIntent = PendingIntent.getService(context, 6, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.wdgt_shortcat_click_6, pendingIntent);
			}else {
				views.setViewVisibility(R.id.wdgt_shortcat_click_6,View.GONE);
				views.setViewVisibility(R.id.wdgt_shortcat_click_6_disable,View.VISIBLE);
				views.setTextViewText(R.id.wdgt_shortcat_disable_6_text, WidgetContact.mSerialNum[index]);
			}
			
			// 单页  或者多页情况
			if(newBean.mTotalPage <= 1){
				views.setViewVisibility(R.id.wdgt_shortcat_sigle_page,View.VISIBLE);
				views.setViewVisibility(R.id.wdgt_shortcat_pages,View.GONE);
			}else {
				views.setViewVisibility(R.id.wdgt_shortcat_sigle_page,View.GONE);
				views.setViewVisibility(R.id.wdgt_shortcat_pages,View.VISIBLE);
				
				// On the last page the right arrow is disabled and the left enabled, since with
				// more than one page the last page cannot be page 1.
				if(newBean.mCurPage == newBean.mTotalPage){
					views.setViewVisibility(R.id.wdgt_shortcat_click_left_enable,View.VISIBLE);
					views.setViewVisibility(R.id.wdgt_shortcat_click_left_disable,View.GONE);
					views.setViewVisibility(R.id.wdgt_shortcat_click_right_enable,View.GONE);
					views.setViewVisibility(R.id.wdgt_shortcat_click_right_disable,View.VISIBLE);
				}else {
					// Any other page enables the right arrow and disables the left only on page 1;
					// page 2 of 3 enables both.
					if(newBean.mCurPage == 1){
						views.setViewVisibility(R.id.wdgt_shortcat_click_left_enable,View.GONE);
						views.setViewVisibility(R.id.wdgt_shortcat_click_left_disable,View.VISIBLE);
					}else {
						views.setViewVisibility(R.id.wdgt_shortcat_click_left_enable,View.VISIBLE);
						views.setViewVisibility(R.id.wdgt_shortcat_click_left_disable,View.GONE);
					}
					views.setViewVisibility(R.id.wdgt_shortcat_click_right_enable,View.VISIBLE);
					views.setViewVisibility(R.id.wdgt_shortcat_click_right_disable,View.GONE);
				}
				
			}
			
		}else
		{
			// 所有点击都为不可用
			views.setViewVisibility(R.id.wdgt_shortcat_click_1,View.GONE);
			// Only visibility is set here: no names, serial labels or slot click intents.
			views.setViewVisibility(R.id.wdgt_shortcat_click_1_disable,View.VISIBLE);
			views.setViewVisibility(R.id.wdgt_shortcat_click_2,View.GONE);
			views.setViewVisibility(R.id.wdgt_shortcat_click_2_disable,View.VISIBLE);
			views.setViewVisibility(R.id.wdgt_shortcat_click_3,View.GONE);
			views.setViewVisibility(R.id.wdgt_shortcat_click_3_disable,View.VISIBLE);
			views.setViewVisibility(R.id.wdgt_shortcat_click_4,View.GONE);
			views.setViewVisibility(R.id.wdgt_shortcat_click_4_disable,View.VISIBLE);
			views.setViewVisibility(R.id.wdgt_shortcat_click_5,View.GONE);
			views.setViewVisibility(R.id.wdgt_shortcat_click_5_disable,View.VISIBLE);
			views.setViewVisibility(R.id.wdgt_shortcat_click_6,View.GONE);
			views.setViewVisibility(R.id.wdgt_shortcat_click_6_disable,View.VISIBLE);
		}
		
		// 刷新按钮
		Intent intent = new Intent(context, WidgetInner.class);
		intent.putExtra("commad", -100);
		PendingIntent pendingIntent = PendingIntent.getService(context, 7, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.wdgt_shortcat_click_refresh, pendingIntent);
		// 上一页
		Intent intentDesc = new Intent(context, WidgetInner.class);
		intentDesc.putExtra("commad", 901);
		// 901 steps back and 900 forward; only the enabled arrow views receive intents.
		PendingIntent pendingIntentDesc = PendingIntent.getService(context, 8, intentDesc, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.wdgt_shortcat_click_left_enable, pendingIntentDesc);
		// 下一页
		Intent intentAdd = new Intent(context, WidgetInner.class);
		intentAdd.putExtra("commad", 900);
		PendingIntent pendingIntentAdd = PendingIntent.getService(context, 9, intentAdd, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.wdgt_shortcat_click_right_enable, pendingIntentAdd);
		
		// 单页面刷新按钮
		PendingIntent pendingIntentSingle = PendingIntent.getService(context, 7, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.wdgt_shortcat_sigle_refresh, pendingIntentSingle);
	}
	

	/**
	 * Draws one instance; the new RemoteViews replaces that widget's whole layout.
	 */
	private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

		// Construct the RemoteViews object
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lnkg_main_layout);
		initViewByData(views, context);
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	/**
	 * Runs when the last instance is removed: stores the disabled flag, then stops WidgetInner.
	 */
	@Override   
	public void onDisabled(Context context) {
			// 桌面小部件 delete 
		super.onDisabled(context);
		WidgetHelper.getInstance().saveWidgetEnable(false);
		context.stopService(new Intent(context, WidgetInner.class));
	}

	/**
	 * Runs when the first instance is placed: stores the enabled flag and asks WidgetHelper to
	 * start the service.
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		WidgetHelper.getInstance().saveWidgetEnable(true);
		WidgetHelper.getInstance().startService();
	}

	/*
	 * 接收小部件广播，更新界面
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Handles three custom actions before passing the intent to AppWidgetProvider, whose
		// onReceive dispatches the standard widget broadcasts to onUpdate, onEnabled and
		// onDisabled.
		String action = intent.getAction();
		
		// 接收数据更新
		if("android.fastrules.widgets.UPDATE".equals(action)){
			// Redraws every instance of this provider at once from the shared bean, using one
			// RemoteViews for all ids.
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName componentName =new ComponentName(context,WidgetOuter.class);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lnkg_main_layout);
			initViewByData(views, context);
			appWidgetManager.updateAppWidget(appWidgetIds, views);
		}else if ("android.fastrules.widgets.need.UPDATE".equals(action)) 
		{
			// 启动inner服务更新, 定向到自己包名下
			Intent innerIntent = new Intent(context, WidgetInner.class);
			// The explicit component already targets WidgetInner; setPackage also confines the
			// intent to this app.
			innerIntent.setPackage(context.getPackageName());
			innerIntent.putExtra("commad", -100);
			context.startService(innerIntent);
		}
		else if ("gwcd.com.ACTION_EXEC_NOTI_SCENE".equals(action)) 
		{
			// 获取Intent传递过来的sceneid
			int sceneId = intent.getIntExtra("scene_noti_rule_id", 0);
			// The scene's rule id travels in "commad" beside exec_noti_scene; a missing id arrives
			// as 0, and WidgetInner then skips its scene branch.
			int sceneHomeId = intent.getIntExtra("scene_home_id", 0);
			int sceneUserId = intent.getIntExtra("scene_user_id", 0);
			Intent innerIntent = new Intent(context, WidgetInner.class);
			innerIntent.setPackage(context.getPackageName());
			innerIntent.putExtra("exec_noti_scene", true);
			//是场景通知就将sceneId存储到commad字段中
			innerIntent.putExtra("commad", sceneId);
			innerIntent.putExtra("scene_home_id", sceneHomeId);
			innerIntent.putExtra("scene_user_id", sceneUserId);
			context.startService(innerIntent);
		}
		
		// Runs for every action, including the custom ones, which the base class does not handle.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
			// 更新
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Each id is drawn on its own, though every instance shows the same data and page.
		for(int appWidgetId : appWidgetIds){
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}
}
