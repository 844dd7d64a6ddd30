/*
 * Caches linkage files fetched from a server in inner storage and serves them from there. getFile
 * turns a server URL, timestamp and FileType into a relative storage path. If the file exists and
 * no download for that URL is pending, it returns JSON content, an icon's absolute path or an
 * unzipped resource directory. Otherwise it starts or joins a download and returns null. Pending
 * downloads are tracked per URL in a map guarded by its own lock, so concurrent requests share one
 * HttpsDwonloader, which retries, unzips resource archives, leaves the map and then notifies every
 * callback.
 */
package com.galmevo.lnkg;

import android.support.annotation.NonNull;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.exception.NotSupportLanguageException;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.https.CommHttpsHelper;
import com.galmevo.wukit.tools.https.ICallBack;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukit.tools.system.ZipUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * <p>Description : 联控文件管理器</p>
 * <p>管理联控文件, 功能包括:<br/>
 * 根据服务器返回的文件路径 {@link #path}, 生成对应的存储路径
 * {@link StoreManager#getCustomFileInterface(StoreDir)}</p>
 */
public class LnkgFileManager {
    /**
     * Total attempts per URL, not retries. onError counts 1 and 2 and retries each time, then on
     * the third error it gives up, so there are 3 downloads at most.
     */
    private final static int TRY_DWONLOAD_TIME = 3;
    /**
     * The type decides both the storage layout and what a ready file returns. The three JSON types
     * return content, ICON returns an absolute file path, and MANIFESTV2_RESOURCE returns the
     * directory its archive unpacks to.
     */
    public enum FileType{
        /** json 清单文件 */
        MANIFEST_V1,
        /** json 清单文件 */
        MANIFEST_V2,
        /** 模块 json 文件 */
        MODULE,
        /** 模块图标 */
        ICON,
        /** 需解压的资源压缩包 */
        MANIFESTV2_RESOURCE,
    }
    private static volatile LnkgFileManager sInstance;
    private IFileStore mFileStore;
    /**
     * Only English and Chinese have JSON subdirectories; languageDir throws
     * NotSupportLanguageException for any other language.
     */
    private final static String LANG_EN_DIR ="en";// language英文目录
    private final static String LANG_ZH_DIR ="cn";// language中文目录
    private LnkgFileManager() {
        // Bound to inner storage. Downloads below also target StoreDir.INNER, so the relative
        // paths used here match the downloaded files.
        mFileStore = StoreManager.getInstance().getCustomFileInterface(StoreDir.INNER);
    }
    public static LnkgFileManager getInstance() {
        if (sInstance == null) {
            synchronized (LnkgFileManager.class) {
                if (sInstance == null) {
                    sInstance = new LnkgFileManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 根据封装的文件类型、文件在服务器的路径、时间戳，获取相应的文件内容或绝对路径
     *
     * @param url       文件在服务器上的地址，也就是服务器返回的文件路径
     * @param timestamp 时间戳
     * @param fileType  封装的文件类型 {@link FileType}
     * @return String   json 类型返回文件内容，其他类型返回绝对路径；文件未准备好时返回 null 并开始下载
     */
    String getFile(String url, int timestamp, FileType fileType, CacheCallback callback) {

        // Null here means the URL was null or no path could be formed, and nothing is downloaded.
        String dstPath = path(url, timestamp, fileType);
        if (null == dstPath) {
            return null;
        }

        // A file counts as ready only if it exists and no download for its URL is still in the
        // map. An existing file with a pending download is treated as not ready.
        if (isFileReady(dstPath, url)) { // 文件已经准备好
            switch (fileType) {
                case MANIFEST_V1:
                case MANIFEST_V2:
                case MODULE:
                    return readJson(dstPath);
                case ICON:
                    return getIconPath(dstPath);

                case MANIFESTV2_RESOURCE:
                    return getResourceDir(dstPath);
            }
        } else { // 文件未准备好, 下载
            // The caller gets null now; the result arrives later through the callback.
            downloadFile(url, dstPath, fileType, callback);
        }
        return null;
    }

    /**
     * The path is relative to the inner store, as produced by path().
     */
    void delete(String path){
        mFileStore.remove(path);
    }

    private boolean isFileReady(String dstPath, String url) {
        boolean readty = false;
        if(mFileStore.existFile(dstPath)){
            // Uses the same lock as downloadFile and the downloader, so the pending check sees a
            // consistent map.
            synchronized (mHttpsDwonloaderMap) {
                readty = mHttpsDwonloaderMap.get(url) == null;
            }
        }
        return readty;
    }

    private String readJson(String dstPath) {
        byte[] bytes = mFileStore.takeBytes(dstPath);
        // Decoded with the platform default charset; empty content yields null rather than an
        // empty string.
        return SysUtils.Arrays.isEmpty(bytes) ? null : new String(bytes);
    }

    private String getIconPath(String dstPath) {
        // Joins the store's absolute directory and the relative path, e.g. "<store>/<icon
        // dir>/a.png".
        return absDir() + File.separator + dstPath;
    }

    /**
     * @param filePath 资源压缩包的相对路径, 例如: .../xxx.zip
     * @return 解压后资源目录的绝对路径
     */
    private String getResourceDir(String filePath) {
        // Drops everything from the last dot, e.g. "<resource dir>/12_pack.zip" becomes "<resource
        // dir>/12_pack". This matches the target directory used by getZipResource.
        String resourceDir = filePath.substring(0,filePath.lastIndexOf("."));
        return absDir() + File.separator + resourceDir;
    }

    /**
     * Returns null for a null URL. If no case matches, it logs the inputs and also returns null.
     */
    private String path(String url, int timestamp, FileType fileType){
        if(url == null){
            return null;
        }
        switch (fileType) {
            case MANIFEST_V1:
            case MANIFEST_V2:
            case MODULE:
                // JSON paths vary by timestamp and language, icon paths only by file name, and
                // resource paths by timestamp and file name.
                return jsonPath(url, timestamp);
            case ICON:
                return iconPath(url);

            case MANIFESTV2_RESOURCE:
                return resourcePath(url, timestamp);
        }
        Log.Community.e("cannot form a file path, mUrl = "+ url + " mTimestamp = " + timestamp + " file type = " +fileType);
        return null;
    }

    /**
     * Keyed by the URL as given, not its https form. An entry means a download for that URL is
     * still in progress, including retries and unzipping.
     */
    private final Map<String, HttpsDwonloader> mHttpsDwonloaderMap = new HashMap<>();

    private void downloadFile(String url, String dstPath, FileType fileType, CacheCallback callback) {
        HttpsDwonloader httpsDwonloader;
        // Lookup and insert happen under one lock, so two callers cannot both start a download for
        // the same URL.
        synchronized (mHttpsDwonloaderMap) {
            httpsDwonloader = mHttpsDwonloaderMap.get(url);
            if (httpsDwonloader == null) {
                httpsDwonloader = new HttpsDwonloader(url, dstPath, fileType, callback);
                mHttpsDwonloaderMap.put(url, httpsDwonloader);
                CommHttpsHelper.getInstance().download(toHttpsUrl(url), StoreDir.INNER,dstPath, httpsDwonloader);
            }else{
                // A caller joining a pending download is added to its callbacks. The set ignores a
                // callback that is already present.
                httpsDwonloader.addCallback(callback);
            }
        }

    }

    /**
     * One instance per pending URL. It collects every caller's callback and reports a single
     * outcome to all of them.
     */
    private class HttpsDwonloader implements ICallBack<String> {

        private String mUrl, mFilePath;
        private FileType mFileType;
        private Set<CacheCallback> mDownloadCallback = new HashSet<>();
        private int mTryTime;

        HttpsDwonloader(String url, String filePath, FileType fileType, CacheCallback callback){
            this.mFilePath = filePath;
            this.mUrl = url;
            this.mFileType = fileType;
            mDownloadCallback.add(callback);
        }
        void addCallback(CacheCallback callback){
            mDownloadCallback.add(callback);
        }

        @Override
        public Class<String> getGenericClass() {
            return null;
        }

        @Override
        public ResultType getResultType() {
            return null;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onError(Throwable e) {
            // Each retry downloads the same URL to the same path with this same downloader, so the
            // callbacks gathered so far are kept.
            mTryTime++;
            if(mTryTime < TRY_DWONLOAD_TIME){
                CommHttpsHelper.getInstance().download(toHttpsUrl(mUrl), StoreDir.INNER, mFilePath, this);
            }else{
                synchronized (mHttpsDwonloaderMap) {
                    // The entry is removed before notifying, so a callback that calls getFile
                    // again starts a fresh download.
                    mHttpsDwonloaderMap.remove(mUrl);
                }
                for(CacheCallback callback : mDownloadCallback){
                    callback.onFail(mUrl, mFileType);
                }
            }
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void progress(String path, long currentLength, long totalLength) {

        }

        @Override
        public void onSuccess(String result) {
            switch (mFileType){
                case ICON:
                case MANIFEST_V1:
                case MANIFEST_V2:
                case MODULE:
                    // The entry is removed before reading, so isFileReady already treats the file
                    // as ready for later callers.
                    synchronized (mHttpsDwonloaderMap) {
                        mHttpsDwonloaderMap.remove(mUrl);
                    }
                    // Icons report an absolute path, while JSON types report the file content,
                    // which is null when empty, in the path argument.
                    String path = mFileType == FileType.ICON ? getIconPath(mFilePath) : readJson(mFilePath);
                    for(CacheCallback callback : mDownloadCallback){
                        callback.onSucess(mUrl, path, mFileType);
                    }
                    break;
                case MANIFESTV2_RESOURCE:
                    // The URL stays in the map until unzipping ends, so getFile keeps treating the
                    // archive as not ready meanwhile.
                    getZipResource(mFilePath, mUrl, new ZipUtil.CallBack() {

                        @Override
                        public void onError(@NonNull ZipUtil.ZipParams errorReport) {
                            synchronized (mHttpsDwonloaderMap) {
                                mHttpsDwonloaderMap.remove(mUrl);
                            }
                            super.onError(errorReport);
                            // Both the partial output directory and the downloaded archive are
                            // deleted. Since readiness checks the archive path, the next getFile
                            // downloads again.
                            FileHelper.deleteDirectory(errorReport.destFile);
                            FileHelper.delete(errorReport.srcPath);
                            Log.Community.e("zip failed, error = %d, descreption = %s" ,errorReport.error, errorReport.errDesc);
                            for(CacheCallback callback : mDownloadCallback){
                                callback.onFail(mUrl, mFileType);
                            }
                        }

                        @Override
                        public void onSuccess(@NonNull ZipUtil.ZipParams successReport) {
                            synchronized (mHttpsDwonloaderMap) {
                                mHttpsDwonloaderMap.remove(mUrl);
                            }
                            for(CacheCallback callback : mDownloadCallback){
                                // Reports the unzip destination taken from the success report.
                                callback.onSucess(mUrl, successReport.destFile, mFileType);
                            }
                        }
                    });
                    break;
            }

        }
    }

    /**
     * The base that every relative path here is resolved against.
     */
    public String absDir() {
        return mFileStore.getCurrentFile().getAbsolutePath();
    }

    private String iconPath(@NonNull String serverPath) {
        // Keeps only the last URL segment as the file name, e.g. ".../img/a.png" gives "a.png", so
        // icons with the same name from different URLs share one file.
        String[] urls = serverPath.split("/");
        String icon = urls[urls.length - 1];
        return FileHelper.DIR_FMWK_LNKG_ICON + File.separator + icon;
    }

    /**
     * E.g. url ".../pack.zip" with timestamp 12 gives "<resource dir>/12_pack.zip", so a new
     * timestamp means a new archive.
     */
    private String resourcePath(@NonNull String url, int timestamp) {
        String[] urls = url.split("/");
        String icon = urls[urls.length - 1];
        String version = String.valueOf(timestamp);
        return FileHelper.DIR_FMWK_LNKG_RESOURCE + File.separator + version + "_" + icon;
    }

    /**
     * E.g. url ".../main.json", timestamp 5 and Chinese give "<json dir>/cn/5_main.json". A new
     * timestamp or language therefore maps to a different cached file.
     */
    private String jsonPath(@NonNull String url, int timestamp) {
        String[] urls = url.split("/");
        String jsoFileName = urls[urls.length - 1];
        return FileHelper.DIR_FMWK_LNKG_JSON + File.separator +
                languageDir() + File.separator
                + timestamp + "_" + jsoFileName;
    }

    private String languageDir() {
        String language;
        LanguageManager.LanguageId curLanguage = ShareData.sLanguageManager.getCurLanguage();
        switch (curLanguage){
            case LANG_EN:
                language = LANG_EN_DIR;
                break;
            case LANG_ZH:
                language = LANG_ZH_DIR;
                break;
            default:
                throw new NotSupportLanguageException("linkage json not support language: "+ curLanguage);
        }
        return language;
    }

    private String toHttpsUrl(String url) {
        return url.contains("https://") ? url : url.replace("http://", "https://");
    }

    private void getZipResource(String filePath, String url, ZipUtil.CallBack callBack) {
        // Unpacks next to the archive into a directory named like it without the extension, e.g.
        // "x/12_pack.zip" into "x/12_pack". Both paths are made absolute against the store.
        String targetDir = filePath.substring(0, filePath.lastIndexOf("."));
        SysUtils.Zip.unzip(absDir() + File.separator + filePath, absDir() + File.separator + targetDir, callBack);
    }
}
