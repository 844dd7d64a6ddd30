/*
 * Sends whole-set lighting commands to each gateway handle key returned by
 * ZHLightHelper.filterAllRelationSn. Group control finds the gateway's light group named
 * SF_ZH_LIGHT_GROUP_NAME, reads the light state of its first member, sets power, colour and mode
 * on it and sends one group command; it returns -1 until setZhLightGroup has filled that group
 * with the gateway's light serials. controlAllZHLightByGroup falls back to
 * ZHLightHelper.controlAllZHLight when any gateway fails or none qualifies.
 */
package com.galmevo.rf.light.zh;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.SdlActExectInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.utils.MyUtils;

import java.util.List;

/**
 * 集中控制
 */
public final class ZHLightAllCtrlHelper {
    /**
     * Codes are offsets from MD_ACTION_BEGIN, so SDL_ON is 101 and SDL_OFF 102, with MD_ACTION_END
     * at 200 bounding the range.
     */
    public static final int MD_ACTION_BEGIN         = 100;
    public static final int MD_ACTION_SDL_ON        = (MD_ACTION_BEGIN + 1);
    public static final int MD_ACTION_SDL_OFF       = (MD_ACTION_BEGIN + 2);
    public static final int MD_ACTION_WELCOME_ON    = (MD_ACTION_BEGIN + 3);
    public static final int MD_ACTION_WELCOME_OFF   = (MD_ACTION_BEGIN + 4);
    public static final int MD_ACTION_END           = (MD_ACTION_BEGIN + 100);

    public static final String SF_ZH_LIGHT_GROUP_NAME = "SDL-LightGroup";

    /**
     * 开关
     *
     * @param defusal true 打开，false 关闭。
     */
    public static void controlSdl(boolean defusal) {
        // The media action goes out first, then one scene command per gateway in ctrlSdlCmd.
        int action = defusal ? MD_ACTION_SDL_ON : MD_ACTION_SDL_OFF;
        CLib.ClSdlMediaCtrl(action, 0, 0);
        ctrlSdlCmd(defusal);
    }

    public static void ctrlSdlCmd(boolean defusal){
        ZHLightHelper lightHelper = ZHLightHelper.getInstance();
        SparseArray<List<Long>> array = lightHelper.filterAllRelationSn();
        for (int i=0; i<array.size(); i++) {
            // Every call carries the same selected gateway array from the helper; only the gateway
            // handle key changes.
            CLib.ClSdlExec(array.keyAt(i), SdlActExectInfo.buildPlaySceneInfo(defusal, lightHelper.getZHLightGateway()));
        }
    }

    /**
     * 以网关为单位控制
     *
     * @param defusal 开关
     * @param rgbcode 指定颜色
     * @param powerDelay 延时
     */
    public static void controlAllZHLightByGroup(boolean defusal, int rgbcode, int powerDelay) {
        // result keeps the last gateway's return value and stays -1 when no gateway qualifies;
        // failed remembers a failure of any gateway. Either falls back to controlAllZHLight.
        int result = -1;
        boolean failed = false;
        ZHLightHelper lightHelper = ZHLightHelper.getInstance();
        SparseArray<List<Long>> array = lightHelper.filterAllRelationSn();
        for (int i=0; i<array.size(); i++) {
            int gwHandle = array.keyAt(i);
            List<Long> sns = array.valueAt(i);
            DevInfo dev = MyUtils.getDevByHandle(gwHandle, false);
            // A gateway whose handle no longer resolves is skipped and leaves result and failed
            // untouched.
            if (dev != null && sns != null) {
                result = controlGroup(dev, defusal, rgbcode, powerDelay, 0, 0, 0);
                failed |= result != 0;
            }
        }
        if (result != 0 || failed) {
            lightHelper.controlAllZHLight(defusal);
        }
    }

