/*
 * Registers the water valve module with the kit. init runs the native module setup and then
 * records copy info for two data classes, which getJniClass returns, so that list stays empty
 * until init has run. run registers the slave branch device type and a supported device type with
 * one subtype and one ext type. release and procCompatible do nothing.
 */
package com.galmevo.mcbwatervalve;

import com.galmevo.base.api.UiShareData;
import com.galmevo.mcbwatervalve.data.ClibWaterValveStat;
import com.galmevo.mcbwatervalve.data.McbWaterValveInfo;
import com.galmevo.mcbwatervalve.dev.McbWaterValveBranchDev;
import com.galmevo.mcbwatervalve.dev.McbWaterValveDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * 模块接口封装类
 */
public class McbWaterValveModule implements ModuleInterface {

    private static final String NAME = "module_water_valve";

    /** 结构体对齐工具保存信息容器 */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();
    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public int init() {
        jniInitModule();
        // Added after the native init call and in this order: the stat class first, then the info
        // class.
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWaterValveStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbWaterValveInfo.class));
        return 0;
    }

    @Override
    public void run() {
        // 设备与子设备关联关系
        UiShareData.sApiFactory.addBranchType("BranchDev.McbWaterValveSlave",
                new McbWaterValveBranchDev());

        // One subtype paired with a one-row array holding its single ext type.
        McbWaterValveDevType devType = new McbWaterValveDevType(
                new int[] { McbWaterValveDevType.SUBTYPE_WATER_VALUE },
                new int[][] { { McbWaterValveDevType.EXTTYPE_WATER_VALUE } });
        ShareData.sDataManager.addSupportDev(devType);
    }

    @Override
    public void release() {
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public void procCompatible(String sdk_version) {

    }

    private static native int jniInitModule();
}
