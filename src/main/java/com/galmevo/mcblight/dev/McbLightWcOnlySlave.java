/*
 * Specialises the light slave for a light that offers only the wc control. It adds
 * LightWcLightCmdCtrlImpl to the supported and created light implementations and opens the shared
 * light tab page directly. It also builds the scene JSON, which holds an on/off entry and, when
 * the light is on, either a wc mode or cold and brightness values.
 */
package com.galmevo.mcblight.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.api.Master;
import com.galmevo.comm.light.ctrl.LightWcLightCmdCtrlImpl;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.data.LightWcOnlyInfo;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.ui.LightControlFragment;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.mcblight.data.ClibMcbLightWcOnlyInfo;
import com.galmevo.mcblight.impl.helper.McbLightCtrlHelper;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbLightWcOnlySlave extends McbLightSlave {

    /**
     * Taken from the device info at construction. The wc command implementation and the scene data
     * both read its mLightWc part.
     */
    private LightWcOnlyInfo   mWcInfo;

    public McbLightWcOnlySlave(ClibMcbLightWcOnlyInfo devInfo) {
        super(devInfo);
        mWcInfo = devInfo.getBaseLight();
    }

    //*****************************************************************
    //*************************LightImplInterface（获取灯具子接口）******************
    //*****************************************************************

    @Override
    public boolean isSupportLightImpl(Class<?> clazz) {
        // Adds the wc command implementation and leaves every other type to the parent's checks.
        if (clazz.isAssignableFrom(LightWcLightCmdCtrlImpl.class)) {
            return true;
        }
        return super.isSupportLightImpl(clazz);
    }

    @Override
    public <T> T getLightImpl(@NonNull Class<T> clazz,
                              LightSendCmdInterface commCtrlInterface) {
        if (clazz.isAssignableFrom(LightWcLightCmdCtrlImpl.class)) {
            return (T)new LightWcLightCmdCtrlImpl(commCtrlInterface, mWcInfo, mWcInfo.mLightWc);
        }

        return super.getLightImpl(clazz, commCtrlInterface);
    }

    @Override
    public boolean gotoControlPage(Context context, boolean jumpNow) {
        // The page opens only when jumpNow is true, and the return value is jumpNow itself.
        if (jumpNow) {
            LightTabFragment.showThisPage(context, getHandle(), LightControlFragment.class,
                    false, new McbLightCtrlHelper(getHandle()));
        }
        return jumpNow;
    }

    @Override
    public SceneDevJson getSceneData() {
        Master master = getMaster();
        // No scene data is produced without a master or wc info.
        if (master == null || mWcInfo == null) {
            return null;
        }
        SceneDevJson sceneDevJson = new SceneDevJson();
        sceneDevJson.setDeviceName("rflamp");
        sceneDevJson.setSn(master.getSn(), getSn());
        JSONObject[] configArray;
        // When off, the configs hold only onoff 0. When on, they hold onoff 1 followed by at most
        // one wc entry.
        if (getPower()) {
            List<JSONObject> configList = new ArrayList<>();

            JSONObject config = SceneDevJson.buildConfig("onoff", mapPowerToJson(true));
            configList.add(config);
            BaseLight baseLight = getMcbLight();
            if (baseLight != null) {
                byte mode = baseLight.getModeId();

                // modes 8..11 are stored as a mode id, others as cold/brightness values
                if (mode == 8
                || mode == 9
                || mode == 10
                || mode == 11) {
                    config = SceneDevJson.buildConfig("wc_mode", mode);
                    configList.add(config);
                } else {
                    if (mWcInfo.mLightWc != null) {
                        // A cold brightness of 0 is sent as 100. For example, cold 30 with
                        // brightness 0 gives wc_l [30, 100], while brightness 60 gives [30, 60].
                        // No wc_l entry is added when mLightWc is null.
                        int light = mWcInfo.mLightWc.getColdLight() == 0 ? 100 :
                                ((int)mWcInfo.mLightWc.getColdLight());
                        config = SceneDevJson.buildConfig("wc_l", new int[]{
                                mWcInfo.mLightWc.getCold(),
                                light});
                        configList.add(config);
                    }
                }
            }
            configArray = SysUtils.Arrays.toArray(configList);
        } else {
            configArray = new JSONObject[] {
                    SceneDevJson.buildConfig("onoff", mapPowerToJson(false))
            };
        }
        sceneDevJson.setConfigs(configArray);
        return sceneDevJson;
    }
}
