/*
 * Fetches advertisement settings over HTTPS, caches the JSON reply and the image download result
 * in shared preferences under keys suffixed with the language, and downloads each ad image into a
 * per-language folder under adv_img. getAdverInfo sends the request. When the reply differs from
 * the saved one or the last download failed, it starts the image downloads if ads are enabled;
 * otherwise it saves the reply and deletes the folder. The reply is saved only when the download
 * success count reaches the image count, so an incomplete download triggers another refresh.
 * isAdvCanShow, getAdvShowTime and getAdvImgPath fall back to the saved reply whenever the
 * in-memory one is empty.
 */
package com.galmevo.base.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.data.AdvertBean;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.wukit.tools.https.CommHttpsHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * <p>
 * 广告盒子, 负责对广告相关的操作
 */
public class AdvertismentHelper {

	public static final String TAG = "AdvertismentHelper";
	private static final String JSONIS_ADD_INFO = "is_add_info";
	private static final String JSONAD_SHOWTIME = "ad_showtime";
	private static final String JSONAD_LIST = "ad_list";
	private static final String JSONAD_IS_ENABLE = "ad_is_enable";
	private static final String JSONAD_IMGPATH = "ad_imgpath";
	private static final String JSONAD_LINKURL = "ad_linkurl";
	private static final String JSONANIMATION = "animation";
	private static final String JSONPAGEINDEX = "pageindex";
	private static final String JSONAD_PAGE_URL = "ad_page_url";
	public static final String JSONVERSION = "version";

	/**
	 * Inner-storage handle whose current directory is the language folder; getAbsolutePath,
	 * isInAdvDir and deleteAdvSDPath all resolve against it.
	 */
	private IFileStore mInnerStore;
	// 广告响应
	private String mResponse;
	// 当前下载到第几个文件了, 用于判断是否下载完成了
	private int mCurProgress = 0;
	// 广告文件下载结果
	private boolean isDownSuccess = true;

	/**
	 * Root folder; the constructor opens adv_img/<language> below it.
	 */
	private static String advDir = "adv_img";
	/**
	 * Suffix for both preference keys, so replies and download results for each language are kept
	 * apart.
	 */
	private String mCurLanguage;

	private static AdvertismentHelper sInstance;

