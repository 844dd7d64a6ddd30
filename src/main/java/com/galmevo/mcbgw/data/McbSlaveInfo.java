/*
 * Base for a slave device's info. It is a leaf that holds only a digest and common info, reports
 * itself as its only interface, and has no slaves, groups or emergency info. The gateway creates
 * subclasses through the data manager and calls jniUpdate with the slave's handle, which fills
 * this object natively.
 */
package com.galmevo.mcbgw.data;

import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class McbSlaveInfo implements DevInfoInterface {
    public ClibDevDigest mDigest;                       // 从设备摘要
    public ClibMcbCommInfo mCommonInfo;                 // 从设备通用信息

    @Override
    public McbSlaveInfo clone() {
        McbSlaveInfo clone = null;
        try {
            clone = (McbSlaveInfo) super.clone();
            clone.mDigest = mDigest == null ? null : mDigest.clone();
            clone.mCommonInfo = mCommonInfo == null ? null : mCommonInfo.clone();
        } catch (CloneNotSupportedException e) {
            Log.Clib.e("clone McbSlaveInfo fail, e = " + e.getMessage());
            e.printStackTrace();
        }

        return clone;
    }

    @Override
    public ClibDevDigest getDigest() {
        return mDigest;
    }

    @Override
    public long getSn() {
        // Without a digest, the serial number and handle fall back to 0.
        if (mDigest != null) {
            return mDigest.getSn();
        }
        return 0;
    }

    @Override
    public int getHandle() {
        if (mDigest != null) {
            return mDigest.getHandle();
        }
        return 0;
    }

    @Override
    public boolean isOnline() {
        // Both status checks return false while mCommonInfo is null; isActive is true when the
        // device is not in unbind state.
        return mCommonInfo != null && mCommonInfo.isOnline();

    }

    @Override
    public boolean isActive() {
        return mCommonInfo != null && !mCommonInfo.isUnbindStat();
    }

    @Override
    public boolean isCareHandle(int handle) {
        return getHandle() == handle;
    }

    @Override
    public List<DevInfoInterface> getInfoInterfaces() {
        // Each call returns a new single-element list, which the gateway appends to its own list.
        List<DevInfoInterface> clibDevInfos = new ArrayList<>();
        clibDevInfos.add(this);
        return clibDevInfos;
    }

    @Override
    public DevInfoInterface getInfoInterface(int handle) {
        if (getHandle() == handle) {
            return this;
        }
        return null;
    }

    @Override
    public DevInfoInterface getInfoInterface(long sn) {
        if (getSn() == sn) {
            return this;
        }
        return null;
    }

    @Override
    public boolean hasSlave() {
        return false;
    }

    @Override
    public boolean hasGroup() {
        return false;
    }

    @Override
    public boolean hasEmergencyInfo() {
        return false;
    }

    @Override
    public boolean isEmergencyWarning() {
        return false;
    }


    @Override
    public boolean isSupportLnkg() {
        // Only mIsLnkg equal to 1 counts as supported, whereas isSupportLnkgValid accepts any
        // nonzero value. For example, 2 gives false here and true there.
        return mDigest != null
                && mDigest.mIsLnkg == 1;
    }

    @Override
    public boolean isSupportLnkgValid() {
        return mDigest != null
                && mDigest.mIsLnkg != 0;
    }

    @Override
    public boolean setProbeDigest(ClibDevDigest digest) {
        return false;
    }

    @Override
    public int jniUpdate(int handle) {
        // Native code fills this object through the concrete subclass's class name. The result
        // goes through KitRs.clibRsMap, a different mapper from the one the gateway's own update
        // uses, and the gateway checks it for 0 or -12.
        int ret = McbGwDev.jniUpdateMcbSlave(handle, JniUtil.toJniClassName(this.getClass()), this);
        return KitRs.clibRsMap(ret);
    }

    @Override
    public boolean mergeDevInfo(DevInfoInterface info) {
        return false;
    }


    /**
     * 当前设备是否解绑状态
     * @return 解绑状态返回true, 否则返回false
     */
    public boolean isUnbindStat() {
        return mCommonInfo != null && mCommonInfo.isUnbindStat();
    }
}
