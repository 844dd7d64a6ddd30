/*
 * Registers the human-sensor module with the kit: init runs the native module setup and records
 * JNI copy info for CLibHmSensor. getJniClass returns that list, so it is empty until init has
 * run. Each extra init call appends another entry.
 */
package com.galmevo.hmsensor;

import com.galmevo.hmsensor.data.CLibHmSensor;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * <p>Title: HmSensorModule</p>
 * <p>Description: 人体传感器模块入口</p>
 *
 */
public class HmSensorModule implements ModuleInterface {

    private final static String NAME = "module_hmsensor";
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    //======================================= 类初始化接口 Start =======================================
    private static native int jniInitModule();
    //======================================= 类初始化接口 End =======================================

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public void procCompatible(String compatible) {

    }

    @Override
    public int init() {
        // The native result is ignored; init returns 0 whatever happens here.
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(CLibHmSensor.class));
        return 0;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void run() {

    }

    @Override
    public void release() {

    }

}
