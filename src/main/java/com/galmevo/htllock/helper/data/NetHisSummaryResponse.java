/*
 * Holds the cloud reply naming the index range of stored history records.
 */
package com.galmevo.htllock.helper.data;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 网络情况下所有历史记录的摘要信息响应对象
 */
public class NetHisSummaryResponse extends BaseNetHisRecdResponse {
    /** 云端有历史记录的最小序号值 */
    @JSONField(name = "min")
    public int minIndex = 0;

    /** 云端有历史记录的最大序号值 */
    @JSONField(name = "max")
    public int maxIndex = 0;

    /** 判断历史记录摘要信息请求是否成功. */
    public boolean isReqSuccess(long requestedSn){
        // Needs result 0, the echoed sn matching the one sent, and a range that is not inverted:
        // min 5 with max 5 passes as one record, while min 6 with max 5 fails.
        return result == 0 && minIndex <= maxIndex && this.sn == requestedSn;
    }

    @Override
    public String toString() {
        return "NetHisItemResponse{" +
                "sn=" + sn +
                ", ver=" + ver +
                ", result=" + result +
                ", errDesc='" + errDesc + '\'' +
                ", minIndex=" + minIndex +
                ", maxIndex=" + maxIndex +
                '}';
    }
}
