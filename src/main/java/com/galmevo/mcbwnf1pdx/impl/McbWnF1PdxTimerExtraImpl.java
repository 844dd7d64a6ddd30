/*
 * Supplies the extra settings rows for a timer editor: a single on/off check row for one-shot
 * on/off timers, and nothing for periodic timers or other timer kinds. The row's listener writes
 * the checked state straight into the stored timer object.
 */
package com.galmevo.mcbwnf1pdx.impl;

import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbwnf1pdx.R;
import com.galmevo.timer.data.ClibOnoffTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.BaseTimerExtraImpl;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;

import java.util.ArrayList;
import java.util.List;

public class McbWnF1PdxTimerExtraImpl extends BaseTimerExtraImpl {
    /**
     * Set by provideItemData and read by the listener at click time, so a click acts on the timer
     * from the most recent call that passed the type check.
     */
    private ClibOnoffTimer mMcbWnF1PdxTimer = null;

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer timer) {
        List<BaseHolderData> stubItemData = new ArrayList<>();
        // An empty list is returned rather than null, so callers can iterate the result either
        // way.
        if (!(timer instanceof ClibOnoffTimer) || timer.isPeriod()) {
            // 仅非循环的开关定时提供开关设置
            return stubItemData;
        }
        mMcbWnF1PdxTimer = (ClibOnoffTimer) timer;

        SimpleCheckData checkData = new SimpleCheckData();
        checkData.setStyle(mItemStyle);
        checkData.checked = mMcbWnF1PdxTimer.isOpen();
        checkData.title = ThemeManager.getString(R.string.cmtm_edit_switch);
        checkData.checkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isOpen = false;
                // A click from a view that is not a CheckBox leaves isOpen false, so the timer is
                // switched off.
                if (v instanceof CheckBox) {
                    isOpen = ((CheckBox) v).isChecked();
                }
                mMcbWnF1PdxTimer.setOnOff(isOpen);
            }
        };
        stubItemData.add(checkData);

        return stubItemData;
    }
}
