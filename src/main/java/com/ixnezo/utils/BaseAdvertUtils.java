/*
 * Fetches ad settings from a remote endpoint, keeps them in the "adv_info_pref" preferences, and
 * downloads ad images into a folder per language. updateData starts the cycle: after a short delay
 * startDownLoadAdvImg sends an HTTP GET, and onSuccess parses the JSON into a Bundle and posts it
 * to AdvHandler. getImgFile then saves the settings and decides whether images must be fetched,
 * and DownloadFile reports back through the same handler to setImgFile, which checks, copies and
 * publishes the images. The isDownloading flag, reset by a 60-second timeout, keeps a second
 * request from starting while one is in flight, and isShow later reads the stored enable flag and
 * language.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ixnezo.upperclass.AdvImgDown;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.common.https.CommHttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the ad state shared by the outer methods and the inner downloader; curSysLanguage must be
 * set by updateData before any reply is handled, since the refresh check and the folder names
 * depend on it.
 */
public class BaseAdvertUtils {
	private final static String TAG = "BaseAdvertUtils";
	private final static boolean DEBUG = true;
	private final static String ADV_INFO_PREF = "adv_info_pref";
	private final static String LANGUAGE_EN = "en";
	private final static String LANGUAGE_ZH = "zh";
	private SharedPreferences AdvPref;
	private BitmapUtils bitmapUtils;
	private Context 		context;
	
	private AdvImgDownload advImgDownload;
	
	private String curLanguage; //当前服务器广告语言
	private String curSysLanguage; //当前系统语言
	private FileUtils fileUtils;
	/**
	 * Filled by setImgFile with the final image paths, one per entry of the last accepted ad list,
	 * in server order; AdvWebUrl holds the matching click links at the same indexes.
	 */
	private String[] AdvImgPath;
	private String[] AdvWebUrl;
	private int advRefreshSpace;
	private int advVersion;
	private int animType;
	
	public static final String ADV_INFO_EXTRA_DATA = "adv_extra_data";
	public static final String ADV_INFO_VERSION = "adv_version";
	public static final String ADV_ADV_COUNT = "adv_count";
	public static final String ADV_INFO_CHECK_TIME = "adv_checktime";
	public static final String ADV_ADV_ENABLE = "adv_enable";
	public static final String ADV_ADV_SHOWTIME = "adv_ShowTime";
	public static final String ADV_ADV_ANIMTYPE = "adv_AnimType";
	public static final String ADV_ADV_LANGUAGE = "adv_language";
	public static final String ADV_RESPONSE =  "adv_http_response";
	
	private static final String ADV_LAST_REFRESH = "adv_refresh_time";
	
	public static final String ADV_FILE_PATH = "adv_imgs";
	private static final String ADV_TEMP_DIR = "advert";
	
	/**
	 * Creates one AdvImgDownload per instance, so its busy flag, handler and downloader are shared
	 * by every call made on this object.
	 */
	public BaseAdvertUtils(Context mContext) {
		this.context = mContext;
		advImgDownload = new AdvImgDownload();
		AdvPref = context.getSharedPreferences(ADV_INFO_PREF, Context.MODE_PRIVATE);
		bitmapUtils = BitmapUtils.getInstance(context);
		fileUtils = new FileUtils(context);
	}
	
	/**
	 * True only when the stored enable flag is set and the given language equals the one last
	 * passed to startDownLoadAdvImg; before any request the stored language is "", so every
	 * non-empty language gets false.
	 */
	public boolean isShow(String language) {
		if (!restoreAdvEnable() || !language.equals(restoreAdvLanguage()))
			return false;
		return true;
	}
	
	private boolean restoreAdvEnable() {
		return AdvPref.getBoolean(ADV_ADV_ENABLE, false);
	}
	
