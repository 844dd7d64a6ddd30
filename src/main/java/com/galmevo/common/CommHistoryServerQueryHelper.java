/*
 * Wraps a CommHistoryQueryHelper for one device handle and picks out the saved history items of a
 * fixed hcType. Querying, pulling results from the SDK, saving and page visibility pass straight
 * through; getAllHistoriesByType builds a new filtered and sorted list, and filterInvalidTimeData
 * prunes a caller's list in place by timestamp range. The phone-user flag is read from Config
 * once, at construction.
 */
package com.galmevo.common;

import android.content.Context;

import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.utils.Config;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 子设备的历史曲线数据：经{@link CommHistoryQueryHelper}查询并保存子设备的历史报文，
 * 按曲线报文类型(hcType)取出其中的曲线数据
 */
public class CommHistoryServerQueryHelper {
    private final CommHistoryQueryHelper mQueryHelper;
    private final byte mHcType;

    /**
     * @throws InvalidObjectException 找不到该子设备
     */
    public CommHistoryServerQueryHelper(Context context, int handle, byte hcType) throws InvalidObjectException {
        mHcType = hcType;
        // mHcType is set before the wrapped helper is built, and the phone-user flag is fixed from
        // this point on.
        mQueryHelper = new CommHistoryQueryHelper(context, handle, Config.getInstance().getAirPlugIsPhoneUser());
    }

    public void setMaxSaveCount(int count) {
        mQueryHelper.setMaxSaveCount(count);
    }

    /**
     * 查询最新的历史报文
     *
     * @param force 为true时(摘要有变化)即使正在显示页面也立即查询
     */
    public void queryNewestHistoryItem(byte hcType, boolean force) {
        // Without force, only a type equal to this helper's hcType starts a query; other types are
        // ignored.
        if (force || hcType == mHcType) {
            mQueryHelper.startQueryHistory();
        }
    }

    /** 从SDK取回查询到的报文 */
    public boolean obtainHisFromSDK() {
        return mQueryHelper.obtainHisFromSDK();
    }

    public boolean saveAllHistories() {
        return mQueryHelper.saveAllHistories();
    }

    /**
     * @param inPage 是否在历史页面中
     */
    public void gotoHistoryPage(boolean inPage) {
        // The wrapped helper tracks leaving the page rather than being in it, hence the negation.
        mQueryHelper.setLeaveHistoryPage(!inPage);
    }

    /**
     * 某类型的全部曲线报文
     *
     * @param ascending true按时间从旧到新，false从新到旧
     */
    public List<RfCommHistoryItem> getAllHistoriesByType(byte hcType, boolean ascending) {
        List<RfCommHistoryItem> result = new ArrayList<>();
        List<RfCommHistoryItem> all = mQueryHelper.getAllHistories();
        if (all != null) {
            for (RfCommHistoryItem item : all) {
                // HC_TYPE_All matches every type, and null entries are skipped.
                if (item != null && (hcType == RfCommHistoryItem.HC_TYPE_All || item.type == hcType)) {
                    result.add(item);
                }
            }
        }
        // Collections.sort uses RfCommHistoryItem's own compareTo, and the descending order is
        // simply that result reversed.
        Collections.sort(result);
        if (!ascending) {
            Collections.reverse(result);
        }
        return result;
    }

    /** 去掉时间不合理(早于2000年或晚于现在)的报文 */
    public void filterInvalidTimeData(List<RfCommHistoryItem> list) {
        // The current time in epoch seconds, the unit in which timestamp is compared below.
        int now = (int) (System.currentTimeMillis() / 1000);
        Iterator<RfCommHistoryItem> it = list.iterator();
        while (it.hasNext()) {
            RfCommHistoryItem item = it.next();
            // Both bounds are inclusive, so items exactly at MIN_TIME_STAMP or now are kept;
            // removal goes through the iterator so the list can be pruned while it is walked.
            if (item.timestamp < CommHistoryQueryHelper.MIN_TIME_STAMP || item.timestamp > now) {
                it.remove();
            }
        }
    }
}
