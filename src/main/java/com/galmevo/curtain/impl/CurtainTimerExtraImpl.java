/*
 * Builds the single progress slider shown when a curtain timer is edited; any other timer type
 * gets an empty list. The slider starts at the timer's percent rounded by getRoundTenPercent. Each
 * drag writes the same rounding back into the timer held in mCurtainTimer and redraws the row.
 */
package com.galmevo.curtain.impl;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.curtain.CurtainDevUtils;
import com.galmevo.curtain.R;
import com.galmevo.curtain.data.ClibCurtainTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.BaseTimerExtraImpl;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleProgressData;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description : 窗帽定时器扩展界面实现</p>
 */

public class CurtainTimerExtraImpl extends BaseTimerExtraImpl {
    private static final int PERCENT_MIN = 0;
    private static final int PERCENT_MAX = 100;
    private ClibCurtainTimer mCurtainTimer;

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer timer) {
        List<BaseHolderData> datas = new ArrayList<>();
        if (timer instanceof ClibCurtainTimer) {
            // The listener below reads this field rather than a local copy. A later call with
            // another curtain timer therefore makes earlier sliders write into the newer timer.
            mCurtainTimer = (ClibCurtainTimer) timer;
            // 展示对应的进度数据
            int value = CurtainDevUtils.getRoundTenPercent(mCurtainTimer.mPercent);
            SimpleProgressData progressData = new SimpleProgressData();
            progressData.setStyle(mItemStyle);
            progressData.title = ThemeManager.getString(R.string.crtn_timer_edit_progress);
            progressData.minValue = PERCENT_MIN;
            progressData.maxValue = PERCENT_MAX;
            // The shown value and its text both use the rounded figure, so the label matches the
            // slider position.
            progressData.value = value;
            progressData.valueDesc = value + "%";

            progressData.mProgressListener = new SimpleProgressData.OnProgressListener() {
                @Override
                public void onProgress(SimpleProgressData data, int target) {
                    // A drag target is rounded the same way as the initial value before it is
                    // stored. Storing it as a byte is lossless because the slider range is 0 to
                    // 100.
                    int value = CurtainDevUtils.getRoundTenPercent(target);
                    mCurtainTimer.setPercent((byte) value);
                    data.value = value;
                    data.valueDesc = value + "%";
                    data.notifyDataChanged();
                }
            };
            datas.add(progressData);
        }
        return datas;
    }
}
