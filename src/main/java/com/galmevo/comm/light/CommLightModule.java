/*
 * Registers the light module with the module framework and gives the light controllers their
 * control-mode bytes. init first sets up the native module and then collects ClassCopyInfo
 * descriptors for the light data and element classes, which getJniClass hands out. The native
 * methods each take an sn, a mode byte, a class-name string and a BaseLight. Two static helpers
 * build the picture and scene tab entries for a tabbed screen.
 */
package com.galmevo.comm.light;

import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.data.LightBeltInfo;
import com.galmevo.comm.light.data.LightCOnlyInfo;
import com.galmevo.comm.light.data.LightLayerInfo;
import com.galmevo.comm.light.data.LightRgbCInfo;
import com.galmevo.comm.light.data.LightRgbInfo;
import com.galmevo.comm.light.data.LightRgbWcInfo;
import com.galmevo.comm.light.data.LightWcOnlyInfo;
import com.galmevo.comm.light.data.element.LightC;
import com.galmevo.comm.light.data.element.LightRgb;
import com.galmevo.comm.light.data.element.LightWc;
import com.galmevo.comm.light.ui.CommLightPictureFragment;
import com.galmevo.comm.light.ui.CommLightSceneFragment;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * 灯光模块接口
 *
 */
public class CommLightModule implements ModuleInterface {
    /**
     * Value returned by moduleName.
     */
    private static final String NAME = "module_comm_light";

    /** c亮度模式 */
    public static final byte LIGHT_CTRL_MODE_C_ONLY = 0xe;
    /** 错色灯控制上一层 */
    public static final byte LIGHT_CTRL_MODE_WC_UPPER = 8;
    /** 错色灯控制下一层 */
    public static final byte LIGHT_CTRL_MODE_WC_LOWER = 9;
    /** 错色灯控制双层 */
    public static final byte LIGHT_CTRL_MODE_WC_DOUBLE = 10;
    /** 彩色灯控制 */
    public static final byte LIGHT_CTRL_MODE_RGB = 11;
    /** 开关 */
    public static final byte LIGHT_CTRL_MODE_POWER_SWITCH = 13;
    /** 灯带 */
    public static final byte LIGHT_CTRL_MODE_BELT = 15;

    /**
     * Only init adds to this list and nothing clears it, so a second init call appends all eleven
     * descriptors again.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public void run() {

    }

    /**
     * Returns the field itself rather than a copy, so it is empty until init has run and a
     * caller's changes land in the module's own list.
     */
    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public int init() {
        // The native side is set up before the descriptors are gathered; its return value is not
        // checked.
        jniInitModule();
        // The base class comes first, then the three element types, then the seven concrete light
        // info classes.
        mClassCopyInfos.add(JniUtil.getCopyInfo(BaseLight.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LightRgb.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LightC.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LightWc.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LightBeltInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LightCOnlyInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LightLayerInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LightRgbCInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LightRgbInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LightRgbWcInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LightWcOnlyInfo.class));
        // init returns 0 whatever jniInitModule returned.
        return 0;
    }

    @Override
    public void procCompatible(String lastVer) {
    }

    @Override
    public void release() {
    }

    /**
     * Called only from init in this class.
     */
    private static native int jniInitModule();

    public static native int jniMcbLightCtrl(int sn, byte mode_id, String clazz, BaseLight light);
    public static native int jniMcbLightRmtCtrl(int sn, int serial, byte rmt_type, byte mode_id, String clazz, BaseLight light);
    public static native int jniMcbQueryImpl(int sn, int devIdx);
    public static native int jniMcbLightGroupCtrl(int sn, byte group_id, byte mode_id, String clazz, BaseLight light);
    public static native int jniMcbLightGroupCtrlAll(int sn, byte mode_id, String clazz, BaseLight light);
    public static native int jniYsLightCtrl(int sn, byte mode_id, String clazz, BaseLight light);

    /**
     * 如果已经安装了灯光模块，则可以通过此接口构建一个图画界面Fragment
     */
    public static BaseTabFragment.TabItemData buildPictureTabItem() {
        // Each call creates a new TabItemData that pairs the picture fragment class with its tab
        // icon and label resources.
        return new BaseTabFragment.TabItemData(CommLightPictureFragment.class
                , R.drawable.cmlt_tab_picture
                , R.string.cmlt_tab_picture
        );
    }

    /**
     * 如果已经安装了灯光模块，则可以通过此接口构建一个场景界面Fragment
     */
    public static BaseTabFragment.TabItemData buildSceneTabItem() {
        // Same as buildPictureTabItem, but for the scene fragment.
        return new BaseTabFragment.TabItemData(CommLightSceneFragment.class
                , R.drawable.cmlt_tab_scene
                , R.string.cmlt_tab_scene
        );
    }
}
