/*
 * Registers the remote infrared slave device with the host framework through the ModuleInterface
 * lifecycle. init calls the native module initializer and collects JNI copy info for the three
 * data classes native code fills, which getJniClass then hands out. run registers the branch used
 * for group control, the device type and a linkage data generator under key 20, and release
 * unregisters that same key.
 */
package com.galmevo.irrt;

import com.galmevo.base.api.UiShareData;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.irrt.data.ClibIrrtNormalState;
import com.galmevo.irrt.data.ClibIrrtWorkState;
import com.galmevo.irrt.data.McbIrrtInfo;
import com.galmevo.irrt.dev.McbIrrtBranch;
import com.galmevo.irrt.dev.McbIrrtDevType;
import com.galmevo.irrt.dev.McbIrrtSlave;
import com.galmevo.irrt.lnkg.LnkgIrtKeyGenerator;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * 远程红外管理器
 */
public class McbIrrtModule implements ModuleInterface {
    private final static String NAME = "module_irrt";
    /**
     * Filled only by init, so getJniClass returns an empty list until init has run.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

    private static native int jniInitModule();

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
        // 回调C中的初始化程序
        jniInitModule();
        // 需要拷贝的C结构体信息
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbIrrtInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibIrrtWorkState.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibIrrtNormalState.class));
        return 0;
    }

    @Override
    public void run() {
        // 注册添加一个分支设备
        UiShareData.sApiFactory.addBranchType(McbIrrtSlave.BRANCH_ID, new McbIrrtBranch());
        // 注册添加一个远程红外设备类型
        McbIrrtDevType irtType = new McbIrrtDevType(new int[]{30},
                new int[][]{{McbIrrtDevType.ETYPE_MCB_IRT}});
        // The type carries super id 30 and one sub id list holding ETYPE_MCB_IRT, and its
        // createDevInfo yields a new McbIrrtInfo for each device of this type.
        ShareData.sDataManager.addSupportDev(irtType);
        
        registerLnkgKeyGenerator();
    }
    
    @Override
    public void procCompatible(String lang) {
        // 多语言切换时的处理
    }

    @Override
    public void release() {
        // The key must match the one used in registerLnkgKeyGenerator, or the generator registered
        // in run stays in place after release.
        LnkgUiMediator.getInstance().unregisterDataGenerator(20);
    }
    
    private void registerLnkgKeyGenerator() {
        LnkgUiMediator manager = LnkgUiMediator.getInstance();
        manager.registerDataGenerator(20, new LnkgIrtKeyGenerator());
    }
}
