/*
 * Plugs the three-in-one sensor into the wukit module framework. init() runs the native module
 * setup and records copy info for Clib3In1Sensor and Mcb3In1SensorInfo, which getJniClass() then
 * hands out. run() registers the branch device and a device type that creates Mcb3In1SensorInfo.
 * getJniClass() returns an empty list until init() has run.
 */
package com.galmevo.multisensor3;

import com.galmevo.base.api.UiShareData;
import com.galmevo.multisensor3.data.Clib3In1Sensor;
import com.galmevo.multisensor3.data.Mcb3In1SensorInfo;
import com.galmevo.multisensor3.dev.Mcb3In1BranchDev;
import com.galmevo.multisensor3.dev.Mcb3In1SensorDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class MultiSensor3Module implements ModuleInterface {
    private static final String MODEL_NAME = "module_multi_sensor_3";

    /**
     * getJniClass() returns this same list object, and each init() call appends two more entries,
     * so calling init() twice leaves duplicates.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

    private static native int jniInitModule();

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public int init() {
        // The native result is ignored, and init() reports 0 whatever it returns.
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(Clib3In1Sensor.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(Mcb3In1SensorInfo.class));
        return 0;
    }

    @Override
    public String moduleName() {
        return MODEL_NAME;
    }

    @Override
    public void release() {

    }

    @Override
    public void procCompatible(String r) {

    }

    @Override
    public void run() {
        // The branch is keyed by sBranchId, which is the id a bound Mcb3In1SensorSlave reports
        // from branchId().
        UiShareData.sApiFactory.addBranchType(Mcb3In1BranchDev.sBranchId, new Mcb3In1BranchDev());
        // One subtype with one ext-type list.
        Mcb3In1SensorDevType type = new Mcb3In1SensorDevType(
                new int[]{ Mcb3In1SensorDevType.SUBTYPE_3IN1_SENSOR },
                new int[][] { { Mcb3In1SensorDevType.EXTTYPE_3IN1_SENSOR } });
        ShareData.sDataManager.addSupportDev(type);
    }
}
