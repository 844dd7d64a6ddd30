/*
 * Timer extension for the water valve that adds no extra rows to the timer editor: provideItemData
 * returns null for every timer.
 */
package com.galmevo.mcbwatervalve.impl;

import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.BaseTimerExtraImpl;
import com.galmevo.view.recyview.BaseHolderData;

import java.util.List;

public class McbWaterValveTimerExtraImpl extends BaseTimerExtraImpl {

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer clibTimer) {
        return null;
    }
}
