/*
 * Plugs the scene-remote module into the host framework. init starts the native side and collects
 * copy descriptors for the three data classes exchanged with it. run then registers a slave branch
 * type, the supported device type, and a key generator for linkage. getJniClass returns the list
 * filled by init, so it stays empty until init has run.
 */
package com.galmevo.scrm;

import com.galmevo.base.api.UiShareData;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.scrm.data.CLibScrmKey;
import com.galmevo.scrm.data.CLibScrmState;
import com.galmevo.scrm.data.ScrmInfo;
import com.galmevo.scrm.dev.ScrmBranchSlave;
import com.galmevo.scrm.dev.ScrmDevType;
import com.galmevo.scrm.lnkg.LnkgRemoterKeyGenerator;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class ScrmModule implements ModuleInterface {

    private static final String NAME = "module_scene_remoter";
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public void procCompatible(String dst) {

    }

    @Override
    public int init() {
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(ScrmInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(CLibScrmState.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(CLibScrmKey.class));
        // init returns 0 on every path shown.
        return 0;
    }

    @Override
    public void run() {
        UiShareData.sApiFactory.addBranchType("branch.ScrmSlave", new ScrmBranchSlave());
        // The second argument holds one inner array, matching the single entry in the subtype
        // array.
        ShareData.sDataManager.addSupportDev(new ScrmDevType(new int[]{ScrmDevType.SUBTYPE_SCENE_REMOTER},
                new int[][]{new int[]{ScrmDevType.EXTTYPE_SCENE_REMOTER}}));
        // 注册联动遥控器按键生成接口
        LnkgUiMediator.getInstance().registerDataGenerator(0x1F,
                new LnkgRemoterKeyGenerator());
    }

    @Override
    public void release() {

    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    /**
     * Native setup, called first in init before the copy descriptors are collected.
     */
    private static native int jniInitModule();
}
