/*
 * Plugs the light-sensor device support into the framework. `init` starts the native module and
 * records the two data classes that `getJniClass` later hands out for JNI copying. `run` registers
 * the branch that groups these devices and the device type the data manager should accept.
 * `getJniClass` returns an empty list until `init` has run.
 */
package com.galmevo.luminsensor;

import com.galmevo.base.api.UiShareData;
import com.galmevo.luminsensor.data.ClibLuminSensor;
import com.galmevo.luminsensor.data.LuminSensorInfo;
import com.galmevo.luminsensor.dev.LuminSensorBranchSlave;
import com.galmevo.luminsensor.dev.LuminSensorDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class LuminSensorModule implements ModuleInterface {
    private static final String MODEL_NAME = "module_mcb_lumin_sensor";
    /**
     * Stays empty until `init` adds the copy info for the reading class and the info class.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    private static native int jniInitModule();

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public int init() {
        // 底层相关模块初始化
        jniInitModule();

        // Each call to `init` appends again, so the list holds one pair of entries per call.
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLuminSensor.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LuminSensorInfo.class));
        return 0;
    }

    @Override
    public void release() {

    }

    @Override
    public String moduleName() {
        return MODEL_NAME;
    }

    @Override
    public void procCompatible(String clibVer) {

    }

    @Override
    public void run() {
        UiShareData.sApiFactory.addBranchType(LuminSensorBranchSlave.sBranchId,
                new LuminSensorBranchSlave());
        // One sub type is passed, and for it a single extended type list holding one extended
        // type.
        LuminSensorDevType devType = new LuminSensorDevType(new int[]{LuminSensorDevType.SUBTYPE_LUMIN_SENSOR},
                new int[][]{{LuminSensorDevType.EXTTYPE_LUMIN_SENSOR}});
        ShareData.sDataManager.addSupportDev(devType);
    }

}
