/*
 * Describes lock devices by their subtype and extended-type codes, and makes each new device's
 * info object an HtlLockInfo. HtlLockSlave and its 617 subclass later take that HtlLockInfo in
 * their constructors.
 */
package com.galmevo.htllock.dev;

import com.galmevo.htllock.data.HtlLockInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * <p>锁型设备类</p>
 */
public class HtlLockDevType extends DevType {
    public static final int SUBTYPE_HTL_LOCK = 30; // 门锁
    public static final int SUBTYPE_HTL_LOCK_NEW = 152; // 新门锁

    public static final int EXTTYPE_HTL_LOCK = 49; // 门锁扩展类型
    public static final int EXTTYPE_HTL_LOCK_617 = 1; // 617门锁扩展类型

    public HtlLockDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new HtlLockInfo();
    }
}
