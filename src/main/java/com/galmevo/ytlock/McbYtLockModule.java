/*
 * Plugs the lock device into the shared framework in two phases. init starts the native module,
 * installs an event mapper and an event hook for codes 1276 to 1282, and records JNI copy info for
 * the two lock data classes. run then registers the branch controller under its id and adds the
 * device type to the data manager. getJniClass hands back the list that init fills, so it is empty
 * before init runs.
 */
package com.galmevo.ytlock;

import com.galmevo.base.api.UiShareData;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.ytlock.data.CLibYtLockState;
import com.galmevo.ytlock.data.YtLockInfo;
import com.galmevo.ytlock.dev.YtLockBranchSlave;
import com.galmevo.ytlock.dev.YtLockDevType;

import java.util.ArrayList;

/**
 * 迅腾锁模块类
 */
public class McbYtLockModule implements ModuleInterface {
    private static final String NAME = "module_mcb_yt_lock";
    /**
     * Filled only by init; each init call appends the two copy-info entries again.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        jniInitModule();

        // 添加事件映射器，将迅腾锁的事件转换为通用门锁事件
        ShareData.sClibEventPump.addEventMapper(new YtEventMapper(1276, 1282));

        // 添加事件拦截器，拦截迅腾锁部分事件以更新设备信息
        BaseClibEventProc eventProc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        // The hook is attached only if a processor with that name is registered; otherwise init
        // skips it and still returns 0.
        if (eventProc != null) {
            eventProc.addEventHook(new YtEventHook());
        }

        mClassCopyInfos.add(JniUtil.getCopyInfo(YtLockInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(CLibYtLockState.class));
        return 0;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void run() {
        // 1. 添加 mcb branch
        UiShareData.sApiFactory.addBranchType(YtLockBranchSlave.sBranchId, new YtLockBranchSlave());

        // Declares subtype 30 together with the single extension-type row {38}.
        YtLockDevType devType = new YtLockDevType(
                new int[]{YtLockDevType.SUBTYPE_YT_DOOR_LOCK},
                new int[][]{
                        {YtLockDevType.EXTTYPE_YT_DOOR_LOCK},
                });
        // 2. 添加支持的设备到设备管理器
        ShareData.sDataManager.addSupportDev(devType);
    }

    @Override
    public void release() {

    }

    @Override
    public void procCompatible(String compatibleInfo) {
    }

    private static native int jniInitModule();
}
