/*
 * Registers the air conditioner slave module with the framework. init first runs the native module
 * setup and then records copy info for the four data classes, which getJniClass hands back. The
 * list is therefore empty before init and gains four more entries on each init call. run registers
 * the device branch and the supported device type with its subtype and extension types.
 */
package com.galmevo.lhaircon;

import com.galmevo.base.api.UiShareData;
import com.galmevo.lhaircon.data.ClibLHAirconStat;
import com.galmevo.lhaircon.data.ClibLHAirconTimer;
import com.galmevo.lhaircon.data.ClibLHAirconTimerInfo;
import com.galmevo.lhaircon.data.McbLHAirconInfo;
import com.galmevo.lhaircon.dev.McbLHAirconBranch;
import com.galmevo.lhaircon.dev.McbLHAirconDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class McbLHAirconModule implements ModuleInterface {

    private static final String MODEL_NAME = "module_mcb_lh_aircon";
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public String moduleName() {
        return MODEL_NAME;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public int init() {

        // Native setup runs before any copy info is collected; its return value is ignored, and
        // init always returns 0.
        jniInitModule();

        mClassCopyInfos.add(JniUtil.getCopyInfo(McbLHAirconInfo.class));

        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLHAirconTimerInfo.class));

        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLHAirconTimer.class));

        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLHAirconStat.class));

        return 0;
    }

    @Override
    public void release() {

    }

    @Override
    public void run() {
        // 注册设备分支
        UiShareData.sApiFactory.addBranchType("branch.LHAirconSlave", new McbLHAirconBranch());
        // 注册设备类型
        McbLHAirconDevType type = new McbLHAirconDevType(new int[]{McbLHAirconDevType.SUBTYPE_LH_AIRCON},
                new int[][]{{McbLHAirconDevType.EXTTYPE_LH_AIRCON, McbLHAirconDevType.EXTTYPE_LH_H5_AIRCON}});
        // Makes the subtype and its two extension types known as supported devices.
        ShareData.sDataManager.addSupportDev(type);
    }

    @Override
    public void procCompatible(String curVersion) {

    }

    private static native int jniInitModule();
}
