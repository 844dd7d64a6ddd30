/*
 * Routes device dictionary work to the community dictionary store when a community is active, and
 * falls back to the base manager otherwise. A single lazily created instance caches the shared
 * data manager once it is a CmntyDataManager and reads the current community id from it; an id of
 * 0 selects the base behaviour. Plain dictionary reads, writes, deletes and saves always delegate
 * to the CmntyDictDataManager singleton, whatever the community state.
 */
package com.galmevo.community;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.community.event.CmntyDataManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevExtDataManager;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;
import com.galmevo.wukit.protocol.dict.DictValueParser;

import java.util.List;

public class CmntyDevExtDataManager extends DevExtDataManager {

    private static CmntyDevExtDataManager mInstance;

    private CmntyDataManager mCmntyDataManager;

    protected CmntyDevExtDataManager() {
        super();
        mCmntyDataManager = null;
        checkCmntyDataManager();
    }

    /**
     * 检测并设置 mCmntyDataManager 实例
     */
    private boolean checkCmntyDataManager() {
        // Keeps retrying on each call until ShareData.sDataManager holds a CmntyDataManager, then
        // caches it. Later calls reuse the cached one even if the shared field changes.
        if (mCmntyDataManager == null && ShareData.sDataManager instanceof CmntyDataManager) {
            mCmntyDataManager = (CmntyDataManager) ShareData.sDataManager;
        }

        if (mCmntyDataManager != null) {
            return true;
        }

        return false;
    }

    /**
     * Creates the one instance on the first call and returns it afterwards.
     */
    public static CmntyDevExtDataManager getInstance() {
        if (mInstance == null) {
            mInstance = new CmntyDevExtDataManager();
        }

        return mInstance;
    }

    @Override
    public boolean cleanUpDev(@NonNull DevInterface dev) {
        if (checkCmntyDataManager()) {
            int cmntyId = mCmntyDataManager.getCmntyId();
            // With a community set, only the default key derived from the device serial is deleted
            // from that community's dictionary. The base cleanup then runs in every case.
            if (cmntyId != 0) {
                // 社区设备数据精简规则，只删除默认key值
                String key = DictUtils.getDefaultKey(dev.getSn());
                delDictValue(cmntyId, key);
            }
        }

        return super.cleanUpDev(dev);
    }

    @Override
    public int queryDevDict(@NonNull DevInfoInterface devInfo) {
        if (checkCmntyDataManager()) {
            int cmntyId = mCmntyDataManager.getCmntyId();
            if (cmntyId != 0) {
                // Returns 0 after asking the community store to query each dictionary-capable
                // sub-device, without calling the base query.
                updateDevInfo(cmntyId, devInfo);
                return 0;
            }
        }

        return super.queryDevDict(devInfo);
    }

    @Override
    public int forceQueryDict(@Nullable DictInterface dev) {
        if (dev != null && checkCmntyDataManager()) {
            int cmntyId = mCmntyDataManager.getCmntyId();
            if (cmntyId != 0) {
                // Passes true as the extra argument, unlike the two-argument queryDict calls in
                // updateDevInfo. A null dev always goes to the base method.
                return CmntyDictDataManager.getInstance().queryDict(cmntyId, dev, true);
            }
        }

        return super.forceQueryDict(dev);
    }

    @Override
    public void delDictValue(int cmntyId, String key) {
        CmntyDictDataManager.getInstance().delDictValue(cmntyId, key);
    }

    @Override
    public void saveDictToLocal() {
        CmntyDictDataManager.getInstance().saveToLocal();
    }

    @Override
    public String getDictValue(DictValueParser parser, String defval, Object... varags) {
        return CmntyDictDataManager.getInstance().getDictValue(parser, defval, varags);
    }

    @Override
    public String getDictValue(String defaultKey, int version) {
        return CmntyDictDataManager.getInstance().getDictValue(defaultKey, version);
    }

    @Override
    public String getDictValue(String defaultKey) {
        return CmntyDictDataManager.getInstance().getDictValue(defaultKey);
    }

    @Override
    public int setDictValue(String key, int version, String value) {
        return CmntyDictDataManager.getInstance().setDictValue(key, version, value);
    }

    @Override
    public int setDictValue(String defaultKey, String value) {
        return CmntyDictDataManager.getInstance().setDictValue(defaultKey, value);
    }

    @Override
    public int setDictValue(String key, String value, int version) {
        return CmntyDictDataManager.getInstance().setDictValue(key, value, version);
    }

    @Override
    public int setDictValue(String key, int version, String value, int expiredTime) {
        return CmntyDictDataManager.getInstance().setDictValue(key, version, value, expiredTime);
    }

    /**
     * Sends one community query for each sub-device that implements DictInterface; a device with
     * no sub-list does nothing.
     */
    void updateDevInfo(int cmntyId, DevInfoInterface devInfo) {
        List<DevInfoInterface> subDevs = devInfo.getInfoInterfaces();
        if (subDevs != null) {
            for (DevInfoInterface subDev : subDevs) {
                if (subDev instanceof DictInterface) {
                    CmntyDictDataManager.getInstance().queryDict(cmntyId, (DictInterface) subDev);
                }
            }
        }
    }

    /**
     * Has the same body as updateDevInfo. CmntyDevDataManager calls this one when a device is
     * first built and updateDevInfo when an existing device is refreshed.
     */
    void updateForFirstTime(int cmntyId, DevInfoInterface devinfo) {
        List<DevInfoInterface> subDevs = devinfo.getInfoInterfaces();
        if (subDevs != null) {
            for (DevInfoInterface subDev : subDevs) {
                if (subDev instanceof DictInterface) {
                    CmntyDictDataManager.getInstance().queryDict(cmntyId, (DictInterface) subDev);
                }
            }
        }
    }

}
