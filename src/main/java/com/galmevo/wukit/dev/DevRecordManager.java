/*
 * Holds the latest DevAppliTypeData per device SN under the instance lock and reports whether a
 * push changed anything. A single pushed entry whose master SN differs from its own SN is stored
 * alone; otherwise the list is taken as one master's group, each entry is stored when new or its
 * bit data changed, and stored entries of that master missing from the list are dropped.
 * DevRecordData reads a copy through getRecorderData.
 */
package com.galmevo.wukit.dev;

import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;

import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录数据
 */
class DevRecordManager {
    private LongSparseArray<DevAppliTypeData> mData = new LongSparseArray<>();

    /**
     * 更新单个设备
     */
    private boolean updateSingleSlave(@NonNull DevAppliTypeData data) {
        Log.Tools.d("recorder single slave update sn" + data.getSn());
        return update(data);
    }

    public synchronized void clear() {
        mData.clear();
    }

    @NonNull
    LongSparseArray<DevAppliTypeData> getRecorderData() {
        // Copies under the lock so readers iterate a container this class no longer changes; the
        // items themselves are not copied.
        LongSparseArray<DevAppliTypeData> result;
        synchronized (this) {
            result = new LongSparseArray<>();
            DevAppliTypeData item;
            for (int i = 0; i < mData.size(); i++) {
                item = mData.valueAt(i);
                result.put(item.getSn(), item);
            }
        }
        return result;
    }

    public synchronized void remove(long sn) {
        mData.remove(sn);
    }

    public synchronized boolean update(DevAppliTypeData data) {
        if (data == null) {
            return false;
        }
        DevAppliTypeData saved = mData.get(data.getSn());
        // Equal bit data counts as no change, so the stored entry is kept and false returned.
        if (saved != null && saved.getBitData().equals(data.getBitData())) {
            return false;
        }
        //  此设备数据变化或者之前没有过
        mData.put(data.getSn(), data);
        return true;
    }

    /**
     * @return 数据是否跟之前的不一致
     */
    public boolean update(@NonNull List<DevAppliTypeData> dataList) {
        synchronized (this) {
            boolean needUpdate = false;
            DevAppliTypeData data = null;
            if (dataList.size() == 1) {
                data = dataList.get(0);
            }
            // A lone slave entry skips group pruning, so the other stored entries of its master
            // stay untouched.
            needUpdate = data != null && data.getMasterSn() != data.getSn();
            if (needUpdate) {
                return updateSingleSlave(data);
            }
            //此推送包含了同组动作设备
            long masterSn = dataList.size() > 0 ? dataList.get(0).getMasterSn() : 0;
            // 推送的数据组合sn
            List<Long> hasData = new ArrayList<>(dataList.size());
            // 当前数据仓库数据组合sn
            List<Long> oldHasData = new ArrayList<>();
            DevAppliTypeData record = null;
            for (DevAppliTypeData devData : dataList) {
                // Non-short-circuit OR, so every entry is stored even after an earlier one already
                // reported a change.
                needUpdate = needUpdate | update(devData);
                hasData.add(devData.getSn());
            }
            for (int i = 0; i < mData.size(); i++) {
                record = mData.get(mData.keyAt(i));
                if (record.getMasterSn() == masterSn) {
                    oldHasData.add(record.getSn());
                }
            }
            //oldHasData是仓库原有相同主设备的动作组合，hasData是新数据已更新的组合列表
            //差集为同组需要删除的动作设备
            for (Long sn : oldHasData) {
                if (!hasData.contains(sn)) {
                    // remove takes the same lock, which a Java monitor lets its holder re-acquire;
                    // removal runs after the scan above, so that scan's indices are not shifted.
                    remove(sn);
                    needUpdate = true;
                }
            }
            return needUpdate;
        }
    }
}
