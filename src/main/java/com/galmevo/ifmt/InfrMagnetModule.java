/*
 * Registers the infrared door-sensor device kind with the host framework through the
 * ModuleInterface lifecycle. init starts the native side and stores copy info for InfrMagnetInfo
 * and ClibInfrMagnet, and getJniClass returns that list. run adds the UI branch and the device
 * type to the shared registries. The list stays empty until init runs, and each further init call
 * appends both entries again.
 */
package com.galmevo.ifmt;

import com.galmevo.base.api.UiShareData;
import com.galmevo.ifmt.data.ClibInfrMagnet;
import com.galmevo.ifmt.data.InfrMagnetInfo;
import com.galmevo.ifmt.dev.InfrMagnetBranch;
import com.galmevo.ifmt.dev.InfrMagnetDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class InfrMagnetModule implements ModuleInterface {
    private static final String NAME = "module_infr_magnet";

    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public int init() {
        // Native setup runs first, and init reports 0 whatever it returns.
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(InfrMagnetInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibInfrMagnet.class));
        return 0;
    }

    @Override
    public void procCompatible(String jsonStr) {
        ;
    }

    @Override
    public void run() {
        UiShareData.sApiFactory.addBranchType(InfrMagnetBranch.sBranchId, new InfrMagnetBranch());
        ShareData.sDataManager.addSupportDev(new InfrMagnetDevType());
    }

    @Override
    public void release() {

    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    private static native int jniInitModule();
}
