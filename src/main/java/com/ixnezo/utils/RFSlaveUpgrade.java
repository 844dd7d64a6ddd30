/*
 * Manages firmware upgrades of RF sub-devices attached to a gateway device, with one instance per
 * gateway. Gateway events enter through filterSlaveEvent, which refreshes the cached gateway info,
 * joins unjoined slaves and may start an automatic upgrade. update checks the requested ext type
 * against gwInfo and then calls doUpgrade. doUpgrade either asks the gateway to upgrade directly,
 * reuses a cached image, or downloads one on a worker thread; the finished download posts
 * MSG_DOWNLOAD_FINISH so that startUpdate calls CLib.ClRFSlaveUpdateCli. mStatus steps through NA,
 * START_DOWNLOAD, DOWNLOAD_READY and UPGRADING, and while upgrading refreshUpInfo polls the
 * gateway every 10 s until an event reports completion to the optional callBackHandler.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.DevTypeHelper;
import com.ixnezo.devtype.RFDWRmtUpgradeDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.httpdownload.DownloadProgressListener;
import com.ixnezo.httpdownload.FileDownloader;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds upgrade state for a single gateway, identified by devSn and devHandle; events for any
 * other device are ignored.
 */
public class RFSlaveUpgrade {

    /**
     * Minimum gap in seconds between automatic remote upgrades; autoUpdateRmt compares it against
     * timestamps stored in Config in whole seconds.
     */
    public static final int SF_REMOTOR_UPGRADE_SPACE = 60;


    /**
     * The numeric order matters: doUpgrade refuses to run when mStatus >= START_DOWNLOAD, so
     * START_DOWNLOAD, DOWNLOAD_READY and UPGRADING all count as busy.
     */
    public static final int NA = 0;
    public static final int DOWNLOAD_READY = 2;
    public static final int START_DOWNLOAD = 1;
    public static final int UPGRADING = 3;

    /**
     * Sent to callBackHandler as empty messages; MSG_UPDATE_FAILED comes only from a failed
     * download.
     */
    public static final int MSG_UPDATE_FAILED = 0x1003;
    public static final int MSG_UPDATE_FINISH = 0x1004;

    private static String TAG = RFSlaveUpgrade.class.getSimpleName();
    private RFDevGwInfo gwInfo;
    private long devSn;
    private int devHandle;
    private boolean isOnline;

    private int curSubType;
    private int curExtType;

    private static String PATH_LABLE = "rf_slave";
    private final static int MSG_DOWNLOAD_FINISH = 4097;
    /**
     * Written both by the download worker thread and by the handler thread.
     */
    private int mStatus = NA;
    /**
     * When true, the gateway fetches the image itself, so no local file is downloaded and
     * startUpgrade receives an empty path.
     */
    private boolean allowUpgradeByGw = false;

    /**
     * Polling budget: runs fire every 10000 ms while queryCount <= maxCount. Starting from 1 with
     * maxCount 24, queries go out at counts 1 to 24 (about 4 minutes); clearFlag raises the limit
     * to 180, which stretches a running poll to about 30 minutes.
     */
    private final static int MAX_REFRESH_QUERY = 180;
    private final static int NORMAL_REFRESH_COUNT = 24;
    private final static int POST_REFRESH_QUERY_INFO = 10000; // 10.s
    private int queryCount = 0;
    private int maxCount = NORMAL_REFRESH_COUNT;

    private Runnable refreshUpInfo = new Runnable() {
        @Override
        public void run() {
            // Resetting to 0 ends the chain without reposting, and it is the signal startQuery
            // uses to allow a new poll.
            if (queryCount > maxCount) {
                queryCount = 0;
            } else {
                queryCount++;
                CLib.ClRFGWUpQuery(devHandle);
                mainThreadTaskHandler.postDelayed(this, POST_REFRESH_QUERY_INFO);
            }
        }
    };

    private Handler callBackHandler;
    private Context mContext;
    private DownloadTask task;
    private FileUtils fileUtils;

