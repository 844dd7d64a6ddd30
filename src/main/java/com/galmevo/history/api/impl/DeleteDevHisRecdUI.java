/*
 * Generic history UI for a deleted device. Both query starts return false without sending any
 * request, while stopQuery keeps the base class behavior.
 */
package com.galmevo.history.api.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.history.api.BaseHisRecdUI;

/**
 * <p>删除设备的历史记录UI实现类
 *
 * </p>
 */
public class DeleteDevHisRecdUI<T extends BaseHisRecdItem> extends BaseHisRecdUI<T> {


    public DeleteDevHisRecdUI(@NonNull BaseDev device) {
        super(device);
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
    public boolean stopQuery() {
        // Delegating keeps the base stop logic, so a query started earlier can still be ended.
        return super.stopQuery();
    }
}
