/*
 * Holds a gateway's own state plus one local info object per slave device, and keeps those slave
 * objects in step with the slave digest array that native code fills. jniUpdate is the entry
 * point. A call with the gateway's handle, or the first call while mDigest is still null,
 * refreshes the gateway through JNI and then rebuilds the slave map from mSlaveDigest. A call with
 * any other handle refreshes only that slave. Lookups read the digest array and the slave map,
 * which share handles as keys. getInfoInterfaces flattens the gateway, its slaves and any
 * registered external generators into one list, and device objects come from a static, replaceable
 * generator.
 */
package com.galmevo.mcbgw.data;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.galmevo.mcbgw.McbGwModule;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibDevCfgBackup;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 整机设备结构
 */
public class McbGwInfo extends WifiDevInfo {

    /**
     * Each entry's mHandle is the key under which mSlavesInfo stores that slave's info, and its
     * mSn lets a lookup by serial number reach the same entry.
     */
    public ClibDevDigest[] mSlaveDigest;            // 从设备摘要数组
    public ClibMcbGw mGwInfo;                       // gw信息

    // 本地生成的从设备信息列表，应和从设备摘要一一对应。
    // 在创建从设备时，如果发生改变，需要更新本地保存的从设备列表
    protected SparseArray<DevInfoInterface> mSlavesInfo = new SparseArray<>();

    public ClibDevCfgBackup mConfigBackup;          // 配置备份
    public ClibUnionCtrlInfo mUnionCtrl;            // 从设备统一控制信息

