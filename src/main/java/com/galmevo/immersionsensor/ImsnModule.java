/*
 * Module entry for the immersion sensor. init starts the native side and records the Java classes
 * native code copies data into. run registers the branch grouping and the supported device type
 * with the shared factories. getJniClass returns an empty list until init has run, and each
 * further init call appends both entries again. release and procCompatible do nothing.
 */
package com.galmevo.immersionsensor;

import com.galmevo.base.api.UiShareData;
import com.galmevo.hmsensor.data.CLibHmSensor;
import com.galmevo.immersionsensor.data.ImsnInfo;
import com.galmevo.immersionsensor.dev.McbImsnBranchDev;
import com.galmevo.immersionsensor.dev.McbImsnDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class ImsnModule implements ModuleInterface {
    private static final String NAME = "module_immersion_sensor";
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

    private static native int jniInitModule();

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        jniInitModule();
        // ImsnInfo and its HmSensorInfo-based sensor class are both listed, so native copying
        // covers the subclass and the sensor data it holds.
        mClassCopyInfos.add(JniUtil.getCopyInfo(ImsnInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(CLibHmSensor.class));
        return 0;
    }

    @Override
    public void run() {
        UiShareData.sApiFactory.addBranchType(McbImsnBranchDev.sBranchId, new McbImsnBranchDev());

        // The tables are built with matching shapes: one subtype and one row holding one ext type,
        // which gives subtype 30 paired with ext type 51.
        int[] subtypes = new int[]{McbImsnDevType.SUBTYPE_IMSN};
        int[][] extTypes = new int[][]{{McbImsnDevType.EXTTYPE_IMSN}};
        McbImsnDevType type = new McbImsnDevType(subtypes, extTypes);
        ShareData.sDataManager.addSupportDev(type);
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void release() {

    }

    @Override
    public void procCompatible(String oldVersion) {

    }

}
