/*
 * Keeps one McbWnF1PdxElecCtrl per device handle for the whole process, so repeated refreshes for
 * a handle reuse its cached history and model. The single instance is created lazily with
 * double-checked locking on a volatile field. The map itself is used without any lock.
 */
package com.galmevo.mcbwnf1pdx.impl;

import android.util.SparseArray;

/**
 * 单例模式, 控制悟能F1 Pdx的电量模块
 * 
 */
public final class McbWnF1PdxElecManager {
    private volatile static McbWnF1PdxElecManager mManager;
    private SparseArray<McbWnF1PdxElecCtrl> mCacheElecCtrlMaps;

    private McbWnF1PdxElecManager() {
        mCacheElecCtrlMaps = new SparseArray<>();
    }

    /**
     * 获取支持的电量管理对象
     * 
     * @return 电量的管理对象，不会为空
     */
    public static McbWnF1PdxElecManager getManager() {
        if (mManager == null) {
            synchronized (McbWnF1PdxElecManager.class) {
                if (mManager == null) {
                    mManager = new McbWnF1PdxElecManager();
                }
            }
        }
        return mManager;
    }

    /**
     * 清空所有缓存
     */
    public void cleanAll() {
        mCacheElecCtrlMaps.clear();
    }

    /**
     * 获取特定dev的ElecCtrl
     * 
     * @param handle 设备句柄
     */
    public McbWnF1PdxElecCtrl getAutoElecCtrl(int handle) {
        // An unknown handle gets a new controller bound to it, with peak and valley marked
        // unsupported. After cleanAll, the next call for a handle starts again with empty history.
        McbWnF1PdxElecCtrl elecCtrl = mCacheElecCtrlMaps.get(handle);
        if (elecCtrl == null) {
            elecCtrl = new McbWnF1PdxElecCtrl();
            elecCtrl.setHandle(handle);
            elecCtrl.setNotSupportPeakVally(true);
            mCacheElecCtrlMaps.put(handle, elecCtrl);
        }

        return elecCtrl;
    }
}
