/*
 * Adapts a BaseHisRecdUI of Mcb items to the curve UI interface. Query control, clearing, unread
 * counts and count settings go straight to the wrapped UI. Reads convert each Mcb item into a
 * ClibTmGHisRecdItem through that class's constructor. Channel arguments are ignored: the channel
 * reads fall back to the versions without a channel, and the channel clear returns false without
 * doing anything.
 */
package com.galmevo.history.api.impl;

import android.support.annotation.NonNull;

import com.galmevo.history.api.BaseHisRecdTmGCurveUI;
import com.galmevo.history.api.BaseHisRecdUI;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>将 {@link BaseHisRecdUI} 的历史记录转换为 {@link BaseHisRecdTmGCurveUI} 接口的辅助类，达到统一数据接口的目的。
 * 注意：该类不是 {@link BaseHisRecdUI}的子类。</p>
 */
public class MulSensorHisRecdUIImpl extends BaseHisRecdTmGCurveUI {
    /**
     * Wrapped source of every history operation; set once in the constructor.
     */
    private BaseHisRecdUI<ClibMcbHisRecdItem> mMcbHisRecdUI;


    public MulSensorHisRecdUIImpl(@NonNull BaseHisRecdUI<ClibMcbHisRecdItem> ui) {
        // The base is built with 0 rather than a device handle; real device work goes through the
        // wrapped UI.
        super(0);
        mMcbHisRecdUI = ui;
    }

    @Override
    public boolean startForceQuery() {
        return mMcbHisRecdUI.startForceQuery();
    }

    @Override
    public boolean startSingleQuery() {
        return mMcbHisRecdUI.startSingleQuery();
    }

    @Override
    public boolean clearHisItems() {
        return mMcbHisRecdUI.clearHisItems();
    }

    @Override
    public boolean clearHisItems(int chl) {
        // Clearing by channel does nothing here and always returns false.
        return false;
    }

    @Override
    public List<ClibTmGHisRecdItem> getAllHisItems() {
        // A new list is built on each call and is never null; it stays empty when the wrapped list
        // is reported empty.
        List<ClibTmGHisRecdItem> itemList = new LinkedList<>();
        List<ClibMcbHisRecdItem> mcbItemList = mMcbHisRecdUI.getAllHisItems();
        if (!SysUtils.Arrays.isEmpty(mcbItemList)) {
            for (ClibMcbHisRecdItem mcbItem : mcbItemList) {
                // Each converted item is a new object, so changes to it do not reach the wrapped
                // UI's items.
                itemList.add(new ClibTmGHisRecdItem(mcbItem));
            }
        }
        return itemList;
    }

    @Override
    public List<ClibTmGHisRecdItem> getAllHisItems(int chl) {
        // The channel is ignored and all items are returned.
        return getAllHisItems();
    }

    @Override
    public int getUnReadCount() {
        return mMcbHisRecdUI.getUnReadCount();
    }

    @Override
    public boolean clearUnReadCount() {
        return mMcbHisRecdUI.clearUnReadCount();
    }

    @Override
    public boolean setSaveCount(int count) {
        return mMcbHisRecdUI.setSaveCount(count);
    }

    @Override
    public boolean setQueryCount(int count) {
        return mMcbHisRecdUI.setQueryCount(count);
    }

    @Override
    public ClibTmGHisRecdItem getLastHisItem() {
        ClibMcbHisRecdItem mcbItem = mMcbHisRecdUI.getLastHisItem();
        // A null from the wrapped UI is passed through as null instead of being converted.
        return mcbItem == null ? null : new ClibTmGHisRecdItem(mcbItem);
    }

    @Override
    public ClibTmGHisRecdItem getLastHisItem(int chl) {
        // The channel is ignored; this is the same as getLastHisItem().
        return getLastHisItem();
    }

    @Override
    public boolean stopQuery() {
        return mMcbHisRecdUI.stopQuery();
    }
}
