/*
 * Registers the LK aircon support with the surrounding framework. init first calls the native
 * module initializer, then fills the list of copy descriptors for the four data classes.
 * getJniClass returns that same list, so it stays empty until init has run. run registers a branch
 * handler under "branch.LkAirconDev" and a device type with the shared data manager.
 */
package com.galmevo.lkaircon;

import com.galmevo.base.api.UiShareData;
import com.galmevo.lkaircon.data.ClibLkAirconStat;
import com.galmevo.lkaircon.data.ClibLkAirconTimer;
import com.galmevo.lkaircon.data.LkAirconInfo;
import com.galmevo.lkaircon.data.LkAirconTimerInfo;
import com.galmevo.lkaircon.dev.LkAirconBranchDev;
import com.galmevo.lkaircon.dev.LkAirconDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class LkAirconModule implements ModuleInterface {

    private static final String NAME = "module_lk_aircon";

    /**
     * Filled only by init. Each init call appends four more entries, so a second call leaves
     * duplicates in the list.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public int init() {
        // The native initializer runs before any descriptor is built. Its return value is ignored,
        // and init always reports 0.
        jniInitModule();

        mClassCopyInfos.add(JniUtil.getCopyInfo(LkAirconTimerInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLkAirconTimer.class));

        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLkAirconStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LkAirconInfo.class));
        return 0;
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public void procCompatible(String s) {

    }

    @Override
    public void run() {
        UiShareData.sApiFactory.addBranchType("branch.LkAirconDev", new LkAirconBranchDev());
        // One subtype is passed together with a one-row array of ext types, and the resulting
        // device type is then registered as supported.
        LkAirconDevType lkAirconDevType = new LkAirconDevType(new int[] {
                LkAirconDevType.SUBTYPE_LK_AIRCON
        },  new int[][]{{LkAirconDevType.EXTTYPE_LIK_AIRCON}});
        ShareData.sDataManager.addSupportDev(lkAirconDevType);
    }

    @Override
    public void release() {

    }

    private static native int jniInitModule();

}
