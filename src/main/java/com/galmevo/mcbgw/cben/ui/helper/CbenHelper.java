/*
 * Gathers constants for tags, settings-screen keys and button actions, plus static helpers for
 * names, home visibility and simple commands. Names come from the shared dictionary store, with a
 * numbered fallback. Home visibility is a read-modify-write of the id list stored through
 * CbenConfigHelper. Commands go to the native gateway call, with a toast on failure.
 */
package com.galmevo.mcbgw.cben.ui.helper;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.cben.data.S0CbenGwInfo;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

public class CbenHelper {

    public static final byte ZK_DEFUALT_ID = 1;
    public static final int MAX_ZK_NUM = 0;


    /*可操作的Tag*/
    public static final byte TAG_A = 0;
    public static final byte TAG_B = 1;
    public static final byte TAG_C = 2;
    public static final byte TAG_D = 3;
    /**
     * TAG_ALL is -1, outside the 0 to 3 range of the single tags.
     */
    public static final byte TAG_ALL = -1;

    /*设置界面保存的key_id*/
    public static final String KEY_DEV_SN = "cbgw.k.dev_sn";
    public static final String KEY_ZK_ID = "cbgw.k.zk_id";
    public static final String KEY_EDIT_ACTION="cbgw.k.edit_action";

    /*用户点击的模式设置按钮*/
    public static final byte ACTION_CODE = 0;//对码用
    /**
     * These values overlap the function actions below, which also use 0 and 1, so an action byte
     * only has meaning together with the group it came from.
     */
    public static final byte ACTION_EDIT = 1;//编辑名字

    /*用户点击的功能按钮*/
    public static final byte ACTION_ADD = 0;//未开启
    public static final byte ACTION_POWER_ON = 1;
    public static final byte ACTION_POWER_OFF = 2;
    public static final byte ACTION_LIGHT_UP = 3;
    public static final byte ACTION_LIGHT_DOWN = 4;
    public static final byte ACTION_WC_C = 5;
    public static final byte ACTION_WC_W = 6;
    public static final byte ACTION_MOON_LIGHT = 7;
    public static final byte ACTION_LIGHT = 8;
    public static final byte ACTION_RGB = 9;
    public static final byte ACTION_RGB_END = 10;
    public static final byte ACTION_RGB_CHANG = 11;
    public static final byte ACTION_A_ON = 12;
    public static final byte ACTION_A_OFF = 13;
    public static final byte ACTION_B_ON = 14;
    public static final byte ACTION_B_OFF = 15;
    public static final byte ACTION_CODE_CLEAR = 16;
    public static final byte ACTION_IS_ONLINE = 17;
    public static final byte ACTION_ADD_OK = 18;

    /*获取智控的名字*/
    public static String getZkName(long gwSn, int zkId) {
        //设置名字在本地组件中
        String zkName = ShareData.sExtDataManager.getDictValue(gwSn,zkId);
        // A missing or empty stored name falls back to the theme string followed by the id; for
        // example, id 3 gives that string with "3" appended.
        if (SysUtils.Text.isEmpty(zkName)) {
            zkName = ThemeManager.getString(R.string.cbgw_dev_zk_name) + zkId;
        }
        return zkName;
    }

    public static int setZkName(long gwSn, int zkId, String newName) {
        // Returns the dictionary store's result code unchanged.
        return ShareData.sExtDataManager.setDictValue(gwSn,zkId ,newName);
    }

    public static void setLocalShowIds(long gwSn, byte zkId, boolean showAtHome){
        // Each read returns a new ArrayList, so it can be changed here before being saved back.
        List<Byte> byteList = CbenConfigHelper.getInstance().takeDevAtHomeIds(gwSn);
        if (showAtHome) {
            // The contains check keeps the id from being added twice.
            if (!byteList.contains(zkId)) {
                byteList.add(zkId);
            }
        } else {
            if (byteList.contains(zkId)) {
                // The cast makes List.remove(Object) run; a plain byte would pick remove(int) and
                // treat the id as an index.
                byteList.remove((Byte) zkId);
            }
        }
        CbenConfigHelper.getInstance().saveDevAtHomeIds(gwSn, byteList);
    }

    /**
     * 点击功能按钮 op_type:"simple"
     */
    public static int sendCb2LampSimpleCmd(byte option, int gwHandle, byte eptId, byte p8, byte p13,
                                                  byte p14, byte p15) {
        Log.Activity.d("---com.galmevo.mcbgw.cben--DEBUG " + "handle = " + gwHandle + ", " +
                "gId = " + eptId + ", " +
                "devId =" + p8 + ", cmd: " + option + "p: " + p13 + ",14: " + p14 + ", p15: " + p15);
        // The arguments are reordered for the native call: option goes fourth, after the handle,
        // the endpoint and p8.
        int retCode = S0CbenGwInfo.jniCtrlSimpleCbenDev(gwHandle, eptId, p8, option, p13, p14,
                p15);
        // Any non-zero code counts as a failure and shows a generic toast. The code is still
        // returned to the caller.
        if (retCode != 0) {
            AlertToast.showAlert(ShareData.sAppContext, ShareData.sAppContext.getString(R.string
                        .bsvw_comm_fail));
        }
        return retCode;
    }

}
