/*
 * Tracks and drives firmware upgrades of the modules attached to a multifunction gateway, keyed by
 * gateway handle and then by upgrade type. Each pair holds a DevUpgradeInfo whose state moves from
 * NA through DOWNLOADING and DOWNLOAD_READY or CAN_UPGRADE to UPGRADING and UPGRADE_COMPLETE; a
 * failed download returns it to CAN_UPGRADE. checkUpgrade queries the gateway until one query
 * succeeds, and it notices a finished upgrade when the gateway's upgrading flag falls.
 * downloadImgIfPossible and upgrade save the image, named from its URL, into an upgrade directory,
 * then hand that path to the native upgrade call. The auto-download flag changes which states
 * count as ready or upgrading, and kit events go out through a Handler.
 */
package com.galmevo.mcbgw.slaveupgrade;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.mcbgw.data.ClibMcbGw;
import com.galmevo.mcbgw.data.ClibMcbGwUpgrade;
import com.galmevo.mcbgw.data.ClibSlaveUpgrade;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.wukit.tools.https.CommHttpsHelper;
import com.galmevo.wukit.upgrade.DevUpgradeInfo;
import com.galmevo.wukit.upgrade.McbSlaveUpgrade;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class McbSlaveUpgradeHelper implements McbSlaveUpgrade {
    /**
     * Created eagerly when the class is initialised; getInstance just returns it.
     */
    private static volatile McbSlaveUpgradeHelper mInstance = new McbSlaveUpgradeHelper();
    /**
     * When true, images are fetched ahead of time and "ready" means DOWNLOAD_READY. When false,
     * "ready" means CAN_UPGRADE, DOWNLOADING to UPGRADING all count as upgrading, and a finished
     * download starts the upgrade at once.
     */
    private volatile boolean isAutoDownload = true; // 默认自动下载

    // 文件 helper
    private StoreDir mStoreDir;
    private FileHelper mFileHelper;

    // 本地升级状态
    private static final int NA = 0x0; // 初始值
    /**
     * The numeric order matters: several checks use ranges such as DOWNLOADING..UPGRADING (2 to
     * 4), and statValid accepts only 0 to 6.
     */
    private static final int CAN_UPGRADE = 0x1; // 可升级
    private static final int DOWNLOADING = 0x2; // 下载中
    private static final int DOWNLOAD_READY = 0x3; // 下载完成
    private static final int UPGRADING = 0x4; // 升级中
    private static final int UPGRADE_COMPLETE = 0x5; // 升级完成
    private static final int UPGRADE_FAILED = 0x6; // 升级失败

    /**
     * checkUpgrade stores its "gateway already queried" flag under this type key, in the same
     * per-handle map as the real upgrade types.
     */
    private static final int ALL_EXT_TYPE = 0x0; //升级全部设备

    // 存储字段
    private ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, DevUpgradeInfo>> mStatMap; // 升级状态 Map
    /**
     * Last seen gateway upgrading flag per handle. A handle that is not yet stored reads as false.
     */
    private SparseBooleanArray mGwStat; // 网关升级状态

    //UI 消息处理
    private Handler mUiMsgHandler;

    public static McbSlaveUpgradeHelper getInstance() {
        return mInstance;
    }

    private McbSlaveUpgradeHelper() {
        mStoreDir = StoreDir.OUTER;
        mFileHelper = FileHelper.newInstance();
        mFileHelper.setRootDir(mStoreDir);
        mFileHelper.changeDir(FileHelper.DIR_FMWK_UPGRADE);

        mStatMap = new ConcurrentHashMap<>();
        mGwStat = new SparseBooleanArray();

        // Handler(Callback) binds to the looper of the current thread, here the thread that
        // initialises this class, so dispatched events run on that thread.
        mUiMsgHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 派发主线程消息
                ShareData.sKitEventDispatcher.dispatchEvent(msg.what, msg.arg1, msg.arg2);
                return true;
            }
        });
    }

    /**
     * Packs the event id as what and code and extra as arg1 and arg2, so events raised from
     * download callbacks reach the dispatcher on the handler's thread.
     */
    private void dispatchKitEvent(int eventId, int code, int extra) {
        Message msg = mUiMsgHandler.obtainMessage(eventId, code, extra);
        mUiMsgHandler.sendMessage(msg);
    }

    /* 获取多功能网关从设备信息 */
    private ClibMcbGwUpgrade getMcbGwUpgrade(int handle) {
        // Returns null when the handle is not a McbGwDev or when the gateway has no data yet.
        BaseDev dev = UiShareData.sApiFactory.getDev(handle);
        if (!(dev instanceof McbGwDev)) {
            return null;
        }
        McbGwDev mcbGwDev = (McbGwDev) dev;
        ClibMcbGw clib = mcbGwDev.getMcbGwData();
        if (clib == null) {
            return null;
        }
        return clib.getUpgrade();
    }

    /* 判断网关本体是否在升级中，用于刷新升级状态 */
    private boolean getGwIsUpgrading(McbGwDev mcbGwDev) {
        ClibMcbGw clib = mcbGwDev.getMcbGwData();
        if (clib == null) {
            return false;
        }
        ClibMcbGwUpgrade upgrade = clib.getUpgrade();
        if (upgrade == null) {
            return false;
        }
        return upgrade.mIsUpgrading;
    }

    /* 根据网关 handle 及类型获取 url */
    private String getUrl(int handle, int upgradeType) {
        // Returns the URL of the first entry of this type that needs an upgrade. Entries of the
        // type that need no upgrade are skipped and the search continues.
        ClibMcbGwUpgrade upgrade = getMcbGwUpgrade(handle);
        if (upgrade == null || upgrade.mSlaveUpgrade == null || upgrade.mSlaveUpgrade.length == 0) {
            return null;
        }
        for (ClibSlaveUpgrade upgradeType2Url : upgrade.mSlaveUpgrade) {
            if (upgradeType2Url.mUpgradeType != upgradeType) {
                continue;
            }
            if (upgradeType2Url.needUpgrade()) {
                return upgradeType2Url.mUrl;
            }
        }
        return null;
    }

    /* 该 handle 的设备是否存在升级中的从设备 */
    private boolean hasLocalSlaveUpgrading(int handle) {
        // What counts depends on the mode: with auto-download only UPGRADING counts, while in
        // manual mode DOWNLOADING, DOWNLOAD_READY and UPGRADING do. The scan stops at the first
        // hit.
        ConcurrentHashMap<Integer, DevUpgradeInfo> statMap = mStatMap.get(handle);
        int count = 0;
        if (statMap != null) {
            Collection<DevUpgradeInfo> devUpgradeInfos = statMap.values();
            Iterator<DevUpgradeInfo> iterator = devUpgradeInfos.iterator();
            while (iterator.hasNext()) {
                DevUpgradeInfo info = iterator.next();
                if (isAutoDownload()) {
                    if (info.mUpgradeStat == UPGRADING) {
                        count++;
                    }
                } else {
                    if (info.mUpgradeStat >= DOWNLOADING && info.mUpgradeStat <= UPGRADING) {
                        count++;
                    }
                }
                if (count > 0) {
                    break;
                }
            }
        }
        // 主要是拓展模块的升级状态，用以判断是否有拓展模块在升级
        return count > 0;
    }

    /* 取url最后一个“/”之后的文件名，避免不同目录下同名文件标识相同 */
    private String getSaveFileName(String url) {
        // The full URL's hash plus the last path segment: ".../a/fw.bin" becomes "<hash>_fw.bin".
        // Without a slash, lastIndexOf gives -1 and the whole URL is used as the segment.
        return url.hashCode() + "_" + url.substring(url.lastIndexOf("/") + 1);
    }

    private synchronized String getSavePath(String fileName) {
        return mFileHelper.getCurrentDir().getAbsolutePath() + File.separator + fileName;
    }

    /* 判断目标镜像是否已存在 */
    private boolean imgExisted(String fileName) {
        // list() can return null, for example when the directory does not exist, which then reads
        // as "not present". Names must match exactly.
        String[] fileNames = mFileHelper.getCurrentDir().list();
        if (fileNames != null) {
            for (String name : fileNames) {
                if (name.equals(fileName)) {
                    return true; // 目录下存在相同文件
                }
            }
        }
        return false;
    }

    private boolean isAutoDownload() {
        return isAutoDownload;
    }

    /**
     * True if any entry of any type needs an upgrade, whatever the gateway's current upgrading
     * flag.
     */
    public boolean canMcbSlaveUpgrade(int handle) {
        ClibMcbGwUpgrade upgrade = getMcbGwUpgrade(handle);

        if (upgrade == null || upgrade.mSlaveUpgrade == null || upgrade.mSlaveUpgrade.length == 0) {
            return false;
        }
        for (ClibSlaveUpgrade upgradeType2Url : upgrade.mSlaveUpgrade) {
            if (upgradeType2Url.needUpgrade()) {
                return true;
            }
        }
        return false;
    }

    public boolean canMcbSlaveUpgrade(int handle, int upgradeType) {
        ClibMcbGwUpgrade upgrade = getMcbGwUpgrade(handle);

        if (upgrade == null || upgrade.mSlaveUpgrade == null || upgrade.mSlaveUpgrade.length == 0) {
            return false;
        }
        boolean localUpgradeFlag = hasLocalSlaveUpgrading(handle);
        // A gateway that reports upgrading is rejected unless this client holds a local upgrade in
        // progress on it.
        if (upgrade.mIsUpgrading && !localUpgradeFlag) {//如果其他用户在此网关升级，则不允许再升级
            return false;
        }
        for (ClibSlaveUpgrade upgradeType2Url : upgrade.mSlaveUpgrade) {
            if (upgradeType2Url.mUpgradeType != upgradeType) {
                continue;
            }
            if (upgradeType2Url.needUpgrade()) {
                return true;
            }
        }
        return false;
    }

    /* 设备是否已查询过网关 */
    private boolean isCheckedUpgrade(int handle, int upgradeType) {
        ConcurrentHashMap<Integer, DevUpgradeInfo> statMap = mStatMap.get(handle);
        if (statMap != null) {
            DevUpgradeInfo info = statMap.get(upgradeType);
            if (info != null) {
                return info.isCheckedUpgrade;
            }
        }
        return false;
    }

    /* 设置设备查询过网关 */
    private void setCheckedUpgrade(int handle, int upgradeType, boolean isChecked) {
        // Creates the handle map or type entry on demand with state NA, so marking a type as
        // checked never changes its upgrade state.
        ConcurrentHashMap<Integer, DevUpgradeInfo> statMap = mStatMap.get(handle);
        if (statMap == null) {
            statMap = new ConcurrentHashMap<Integer, DevUpgradeInfo>();
            DevUpgradeInfo info = new DevUpgradeInfo(NA, 0, 0);
            info.isCheckedUpgrade = isChecked;
            statMap.put(upgradeType, info);
            mStatMap.put(handle, statMap);
        } else {
            DevUpgradeInfo info = statMap.get(upgradeType);
            if (info == null) {
                info = new DevUpgradeInfo(NA, 0, 0);
                statMap.put(upgradeType, info);
            }
            info.isCheckedUpgrade = isChecked;
        }
    }

    public int checkUpgrade(int handle) {
        // 判断 handle 是否为多功能网关
        BaseDev baseDev = UiShareData.sApiFactory.getDev(handle);

        if (baseDev instanceof McbGwDev) {
            // Because an unknown handle reads false, the first call for a handle cannot report a
            // completion.
            boolean lastStat = mGwStat.get(handle); // 更新本体是否在升级中
            boolean currentStat = getGwIsUpgrading((McbGwDev) baseDev);

            // A true-to-false change of the gateway flag marks all local UPGRADING entries
            // complete and posts event 108 with the handle as code.
            if (lastStat && !currentStat) { // last.true -> current.false，从设备升级完成
                setUpgradeSuccess(handle);
                dispatchKitEvent(108, handle, 0);
            }
            mGwStat.put(handle, currentStat);

            int ret = 0;
            // The native query is sent only while the flag is unset. A nonzero result leaves the
            // flag false so the next call retries; after a success, later calls return 0 without
            // querying.
            if (!isCheckedUpgrade(handle, ALL_EXT_TYPE)) { // 未查询过网关
                ret = KitRs.clibRsMap(McbGwDev.jniQuerySlaveUpgrade(handle));
            }
            setCheckedUpgrade(handle, ALL_EXT_TYPE, ret == 0);
            return ret;
        }

        // Returns -1 for any handle that is not a multifunction gateway.
        return -1;
    }

    public void downloadImgIfPossible(int handle) {
        ClibMcbGwUpgrade upgrade = getMcbGwUpgrade(handle);

        if (upgrade == null || upgrade.mSlaveUpgrade == null || upgrade.mSlaveUpgrade.length == 0) {
            return;
        }
        for (ClibSlaveUpgrade upgradeType2Url : upgrade.mSlaveUpgrade) {
            if (TextUtils.isEmpty(upgradeType2Url.mUrl)) {
                continue;
            }
            String fileName = getSaveFileName(upgradeType2Url.mUrl);
            int stat = getUpgradeStat(handle, upgradeType2Url.mUpgradeType);
            boolean isExisted = imgExisted(fileName);
            // canDownload uses the state read before the update below. A fresh NA entry whose file
            // already exists moves to DOWNLOAD_READY in auto mode or CAN_UPGRADE in manual mode,
            // and is not downloaded because isExisted is true.
            boolean canDownload = isAutoDownload() && stat < DOWNLOADING;
            if (stat == NA && isExisted) { // 首次加载时文件已存在，更新状态
                setUpgradeStat(handle, upgradeType2Url.mUpgradeType, isAutoDownload() ? DOWNLOAD_READY : CAN_UPGRADE);
            }
            // A download starts only in auto mode, with state NA or CAN_UPGRADE, for an entry that
            // needs an upgrade and whose file is absent.
            if (upgradeType2Url.needUpgrade() && canDownload && !isExisted) {
                download(handle, upgradeType2Url.mUpgradeType, upgradeType2Url.mUrl);
            }
        }
    }

    public boolean isMcbAutoUpgrade(int handle) {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(handle);
        if (baseDev instanceof McbGwDev) {
            ClibMcbGw clibMcbGw = ((McbGwDev) baseDev).getMcbGwData();
            if (null == clibMcbGw) {
                return false;
            }
            // Decides whether upgrade() bypasses the URL and file handling and forces the native
            // call with an empty path.
            return clibMcbGw.isSupportUpgradeMacbee();
        } else {
            return false;
        }
    }

    public boolean isUpgradeReady(int handle, int upgradeType) {
        int stat = getUpgradeStat(handle, upgradeType);
        // Example: in auto mode state 3 is ready and state 1 is not; in manual mode it is the
        // reverse.
        return isAutoDownload() ? stat == DOWNLOAD_READY : stat == CAN_UPGRADE;
    }

    public boolean isUpgrading(int handle) {
        ClibMcbGwUpgrade upgrade = getMcbGwUpgrade(handle);
        boolean localUpgrading = hasLocalSlaveUpgrading(handle);
        // True if either the gateway reports upgrading or this client has a local upgrade counted
        // by hasLocalSlaveUpgrading.
        return (upgrade != null && upgrade.mIsUpgrading) || localUpgrading;
    }

    public boolean isUpgrading(int handle, int upgradeType) {
        int stat = getUpgradeStat(handle, upgradeType);
        Log.Upgrade.d("gwHandle : %d, upgradeType : %d, stat : %d.", handle, upgradeType, stat);
        return isAutoDownload() ? stat == UPGRADING : stat >= DOWNLOADING && stat <= UPGRADING;
    }

    public void setAutoDownload(boolean isAutoDownload) {
        this.isAutoDownload = isAutoDownload;
    }

    private boolean statValid(int stat) {
        return stat >= NA && stat <= UPGRADE_FAILED;
    }

    public void setUpgradeStat(int handle, int upgradeType, int stat) {
        // Out-of-range values are dropped silently; otherwise the handle map and type entry are
        // created as needed.
        if (!statValid(stat)) {
            return;
        }
        ConcurrentHashMap<Integer, DevUpgradeInfo> statMap = mStatMap.get(handle);
        if (statMap == null) {
            statMap = new ConcurrentHashMap<Integer, DevUpgradeInfo>();
            DevUpgradeInfo info = new DevUpgradeInfo(stat, 0, 0);
            statMap.put(upgradeType, info);
            mStatMap.put(handle, statMap);
        } else {
            DevUpgradeInfo info = statMap.get(upgradeType);
            if (info == null) {
                info = new DevUpgradeInfo(stat, 0, 0);
                statMap.put(upgradeType, info);
            } else {
                info.mUpgradeStat = stat;
            }
        }
    }

    public void setUpgradeSuccess(int handle) {
        ConcurrentHashMap<Integer, DevUpgradeInfo> statMap = mStatMap.get(handle);
        if (statMap != null) {
            Set<Integer> keys = statMap.keySet();
            for (Integer key : keys) {
                DevUpgradeInfo info = statMap.get(key);
                // Only UPGRADING entries become UPGRADE_COMPLETE; entries that are downloading or
                // ready keep their state.
                if (info.mUpgradeStat == UPGRADING) {
                    info.mUpgradeStat = UPGRADE_COMPLETE;
                }
            }
        }
    }

    /* 根据类型获取当前升级对应的升级状态 */
    private int getUpgradeStat(int handle, int upgradeType) {
        ConcurrentHashMap<Integer, DevUpgradeInfo> statMap = mStatMap.get(handle);
        if (statMap != null) {
            DevUpgradeInfo info = statMap.get(upgradeType);
            if (info != null) {
                return info.mUpgradeStat;
            }
        }
        // Unknown handles and types read as NA.
        return NA;
    }

    public int upgrade(int gwHandle, int upgradeType, int extType) {
        if (isMcbAutoUpgrade(gwHandle)) {
            return updateToDev(true, gwHandle, upgradeType, ""); // 强制执行升级
        }
        // 根据从设备的Url信息来升级
        String url = getUrl(gwHandle, upgradeType);
        // Returns -1 when no entry of this type needs an upgrade.
        if (TextUtils.isEmpty(url)) {
            return -1; // 无 url 则不用升级
        }
        int stat = getUpgradeStat(gwHandle, upgradeType); // 当前升级状态
        String fileName = getSaveFileName(url); // 文件名
        String filePath = getSavePath(fileName);
        boolean isExisted = imgExisted(fileName); // 文件是否已存在
        // With the file present, any state except UPGRADING goes on to the native upgrade,
        // including DOWNLOADING and UPGRADE_COMPLETE.
        if (isExisted) { // 目标文件已存在
            if (stat == UPGRADING) {
                return -1; // 已在升级中，则不升级
            } else {  // 当前状态不是升级中，可尝试升级
                return updateToDev(false, gwHandle, upgradeType, filePath);
            }
        } else {
            // With no file, states 2 to 4 return -1. NA, CAN_UPGRADE, UPGRADE_COMPLETE and
            // UPGRADE_FAILED start a download and return 0, which reports that a download started,
            // not an upgrade result.
            if (stat >= DOWNLOADING && stat <= UPGRADING) {
                return -1; // 下载中/下载完成/升级中，不重复下载
            } else {
                download(gwHandle, upgradeType, url);
                return 0; // 执行下载
            }
        }
    }

    private int updateToDev(boolean force, int handle, int upgradeType, String filePath) {
        int ret;
        // force skips the file check, which lets the empty path from the auto-upgrade branch
        // through.
        if (!FileHelper.exitFile(filePath) && !force) { // 判断升级文件是否存在
            return -1;
        }
        ret = Clib.jniMcbSlaveUpgrade(handle, upgradeType, filePath);
        // The native code is mapped before testing. Success moves the type to UPGRADING; failure
        // puts it back to the ready state of the current mode, so it can be retried.
        ret = KitRs.clibRsMap(ret);
        if (ret == 0) {
            setUpgradeStat(handle, upgradeType, UPGRADING);
        } else {
            Log.Upgrade.d("升级失败，handle = %d, filepath = %s.", handle, filePath);
            setUpgradeStat(handle, upgradeType, isAutoDownload() ? DOWNLOAD_READY : CAN_UPGRADE);
        }
        return ret;
    }

    private void download(final int gwHandle, final int upgradeType, String url) {
        final String fileName = getSaveFileName(url);
        final String savePath = getSavePath(fileName);
        // DOWNLOADING is set before the request is issued, so later upgrade or
        // downloadImgIfPossible calls see it and do not start a second download.
        setUpgradeStat(gwHandle, upgradeType, DOWNLOADING); // 已执行下载->下载中
        // The path is relative to mStoreDir in the upgrade directory that the constructor
        // selected, so it names the same file as savePath.
        String file = FileHelper.DIR_FMWK_UPGRADE + File.separator + fileName;
        CommHttpsHelper.getInstance().download(url, mStoreDir, file, new CallBack<String>() {
            @Override
            public void onError(Throwable t) {
                // In manual mode event 109 is posted. In both modes the state drops to
                // CAN_UPGRADE, which lets upgrade() start a new download.
                super.onError(t);
                // 下载失败不升级
                if (!isAutoDownload()) {
                    dispatchKitEvent(109, gwHandle, 0);
                }
                setUpgradeStat(gwHandle, upgradeType, CAN_UPGRADE);
            }

            @Override
            public void onSuccess(String file) {
                // Only logs; the move to DOWNLOAD_READY happens in progress when the percentage
                // reaches 100.
                Log.Upgrade.d("DevUpgrade---下载完成！: %s.", file);
            }

            @Override
            public void progress(String file, long curSize, long totalSize) {
                super.progress(file, curSize, totalSize);
                // Integer percentage: 512 of 1024 bytes gives 50, and the full size gives 100,
                // which marks the image ready and, in manual mode, starts the upgrade from
                // savePath.
                int percent = (int) (curSize * 100 / totalSize);
                Log.Upgrade.d("DevUpgrade---下载进度 : %d.", percent);
                if (percent >= 100) { // 下载成功->下载完成
                    setUpgradeStat(gwHandle, upgradeType, DOWNLOAD_READY);
                    if (!isAutoDownload()) {
                        updateToDev(false, gwHandle, upgradeType, savePath); // 手动下载模式下载完成后直接升级
                    }
                }
            }
        });
    }
}
