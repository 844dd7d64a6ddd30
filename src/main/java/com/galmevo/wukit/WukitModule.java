/*
 * WukitModule plugs the clib event system and the JNI data classes into the module lifecycle.
 * init() builds one event thread with its id ranges and hooks, starts it and hands it to the
 * shared dispatcher. It then adds event mappers to the shared event pump, and last it initialises
 * the native module and fills the class copy list that getJniClass() returns. run() creates the
 * shared device data managers once, rebuilds the notify channel manager and starts ClibService.
 * procCompatible() moves old storage directories and old preference values only when the previous
 * version is "0.0". All shared state goes through ShareData static fields, and the module
 * dereferences sClibEventPump, sClibEventDispatcher, sAppContext and sUserConfigHelper without
 * null checks.
 */
package com.galmevo.wukit;

import android.os.Environment;

import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibApAcStat;
import com.galmevo.wukit.data.ClibApConfig;
import com.galmevo.wukit.data.ClibAppInfo;
import com.galmevo.wukit.data.ClibCfgBackupItem;
import com.galmevo.wukit.data.ClibDHCPConfig;
import com.galmevo.wukit.data.ClibDevCfgBackup;
import com.galmevo.wukit.data.ClibDevCommState;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibDevDiskInfo;
import com.galmevo.wukit.data.ClibDevDiskItem;
import com.galmevo.wukit.data.ClibDevEthInfo;
import com.galmevo.wukit.data.ClibDevEthItem;
import com.galmevo.wukit.data.ClibDevStatNetwork;
import com.galmevo.wukit.data.ClibDevState;
import com.galmevo.wukit.data.ClibDevStateAdvance;
import com.galmevo.wukit.data.ClibDevStateImage;
import com.galmevo.wukit.data.ClibDevStateLanClient;
import com.galmevo.wukit.data.ClibDevStateNI;
import com.galmevo.wukit.data.ClibDevStateUpgrade;
import com.galmevo.wukit.data.ClibFlashBlock;
import com.galmevo.wukit.data.ClibInfo;
import com.galmevo.wukit.data.ClibInitParam;
import com.galmevo.wukit.data.ClibLanUserManage;
import com.galmevo.wukit.data.ClibLanUserRecord;
import com.galmevo.wukit.data.ClibMsgConfig;
import com.galmevo.wukit.data.ClibProbeInfo;
import com.galmevo.wukit.data.ClibProvinceItem;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.ClibSmartConfigSsidInfo;
import com.galmevo.wukit.data.ClibSvrBackupData;
import com.galmevo.wukit.data.ClibSvrBackupItem;
import com.galmevo.wukit.data.ClibSvrCfgBackup;
import com.galmevo.wukit.data.ClibWanConfig;
import com.galmevo.wukit.data.ClibWanConfigItem;
import com.galmevo.wukit.data.ClibWanConfigReqItem;
import com.galmevo.wukit.data.ClibWanPhyItem;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.data.ProbeDevInfo;
import com.galmevo.wukit.dev.DevDataManager;
import com.galmevo.wukit.dev.DevExtDataManager;
import com.galmevo.wukit.event.ClibEventThread;
import com.galmevo.wukit.event.ClibProbeEventHook;
import com.galmevo.wukit.event.ClibStateEventHook;
import com.galmevo.wukit.event.ClibUserEventHook;
import com.galmevo.wukit.event.CommSaeEventMapper;
import com.galmevo.wukit.event.CommUeEventHook;
import com.galmevo.wukit.event.CommUeEventMapper;
import com.galmevo.wukit.event.ProbeEventMapper;
import com.galmevo.wukit.event.UserEventMapper;
import com.galmevo.wukit.protocol.notify.NotifyChannelManager;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.helper.CompatConfigHelper;
import com.galmevo.wukit.storage.helper.UserConfigHelper;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukit.upgrade.ClibUpgradeEventHook;
import com.galmevo.wukit.upgrade.UpgradeEventMapper;

import java.io.File;
import java.util.ArrayList;

public class WukitModule implements ModuleInterface {
    /** 模块的名字 */
    private static final String NAME = "module_wukit";

