/*
 * Plugs the air-conditioner module into the framework. init() starts the native side and fills the
 * list of classes whose fields are copied between Java and C, and getJniClass() hands that same
 * list back. run() registers the four branch device generators with the UI factory and declares
 * the supported device type to the data manager. The list is filled only in init(), so
 * getJniClass() returns an empty list before init() runs, and a second init() call appends the
 * entries again.
 */
package com.galmevo.ymtaircon;

import com.galmevo.base.api.UiShareData;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.ymtaircon.data.ClibYmtAirconStat;
import com.galmevo.ymtaircon.data.ClibYmtAirconTimer;
import com.galmevo.ymtaircon.data.YmtAirconInfo;
import com.galmevo.ymtaircon.data.YmtAirconTimerInfo;
import com.galmevo.ymtaircon.dev.YmtAirconCenterAirBranchDev;
import com.galmevo.ymtaircon.dev.YmtAirconDevType;
import com.galmevo.ymtaircon.dev.YmtAirconFloorBranchDev;
import com.galmevo.ymtaircon.dev.YmtAirconFreshAirBranchDev;
import com.galmevo.ymtaircon.dev.YmtAirconMultiBranchDev;

import java.util.ArrayList;

/**
 * 空调的Module类.<br>
 * 定义相关数据类的JNI类复制信息以及注册相关设备生成器.<br>
 * 包含4个分类设备，需要分别进行Module注册.详见{@link #run()}<br>
 */

public class YmtAirconModule implements ModuleInterface {
    private static final String NAME = "module_ymt_aircon";
    /**
     * Filled by init() and returned by reference from getJniClass().
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public void procCompatible(String compatStr) {

    }

    @Override
    public int init() {
        // The native result is discarded, so init() returns 0 whatever jniInitModule() reports.
        jniInitModule();
        // 注册Java类和C类数据拷贝信息.
        mClassCopyInfos.add(JniUtil.getCopyInfo(YmtAirconInfo.class));
        // The status, timer and timer-info classes are registered next to YmtAirconInfo because
        // they are the types of fields named in the memberSequence lists of YmtAirconInfo and
        // YmtAirconTimerInfo.
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibYmtAirconStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibYmtAirconTimer.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(YmtAirconTimerInfo.class));
        return 0;
    }

    @Override
    public void run() {
        // 为不同的分类设备注册对应的分类类型串及生成器.
        // 中心空调分类.
        UiShareData.sApiFactory.addBranchType("branch.YmtAirconCenterAirDev",
                new YmtAirconCenterAirBranchDev());
        // 地暖风机分类.
        UiShareData.sApiFactory.addBranchType("branch.YmtAirconFloorDev",
                new YmtAirconFloorBranchDev());
        // 新风机分类.
        UiShareData.sApiFactory.addBranchType("branch.YmtAirconFreshAirDev",
                new YmtAirconFreshAirBranchDev());
        // 多联机中央空调分类.
        UiShareData.sApiFactory.addBranchType("branch.YmtAirconMultiDev",
                new YmtAirconMultiBranchDev());

        // 注册支持的设备类型(102)及其扩展分类(1-4).
        YmtAirconDevType ymtAirconDevType = new YmtAirconDevType(new int[]{YmtAirconDevType.SUBTYPE_YMT_AIRCON}, new int[][]{
                {YmtAirconDevType.EXTTYPE_YMT_AIRCON_ZYKT, YmtAirconDevType.EXTTYPE_YMT_AIRCON_DN,
                        YmtAirconDevType.EXTTYPE_YMT_AIRCON_XF, YmtAirconDevType.EXTTYPE_YMT_AIRCON_DGN}});
        // The single subtype is paired with the single row of four extended types, the same four
        // values that YmtAirconInfo's generator switches on to pick a device class.
        ShareData.sDataManager.addSupportDev(ymtAirconDevType);
    }

    @Override
    public void release() {

    }

    /**
     * 返回需要进行JNI数据拷贝的Java类信息.
     */
    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        // The caller receives the live list rather than a copy, so changes it makes show up in
        // this module.
        return mClassCopyInfos;
    }

    /**
     * Module初始化实现
     */
    private static native int jniInitModule();
}
