/*
 * Plugs door magnet support into the module framework. init first calls the native setup and then
 * records copy info for three data classes; getJniClass returns that list. run registers a branch
 * type under a fixed name, plus a device type with one subtype and four ext types. procCompatible
 * and release do nothing.
 */
package com.galmevo.mcbdoormagnet;

import com.galmevo.base.api.UiShareData;
import com.galmevo.mcbdoormagnet.data.ClibAutoGuard;
import com.galmevo.mcbdoormagnet.data.ClibDoorMagnet;
import com.galmevo.mcbdoormagnet.data.DoorMagnetInfo;
import com.galmevo.mcbdoormagnet.dev.DoorMagnetBranchSlave;
import com.galmevo.mcbdoormagnet.dev.DoorMagnetDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class McbDoorMagnetModule implements ModuleInterface {
    private static final String MODEL_NAME = "module_mcb_door_magnet";
    /**
     * Filled only by init and handed out as is by getJniClass. It is empty before init, and each
     * extra init call appends the three entries again.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos;

    public McbDoorMagnetModule() {
        mClassCopyInfos = new ArrayList<>();
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    /**
     * Needs its native implementation linked before init runs; if it is not, Java throws
     * UnsatisfiedLinkError.
     */
    private static native int jniInitModule();

    @Override
    public int init() {
        // The native result is ignored, so init returns 0 even if native setup reports a failure.
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(DoorMagnetInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDoorMagnet.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAutoGuard.class));
        return 0;
    }

    @Override
    public void procCompatible(String s) {

    }

    /**
     * Registration adds to shared static registries, so each call to run registers these types
     * again.
     */
    @Override
    public void run() {
        // api注册，扩展(branch类型)
        UiShareData.sApiFactory.addBranchType("branch.DoorMagnetSlave", new DoorMagnetBranchSlave());

        // dev注册(dev类型)
        ShareData.sDataManager.addSupportDev(
                new DoorMagnetDevType(new int[] { DoorMagnetDevType.SUBTYPE_DOOR_MAGNET },
                        new int[][] { { DoorMagnetDevType.EXTTYPE_DOOR_MAGNET_V1,
                                DoorMagnetDevType.EXTTYPE_DOOR_MAGNET_V2, DoorMagnetDevType.EXTTYPE_HM_MAGNET,
                                DoorMagnetDevType.EXTTYPE_YL_MAGNET } }));
    }

    @Override
    public void release() {

    }

    @Override
    public String moduleName() {
        return MODEL_NAME;
    }
}
