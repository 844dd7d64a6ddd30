/*
 * Module entry for the six-in-one multi-function sensor. init runs native module setup and
 * collects copy descriptors for the info, IR-state and detail-state classes, which getJniClass
 * hands back. run registers a branch device under "branch.McbMul6Slave", the supported subtype and
 * extended-type pair, and a linkage key generator under id 29. release unregisters that same id.
 */
package com.galmevo.multisensor6;

import com.galmevo.base.api.UiShareData;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.multisensor6.data.McbMul6Info;
import com.galmevo.multisensor6.data.McbMul6IrStat;
import com.galmevo.multisensor6.data.McbMul6Stat;
import com.galmevo.multisensor6.dev.McbMul6BranchDev;
import com.galmevo.multisensor6.dev.McbMul6DevType;
import com.galmevo.multisensor6.lnkg.Lnkg6In1IrtKeyGenerator;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * 多功能单品：六合一 模块入口
 *
 */
public class McbMul6Module implements ModuleInterface {
    private static final String MODEL_NAME = "module_multi_sensor_6";

    /**
     * Native setup; its int result is ignored, and init returns 0 whatever it reports.
     */
    private static native int jniInitModule();

    /**
     * Filled by init and returned as this same list object by getJniClass; each call to init
     * appends three more entries.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public int init() {
        jniInitModule();

        // Descriptors are added in the order info, IR state, detail state.
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbMul6Info.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbMul6IrStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbMul6Stat.class));
        return 0;
    }

    @Override
    public String moduleName() {
        return MODEL_NAME;
    }

    @Override
    public void run() {
        // 添加分线类型
        UiShareData.sApiFactory.addBranchType("branch.McbMul6Slave", new McbMul6BranchDev());
        // 添加细分设备类型
        McbMul6DevType devType = new McbMul6DevType(new int[]{McbMul6DevType.SUBTYPE_6IN1_SENSOR},
                new int[][]{{McbMul6DevType.EXTTYPE_6IN1_SENSOR}}
        );
        // The two arrays above pair by index: the one subtype goes with the first row, which holds
        // its one extended type.
        ShareData.sDataManager.addSupportDev(devType);
        registerLnkgKeyGenerator();
    }

    @Override
    public void release() {
        // Id 29 must match the id used in registerLnkgKeyGenerator, or the generator registered in
        // run stays in place.
        LnkgUiMediator.getInstance().unregisterDataGenerator(29);
    }

    @Override
    public void procCompatible(String solId) {
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    /**
     * 注册探测器值引用按键提供接口
     */
    private void registerLnkgKeyGenerator() {
        LnkgUiMediator.getInstance().registerDataGenerator(
                29, new Lnkg6In1IrtKeyGenerator());
    }

}
