/*
 * Describes one device found by LAN probing and offers static helpers around the native library.
 * The helpers filter the current probe list by subtype and pick a newly appeared device by
 * comparing against an earlier list. They also start and stop the various network-configuration
 * modes, and filter an array by type and by whether the user manager already knows the serial.
 * Instance methods read the linkage info la_info and treat it as absent unless it is non-null and
 * valid.
 */
package com.ixnezo.clib;

import com.ixnezo.common.UserManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 局域网设备信息类
 *
 */
public class LanDevInfo {
    /**
     * 扩展类型
     */
    public int ext_type;

    /**
     * Serial number; both the new-device search and the added-device filter match devices by this
     * value.
     */
    public long dev_sn;
    /**
     * 设备子类型
     */
    public int dev_type;

    public boolean factory_type_valid;
    public short factory_type;

    public String developer_id;
    /**
     * 设备最后一次有通讯的时间戳,0-无效
     */
    public int last_alive_time;
    /**
     * 设备smartconfig模块最近一次配网成功的时间戳
     */
    public int sm_success_time;
    /**
     * 互联模式，互联主机，互联子机，非互联
     */
    public int dev_run_mode;
    /**
     * Linkage info. It may be null, and callers check is_valid before using home_id or is_la_new.
     */
    public LinkageLanInfo la_info;

    /**
     * 此设备是否支持修改wifi ssid
     */
    public boolean is_support_wifi_ssid_set;

    public final static int DR_MODE_SLAVE = 0;
    public final static int DR_MODE_MASTER = 1;
    public final static int DR_MODE_INDPD = 2;
    /**
     * Takes a fresh probe list from CLib on every call and keeps the devices whose dev_type equals
     * subtype. A null or empty probe list yields an empty list, never null.
     */
    public static ArrayList<LanDevInfo> getCurrLanDeviceBySubtype(int subtype){
        ArrayList<LanDevInfo> lanDevInfos = new ArrayList<LanDevInfo>(32);
        LanDevInfo[] devList = CLib.ClGetProbeList();
        if(null==devList || devList.length==0)
            return lanDevInfos;
        for (int index = 0; index < devList.length; index++) {
            if(subtype == devList[index].dev_type)
                lanDevInfos.add(devList[index]);
        }
        return lanDevInfos;
    }
    /**
     * Returns the first current device of the subtype whose serial is not in oldLanDevs, or null
     * when there is none. With no old list, the first current device wins. Example: old {A} and
     * current {A, B} gives B.
     */
    public static LanDevInfo GetNewDeviceWithOldListAndSubType(ArrayList<LanDevInfo> oldLanDevs, int subtype){
        LanDevInfo tempInfo=null;
        ArrayList<LanDevInfo> currLanDevs = getCurrLanDeviceBySubtype(subtype);
        if(null==currLanDevs || currLanDevs.size()==0){
            tempInfo = null;
        } else if(null==oldLanDevs || oldLanDevs.size()==0){
            tempInfo = currLanDevs.get(0);
        } else {
            Iterator<LanDevInfo> itCurr = currLanDevs.iterator();
            LanDevInfo currLanDev = null;
            while(itCurr.hasNext()){
                currLanDev = itCurr.next();
                // Assumes the candidate is new, then clears it on a serial match; a non-null value
                // after the inner loop ends the search.
                tempInfo = currLanDev;
                Iterator<LanDevInfo> itOld = oldLanDevs.iterator();
                LanDevInfo oldLanDev = null;
                while(itOld.hasNext()){
                    oldLanDev = itOld.next();
                    if(currLanDev.dev_sn == oldLanDev.dev_sn){
                        tempInfo = null;
                        break;
                    }
                }
                if(null != tempInfo)
                    break;
            }
        }
        return tempInfo;
    }

    /**
     * 开始配网
     */
    public static int startSmartConfig(String ssid, String passwd) {
        return CLib.ClStartSmartConfig(ssid, passwd);
    }

    /**
     * AirKiss方式开始配网
     */
    public static int startAirKissConfig(String ssid, String passwd) {

        return CLib.ClStartSmartConfigByAirKiss(ssid, passwd, (byte) 20,
                (byte) 0, (byte) 30, (byte) 0);
    }

    public static int start6621SmartConfig(String ssid, String passwd) {
        return CLib.ClStartSmartSocketConfig(ssid, passwd);
    }