    //以组控制灯，可指定modeid，action和red不为0时一并设置
    private static int controlGroup(@NonNull DevInfo dev, boolean defusal,
                                    int rgbcode, int powerDelay,
                                    int modeid, int action, int red) {
        // A gateway without the named group returns -1, which makes the caller fall back to
        // per-light control.
        RFDevGroupInfo groupInfo = RFDevGwInfo.getRFGroupInfoByName(dev, SF_ZH_LIGHT_GROUP_NAME);
        if (groupInfo == null) {
            return -1;
        }

        Slave slave = RFDevGwInfo.getFirstGroupSlave(dev.handle, groupInfo.group_id);
        int slaveHandle = slave != null ? slave.handle : 0;
        // Starting from the member's current state keeps its other fields; with no member the
        // state is read for handle 0.
        RFLightState lightState = RFLightDev.getLightState(slaveHandle);
        // The byte cast keeps the low 8 bits, so a powerDelay of 300 is sent as 44.
        lightState.powerDelay = (byte) powerDelay;
        lightState.power = defusal;
        lightState.modeId = 0x09;
        lightState.ctrl_mode = 0x0D;
        // Colour and mode overrides apply only when turning on; otherwise the 0x09 and 0x0D
        // defaults set above are sent.
        if (defusal && rgbcode != 0) {
            lightState.setRgbCmdData(rgbcode);
        }
        if (defusal && modeid != 0) {
            lightState.modeId = modeid;
            lightState.ctrl_mode = 0x0B;
        }
        // action and red are applied even when switching off.
        if (action != 0) {
            lightState.action = action;
            lightState.r = red;
        }

        return CLib.ClRFGroupCtrl(new RFGroupCtrlParam(dev.handle, groupInfo.group_id, lightState));
    }

    /**
     * 随机开关灯
     */
    public static void controlRandomModeByGroup(boolean random, int action, int red) {
        ZHLightHelper helper = ZHLightHelper.getInstance();
        SparseArray<List<Long>> array = helper.filterAllRelationSn();
        for (int i=0; i<array.size(); i++) {
            int gwHandle = array.keyAt(i);
            List<Long> sns = array.valueAt(i);
            DevInfo dev = MyUtils.getDevByHandle(gwHandle, false);
            if (dev != null && sns != null) {
                // Always powers the group on; random picks mode 0x48, otherwise 0x07, and the
                // group call's result is not checked.
                int modeid = random ? 0x48 : 0x07;
                controlGroup(dev, true, 0, 0, modeid, action, red);
            }
        }
    }

    /**
     * 设置组
     */
    public static void setZhLightGroup() {
        SparseArray<List<Long>> array = ZHLightHelper.getInstance().filterAllRelationSn();
        for (int i=0; i<array.size(); ++i) {
            int handle = array.keyAt(i);
            List<Long> sns = array.valueAt(i);

            DevInfo dev = MyUtils.getDevByHandle(handle, false);
            if (dev != null && sns != null) {
                setZhLightGroup(dev, sns);
            }
        }
    }

    private static int setZhLightGroup(@NonNull DevInfo dev, @NonNull List<Long> lightSns) {
        // An empty serial list returns -5 before any group lookup, so no empty group is sent.
        if (lightSns.size() <= 0) {
            return -5;
        }

        RFDevGroupInfo info = RFDevGwInfo.getRFGroupInfoByName(dev, SF_ZH_LIGHT_GROUP_NAME);
        if (info == null) {
            // When the group does not exist yet, a new record with the shared name and type 1 is
            // filled in and sent by the same set call.
            info = new RFDevGroupInfo();
            info.name = SF_ZH_LIGHT_GROUP_NAME;
            info.group_type = 1;
        }

        // Group Sn
        long[] sns = new long[lightSns.size()];
        for (int i=0; i<lightSns.size(); ++i) {
            sns[i] = lightSns.get(i);
        }
        // Membership is replaced by the full list rather than merged, and the count is cast to
        // short.
        info.dev_cnt = (short) lightSns.size();
        info.dev_sn = sns;

        // Do set
        return CLib.ClRFGroupSet(dev.handle, info);
    }
}
