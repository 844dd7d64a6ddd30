/*
 * Controls all lights tied to the SDL through a per-gateway group named SDL-LightGroup.
 * ZHLightHelper.filterAllRelationSn supplies the light sn lists keyed by gateway handle.
 * setZhLightGroup writes each list into its gateway's group, and the control methods later find
 * that group by name and send power, rgb or mode commands to it. controlSdl sends a media action
 * and then the play or stop script command to each gateway.
 */
package com.galmevo.sdlm.helper;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.galmevo.base.api.Group;
import com.galmevo.comm.light.ctrl.LightCmdCtrlImpl;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.mcbgw.data.ClibMcbGwGroup;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.impl.helper.LightDelayValueInterface;
import com.galmevo.mcblight.impl.helper.McbLightGroupCtrlHelper;
import com.galmevo.sdlm.SdlModule;
import com.galmevo.sdlm.data.ClibSdlActExectInfo;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

public class ZHLightAllCtrlHelper {

    /**
     * Action codes passed as the type argument of jniSdlMediaCtrl. Only the SDL on and off pair is
     * used in this class.
     */
    public static final int MD_ACTION_BEGIN     = 100;      // 行为前
    public static final int MD_ACTION_SDL_ON    = 101;      // SDL开启
    public static final int MD_ACTION_SDL_OFF   = 102;      // SDL关闭
    public static final int MD_ACTION_WELCOME_ON = 103;     // 上电欢迎开启
    public static final int MD_ACTION_WELCOME_OFF = 104;    // 上电欢迎关闭
    public static final int MD_ACTION_END       = 200;      // 行为后

    /**
     * The same name is used both when writing the group and when finding it, so the two must
     * match.
     */
    public static final String SF_ZH_LIGHT_GROUP_NAME = "SDL-LightGroup";

    public static void controlAllZHLightByGroup(boolean isOn, int rgb, LightDelayValueInterface delayValue) {
        boolean hasGroupFailed = false;
        ZHLightHelper helper = ZHLightHelper.getInstance();
        SparseArray<List<Long>> listSparseArray = helper.filterAllRelationSn();
        for (int index = 0; index < listSparseArray.size(); index++) {
            int gwHandle = listSparseArray.keyAt(index);
            List<Long> snList = listSparseArray.valueAt(index);
            McbGwDev gwDev = SdlModule.findGwDevByHandle(gwHandle);
            if (gwDev == null || snList == null) {
                continue;
            }
            // A gateway without the named group gets -1 from controlGroup and counts as a failure.
            // Gateways skipped above do not count.
            boolean result = controlGroup(gwDev, isOn, rgb, delayValue) != 0;
            hasGroupFailed = hasGroupFailed || result;
        }

        // 有分组控制失败时，逐个控制所有灯
        if (hasGroupFailed) {
            // The fallback covers all lights, including those on gateways whose group command
            // succeeded.
            helper.controlAllZHLight(isOn);
        }
    }

    public static void controlRandomModeByGroup(boolean isEnable, int value, int delayTime) {
        ZHLightHelper helper = ZHLightHelper.getInstance();
        SparseArray<List<Long>> listSparseArray = helper.filterAllRelationSn();
        for (int index = 0; index < listSparseArray.size(); index++) {
            int gwHandle = listSparseArray.keyAt(index);
            List<Long> snList = listSparseArray.valueAt(index);
            McbGwDev gwDev = SdlModule.findGwDevByHandle(gwHandle);
            if (gwDev == null || snList == null) {
                continue;
            }
            McbLightGroupCtrlHelper groupCtrlHelper = getGroupCtrlHelper(gwDev);
            LightRgbInterface rgbInterface = null;
            if (groupCtrlHelper != null) {
                rgbInterface = groupCtrlHelper.getLightImpl(LightRgbInterface.class);
            }

            // Mode data is set only when the group's rgb implementation is a LightCmdCtrlImpl.
            // Otherwise nothing is sent to that gateway.
            if (rgbInterface instanceof LightCmdCtrlImpl) {
                ((LightCmdCtrlImpl)rgbInterface).setOriginalData(new int[]{0x1, value, delayTime});
                byte modeId = isEnable ? (byte) 0x48 : (byte) 7;
                rgbInterface.setModeId(modeId);
            }
        }
    }