    /** 事件处理线程、事件回调及事件过滤器的名字 */
    public static final String UE_PROC = "wukit_ue_proc_thread";
    /**
     * Each name below is passed to exactly one hook or mapper constructor in this class.
     */
    private static final String UE_DATA_HOOK = "wukit_ue_data_hook";
    private static final String UE_PROBE_HOOK = "wukit_ue_probe_hook";
    private static final String UE_UPGRADE_HOOK = "wukit_ue_upgrade_hook";
    private static final String COMM_UE_HOOK = "wukit_comm_ue_hook";
    private static final String UE_STAT_HOOK = "wukit_ue_stat_hook";
    private static final String UE_DEV_EVENT_MAPPER = "wukit_user_event_mapper";
    private static final String PE_MAPPER = "wukit_probe_event_mapper";
    private static final String COMM_SAE_MAPPER = "wukit_sae_event_mapper";
    private static final String COMM_UE_MAPPER = "wukit_ue_event_mapper";
    private static final String UE_UPGRADE_MAPPER = "wukit_ue_upgrade_mapper";

    /** JNI类的复制列表 */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();
    
	/**
	 * Nothing is set up here; all wiring waits for init() and run().
	 */
	public WukitModule(){};

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        // Both lines go to standard output, not to the module's Log helper.
        System.out.println("当前时间：" + SysUtils.Time.getCurrentTime());
        System.out.println("当前版本号：" + BsLogicUtils.Apk.getGitRevision());

