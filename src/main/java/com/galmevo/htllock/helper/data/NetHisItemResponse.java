/*
 * Holds a cloud history-item download reply on top of the inherited header fields. It counts as
 * usable only when the header reports success for the matching request and at least one item is
 * present.
 */
package com.galmevo.htllock.helper.data;

import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * 从云端下载的历史记录的响应对象.
 */
public class NetHisItemResponse extends BaseNetHisRecdResponse {
    /** 历史记录列表. */
    public List<NetHisRecdItem> items;

    public boolean isReqSuccess(long requestedSn){
        return result == 0 && this.sn == requestedSn&& !SysUtils.Arrays.isEmpty(this.items);
    }

    @Override
    public String toString() {
        return "NetHisItemResponse{" +
                "sn=" + sn +
                ", ver=" + ver +
                ", result=" + result +
                ", errDesc='" + errDesc + '\'' +
                ", items=" + items +
                '}';
    }

}
