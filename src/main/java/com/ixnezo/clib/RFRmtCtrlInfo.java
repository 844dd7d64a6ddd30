/*
 * Persists remote-control nicknames in LocalInfoStoreUtils under keys prefixed by SAVE_DATA_KEY,
 * and gives indexed access to the remote's key array.
 */
package com.ixnezo.clib;

import android.support.annotation.NonNull;

import com.ixnezo.utils.LocalInfoStoreUtils;
import com.ixnezo.utils.MyUtils;

/**
 * 遥控器信息
 */

public class RFRmtCtrlInfo {
    public static final String SAVE_DATA_KEY = "rf_rmt_id_";

    public int r_id;
    public RFRmtCtrlKeyInfo[] key;
    public int lamp_type;
    public int handle;

    private static String getRmtKey(int sn){
        return SAVE_DATA_KEY + String.valueOf(sn);
    }

    public static String getRmtKey(long uid, int sn){
        return SAVE_DATA_KEY + String.valueOf(uid) + String.valueOf(sn);
    }

    private static String restorRmtName(int sn){
        return LocalInfoStoreUtils.getInstance().restoreString(getRmtKey(sn), "");
    }

    /**
     * Reads the name under the key combining sn and rmt_id; if that is empty, falls back to the
     * key built from rmt_id alone.
     */
    public static String restorRmtName(long sn, int rmt_id){
        String nickname = LocalInfoStoreUtils.getInstance().restoreString(getRmtKey(sn, rmt_id), "");
        if(nickname.length() == 0){
            nickname = restorRmtName(rmt_id);
        }
        return nickname;
    }

    /**
     * Sets the nickname on info and stores it under a key built from two parts. The first is the
     * parent device's serial number, looked up by info.handle, or 0 when no device is found; the
     * second is info.sn narrowed to int. This is the same pair restorRmtName reads.
     */
    public static void storeRmtCtrlName(@NonNull DevInfo info, String nickname){
        DevInfo dev = MyUtils.getDevByHandle(info.handle, false);
        long sn = 0;
        if(dev != null) sn = dev.sn;

        info.nickname = nickname;
        LocalInfoStoreUtils.getInstance().storeString(getRmtKey(sn, (int) info.sn), nickname);
    }

    /**
     * Returns null when key is null or id is not below its length.
     */
    public RFRmtCtrlKeyInfo getKeyInfoById(int id){
        RFRmtCtrlKeyInfo info = null;
        if(key != null && key.length > id){
            info = key[id];
        }

        return info;
    }

    /**
     * True as soon as any key entry reports valid; an empty array gives false.
     */
    public boolean isValid(){
        boolean ret = false;
        for (RFRmtCtrlKeyInfo info : key) {
            if(info.isValid()){
                ret = true;
                break;
            }
        }
        return ret;
    }

}
