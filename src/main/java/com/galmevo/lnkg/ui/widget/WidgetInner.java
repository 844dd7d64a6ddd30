/*
 * Started service that carries out home-screen widget actions. The "commad" extra of each start
 * intent selects one action, which runs through the WidgetHelper singleton: -100 refreshes widget
 * data, 900 and 901 turn the page, and any other value, or a notification-scene request, plays
 * sound 1 and runs that rule or scene. While alive it holds a dispatcher registration for events
 * 1700 to 1799.
 */
package com.galmevo.lnkg.ui.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.lnkg.ui.widget.data.WidgetHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

/**
 * 服务负责执行针操作
 *
 */
public class WidgetInner extends Service implements KitEventHandler {

	/**
	 * Binding always throws, so the service is only used through startService.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}	

	@Override
	public void onCreate() {
		super.onCreate();
		// 注册规则相关事件 (1700 ~ 1799)
		ShareData.sKitEventDispatcher.registerEvent(this, 0, 1700, 1799);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the event range registered in onCreate.
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Stays -100, the refresh command, only when the intent is null; a non-null intent without
		// the extra yields 0.
		int ruleId = -100;
		if(intent != null){
			ruleId = intent.getIntExtra("commad", 0);
		}
		// 判断是否为通知栏场景通知
		boolean isNotiScene = false;
		if (intent != null) {
			isNotiScene = intent.getBooleanExtra("exec_noti_scene", false);
		}
		CommSoundHelper soundHelper = CommSoundHelper.getInstance();
		Log.Tools.d("lllyyy WidgetInner mRuleId="+ruleId);
		// A scene request whose rule id is 0 skips this branch and, since 0 matches no command,
		// ends in the final branch.
		if (isNotiScene && ruleId != 0) {
			soundHelper.playSound(1);
			int sceneParentId = intent.getIntExtra("scene_home_id", 0);
			int sceneChildId = intent.getIntExtra("scene_user_id", 0);
			WidgetHelper.getInstance().execNotiScene(sceneChildId, sceneParentId, ruleId);
		} else if (ruleId == -100) {
			// 刷新小部件数据
			WidgetHelper.getInstance().queryWidgetData();
		} else if(ruleId == 900){
			// 下一页
			WidgetHelper.getInstance().addPage();
		} else if(ruleId == 901){
			// 上一页
			WidgetHelper.getInstance().descPage();
		} else {
			soundHelper.playSound(1);
			WidgetHelper.getInstance().excuteWidget(ruleId);	
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onKitEventReceived(int what, int arg1, int arg2) {
	}
}
