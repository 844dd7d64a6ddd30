/*
 * Serves an RGB-only Mcb light on top of McbLightSlave. It hands out the RGB command controller
 * and the scene UI helper, plus a scene controller when the new scene feature is supported, and it
 * builds the scene snapshot. The RGB info taken in the constructor supplies the channel object to
 * both controllers. getSceneData records an rflamp device: onoff plus one colour entry when on,
 * and only onoff when off.
 */
package com.galmevo.mcblight.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.api.Master;
import com.galmevo.comm.light.ctrl.LightRgbLightCmdCtrlImpl;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.data.LightRgbInfo;
import com.galmevo.comm.light.impl.LightSceneInterface;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.comm.light.ui.realize.LightSceneUiImpl;
import com.galmevo.mcblight.data.ClibMcbLightRgbInfo;
import com.galmevo.mcblight.impl.helper.McbLightCtrlHelper;
import com.galmevo.mcblight.impl.helper.McbLightSceneCtrlImpl;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbLightRgbSlave extends McbLightSlave {

    private LightRgbInfo mRgbInfo;

    public McbLightRgbSlave(ClibMcbLightRgbInfo mcbLightInfo) {
        super(mcbLightInfo);
        // Stored once; its mLightRgb channel is passed to the command and scene controllers.
        mRgbInfo = mcbLightInfo.getBaseLight();
    }

    @Override
    public <T> T getLightImpl(@NonNull Class<T> lightImplType, LightSendCmdInterface sendCmdInterface) {
        // Checks run in order and the first match wins. isAssignableFrom also accepts supertypes
        // of each implementation, so a shared supertype resolves to the RGB controller.
        if (lightImplType.isAssignableFrom(LightRgbLightCmdCtrlImpl.class)) {
            return (T) new LightRgbLightCmdCtrlImpl(sendCmdInterface, mRgbInfo, mRgbInfo.mLightRgb);
        }
        if (lightImplType.isAssignableFrom(LightSceneUiImpl.class)) {
            return (T) new LightSceneUiImpl();
        }
        // The scene controller exists only when isSupportNewScene() is true; otherwise the
        // superclass decides.
        if (isSupportNewScene() && lightImplType.isAssignableFrom(LightSceneInterface.class)) {
            return (T) new McbLightSceneCtrlImpl(sendCmdInterface, mMcbLight, mRgbInfo.mLightRgb, null);
        }
        return super.getLightImpl(lightImplType, sendCmdInterface);
    }

    @Override
    public boolean isSupportLightImpl(Class<?> lightImplType) {
        // Mirrors the order and conditions of getLightImpl, so support queries match what would be
        // built.
        if (lightImplType.isAssignableFrom(LightRgbLightCmdCtrlImpl.class)) {
            return true;
        }
        if (lightImplType.isAssignableFrom(LightSceneUiImpl.class)) {
            return true;
        }
        if (isSupportNewScene() && lightImplType.isAssignableFrom(LightSceneInterface.class)) {
            return true;
        }
        return super.isSupportLightImpl(lightImplType);
    }

    @Override
    public int getRmtListIc(int forIcType) {
        return getRmtListIc(mMcbLight, forIcType, true);
    }

    @Override
    public SceneDevJson getSceneData() {
        SceneDevJson sceneDevJson;
        JSONObject[] configs;
        Master master = getMaster();
        // Returns null when the master, the RGB info or its RGB channel is missing, so later reads
        // of mLightRgb cannot hit null.
        if (master == null || mRgbInfo == null || mRgbInfo.mLightRgb == null) {
            // 主机或属性不存在，返回null
            return null;
        }
        // 组装数据
        sceneDevJson = new SceneDevJson();
        sceneDevJson.setDeviceName("rflamp");
        sceneDevJson.setSn(master.getSn(), getSn());

        if (getPower()) {
            List<JSONObject> configList = new ArrayList<>();
            // 开
            configList.add(SceneDevJson.buildConfig("onoff",
                    mapPowerToJson(true)));
            // 亮度
            BaseLight baseLight = getMcbLight();
            if (baseLight != null) {
                byte mode = baseLight.getModeId();
                // Mode 7, marked single colour, records rgb_l from the channel's brightness and
                // colour. Any other mode records its id, so mode 3 gives rgb_mode 3.
                if (mode == 7) {
                    // 单色
                    configList.add(SceneDevJson.buildConfig("rgb_l",
                            mapLightAndColorToJson(
                                    mRgbInfo.mLightRgb.getLightValue(),
                                    mRgbInfo.mLightRgb.getRgb())));
                } else {
                    configList.add(SceneDevJson.buildConfig("rgb_mode", mode));
                }
            }
            configs = SysUtils.Arrays.toArray(configList);
        } else {
            // 关
            configs = new JSONObject[] {
                    SceneDevJson.buildConfig("onoff",
                            mapPowerToJson(false))
            };
        }
        // 可用配置项
        sceneDevJson.setConfigs(configs);

        return sceneDevJson;
    }

    @Override
    public boolean gotoControlPage(Context ctx, boolean checkAct) {
        if (checkAct) {
            // Uses the showThisPage overload without a fragment class or flag, unlike the layer
            // and RGB-C slaves. The return value equals checkAct.
            LightTabFragment.showThisPage(ctx, getHandle(), new McbLightCtrlHelper(getHandle()));
        }
        return checkAct;
    }
}
