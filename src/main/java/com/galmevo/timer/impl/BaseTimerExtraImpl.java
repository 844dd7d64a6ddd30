/*
 * Default base for a timer edit page's extension logic. It stores the device handle, binds to the
 * hosting page in initData and drops that page in releaseAll. Subclasses supply provideItemData,
 * and page results are ignored by default.
 */
package com.galmevo.timer.impl;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.ui.CommTimerEditFragment;

/**
 * <i>时间编辑界面</i> 的拓展业务的默认实现
 *
 * @see TimerExtraInterface
 */
public abstract class BaseTimerExtraImpl implements TimerExtraInterface {
    protected int mHandle = 0;
    protected byte mItemStyle = 1;

    protected BaseFragment mBaseFragment = null;

    @Override
    public void setHandle(int handle) {
        this.mHandle = handle;
    }

    @Override
    public boolean initData(@NonNull BaseFragment page) {
        this.mBaseFragment = page;
        if (page instanceof CommTimerEditFragment) {
            // Only a CommTimerEditFragment host supplies a style; any other page keeps the
            // previous value, which starts at 1.
            mItemStyle = ((CommTimerEditFragment) page).getStyle();
        }
        return true;
    }

    @Override
    public boolean releaseAll() {
        this.mBaseFragment = null;
        return true;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {}
}
