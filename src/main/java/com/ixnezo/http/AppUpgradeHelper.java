/*
 * Checks a server for a newer app build and runs the upgrade prompt. The constructor calls init to
 * collect the request fields, and CheckNewVersion posts them. When the reply is a success with a
 * download path, it stores the new version, binds and starts UpdateService, and shows the upgrade
 * dialog. Two ServiceConnections, picked by isSetPage, pass r_version and r_downpath to the
 * service binder. The dialog's confirm button goes through checkNetType to binder.start. The
 * ignoreAppUpgrade preference, written by the cancel buttons, hides the prompt everywhere except
 * the settings page.
 */
package com.ixnezo.http;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnezo.httpdownload.DownloadProgressListener;
import com.ixnezo.httpdownload.FileDownloader;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SystemSettingsActivity;
import com.galmevo.airplug.UpdateService;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.common.https.CommHttpHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpgradeHelper {
	/**
	 * Set by UpdateConn once the service binds; used by checkNetType and the no-Wi-Fi dialog when
	 * isSetPage is false.
	 */
	private UpdateService.DownloadBinder binder;
	/**
	 * Counterpart of binder, set by UpdateSetConn and used when isSetPage is true.
	 */
	private UpdateService.DownloadBinder binderSetting;
	public static final String UPGRADE_DIR_NAME = "APK";
	private DownloadTask task;
	protected SharedPreferences ihomePref;
	/**
	 * Download path and version from the latest reply. They are shared with the
	 * ServiceConnections, which read them only when binding completes, so they must be assigned
	 * before bindService.
	 */
	private String r_downpath;
	private String r_version;

	private Context context;
	private Config ConfigUtils;
	private Activity activity;

	private FileUtils fileUtils;
	private File saveDir = null;
	private String app_version = "";
	private String app_name = "";
	private String sys_type = "";
	private String vendor_id = "";
	private String language = "";
	/**
	 * Chooses settings-page behaviour: the settings connection and binder, a version message to
	 * SystemSettingsActivity, and showing the dialog even when ignore is stored.
	 */
	private boolean isSetPage = false;
	private String app_martket = "";
	private Resources res;

	/**
	 * The what code on messages to SystemSettingsActivity.appUpgradeHandler that carry the
	 * newVersion string.
	 */
	public final static int MSG_WHAT_APP_UPGRADE = 4321;

	/**
	 * Services and preferences use the application context, while dialogs need the Activity. init
	 * runs last because it reads ConfigUtils and context.
	 */
	public AppUpgradeHelper(Activity oActivity, boolean isSetPage) {
		activity = oActivity;
		context = activity.getApplicationContext();
		// init data
		ConfigUtils = Config.getInstance(context);
		fileUtils = new FileUtils(context);
		this.isSetPage = isSetPage;
		init();
	}

	/**
	 * True only when there is an active network and it is Wi-Fi. No connection counts as false,
	 * which sends the caller to showNoWifiDialog.
	 */
	private boolean checkIsWiFi() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each call runs a new DownloadTask on its own thread; task keeps a reference only to the most
	 * recent one.
	 */
	private void download(String path, File downloadDir) {
		task = new DownloadTask(path, downloadDir);
		Log.File.d("APPUpgrade---开始下载");
		new Thread(task).start();
	}



	/**
	 * Does nothing unless the config supports app upgrade. The reply is handled in the callback,
	 * so this method returns before any dialog appears.
	 */
	public void CheckNewVersion() {
		if(ConfigUtils.is_support_app_upgrade)
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("app_version", app_version);
			params.put("app_name", app_name);
			params.put("sys_type", sys_type);
			params.put("vendor_id", vendor_id);
			params.put("language", language);
			params.put("app_martket", app_martket);
			// All parameters come from init. An app type outside the three that getAPPName knows
			// sends an empty app_name.
			CommHttpHelper.getInstance().post("http://203.0.113.12:899/PHPproject/Home/Appfun/app_upgrade",params, new CallBack<String>(){
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject jobj = new JSONObject(response);
						String r_msg = "";
						String description = "";
						// The shared fields are reset first, so a reply without downpath leaves
						// r_downpath null and skips the upgrade branch.
						r_downpath = null;
						r_version = "";
						String r_language = "";
						String r_uptime = "";
						String r_pkt_length = "";
						System.out.println("---response: "+response);
						if (jobj.has("msg")) {
							r_msg = jobj.getString("msg");
						}
						// A missing result key counts as success. Any nonzero result throws with
						// the server msg, which is only printed, so nothing is shown.
						if (jobj.has("result")) {
							int r_ret = jobj.getInt("result");
							if (r_ret != 0)
								throw new DsProtocolException(r_msg);
						}
						if (jobj.has("desc")) {
							description = jobj.getString("desc");
						}
						if (jobj.has("downpath")) {
							r_downpath = jobj.getString("downpath");
						}
						if (jobj.has("version")) {
							r_version = jobj.getString("version");
						}
						if (jobj.has("language")) {
							r_language = jobj.getString("language");
						}
						if (jobj.has("uptime")) {
							r_uptime = jobj.getString("uptime");
						}
						if (jobj.has("pkt_length")) {
							r_pkt_length = jobj.getString("pkt_length");
						}
						System.out.println("---r_msg: "+r_msg+",r_downpath： "+r_downpath);
						boolean isIgnore = ihomePref.getBoolean("ignoreAppUpgrade", false);
						// 发送版本号
						if (ConfigUtils.getAppUpgradeEnable() && isSetPage) {
							if (SystemSettingsActivity.appUpgradeHandler != null) {
								Message msg = SystemSettingsActivity.appUpgradeHandler
										.obtainMessage();
								msg.what = MSG_WHAT_APP_UPGRADE;
								Bundle extras = new Bundle();
								extras.putString("newVersion", r_version);
								System.out.println("--r_version: "+r_version);
								msg.setData(extras);
								SystemSettingsActivity.appUpgradeHandler
										.sendMessage(msg);
							}
						}
						// An upgrade needs both a downpath and upgrade enabled. The settings page
						// shows the dialog whatever isIgnore holds.
						if (r_downpath != null
								&& ConfigUtils.getAppUpgradeEnable()) {
							ConfigUtils.setAppNewVersion(r_version);
							if (isSetPage) {
								Intent updateIntent = new Intent(
										context, UpdateService.class);
								// Binding lets the connection push version and URL into the
								// service. startService also makes it a started service, so it
								// does not rely on the binding alone.
								context.bindService(
										updateIntent, UpdateSetConn,
										Context.BIND_AUTO_CREATE);
								context.startService(updateIntent);
								showAppUpgradeDialog(r_version, description, r_downpath);
							} else if (!isIgnore && !isSetPage) {
								Intent updateIntent = new Intent(
										context, UpdateService.class);
								context.bindService(
										updateIntent, UpdateConn,
										Context.BIND_AUTO_CREATE);
								context.startService(updateIntent);
								showAppUpgradeDialog(r_version, description, r_downpath);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (DsProtocolException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	// 设置页面升级
	private ServiceConnection UpdateSetConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Binding completes asynchronously after the callback returns, so this copies whatever
			// r_version and r_downpath hold at that moment.
			binderSetting = (UpdateService.DownloadBinder) service;
			binderSetting.setVersion(r_version);
			binderSetting.setDownLoadUrl(r_downpath);
		}
	};
	// 非设置页面升级
	private ServiceConnection UpdateConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Same hand-off as the settings connection, but into binder for the non-settings flow.
			binder = (UpdateService.DownloadBinder) service;
			binder.setVersion(r_version);
			binder.setDownLoadUrl(r_downpath);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

	/**
	 * Called from the upgrade dialog's confirm button. On Wi-Fi it starts the binder that matches
	 * isSetPage; otherwise showNoWifiDialog decides.
	 */
	protected void checkNetType() {
		if (!checkIsWiFi()) {
			showNoWifiDialog();
		} else {
			System.out.println("---binder: "+binder);
			if (isSetPage) {
				binderSetting.start();
			} else {
				binder.start();
			}
		}
	}

	/**
	 * Maps the configured app type to the name sent to the server and used as the storage folder.
	 * Unknown types leave app_name empty.
	 */
	private void getAPPName() {
		String apptype = ConfigUtils.airplug_apptype;
		if (apptype.equals("808") ) {
			app_name = "wujia";
		} else if (apptype.equals("acpartner")) {
			app_name = "zhihuishenghuo";
		} else if (apptype.equals("googleplay")) {
			app_name = "googleplay";
		}
	}

	/**
	 * 处理新版本信息
	 */
	private Handler GetNewAppDataHandler = new Handler()
	{
		// Repeats the CheckNewVersion success path, but reads the fields from the message Bundle
		// instead of JSON and has no result check. A missing key yields null, so a reply without
		// downpath skips the upgrade.
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if (data != null) {
				String r_msg = data.getString("msg");
				String description = data.getString("desc");
				r_downpath = data.getString("downpath");
				r_version = data.getString("version");
				String r_language = data.getString("language");
				String r_uptime = data.getString("uptime");
				String r_pkt_length = data.getString("pkt_length");
				System.out.println("---r_msg: "+r_msg+",r_downpath： "+r_downpath);
				boolean isIgnore = ihomePref.getBoolean("ignoreAppUpgrade", false);
				// 发送版本号
				if (ConfigUtils.getAppUpgradeEnable() && isSetPage) {
					if (SystemSettingsActivity.appUpgradeHandler != null) {
						Message msg2 = SystemSettingsActivity.appUpgradeHandler
								.obtainMessage();
						msg2.what = MSG_WHAT_APP_UPGRADE;
						Bundle extras = new Bundle();
						extras.putString("newVersion", r_version);
						System.out.println("--r_version: "+r_version);
						msg2.setData(extras);
						SystemSettingsActivity.appUpgradeHandler
								.sendMessage(msg2);
					}
				}
				if (r_downpath != null
						&& ConfigUtils.getAppUpgradeEnable()) {
					ConfigUtils.setAppNewVersion(r_version);
					if (isSetPage) {
						Intent updateIntent = new Intent(
								context, UpdateService.class);
						context.bindService(
								updateIntent, UpdateSetConn,
								Context.BIND_AUTO_CREATE);
						context.startService(updateIntent);
						showAppUpgradeDialog(r_version, description, r_downpath);
					} else if (!isIgnore && !isSetPage) {
						Intent updateIntent = new Intent(
								context, UpdateService.class);
						context.bindService(
								updateIntent, UpdateConn,
								Context.BIND_AUTO_CREATE);
						context.startService(updateIntent);
						showAppUpgradeDialog(r_version, description, r_downpath);
					}
				}
			}
		}
		
	};
	/**
	 * Builds the request fields. The float local version becomes text, for example 1.2 becomes
	 * "1.2", and a "default" language is sent as zh.
	 */
	private void init() {
		
		app_version = String.valueOf(ConfigUtils.getLocalVersion());
		sys_type = "android";
		getAPPName();
		vendor_id = ConfigUtils.airplug_vendorid;
		language = ConfigUtils.getLanguage();
		if (language.equals("default")) {
			language = "zh";
		}
		if(ConfigUtils.isGoogleType)
			app_martket = "gooleplay";
		else { 
			app_martket ="myapp";
		}
		res = this.context.getResources();
		
		// Private preferences file that holds the ignoreAppUpgrade flag read after each check.
		ihomePref = context.getSharedPreferences("i+Home",
				Context.MODE_PRIVATE);
			
	}

	
	/**
	 * Uses the SD path when fileUtils reports one, otherwise the internal files path, with
	 * app_name appended as a subfolder.
	 */
	private String getUpgrateDevPath(String filePath) {
		String path = "";
		if (fileUtils.hasSD()) {
			path = fileUtils.getSDPATH() + File.separator + app_name;
		} else {
			path = fileUtils.getFILESPATH() + File.separator + app_name;
		}
		return path;
	}

	/**
	 * 实现文件下载
	 */
	private final class DownloadTask implements Runnable {
		private String path;
		private FileDownloader loader;
		private File saveDir;

		public DownloadTask(String path, File saveDir) {
			this.path = path;
			this.saveDir = saveDir;
		}

		/**
		 * Constructing and running the downloader both happen on the worker thread started by
		 * download.
		 */
		public void run() {
			try {
				// 实例化一个文件下载器
				loader = new FileDownloader(context, path, saveDir, 1);
				// 开始下载
				loader.download(new DownloadProgressListener() {
					public void onDownloadSize(int size) {
						// The size is cast to long before multiplying to avoid int overflow. For
						// example, 52,428,800 of 104,857,600 bytes gives 5,242,880,000 /
						// 104,857,600 = 50.
						int uploadPercent = (int) ((long) size * 100 / loader.getFileSize());
						Log.File.d("APPUpgrade---下载进度:" + uploadPercent);
						// At 100 percent it toasts, tries to launch the package read from the
						// saved path, then reads that file through fileUtils.
						if (uploadPercent >= 100) {
							AlertToast.showAlert(context, "下载完成");
							Log.File.d("APPUpgrade---下载完成");
							openApk(context, saveDir.getAbsolutePath());
							try {
								fileUtils.ReadSDFile(saveDir
										.getAbsolutePath());
							} catch (IOException e) {
								Log.File.d("APPUpgrade---读取错误");
								e.printStackTrace();
							}
						}

					}
				});
			} catch (Exception e) {
				// Any failure during construction or download is only logged. No callback or UI
				// update follows.
				e.printStackTrace();
				Log.File.d("APPUpgrade---下载错误");
			}
		}
	}

	private void openApk(Context context, String ApkUrl) {
		// Parses the archive file. If parsing succeeds, it starts the launch intent of the package
		// with that name; a file that cannot be parsed does nothing.
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(ApkUrl,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			Intent intent = pm.getLaunchIntentForPackage(info.applicationInfo.packageName);
			context.startActivity(intent);
		}
	}

	
	/** 本地版本低于指定版本时返回true */
	public boolean hasNewVersion(String newVersion) {
		// Both versions are scaled by 1000 and cut to int, so only three decimals count. Local 1.2
		// gives 1200 and "1.25" gives 1250, so the result is true. A non-numeric string makes
		// parseDouble throw NumberFormatException.
		float oldV = ConfigUtils.getLocalVersion();
		double newV = Double.parseDouble(newVersion);
		int oldVI = (int) (oldV * 1000.0F), newVI = (int) (newV * 1000);
		return oldVI < newVI;
	}

	/**
	 * Confirm starts the download over the current network anyway. Cancel stores ignoreAppUpgrade,
	 * which later hides the prompt outside the settings page.
	 */
	private void showNoWifiDialog() {
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(activity);
		dialog.setTitle(context.getString(R.string.common_prompt));
		dialog.setTitleTextColor(res.getColor(R.color.main_color));
		dialog.setMsg(context.getString(R.string.app_upgrade_nowifi_msg));
		dialog.setPositiveButton(context.getString(R.string.common_ok), res.getColor(R.color.main_color),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isSetPage) {
							binderSetting.start();
						} else {
							binder.start();
						}
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton(context.getString(R.string.common_cancle),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// commit writes synchronously, so the flag is on disk before the dialog
						// closes.
						ihomePref.edit().putBoolean("ignoreAppUpgrade", true).commit();
						dialog.dismiss();
					}
				});
		dialog.setPositiveButtonTextColor(res.getColorStateList(R.color.selector_text_black_to_white));
		dialog.setPositiveButtonBg(R.drawable.selector_rect_corner_right);
		dialog.setNegativeButtonTextColor(res.getColorStateList(R.color.selector_text_gray_or_dark));
		dialog.setNegativeButtonBg(R.drawable.selector_rect_corner_left);
		dialog.show();
	}

	/** 开始升级软件 */
	private void startUpdate(String path, String version, String sys) {
		// Creates the app folder, then deletes the APK subfolder so the download starts with an
		// empty directory.
		Log.File.d("创建存储目录：" + FileUtils.createDir(getUpgrateDevPath(app_name)));
		saveDir = new File(getUpgrateDevPath(app_name), UPGRADE_DIR_NAME);
		FileUtils.deleteDirectory(saveDir.getAbsolutePath());
		Log.File.d("APPUpgrade下载");

        download(path, saveDir);
	}

	/**
	 * The description scrolls in an area one third of the screen tall, inside a dialog half the
	 * screen tall. The title appends "V" and the version, for example "V2.1".
	 */
	protected void showAppUpgradeDialog(final String newVersion,
			final String newVersionDesc, final String appUpdateUrl) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.scaldialog_view, null);
		ScrollView mScrollView = (ScrollView) contentView
				.findViewById(R.id.scroll);
		TextView textDesc = (TextView) contentView.findViewById(R.id.txt_msg);
		ViewGroup.LayoutParams layoutparams = mScrollView.getLayoutParams();
		layoutparams.height = MyUtils.getGuideScreenHeight() / 3;
		layoutparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		mScrollView.setLayoutParams(layoutparams);
		// String.valueOf turns a null description into the text "null" instead of throwing.
		textDesc.setText(String.valueOf(newVersionDesc));

		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(activity);
		dialog.setTitle(context.getString(R.string.app_upgrade_find_new)
				+ "V" + newVersion);
		dialog.setTitleTextColor(res.getColor(R.color.main_color));
		dialog.setDialogRealHeight(MyUtils.getGuideScreenHeight() / 2);
		dialog.setContentView(contentView);
		dialog.setPositiveButton(context.getString(R.string.advlevel), res.getColor(R.color.main_color),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// checkNetType calls start on a binder, so it depends on the service
						// connection having already completed.
						checkNetType();
						dialog.dismiss();
					}
				});
		dialog.setPositiveButtonTextColor(res
				.getColorStateList(R.color.selector_text_black_to_white));
		dialog.setPositiveButtonBg(R.drawable.selector_rect_corner_right);
		dialog.setNegativeButtonTextColor(res
				.getColorStateList(R.color.selector_text_gray_or_dark));
		dialog.setNegativeButtonBg(R.drawable.selector_rect_corner_left);
		dialog.setNegativeButton(context.getString(R.string.sceneedit_event_safe_ignore),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same ignore flag as in the no-Wi-Fi dialog; it suppresses future prompts
						// only outside the settings page.
						ihomePref.edit().putBoolean("ignoreAppUpgrade", true).commit();
						dialog.dismiss();
					}
				});
		dialog.show();
	}
}
