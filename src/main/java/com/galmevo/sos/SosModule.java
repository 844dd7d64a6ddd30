/*
 * Registers the SOS sensor module. init calls the native setup and then appends copy info for
 * SosInfo and CLibSosState to the list returned by getJniClass. run registers a SosBranchSlave
 * under a literal branch id and declares one supported device type. getJniClass returns an empty
 * list until init has run.
 */
package com.galmevo.sos;

import com.galmevo.base.api.UiShareData;
import com.galmevo.sos.data.CLibSosState;
import com.galmevo.sos.data.SosInfo;
import com.galmevo.sos.dev.SosBranchSlave;
import com.galmevo.sos.dev.SosDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class SosModule implements ModuleInterface {
    private static final String NAME = "module_sos_sensor";
    /**
     * Filled only by init, so each extra init call appends duplicate entries.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();
    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(SosInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(CLibSosState.class));
        return 0;
    }

    @Override
    public void run() {

        UiShareData.sApiFactory.addBranchType("branch.SosSlave", new SosBranchSlave());
        // Subtype 30 is the same number the smoke sensor module uses; the two differ only by ext
        // type, 57 here and 56 there.
        ShareData.sDataManager.addSupportDev(new SosDevType(
                new int[]{30},
                new int[][]{
                        {57}
                }));
    }

    @Override
    public void release() {

    }

    @Override
    public void procCompatible(String s) {

    }

    private static native int jniInitModule();
}
