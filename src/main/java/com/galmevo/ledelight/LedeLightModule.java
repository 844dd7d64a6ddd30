/*
 * Plugs the LedeLight device family into the host framework through ModuleInterface. init() starts
 * the native side and collects JNI copy descriptors for the data classes that cross the native
 * boundary; getJniClass() hands that list to the caller. run() registers the branch device handler
 * and two supported device types with the shared managers. init() must run before getJniClass()
 * returns anything, and run() depends on the shared factories already existing.
 */
package com.galmevo.ledelight;

import com.galmevo.base.api.UiShareData;
import com.galmevo.ledelight.data.ClibLedeLight;
import com.galmevo.ledelight.data.ClibLedeLightTimer;
import com.galmevo.ledelight.data.LedeL5Stat;
import com.galmevo.ledelight.data.LedeLightInfo;
import com.galmevo.ledelight.data.LedeLightOnStat;
import com.galmevo.ledelight.data.LedeLightStat;
import com.galmevo.ledelight.data.LedeLightTimerInfo;
import com.galmevo.ledelight.data.MagicLightInfo;
import com.galmevo.ledelight.dev.LedeLightBranchDev;
import com.galmevo.ledelight.dev.LedeLightDevType;
import com.galmevo.ledelight.dev.MagicLightDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * LED主灯模块的实现
 */
public class LedeLightModule implements ModuleInterface {
    private static final String NAME = "module_lede_light";
    /**
     * Filled only by init(), and each call appends. A second init() would put duplicate
     * descriptors in the list.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

    private static native int jniInitModule();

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
        // The native result is ignored, and init() reports 0 whether or not this succeeds.
        jniInitModule();
        // One descriptor per class whose instances the native layer fills. A new data class nested
        // inside these needs its own entry here.
        mClassCopyInfos.add(JniUtil.getCopyInfo(LedeLightInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLedeLight.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LedeL5Stat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LedeLightStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LedeLightOnStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLedeLightTimer.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LedeLightTimerInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(MagicLightInfo.class));
        return 0;
    }
    @Override
    public void run() {
        UiShareData.sApiFactory.addBranchType("branch.LedeLightDev", new LedeLightBranchDev());
        // Plain lights accept the single LEDE subtype with one extended type, EXTTYPE_LEDE.
        LedeLightDevType devType = new LedeLightDevType(new int[] { LedeLightDevType.SUBTYPE_LEDE },
                new int[][] { { LedeLightDevType.EXTTYPE_LEDE } });
        ShareData.sDataManager.addSupportDev(devType);
        // Same subtype as above, claimed by MagicLightDevType for two other extended types, so the
        // two registrations split one subtype by extended type.
        MagicLightDevType magicDeviceType = new MagicLightDevType(new int[] { LedeLightDevType.SUBTYPE_LEDE },
                new int[][] { { MagicLightDevType.EXTTYPE_LEDE_JD, MagicLightDevType.EXTTYPE_LEDE_L5 } });
        ShareData.sDataManager.addSupportDev(magicDeviceType);
    }
    @Override
    public void release() {

    }
    @Override
    public void procCompatible(String oldVersion) {

    }
}
