/*
 * Serves a layered Mcb light on top of McbLightSlave, adding the layer command controller and
 * building its scene snapshot. The layer data is taken from the Clib info once in the constructor
 * and shared by the controller and the scene builder. getSceneData reports an rflamp device. When
 * the light is on, it records onoff, layer, and then either a wc_mode or a wc_l entry; when off,
 * it records only onoff.
 */
package com.galmevo.mcblight.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.api.Master;
import com.galmevo.comm.light.ctrl.LightLayerLightCmdCtrlImpl;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.data.LightLayerInfo;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.ui.LightLayerFragment;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.mcblight.data.ClibMcbLightLayerInfo;
import com.galmevo.mcblight.impl.helper.McbLightCtrlHelper;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbLightLayerSlave extends McbLightSlave {

    private LightLayerInfo mLayerInfo;

    public McbLightLayerSlave(ClibMcbLightLayerInfo mcbLightInfo) {
        super(mcbLightInfo);
        // This field is set once, and the same LightLayerInfo reference is passed to every layer
        // controller created later.
        mLayerInfo = mcbLightInfo.getBaseLight();
    }

    @Override
    public <T> T getLightImpl(@NonNull Class<T> lightImplType, LightSendCmdInterface sendCmdInterface) {
        // isAssignableFrom also matches any supertype or interface of LightLayerLightCmdCtrlImpl,
        // so such requests get the layer controller before the superclass is asked.
        if (lightImplType.isAssignableFrom(LightLayerLightCmdCtrlImpl.class)) {
            return (T) new LightLayerLightCmdCtrlImpl(sendCmdInterface, mLayerInfo);
        }
        return super.getLightImpl(lightImplType, sendCmdInterface);
    }

    @Override
    public boolean isSupportLightImpl(Class<?> lightImplType) {
        // Uses the same test as getLightImpl, so support queries and creation agree.
        if (lightImplType.isAssignableFrom(LightLayerLightCmdCtrlImpl.class)) {
            return true;
        }
        return super.isSupportLightImpl(lightImplType);
    }

    @Override
    public SceneDevJson getSceneData() {
        SceneDevJson sceneDevJson;
        JSONObject[] configs;
        Master master = getMaster();
        // Returns null when there is no master or no layer info, so callers get no partial scene.
        if (master == null || mLayerInfo == null) {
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
            // 层
            configList.add(SceneDevJson.buildConfig("layer",
                    mLayerInfo.getCmdConfigLayer()));
            // 亮度
            BaseLight baseLight = getMcbLight();
            if (baseLight != null) {
                byte mode = baseLight.getModeId();
                // Modes 8 to 11 are recorded only by their mode id. Any other mode records wc_l as
                // a cold and brightness pair, and only when mLightWc2 exists.
                if (mode == 8
                        || mode == 9
                        || mode == 10
                        || mode == 11) {
                    configList.add(SceneDevJson.buildConfig("wc_mode", mode));
                } else if (mLayerInfo.mLightWc2 != null) {
                    // A brightness of 0 is written as 100. For example, cold 30 with coldLight 0
                    // gives [30, 100], and cold 30 with coldLight 60 gives [30, 60].
                    configList.add(SceneDevJson.buildConfig("wc_l",
                            new int[] {mLayerInfo.mLightWc2.getCold(),
                                mLayerInfo.mLightWc2.getColdLight() == 0 ? 100
                                        : (int) mLayerInfo.mLightWc2.getColdLight()}));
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
        // Only navigates when checkAct is true, opening the layer fragment with the flag false.
        // The return value equals checkAct, so false means no page was opened.
        if (checkAct) {
            LightTabFragment.showThisPage(ctx, getHandle(), LightLayerFragment.class,
                    false, new McbLightCtrlHelper(getHandle()));
        }
        return checkAct;
    }
}
