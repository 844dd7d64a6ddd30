/*
 * Declares the native library's entry points as static native methods with no Java bodies, grouped
 * by region. If the library is not loaded, the first call throws UnsatisfiedLinkError. Most device
 * calls address a device by an int handle. Calls that return int give a code, while
 * jniGetClibInfo, jniGetDevDigest, jniGetDevState and the array getters return objects the native
 * side builds.
 */
package com.galmevo.wukit.data;

import java.util.ArrayList;

/**
 * 动态库(clib_jni)接口
 * <p>
 * The native library is loaded by ClibInitHelper.loadClib. Objects passed in are filled by the
 * native layer through JNI, using the JNI class name given beside them (see JniUtil) and the class
 * descriptions registered with jniRegesterClass. Results are SDK codes: map them with
 * KitRs.clibRsMap or KitRs.clibErrorMap. Events are reported back through
 * ShareData.sClibEventDispatcher.procEvent.
 */
public class Clib {

    // region 初始化

    public static native int jniInit(ClibInitParam param);

    public static native void jniInitModule();

    /**
     * Each ClassCopyInfo carries a JNI class name and field signatures, as JniUtil.getCopyInfo
     * builds them. Any class the native side fills needs an entry here, or its fields cannot be
     * copied.
     */
    public static native void jniRegesterClass(ArrayList<ClassCopyInfo> classes);

    public static native ClibInfo jniGetClibInfo();

    public static native int jniSetDevelopId(String developId);

    public static native int jniConfigAppAuthCode(String authCode);

    public static native int jniSetDevDebug(boolean enable);

    public static native void jniSetNetType(int netType, String netName);

    public static native void jniSetPhoneBackground(boolean background);

    public static native void jniReleaseThreadBuf();

    public static native int jniCleanCacheDNS();

    public static native int jniGetStringUTFCharsLength(String text);

    // endregion

    // region 探测与登录

    public static native void jniStartProbeDevice();

    public static native void jniStopProbeDevice();

    /**
     * devs is the caller's list for the native side to fill. The int result is a code, not an
     * element count.
     */
    public static native int jniGetProbeDevs(ArrayList<ProbeDevInfo> devs, String className);

    /**
     * The serial number goes in as a String here, while jniPriorLogin takes it as a long.
     */
    public static native int jniAddWifiDev(String sn, String password);

    public static native int jniModifyAddWifiDev(int handle, String password);

    public static native int jniDelWifiDev(int handle);

    public static native int jniPriorLogin(long sn);

    public static native int jniScanQrLogin(String scanText);

    /**
     * The device is given by serial number, not by handle.
     */
    public static native long[] jniGetAuthFailedDev();

    // endregion

    // region 设备信息与状态

    public static native ClibDevDigest jniGetDevDigest(int handle);

    /**
     * info is typed Object, so className alone tells the native side which class it is filling.
     */
    public static native int jniUpdateDevInfo(int handle, String className, Object info);

    public static native int jniUpdateDevStat(int handle, String className, DevStateInfo stat);

    public static native ClibDevCommState jniGetDevState(int handle, String className);

    public static native ClibFlashBlock[] jniGetFlashInfo(int handle, String className);

    public static native int jniCheckDevDisplayStat(int handle);

    public static native int jniGetMaxNameLen(int handle, int type);

    public static native boolean jniCheckSamePwd(int handle, String password);

    // endregion

    // region 设备控制

    public static native int jniModifyNickname(int handle, String nickName);

    public static native int jniModifyPassword(int handle, String password);

    public static native int jniRebootWiFiDevice(int handle);

    public static native int jniDevRestoreFactory(int handle);

    public static native int jniDevShortcutPower(int handle, boolean isProcKey, boolean enable, int endTime);

    public static native int jniResetDevWiFi(int handle, String ssid, String password);

    /**
     * Same as jniResetDevWiFi, but the SSID is passed as bytes, so it need not be valid text.
     */
    public static native int jniResetDevWiFiRaw(int handle, byte[] rawSsid, String password);

    public static native int jniLanDevSetApSsid(int handle, String password, String className,
                                                ClibSmartConfigSsidInfo[] ssidInfos);

    public static native int jniCtrlDHCPConfig(int handle, String className, ClibDHCPConfig config);

    public static native int jniCtrlWanConfig(int handle, String className, ClibWanConfigReqItem item);

    public static native int jniCtrlApConfig(int handle, String className, ClibApConfig config);

    public static native int jniCtrlRepeatOnoff(int handle, boolean enable);

    public static native int jniQuerySvrBackupList(int handle);

    public static native int jniQuerySvrBackupData(int handle, long cloudId);

    public static native int jniUpdateSvrBackup(int handle, ClibSvrCfgBackup backup);

    // endregion

    // region 城市

    public static native ClibProvinceItem[] jniGetProvinceItem(String className);

    public static native String jniGetDevInCity(int handle);

    public static native int jniQueryDevInCity(int handle);

    public static native int jniSetDevInCity(int handle, String cityName);

    // endregion

    // region 一键配置

    public static native int jniStartSmartConfig(byte[] ssid, String password, int duration);

    public static native int jniStartSmartConfigHotSpot(byte[] ssid, String password);

    public static native int jniStopSmartConfig();

    // endregion

    // region 升级

    public static native int jniDevUpgrade(int handle, String filePath);

    public static native int jniDevStmUpgrade(int handle, String filePath);

    public static native int jniDevUpgradeCheck(int handle, int language);

    public static native int jniMcbSlaveUpgrade(int handle, int upgradeType, String filePath);

    // endregion
}