        // The event thread is started and registered before any mapper joins the pump, and the
        // copy list stays empty until loadJniClass has run. init always returns 0; an exception
        // from any step propagates instead.
        initEventProc();
        initEventMapper();
        loadJniClass();
        return 0;
    }

    @Override
    public void run() {
	    // Both data managers are created together, keyed only on sDataManager, so a repeated run
	    // keeps the existing pair.
	    if (null == ShareData.sDataManager) {
		    ShareData.sDataManager = new DevDataManager();
		    ShareData.sExtDataManager = new DevExtDataManager();
	    }
	    // Unlike the data managers, the channel manager is replaced on every run call.
	    ShareData.sNotifyChannelManager = NotifyChannelManager.buildDefaultChannelManager();

        // 启动clib服务
        ClibService.start();
    }

    @Override
    public void release() {
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        // This returns the live list, not a copy. Each loadJniClass call appends a full set, so a
        // second init call leaves every class in it twice.
        return mClassCopyInfos;
    }

    @Override
    public void procCompatible(String lastVersion) {
        // Only the literal "0.0" triggers migration, and the literal is the receiver, so a null
        // lastVersion just does nothing. Directories move before preference values.
        if ("0.0".equals(lastVersion)) {
            checkTransferClibWorkDir();
            transferSharedPrf();
        }
    }

    /**
     * 初始化事件过滤器
     */
    private void initEventMapper() {
        // The mappers cover these ids: upgrade 0 to 83, user 0 to 99 plus five extra pairs, probe
        // 900 to 999, SAE 1200 to 1299, and common UE 2000 to 2099 plus two extra pairs. The
        // upgrade and user ranges overlap on 0 to 83, and the upgrade mapper is added first.
        ShareData.sClibEventPump.addEventMapper(new UpgradeEventMapper(
                UE_UPGRADE_MAPPER, 0, 83));

        UserEventMapper userEvMapper = new UserEventMapper(UE_DEV_EVENT_MAPPER,
                0, 99);
        // Each pair of bounds is added to the range given in the constructor. For example, event
        // 1850 reaches this mapper through the 1800 to 1899 pair, not through 0 to 99.
        userEvMapper.addEventRange(10000, 10099);
        userEvMapper.addEventRange(1800, 1899);
        userEvMapper.addEventRange(1214, 1215);
        userEvMapper.addEventRange(1260, 1261);
        userEvMapper.addEventRange(2189, 2190);
        ShareData.sClibEventPump.addEventMapper(userEvMapper);
        
        ShareData.sClibEventPump.addEventMapper(new ProbeEventMapper(PE_MAPPER,
                900, 999));

        ShareData.sClibEventPump.addEventMapper(new CommSaeEventMapper(COMM_SAE_MAPPER, 1200,
                1299));
        CommUeEventMapper commUeEventMapper = new CommUeEventMapper(COMM_UE_MAPPER, 2000,
                2099);
        commUeEventMapper.addEventRange(2411, 2415);
        commUeEventMapper.addEventRange(2417, 2419);
        ShareData.sClibEventPump.addEventMapper(commUeEventMapper);
    }

    /**
     * 初始化事件处理线程
     */
    private void initEventProc() {
        // Checked hook by hook, every id registered below lies inside one of this thread's ranges.
        // For example, 1284 falls in 1200 to 1299 and 2411 falls in 2407 to 2415. The ranges 200
        // to 299, 2169 to 2170 and 2173 to 2174 have no hook registered in this method.
        ClibEventThread clibEventThread = new ClibEventThread(UE_PROC);

        // 线程处理的事件区间
        clibEventThread.addEventRange(0, 99);
        // clib probe event
        clibEventThread.addEventRange(900, 999);
        // clib sae event(声纳头事件)
        clibEventThread.addEventRange(1200, 1299);
        clibEventThread.addEventRange(10000, 10099);
        // Clib comm UE event（通用用户事件）
        clibEventThread.addEventRange(2000, 2099);
	    clibEventThread.addEventRange(200, 299);
	    clibEventThread.addEventRange(2407, 2415);
        clibEventThread.addEventRange(2417, 2419);
        clibEventThread.addEventRange(2169, 2170);
        clibEventThread.addEventRange(2173, 2174);
	    clibEventThread.addEventRange(2189, 2190);
	    clibEventThread.addEventRange(1800, 1899);

        // 针对用户事件的回调函数
        ClibUserEventHook clibUserEventHook = new ClibUserEventHook(UE_DATA_HOOK);
        // A three-argument call registers a pair of bounds and a two-argument call registers a
        // single id. The first argument is 0 in every call in this method.
        clibUserEventHook.registerCareEvent(0, 0, 99);
        clibUserEventHook.registerCareEvent(0, 2001);
        clibUserEventHook.registerCareEvent(0, 1284);
        clibUserEventHook.registerCareEvent(0, 1275);
        clibUserEventHook.registerCareEvent(0, 1289);
	    clibUserEventHook.registerCareEvent(0, 1214);
	    clibUserEventHook.registerCareEvent(0, 1260);
	    clibUserEventHook.registerCareEvent(0, 1261);
	    clibUserEventHook.registerCareEvent(0, 1292);
        clibUserEventHook.registerCareEvent(0, 1293);
        clibUserEventHook.registerCareEvent(0, 1297, 1299);
        clibUserEventHook.registerCareEvent(0, 10002);
	    clibUserEventHook.registerCareEvent(0, 2189);
	    clibUserEventHook.registerCareEvent(0, 1800, 1899);
        clibEventThread.addEventHook(clibUserEventHook);
        
        // 针对探测事件的回调函数
        ClibProbeEventHook probeEventHook = new ClibProbeEventHook(UE_PROBE_HOOK);
        // The probe hook uses the same 900 to 999 span as the thread range and the probe mapper.
        probeEventHook.registerCareEvent(0, 900, 999);
        clibEventThread.addEventHook(probeEventHook);

        // 针对升级事件的回调函数
        ClibUpgradeEventHook upgradeEventHook = new ClibUpgradeEventHook(UE_UPGRADE_HOOK);
        // 0 to 83 lies inside the user hook's 0 to 99 span, so these ids are registered by both
        // hooks.
        upgradeEventHook.registerCareEvent(0, 0, 83);
        clibEventThread.addEventHook(upgradeEventHook);

        // 通用用户事件
        CommUeEventHook commUeEventHook = new CommUeEventHook(COMM_UE_HOOK);
        // 2417 to 2419 is in the thread's ranges and the common UE mapper's ranges, but not in
        // this hook.
        commUeEventHook.registerCareEvent(0, 2000, 2099);
        commUeEventHook.registerCareEvent(0, 2411, 2415);
        clibEventThread.addEventHook(commUeEventHook);

        // 状态事件
        ClibStateEventHook clibStatHook = new ClibStateEventHook(UE_STAT_HOOK);
        // Id 3 is also inside the spans registered by the user hook (0 to 99) and the upgrade hook
        // (0 to 83).
        clibStatHook.registerCareEvent(0, 3);
	    clibStatHook.registerCareEvent(0, 10000, 10099);
        clibEventThread.addEventHook(clibStatHook);

        // All hooks are attached before start() and before the dispatcher sees the thread.
        clibEventThread.start();
        ShareData.sClibEventDispatcher.addProc(clibEventThread);
    }
    
    private void loadJniClass() {
        // The native module is initialised before any copy info is gathered.
        Clib.jniInitModule();
        // The list gets one entry per data class, in this order. getJniClass exposes the list, so
        // reordering or removing a line changes what callers receive.
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibInitParam.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevDigest.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWifiDevInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ProbeDevInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibProbeInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(DevStateInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevState.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevStatNetwork.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevStateNI.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevStateLanClient.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevStateAdvance.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevStateUpgrade.class));
	    mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevStateImage.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibShortcutPower.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMsgConfig.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDHCPConfig.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWanConfig.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWanPhyItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWanConfigItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWanConfigReqItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibApConfig.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibApAcStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLanUserRecord.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLanUserManage.class));
	    mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevCfgBackup.class));
	    mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCfgBackupItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSvrCfgBackup.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSvrBackupItem.class));
	    mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSvrBackupData.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevDiskInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevDiskItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevEthInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevEthItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevCommState.class));
	    mClassCopyInfos.add(JniUtil.getCopyInfo(ClibFlashBlock.class));
	    mClassCopyInfos.add(JniUtil.getCopyInfo(ClibProvinceItem.class));
	    mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSmartConfigSsidInfo.class));
	    mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAppInfo.class));
    }

    /**
     * Depending on whether an SD card is available, the method moves one legacy folder named after
     * the package into the matching module root. If that folder existed, it then flattens the
     * inner root's package-named subfolder into the inner root itself.
     */
    private void checkTransferClibWorkDir() {
        // The try wraps the whole method, so any exception stops the remaining steps and is only
        // printed. procCompatible then still goes on to transferSharedPrf.
        try {
            String pkgName = BsLogicUtils.Apk.getAppPackageName();
            Log.Tools.d("try to transfer clib work dir, package name = %s.", pkgName);

            // This result alone picks the branch. With a card the source is the external storage
            // folder named after the package and the target is the OUTER root; without a card the
            // source is that folder inside the OUTER root and the target is the INNER root.
            boolean issdCardExists = FileHelper.isSDAvailable();
            boolean bNeedInnerTransfer = false;
            File root = null;
            if (issdCardExists) {
                // sd card+package
                root = new File(Environment.getExternalStorageDirectory(), pkgName);
                Log.Tools.i("sd card exists, root file = %s.", root.getAbsolutePath());
                if (root.exists()) {
                    // Copy comes before delete, so an exception during the copy leaves the source
                    // folder in place.
                    FileHelper.copyDirFile(root, FileHelper.getRootDir(ShareData.sAppContext, StoreDir.OUTER));
                    FileHelper.deleteAllFile(root);
                    bNeedInnerTransfer = true;
                    Log.Tools.e("sd card transfer dir finish!");
                }
            } else {
                // file/outer/package, no sd card:
                // transfer all contents to inner priv dir
                root = new File(FileHelper.getRootDir(ShareData.sAppContext, StoreDir.OUTER), pkgName);
                Log.Tools.i("sd card not exists, root file = %s.", root.getAbsolutePath());
                if (root.exists()) {
                    FileHelper.copyDirFile(root, FileHelper.getRootDir(ShareData.sAppContext, StoreDir.INNER));
                    FileHelper.deleteAllFile(root);
                    bNeedInnerTransfer = true;
                    Log.Tools.e("inner file transfer dir finish!");
                }
            }

            // inner priv transfer
            if (bNeedInnerTransfer) {
                root = new File(FileHelper.getRootDir(ShareData.sAppContext, StoreDir.INNER), pkgName);
                Log.Tools.i("inner priv file = %s.", root.getAbsolutePath());
                // The INNER/package folder is copied into its own parent and then removed, which
                // lifts its contents up one level.
                FileHelper.copyDirFile(root, FileHelper.getRootDir(ShareData.sAppContext, StoreDir.INNER));
                FileHelper.deleteAllFile(root);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each old setting is read from the compat helper and written into the shared user config
     * helper. Some setting names differ; for example, the old sound flag becomes the voice flag.
     */
    private void transferSharedPrf() {
        CompatConfigHelper oldHelper = CompatConfigHelper.getHelper();
        ShareData.sUserConfigHelper.setVibrateEnable(oldHelper.isVibrateEnable());
        ShareData.sUserConfigHelper.setVoiceEnable(oldHelper.isSoundEnable());
        ShareData.sUserConfigHelper.setNotifyDailyEnable(oldHelper.isDailyTipEnable());
        ShareData.sUserConfigHelper.setDailyTipIdx(oldHelper.getDailyTipIdx());
        ShareData.sUserConfigHelper.setDailyTipDay(oldHelper.getDailyTipDay());
        ShareData.sUserConfigHelper.setNotifyOrgName(oldHelper.isOrgNameNotifyEnable());
        ShareData.sUserConfigHelper.setOrgNameEnable(oldHelper.isOrgNameEnable());
        ShareData.sUserConfigHelper.setDetectEnable(oldHelper.isDetectEnable());
        // Only 1 and 2 write a value: old value 2, for example, sets TEMP_UNIT_FAH. For 0 and any
        // other number, the current unit in the new helper is left unchanged.
        switch (oldHelper.getTempUnit())
        {
            case 0:
                break;
            case 1:
                ShareData.sUserConfigHelper.setTempUnit(UserConfigHelper.TempUnit.TEMP_UNIT_CEN);
                break;
            case 2:
                ShareData.sUserConfigHelper.setTempUnit(UserConfigHelper.TempUnit.TEMP_UNIT_FAH);
                break;
            default:
                break;
        }
    }
}
