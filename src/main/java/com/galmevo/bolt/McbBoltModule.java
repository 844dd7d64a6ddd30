/*
 * Plugs the bolt module into the host framework. init starts the native side, then collects copy
 * info for the four data classes that the native layer fills, and getJniClass hands back that same
 * list. run registers a branch handler under the key "branch.McbBoltSlave" and a device type built
 * from one subtype with one ext type, so that devices of that kind are supported.
 */
package com.galmevo.bolt;

import com.galmevo.base.api.UiShareData;
import com.galmevo.bolt.data.ClibBoltController;
import com.galmevo.bolt.data.ClibBoltStat;
import com.galmevo.bolt.data.ClibBoltWiFi;
import com.galmevo.bolt.data.McbBoltInfo;
import com.galmevo.bolt.dev.McbBoltBranchSlave;
import com.galmevo.bolt.dev.McbBoltDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class McbBoltModule implements ModuleInterface {
    private static final String MODULE_NAME = "module_mcb_bolt";

    /**
     * init fills this list and getJniClass returns the same live list, so it stays empty until
     * init runs.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    private static native int jniInitModule();

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public int init() {
        // The native result is not checked, and init returns 0 whatever it gives.
        jniInitModule();

        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibBoltStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibBoltWiFi.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibBoltController.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbBoltInfo.class));

        return 0;
    }

    @Override
    public String moduleName() {
        return MODULE_NAME;
    }

    @Override
    public void procCompatible(String s) {

    }

    @Override
    public void run() {
        UiShareData.sApiFactory.addBranchType("branch.McbBoltSlave", new McbBoltBranchSlave());

        // 主类型 30，子类型 35
        McbBoltDevType boltDevType = new McbBoltDevType(
                new int[]{McbBoltDevType.SUBTYPE_MCB_BOLT},
                new int[][]{ {McbBoltDevType.EXTTYPE_MCB_BOLT} }
        );
        ShareData.sDataManager.addSupportDev(boltDevType);
    }

    @Override
    public void release() {

    }
}
