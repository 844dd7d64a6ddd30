/*
 * Plugs the CO sensor module into the framework. init runs the native module setup and collects
 * copy info for CoSensorInfo and CLibHmSensor, which getJniClass returns. run registers the two
 * branch types and a device type mapping subtype 30, with its two extended types, to CoSensorInfo.
 */
package com.galmevo.cosensor;

import com.galmevo.base.api.UiShareData;
import com.galmevo.cosensor.data.CoSensorInfo;
import com.galmevo.cosensor.dev.CoSensorBranchSlave;
import com.galmevo.cosensor.dev.CoSensorDevType;
import com.galmevo.cosensor.dev.CoWuanSensorBranchSlave;
import com.galmevo.hmsensor.data.CLibHmSensor;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class CoSensorModule implements ModuleInterface {

    private static final String NAME = "module_co_sensor";

    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    private static native int jniInitModule();
    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        // The list stays empty until init has run, and each further init call appends the same two
        // entries again.
        return mClassCopyInfos;
    }

    @Override
    public int init() {
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(CoSensorInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(CLibHmSensor.class));
        // init reports 0 whatever jniInitModule returns.
        return 0;
    }

    @Override
    public void procCompatible(String s) {

    }

    @Override
    public void run() {
        // init branch list
        UiShareData.sApiFactory.addBranchType(CoSensorBranchSlave.sBranchId, new CoSensorBranchSlave());
        // Each branch object is registered under the id that the matching slave's branchId
        // returns, which is how bound devices land in their group.
        UiShareData.sApiFactory.addBranchType(CoWuanSensorBranchSlave.sBranchId, new CoWuanSensorBranchSlave());
        // init support list
        CoSensorDevType coSensorDevType = new CoSensorDevType(
                new int[] {CoSensorDevType.SUBTYPE_CO_SENSOR}, new int[][] {{ CoSensorDevType.EXTTYPE_CO_SENSOR,
                CoSensorDevType.EXTTYPE_CO_WUAN_SENSOR}});
        ShareData.sDataManager.addSupportDev(coSensorDevType);
    }

    @Override
    public void release() {

    }

    @Override
    public String moduleName() {
        return NAME;
    }
}
