/*
 * Registers the heat valve module. init sets up the native side and records copy info for each
 * heat valve data class, and run adds the branch slave and the supported device types. moduleName
 * returns a fixed key, and procCompatible and release do nothing.
 */
package com.galmevo.heatvalve;

import com.galmevo.base.api.UiShareData;
import com.galmevo.heatvalve.data.ClibHeatValveDate;
import com.galmevo.heatvalve.data.ClibHeatValvePeriod;
import com.galmevo.heatvalve.data.ClibHeatValvePeriodParam;
import com.galmevo.heatvalve.data.ClibHeatValveTemp;
import com.galmevo.heatvalve.data.ClibHeatValveTimer;
import com.galmevo.heatvalve.data.ClibHeatValveTimerInfo;
import com.galmevo.heatvalve.data.ClibMcbHeatValve;
import com.galmevo.heatvalve.data.McbHeatValveInfo;
import com.galmevo.heatvalve.dev.McbHeatValveBranchSlave;
import com.galmevo.heatvalve.dev.McbHeatValveDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class McbHeatValveModule implements ModuleInterface {
    private static final String MODEL_NAME = "module_mcb_air_con";

    /**
     * Filled only by init and handed out as is by getJniClass, so it is empty before init runs.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();
    private static native int jniInitModule();

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public int init() {
        // Native setup runs before the copy infos are built, and its return code is ignored, so
        // init always returns 0; a second call appends another set of entries because the list is
        // never cleared.
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbHeatValve.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHeatValveDate.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHeatValveTemp.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHeatValvePeriod.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHeatValvePeriodParam.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbHeatValveInfo.class));

        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHeatValveTimer.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHeatValveTimerInfo.class));
        return 0;
    }

    @Override
    public String moduleName() {
        return MODEL_NAME;
    }

    @Override
    public void procCompatible(String oldCompat) {
    }

    @Override
    public void release() {
    }

    @Override
    public void run() {
        // The branch slave is registered under this string key before the device type is added.
        UiShareData.sApiFactory.addBranchType("branch.McbHeatValveSlave",
                new McbHeatValveBranchSlave());
        int[] major = new int[] {McbHeatValveDevType.SUBTYPE_MCB_AIRCON};

        // One major subtype and one row of three extended types; the row of length 3 allocated
        // here is replaced by the literal array on the next line.
        int[][] minor = new int[1][3];
        minor[0] = new int[] {McbHeatValveDevType.EXTTYPE_MCB_AIRCON_V1, McbHeatValveDevType.EXTTYPE_MCB_AIRCON_V2,
                McbHeatValveDevType.EXTTYPE_MCB_AIRCON_V3};
        McbHeatValveDevType devType = new McbHeatValveDevType(major, minor);
        ShareData.sDataManager.addSupportDev(devType);
    }
}