    /** * 成员拷贝顺序数组，以便使用上层缓存时确定顺序，注意此数组要严格保证和成员保持一致顺序 */
    public static String[] memberSequence() {
        // Field names in the order a cache copies them; the list must start with inherited fields
        // and match the declared members, and subclasses repeat it before appending their own.
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "mGwInfo",
                "mSlaveDigest",
                "mConfigBackup",
                "mUnionCtrl",
        };
    }

    // 判断当前信息是否为空
    private boolean isEmpty() {
        // mDigest stays null until the first native update fills it, so jniUpdate uses this check
        // to force a full refresh on that call.
        return mDigest == null;
    }

    /**
     * Shared by every McbGwInfo whose class does not override createDevInterface. Every exttype,
     * including the 0xFF used when the digest is null, yields a McbGwDev. Subclasses declare their
     * own static field, so replacing this one through setDevGenerator does not change them.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            DevInterface dev;
            McbGwInfo genInfo = (McbGwInfo) info;
            ClibDevDigest digest = genInfo.getDigest();
            int subType = digest == null ? 0xFF : digest.getExttype();
            switch (subType) {
                case 0x01:
                case 0x02:
                default:
                    dev = new McbGwDev(genInfo);
                    break;
            }
            return dev;
        }
    };

    public static void setDevGenerator(DevGenerator devGenerator) {
        sDevGenerator = devGenerator;
    }

    @Override
    public McbGwInfo clone() {
        McbGwInfo clone = null;
        try {
            // Object.clone copies references only, so each mutable member is cloned below so that
            // the copy and this object do not share them.
            clone = (McbGwInfo) super.clone();
            clone.mGwInfo = mGwInfo == null ? null : mGwInfo.clone();
            clone.mConfigBackup = mConfigBackup == null ? null : mConfigBackup.clone();
            clone.mUnionCtrl = mUnionCtrl == null? null : mUnionCtrl.clone();

            // Both the array and every digest in it are copied; a null array stays null in the
            // copy.
            if (mSlaveDigest != null) {
                clone.mSlaveDigest = mSlaveDigest.clone();
                for (int i = 0; i < mSlaveDigest.length; i++) {
                    clone.mSlaveDigest[i] = mSlaveDigest[i].clone();
                }
            }
            // A fresh map holds cloned slave infos under the same handles, so changes to one
            // object's slaves do not reach the other.
            clone.mSlavesInfo = new SparseArray<>();
            for (int i = 0; i < mSlavesInfo.size(); i++) {
                int key = mSlavesInfo.keyAt(i);
                clone.mSlavesInfo.put(key, mSlavesInfo.valueAt(i).clone());
            }
        } catch (CloneNotSupportedException e) {
            // On this exception the method returns null.
            e.printStackTrace();
        }
        return clone;
    }

    @Override
    public List<DevInfoInterface> getInfoInterfaces() {
        // The list holds the gateway first, then each slave in mSlaveDigest order expanded through
        // its own getInfoInterfaces, then whatever the module's registered generators add. A
        // digest with no local info is skipped.
        List<DevInfoInterface> infs = new ArrayList<DevInfoInterface>();
        infs.add(this);
        if (mSlaveDigest != null) {
            for (ClibDevDigest digest : mSlaveDigest) {
                DevInfoInterface info = mSlavesInfo.get(digest.mHandle);
                if (info != null) {
                    List<DevInfoInterface> children = info.getInfoInterfaces();
                    infs.addAll(children);
                }
            }
        }

        // 添加其他的设备数据生成器的内容
        for (McbIInfoGenerator generator : McbGwModule.sIDevInfoGeneratorList) {
            List<DevInfoInterface> newList = generator.getDevInfoInterfaces(this);
            if (!SysUtils.Arrays.isEmpty(newList)) {
                infs.addAll(newList);
            }
        }

        Log.Clib.i("LTDEBUG:" + getSn() + " get slave, slave size = " + infs.size());
        return infs;
    }

    @Override
    public DevInfoInterface getInfoInterface(int handle) {
        if (getHandle() == handle) {
            return this;
        }
        // Only the slave map is searched, so a handle listed in mSlaveDigest but not yet created
        // locally gives null.
        return mSlavesInfo.get(handle);
    }

    @Override
    public DevInfoInterface getInfoInterface(long sn) {
        if (getSn() == sn) {
            return this;
        }
        if (mSlaveDigest == null) {
            return null;
        }
        // The serial number is matched against the digests and then mapped to the stored info
        // through that digest's handle. For example, a digest with mSn 1001 and mHandle 7 returns
        // mSlavesInfo.get(7), which may be null.
        for (ClibDevDigest digest: mSlaveDigest) {
            if (digest.mSn == sn) {
                return mSlavesInfo.get(digest.mHandle);
            }
        }
        return null;
    }

    @Override
    public boolean hasSlave() {
        // Counts slaves that have local info, not entries in mSlaveDigest.
        return mSlavesInfo.size() > 0;
    }


    @Override
    public boolean hasGroup() {
        return mGwInfo != null && mGwInfo.getGroup() != null;
    }

    @Override
    public boolean isCareHandle(int handle) {
        // Returns true for the gateway's handle and for any slave handle in the digest array, even
        // one with no local info yet.
        if (getHandle() == handle) {
            return true;
        }
        if (mSlaveDigest == null) {
            return false;
        }
        for (ClibDevDigest digest: mSlaveDigest) {
            if (digest.mHandle == handle) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // Only the online flag is passed on for this appliance type.
        data.setData(isOnline());
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    public int jniUpdate(int handle) {
        // 首次更新（digest等还未赋值）或更新整机本身
        if (isEmpty() || getHandle() == handle) {
            // Native code fills this object's fields through the class name passed in, and the
            // slave loop below reads mSlaveDigest afterwards. A nonzero result is mapped through
            // KitRs.clibErrorMap and leaves the slave map as it was.
            int ret = Clib.jniUpdateDevInfo(handle, JniUtil.toJniClassName(getClass().getName()), this);
            if (ret != 0) {
                return KitRs.clibErrorMap(ret);
            }

            // With no digest array, mSlavesInfo is left unchanged.
            if (mSlaveDigest == null) {
                return 0;
            }

            // 从设备信息也通过jni更新
            SparseArray<DevInfoInterface> tempSlavesInfo = new SparseArray<>();
            DevInfoInterface slaveInfo;
            for (ClibDevDigest d : mSlaveDigest) {
                // Existing info for the handle is reused; otherwise the data manager creates one
                // from the digest.
                slaveInfo = mSlavesInfo.get(d.mHandle);
                if (slaveInfo == null) {
                    // 从设备第一次更新时，创建对应设备
                    slaveInfo = ShareData.sDataManager.createDevinfo(d);
                }
                if (slaveInfo != null) {
                    ret = slaveInfo.jniUpdate(d.mHandle);
                    // On -12 the info is rebuilt from its own digest through the data manager, and
                    // the update is retried once with the same handle.
                    if (ret == -12) {
                        slaveInfo = ShareData.sDataManager.createDevinfo(slaveInfo.getDigest());
                        if (slaveInfo != null) {
                            ret = slaveInfo.jniUpdate(d.mHandle);
                        }
                    }

                    // Only a successful update keeps the slave. Its nickname is saved, it is
                    // registered when it carries emergency info, and its dictionary is queried.
                    if (ret == 0) {
                        updateNickName(slaveInfo);
                        tempSlavesInfo.put(d.mHandle, slaveInfo);
                        if (slaveInfo.hasEmergencyInfo()) {
                            ShareData.sDataManager.addEmergencyDev(slaveInfo.getHandle());
                        }
                        ShareData.sExtDataManager.queryDevDict(slaveInfo);
                    }
                } else {
                    Log.Clib.e("jni update devinfo fail, handle = %d, sn = %d, type = %d ,%d, %d",
                            d.mHandle, d.mSn, d.getSubtype(), d.getExttype(), d.getExtratype());
                }
            }


            // The result is 0 even when some slaves failed; those are simply absent from the new
            // map.
            mSlavesInfo = tempSlavesInfo;
            ShareData.sExtDataManager.checkCurDevRuleTrs();

            return 0;
        } else {
            // The gateway's own handle took the first branch, so this finds only a slave from
            // mSlavesInfo; an unknown handle returns -5.
            DevInfoInterface info = getInfoInterface(handle);
            if (info == null) {
                return -5;
            }
            int ret = info.jniUpdate(handle);
            // Same -12 retry as above, but here the rebuilt info replaces the map entry. If none
            // can be created, the entry is removed and -2 is returned.
            if (ret == -12) {
                DevInfoInterface slaveInfo = ShareData.sDataManager.createDevinfo(info.getDigest());
                if (slaveInfo != null) {
                    ret = slaveInfo.jniUpdate(handle);
                    if (slaveInfo.hasEmergencyInfo()) {
                        ShareData.sDataManager.addEmergencyDev(slaveInfo.getHandle());
                    }
                    ShareData.sExtDataManager.queryDevDict(slaveInfo);
                    mSlavesInfo.put(handle, slaveInfo);
                } else {
                    mSlavesInfo.remove(handle);
                    ret = -2;
                }
            }
            // Runs in both branches after slave data changes.
            ShareData.sExtDataManager.checkCurDevRuleTrs();
            return ret;
        }
    }

    /**
     * 从设备更新名称
     *
     * @param info 从设备信息
     */
    private void updateNickName(DevInfoInterface info) {
        // Only a McbSlaveInfo with common info is handled; its nickname is written to the local
        // database, keyed by serial number.
        if (info instanceof McbSlaveInfo) {
            McbSlaveInfo slaveInfo = (McbSlaveInfo) info;
            if (null != slaveInfo.mCommonInfo) {
                ShareData.sLocalDBManager.updateNickName(
                        info.getSn(), slaveInfo.mCommonInfo.getNickName());
            }
        }
    }
}
