/*
 * Registers the light module with the framework. init starts the native side and then collects
 * copy info for each of nine light record classes into one list, which getJniClass hands out. run
 * registers a branch device type and two supported host device types built from the same control
 * arrays.
 */
package com.galmevo.yslt;

import com.galmevo.base.api.UiShareData;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.yslt.data.ClibYsBeltInfo;
import com.galmevo.yslt.data.ClibYsCOnlyInfo;
import com.galmevo.yslt.data.ClibYsLayerInfo;
import com.galmevo.yslt.data.ClibYsLightInfo;
import com.galmevo.yslt.data.ClibYsRgbCInfo;
import com.galmevo.yslt.data.ClibYsRgbOnlyInfo;
import com.galmevo.yslt.data.ClibYsRgbWcInfo;
import com.galmevo.yslt.data.ClibYsSwitchInfo;
import com.galmevo.yslt.data.ClibYsWcOnlyInfo;
import com.galmevo.yslt.dev.YsBranchDev;
import com.galmevo.yslt.dev.YsLightDevType;
import com.galmevo.yslt.dev.YsLightProbDevType;

import java.util.ArrayList;

/**
 * 营视灯
 */
public class YsLightModule implements ModuleInterface {
    private static final String NAME = "module_ys";

    private static native int jniInitModule();

    /**
     * Only init fills this list. getJniClass returns this same list, not a copy, so callers see
     * entries that are added later.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public int init() {
        // The native result is ignored, and init always reports 0. Each call appends all nine
        // entries again, so calling init twice leaves duplicates.
        jniInitModule();
        // 启动JNI的时候拷贝相关的class
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibYsLightInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibYsSwitchInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibYsRgbWcInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibYsWcOnlyInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibYsBeltInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibYsCOnlyInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibYsLayerInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibYsRgbCInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibYsRgbOnlyInfo.class));
        return 0;
    }

    @Override
    public void release() {
    }

    @Override
    public void procCompatible(String devSoftwareVersion) {
    }

    @Override
    public void run() {
        // 子设备配置
        UiShareData.sApiFactory.addBranchType("branch.ys.light", new YsBranchDev());
        // 主机
        int[] ctrls = new int[]{YsLightDevType.SUBTYPE_YS_WIFI_LIGHT};
        // ctrls holds one subtype and subCtrls holds one row with one type. Both device types
        // below receive these same array instances.
        int[][] subCtrls = new int[][]{{YsLightDevType.ETYPE_YS_WIFI_LIGHT}};
        YsLightDevType yslightDevType = new YsLightDevType(ctrls, subCtrls);
        ShareData.sDataManager.addSupportDev(yslightDevType);
        YsLightProbDevType probDevType = new YsLightProbDevType(ctrls, subCtrls);
        ShareData.sDataManager.addSupportDev(probDevType);
    }

}
