/*
 * Answers count and SN queries over a snapshot of per-device DevAppliTypeData taken from
 * DevRecordManager at construction, so later manager updates do not change which devices it sees.
 * Each count query builds a Record with a total and the number of devices whose status is true.
 * getAppliTypeData reads only the base flag, while getApplityTypeExtraData and getRecordData take
 * the extra data's status when it is valid.
 */
package com.galmevo.wukit.dev;

import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录数据
 */
public final class DevRecordData {
    /**
     * Keyed by device SN; the container is the copy from getRecorderData, but its DevAppliTypeData
     * items are the same objects the manager holds.
     */
    private LongSparseArray<DevAppliTypeData> mRecordData;

    DevRecordData(@NonNull DevRecordManager recordManager){
        mRecordData = recordManager.getRecorderData();
    }

    /**
     * 处理DevAppliTypeData的数据
     */
    private void doTypeDataRecord(@NonNull Record record, DevAppliTypeData data) {
        // A null entry, as from an SN missing in the snapshot, adds nothing to the status count.
        if (data == null) {
            return;
        }

        boolean status = false;

        // 额外数据有效时使用额外数据的状态, 否则使用基本数据的状态
        if (data.isExtraDataValid()) {
            status = data.getExtraData();
        } else {
            status = data.getData();
        }

        if (status) {
            record.statusNumPlus();
        }
    }

    /**
     * 处理某个DevAppliType的所有设备
     */
    @NonNull
    public Record getAppliTypeData(@NonNull DevAppliType type) {
        // Uses only the base flag; for example three matching devices with two flags set give
        // total 3 and status 2.
        Record record = new Record();

        DevAppliTypeData data = null;

        for (int i = 0; i < mRecordData.size(); i++) {
            data = mRecordData.valueAt(i);
            if (data.getType() == type) {
                record.totalPlus();
                if (data.getData()) {
                    record.statusNumPlus();
                }
            }
        }
        return record;
    }

    /**
     * 取某类实例的所有sn
     */
    @NonNull
    public List<Long> getAppliTypeDevs(@NonNull DevAppliType type) {
        // Order follows the sparse array's ascending SN keys.
        List<Long> sns = new ArrayList<>();
        DevAppliTypeData data = null;
        for (int i = 0; i < mRecordData.size(); i++) {
            data = mRecordData.valueAt(i);
            if (data.getType() == type) {
                sns.add(data.getSn());
            }
        }
        return sns;
    }

    /**
     * 取某类数据
     */
    public Record getApplityTypeExtraData(@NonNull DevAppliType type) {
        Record record = new Record();
        DevAppliTypeData data = null;
        for (int i = 0; i < mRecordData.size(); i++) {
            data = mRecordData.valueAt(i);
            if (data.getType() == type) {
                record.totalPlus();
                doTypeDataRecord(record, data);
            }
        }
        return record;
    }

    /**
     * 获取某个组合设备的数据，如果组合设备为空直接返回{totalNum=0,statusNum=0}
     */
    @NonNull
    public Record getRecordData(List<Long> groupSn) {
        Record record = new Record();
        if (groupSn == null || groupSn.size() == 0) {
            return record;
        }
        //总数是组合的总数
        record.mTotalNum = groupSn.size();
        DevAppliTypeData data = null;
        // The total stays the list size even when some SNs are absent: for {10, 11, 12} with 12
        // missing and only 10 on, the result is total 3, status 1.
        for (Long sn : groupSn) {
            data = mRecordData.get(sn);
            doTypeDataRecord(record, data);
        }
        return record;
    }

    public boolean hasNoneData() {
        return mRecordData.size() == 0;
    }

    /**
     * Record数据记录类
     */
    public static class Record {
        int mTotalNum;
        int mStatusNum;

        /**
         * 总数
         */
        public int getTotalNum() {
            return mTotalNum;
        }

        /**
         * 状态为true的总数
         */
        public int getStatusNum() {
            return mStatusNum;
        }

        void totalPlus() {
            mTotalNum++;
        }

        /**
         * status为true:plus1
         */
        void statusNumPlus() {
            mStatusNum++;
        }

    }

}
