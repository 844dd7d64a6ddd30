/*
 * Caches linkage JSON, images and plain files in two layers: parsed objects in the memory cache,
 * and raw content tracked per url and timestamp in fileCache through a CacheItem state machine.
 * The public getters check memory first, then call getCache, which either reads a local file or
 * starts a background download and returns null until the content is ready. When the content
 * arrives, worker threads store it in the CacheItem and call every CacheRegister queued on it.
 * Download or read failures reset the item so the next getter call retries. Every access to
 * fileCache and to the shared tmpKey happens while holding the fileCache lock, and the single
 * instance comes from getInstance.
 */
package com.galmevo.linkage.datas;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.clib.CLibLinkageRule;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.linkage.data.http.HttpUtil;
import com.galmevo.linkagecustom.datas.LnkgCustomManifest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 本地缓存
public class LinkageCache {
    /**
     * The image and file folders are shared by all languages, while module JSON goes one level
     * deeper under a language folder chosen by langDir.
     */
    private static final String IMAGE_DIR = "linkage_images";
    private static final String MODULE_DIR = "linkage_modules";
    private static final String FILE_DIR = "linkage_file";
    private static final String LANG_EN_DIR = "en";
    private static final String LANG_CN_DIR = "cn";
    private static final String LANG_PL_DIR = "pl";

    private Context ctx;
    private FileUtils fileUtils;

    /**
     * Holds the parsed manifests, modules and rules. It is also passed to getCache as the
     * CacheRegister for JSON loads, so it is the one notified when asynchronous content arrives.
     */
    private LnkgJsonMemCache memCache = new LnkgJsonMemCache();
    /**
     * One CacheItem per url and timestamp. The TYPE is not part of the key, so the same url and
     * timestamp share one item whatever the type.
     */
    private Map<JsonManifestKey, CacheItem> fileCache = new HashMap<>();
    /**
     * A reusable lookup key, reset with setValue before each get or remove and only used while
     * holding the fileCache lock. It is never stored in the map, because changing it later would
     * corrupt the stored key.
     */
    private JsonManifestKey tmpKey = new JsonManifestKey(null, 0);

    private LinkageCache(Context ctx) {
        this.ctx = ctx;
        fileUtils = new FileUtils(this.ctx);
        init();
    }

    public void clearMemCache() {
        memCache.clearManifest();
        memCache.clearModule();
        memCache.clearRule();
    }

    /**
     * Returns null both when nothing is cached and while the content is still being read or
     * downloaded; in the second case the memory cache is notified once the content is ready.
     */
    public LnkgCustomManifest getCustomManifest(String url, int timestamp) {
        LnkgCustomManifest customManifest = memCache.getCustomManifest(url, timestamp);
        if (customManifest != null)
            return customManifest;
        String content = getCache(url, TYPE.TYPE_JSON_CUSTOM_MANIFEST, memCache, timestamp);
        if (TextUtils.isEmpty(content))
            return null;

        customManifest = LnkgCustomManifest.parseManifest(content);
        if (customManifest != null) {
            // 解析成功，加入到缓存中
            memCache.putCustomManifest(url, timestamp, customManifest);
            return customManifest;
        } else {
            // 解析失败，则需要清除文件缓存，以和内存缓存保持一致
            removeContentCache(url, timestamp);
            removeCacheFile(url, timestamp, TYPE.TYPE_JSON_CUSTOM_MANIFEST);

            return null;
        }
    }

    /**
     * Timestamp 0 is always used, so each image url has one map entry. The result is the local
     * file path, not the file's content; it is null until the download finishes.
     */
    public String getImage(String url, CacheRegister register) {
        return getCache(url, TYPE.TYPE_IMG, register, 0);
    }

    public LnkgManifest getManifest(String url, int timestamp) {
        LnkgManifest manifest = memCache.getManifest(url, timestamp);
        if (manifest != null)
            return manifest;
        String content = getCache(url, TYPE.TYPE_JSON_MANIFEST, memCache, timestamp);
        if (TextUtils.isEmpty(content))
            return null;

        manifest = LnkgManifest.parseManifest(content);
        if (manifest != null) {
            memCache.putManifest(url, timestamp, manifest);
            return manifest;
        } else {
            removeContentCache(url, timestamp);
            removeCacheFile(url, timestamp, TYPE.TYPE_JSON_MANIFEST);

            return null;
        }
    }

