/*
 * Represents an MCB single-channel white light. It caches the record's LightCOnlyInfo, supplies
 * the brightness command implementation and tab UI for the single-colour control page, opens that
 * page and builds its scene entry. The entry is named rflamp and always holds onoff. When the
 * light is on, it adds either wc_mode for modes 8 to 11 or a wc_l pair carrying the brightness.
 */
package com.galmevo.mcblight.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.api.Master;
import com.galmevo.comm.light.ctrl.LightCLightCmdCtrlImpl;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.data.LightCOnlyInfo;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.ui.LightSingleCFragment;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.comm.light.ui.impl.LightTabUiInterface;
import com.galmevo.comm.light.ui.realize.LightCTabUiImpl;
import com.galmevo.mcblight.data.ClibMcbLightCOnlyInfo;
import com.galmevo.mcblight.impl.helper.McbLightCtrlHelper;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Mcb白光灯类.
 */
public class McbLightCOnlySlave extends McbLightSlave {
    /** 设备信息  */
    private LightCOnlyInfo mCOnlyInfo;

    public McbLightCOnlySlave(ClibMcbLightCOnlyInfo devInfo) {
        super(devInfo);
        // The info object is cached once; later command implementations and scene snapshots read
        // this same object.
        mCOnlyInfo = devInfo.getBaseLight();
    }

    @Override
    public <T> T getLightImpl(@NonNull Class<T> implClass, LightSendCmdInterface callBack) {
        if (implClass.isAssignableFrom(LightCLightCmdCtrlImpl.class)) {
            // Each call builds a new command implementation bound to the callback, the cached info
            // and that info's mLightC element.
            return (T) new LightCLightCmdCtrlImpl(callBack, mCOnlyInfo, mCOnlyInfo.mLightC);
        }
        if (implClass.isAssignableFrom(LightTabUiInterface.class)) {
            // Unlike the belt device, the tab UI here is a new LightCTabUiImpl rather than this
            // object.
            return (T) new LightCTabUiImpl();
        }
        return super.getLightImpl(implClass, callBack);
    }

    @Override
    public boolean isSupportLightImpl(Class<?> implClass) {
        // These checks must match getLightImpl so that a supported class can really be obtained.
        if (implClass.isAssignableFrom(LightCLightCmdCtrlImpl.class)) {
            return true;
        }
        if (implClass.isAssignableFrom(LightTabUiInterface.class)) {
            return true;
        }
        return super.isSupportLightImpl(implClass);
    }

    @Override
    public boolean gotoControlPage(Context context, boolean needNav) {
        // With needNav false, nothing opens and false is returned. With true, the single
        // white-light page opens for this handle and true is returned.
        if (needNav) {
            LightTabFragment.showThisPage(context, getHandle(), LightSingleCFragment.class,
                    false, new McbLightCtrlHelper(getHandle()));
        }
        return needNav;
    }


    @Override
    public SceneDevJson getSceneData() {
        Master master = getMaster();
        // Only a missing master produces a null scene entry here.
        if (master == null) {
            return null;
        }
        McbLightCOnlySlave slave = this;
        SceneDevJson outData = new SceneDevJson();

        // 走白光类型
        outData.setDeviceName("rflamp");
        outData.setSn(master.getSn(), slave.getSn());
        final JSONObject[] outConfigs;
        if (slave.getPower()) {
            // 开关是开的，查询数据里面的模式
            BaseLight result = slave.getMcbLight();
            List<JSONObject> configs = new ArrayList<>();
            JSONObject configObj = SceneDevJson.buildConfig("onoff",
                    mapPowerToJson(true));
            configs.add(configObj);
            if (result != null) {
                byte mode = result.getModeId();
                // Modes 8, 9, 10 and 11 are stored as wc_mode with the mode id. Any other mode
                // goes to the brightness entry.
                if (mode == 8
                        || mode == 9
                        || mode == 10
                        || mode == 11) {
                    // 白光特殊模式
                    configObj = SceneDevJson.buildConfig("wc_mode", mode);
                    configs.add(configObj);

                } else {
                    // 普通模式
                    if (mCOnlyInfo.mLightC != null) {
                        // 亮度为0时按100处理
                        int lightValue = mCOnlyInfo.mLightC.getLightValue() == 0
                                ? 100 : (int) mCOnlyInfo.mLightC.getLightValue();
                        // 走单色灯光类型
                        configObj = SceneDevJson.buildConfig("wc_l",
                                new int[]{50, lightValue});
                        configs.add(configObj);
                    }
                }
            }
            // When the light is on but getMcbLight returns null, or mLightC is null in a normal
            // mode, the configs hold only onoff (plus wc_mode where that applies).
            outConfigs = SysUtils.Arrays.toArray(configs);
        } else {
            // 开关是关的，只用在data里面存onoff即可
            outConfigs = new JSONObject[] {
                    SceneDevJson.buildConfig("onoff", mapPowerToJson(false)),
            };
        }
        // Whether the light is on or off, exactly one config array is set before returning.
        outData.setConfigs(outConfigs);
        return outData;
    }

}
