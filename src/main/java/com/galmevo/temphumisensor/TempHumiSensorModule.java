/*
 * Plugs the temperature and humidity sensor into the kit. init first calls the native
 * jniInitModule, then records copy info for the four data classes, which getJniClass hands out as
 * the live list. run registers the branch slave under branch.TempHumiSlave and adds a device type
 * with one subtype and one extended type to the supported devices. procCompatible and release do
 * nothing.
 */
package com.galmevo.temphumisensor;

import com.galmevo.base.api.UiShareData;
import com.galmevo.temphumisensor.data.ClibAlarmRange;
import com.galmevo.temphumisensor.data.ClibChartData;
import com.galmevo.temphumisensor.data.ClibTempHumi;
import com.galmevo.temphumisensor.data.TempHumiInfo;
import com.galmevo.temphumisensor.dev.TempHumiBranchSlave;
import com.galmevo.temphumisensor.dev.TempHumiDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class TempHumiSensorModule implements ModuleInterface{
    private final static String MODEL_NAME = "module_mcb_temp_humi_sensor";
    /**
     * Empty until init runs; getJniClass returns this same list object, so additions made by init
     * are visible to anyone holding it.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos;

    public TempHumiSensorModule() {
        mClassCopyInfos = new ArrayList<ClassCopyInfo>();
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public int init() {
        jniInitModule();

        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTempHumi.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibChartData.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(TempHumiInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAlarmRange.class));
        return 0;
    }

    @Override
    public String moduleName() {
        return MODEL_NAME;
    }

    @Override
    public void procCompatible(String dataPath) {
    }

    @Override
    public void release() {

    }

    @Override
    public void run() {
        UiShareData.sApiFactory.addBranchType("branch.TempHumiSlave", new TempHumiBranchSlave());
        TempHumiDevType temphumiDevtype =  new TempHumiDevType(new int[] {TempHumiDevType.SUBTYPE_TEMP_HUMI},
                new int[][] {{TempHumiDevType.EXTTYPE_TEMP_HUMI}});

        ShareData.sDataManager.addSupportDev(temphumiDevtype);
    }

    /**
     * Native entry point, called at the start of init before any copy info is added.
     */
    private static native int jniInitModule();
}
