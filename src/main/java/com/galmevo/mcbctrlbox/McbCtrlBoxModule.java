/*
 * Plugs the control-box device support into the kit under the name "module_bldctrlbox". init
 * starts the native side and collects copy descriptors for the four data classes. getJniClass
 * hands those descriptors back. run then registers the branch type and the supported device type
 * with the shared factories. procCompatible and release do nothing.
 */
package com.galmevo.mcbctrlbox;

import com.galmevo.base.api.UiShareData;
import com.galmevo.mcbctrlbox.data.ClibCtrlBoxStat;
import com.galmevo.mcbctrlbox.data.ClibCtrlBoxTimer;
import com.galmevo.mcbctrlbox.data.ClibCtrlBoxTimerInfo;
import com.galmevo.mcbctrlbox.data.McbCtrlBoxInfo;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxBranch;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class McbCtrlBoxModule implements ModuleInterface {

    private static final String NAME = "module_bldctrlbox";
    /**
     * Filled only by init and returned as is by getJniClass, so it is empty until init has run; a
     * second init call would add every descriptor again.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public void procCompatible(String version) {

    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public int init() {
        // The native module is initialised before the copy descriptors are built; the return value
        // of the native call is not checked, and init always reports 0.
        jniInitModule();

        mClassCopyInfos.add(JniUtil.getCopyInfo(McbCtrlBoxInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCtrlBoxStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCtrlBoxTimer.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCtrlBoxTimerInfo.class));
        return 0;
    }

    @Override
    public void run() {
        // The key "branch.CtrlBoxSlave" maps the slave branch type to a new McbCtrlBoxBranch.
        UiShareData.sApiFactory.addBranchType("branch.CtrlBoxSlave", new McbCtrlBoxBranch());

        // One subtype is given, with a matching row of one extended type, so the two arrays line
        // up index by index.
        McbCtrlBoxDevType devType = new McbCtrlBoxDevType(new int[]{McbCtrlBoxDevType.SUBTYPE_CTRL_BOX},
                new int[][]{{McbCtrlBoxDevType.EXTTYPE_CTRL_BOX}});
        ShareData.sDataManager.addSupportDev(devType);
    }

    @Override
    public void release() {

    }

    // ============================ jni ============================
    private static native int jniInitModule();
}
