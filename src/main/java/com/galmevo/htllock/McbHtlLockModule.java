/*
 * Plugs the lock device module into the app's module framework. run registers a branch API and a
 * device type. init calls jniInitModule, installs HtlLockEventMapper and HtlLockEventHook, and
 * fills the class list that getJniClass returns. procCompatible copies stored admin passwords and
 * times into HtlLockConfigHelper when upgrading from version 0.0.
 */
package com.galmevo.htllock;

import com.galmevo.base.api.UiShareData;
import com.galmevo.htllock.data.ClibBindParam;
import com.galmevo.htllock.data.ClibHtlLockSetPin;
import com.galmevo.htllock.data.ClibHtlLockStat;
import com.galmevo.htllock.data.ClibNoticeParam;
import com.galmevo.htllock.data.ClibNoticeStat;
import com.galmevo.htllock.data.ClibSetNameParam;
import com.galmevo.htllock.data.ClibSetPicParam;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.htllock.data.HtlLockInfo;
import com.galmevo.htllock.dev.HtlLockBranchSlave;
import com.galmevo.htllock.dev.HtlLockDevType;
import com.galmevo.htllock.helper.HtlLockConfigHelper;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.storage.helper.CompatConfigHelper;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class McbHtlLockModule implements ModuleInterface {

    private static final String NAME = "module_htl_lock";

    /**
     * This list is filled only by init, so getJniClass returns an empty list until init has run.
     */
    private ArrayList<ClassCopyInfo>	mClassCopyInfos;

    public McbHtlLockModule() {
        mClassCopyInfos = new ArrayList<>();
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public void procCompatible(String oldVer) {
        // 历史版本数据存在 CompatConfigHelper 的数据，拷贝到新的存储
        if ("0.0".equals(oldVer)) {
            // Reached only when oldVer is exactly "0.0"; any other value, including null, does
            // nothing.
            HtlLockConfigHelper lockConfigHelper = HtlLockConfigHelper.getInstance();
            Map<Long, String> lockPwdMap = CompatConfigHelper.getHelper().getHutlonAdminPwd();
            // Empty maps are skipped, and each entry is saved under its Long key, with passwords
            // and times copied in two separate passes.
            if (!SysUtils.Arrays.isEmpty(lockPwdMap)) {
                Set<Map.Entry<Long, String>> entrys = lockPwdMap.entrySet();
                for (Map.Entry<Long, String> entry : entrys) {
                    lockConfigHelper.saveAdminPwd(entry.getKey(), entry.getValue());
                }
            }
            Map<Long, Long> lockTimeMap = CompatConfigHelper.getHelper().getHutlonAdminTime();
            if (!SysUtils.Arrays.isEmpty(lockTimeMap)) {
                Set<Map.Entry<Long, Long>> entrys = lockTimeMap.entrySet();
                for (Map.Entry<Long, Long> entry : entrys) {
                    lockConfigHelper.saveAdminTime(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void run() {
        // add branch api
        UiShareData.sApiFactory.addBranchType("branch.HtlLockSlave", new HtlLockBranchSlave());

        // add module dev type
        HtlLockDevType devType = new HtlLockDevType(new int[]{HtlLockDevType.SUBTYPE_HTL_LOCK, HtlLockDevType.SUBTYPE_HTL_LOCK_NEW},
                new int[][]{{HtlLockDevType.EXTTYPE_HTL_LOCK}, {HtlLockDevType.EXTTYPE_HTL_LOCK_617}});
        // Two subtypes are passed, together with a nested array that holds one ext type for each.
        ShareData.sDataManager.addSupportDev(devType);
    }

    @Override
    public int init() {
        // set jni module
        jniInitModule();

        // set htl lock module event mapper and add event hook.
        ShareData.sClibEventPump.addEventMapper(new HtlLockEventMapper(1200, 1299));
        // The hook is added only if a processor named wukit_ue_proc_thread is already registered;
        // otherwise init carries on without HtlLockEventHook.
        BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (null != proc){
            proc.addEventHook(new HtlLockEventHook());
        }

        //register class
        mClassCopyInfos.add(JniUtil.getCopyInfo(HtlLockInfo.class));
        // Nine classes are appended in all, starting with HtlLockInfo; the list is never cleared,
        // so a second init call adds them again.
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHtlLockStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHtlLockSetPin.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibUserManage.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibNoticeStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibNoticeParam.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibBindParam.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSetNameParam.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSetPicParam.class));
        // Returns 0 on every path.
        return 0;
    }

    @Override
    public void release() {
    }

    private static native int jniInitModule();
}
