/*
 * Keeps the probe device list that the native library fills and hands out snapshots of the
 * supported entries. Refresh and read share a lock on the list, so a reader never sees it cleared
 * but not yet refilled.
 */
package com.galmevo.wukit;

import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.data.ProbeDevInfo;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>探头设备信息管理器</p>
 */
public class ProbeDataManager {
    private static ProbeDataManager sInstance;
    protected ArrayList<ProbeDevInfo> mProbeDevInfo = new ArrayList<>();

    private ProbeDataManager() {
    }

    public static ProbeDataManager getInstance() {
        if (sInstance == null) {
            synchronized (ProbeDataManager.class) {
                if (sInstance == null) {
                    sInstance = new ProbeDataManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * 获取支持的探头设备信息
     */
    public List<ProbeDevInfo> getProbeInfo() {
        // A fresh list is returned, so callers can keep it while a later refresh rewrites the
        // internal one.
        List<ProbeDevInfo> result = new ArrayList<>();
        synchronized (mProbeDevInfo) {
            for (ProbeDevInfo info : mProbeDevInfo) {
                if (info.isSupport()) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    /**
     * 从动态库刷新探头设备列表
     */
    public int updateProbeDevInfo() {
        int ret;

        // 清除原有记录
        synchronized (mProbeDevInfo) {
            mProbeDevInfo.clear();
            ret = Clib.jniGetProbeDevs(mProbeDevInfo, JniUtil.toJniClassName(ProbeDevInfo.class.getName()));
        }

        // Zero passes through unchanged; any other native code is logged and then converted
        // through KitRs.clibRsMap before it is returned.
        if (ret != 0) {
            Log.Clib.e("jni get probe list failed, ret = " + ret);
            ret = KitRs.clibRsMap(ret);
        }
        return ret;
    }
}
