/*
 * Plugs the lock module into the host through ModuleInterface. init calls the native initializer
 * and records JNI copy info for ClibHmLockUser and HmLockInfo, which getJniClass later returns.
 * procCompatible carries stored admin passwords over on upgrade, and run registers the branch
 * device and the supported device type with the shared managers. getJniClass returns an empty list
 * until init has run.
 */
package com.galmevo.hmlock;

import com.galmevo.base.api.UiShareData;
import com.galmevo.hmlock.data.ClibHmLockUser;
import com.galmevo.hmlock.data.HmLockInfo;
import com.galmevo.hmlock.dev.HmLockBranchDev;
import com.galmevo.hmlock.dev.HmLockDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.storage.helper.CompatConfigHelper;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Map;

public class HmLockModule implements ModuleInterface {

    private static final String NAME = "module_hema_lock";
    private ArrayList<ClassCopyInfo> mClassCopyInfos;

    public HmLockModule() {
        mClassCopyInfos = new ArrayList<>();
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        jniInitModule();

        // Each init call appends to the same list that getJniClass returns.
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHmLockUser.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(HmLockInfo.class));
        return 0;
    }

    @Override
    public void procCompatible(String oldVersion) {
        // Runs only when the previous version is exactly "0.0". Each stored device serial and its
        // admin password are copied into the app config, and an empty map copies nothing.
        if ("0.0".equals(oldVersion)) {
            // 一次性拷贝锁管理员密码
            Map<Long, String> mapHmLockPwd =
                    CompatConfigHelper.getHelper().getHmLockPwd();
            if (!SysUtils.Arrays.isEmpty(mapHmLockPwd)) {
                for (Map.Entry<Long, String> entry : mapHmLockPwd.entrySet()) {
                    ShareData.sAppConfigHelper.setDevAdminPwd(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    @Override
    public void run() {
        // Maps the branch name to a new HmLockBranchDev, then declares the supported device by one
        // subtype array and a matching nested array of extended types.
        UiShareData.sApiFactory.addBranchType("branch.McbHmLockSlave", new HmLockBranchDev());
        HmLockDevType hmLockDevType = new HmLockDevType(new int[]{HmLockDevType.SUBTYPE_HMLOCK},
                new int[][]{{HmLockDevType.EXTTYPE_HMLOCK}});
        ShareData.sDataManager.addSupportDev(hmLockDevType);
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