	/**
	 * Removes the staging folder under fileUtils.dirForApp(), e.g. <dir>/adv_imgs/advert, where
	 * images wait before they are checked.
	 */
	private boolean deleteTempSDPath() {
		String path = fileUtils.dirForApp() + "/" + getAdvFiltTempPath();
		return fileUtils.deleteSDdir(path);
	}
	/**
	 * Gives the relative folder for one language, e.g. "en" gives adv_imgs/en; getAdvFiltTempPath
	 * below gives adv_imgs/advert for staging.
	 */
	private String getAdvFilePath(String language) {
		StringBuffer pathSb = new StringBuffer(ADV_FILE_PATH);
		pathSb.append("/").append(language);
		return pathSb.toString();
	}
	private String getAdvFiltTempPath() {
		StringBuffer pathSb = new StringBuffer(ADV_FILE_PATH);
		pathSb.append("/").append(ADV_TEMP_DIR);
		return pathSb.toString();
	}
	
	/**
	 * Compares the stored ad_list text for curSysLanguage with the new text; since the stored
	 * default is "", the first non-empty list for a language always counts as changed, and an
	 * unchanged list skips the image download.
	 */
	private boolean isNeddToRefresh(String newExtraData) {
		String oldExtraData = restoreExtraParams(curSysLanguage);
		if (!oldExtraData.equals(newExtraData)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Runs one request-and-download cycle; its fields carry the values of the latest reply from
	 * getImgFile to setImgFile, so each new reply overwrites them.
	 */
	class AdvImgDownload {
		private boolean refreshTime = false;
		private boolean isDownloading=false;
		private boolean isForcedDownload=false;
		private String httpResponse;
		private int ad_is_enable=0;
		private int showtime;
		private DownloadFile downF;
		private String urlExtraData; 	//广告服务器返回的广告数据，用于判断广告内容是否有更新，避免频繁下载
		
		/**
		 * The enable flag and ad_list text are stored only after the images pass the picture
		 * check, so a list whose files fail it is downloaded again on the next reply.
		 */
		private void setImgFile(Bundle bundle) {
			// Clears the busy flag and its timeout first, so a new request can start whether or
			// not the images turn out usable.
			setDownloadStop();
			
			if (bundle != null) {
				// A false success flag only logs, leaving the old images and the stored list in
				// place.
				boolean isSuccess = bundle.getBoolean("DownloadFile.download_successfully");
				if(isSuccess) {
					tempFilePaths = bundle.getStringArray("DownloadFile.imgs");
					// One file that fails the picture check drops the whole set: the staging
					// folder is removed and nothing is stored.
					for (String str : tempFilePaths) {
						if (!bitmapUtils.isPicture(str)) {
							deleteTempSDPath();
							return;
						}
					}
					storeAdvEnable(ad_is_enable);
					storeExtraParams(urlExtraData, curSysLanguage);
					// The old language folder is deleted only after every file passes, so a failed
					// set never removes the images already shown.
					deleteAdvSDPath();
					StringBuffer pathSb = new StringBuffer(fileUtils.getFILESPATH());
					pathSb.append("/").append(getAdvFilePath(curSysLanguage));
					String realPath = pathSb.toString();
					
					FileUtils.createDir(realPath);
					AdvImgPath = new String[tempFilePaths.length];
					for (int i = 0; i < tempFilePaths.length; i++) {
						// Replaces every "advert" in the staging path with the language, e.g.
						// <dir>/adv_imgs/advert/a.png becomes <dir>/adv_imgs/en/a.png, then copies
						// the file to that path mapped under getFILESPATH().
						AdvImgPath[i] = tempFilePaths[i].replace(ADV_TEMP_DIR, curSysLanguage);
						FileUtils.fileCopy(fileUtils.getAbsPath(tempFilePaths[i]), getInnerAdvPath(AdvImgPath[i]));
					}
					deleteTempSDPath();
					// webUrls and version were set by getImgFile from the same reply, so the links
					// line up with the images by index.
					AdvWebUrl = webUrls;
					advVersion = version;
					if (DEBUG)
						Log.d(TAG, "refresh adv version is " + version);
					
					if (DEBUG)
						Log.d(TAG, "download adv img success!" );
					if (refreshTime)
						AdvPref.edit().putInt(ADV_LAST_REFRESH, (int)(System.currentTimeMillis()/1000)).commit();
				} else {
					if (DEBUG)
						Log.d(TAG, "download Adver img failed!" );
				}
			}
		}
		
		private String[] downLoadUrls ;  //待下载的文件内容连接地址
		private String[] fileNames;	   //待下载文件保存的文件名
		private String   tempPaths;      //文件临时保存地址
		 
		private String[] tempFilePaths;
		 
		private String[] webUrls;		//广告链接地址
				
		private int version;
		private int count;
		private static final int LOCAL_DOWNLOAD_TIMEOUT = 60000;
		private static final int MESSAGE_WHAT_GETIMG_URL_DOWN = 0;
		private static final int MESSAGE_WHAT_GETIMG_FILE_DOWN = 255;
		private Runnable downloadCancel;
		
		/**
		 * Removes the published folder for curSysLanguage under getFILESPATH(), not the staging
		 * folder.
		 */
		private boolean deleteAdvSDPath() {
			StringBuffer pathSb = new StringBuffer(fileUtils.getFILESPATH());
			pathSb.append("/").append(getAdvFilePath(curSysLanguage));
			String realPath = pathSb.toString();
			if (DEBUG)
				Log.d(TAG, "delete temp path:" + realPath);
			
			return fileUtils.deletedir(realPath);
		}
		/**
		 * Keeps only the last path segment so each file is saved directly in the staging folder;
		 * e.g. "x/y/a.png" gives "a.png", while "", "." and ".." give null.
		 */
		private String getAdvImgFileName(String name) {
			if (name == null)
				return null;
			String fileName = new File(name).getName();
			if (fileName.length() == 0 || fileName.equals(".") || fileName.equals(".."))
				return null;
			return fileName;
		}
		
		/**
		 * Maps a path under dirForApp() to the same relative path under getFILESPATH(), e.g.
		 * <dir>/adv_imgs/en/a.png becomes <files>/adv_imgs/en/a.png; a path without that prefix is
		 * appended whole.
		 */
		private String getInnerAdvPath(String sdPath) {
			String tempPath = sdPath.replace(fileUtils.dirForApp() + "/", "");
			StringBuffer pathSb = new StringBuffer(fileUtils.getFILESPATH());
			pathSb.append("/").append(tempPath);
			return pathSb.toString();
		}
		
		/**
		 * Receives the parsed reply on the handler's thread. The do/while(false) lets each break
		 * skip the download and fall to the end, while the successful path returns after starting
		 * DownloadFile.
		 */
		private void getImgFile(Bundle bundle) {	
			do {
				httpResponse = bundle.getString (ADV_RESPONSE);
				urlExtraData = bundle.getString (ADV_INFO_EXTRA_DATA);
				ad_is_enable = bundle.getInt("ad_is_enable");
				advRefreshSpace = bundle.getInt("checktime");
				version = bundle.getInt ("version");
				count = bundle.getInt("count");
				showtime = bundle.getInt("ad_showtime");
				animType = bundle.getInt("animation");
				curLanguage = bundle.getString("language");
				
				// Empty list text also covers a count of 0 or a parse failure, since onSuccess
				// then never adds the extra data, so ads are switched off.
				if (TextUtils.isEmpty(urlExtraData)) { //无广告信息，关闭广告
					Log.e(TAG, "check server adver info error!");
					ad_is_enable = 0;
					storeAdvEnable(ad_is_enable);
					setDownloadStop();
					return;
				}
				// Settings are stored before the change check, so checktime, version and the rest
				// stay current even when the images are reused.
				storeAdvEnable(ad_is_enable);
				boolean isNeddToRefresh = isNeddToRefresh(urlExtraData);		
				
				storeRefreshSpace(advRefreshSpace);
				storeAdvVersion(version);
				storeAdvCount(count);
				storeAdvShowTime(showtime);
				storeAdvAnimType(animType);
				storeAdvLastHttpResponse(httpResponse);
				
				if (isNeddToRefresh == false) {
					setDownloadStop();
					Log.d(TAG, "Adver no need download!");
					return;
				}
				
				ArrayList advImgDownList = (ArrayList)bundle.getSerializable("AdvImgDownList");
				// Any non-zero flag proceeds here, including the -1 used when the reply lacks
				// ad_is_enable; without a list, or with an empty one, the language folder is
				// removed.
				if (ad_is_enable != 0 && advImgDownList != null) {
					int imgCount = advImgDownList.size();
					if (imgCount > 0) {
						Log.d(TAG, "start download adver img!");
						downLoadUrls = new String[imgCount];
						webUrls = new String[imgCount]; //广告链接地址
						fileNames = new String[imgCount];
						tempPaths = getAdvFiltTempPath();
						boolean namesValid = true;
						for(int i = 0; i < imgCount; i ++) {
							AdvImgDown advImgDown = (AdvImgDown)advImgDownList.get(i);
							webUrls[i] = advImgDown.ad_page_url;
							fileNames[i] =  getAdvImgFileName(advImgDown.ad_imgpath);	
							// An entry with no ad_imgpath keeps a null name and still downloads;
							// only a path that yields no usable name stops the whole list.
							if (advImgDown.ad_imgpath != null && fileNames[i] == null) {
								namesValid = false;
								break;
							}
							downLoadUrls[i] =  advImgDown.ad_linkurl;	
							if (DEBUG)
								Log.d(TAG, "downLoadUrls["+i+"]="+downLoadUrls[i]);
						}
						if (!namesValid) {
							Log.e(TAG, "invalid adver img file name!");
							break;
						}
					} else {
						deleteAdvSDPath();
						break;
					}
				} else {
					deleteAdvSDPath();
					break;
				}
				
				// DownloadFile is created once and reused; its reply arrives on AdvHandler and
				// goes to setImgFile.
				if(downF == null) {
					downF = new DownloadFile(context);
				}
				downF.startDownloadFiles(downLoadUrls, fileNames, tempPaths, AdvHandler);
				return;
			}while(false);
		}
		
		/**
		 * Runs on the looper of the thread that built this object; messages with what 0 go to
		 * getImgFile, 255 to setImgFile, and any other value is ignored.
		 */
		private Handler AdvHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
                case MESSAGE_WHAT_GETIMG_URL_DOWN:
        			getImgFile(msg.getData());
                    break;
                case MESSAGE_WHAT_GETIMG_FILE_DOWN:
                	setImgFile(msg.getData());
                	break;
                }

				return true;
			}
		});
		
		/**
		 * Marks a request busy and schedules a reset after 60000 ms, so a reply that never arrives
		 * cannot block later calls for good. The Runnable is built once so setDownloadStop can
		 * remove that same instance.
		 */
		protected void setDownloadStart() {
			if (downloadCancel == null) {
				downloadCancel = new Runnable() {
					
					@Override
					public void run() {
						isDownloading = false;
					}
				};
			}
			
			isDownloading = true;
			AdvHandler.postDelayed(downloadCancel, LOCAL_DOWNLOAD_TIMEOUT);
		}
		
		protected void setDownloadStop() {
			if (downloadCancel != null) {
				AdvHandler.removeCallbacks(downloadCancel);
			}
			isDownloading = false;
		}
		
		
		public void startDownLoadAdvImg(final String adv_sn, final String language,
				boolean isForcedDownload, final int height) {
			// While a request is busy, further calls return at once and are dropped, not queued.
			if (isDownloading) {
				return;
			}
			this.isForcedDownload = isForcedDownload;
			Map<String, String> params = new HashMap<String, String>();
			params.put("apptype", Config.getInstance().airplug_apptype);
			params.put("appver", SystemInfo.getInstance().getVersionName());
			params.put("width", String.valueOf(MyUtils.getGuideScreenWidth()));
			params.put("height", String.valueOf(height));
			params.put("platform", "android");
			
			//仅在编译指定的项目adid后，在url中带adid
			if(!TextUtils.isEmpty(Config.getInstance().auto_build_oem_ad_id))
				params.put("adid", Config.getInstance().auto_build_oem_ad_id);
			if(adv_sn!=null) {
				params.put("sn", adv_sn);
			}
			// Only "en" maps to english; any other code, including "zh", is sent as chinese.
			if(language.equals(LANGUAGE_EN)) {
				params.put("language", "english");
			} else {
				params.put("language", "chinese");
			}
			
			String url = "https://api.vendor-cloud.example:4331/cgi-bin/i8_adinfo";
			CommHttpHelper.getInstance().get(url, params, new CallBack<String>(){
				
				@Override
				public void onError(Throwable e) {
					super.onError(e);
					setDownloadStop();
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					setDownloadStop();
				}
				
				@Override
				public void onStart() {
					super.onStart();
					AdvImgDownload.this.setDownloadStart();
				}
				
				@Override
				public void onSuccess(String t) {
					// Each missing field falls back to a default: 0 for counts and times, -1 for
					// ad_is_enable, "" for strings.
					Bundle bundle = new Bundle();
					try {
						JSONObject obj = new JSONObject(t);
			    		JSONObject obj2 = null;
			    		int count = 0;
			    		if(obj.has("count"))
			    			count = obj.getInt("count");
			    		int checkTime = 0;
			    		if(obj.has("checktime"))
			    			checkTime = obj.getInt("checktime");
			    		int ad_is_enable = -1;
			    		if(obj.has("ad_is_enable"))
			    			ad_is_enable = obj.getInt("ad_is_enable");
			    		int showtime = 0;
			    		if(obj.has("ad_showtime"))
			    			showtime = obj.getInt("ad_showtime");
			    		String languageTemp = "";
			    		if(obj.has("language"))
			    			languageTemp = obj.getString("language");
			    		int version = 0;
			    		if(obj.has("version"))
			    			version = obj.getInt("version");
			    		String errorDesc = "";
			    		if(obj.has("errordesc"))
			    			errorDesc = obj.getString("errordesc"); 
			    		int resultCode = 0;
			    		if(obj.has("result"))
			    			resultCode = obj.getInt("result");
			    		
		                bundle.putInt("version",version);
						bundle.putInt("count", count);
						bundle.putInt("ad_is_enable",ad_is_enable);
						bundle.putInt("checktime", checkTime);
						bundle.putInt("ad_showtime", showtime);
						bundle.putInt("result", resultCode);
						bundle.putString("language", languageTemp);
						bundle.putString("errordesc", errorDesc);
						
						AdvImgDown advImgDown;
						String ad_list = null;
						// The list text and the raw reply go into the Bundle only when count > 0,
						// which is what later tells getImgFile that ads exist. If ad_list holds
						// fewer entries than count, getJSONObject throws and the catch sets result
						// -1, leaving ads off.
						if(count > 0) {
						    ArrayList<AdvImgDown> AdvImgDownList = new ArrayList<AdvImgDown>(count);
						    ad_list = obj.getString("ad_list");
						    JSONArray objs = new JSONArray(ad_list);
						    
						    for(int orderIndex = 0; orderIndex < count; orderIndex++) {
						    	advImgDown = new AdvImgDown();
						    	obj2 = objs.getJSONObject(orderIndex);
					    		if(obj2.has("pageindex"))
					    			advImgDown.pageindex = obj2.getInt("pageindex");
					    		if(obj2.has("is_add_info"))
					    			advImgDown.is_add_info = obj2.getInt("is_add_info");
					    		if(obj2.has("animation"))
					    			advImgDown.animation = obj2.getInt("animation");
					    		if(obj2.has("ad_page_url"))
					    			advImgDown.ad_page_url = obj2.getString("ad_page_url");
					    		if(obj2.has("ad_imgpath"))
					    			advImgDown.ad_imgpath = obj2.getString("ad_imgpath");
					    		if(obj2.has("ad_linkurl"))
					    			advImgDown.ad_linkurl = obj2.getString("ad_linkurl");
					    		
						    	AdvImgDownList.add(advImgDown);
						    }
						    bundle.putString(ADV_INFO_EXTRA_DATA,ad_list);
							bundle.putString(ADV_RESPONSE, t);
						    bundle.putSerializable("AdvImgDownList", AdvImgDownList);
							
					    }
					} catch (JSONException e) {
						e.printStackTrace();
						bundle.putInt("result", -1);
					}

					// what stays at 0, so the handler routes this message to getImgFile on its own
					// thread.
					Message msg = Message.obtain();
					msg.setData(bundle);
					AdvHandler.sendMessage(msg);
				}
				
			});
			// Stores the requested language right away, before the reply, so isShow compares
			// against it even if the request fails.
			storeAdvLanguage(language);
		}
		
		/**
		 * Clears the busy flag and, if a downloader was made, asks it to stop.
		 */
		protected void stopDownload() {
			setDownloadStop();
			if (downF != null) {
				downF.stopTask();
			}
		}
	}
	
	/**
	 * Stores true only for the value 1; 0 and the -1 default both turn ads off.
	 */
	private void storeAdvEnable(int enable) {
		AdvPref.edit().putBoolean(ADV_ADV_ENABLE, enable==1).commit();
	}
	
	/**
	 * Keys the list text by language, e.g. adv_extra_data plus "en", so each language tracks its
	 * own list.
	 */
	private void storeExtraParams(String extraData, String language){
		SharedPreferences.Editor editor = AdvPref.edit();
		editor.putString(ADV_INFO_EXTRA_DATA+language, extraData);
		editor.commit();
	}
	
	private String restoreExtraParams(String language){
		return AdvPref.getString(ADV_INFO_EXTRA_DATA+language, "");
	}
	
	private void storeAdvAnimType(int animType) {
		AdvPref.edit().putInt(ADV_ADV_ANIMTYPE, animType).commit();
	}
	
	private void storeAdvShowTime(int showTime) {
		AdvPref.edit().putInt(ADV_ADV_SHOWTIME, showTime).commit();
	}
	
	/**
	 * Negative versions are ignored, keeping the last stored one; storeRefreshSpace below likewise
	 * keeps the old interval for 0 or less.
	 */
	private void storeAdvVersion(int version) {
		if (version >= 0) {
			AdvPref.edit().putInt(ADV_INFO_VERSION, version).commit();
		}
	}
	
	private void storeAdvCount(int count) {
		AdvPref.edit().putInt(ADV_ADV_COUNT, count).commit();
	}
	
	private void storeRefreshSpace(int refreshSpace) {
		if (refreshSpace > 0) {
			AdvPref.edit().putInt(ADV_INFO_CHECK_TIME, refreshSpace).commit();
		}
	}

	private void storeAdvLastHttpResponse(String httpResponse) {
		// apply writes the raw reply in the background, while the other values here use the
		// blocking commit.
		AdvPref.edit().putString(ADV_RESPONSE, httpResponse).apply();
	}
	
	private String restoreAdvLastHttpResponse() {
		return AdvPref.getString(ADV_RESPONSE, "");
	}
	
	private String restoreAdvLanguage() {
		return AdvPref.getString(ADV_ADV_LANGUAGE, "");
	}
	
	private void storeAdvLanguage(String language) {
		AdvPref.edit().putString(ADV_ADV_LANGUAGE, language).commit();
	}
	
	/**
	 * Sets the language used for the refresh check and folder names, then starts the request 500
	 * ms later through a Handler of the calling thread, which therefore needs a looper.
	 */
	public void updateData(final String language, final String sn, final int height) {
		curSysLanguage = language;
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				advImgDownload.startDownLoadAdvImg(sn, language, false, height);		
			}
		}, 500);
	}
	
}
