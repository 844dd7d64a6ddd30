package com.galmevo.history.api;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.history.HisRecdDev;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.data.ClibMcbHisRecdItem;

/**
 * <pre>
 *     Name    : 历史记录基础UI类
 * </pre>
 */
public abstract class BaseHisRecdUI<T extends BaseHisRecdItem> extends SuperHisRecdUI<T>{

    /** 设备数据引用 */
    protected BaseDev mBaseDev = null;

    /**
     * 通过句柄获取历史记录UI
     * @param handle 设备句柄
     */
    public BaseHisRecdUI(int handle) {
        super(handle);
        // Throws IllegalArgumentException if the handle does not resolve to a HisRecdDev.
        mBaseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (mBaseDev == null || ! (mBaseDev instanceof HisRecdDev)) { // 检查设备是否有效
            throw new IllegalArgumentException("find dev by handle fail. handle = " + mHandle);
        }
        // A HistoryRecordDev supplies its own item class. Any other HisRecdDev falls back to
        // ClibMcbHisRecdItem, and the unchecked cast assumes T matches it.
        if (mBaseDev instanceof HistoryRecordDev) {
            initDBHelper(((HistoryRecordDev) mBaseDev).getHisItemClass(), mBaseDev.getSn());
        } else {
            // 其他设备默认使用 ClibMcbHisRecdItem
            initDBHelper((Class<T>) (Class) ClibMcbHisRecdItem.class, mBaseDev.getSn()); // 初始化本地存储类
        }
    }

    /**
     * 通过baseDev获取历史记录UI
     * @param baseDev 设备引用
     */
    public BaseHisRecdUI(@NonNull BaseDev baseDev) {
        // The handle is read before any check, so baseDev must not be null.
        super(baseDev.getHandle());
        mBaseDev = baseDev;
        if (mBaseDev == null || ! (mBaseDev instanceof HisRecdDev)) { // 检查设备是否有效
            throw new IllegalArgumentException("find dev by handle fail. handle = " + mHandle);
        }
        if (mBaseDev instanceof HistoryRecordDev) {
            initDBHelper(((HistoryRecordDev) mBaseDev).getHisItemClass(), mBaseDev.getSn());
        } else {
            // 其他设备默认使用 ClibMcbHisRecdItem
            initDBHelper((Class<T>) (Class) ClibMcbHisRecdItem.class, mBaseDev.getSn()); // 初始化本地存储类
        }
    }

    /**
     * 更新设备引用，仅内部调用
     * @return 是否获取到有效的设备引用
     */
    @SuppressWarnings("all")
    protected boolean updateDevInfo() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // On failure, mBaseDev keeps its previous value.
        if (dev != null && dev instanceof HisRecdDev) {
            mBaseDev = dev;
            return true;
        }
        return false;
    }
}
