/*
 * Gas sensor module entry point. init starts the native side and records the copy info for
 * GasSensorInfo and CLibHmSensor, and getJniClass hands that list back. run registers
 * GasSensorBranchSlave under its branch id and adds a device type for the gas sensor subtype and
 * ext type. release and procCompatible do nothing.
 */
package com.galmevo.gassensor;

import com.galmevo.base.api.UiShareData;
import com.galmevo.gassensor.data.GasSensorInfo;
import com.galmevo.gassensor.dev.GasSensorBranchSlave;
import com.galmevo.gassensor.dev.GasSensorDevType;
import com.galmevo.hmsensor.data.CLibHmSensor;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class GasSensorModule implements ModuleInterface {
    private static final String NAME = "module_gas_sensor";
    /**
     * Filled only by init; each call to init appends the two entries again.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    private native static int jniInitModule();

    @Override
    public int init() {
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(GasSensorInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(CLibHmSensor.class));
        return 0;
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public void release() {

    }

    @Override
    public void run() {
        UiShareData.sApiFactory.addBranchType(GasSensorBranchSlave.sBranchId, new GasSensorBranchSlave());
        // Declares one subtype, together with a single row holding its one ext type.
        GasSensorDevType devType = new GasSensorDevType(
                new int[]{GasSensorDevType.SUBTYPE_GAS_SENSOR}, new int[][] {
                new int[] {GasSensorDevType.EXTTYPE_GAS_SENSOR}
        });
        ShareData.sDataManager.addSupportDev(devType);
    }

    @Override
    public void procCompatible(String compatible) {

    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }
}
