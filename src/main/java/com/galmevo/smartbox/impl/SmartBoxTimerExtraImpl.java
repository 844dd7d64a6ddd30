/*
 * Edits the action of a smart box timer stored in mOnOffStat, whose low bits give each line's
 * target state and whose bits from 16 up flag lines the timer leaves unchanged. provideItemData
 * must run before either click path, since it captures the timer, builds the line mask and wires a
 * line picker and an on/off check back to this object. Picking lines rewrites the flags, toggling
 * the check flips onoff, and both then recompute the target bits through updateStat.
 */
package com.galmevo.smartbox.impl;

import android.view.View;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.smartbox.R;
import com.galmevo.smartbox.data.ClibSmartBoxTimer;
import com.galmevo.smartbox.ui.SmartboxTimerAttacher;
import com.galmevo.smartbox.ui.data.TimerOnOffStatData;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.BaseTimerExtraImpl;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;

import java.util.ArrayList;
import java.util.List;

public class SmartBoxTimerExtraImpl extends BaseTimerExtraImpl implements View.OnClickListener,
        SmartboxTimerAttacher.SmartboxItemClickListener{
    private ClibSmartBoxTimer mSmartBoxTimer;
    private int mAllStat;
    private boolean onoff;

    @Override
    public void itemClick(int onoffstat) {
        // 未选中的路在高16位标记为无变化
        mSmartBoxTimer.mOnOffStat = onoffstat | (~onoffstat & 0x7fff) << 16;
        updateStat();
    }

    @Override
    public void onClick(View view) {
        onoff = !onoff;
        updateStat();
    }

    /**
     * 更新开关状态
     */
    private void updateStat() {
        if (onoff) {
            // 保留无变化标志，未标记无变化的路设为开
            int onstat = (mSmartBoxTimer.mOnOffStat & 0x7fff0000);
            int offstat = (~mSmartBoxTimer.mOnOffStat >> 16) & mAllStat;
            mSmartBoxTimer.mOnOffStat = (offstat | onstat);
        } else {
            // 保留无变化标志，所有路设为关
            mSmartBoxTimer.mOnOffStat = (mSmartBoxTimer.mOnOffStat & 0x7fff0000);
        }
    }


    @Override
    public List<BaseHolderData> provideItemData(ClibTimer clibTimer) {
        List<BaseHolderData> list = new ArrayList<>();
        if (clibTimer instanceof ClibSmartBoxTimer) {
            mSmartBoxTimer = (ClibSmartBoxTimer) clibTimer;
            // 生成所有路的掩码
            for (int i = 0; i < mSmartBoxTimer.mLineNum; i++) {
                // Three lines give mask 0x7.
                mAllStat |= (1 << i);
            }

            if (mSmartBoxTimer.mLineNum > 1) {
                    TimerOnOffStatData timerOnOffStatData = new TimerOnOffStatData();
                    timerOnOffStatData.isStyleWhite = true;
                    timerOnOffStatData.mItemClickListener = this;
                    timerOnOffStatData.mLineNum = mSmartBoxTimer.mLineNum;
                    timerOnOffStatData.mOnoffStat = ~mSmartBoxTimer.mOnOffStat >> 16 & mAllStat;
                list.add(timerOnOffStatData);
            }

            SimpleCheckData checkData = new SimpleCheckData();
            checkData.title = ThemeManager.getString(R.string.sbox_timer_onoff);
            checkData.checkListener = this;
            // Checked when any line's target bit is set.
            onoff = ((mSmartBoxTimer.mOnOffStat & mAllStat) != 0);
            checkData.checked = onoff;
            list.add(checkData);
        }
        return list;
    }
}