    public LnkgModule getModule(String url, int timestamp) {
        LnkgModule module = memCache.getModule(url, timestamp);
        if (module != null)
            return module;
        String content = getCache(url, TYPE.TYPE_JSON_MODULE, memCache, timestamp);
        if (TextUtils.isEmpty(content))
            return null;

        module = LnkgModule.parseModule(content);
        if (module != null) {
            memCache.putModule(url, timestamp, module);
            return module;
        } else {
            removeContentCache(url, timestamp);
            removeCacheFile(url, timestamp, TYPE.TYPE_JSON_MODULE);
            return null;
        }
    }

    /**
     * Looks only in memory and never triggers a load.
     */
    public LnkgModule getModuleParsed(int devId, int id) {
        return memCache.getModule(devId, id);
    }

    public String getRegularFile(String url, int timestamp, CacheRegister register) {
        return getCache(url, TYPE.TYPE_FILE, register, timestamp);
    }

    /**
     * The memory key combines devId, the library rule's rule_id and the caller's ruleId. On a miss
     * the rule is built from the library object and cached only if it is not null; if building
     * throws, the error is logged and null is returned.
     */
    public LnkgRuleBase getRule(int devId, CLibLinkageRule rule, int ruleId) {
        LnkgRuleBase lnkgRule = memCache.getRule(devId, rule.rule_id, ruleId);
        if (lnkgRule != null)
            return lnkgRule;

        try {
            lnkgRule = LnkgRuleBase.generateLnkgRule(rule);
            if (lnkgRule != null)
                memCache.putRule(devId, rule.rule_id, ruleId, lnkgRule);
        } catch (Exception e) {
            Log.CLib.e("parse rule error, rule = " + rule.rule
                    + " exception = " + e.getMessage());
            e.printStackTrace();
        }

        return lnkgRule;
    }

    /**
     * The module folder depends on the language at the time of the call, so only the current
     * language's folder is created here.
     */
    public void init() {
        createImageDir();
        createModuleDir();
        createFileDir();
    }

    /**
     * Removes the entry from the memory cache, the fileCache entry and the file on disk, so the
     * next getter call starts a new download.
     */
    public void removeCustomManifest(String url, int timestamp) {
        memCache.removeManifest(url, timestamp);
        removeContentCache(url, timestamp);
        removeCacheFile(url, timestamp, TYPE.TYPE_JSON_CUSTOM_MANIFEST);
    }

    public void removeManifest(String url, int timestamp) {
        memCache.removeManifest(url, timestamp);
        removeContentCache(url, timestamp);
        removeCacheFile(url, timestamp, TYPE.TYPE_JSON_MANIFEST);
    }

    public void removeModule(String url, int timestamp) {
        memCache.removeModule(url, timestamp);
        removeContentCache(url, timestamp);
        removeCacheFile(url, timestamp, TYPE.TYPE_JSON_MODULE);
    }

    /**
     * Rules exist only in memory, so no file or fileCache entry is touched.
     */
    public void removeRule(int devId, int ruleId, int id) {
        memCache.removeRule(devId, ruleId, id);
    }

    /**
     * Runs on a new thread so that disk reads stay off the caller's thread. If the item was
     * removed in the meantime, the result is discarded.
     */
    private void asyncReadFile(final String url, final String filePath, final TYPE type, final int timestamp) {
        new Thread() {
            @Override
            public void run() {
                String content = readModule(filePath);
                synchronized (fileCache) {
                    CacheItem item = fileCache.get(tmpKey.setValue(url, timestamp));
                    // An empty read counts as a broken file: the file is deleted and the item is
                    // reset without notifying the waiting registers, so the next getCache call
                    // downloads the content again.
                    if (item != null && TextUtils.isEmpty(content)) {
                        new File(filePath).delete();
                        item.stat = STAT.STAT_INVALID;
                        item.register.clear();
                    } else if (item != null) {
                        item.stat = STAT.STAT_OK;
                        item.content = content;
                        // Callbacks run on this worker thread while it still holds the fileCache
                        // lock.
                        for (CacheRegister register : item.register)
                            register.update(url, timestamp, type, item.content);
                        item.register.clear();
                    }
                }
            }
        }.start();
    }

    private void createFileDir() {
        // "tmp" is only a placeholder file name used to derive the parent directory. res is true
        // if the directory already existed or mkdirs succeeded.
        String path = filePath("tmp",0);
        File parent = new File(path).getParentFile();
        boolean res = parent != null && parent.exists();
        if (parent != null && !parent.exists()) {
            res = parent.mkdirs();
        }
        Log.Activity.i("zzzccc create file dir result : " + res);
    }

