/*
 * Registers the lock support with the app framework through the ModuleInterface lifecycle. init
 * runs the native setup and then records copy info for the five data classes, which getJniClass
 * hands out. run then registers the branch device under its string key and tells the shared data
 * manager which subtype and ext type to accept. procCompatible and release do nothing.
 */
package com.galmevo.hlslock;

import com.galmevo.base.api.UiShareData;
import com.galmevo.hlslock.data.ClibHlsLockHistory;
import com.galmevo.hlslock.data.ClibHlsLockKey;
import com.galmevo.hlslock.data.ClibHlsLockStat;
import com.galmevo.hlslock.data.ClibHlsLockUser;
import com.galmevo.hlslock.data.HlsLockInfo;
import com.galmevo.hlslock.dev.HlsLockBranchDev;
import com.galmevo.hlslock.dev.HlsLockDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * @brief 指纹锁模块
 */
public class HlsLockModule implements ModuleInterface {
    private static final String NAME = "module_hls_lock";

    /**
     * Filled only by init and returned as the live list. It is empty until init runs, and it gains
     * a second set of entries if init runs twice.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    private static native int jniInitModule();

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public int init() {
        jniInitModule();

        mClassCopyInfos.add(JniUtil.getCopyInfo(HlsLockInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHlsLockStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHlsLockUser.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHlsLockKey.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHlsLockHistory.class));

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
    public void release() {

    }

    @Override
    public void run() {
        // Api factory
        UiShareData.sApiFactory.addBranchType("branch.HlsLockSlave", new HlsLockBranchDev());

        // Data manager
        HlsLockDevType lockDevType = new HlsLockDevType(new int[] { HlsLockDevType.SUBTYPE_HLS_LOCK },
                new int[][] { { HlsLockDevType.EXTTYPE_HLS_LOCK } });
        ShareData.sDataManager.addSupportDev(lockDevType);
    }
}
