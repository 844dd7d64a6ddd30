/*
 * Plugs the home-server device into the host framework. init runs the native module setup, then
 * records HomeServerInfo for native class copying, which getJniClass hands back. run registers the
 * branch descriptor under HomeServerDev's branch id and adds a device type for the single
 * home-server subtype. procCompatible carries one stored setting across versions.
 */
package com.galmevo.homeserver;

import com.galmevo.base.api.UiShareData;
import com.galmevo.homeserver.data.HomeServerInfo;
import com.galmevo.homeserver.dev.HomeServerBranch;
import com.galmevo.homeserver.dev.HomeServerDev;
import com.galmevo.homeserver.dev.HomeServerDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.storage.helper.CompatConfigHelper;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * 家居服务器模块
 */
public class HomeServerModule implements ModuleInterface {
    /**
     * 模块名字
     */
    private static final String NAME = "module_homeserver";
    /**
     * Filled only by init, so getJniClass returns an empty list before init has run; each init
     * call appends another entry.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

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
        jniInitModule();
        // HomeServerInfo is added only after jniInitModule returns, and init reports 0 whatever
        // the native call returned.
        mClassCopyInfos.add(JniUtil.getCopyInfo(HomeServerInfo.class));
        return 0;
    }

    @Override
    public void run() {
        UiShareData.sApiFactory.addBranchType(HomeServerDev.sBranchId, new HomeServerBranch());
        // No client ranges are passed, so the type covers only the one subtype constant.
        HomeServerDevType devType = new HomeServerDevType(new int[] {HomeServerDevType.SUBTYPE_HOME_SERVER}, null);
        ShareData.sDataManager.addSupportDev(devType);
    }

    @Override
    public void procCompatible(String oldVer) {
        // The first-use flag is read from the compat helper and saved under "is_homeserver_first"
        // only when the old version string is exactly "0.0"; any other value, null included,
        // leaves the store untouched.
        if ("0.0".equals(oldVer)) {
            // 是否首次使用家居服务
            boolean isHomeserverFirst = CompatConfigHelper.getHelper().isHomeServerFirst();
            StoreManager.getInstance().getDefaultSharedPrfInterface().save("is_homeserver_first",
                    isHomeserverFirst);
        }
    }

    @Override
    public void release() {

    }

    private static native int jniInitModule();
}