    private void createImageDir() {
        String path = imgPath("tmp");
        File parent = new File(path).getParentFile();
        boolean res = parent != null && parent.exists();
        if (parent != null && !parent.exists()) {
            res = parent.mkdirs();
        }
        Log.Activity.i("zzzccc create image dir result : " + res);
    }

    private void createModuleDir() {
        String path = moduleJsonPath("tmp",0);
        File parent = new File(path).getParentFile();
        boolean res = parent != null && parent.exists();
        if (parent != null && !parent.exists()) {
            res = parent.mkdirs();
        }
        Log.Activity.i("zzzccc create module dir result : " + res);
    }

    /**
     * Called only from getCache, right after the item is set to STAT_DOWN. Calls that arrive while
     * the item is in that state just register, so each key has at most one download running until
     * it succeeds or fails.
     */
    private void dowload(final String url, final TYPE type, final int timestamp) {
        new Thread() {
            @Override
            public void run() {
                switch (type) {
                    case TYPE_JSON_MODULE:
                    case TYPE_JSON_MANIFEST:
                    case TYPE_JSON_CUSTOM_MANIFEST:
                        downloadModule(url, timestamp, type);
                        break;
                    case TYPE_IMG:
                        downloadImage(url, timestamp);
                        break;
                    case TYPE_FILE:
                        downloadFile(url, timestamp);
                        break;
                }
            }
        }.start();
    }

    /**
     * FileGetter.downloadFile goes through the same HttpUtil entry point that ImageGetter uses.
     */
    private void downloadFile(String url, int timestamp) {
        FileGetter fileGetter = new FileGetter(url, timestamp);
        fileGetter.downloadFile();
    }

    private void downloadImage(String url, int timestamp) {
        ImageGetter imageGetter = new ImageGetter(url, timestamp);
        imageGetter.downloadImg();
    }

    private void downloadModule(String url, int timestamp, TYPE type) {
        ModuleGetter moduleGetter = new ModuleGetter(url, timestamp, type);
        moduleGetter.downloadFile();
    }

    /**
     * Uses the last url segment as the file name. For example, url ".../a/b.bin" with timestamp 12
     * maps to "<files>/<app dir>/linkage_file/12_b.bin". Two urls with the same last segment and
     * timestamp therefore share one file.
     */
    private String filePath(String url, int timestamp) {
        String[] splits = url.split(File.separator);
        String fileName = splits[splits.length-1];
        String path = fileUtils.getFILESPATH() + File.separator +
                fileUtils.dirForApp() + File.separator;
        String filePath = new String(path + FILE_DIR + File.separator + timestamp + "_" + fileName);
        return filePath;
    }

    /**
     * Returns the content if it is available now, otherwise null, after queuing the register.
     * Example: a first call for a JSON url with no local file creates an item, sets it to
     * STAT_DOWN, registers the caller, starts a download and returns null. A second call before
     * the download finishes only adds its register. Once the download succeeds, the item is
     * STAT_OK and later calls return the content directly.
     */
    private String getCache(String url, TYPE type, CacheRegister register, int timestamp) {
        synchronized (fileCache) {
            CacheItem item = fileCache.get(tmpKey.setValue(url, timestamp));
            if (item == null)
                item = new CacheItem();

            // STAT_OK has no case, so an item in that state falls through and its stored content
            // is returned.
            switch (item.stat) {
                case STAT_INVALID:
                    if (isCacheFileExist(url, type, timestamp)) {
                        item.stat= STAT.STAT_READ;
                        // For JSON types readCache returns null and starts an asynchronous read.
                        // For images and plain files it returns the path at once, so the item
                        // becomes STAT_OK in the same call.
                        item.content = readCache(url, getCachePath(url, type, timestamp), type, timestamp);
                        if (TextUtils.isEmpty(item.content)) {
                            // 内容正在异步读取，读取完成后通知注册者
                            item.addRegister(register);
                        } else {
                            item.stat = STAT.STAT_OK;
                        }
                    } else {
                        item.stat = STAT.STAT_DOWN;
                        item.addRegister(register);
                        dowload(url, type, timestamp);
                    }
                    // 将缓存项放入文件缓存中
                    fileCache.put(new JsonManifestKey(url, timestamp), item);
                    break;
                case STAT_READ:
                case STAT_DOWN:
                    item.addRegister(register);
                    break;
            }

            return item.content;
        }
    }

