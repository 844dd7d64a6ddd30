/*
 * Registers the device module with the framework. init starts the native module and collects copy
 * descriptors for the device info, state and timer classes. getJniClass then hands these
 * descriptors to the JNI layer, and run registers the branch device factory and the device type
 * that users may add. getJniClass returns an empty list until init has run, and each call to init
 * appends three more descriptors.
 */
package com.galmevo.mcbwnf1pdx;

import com.galmevo.base.api.UiShareData;
import com.galmevo.mcbwnf1pdx.data.ClibWnF1PdxState;
import com.galmevo.mcbwnf1pdx.data.ClibWnF1PdxTimerInfo;
import com.galmevo.mcbwnf1pdx.data.McbWnF1PdxInfo;
import com.galmevo.mcbwnf1pdx.dev.McbWnF1PdxBranchDev;
import com.galmevo.mcbwnf1pdx.dev.McbWnF1PdxDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class McbWnF1PdxModule implements ModuleInterface {

    /**
     * Only init fills this list, and getJniClass returns this same list instance rather than a
     * copy.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();
    private static final String MODULE_NAME = "module_mcb_wnf1_pdx";

    /**
     * 模块的名字
     */
    @Override
    public String moduleName() {
        return MODULE_NAME;
    }

    /**
     * 初始化该模块，初始化动态库并添加 Classinfo
     */
    @Override
    public int init() {
        jniInitModule();

        mClassCopyInfos.add(JniUtil.getCopyInfo(McbWnF1PdxInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWnF1PdxState.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWnF1PdxTimerInfo.class));
        return 0;
    }

    /**
     * 该模块退出时调用
     */
    @Override
    public void release() {
    }

    /**
     * 动态库兼容性检查失败时调用
     */
    @Override
    public void procCompatible(String msg) {
    }

    /**
     * 返回需要与 JNI 拷贝的类信息
     */
    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    /**
     * 初始化模块动态库。
     * @return 初始化结果
     */
    private native static int jniInitModule();

    @Override
    public void run() {
        // 添加分机类型与生产对象的映射
        UiShareData.sApiFactory.addBranchType("branch.WnF1PdxDev", new McbWnF1PdxBranchDev());

        // 添加本模块用户可添加的设备信息
        McbWnF1PdxDevType wnF1PdxDevType = new McbWnF1PdxDevType(new int[]{30}, new int[][]{{183}});
        // Adds this module's device type to the shared data manager, which keeps the devices a
        // user can add.
        ShareData.sDataManager.addSupportDev(wnF1PdxDevType);
    }

}
