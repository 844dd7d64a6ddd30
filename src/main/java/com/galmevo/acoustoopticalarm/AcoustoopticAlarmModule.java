/*
 * Connects the acousto-optic alarm to the module framework. init starts the native side and
 * records copy info for four data classes in mClassCopyInfos. getJniClass returns that same list,
 * so it is empty if called before init. run registers a branch handler under a fixed key and adds
 * one supported device type built from a single subtype and its extended type.
 */
package com.galmevo.acoustoopticalarm;

import com.galmevo.acoustoopticalarm.data.AcoustoopticAlarmInfo;
import com.galmevo.acoustoopticalarm.data.CLibAtpLightStat;
import com.galmevo.acoustoopticalarm.data.ClibAtpAlarmCfg;
import com.galmevo.acoustoopticalarm.data.ClibAtpAlarmStat;
import com.galmevo.acoustoopticalarm.dev.AcoustoopticAlarmBranchSlave;
import com.galmevo.acoustoopticalarm.dev.AcoustoopticAlarmDevType;
import com.galmevo.base.api.UiShareData;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class AcoustoopticAlarmModule implements ModuleInterface {
    private static final String MODULE_NAME = "module_mcb_acoustoopic_alarm";

    /**
     * Filled only by init and returned as-is, not copied, by getJniClass.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    /**
     * Called once from init; its int result is not checked, and init returns 0 regardless.
     */
    private static native int jniInitModule();

    @Override
    public String moduleName() {
        return MODULE_NAME;
    }

    @Override
    public int init() {
        // 初始化模块
        jniInitModule();
        // 设备私有数据
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAtpAlarmStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(CLibAtpLightStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAtpAlarmCfg.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(AcoustoopticAlarmInfo.class));
        return 0;
    }

    @Override
    public void run() {
        // 登记终端设备
        UiShareData.sApiFactory.addBranchType("branch.AcoustoopticAlarmSlave",
                                              new AcoustoopticAlarmBranchSlave());

        // 终端设备类型
        AcoustoopticAlarmDevType devAp = new AcoustoopticAlarmDevType(new int[]{AcoustoopticAlarmDevType.SUBTYPE_ACOUSTOOPTIC_ALARM},
                new int[][]{{AcoustoopticAlarmDevType.EXTTYPE_ACOUSTOOPTIC_ALARM}});
        // The device type pairs the subtype array with a one-row extended-type array, so subtype
        // index 0 maps to EXTTYPE_ACOUSTOOPTIC_ALARM.
        ShareData.sDataManager.addSupportDev(devAp);

    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void release() {

    }

    @Override
    public void procCompatible(String lastVer) {

    }
}
