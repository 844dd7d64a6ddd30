/*
 * Application subclass that sets up process-wide state at startup. onCreate publishes this
 * instance and the application context through static fields, and then returns early in any
 * process whose name differs from the package name. Only the main process goes on to install crash
 * handling and analytics, create the database, load device info, set the device type and language,
 * set up optional linkage data, preload sounds on a background thread and start the CLib service.
 * Other classes reach the app through getInstance, getAppContext and the isAppActive flag.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;
import android.view.WindowManager;

import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuJiaTypeHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.CrashHandler;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.PraisePopupHelper;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.logger.LoggerConfig;
import com.ixnezo.utils.widget.WidgetService;
import com.galmevo.airplug.service.GlobalServiceManager;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.linkage.datas.LinkageCache;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.List;
import java.util.Locale;

public class CLibApplication extends MultiDexApplication {

	private boolean isAppActive;
	private Intent widget_intent;
	protected CrashHandler crashHandle;

	/**
	 * Both statics are assigned in onCreate; until then getAppContext returns null.
	 */
	private static CLibApplication instance;
	private static Context ctx;
	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
	
	public static Context getAppContext() {
		return ctx;
	}

	public static CLibApplication getInstance() {
		if (instance == null) {
			instance = new CLibApplication();
		}
		return instance;
	}

	/**
	 * Returns true only when a running process has this process's pid and is named exactly like
	 * the package, which means the main app process.
	 */
	private boolean isAppStarted() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
		String pkgName = getPackageName();
		int pid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfos) {
			if (appProcess.pid == pid && pkgName.equals(appProcess.processName)) {
				return true;
			}
		}
		return false;
	}
	
	public static void setAppContext(Context mAppContext) {
		ctx = mAppContext;
	}

	/**
	 * Falls back in order: the saved language, then the system locale, then "pl" when
	 * airplug_apptype is "polska", otherwise "en". For example, if the saved language is
	 * unsupported, the system language is unsupported and the apptype is "polska", the result is
	 * "pl".
	 */
	private void setAppLanguage()
	{
		Config config = Config.getInstance(this);
		String lang = config.getLanguage();
		LanguageManager langMgr = LanguageManager.getInstance();
		if(!langMgr.isSupportLanguage(lang))
		{
			lang = Locale.getDefault().getLanguage();
			if(!langMgr.isSupportLanguage(lang))
			{
				if(config.airplug_apptype.equals("polska")){
					lang = "pl";
				}
				else
					lang = "en";
			}
		}
		config.switchLanguage(lang, this.getBaseContext());

	}
	
	/**
	 * Protected hook that a subclass can override to install a different type helper; onCreate
	 * calls it just before setAppLanguage.
	 */
	protected void OnSetAppDevType()
	{
		ShareData.setDevTypeCallback(new WuJiaTypeHelper());
	}
	
	public WindowManager.LayoutParams getWindowParams() {
		return windowParams;
	}
	
	public boolean getisAppActive() 
	{
        return this.isAppActive;
    }
	
	public void onConfigurationChanged(Configuration newConfig) {
	         super.onConfigurationChanged(newConfig);
	         Activity activity = ActivityManagement.getInstance().currentActivity();
	         // Only the current activity has its language reapplied, and only when it is a
	         // BaseActivity.
	         if (activity != null && activity instanceof BaseActivity) {
	        	 ((BaseActivity)activity).setSuperLanguage();
	         }
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ctx = getApplicationContext();
		// the kit's helpers and views that P2 shares with P1 read the context from the kit
		com.galmevo.wukit.ShareData.setAppContext(ctx);

		LoggerConfig.initLogger(MyUtils.isApkDebugable(this));

		String currentProcess = CLibService.getRunningProcessName(this);//通过进程名获取当前启动的是app程序还是服务进程    
		String curPackageName = getPackageName();
		Log.Activity.i("init Clib Application, curProcess:" + currentProcess + " ,curPackageName = "+curPackageName);
		// onCreate also runs in every other process of the app. Returning here skips the rest, so
		// in those processes isAppActive stays false and widget_intent stays null.
		if(!curPackageName.equals(currentProcess)){
			Log.Activity.i("this is daemon process!");
			return;
		}

		isAppActive = true; //app is active
		widget_intent = new Intent(getApplicationContext(), WidgetService.class);
		System.out.println("----------------------------------------------------------");
		System.out.println("--------本程序由示范软件工作室开发--------------");
		System.out.println("准备启动程序..");

		System.out.println("启动程序崩溃转储信息...");
		// The crash handler is installed before the later startup steps, so those steps run with
		// it in place.
		crashHandle = CrashHandler.getInstance();
		crashHandle.init(getApplicationContext());

		UserAnalysisAgent.init(CLibApplication.this);

		System.out.println("数据库准备...");
		SQLiteHelper.getInstance().create_main_db(this);
		//加载配置信息
		System.out.println("配置文件转换处理...");
		System.out.println("初始化手机环境信息...");
		SystemInfo.getInstance().initConstantInfo(this);
		//设置应用类型
		System.out.println("配置程序信息...");
		OnSetAppDevType();
		setAppLanguage();
		System.out.println("启动 Clib 服务...");
		if(Config.getInstance(this).is_support_linkage)
		{
			// linkage app type
			Config.getInstance(this).clib_app_type = 7;
			LinkageManager.getInstance();
			LinkageCache.getInstance(this).init();
		}

		// The preload runs off the main thread so it does not hold up startup; it uses the static
		// ctx, which was already assigned above.
		new Thread() {
			public void run() {
				System.out.println("预加载音频数据文件...");
				CommSoundHelper.getInstance(CLibApplication.ctx);
			}
		}.start();
		
		startClibService();

		// Counted once per main-process start, after the service has been asked to start.
		PraisePopupHelper.instance().appLaunchCount();
		System.out.println("程序启动结束，进入欢迎界面");
		System.out.println("-------------------------------------------------");
	}
	
	 @Override     
	 public void onTerminate() {   
    	 // 程序终止的时候执行   
    	 super.onTerminate();
	 }  
	 
	 public void setisAppActive(boolean active) 
	 { 
        this.isAppActive = active;    
     } 
	 
	// 启动Clib服务
	public void startClibService() {
		GlobalServiceManager.getInstance().startService(CLibService.class, null);
	}

	public void stopClibService() {
		GlobalServiceManager.getInstance().stopAllService();
		// widget_intent is created only when the main process runs onCreate, so this call depends
		// on that path having run.
		stopService(this.widget_intent);
	}
}