    private static int controlGroup(@NonNull McbGwDev gwDev, boolean isOn, int rgb, LightDelayValueInterface delayValue) {
        // Stays -1 when no group exists or no power implementation is found.
        int result = -1;
        McbLightGroupCtrlHelper ctrlHelper = null;
        ctrlHelper = getGroupCtrlHelper(gwDev);
        if (ctrlHelper == null) {
            return result;
        }
        // The delay value is set before either command is sent.
        ctrlHelper.setLightDelayValueImpl(delayValue);
        // When isOn is true and rgb is non-zero, only the colour is sent and its result returned.
        // Example: isOn true with rgb 0xFF0000 calls setRgb, while isOn true with rgb 0 falls
        // through to setPower(true). If no rgb implementation exists, the power command is used
        // instead.
        if (isOn && rgb != 0) {
            LightRgbInterface rgbInterface  = ctrlHelper.getLightImpl(LightRgbInterface.class);
            if (rgbInterface != null) {
                return rgbInterface.setRgb(rgb);
            }
        }
        LightPowerInterface lightPowerInterface = ctrlHelper.getLightImpl(LightPowerInterface
                .class);
        if (lightPowerInterface != null) {
            result = lightPowerInterface.setPower(isOn);
        }
        return result;
    }

    private static McbLightGroupCtrlHelper getGroupCtrlHelper(@NonNull McbGwDev gwDev) {
        Group group = findFirstTagGroup(gwDev);
        if (group != null) {
            // A new helper is built on every call, and createData runs before it is returned.
            McbLightGroupCtrlHelper ctrlHelper = new McbLightGroupCtrlHelper(gwDev.getHandle(), group.getGroupId());
            ctrlHelper.createData();
            return ctrlHelper;
        }
        return null;
    }

    public static void controlSdl(boolean isOn) {
        // 操作MD
        int action = isOn ?  MD_ACTION_SDL_ON : MD_ACTION_SDL_OFF;
        // The media action is sent first and its result ignored, then the script command is sent
        // to each gateway.
        SdlModule.jniSdlMediaCtrl(action, 0, 0);

        ctrlSdlCmd(isOn);
    }

    private static Group findFirstTagGroup(@NonNull McbGwDev gwDev) {
        List<Group> groups = gwDev.getAllGroups();
        if (groups != null && groups.size() > 0) {
            for (Group group : groups) {
                // Null entries are skipped, and the first group whose name matches exactly is
                // returned.
                if (group != null && SF_ZH_LIGHT_GROUP_NAME.equals(group.getGroupName())) {
                    return group;
                }
            }
        }
        return null;
    }

    public static void setZhLightGroup() {
        ZHLightHelper helper = ZHLightHelper.getInstance();
        SparseArray<List<Long>> listSparseArray = helper.filterAllRelationSn();
        for (int index = 0; index < listSparseArray.size(); index++) {
            int gwHandle = listSparseArray.keyAt(index);
            List<Long> snList = listSparseArray.valueAt(index);
            McbGwDev gwDev = SdlModule.findGwDevByHandle(gwHandle);
            if (gwDev == null || snList == null) {
                continue;
            }
            setZhLightGroup(gwDev, snList);
        }
    }

    public static void ctrlSdlCmd(boolean isOn) {
        ZHLightHelper helper = ZHLightHelper.getInstance();
        SparseArray<List<Long>> listSparseArray = helper.filterAllRelationSn();
        for (int index = 0; index < listSparseArray.size(); index++) {
            int gwHandle = listSparseArray.keyAt(index);
            // The sn list comes from getZHLightGateway, not from the per-gateway list, and is
            // rebuilt for each gateway. Each build is also logged.
            ClibSdlActExectInfo clibSdlActExectInfo = ClibSdlActExectInfo.buildPlaySceneInfo(isOn, helper.getZHLightGateway());
            SdlModule.jniSdlExec(gwHandle, JniUtil.toJniClassName(ClibSdlActExectInfo.class) , clibSdlActExectInfo);
        }
    }

    private static void setZhLightGroup(@NonNull McbGwDev gwDev, @NonNull List<Long> snList) {
        // An empty list writes nothing, so any existing group is left unchanged.
        if (snList.size() <= 0) {
            return;
        }

        Group group = findFirstTagGroup(gwDev);

        ClibMcbGwGroup clibMcbGwGroup = new ClibMcbGwGroup();
        clibMcbGwGroup.setName(SF_ZH_LIGHT_GROUP_NAME);
        clibMcbGwGroup.setType((byte) 1);
        // Id 0 is sent when no group with the name exists yet. Otherwise the existing group's id
        // is reused.
        clibMcbGwGroup.setId(group == null ? (byte) 0 : group.getGroupId());
        clibMcbGwGroup.setSlaveSn(SysUtils.Arrays.toLongArray(snList));
        McbGwDev.jniMcbGroupSet(gwDev.getHandle(), JniUtil.toJniClassName(ClibMcbGwGroup.class),
                clibMcbGwGroup);
    }
}
