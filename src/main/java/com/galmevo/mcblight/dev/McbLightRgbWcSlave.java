/*
 * Models a light with both RGB colour and white colour-temperature channels, attached under a
 * gateway master. The constructor keeps the wrapper's light info, whose RGB and white channel
 * objects feed every controller built here. isSupportLightImpl and getLightImpl run the same
 * ordered chain of class tests, so a supported class is answered by a controller built over the
 * stored info, and anything else goes to the parent. Opening the control page is refused with a
 * toast while the lamp type reads 0 on a bound device. getSceneData turns the current power state
 * and mode into scene configs.
 */
package com.galmevo.mcblight.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.api.Master;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.ctrl.LightRgbLightCmdCtrlImpl;
import com.galmevo.comm.light.ctrl.LightWcLightCmdCtrlImpl;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.data.LightRgbWcInfo;
import com.galmevo.comm.light.impl.LightSceneInterface;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.comm.light.ui.realize.LightSceneUiImpl;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.data.ClibMcbLightRgbWcInfo;
import com.galmevo.mcblight.impl.helper.McbLightCtrlHelper;
import com.galmevo.mcblight.impl.helper.McbLightSceneCtrlImpl;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 功能描述：单色温 + RGB 彩灯 设备
 */
public class McbLightRgbWcSlave extends McbLightSlave {

    /**
     * 彩灯设备信息数据结构
     */
    private LightRgbWcInfo mRgbWcInfo;

    /**
     * 构造函数，调用父类构造函数进行初始化。
     */
    public McbLightRgbWcSlave(ClibMcbLightRgbWcInfo rgbWcInfo) {
        super(rgbWcInfo);
        // The RGB and white channel fields of this info are passed by reference into each
        // controller created in getLightImpl.
        mRgbWcInfo = rgbWcInfo.getBaseLight();
    }

    @Override
    public int getRmtListIc(int position) {
        return getRmtListIc(mMcbLight, position, true);
    }

    @Override
    public boolean gotoControlPage(Context context, boolean open) {
        // Data is treated as not yet loaded here, so the user sees a toast and no page opens.
        if (isLampTypeInvalid()) {
            AlertToast.showAlert(context, ThemeManager.getString(R.string.bsvw_comm_obtain_data));
            return false;
        }
        // The result mirrors open: true only when the page was shown, false when asked not to
        // open.
        if (open) {
            LightTabFragment.showThisPage(context, getHandle(), new McbLightCtrlHelper(getHandle()));
        }
        return open;
    }

    @Override
    public boolean isSupportLightImpl(Class<?> implClass) {
        // isAssignableFrom is true when the requested class is this type or one of its supertypes,
        // so asking for an interface it implements also matches; these tests must stay in the same
        // order as in getLightImpl.
        if (implClass.isAssignableFrom(LightRgbLightCmdCtrlImpl.class)) {
            return true;
        } else if (implClass.isAssignableFrom(LightWcLightCmdCtrlImpl.class)) {
            return true;
        } else if (implClass.isAssignableFrom(LightSceneUiImpl.class)) {
            return true;
        } else if (isSupportNewScene() && implClass.isAssignableFrom(LightSceneInterface.class)) {
            return true;
        } else {
            return super.isSupportLightImpl(implClass);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getLightImpl(@NonNull Class<T> implClass, LightSendCmdInterface sendCmdInterface) {
        if (implClass.isAssignableFrom(LightRgbLightCmdCtrlImpl.class)) {
            return (T) new LightRgbLightCmdCtrlImpl(sendCmdInterface, mRgbWcInfo, mRgbWcInfo.mLightRgb);
        } else if (implClass.isAssignableFrom(LightWcLightCmdCtrlImpl.class)) {
            return (T) new LightWcLightCmdCtrlImpl(sendCmdInterface, mRgbWcInfo, mRgbWcInfo.mLightWc);
        } else if (implClass.isAssignableFrom(LightSceneUiImpl.class)) {
            return (T) new LightSceneUiImpl();
        } else if (isSupportNewScene()&&implClass.isAssignableFrom(LightSceneInterface.class)){
            // The scene controller receives both channels, so scenes can cover colour and white
            // settings.
            return (T) new McbLightSceneCtrlImpl(sendCmdInterface, mMcbLight, mRgbWcInfo.mLightRgb, mRgbWcInfo.mLightWc);
        }else {
            return super.getLightImpl(implClass, sendCmdInterface);
        }
    }

    private boolean isLampTypeInvalid() {
        byte lampType = mRgbWcInfo.getLampType();
        // A lamp type of 0 is invalid only on a bound device; an unbound device with type 0
        // passes.
        return lampType == 0 && !isUnBound();
    }

    @Override
    public SceneDevJson getSceneData() {
        Master master = getMaster();
        // Returns null when there is no master or no RGB info, so no scene entry is produced.
        if (master == null || mRgbWcInfo == null || mRgbWcInfo.mLightRgb == null) {
            return null;
        }
        SceneDevJson sceneDevJson = new SceneDevJson();
        sceneDevJson.setDeviceName("rflamp");
        sceneDevJson.setSn(master.getSn(), getSn());
        JSONObject[] configs;
        // While powered on, the list holds "onoff" true plus at most one mode config; if
        // getMcbLight returns null only "onoff" is sent.
        if (getPower()) {
            List<JSONObject> configList = new ArrayList<>();
            // 开启
            configList.add(SceneDevJson.buildConfig("onoff", mapPowerToJson(true)));
            // 获取具体模式
            BaseLight baseLight = getMcbLight();
            if (baseLight != null) {
                byte modId = baseLight.getModeId();
                if (baseLight.isRGBMode()) { // rgb 模式
                    // In RGB mode, id 7 sends brightness and colour as "rgb_l"; any other id is
                    // sent as "rgb_mode" with the raw id.
                    if (modId == 7) { // 颜色模式
                        configList.add(SceneDevJson.buildConfig("rgb_l",
                                mapLightAndColorToJson(mRgbWcInfo.mLightRgb.getLightValue(), mRgbWcInfo.mLightRgb.getRgb())));
                    } else { // 其他 rgb 模式
                        configList.add(SceneDevJson.buildConfig("rgb_mode", modId));
                    }
                } else if (modId != 8 && modId != 9
                        && modId != 10 && modId != 11) { // 色温模式
                    if (mRgbWcInfo.mLightWc != null) {
                        // A cold-light brightness of 0 is replaced by 100, e.g. cold 40 with
                        // brightness 0 gives [40, 100], while brightness 55 gives [40, 55].
                        int value = mRgbWcInfo.mLightWc.getColdLight() == 0 ? 100 : mRgbWcInfo.mLightWc.getColdLight();
                        int[] arr = new int[] { mRgbWcInfo.mLightWc.getCold(), value };
                        configList.add(SceneDevJson.buildConfig("wc_l", arr));
                    }
                } else { // 其他色温模式
                    configList.add(SceneDevJson.buildConfig("wc_mode", modId));
                }
            }
            configs = SysUtils.Arrays.toArray(configList);
        } else { // 关闭
            // While powered off, the configs hold only "onoff" false.
            configs = new JSONObject[]{SceneDevJson.buildConfig("onoff", mapPowerToJson(false))};
        }
        sceneDevJson.setConfigs(configs);
        return sceneDevJson;
    }

}
