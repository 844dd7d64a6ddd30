package com.galmevo.mcbwuneng.impl;

import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.data.ClibMcbWnTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.BaseTimerExtraImpl;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;

import java.util.ArrayList;
import java.util.List;

public class McbWunengTimerExtraImpl extends BaseTimerExtraImpl {
    // 当前编辑的定时器信息
    private ClibMcbWnTimer mMcbWnTimer = null;

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer timer) {
        List<BaseHolderData> list = new ArrayList<BaseHolderData>();
        // Periodic timers and other timer types get an empty list, so no switch row is shown.
        if (timer instanceof ClibMcbWnTimer && !timer.isPeriod()) {
            // 选择通断
            mMcbWnTimer = (ClibMcbWnTimer)timer;
            SimpleCheckData checkItem = new SimpleCheckData();
            checkItem.setStyle(mItemStyle);
            checkItem.checked = mMcbWnTimer.isOnOff(0);
            checkItem.title = ThemeManager.getString(R.string.cmtm_edit_switch);
            checkItem.checkListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A view that is not a CheckBox counts as unchecked, so the timer is set to
                    // off.
                    boolean checked = (v instanceof CheckBox) && ((CheckBox)v).isChecked();
                    mMcbWnTimer.setOnOff(0, checked);
                }
            };
            list.add(checkItem);
        }
        return list;
    }
}
