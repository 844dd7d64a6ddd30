/*
 * Registers the smoke sensor module with the host framework. init calls the native setup and then
 * appends copy info for SmokeSensorInfo and CLibHmSensor to the list that getJniClass returns. run
 * registers a SmokeSensorBranchSlave under its branch id and declares the one supported device
 * type. getJniClass returns an empty list until init has run.
 */
package com.galmevo.smokesensor;

import com.galmevo.base.api.UiShareData;
import com.galmevo.hmsensor.data.CLibHmSensor;
import com.galmevo.smokesensor.data.SmokeSensorInfo;
import com.galmevo.smokesensor.dev.SmokeSensorBranchSlave;
import com.galmevo.smokesensor.dev.SmokeSensorDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class SmokeSensorModule implements ModuleInterface {
    private static final String NAME = "module_smoke_sensor";
    /**
     * Filled only by init, so each extra init call appends duplicate entries.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();
    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(SmokeSensorInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(CLibHmSensor.class));
        return 0;
    }

    @Override
    public void run() {
        UiShareData.sApiFactory.addBranchType(SmokeSensorBranchSlave.sBranchId,
                new SmokeSensorBranchSlave());
        // Declares one subtype with one row of ext types, built from the constants in
        // SmokeSensorDevType (subtype 30, ext type 56).
        ShareData.sDataManager.addSupportDev(new SmokeSensorDevType(
                new int[]{SmokeSensorDevType.SUBTYPE_SMOKE_SENSOR},
                new int[][]{
                        {SmokeSensorDevType.EXTTYPE_SMOKE_SENSOR}
                }));
    }

    @Override
    public void release() {
    }

    @Override
    public void procCompatible(String firmVer) {
    }

    private static native int jniInitModule();
}
