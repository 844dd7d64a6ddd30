package com.galmevo.history.api;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.history.TmGHistoryRecordDev;

/**
 * <pre>
 *     Name    : 历史记录曲线基础UI类
 * </pre>
 */
public abstract class BaseHisRecdTmGCurveUI implements IHisRecdTmGCurveUI {
    /** 设备句柄 */
    protected int mHandle = 0;
    /** 设备数据引用 */
    protected BaseDev mBaseDev = null;
    /** 设备历史记录数据引用 */
    protected TmGHistoryRecordDev mTmGHisRecdDev;

    /**
     * 通过句柄创建UI
     * @param handle 设备句柄
     */
    public BaseHisRecdTmGCurveUI(int handle) {
        this.mHandle = handle;
    }

    /**
     * 通过BaseDev创建UI
     * @param baseDev 设备引用
     */
    public BaseHisRecdTmGCurveUI(BaseDev baseDev) {
        // baseDev must not be null, because its handle is read first.
        this(baseDev.getHandle());
        mBaseDev = baseDev;
        if (baseDev instanceof TmGHistoryRecordDev) {
            mTmGHisRecdDev = (TmGHistoryRecordDev) baseDev;
        }
    }

    /**
     * 更新设备引用，仅内部调用
     * @return 设备历史记录数据引用是否不为空
     */
    protected boolean updateDevInfo() {
        // A null lookup, or a device of another type, keeps the earlier references.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev != null) {
            mBaseDev = dev;
            if (dev instanceof TmGHistoryRecordDev) {
                mTmGHisRecdDev = (TmGHistoryRecordDev) dev;
            }
        }
        // So the result can still be true from an earlier lookup.
        return mTmGHisRecdDev != null;
    }
}