    public static int startMutilBroadCastConfig(String ssid, String passwd) {
        return CLib.ClStartSmartMboardcastConfig(ssid, passwd);
    }

    public static int startAirKissConfigV2(String ssid, String passwd,
                                           int timeout) {
        return CLib.ClStartSmartConfigByAirKissV2(ssid, passwd, timeout,
                35, 5, 15);
    }

    public static int startPhoneWlanconfig(String ssid, String passwd,
                                           int timeout) {
        return CLib.ClStartSmartPhoneWlanConfig(ssid, passwd, timeout);
    }

    /**
     * Takes the SSID as raw bytes rather than a String, with the same fixed trailing arguments as
     * startAirKissConfigV2.
     */
    public static int startAirKissConfigRawV2(byte[] ssid, String passwd,
                                              int timeout) {
        return CLib.ClStartSmartConfigByAirKissRawV2(ssid, passwd, timeout, 35, 5, 15);
    }

    public static int startAirKissConfigRaw(byte[] ssid, String passwd) {
        return CLib.ClStartSmartConfigByAirKissRaw(ssid, passwd, (byte) 20, (byte) 0, (byte) 30, (byte) 0);
    }
    public static int saPublicSetApSsid(int timeout, SmartConfigSsidInfo[] values, String passwd){
        return CLib.ClSaPublicSetApSsid(timeout, values, passwd);
    }

    /**
     * 停止配网
     */
    public static void stopSmartConfig() {
        CLib.ClStopSmartConfig();
    }

    /**
     * 查找某种类型的所有局域网设备
     * @param nLanDevs	全局局域网设备
     * @param nCompType	设备类型\n 小于0表示不指定类型
     * @param nDevType	是否过滤已添加的设备\n true表示过滤已添加的设备
     * @return			查找到的局域网设备信息.
     */
    public static ArrayList<LanDevInfo> lookupAllSameTypeLanDevice(
            LanDevInfo [] nLanDevs, int nCompType, boolean nDevType) {

        ArrayList<LanDevInfo> arrayList = new ArrayList<LanDevInfo>(32);

        if ((null == nLanDevs) || (nLanDevs.length <= 0))
            return arrayList;

        // A negative nCompType lets every device type through.
        for (int i = 0, nCounts = nLanDevs.length; i < nCounts; i++) {

            //按设备类型过滤
            if ((nCompType >= 0) && (nCompType != nLanDevs[i].dev_type))
                continue;

            // Devices the user manager already finds by serial are skipped only when nDevType is
            // true.
            if (nDevType && (null != UserManager.sharedUserManager().findUserBySn(nLanDevs[i].dev_sn))) {
                continue;
            }

            //将设备信息添加到目的数组
            arrayList.add(nLanDevs[i]);
        }

        return arrayList;
    }

    public int getHomeId(){
        // The home id comes only from valid linkage info; otherwise this returns 0.
        if(la_info !=null && la_info.is_valid){
            return la_info.home_id;
        }
        return 0;
    }

    public boolean isSupportLa(){
        if(la_info != null && la_info.is_valid && la_info.is_la_new){
            return true;
        }
        return false;
    }

    /**
     * True only for valid new-style linkage info with a non-zero home id, that is, isSupportLa
     * plus a joined home.
     */
    public boolean isLnkgAndJoinedCommunity(){
        if(la_info != null && la_info.is_valid && la_info.is_la_new && la_info.home_id!=0){
            return true;
        }
        return false;
    }

    public long getSn(){
        return dev_sn;
    }

    /**
     * The probe time is the last successful smart-config time, not last_alive_time.
     */
    public int getProbeTime(){
        return sm_success_time;
    }

    @Override
    public String toString() {
        return "LanDevInfo{" +
                "ext_type=" + ext_type +
                ", dev_sn=" + dev_sn +
                ", dev_type=" + dev_type +
                ", factory_type_valid=" + factory_type_valid +
                ", factory_type=" + factory_type +
                ", last_alive_time=" + last_alive_time +
                ", sm_success_time=" + sm_success_time +
                ", dev_run_mode=" + dev_run_mode +
                ", la_info=" + la_info +
                ", is_support_wifi_ssid_set=" + is_support_wifi_ssid_set +
                ", developer_id='" + developer_id + '\'' +
                '}';
    }




}
