/*
 * History curve UI for a deleted device, where the only working operations are the two
 * clearHisItems variants. Both call a database helper bound to the device serial number. Every
 * query, count, setting and lookup does nothing and returns false, 0 or null.
 */
package com.galmevo.history.api.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.history.api.BaseHisRecdTmGCurveUI;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.storage.HisRecdCurveDBHelper;

import java.util.List;

/**
 * <p>删除设备的历史记录UI实现类
 *
 * </p>
 */
public class DeleteDevHisRecdTmGCurveUI extends BaseHisRecdTmGCurveUI {

    private HisRecdCurveDBHelper mDBHisHelper = null;

    public DeleteDevHisRecdTmGCurveUI(@NonNull BaseDev device) {
        super(device);
        // Uses mBaseDev, which super(device) must set first; the helper is tied to this one serial
        // number for the object's life.
        mDBHisHelper = new HisRecdCurveDBHelper(mBaseDev.getSn());
    }

    @Override
    public boolean startForceQuery() {
        return false;
    }

    @Override
    public boolean startSingleQuery() {
        return false;
    }

    @Override
    public boolean clearHisItems() {
        return mDBHisHelper.deleteAll();
    }

    @Override
    public boolean clearHisItems(int chl) {
        // Removes only the stored records of the given channel.
        return mDBHisHelper.deleteAll(chl);
    }

    @Override
    public List<ClibTmGHisRecdItem> getAllHisItems() {
        // Returns null, not an empty list, so callers must check for null.
        return null;
    }

    @Override
    public List<ClibTmGHisRecdItem> getAllHisItems(int chl) {
        return null;
    }

    @Override
    public int getUnReadCount() {
        return 0;
    }

    @Override
    public boolean clearUnReadCount() {
        return false;
    }

    @Override
    public boolean setSaveCount(int count) {
        return false;
    }

    @Override
    public boolean setQueryCount(int count) {
        return false;
    }

    @Override
    public ClibTmGHisRecdItem getLastHisItem() {
        return null;
    }

    @Override
    public ClibTmGHisRecdItem getLastHisItem(int chl) {
        return null;
    }

    @Override
    public boolean stopQuery() {
        return false;
    }

}
