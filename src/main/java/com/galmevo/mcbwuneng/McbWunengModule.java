/*
 * Plugs the wuneng device family into the kit's module system. init calls the native module setup,
 * then collects copy descriptors for the data classes the JNI layer fills, and getJniClass hands
 * that list back. run registers two branch descriptors under string keys and two device types with
 * the shared data manager. The list is filled only by init, so getJniClass returns an empty list
 * before init, and a second init adds every descriptor again.
 */
package com.galmevo.mcbwuneng;

import com.galmevo.base.api.UiShareData;
import com.galmevo.mcbwuneng.data.ClibMcbWnElecInfo;
import com.galmevo.mcbwuneng.data.ClibMcbWnElecItem;
import com.galmevo.mcbwuneng.data.ClibMcbWnTimer;
import com.galmevo.mcbwuneng.data.ClibMcbWnTimerInfo;
import com.galmevo.mcbwuneng.data.ClibMcbWuneng;
import com.galmevo.mcbwuneng.data.ClibMcbwWnState;
import com.galmevo.mcbwuneng.data.McbNormalWnInfo;
import com.galmevo.mcbwuneng.data.McbWunengInfo;
import com.galmevo.mcbwuneng.dev.McbNormalWnDevType;
import com.galmevo.mcbwuneng.dev.McbWnNormalBranchSlave;
import com.galmevo.mcbwuneng.dev.McbWunengBranchSlave;
import com.galmevo.mcbwuneng.dev.McbWunengDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class McbWunengModule implements ModuleInterface {
    private final static String MODULE_NAME = "module_mcb_wuneng";
    /**
     * Created empty in the constructor, filled by init and returned as the same list object by
     * getJniClass.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos;

    public McbWunengModule() {
        mClassCopyInfos = new ArrayList<>();
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public int init() {
        // The native setup runs before any descriptor is collected; its return value is ignored,
        // and init returns 0 in all cases.
        jniInitModule();
        // Nested member types such as ClibMcbWnElecItem and ClibMcbWnTimer are registered
        // alongside the info classes that contain them.
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbWunengInfo.class)); // 水电燃单控
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbWuneng.class)); // 水电燃单控
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbWnElecItem.class)); // 水电燃单控
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbWnElecInfo.class)); // 水电燃单控
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbWnTimer.class)); // 水电燃单控
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbWnTimerInfo.class)); // 水电燃单控

        // 水电燃普通开关
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbNormalWnInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbwWnState.class));

        return 0;
    }

    @Override
    public String moduleName() {
        return MODULE_NAME;
    }

    @Override
    public void release() { }

    @Override
    public void run() {
        // 注册台体描述
        UiShareData.sApiFactory.addBranchType("branch.McbNormalWnSlave",
                new McbWnNormalBranchSlave());
        // Each key string ties a branch name to its descriptor object: the plain-switch slave is
        // registered just above and the 86-box device here.
        UiShareData.sApiFactory.addBranchType("branch.Wn86BoxDev",
                new McbWunengBranchSlave());

        // 换成自己的DevType
        McbWunengDevType devType = new McbWunengDevType(new int[]{McbWunengDevType.SUBTYPE_MCB_WUNENG},
                new int[][]{{McbWunengDevType.EXTTYPE_MCB_WUNENG_86}});
        // Built from one subtype and an extended-type table with a single row holding one value.
        ShareData.sDataManager.addSupportDev(devType);

        McbNormalWnDevType devType2 = new McbNormalWnDevType(new int[]{McbNormalWnDevType.SUBTYPE_MCB_WUNENG},
                new int[][]{{McbNormalWnDevType.EXTTYPE_MCB_WUNENG_JD,
                        McbNormalWnDevType.EXTTYPE_MCB_WUNENG_KT}});
        // The second type also has one subtype, but its single row lists two extended types.
        ShareData.sDataManager.addSupportDev(devType2);
    }

    /**
     * Both release and this compatibility hook are empty, so nothing is freed or migrated.
     */
    @Override
    public void procCompatible(String localVer) { }

    /**
     * Implemented in native code; if its library is not loaded when init calls it, Java throws
     * UnsatisfiedLinkError.
     */
    private static native int jniInitModule();
}
