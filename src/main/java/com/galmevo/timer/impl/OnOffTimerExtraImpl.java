/*
 * Adds an on/off check row to the edit page for single-point on/off timers. It keeps the timer it
 * was given, and when the row is tapped it writes the box's checked state back into that same
 * object, which is the working copy the page later saves.
 */
package com.galmevo.timer.impl;

import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.timer.R;
import com.galmevo.timer.data.ClibOnoffTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;

import java.util.ArrayList;
import java.util.List;

/**
 * 开关类定时的时间编辑界面 <i>拓展业务</i> 的默认实现
 */
public class OnOffTimerExtraImpl extends BaseTimerExtraImpl {

    private ClibOnoffTimer mOnOffTimer = null;

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer timer) {
        List<BaseHolderData> dataSource = new ArrayList<>();

        // Periods and other timer types get an empty list, which makes the page add no separator
        // and no rows.
        if (timer.isPeriod() ||
                !(timer instanceof ClibOnoffTimer)) {
            return dataSource;
        }

        // 定时才有开关状态
        mOnOffTimer = (ClibOnoffTimer) timer;

        SimpleCheckData checkData = new SimpleCheckData();
        checkData.setStyle(mItemStyle);
        checkData.checked = mOnOffTimer.isOpen();
        checkData.title = ThemeManager.getString(R.string.cmtm_edit_switch);
        checkData.checkListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A view that is not a CheckBox counts as unchecked, so the timer is set off.
                boolean checked = view instanceof CheckBox && ((CheckBox) view).isChecked();
                mOnOffTimer.setOnOff(checked);
            }
        };
        dataSource.add(checkData);
        return dataSource;
    }
}
