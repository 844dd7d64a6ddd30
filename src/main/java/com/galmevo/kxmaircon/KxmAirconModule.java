/*
 * Plugs the KXM air conditioner module into the framework. init() first runs the native module
 * setup, then fills the list of classes that getJniClass() hands back for JNI copying. run()
 * registers the device branch type and the supported device type. procCompatible and release do
 * nothing.
 */
package com.galmevo.kxmaircon;

import com.galmevo.base.api.UiShareData;
import com.galmevo.kxmaircon.data.ClibKxmAirconStat;
import com.galmevo.kxmaircon.data.ClibKxmAirconTimer;
import com.galmevo.kxmaircon.data.KxmAirconInfo;
import com.galmevo.kxmaircon.data.KxmAirconTimerInfo;
import com.galmevo.kxmaircon.dev.KxmAirconDevType;
import com.galmevo.kxmaircon.dev.KxmAriconBranchDev;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class KxmAirconModule implements ModuleInterface {

    private static final String NAME = "module_kxm_aircon";
    /**
     * Filled only by init(). getJniClass() returns this same list object, so it is empty until
     * init() has run, and each further init() call appends the four entries again.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

        /* JNI interface */
    private static native int jniInitModule();

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public int init() {
        jniInitModule();
        // 注册要自动拷贝的jni类
        mClassCopyInfos.add(JniUtil.getCopyInfo(KxmAirconInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibKxmAirconStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(KxmAirconTimerInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibKxmAirconTimer.class));
        return 0;
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public void procCompatible(String arg0) {
    }

    @Override
    public void release() {
    }

    @Override
    public void run() {
        // 注册设备分支类型
        UiShareData.sApiFactory.addBranchType("branch.KxmAirconDev",
                new KxmAriconBranchDev());
        // 注册支持的设备类型
        KxmAirconDevType airconDevType = new KxmAirconDevType(
                new int[] {KxmAirconDevType.SUBTYPE_KXM_AIRCON},
                new int[][]{{KxmAirconDevType.EXTTYPE_KXM_AIRCON, KxmAirconDevType.EXTTYPE_KXM_AIRCON_BS}});
        ShareData.sDataManager.addSupportDev(airconDevType);

    }

}
