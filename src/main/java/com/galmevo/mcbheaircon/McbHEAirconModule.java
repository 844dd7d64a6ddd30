/*
 * Plugs the HE aircon device into the module framework. init runs the native module setup and then
 * appends the copy info of McbHEAirconInfo to the list that getJniClass returns; each init call
 * appends another entry. run registers HEAirconBranchSlave under HEAirconSlave.sBranchId and adds
 * a device type built from SUBTYPE_HE_AIRCON and EXTTYPE_HE_AIRCON to the data manager.
 */
package com.galmevo.mcbheaircon;

import com.galmevo.base.api.UiShareData;
import com.galmevo.mcbheaircon.data.McbHEAirconInfo;
import com.galmevo.mcbheaircon.dev.HEAirconBranchSlave;
import com.galmevo.mcbheaircon.dev.HEAirconDevType;
import com.galmevo.mcbheaircon.dev.HEAirconSlave;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * Registers the HE aircon info class for JNI copying and adds its list branch and device type when run.
 */
public class McbHEAirconModule implements ModuleInterface {
    private static final String MODEL_NAME = "module_mcb_he_aircon";
    /**
     * getJniClass hands out this same list, so it is empty until init has run.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    /**
     * 初始化子模块函数
     */
    private static native int jniInitModule();

    /**
     * 获得需要反射的类
     */
    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    /**
     * 子模块的初始化函数
     */
    @Override
    public int init() {
        // The native return value is not checked; init returns 0 in every case.
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbHEAirconInfo.class));
        return 0;
    }

    /**
     * 获取子模块名字
     */
    @Override
    public String moduleName() {
        return MODEL_NAME;
    }

    /**
     * 模块版本兼容性处理
     * @param localVer 本地保存的该模块的版本
     */
    @Override
    public void procCompatible(String localVer) {

    }

    /**
     * 子模块的释放函数
     */
    @Override
    public void release() {

    }

    /**
     * 子模块的启动函数
     */
    @Override
    public void run() {
        // Keyed by sBranchId, the value HEAirconSlave.branchId reports for bound devices.
        UiShareData.sApiFactory.addBranchType(HEAirconSlave.sBranchId, new HEAirconBranchSlave());
        // 添加一体式空调设备类型
        HEAirconDevType devInfo = new HEAirconDevType(
                new int[] { HEAirconDevType.SUBTYPE_HE_AIRCON },
                new int[][] { { HEAirconDevType.EXTTYPE_HE_AIRCON } });
        ShareData.sDataManager.addSupportDev(devInfo);
    }
}
