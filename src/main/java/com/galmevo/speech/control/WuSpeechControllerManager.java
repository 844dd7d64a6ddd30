/*
 * Keeps one shared registry of speech controllers in three groups: controllers for a named device,
 * controllers for scenes, and controllers keyed by device type. registerController puts each
 * controller into exactly one group and skips nulls and duplicates. Type controllers whose class
 * typeOf does not know are dropped. Every getter returns a new list, so changing a returned list
 * leaves the registry as it is. unregisterAllControllers empties all three groups.
 */
package com.galmevo.speech.control;

import com.galmevo.speech.semantic.StringItem;
import com.galmevo.speech.semantic.types.DevType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 语音控制器管理: 按控制器的种类登记为设备类别控制器, 指定设备控制器或者情景控制器
 */
public class WuSpeechControllerManager {
    private static WuSpeechControllerManager mInstance;

    private final Map<DevType, List<WuSpeechController>> mTypeControllers =
            new EnumMap<DevType, List<WuSpeechController>>(DevType.class);
    private final List<WuSpeechController> mSpecDevControllers = new ArrayList<WuSpeechController>();
    private final List<WuSpeechController> mSceneModeControllers = new ArrayList<WuSpeechController>();

    private WuSpeechControllerManager() {
    }

    /**
     * Synchronized so that two threads calling this at the same time share a single instance.
     */
    public static synchronized WuSpeechControllerManager getInstance() {
        if (mInstance == null) {
            mInstance = new WuSpeechControllerManager();
        }
        return mInstance;
    }

    /**
     * 控制器对应的设备类别, 子类先于父类判断
     */
    private static DevType typeOf(WuSpeechController controller) {
        if (controller instanceof AirConController) return DevType.DEV_AIRCON;
        if (controller instanceof CameraController) return DevType.DEV_CAMERA;
        if (controller instanceof Ch2oController) return DevType.DEV_CH2O;
        if (controller instanceof CurtainController) return DevType.DEV_CURTAIN;
        if (controller instanceof GatewayController) return DevType.DEV_GATEWAY;
        if (controller instanceof HeatingValueController) return DevType.DEV_HEATING;
        if (controller instanceof InductionController) return DevType.DEV_INDUCTION;
        if (controller instanceof LightGroupController) return DevType.DEV_LIGHT_GROUP;
        if (controller instanceof LightRcController) return DevType.DEV_LIGHT_RC;
        if (controller instanceof LightController) return DevType.DEV_LIGHT;
        if (controller instanceof LockController) return DevType.DEV_LOCK;
        if (controller instanceof MagnetController) return DevType.DEV_MAGNET;
        if (controller instanceof SmartBoxController) return DevType.DEV_BOX;
        if (controller instanceof SmartSwitchController) return DevType.DEV_SMART_SWITCH;
        if (controller instanceof SwitchPannelController) return DevType.DEV_SWITCH_PANNEL;
        if (controller instanceof SocketController) return DevType.DEV_SOCKET;
        if (controller instanceof SoundLightController) return DevType.DEV_SOUND_LIGHT;
        if (controller instanceof AllDevController) return DevType.DEV_ALL;
        if (controller instanceof WkRcTVController) return DevType.DEV_WK_RC_TV;
        if (controller instanceof WkRcSTBController) return DevType.DEV_WK_RC_STB;
        if (controller instanceof SwitchFanLampController) return DevType.DEV_SWITCH_FANLAMP;
        // A controller matching none of these classes gets null, and registerController then
        // stores it nowhere.
        return null;
    }

    public void registerController(WuSpeechController controller) {
        if (controller == null) {
            return;
        }
        // The spec-device and scene checks come before typeOf, so a controller that is a
        // SpecDevController lands only in the spec-device list, even if it is also one of the type
        // classes.
        if (controller instanceof SpecDevController) {
            if (!mSpecDevControllers.contains(controller)) mSpecDevControllers.add(controller);
        } else if (controller instanceof SceneModeController) {
            if (!mSceneModeControllers.contains(controller)) mSceneModeControllers.add(controller);
        } else {
            DevType type = typeOf(controller);
            if (type != null) {
                List<WuSpeechController> list = mTypeControllers.get(type);
                // A type's list is created with its first controller, so the map holds only types
                // that have at least one controller.
                if (list == null) {
                    list = new ArrayList<WuSpeechController>();
                    mTypeControllers.put(type, list);
                }
                if (!list.contains(controller)) list.add(controller);
            }
        }
    }

    public void registerControllers(List<WuSpeechController> controllers) {
        if (controllers != null) {
            for (WuSpeechController controller : controllers) {
                registerController(controller);
            }
        }
    }

    public void unregisterAllControllers() {
        mTypeControllers.clear();
        mSpecDevControllers.clear();
        mSceneModeControllers.clear();
    }

    /**
     * 某类别的控制器, 没有时为空列表
     */
    public List<WuSpeechController> getControllersByType(DevType type) {
        List<WuSpeechController> list = type == null ? null : mTypeControllers.get(type);
        // A null type or a type with nothing registered gets a new empty list rather than null.
        return list == null ? new ArrayList<WuSpeechController>() : new ArrayList<WuSpeechController>(list);
    }

    /**
     * 词条对应的空调控制器: 空调类别词条取空调控制器, 指定的空调设备取指定设备控制器
     */
    public List<WuSpeechController> getControllersByType(StringItem item) {
        // Items that are not air-conditioner targets get an empty list. An air-conditioner device
        // item gets the whole spec-device list, and an air-conditioner type item gets the
        // controllers registered under its devType.
        if (item != null && item.isAirConTarget()) {
            if (item.isDev()) {
                return getSpecDevControllers();
            }
            return getControllersByType(item.devType);
        }
        return new ArrayList<WuSpeechController>();
    }

    public List<WuSpeechController> getSpecDevControllers() {
        return new ArrayList<WuSpeechController>(mSpecDevControllers);
    }

    public List<WuSpeechController> getSceneModeControllers() {
        return new ArrayList<WuSpeechController>(mSceneModeControllers);
    }
}
