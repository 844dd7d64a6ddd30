/*
 * Adds a line-selection row to timer editing for switch-panel timers and keeps the timer's on/off
 * mask in step with the line-chooser page. provideItemData stores the timer in mSwitchTimer and
 * builds one row whose text comes from getSwitchDesc. A click opens the chooser with the line
 * count and current mask, and onFragmentResult writes the returned mask back into the same timer.
 * releaseAll clears the stored timer.
 */
package com.galmevo.switchpanel.impl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.data.ClibSwitchTimer;
import com.galmevo.switchpanel.ui.SwitchPanelChoseLineFragment;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.BaseTimerExtraImpl;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 开关面板-定时器扩展功能
 */
public class SwitchPanelTimerExtraImpl extends BaseTimerExtraImpl
        implements IItemClickListener<BaseHolderData> {
    /**
     * Shared by provideItemData, onItemClick and onFragmentResult; null before the first switch
     * timer arrives and after releaseAll.
     */
    private ClibSwitchTimer mSwitchTimer = null;

    /**
     * Request code given to the chooser page and matched again in onFragmentResult.
     */
    private static final int REQUEST_SWITCH = 0x21;

    /**
     * Intent extra keys; only KEY_GROUP_STATUS is read in this class.
     */
    public static final String KEY_GROUP_NUM = "mcf.k.g.n";
    public static final String KEY_GROUP_STATUS = "mcf.k.g.s";

    /**
     * 获取开关描述
     *
     * @param lineNum   回路数
     * @param onOffStat 回路数打开或关闭状态
     * @return 开关描述
     */
    public static String getSwitchDesc(int lineNum, int onOffStat) {
        // 回路数上线相同或者小于回路数的回路组合
        String onLine = "";
        String offLine = "";
        // 记录，以确定是否所有回路都已打开或已关闭
        int countOn = 0;
        int countOff = 0;

        // In the mask, bit i means line i+1 is on, and bit 16+i marks that line to be skipped.
        // Example: lineNum 3, mask 5 (binary 101) gives "1、3" plus the open word, then a space,
        // then "2" plus the close word.
        for (int i = 0; i < lineNum; i++) {
            // 无意义，忽略
            if ((onOffStat & (0x10000 << i)) != 0) {
                // Skipped lines count as neither on nor off, so a mask with any skipped line never
                // takes the all-open or all-closed branch.
                continue;
            }

            if ((onOffStat & (1 << i)) > 0) {
                countOn++;
                if (onLine.isEmpty()) {
                    onLine = String.valueOf(i + 1);
                } else {
                    onLine = onLine + "、" + String.valueOf(i + 1);
                }
            } else {
                countOff++;
                if (offLine.isEmpty()) {
                    offLine = String.valueOf(i + 1);
                } else {
                    offLine = offLine + "、" + String.valueOf(i + 1);
                }
            }
        }

        // 全关
        if (countOff >= lineNum) {
            // Also reached when lineNum is 0, since 0 >= 0 holds.
            return ThemeManager.getString(R.string.swpn_dhx_all_close);
        }
        // 全开
        else if (countOn >= lineNum) {
            return ThemeManager.getString(R.string.swpn_dhx_all_open);
        } else {
            String desc = "";
            if (countOn > 0) {
                desc = onLine + ThemeManager.getString(R.string.swpn_dhx_open);
            }

            if (countOff > 0) {
                if (!desc.isEmpty()) {
                    desc = desc + " ";
                }
                desc = desc + offLine + ThemeManager.getString(R.string.swpn_dhx_close);
            }
            return desc;
        }
    }

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer baseTimer) {
        // For any other timer type the result is null and the stored timer is left unchanged.
        if (baseTimer instanceof ClibSwitchTimer){
            mSwitchTimer = (ClibSwitchTimer) baseTimer;
            // 提供需要显示的item数据
            List<BaseHolderData> newItems = new ArrayList<>();
            // 开关
            SimpleNextData item = new SimpleNextData();
            item.title = ThemeManager.getString(R.string.swpn_timer_choise_lines);
            item.rightDesc = getSwitchDesc(mSwitchTimer.getLineNum(), mSwitchTimer.getTimerOnOff());
            item.extraObj = null;
            // Clicks arrive at this object's onItemClick.
            item.mItemClickListener = this;
            newItems.add(item);
            return newItems;
        }

        return null;
    }

    @Override
    public void onItemClick(View view, BaseHolderData clickedItem) {
        SwitchPanelChoseLineFragment.showThisPage(mBaseFragment,
                REQUEST_SWITCH, mSwitchTimer.getLineNum(), mSwitchTimer.getTimerOnOff());
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_SWITCH:
                // A cancelled result or missing data leaves the timer untouched; an OK result
                // without the extra sets the mask to 0, i.e. every line off.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (mSwitchTimer != null){
                        mSwitchTimer.setTimerOnOff(data.getIntExtra(KEY_GROUP_STATUS, 0));
                    }
                }
                break;
        }
    }

    @Override
    public boolean releaseAll() {
        mSwitchTimer = null;
        return super.releaseAll();
    }
}