    /**
     * The default branch cannot be reached while TYPE has only its current five values. It falls
     * back to the module JSON path.
     */
    private String getCachePath(String url, TYPE type, int timestamp) {
        String filePath;
        switch (type) {
            case TYPE_JSON_MODULE:
            case TYPE_JSON_MANIFEST:
            case TYPE_JSON_CUSTOM_MANIFEST:
                filePath = moduleJsonPath(url, timestamp);
                break;
            case TYPE_IMG:
                filePath = imgPath(url);
                break;
            case TYPE_FILE:
                filePath = filePath(url, timestamp);
                break;
            default:
                filePath = moduleJsonPath(url, timestamp);
        }

        return filePath;
    }

    private static volatile LinkageCache INSTANCE = null;
    /**
     * Double-checked locking on a volatile field. Only the Context from the first call is kept;
     * later ones are ignored.
     */
    public static LinkageCache getInstance(Context ctx) {
        if (INSTANCE == null) {
            synchronized (LinkageCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LinkageCache(ctx);
                }
            }
        }

        return INSTANCE;
    }

    /**
     * The timestamp is not part of the image path. For example, ".../icon.png" always maps to
     * "<files>/<app dir>/linkage_images/icon.png", so a newer image with the same name reuses the
     * same file.
     */
    private String imgPath(String url) {
        String[] splits = url.split(File.separator);
        String fileName = splits[splits.length-1];
        String path = fileUtils.getFILESPATH() + File.separator +
                       fileUtils.dirForApp() + File.separator;
        String filePath = new String(path + IMAGE_DIR + File.separator + fileName);
        return filePath;
    }

    /**
     * For JSON types the path includes the current language folder, so after a language switch
     * files saved for another language are not found and a download is started.
     */
    private boolean isCacheFileExist(String url, TYPE type, int timestamp) {
        String cachePath = getCachePath(url, type, timestamp);
        File file = new File(cachePath);
        return file.exists();
    }

    private String langDir() {
        String lang;

        // Language 1 maps to "cn", 4 to "pl", and 2 and every other value to "en".
        switch (LinkageManager.getInstance().getLanguage()) {
            case 1:
                lang = LANG_CN_DIR;
                break;
            case 4:
                lang = LANG_PL_DIR;
                break;
            case 2:
            default:
                lang = LANG_EN_DIR;
                break;
        }

        return lang;
    }

    /**
     * Example: url ".../m.json", timestamp 7 and language 1 give "<files>/<app
     * dir>/linkage_modules/cn/7_m.json".
     */
    private String moduleJsonPath(String url, int timestamp) {
        String[] splits = url.split(File.separator);
        String fileName = splits[splits.length-1];
        String path = fileUtils.getFILESPATH() + File.separator +
                       fileUtils.dirForApp() + File.separator;
        String tmpPath = new String(path + MODULE_DIR + File.separator + langDir() + File.separator
                + timestamp + "_" + fileName);
        return tmpPath;
    }

    private String readCache(String url, String filePath, TYPE type, int timestamp) {
        String content = null;
        switch (type) {
            case TYPE_JSON_MODULE:
            case TYPE_JSON_MANIFEST:
            case TYPE_JSON_CUSTOM_MANIFEST:
                asyncReadFile(url, filePath, type, timestamp);
                break;
            case TYPE_IMG:
            case TYPE_FILE:
                // 图片和普通文件直接返回本地路径
                content = filePath;
                break;
        }

        return content;
    }

    /**
     * Lines are joined without their line breaks, and the default charset is used. On an error the
     * text read so far, possibly empty, is returned, and asyncReadFile treats an empty result as a
     * broken file.
     */
    private String readModule(String filePath) {
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        StringBuffer sb = new StringBuffer();
        try {
            is = new FileInputStream(filePath);
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String tmp = null;
            while ((tmp = br.readLine()) != null) {
                sb.append(tmp);
            }

            br.close();
            isr.close();
            is.close();
        } catch(Exception e) {
            Log.CLib.e("read module " + filePath + " faild, msg = " + e.getMessage());
        } finally {
            // Closes the outermost stream that was created; closing it also closes the streams it
            // wraps. Streams already closed in the try block are closed again here.
            MyUtils.closeIO(br != null ? br : isr != null ? isr : is);
        }

        return sb.toString();
    }

    /**
     * Only a regular file is deleted; a missing path or a directory is left as it is.
     */
    private void removeCacheFile(String url, int timestamp, TYPE type) {
        String cachePath = getCachePath(url, type, timestamp);
        File file = new File(cachePath);
        if (file.isFile() && file.exists())
            file.delete();
    }

    /**
     * Any registers still queued on the removed item are dropped without being called, and a later
     * result for this key finds no item and is discarded.
     */
    private void removeContentCache(String url, int timestamp) {
        synchronized (fileCache) {
            fileCache.remove(tmpKey.setValue(url, timestamp));
        }
    }

    /**
     * STAT_INVALID means nothing is loaded or a load failed, STAT_READ means an asynchronous file
     * read is running, STAT_DOWN means a download is running, and STAT_OK means content holds the
     * result.
     */
    private enum STAT {
        STAT_INVALID,
        STAT_READ,
        STAT_DOWN,
        STAT_OK,
    }

    /**
     * For the three JSON types, the content is the JSON text and the file lives in the
     * language-specific module folder. For images and plain files, the content is the local file
     * path.
     */
    public enum TYPE {
        TYPE_JSON_MODULE,
        TYPE_JSON_MANIFEST,
        TYPE_JSON_CUSTOM_MANIFEST,
        TYPE_IMG,
        TYPE_FILE,
    }

    /**
     * Called on a worker thread while the fileCache lock is held, and at most once per queued
     * load, because the register list is cleared afterwards.
     */
    public interface CacheRegister {
        void update(String url, int timestamp, TYPE type, String content);
    }

    /**
     * Shared between the calling threads and the worker threads, and only read or changed while
     * holding the fileCache lock.
     */
    class CacheItem {
        STAT stat = STAT.STAT_INVALID;
        public List<CacheRegister> register = new ArrayList<>();
        String content;
        /**
         * Registers are compared by identity, so the same object is queued only once per pending
         * load.
         */
        void addRegister(CacheRegister reg) {
            for (CacheRegister itor : register) {
                // 注册之前已经注册了，则不在执行注册操作
                if (itor == reg)
                    return;
            }

            // 未找到已经放入list中，则加入
            register.add(reg);
        }
    }

    private class FileGetter extends HttpUtil {
        private String url;
        private int timestamp;
        public FileGetter(String url, int timestamp) {
            super(url);
            this.url = url;
            this.timestamp = timestamp;
        }

        @Override
        public void doResult(InputStream is) {
            OutputStream os = null;
            boolean failed = false;
            // Fails early if the parent directory cannot be created or an old file cannot be
            // deleted; in that case the item is not updated.
            String filePath = filePath(url, timestamp);
            try {
                File file = new File(filePath);
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    if (!parent.mkdirs()) {
                        Log.Activity.e("zzzccc make dirs failed.");
                        return;
                    }
                } else if (file.isFile() && file.exists() && !file.delete()) {
                    Log.Activity.e("zzzccc delete file failed.");
                    return;
                }
                os = new FileOutputStream(filePath);
                // Copies the stream in 1024-byte chunks until read returns -1.
                byte[] buffer = new byte[1024];
                int len = 0;

                while (true) {
                    len = is.read(buffer);
                    if (len >= 0) {
                        os.write(buffer, 0, len);
                    } else {
                        break;
                    }
                }

                os.flush();
            } catch (Exception e) {
                failed = true;
                e.printStackTrace();
                Log.CLib.e("write file " + filePath + " failed");
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A partial file is deleted, and doConnFail resets the item so the next request
            // downloads the file again.
            if (failed) {
                new File(filePath).delete();
                doConnFail(null);
                return;
            }

            synchronized (fileCache) {
                CacheItem item = fileCache.get(tmpKey.setValue(url, timestamp));
                if (item != null) {
                    // The stored content is the local path, not the file's bytes.
                    item.content = filePath;
                    item.stat = STAT.STAT_OK;
                    for (CacheRegister register : item.register) {
                        register.update(url, timestamp, TYPE.TYPE_FILE, item.content);
                    }

                    item.register.clear();
                }
            }
        }

        @Override
        public void downloadFile() {
            super.downloadImg();
        }

        @Override
        public void doConnFail(HttpURLConnection connection) {
            // Resets the item to STAT_INVALID and drops the waiting registers without calling
            // them, so the next getter call starts a new download.
            synchronized (fileCache) {
                CacheItem item = fileCache.get(tmpKey.setValue(url, timestamp));
                if (item != null) {
                    item.stat = STAT.STAT_INVALID;
                    item.register.clear();
                }
            }

            Log.CLib.e("down file failed, url = " + url + " timestamp = " + timestamp);
        }

        @Override
        public void doException(Exception e) {
            super.doException(e);
        }
    }

    /**
     * Works like FileGetter, except that it writes to imgPath and reports TYPE_IMG.
     */
    private class ImageGetter extends HttpUtil {
        private String url;
        private int timestamp;
        public ImageGetter(String url, int timestamp) {
            super(url);
            this.url = url;
            this.timestamp = timestamp;
        }

        @Override
        public void doResult(InputStream is) {
            OutputStream os = null;
            boolean failed = false;
            String filePath = imgPath(url);
            try {
                File file = new File(filePath);
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    if (!parent.mkdirs()) {
                        Log.Activity.e("zzzccc make dirs failed.");
                        return;
                    }
                } else if (file.isFile() && file.exists() && !file.delete()) {
                    Log.Activity.e("zzzccc delete file failed.");
                    return;
                }
                os = new FileOutputStream(filePath);
                byte[] buffer = new byte[1024];
                int len = 0;

                while (true) {
                    len = is.read(buffer);
                    if (len >= 0) {
                        os.write(buffer, 0, len);
                    } else {
                        break;
                    }
                }

                os.flush();
            } catch (Exception e) {
                failed = true;
                e.printStackTrace();
                Log.CLib.e("write file " + filePath + " failed");
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (failed) {
                new File(filePath).delete();
                doConnFail(null);
                return;
            }

            synchronized (fileCache) {
                CacheItem item = fileCache.get(tmpKey.setValue(url, timestamp));
                if (item != null) {
                    item.content = filePath;
                    item.stat = STAT.STAT_OK;
                    for (CacheRegister register : item.register) {
                        register.update(url, timestamp, TYPE.TYPE_IMG, item.content);
                    }

                    item.register.clear();
                }
            }
        }

        @Override
        public void doConnFail(HttpURLConnection connection) {
            synchronized (fileCache) {
                CacheItem item = fileCache.get(tmpKey.setValue(url, timestamp));
                if (item != null) {
                    item.stat = STAT.STAT_INVALID;
                    item.register.clear();
                }
            }

            Log.CLib.e("down image failed, url = " + url + " timestamp = " + timestamp);
        }

        @Override
        public void doException(Exception e) {
            super.doException(e);
            Log.CLib.e("dowload " + url + " failed, exception is " + e.getMessage());
        }
    }

    private class ModuleGetter extends HttpUtil {
        private String url;
        private int timestamp;
        private TYPE type;
        public ModuleGetter(String url, int timestamp, TYPE type) {
            super(url);
            this.url = url;
            this.timestamp = timestamp;
            this.type = type;
        }

        /**
         * The JSON text from getResult() is written with the default charset. The item is set to
         * STAT_OK with that text even if saving the file fails, so a later call that finds no file
         * on disk downloads it again.
         */
        @Override
        public void doResult() {
            OutputStream os = null;
            try {
                String filePath = moduleJsonPath(url, timestamp);
                File file = new File(filePath);
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    if (!parent.mkdirs()) {
                        Log.Activity.e("zzzccc make dirs failed.");
                        return;
                    }
                } else if (file.isFile() && file.exists() && !file.delete()) {
                    Log.Activity.e("zzzccc delete file failed.");
                    return;
                }

                Log.Activity.e("zzzccc module file : " + file + " ,getParentFile : " + file.getParentFile().exists());
                os = new FileOutputStream(filePath);
                os.write(getResult().getBytes());
                os.flush();
            } catch (Exception e) {
                e.printStackTrace();
                Log.CLibService.e("save json to local failed, url = " + url + " json = " + getResult());
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            synchronized (fileCache) {
                CacheItem item = fileCache.get(tmpKey.setValue(url, timestamp));
                if (item != null) {
                    item.stat = STAT.STAT_OK;
                    item.content = getResult();
                    for (CacheRegister register : item.register) {
                        register.update(url, timestamp, type, item.content);
                    }

                    item.register.clear();
                }
            }
        }

        @Override
        public void doConnFail(HttpURLConnection connection) {
            synchronized (fileCache) {
                CacheItem item = fileCache.get(tmpKey.setValue(url, timestamp));
                if (item != null) {
                    item.stat = STAT.STAT_INVALID;
                    item.register.clear();
                }
            }

            Log.CLib.e("down json failed, url = " + url + " timestamp = " + timestamp);
        }

        @Override
        public void doException(Exception e) {
            super.doException(e);
            Log.CLib.e("dowload " + url + " failed, exception is " + e.getMessage());
        }
    }
}