	/**
	 * 广告单例
	 */
	public static AdvertismentHelper getInstance() {
		if (sInstance == null) {
			synchronized (AdvertismentHelper.class) {
				if (sInstance == null) {
					sInstance = new AdvertismentHelper();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Opens the folder for the device locale's language before any request, so the readers can
	 * look up images on first use.
	 */
	private AdvertismentHelper() {
		// 初始化广告目录
		mInnerStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.INNER);
		mCurLanguage = ShareData.sLanguageManager.getCurLocale().getLanguage();
		mInnerStore.changeDir(advDir, mCurLanguage);
	}

	/**
	 * 获取广告
	 *
	 * @param mac      设备sn
	 * @param language 语言, 可以传入值: zh, en
	 * @param dp       请求的广告高度
	 */
	public void getAdverInfo(@Nullable String mac, String language, int dp) {
		// A different language drops the in-memory reply, so the next reader reloads the reply
		// saved under that language's key.
		if (!language.equals(mCurLanguage)) {
			mResponse = null;
		}
		mCurLanguage = language;
		Map<String, String> params = new HashMap<>();
		// The provider receives the map before height, sn and language are added; an empty url
		// ends the call without any request.
		String url = UiShareData.sPrivProvider.getReqAdUrl(params);
		if (TextUtils.isEmpty(url)) {
			Log.Tools.e("The advertisement url is empty.");
			return;
		}

		params.put("height", String.valueOf(dp));
		if (mac != null) {
			params.put("sn", mac);
		}
		// Any value other than "en" is sent as chinese.
		params.put("language", language.equals("en") ? "english" : "chinese");
		CommHttpsHelper.getInstance().get(url, params, new CallBack<String>() {
			@Override
			public void onSuccess(String result) {
				Log.Fragment.d("lllyyy Advertisment responce " + result);
				// 判断广告是否有升级
				if (isNeedRefresh(result)) {
					mResponse = result;
					if (getAdvIsEnable()) {
						// 下载广告相关图片文件
						getImgFile();
					} else {
						// 保存广告响应
						saveAdvResponce(mResponse);
						// 如果广告未开启, 删除之前广告文件, 释放存储空间
						deleteAdvSDPath();
					}
				}
			}
		});

		// 切换到当前语言对应的广告目录
		if (TextUtils.isEmpty(mCurLanguage)) {
			// Moves to the new language's folder; a non-empty language steps up with ".." first,
			// so the folder is a sibling of the old one.
			mInnerStore.changeDir(language);
		} else {
			mInnerStore.changeDir("..", language);
		}
	}

	/**
	 * 获取图片文件
	 */

	private void getImgFile() {
		// Falls back to the saved reply when nothing is held in memory.
		if (TextUtils.isEmpty(mResponse)) {
			mResponse = getAdvResponce();
		}
		List<AdvertBean> beans = resolveAdverData(mResponse);
		// Parallel arrays: index i holds the download url and the local file name of the same ad.
		String[] linkUrls = new String[beans.size()];
		String[] imgPaths = new String[beans.size()];
		for (int i = 0; i < beans.size(); i++){
			AdvertBean bean = beans.get(i);
			linkUrls[i] = bean.mAdLinkUrl;
			imgPaths[i] = bean.mImgPath;
		}
		startDownloadFiles(linkUrls, imgPaths);
	}

	/**
	 * 获取广告显示时间
	 *
	 * @return 广告显示时间, 未配置或解析失败返回0
	 */
	public int getAdvShowTime() {
		// Returns 0 when ad_showtime is absent or the reply is not valid JSON, including the empty
		// string returned when nothing is saved.
		int cnt = 0;
		if (TextUtils.isEmpty(mResponse)) {
			mResponse = getAdvResponce();
		}
		JSONObject object;
		try {
			object = new JSONObject(mResponse);
			if (object.has(JSONAD_SHOWTIME)) {
				cnt = object.getInt(JSONAD_SHOWTIME);
			}
		} catch (JSONException e) {
		}
		return cnt;
	}

	/**
	 * 广告开关 (包括广告是否开启, 包括下载结果是否OK)
	 *
	 * @return true可以显示广告, false不显示
	 */
	public boolean isAdvCanShow() {
		// 这里要包括下载执行结果
		return getAdvIsEnable() && getAdvImgPath().size() > 0 && getDownResult();
	}

	/**
	 * 获取广告图片的路径
	 *
	 * @return 返回本地已存在广告图片的广告列表
	 */
	public List<AdvertBean> getAdvImgPath() {
		// Keeps only ads whose image name resolves inside the current folder and exists there, and
		// fills mLocalPath with the full path of each.
		if (TextUtils.isEmpty(mResponse)) {
			mResponse = getAdvResponce();
		}
		List<AdvertBean> dateBeans = resolveAdverData(mResponse);
		List<AdvertBean> resultBeans = new ArrayList<>();
		for (AdvertBean bean : dateBeans) {
			if (isInAdvDir(bean.mImgPath) && mInnerStore.existFile(bean.mImgPath)) {
				bean.mLocalPath = getAbsolutePath(bean.mImgPath);
				resultBeans.add(bean);
			}
		}

		return resultBeans;
	}

	/**
	 * 保存广告响应
	 */
	private void saveAdvResponce(String responce) {
		// The key joins the prefix and the language, e.g. "advResponce" + "en".
		StoreManager.getInstance().getDefaultSharedPrfInterface().save("advResponce" + mCurLanguage, responce);
	}

	/**
	 * 获得广告响应
	 */
	private String getAdvResponce() {
		return StoreManager.getInstance().getDefaultSharedPrfInterface().take("advResponce" + mCurLanguage, "");
	}

	/**
	 * 是否需要刷新广告缓存信息, 与之前广告响应一致且下载成功, 则不更新
	 *
	 * @return true需要更新, false不需要更新
	 */
	private boolean isNeedRefresh(@NonNull String responce) {
		// Example: an identical reply with a saved result of false still returns true, so failed
		// images are fetched again.
		return !responce.equals(getAdvResponce()) || !getDownResult();
	}

	/**
	 * 解析广告数据
	 *
	 * @param responce 广告响应
	 * @return 返回广告bean列表
	 */
	private List<AdvertBean> resolveAdverData(String responce) {
		// A missing ad_list or malformed entry ends parsing; the ads read before the error are
		// still returned, and keys absent from an item leave that field's default.
		List<AdvertBean> beans = new ArrayList<>();
		JSONObject object;
		try {
			object = new JSONObject(responce);
			JSONArray array = object.getJSONArray(JSONAD_LIST);
			for (int i = 0, len = array.length(); i < len; i++) {
				AdvertBean bean = new AdvertBean();
				JSONObject item = array.getJSONObject(i);
				if (item.has(JSONPAGEINDEX)) {
					bean.mPageIndex = item.getInt(JSONPAGEINDEX);
				}
				if (item.has(JSONIS_ADD_INFO)) {
					bean.mIsAddInfo = item.getInt(JSONIS_ADD_INFO);
				}
				if (item.has(JSONANIMATION)) {
					bean.mAnimation = item.getInt(JSONANIMATION);
				}
				if (item.has(JSONAD_PAGE_URL)) {
					bean.mPageUrl = item.getString(JSONAD_PAGE_URL);
				}
				if (item.has(JSONAD_IMGPATH)) {
					bean.mImgPath = item.getString(JSONAD_IMGPATH);
				}
				if (item.has(JSONAD_LINKURL)) {
					bean.mAdLinkUrl = item.getString(JSONAD_LINKURL);
				}

				beans.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return beans;
	}

	/**
	 * 获取广告开关
	 *
	 * @return true是开启广告, false是关闭广告
	 */
	private boolean getAdvIsEnable() {
		if (TextUtils.isEmpty(mResponse)) {
			mResponse = getAdvResponce();
		}
		boolean isEnable = false;
		JSONObject object;
		try {
			object = new JSONObject(mResponse);
			if (object.has(JSONAD_IS_ENABLE)) {
				// Enabled only when ad_is_enable equals exactly 1.
				isEnable = (object.getInt(JSONAD_IS_ENABLE) == 1);
			}
		} catch (JSONException e) {
		}

		return isEnable;

	}

	/**
	 * 开始下载广告图片的到本地
	 *
	 * @param urls 网络地址
	 * @param filenames 本地文件名
	 */
	private void startDownloadFiles(String[] urls, String[] filenames) {
		// total is fixed here and compared with mCurProgress in each success callback.
		final int total = urls.length;
		// 每次重新下载时重置进度和结果
		mCurProgress = 0;
		isDownSuccess = true;
		// With no images, the reply and a true result are saved at once, because no callback will
		// run.
		if (total == 0) {
			saveAdvResponce(mResponse);
			saveDownResult(isDownSuccess);
		}
		for (int i = 0; i < total; i++) {
			// A name that escapes the folder fails the whole batch; it also keeps mCurProgress
			// below total, so the reply is not saved.
			if (!isInAdvDir(filenames[i])) {
				isDownSuccess = false;
				saveDownResult(isDownSuccess);
				Log.Fragment.d(TAG, "download adv img error!");
				continue;
			}
			String absFilename = getAbsolutePath(filenames[i]);
			Log.Fragment.d(TAG, "lllyyy download file absFilename : %s.", absFilename);
			CommHttpsHelper.getInstance().download(urls[i], absFilename, new CallBack<String>() {

				@Override
				public void onSuccess(String result) {
					// Counts successes only; an error leaves the count short of total, so the
					// reply stays unsaved and isNeedRefresh returns true next time.
					mCurProgress++;
					if (mCurProgress == total) {
						// 所有下载完成, 保存完整的结构到sp, 用作检测是否需要更新
						saveAdvResponce(mResponse);
						Log.Fragment.d(TAG, "lllyyy download adv img finish!!");
					}
					Log.Fragment.d(TAG, "lllyyy onSuccess : %s", result);
				}

				@Override
				public void onError(Throwable throwable) {
					super.onError(throwable);
					isDownSuccess = false;
					Log.Fragment.d(TAG, "download adv img error!");
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Saved after each file; since isDownSuccess is cleared only at the start of a
					// batch, one failure keeps the stored result false.
					saveDownResult(isDownSuccess);
				}
			});
		}
	}

	/**
	 * 保存广告图片的下载结果
	 */
	private void saveDownResult(boolean downSuccess) {
		StoreManager.getInstance().getDefaultSharedPrfInterface().save("adv_down_result" + mCurLanguage, downSuccess);
	}

	/**
	 * 获得广告图片的下载结果
	 */
	private boolean getDownResult() {
		return StoreManager.getInstance().getDefaultSharedPrfInterface().take("adv_down_result" + mCurLanguage, false);
	}

	/**
	 * 获得绝对路径
	 */
	private String getAbsolutePath(String filename) {
		// Joins the current folder and the name with "/", e.g. "banner.png" becomes "<current
		// folder>/banner.png".
		return new StringBuilder().append(mInnerStore.getCurrentFile().getAbsolutePath()).append("/").append(filename).toString();

	}

	/**
	 * 判断文件是否位于当前广告目录内
	 */
	private boolean isInAdvDir(String filename) {
		// Null names are rejected before any file access.
		if (filename == null) {
			return false;
		}
		try {
			File base = mInnerStore.getCurrentFile().getCanonicalFile();
			File target = new File(base, filename).getCanonicalFile();
			// Both paths are canonical, so "../x.png" resolves outside and fails; an empty name
			// resolves to the folder itself and fails because it lacks the trailing separator.
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 删除当前广告目录
	 *
	 */
	private boolean deleteAdvSDPath() {
		// Removes the whole current language folder, not just the image files in it.
		String tempPath = mInnerStore.getCurrentFile().getAbsolutePath();
		Log.Fragment.d(TAG, "lllyyy delete temp path : %s.", tempPath);
		return mInnerStore.remove(tempPath);
	}
}