    /**
     * Built with no Looper argument, so it runs on the Looper of the thread that creates the
     * instance; the download thread posts here so startUpdate runs on that thread.
     */
    private Handler mainThreadTaskHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_FINISH:
                    startUpdate();
                    break;
            }
            return true;
        }

    });

    private RFSlaveUpgrade(@NonNull DevInfo devInfo) {
        this.mContext = CLibApplication.getAppContext();
        this.fileUtils = new FileUtils(mContext);
        this.devSn = devInfo.sn;
        this.devHandle = devInfo.handle;
        // Online only when the device is both logged in and online; refreshUpInfo and events keep
        // this current.
        this.isOnline = devInfo.is_login && devInfo.is_online;
        allowUpgradeByGw = devInfo.com_udp_info != null && devInfo.com_udp_info.is_support_upgrade_allow;
    }

    /**
     * Walks the slave slice of the object array, idx_slave up to idx_slave + num_slave, and
     * handles only remotes whose type class is RFDWRmtUpgradeDev. Status 0 slaves are joined. The
     * first status 2 slave triggers autoUpdateRmt and stops the loop, so at most one automatic
     * upgrade starts per event.
     */
    private void autoBindOrUpdateRmt(@NonNull DevInfo devInfo) {
        for (int i = devInfo.idx_slave; i < devInfo.idx_slave + devInfo.num_slave; i++) {
            Slave dev = (Slave) devInfo.getObjs()[i];
            if (ShareData.getDevTypeCallback().getDevTypeClass(dev.dev_type, dev.ext_type) instanceof RFDWRmtUpgradeDev) {
                if (dev.status == 0) {// not join
                    CLib.ClRFGWJionAction(devInfo.handle, dev.sn);
                } else if (dev.status == 2) {
                    autoUpdateRmt(devInfo.sn, dev.ext_type);
                    break;
                }
            }
        }
    }

    /**
     * Throttle keyed by the gateway sn. If the last stored time is 1000 and cur is 1050, the gap
     * of 50 is not over 60 and nothing happens; at 1061 the upgrade is tried. The new time is
     * stored only when update returns true, so a refused attempt can be retried on the next event.
     */
    private void autoUpdateRmt(long sn, int ext_type) {
        int cur = (int) (System.currentTimeMillis() / 1000);
        int last = Config.getInstance(CLibApplication.getAppContext()).restoreIntValue("com.rfgw.dw.rmt.upspace_" + sn);
        if (isUpgradeExttype(ext_type) && (cur - last) > SF_REMOTOR_UPGRADE_SPACE) {
            if (update(ext_type)) {
                Config.getInstance(CLibApplication.getAppContext()).storeIntValue(cur, "com.rfgw.dw.rmt.upspace_" + sn);
            }
        }
    }

    /**
     * Returns null for a non-gateway device, or for one whose device_info is missing or not an
     * RFDevGwInfo; callers must handle null.
     */
    public static RFSlaveUpgrade buildInstance(@NonNull DevInfo devInfo) {
        RFSlaveUpgrade upgraderDev = null;
        if (devInfo.isRFGwDev()) {
            if (devInfo.com_udp_info == null || devInfo.com_udp_info.device_info == null
                    || !(devInfo.com_udp_info.device_info instanceof RFDevGwInfo)) {
                Log.e(TAG, "error dev, sn=" + devInfo.sn);
            } else {
                upgraderDev = new RFSlaveUpgrade(devInfo);
            }
        }
        return upgraderDev;
    }

    /**
     * 255 is the same value getUpgradingExttype returns when nothing is upgrading. The raised
     * maxCount lets any poll already running continue longer.
     */
    private void clearFlag() {
        curExtType = 255;
        maxCount = MAX_REFRESH_QUERY;
        this.mStatus = NA;
    }

    /**
     * Called only from update after validation, with curSubType and curExtType already set; the
     * toast is shown before the source of the image is chosen.
     */
    private void doUpgrade(String url) {
        if (this.mStatus >= START_DOWNLOAD) {
            Log.d(TAG, "已经在升级，请等待");
            return;
        }
        Log.d(TAG, "url:" + url);
        String tips = CLibApplication.getAppContext().getString(R.string.rf_slave_upgrade_tips_msg);
        AlertToast.showAlert(CLibApplication.getAppContext(), tips);

        if (!allowUpgradeByGw) {
            String devPath = getUpgrateDevPath(curSubType, curExtType);
            String filePath = findUpgradeFile(url, devPath);
            // A cached image whose name appears in the URL is reused, which skips the download and
            // moves straight to DOWNLOAD_READY.
            if (!TextUtils.isEmpty(filePath)) {// has downloaded
                Log.d(TAG, "找到镜像，开始升级。路径:" + filePath);
                this.mStatus = DOWNLOAD_READY;
                startUpgrade(filePath);
            } else {// start download
                Log.d(TAG, "没有镜像，开始下载");
                startDownload(url, devPath);
            }
        } else {
            Log.d(TAG, "网关自动升级，开始升级！！！");
            this.mStatus = DOWNLOAD_READY;
            // The empty path is accepted because startUpgrade skips the file check when
            // allowUpgradeByGw is set.
            startUpgrade("");
        }
    }

    /**
     * mStatus becomes START_DOWNLOAD before the thread starts, so a second update call during the
     * download is rejected.
     */
    private void download(String url, File dir) {
        task = new DownloadTask(url, dir);
        this.mStatus = START_DOWNLOAD;
        new Thread(task).start();
    }

    /**
     * Static entry point for events; passes each event to every device in the user that has an
     * attached upgrader.
     */
    public static void filterSlaveEvent(int event, @NonNull UserInfo userInfo) {
        if (userInfo.dev != null && userInfo.dev.length > 0) {
            DevInfo[] arrayOfDevInfo = userInfo.dev;
            int i = arrayOfDevInfo.length;
            for (int j = 0; j < i; j++) {
                DevInfo devInfo = arrayOfDevInfo[j];
                if (devInfo.rfSlaveUpgrade != null) {
                    devInfo.rfSlaveUpgrade.filterSlaveUpgradeEvent(event, devInfo);
                }
            }
        }
    }

    /**
     * Returns the path of the first file in devPath whose name is a substring of url. For example,
     * url ".../fw_v2.bin" matches a cached "fw_v2.bin". Returns null if either argument is empty,
     * if the directory is missing or empty, or if no file matches.
     */
    private String findUpgradeFile(String url, String devPath) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(devPath)) {
            File devFile = new File(devPath);
            if (devFile.exists() && devFile.isDirectory()) {
                List<File> lists = FileUtils.listPathFiles(devFile.getAbsolutePath());
                if (lists == null || lists.isEmpty()) {
                    return null;
                }
                for (File binfile : lists) {
                    if (url.contains(binfile.getName())) {
                        return binfile.getPath();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds <SD or files root>/<dirForApp>/upgrade/rf_slave/<formatted sn>/<subType>-<extType>;
     * subType 30 and extType 5 give the last segment "30-5". The SD root is used when
     * fileUtils.hasSD() is true.
     */
    private String getUpgrateDevPath(int subType, int extType) {
        String devType = String.valueOf(subType) + "-" + extType;
        StringBuffer devPathbuffer = new StringBuffer();
        devPathbuffer.append(fileUtils.dirForApp()).append(File.separator).append("upgrade").append(File.separator)
                .append(PATH_LABLE).append(File.separator).append(MyUtils.FormatSn(devSn)).append(File.separator)
                .append(devType);
        String retPath = "";
        if (fileUtils.hasSD()) {
            retPath = fileUtils.getSDPATH() + File.separator + devPathbuffer.toString();
        } else {
            retPath = fileUtils.getFILESPATH() + File.separator + devPathbuffer.toString();
        }
        return retPath;
    }

    /**
     * Clearing the directory first leaves only the new download in it, which startUpdate relies on
     * when it takes the first listed file.
     */
    private void startDownload(String url, String dir) {
        FileUtils.deleteDirectory(dir);
        Log.d(TAG, "start download rfslave update bin, st=" + this.curSubType + ", et=" + this.curExtType);
        download(url, new File(dir));
    }

    /**
     * Starts a poll only when queryCount is 0, meaning no chain is active; stopQuery drops any
     * stray pending run before the first one is posted.
     */
    private void startQuery() {
        if (queryCount == 0) {// empty counter
            stopQuery();
            mainThreadTaskHandler.postDelayed(refreshUpInfo, POST_REFRESH_QUERY_INFO);
            queryCount = 1;
            maxCount = NORMAL_REFRESH_COUNT;
        }
    }

    /**
     * Runs on the handler thread after a download reaches 100%, and proceeds only if the worker
     * left mStatus at DOWNLOAD_READY.
     */
    private void startUpdate() {
        if (mStatus != DOWNLOAD_READY) {
            Log.e(TAG, "current step:startUpdate, error status=" + mStatus);
            return;
        }
        // Reset before the native call, so a missing file or a nonzero return leaves the upgrader
        // at NA and update can be called again.
        this.mStatus = NA;
        String path = getUpgrateDevPath(curSubType, curExtType);
        List<File> lists = FileUtils.listPathFiles(path);
        if (lists != null && lists.size() > 0) {
            String filePath = lists.get(0).getAbsolutePath();
            if (FileUtils.checkFilePathExists(filePath)) {
                // A return of 0 means the native call accepted the request; only then does the
                // status become UPGRADING and polling begin.
                int ret = CLib.ClRFSlaveUpdateCli(devHandle, curExtType, filePath);
                if (ret == 0) {
                    this.mStatus = UPGRADING;
                    startQuery();
                }
                Log.d(TAG, "call startUpdate ret=" + ret);
            }
        }
    }

    /**
     * Same native call as startUpdate, but with a known path from the cache, or an empty path when
     * the gateway upgrades itself.
     */
    private void startUpgrade(String filePath) {
        if (mStatus != DOWNLOAD_READY) {
            Log.e(TAG, "current step:startUpdate, error status=" + mStatus);
            return;
        }
        this.mStatus = NA;
        if (!allowUpgradeByGw && !FileUtils.checkFilePathExists(filePath)) {
            return;
        }
        int ret = CLib.ClRFSlaveUpdateCli(devHandle, curExtType, filePath);
        if (ret == 0) {
            this.mStatus = UPGRADING;
            startQuery();
        }
        Log.d(TAG, "call startUpdate ret=" + ret);
    }

    /**
     * Resetting the counter together with removing the runnable lets startQuery begin a fresh
     * chain.
     */
    private void stopQuery() {
        queryCount = 0;
        mainThreadTaskHandler.removeCallbacks(refreshUpInfo);
    }

    @Deprecated
    private void unBindRmtDev() {
        DevInfo mainInfo = MyUtils.getDevByHandle(devHandle, Config.getInstance(mContext).getAirPlugIsPhoneUser());
        // Acts only on an IJ_RFGW gateway that is found by handle and has at least one object.
        if (mainInfo == null || mainInfo.sub_type != Slave.IJ_RFGW || mainInfo.num_objs == 0) {
            return;
        }

        Obj[] allObjs = mainInfo.getObjs();
        int arrayI = allObjs.length;
        for (int i = 0; i < arrayI; i++) {
            Slave oneSlave = (Slave) allObjs[i];
            if (oneSlave.ext_type != 52 && oneSlave.ext_type != 72) { //  just for two kind of slave
                continue;
            }
            // Deletes every slave of the two listed ext types whose status is not 0.
            if (oneSlave.status != 0) {
                RFDevGwInfo.RFGWDevDel(devHandle, new int[]{oneSlave.handle}, oneSlave.sn);
            }
        }
    }

    /**
     * upgrade_status is indexed by device type, and index 0 is skipped. Returns true if the
     * gateway is online, no upgrade is running, and some supported type has status 1.
     */
    public boolean canUpgrade() {
        if (this.isOnline && gwInfo != null && gwInfo.upgrade_status != null && !isUpgrading()) {
            for (int i = 1; i < gwInfo.upgrade_status.length; i++) {
                if (DevTypeHelper.supportDtType(i) && gwInfo.upgrade_status[i] == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public void filterSlaveUpgradeEvent(int event, @NonNull DevInfo devInfo) {
        // Both sn and handle must match this instance's device.
        if (this.devSn != devInfo.sn || this.devHandle != devInfo.handle) {
            return;
        }
        autoBindOrUpdateRmt(devInfo);

        switch (event) {
            case 2:
            case 3:
            case 4:
            case 34:
            case 63: {
                if (!RFDevGwInfo.isRFGwDevinfo(devInfo)) {
                    return;
                }
                RFDevGwInfo rfDevGwInfo = RFDevGwInfo.getRFGwInfo(devInfo);
                // A change of is_upgrade from true in the previous info to false in the new info
                // is how a gateway-driven upgrade is detected as finished.
                if (gwInfo != null && gwInfo.is_upgrade == true &&
                        rfDevGwInfo != null && rfDevGwInfo.is_upgrade == false) {// finished,for gw
                    if (callBackHandler != null) {
                        callBackHandler.sendEmptyMessage(MSG_UPDATE_FINISH);
                    }
                    stopQuery();
                }
                isOnline = (devInfo.is_login && devInfo.is_online) ? true : false;
                this.gwInfo = rfDevGwInfo;
                if (gwInfo != null) {
                    // While the gateway reports an upgrade, local status drops to NA, so
                    // isUpgrading then depends on gwInfo.is_upgrade alone.
                    if (gwInfo.is_upgrade) {// slave is upgrading
                        this.mStatus = NA;
                    } else if (mStatus == NA) {
                        this.clearFlag();
                    }
                }
                break;
            }

            case 52: {
                clearFlag();
                break;
            }
            
            case 82:{
                RFDevGwInfo rfDevGwInfo = RFDevGwInfo.getRFGwInfo(devInfo);
                // Applies only in gateway-driven mode with valid gateway info; it reports
                // completion, stops polling and resets the state.
                if (!allowUpgradeByGw || rfDevGwInfo == null) {
                    return;
                }
                if(callBackHandler != null){
                    callBackHandler.sendEmptyMessage(MSG_UPDATE_FINISH);
                }
                stopQuery();
                isOnline = (devInfo.is_login && devInfo.is_online) ? true : false;
                this.gwInfo = rfDevGwInfo;
                clearFlag();
                break;
            }

            default:
                break;

        }
    }

    public int getCurrentStatus() {
        return this.mStatus;
    }

    /**
     * Converts each device-type index with status 1 into its ext type; returns an empty list if no
     * gateway info is available.
     */
    public ArrayList<Integer> getUpgradeExttype() {
        ArrayList<Integer> types = new ArrayList<>();
        if (gwInfo != null && gwInfo.upgrade_status != null) {
            for (int i = 1; i < gwInfo.upgrade_status.length; i++) {
                if (gwInfo.upgrade_status[i] == 1) {// enable upgrade
                    int exttype = RFDevStatu.D_T_To_Exttype(i);
                    types.add(exttype);
                }
            }
        }
        return types;
    }

    /**
     * Prefers a type that the gateway marks with status 2. If none is marked, it returns
     * curExtType while the local or gateway upgrade is still active, and otherwise returns 255.
     */
    public int getUpgradingExttype() {
        if (gwInfo != null && gwInfo.upgrade_status != null) {
            for (int i = 1; i < gwInfo.upgrade_status.length; i++) {
                if (gwInfo.upgrade_status[i] == 2) {// upgrading
                    return RFDevStatu.D_T_To_Exttype(i);
                }
            }
            if (this.mStatus != NA || gwInfo.is_upgrade) {
                return this.curExtType;
            }
        }
        return 255;
    }

    /**
     * Busy means the master device of the owning user is in the middle of a Wi-Fi upgrade; returns
     * false if the user or master is not found.
     */
    public boolean isBusy() {
        UserInfo info = UserManager.sharedUserManager().findUserInfoByObjectHandle(devHandle);
        if (info != null) {
            DevInfo master = info.getMasterDeviceInfo();
            if(master != null){
                return master.isWifiUpgrading();
            }
        }
        return false;
    }

    public boolean isUpgradeExttype(int exttype) {
        if (gwInfo != null) {
            // Index 0 means the ext type has no device-type mapping, so such types are never
            // upgradeable.
            int i = RFDevStatu.exttype_To_D_T(exttype);
            if (i != 0 && i < gwInfo.upgrade_status.length) {
                return gwInfo.upgrade_status[i] == 1;
            }

        }
        return false;
    }

    public boolean isUpgrading() {
        return (gwInfo != null && gwInfo.is_upgrade) || this.mStatus != NA;
    }

    /**
     * Reattaches this instance to a fresh DevInfo and refreshes its online and gateway-upgrade
     * flags, but only when sn and handle match.
     */
    public RFSlaveUpgrade refreshUpInfo(DevInfo devinfo) {
        if (devinfo != null) {
            if (this.devSn == devinfo.sn && this.devHandle == devinfo.handle) {
                devinfo.rfSlaveUpgrade = this;
                this.isOnline = devinfo.is_login && devinfo.is_online;
                this.allowUpgradeByGw = devinfo.com_udp_info != null && devinfo.com_udp_info.is_support_upgrade_allow;
            } else {
                Log.i(TAG, "missmatching, sn=" + this.devSn);
            }
        }
        return this;
    }

    public void removeCallbackHandler() {
        this.callBackHandler = null;
    }

    public void setCallbackHandler(Handler handler) {
        this.callBackHandler = handler;
    }

    @Override
    public String toString() {
        return "status=" + this.mStatus + ", gwInfo.is_upgrade=" + (gwInfo == null ? "null" : gwInfo.is_upgrade) + ", canUpgrade="
                + this.canUpgrade() + ", exttype=" + this.curExtType;
    }

    /**
     * Uses fixed subtype 30, which update(int, int) accepts only if it equals Slave.IJ_RFGW.
     */
    public boolean update(int exttype) {
        if (isBusy()) {
            return false;
        }
        return update(30, exttype);
    }

    /**
     * Returns false, with no state change, unless every check passes: status NA, master not busy,
     * gateway subtype, gateway info with URLs present, and the ext type mapped to an index i that
     * is in range with upgrade_status[i] == 1.
     */
    public boolean update(int subType, int extType) {
        if (mStatus != NA) {
            Log.e(TAG, "current step:update, error status=" + mStatus);
            return false;
        }
        if (isBusy()) {
            String tips = CLibApplication.getAppContext().getString(R.string.v3_is_upgrating);
            AlertToast.showAlert(CLibApplication.getAppContext(), tips);
            return false;
        }
        if (subType != Slave.IJ_RFGW) { // 目前仅仅支持网关资源升级
            Log.e(TAG, "error subType=" + subType);
            return false;
        }
        if (this.gwInfo == null || this.gwInfo.upgrade_url == null) {
            Log.e(TAG, "error! slave upgrade null value!");
            return false;
        }
        int i = RFDevStatu.exttype_To_D_T(extType);
        if (i == 0 || this.gwInfo.upgrade_url.length <= i || gwInfo.upgrade_status[i] != 1) {
            Log.e(TAG, "error extType=" + extType);
            return false;
        }
        String url = this.gwInfo.upgrade_url[i];
        // Proceeds when the gateway upgrades itself or a URL exists; the current types are set
        // before doUpgrade because it uses them to build paths.
        if (this.allowUpgradeByGw || !TextUtils.isEmpty(url)) {// slave auto allowUpgradeByGw || slave manual
            this.curSubType = subType;
            this.curExtType = extType;
            doUpgrade(url);
            return true;
        }
        return false;
    }

    // ////////////////////////////////inner class////////////////////////////////

    private final class DownloadTask implements Runnable {

        /**
         * url and saveDir are fixed at construction; loader is kept so the progress callback can
         * read the total file size.
         */
        private String url;
        private File saveDir;
        private FileDownloader loader;

        public DownloadTask(String url, File saveDir) {
            this.url = url;
            this.saveDir = saveDir;
        }

        @Override
        public void run() {
            try {
                // Downloads with a single thread into saveDir.
                loader = new FileDownloader(mContext, url, saveDir, 1); // 下载线程数为1
                loader.download(new DownloadProgressListener() {
                    @Override
                    public void onDownloadSize(int size) {
                        // Percent is size * 100 / total; for example, 512 of 1024 bytes gives 50.
                        // At 100 or more the status becomes DOWNLOAD_READY and the handler is told
                        // to start the update.
                        int percent = size * 100 / loader.getFileSize();
                        Log.d(TAG, "download progress:" + percent);
                        if (percent >= 100) {
                            mStatus = DOWNLOAD_READY;
                            mainThreadTaskHandler.sendEmptyMessage(MSG_DOWNLOAD_FINISH);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure the client receives MSG_UPDATE_FAILED, the status returns to NA
                // so update can run again, and an event is raised through CLib for this device
                // handle.
                if (callBackHandler != null) {
                    synchronized (callBackHandler) {
                        callBackHandler.sendEmptyMessage(MSG_UPDATE_FAILED);
                    }
                }
                // 下载异常 回到NA状态
                mStatus = NA;
                CLib.sendEvent(0, 4, devHandle, 0);
                Log.e(TAG, "download error, url=" + url);
            }
        }
    }
}
