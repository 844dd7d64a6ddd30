/*
 * Registers the air-conditioner module with the host framework. `init` runs native setup and
 * records copy info for the four classes mapped across JNI, and `getJniClass` hands back that
 * list, so it stays empty until `init` has run. `run` registers the branch and a device type,
 * which lets the data manager recognise matching devices and build `XyAirconInfo` records for
 * them.
 */
package com.galmevo.xyaircon;

import com.galmevo.base.api.UiShareData;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.xyaircon.data.ClibXyAirconSmartMode;
import com.galmevo.xyaircon.data.ClibXyAirconStat;
import com.galmevo.xyaircon.data.ClibXyAirconTimePoint;
import com.galmevo.xyaircon.data.XyAirconInfo;
import com.galmevo.xyaircon.dev.XyAirconBranchDev;
import com.galmevo.xyaircon.dev.XyAirconDevType;

import java.util.ArrayList;

/**
 * 空调模块
 *
 */
public class XyAirconModule implements ModuleInterface {
    private static final String MODEL_NAME = "module_xy_aircon";

    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

    @Override
    public String moduleName() {
        return MODEL_NAME;
    }

    @Override
    public int init() {
        jniInitModule();

        // 注册映射类型
        mClassCopyInfos.add(JniUtil.getCopyInfo(XyAirconInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibXyAirconTimePoint.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibXyAirconStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibXyAirconSmartMode.class));
        return 0;
    }

    @Override
    public void procCompatible(String oldModuleName) {
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void run() {
        UiShareData.sApiFactory.addBranchType(XyAirconBranchDev.sBranchId, new XyAirconBranchDev());
        // Sub-types and ext-type rows pair by index. Sub-type 84 accepts ext type 6, and sub-type
        // 96 accepts ext type 3.
        XyAirconDevType devType = new XyAirconDevType(new int[]{XyAirconDevType.SUBTYPE_XY_AIRCON_1, XyAirconDevType.SUBTYPE_XY_AIRCON_2}, new int[][]{{XyAirconDevType.EXTTYPE_XY_AIRCON_1}, {XyAirconDevType.EXTTYPE_XY_AIRCON_2}});
        ShareData.sDataManager.addSupportDev(devType);
    }

    @Override
    public void release() {
    }

    private static native int jniInitModule();
}
