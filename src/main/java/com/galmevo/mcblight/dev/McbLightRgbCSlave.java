/*
 * Serves an Mcb light with both an RGB channel and a C channel. It hands out command controllers
 * and UI helpers, plus a scene controller when the new scene feature is supported, and it builds
 * the light's scene snapshot. The RGB-C info taken in the constructor supplies both channel
 * objects to the controllers. getSceneData chooses entries by isRGBMode: RGB mode records a
 * single-colour rgb_l or an rgb_mode, and otherwise a wc_mode or a wc_l pair is recorded. A
 * switched-off light records only onoff.
 */
package com.galmevo.mcblight.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.api.Master;
import com.galmevo.comm.light.ctrl.LightCLightCmdCtrlImpl;
import com.galmevo.comm.light.ctrl.LightRgbLightCmdCtrlImpl;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.data.LightRgbCInfo;
import com.galmevo.comm.light.impl.LightSceneInterface;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.ui.LightSingleCFragment;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.comm.light.ui.impl.LightTabUiInterface;
import com.galmevo.comm.light.ui.realize.LightCTabUiImpl;
import com.galmevo.comm.light.ui.realize.LightSceneUiImpl;
import com.galmevo.mcblight.data.ClibMcbLightRgbCInfo;
import com.galmevo.mcblight.impl.helper.McbLightCtrlHelper;
import com.galmevo.mcblight.impl.helper.McbLightSceneCtrlImpl;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbLightRgbCSlave extends McbLightSlave {

    private LightRgbCInfo mRgbCInfo;

    public McbLightRgbCSlave(ClibMcbLightRgbCInfo mcbLightInfo) {
        super(mcbLightInfo);
        // Stored once; its mLightC and mLightRgb are handed to the controllers below.
        mRgbCInfo = mcbLightInfo.getBaseLight();
    }

    @Override
    public <T> T getLightImpl(@NonNull Class<T> lightImplType, LightSendCmdInterface sendCmdInterface) {
        // Checks run in order and the first match wins. Because isAssignableFrom accepts
        // supertypes, a type assignable from both command controllers gets the C controller.
        if (lightImplType.isAssignableFrom(LightCLightCmdCtrlImpl.class)) {
            return (T) new LightCLightCmdCtrlImpl(sendCmdInterface, mRgbCInfo, mRgbCInfo.mLightC);
        }
        if (lightImplType.isAssignableFrom(LightRgbLightCmdCtrlImpl.class)) {
            return (T) new LightRgbLightCmdCtrlImpl(sendCmdInterface, mRgbCInfo, mRgbCInfo.mLightRgb);
        }
        if (lightImplType.isAssignableFrom(LightSceneUiImpl.class)) {
            return (T) new LightSceneUiImpl();
        }
        // Every LightTabUiInterface request receives LightCTabUiImpl.
        if (lightImplType.isAssignableFrom(LightTabUiInterface.class)) {
            return (T) new LightCTabUiImpl();
        }
        // The scene controller is built only when isSupportNewScene() is true; otherwise the
        // request falls through to the superclass.
        if (isSupportNewScene() && lightImplType.isAssignableFrom(LightSceneInterface.class)) {
            // The scene controller is driven by the RGB channel, and null is passed as its last
            // argument.
            return (T) new McbLightSceneCtrlImpl(sendCmdInterface, mMcbLight, mRgbCInfo.mLightRgb, null);
        }
        return super.getLightImpl(lightImplType, sendCmdInterface);
    }

    @Override
    public boolean isSupportLightImpl(Class<?> lightImplType) {
        // Kept in the same order and under the same conditions as getLightImpl, so a true result
        // here matches what getLightImpl would build.
        if (lightImplType.isAssignableFrom(LightCLightCmdCtrlImpl.class)) {
            return true;
        }
        if (lightImplType.isAssignableFrom(LightRgbLightCmdCtrlImpl.class)) {
            return true;
        }
        if (lightImplType.isAssignableFrom(LightSceneUiImpl.class)) {
            return true;
        }
        if (lightImplType.isAssignableFrom(LightTabUiInterface.class)) {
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
        // The RGB channel is required, while a missing C channel is handled further down by using
        // 100.
        if (master == null || mRgbCInfo == null || mRgbCInfo.mLightRgb == null) {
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
                // isRGBMode decides the page. In RGB mode, mode 7 records rgb_l with brightness
                // and colour, and any other mode records rgb_mode with its id.
                if (baseLight.isRGBMode()) {
                    // RGB页
                    if (mode == 7) {
                        // 单色
                        configList.add(SceneDevJson.buildConfig("rgb_l",
                                mapLightAndColorToJson(
                                        mRgbCInfo.mLightRgb.getLightValue(),
                                        mRgbCInfo.mLightRgb.getRgb())));
                    } else {
                        configList.add(SceneDevJson.buildConfig("rgb_mode", mode));
                    }
                } else {
                    // C温页
                    if (mode == 8
                            || mode == 9
                            || mode == 10
                            || mode == 11) {
                        configList.add(SceneDevJson.buildConfig("wc_mode", mode));
                    } else {
                        // wc_l always carries 50 as its first value. A missing C channel or a zero
                        // brightness gives 100; for example, brightness 0 gives [50, 100] and
                        // brightness 40 gives [50, 40].
                        configList.add(SceneDevJson.buildConfig("wc_l",
                                new int[] {
                                        50,
                                        mRgbCInfo.mLightC == null || mRgbCInfo.mLightC.getLightValue() == 0
                                                ? 100 : (int) mRgbCInfo.mLightC.getLightValue()
                                }));
                    }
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
            // Only navigates when checkAct is true, opening the single-C fragment with the flag
            // true. The return value equals checkAct.
            LightTabFragment.showThisPage(ctx, getHandle(), LightSingleCFragment.class,
                    true, new McbLightCtrlHelper(getHandle()));
        }
        return checkAct;
    }
}
