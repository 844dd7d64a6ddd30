/*
 * Extends the community device extension manager with linkage behaviour. It declares master-device
 * support and adds slave transmitter checks after the parent's own checks. It also configures a
 * linkage master device through the native layer. A single lazily created instance is shared
 * through getInstance.
 */
package com.galmevo.lnkg;

import com.galmevo.base.api.UiShareData;
import com.galmevo.community.CmntyDevExtDataManager;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.lnkg.data.LnkgInfo;
import com.galmevo.lnkg.transfer.SlaveTrsHelper;
import com.galmevo.wukit.data.KitRs;

/**
 * <p>Description : 联控模块实现的设备附加接口类</p>
 */
public class LnkgDevExtDataManager extends CmntyDevExtDataManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile LnkgDevExtDataManager sManager;

    public static LnkgDevExtDataManager getInstance() {
        if (sManager == null) {
            synchronized (LnkgDevExtDataManager.class) {
                if (sManager == null) {
                    sManager = new LnkgDevExtDataManager();
                }
            }
        }
        return sManager;
    }

    /** @return 需要支持联控主设备 */
    @Override
    public boolean checkSupportMasterDev() {
        return true;
    }

    /** 联控实现的检查当前设备直联的传输器 */
    @Override
    public void checkCurDevRuleTrs() {
        // The parent's check runs first, then SlaveTrsHelper checks the local slave transmitters.
        super.checkCurDevRuleTrs();
        SlaveTrsHelper.getHelper().checkLocalSlaveTrs();
    }

    /** 联控实现的检查指定子设备的传输器 */
    @Override
    public void checkSlaveRuleTrs(int slvType, long slvHid) {
        super.checkSlaveRuleTrs(slvType, slvHid);
        SlaveTrsHelper.getHelper().checkCustomRuleSlaveTrs(slvType, slvHid);
    }

    /**
     * 设置联控主设备
     * @param devHandle     设置为联控服务器的子设备句柄
     * @param masterFlag    主设备标志
     * @return 非社区接口工厂时返回 -1
     */
    @Override
    public int configLnkgMasterDev(long devHandle, byte masterFlag) {
        // Only the community factory supplies the current community id that the native call needs.
        // Any other factory yields -1 without calling native code.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            int rs = LnkgInfo.jniConfigMasterDev(((CmntyApiFactory) UiShareData.sApiFactory)
                    .getCurCmntyId(), devHandle, masterFlag);
            // The native result code is mapped into the kit's result code space before it is
            // returned.
            return KitRs.clibRsMap(rs);
        }
        return -1;
    }
}
