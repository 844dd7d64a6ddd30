/*
 * Registers the four-in-one sensor module with the shared framework. init must run first: it
 * starts the native side through jniInitModule and collects copy info for the five data classes.
 * getJniClass then hands back that same list. run adds the branch type and the supported device
 * type to the shared registries.
 */
package com.galmevo.mul4;

import com.galmevo.base.api.UiShareData;
import com.galmevo.mul4.data.ClibMcbMul4HourPoint;
import com.galmevo.mul4.data.ClibMcbMul4HourPointItem;
import com.galmevo.mul4.data.ClibMcbMul4Threshold;
import com.galmevo.mul4.data.ClibMcbMul4Value;
import com.galmevo.mul4.data.McbMul4Info;
import com.galmevo.mul4.dev.McbMul4Branch;
import com.galmevo.mul4.dev.McbMul4DevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class McbMul4Module implements ModuleInterface {

    private static final String NAME = "module_mul4";

    /**
     * Filled by init and returned by getJniClass. Nothing clears it, so calling init twice adds
     * each class a second time.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        // 初始化C库模块
        jniInitModule();

        // 关联JNI类
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbMul4Info.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbMul4Value.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbMul4Threshold.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbMul4HourPoint.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbMul4HourPointItem.class));
        // The result of jniInitModule is not used; init returns 0 whatever the native call
        // returned.
        return 0;
    }

    @Override
    public void run() {
        // 添加分支类型定义
        UiShareData.sApiFactory.addBranchType("branch.McbMul4", new McbMul4Branch());

        // 添加支持的设备类型
        McbMul4DevType devType = new McbMul4DevType(
                new int[]{ 30 },
                new int[][]{ { McbMul4DevType.ETYPE_MCB_MUL4 } });
        ShareData.sDataManager.addSupportDev(devType);
    }

    @Override
    public void procCompatible(String lastVer) {

    }

    @Override
    public void release() {

    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }


    private static native int jniInitModule();
}
