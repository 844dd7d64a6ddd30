/*
 * Process-wide singleton keeping one CbLampAllInfo per gateway serial number; updates replace the
 * info of an existing entry or add a new one.
 */
package com.ixnezo.utils.dict.LampDict;

import com.ixnezo.utils.dict.LampDict.CbLampData.CbLampAllInfo;
import com.ixnezo.utils.dict.LampDict.CbLampData.LampDictInfo;

import java.util.HashMap;

/**
 * 灯带网关的灯/组数据保存队列: 每个网关一份, 以网关sn为键。
 */
public class cbLampManager {
    private static cbLampManager sInstance;
    private final HashMap<Long, CbLampAllInfo> mCbLamps = new HashMap<>();

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized cbLampManager getInstance() {
        if (sInstance == null) {
            sInstance = new cbLampManager();
        }
        return sInstance;
    }

    /** 修改(没有时新增)网关的灯数据 */
    public synchronized void modCbLamp(long gwSn, LampDictInfo info) {
        CbLampAllInfo all = mCbLamps.get(gwSn);
        if (all == null) {
            mCbLamps.put(gwSn, new CbLampAllInfo(gwSn, info));
        } else {
            all.dict_info = info;
        }
    }
}
