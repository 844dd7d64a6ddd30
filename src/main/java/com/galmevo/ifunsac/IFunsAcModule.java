/*
 * Plugs one air-conditioner device family into the host framework. init starts the native side and
 * collects copy descriptors for five data classes, getJniClass hands that list out, and run
 * registers the device branch and its supported type. The host is expected to call init before
 * reading getJniClass, since the list stays empty until then.
 */
package com.galmevo.ifunsac;

import com.galmevo.base.api.UiShareData;
import com.galmevo.ifunsac.data.ClibApItem;
import com.galmevo.ifunsac.data.ClibApTemplateInfo;
import com.galmevo.ifunsac.data.ClibApTemplateItem;
import com.galmevo.ifunsac.data.ClibRouterStat;
import com.galmevo.ifunsac.data.IFunsAcInfo;
import com.galmevo.ifunsac.dev.IFunsAcBranchDev;
import com.galmevo.ifunsac.dev.IFunsAcDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * 无风系列空调模块
 */

public class IFunsAcModule implements ModuleInterface {

    private static final String NAME = "module_ifuns_ac";

    /**
     * Filled only by init and never cleared, so a second init call appends the same five
     * descriptors again.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos;

    public IFunsAcModule() {
        mClassCopyInfos = new ArrayList<>();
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

    @Override
    public int init() {
        // Native setup runs first; its return value is ignored and init reports 0 regardless.
        jniInitModule();

        mClassCopyInfos.add(JniUtil.getCopyInfo(IFunsAcInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibRouterStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibApTemplateItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibApItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibApTemplateInfo.class));

        return 0;
    }
    @Override
    public void procCompatible(String oldVersion) {

    }
    @Override
    public void release() {

    }

    @Override
    public void run() {
        UiShareData.sApiFactory.addBranchType("branch.IFunsAcDev", new IFunsAcBranchDev());

        // A single subtype with a single matching row of extended types.
        IFunsAcDevType appType = new IFunsAcDevType(
                new int[] { IFunsAcDevType.SUBTYPE_IFUNS_AC },
                new int[][] { { IFunsAcDevType.EXTTYPE_IFUNS_AC } });
        ShareData.sDataManager.addSupportDev(appType);
    }
}
