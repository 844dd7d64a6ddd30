/*
 * Shows and edits a time-period setting of a linkage rule item, held as an integer list. The list
 * holds start and end times, and for the repeating style a weekday value in the third slot.
 * setViewValue renders "start-end" and the weekdays when the item is checked, and routes clicks to
 * onClickItem. onClickItem shows a toast when mutex_state is 1. Otherwise it launches
 * SetTimeActivity for a result with the current list and a style taken from the config's ui_type,
 * then hands the item to the callback's doSome.
 */
package com.galmevo.linkagecustom.uis.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ixnezo.customview.CallBackInterface;
import com.ixnezo.customview.TimerView;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.uis.uiTypes.SetTimeActivity;

import java.util.ArrayList;

public class CustomLnkgTimerPeriodView extends TimerView{

    public CustomLnkgTimerPeriodView(LayoutInflater inflater) {
        super(inflater);
    }
    
    @Override
    public void onClickItem(LnkgCustomRuleConfigItemExport msg, CallBackInterface callBack) {
        if ((msg == null) || (msg.config_name == null))  return;
        
        if (msg.config_name.mutex_state == 1) {// 设置了互斥
            AlertToast.showAlert(mContext,
                    mContext.getString(R.string.linkage_tip_mutex_config)
                            .replace("@", msg.config_name.mutex_config_name));
        } else {// 未设置互斥
            // A mutex_state of 2 reorders the config item before editing; other states that are
            // not 1 skip this step.
            if (msg.config_name.mutex_state == 2) {
                msg.modifyConfigItemOrder();
            }

            //定时一般把第三位作为星期进行设置
            ArrayList<Integer> objVal = msg.getArraySetValue();
            if (objVal != null) {
                Activity curActivity;
                if (mContext instanceof Activity) {
                    curActivity = (Activity) mContext;
                } else {
                    curActivity = ActivityManagement.getInstance().getLastActivity();
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(curActivity, SetTimeActivity.class);
                // Style 1 is sent for VIEW_TYPE_TIMER_PERIOD and style 2 for
                // VIEW_TYPE_TIMER_PERIOD_NOREAPT; any other ui_type puts no "key.style" into the
                // bundle.
                if (msg.config_name.ui_type == ViewType.VIEW_TYPE_TIMER_PERIOD.ordinal()) {
                    bundle.putInt("key.style", 1);
                } else if(msg.config_name.ui_type == ViewType.VIEW_TYPE_TIMER_PERIOD_NOREAPT.ordinal()) {
                    bundle.putInt("key.style", 2);
                }
                bundle.putIntegerArrayList("key.arr", objVal);
                intent.putExtras(bundle);
                // The edited list comes back as the activity result for request code 10001,
                // handled outside this view. doSome runs right after the launch, before any result
                // exists.
                curActivity.startActivityForResult(intent, 10001);
                
                if (callBack != null) {
                    callBack.doSome(msg);
                }
            }
        }
    }
    
   
    @Override
    public void setViewValue(Object obj, Context ctx, final CallBackInterface callBack) {
        super.setViewValue(obj, ctx, callBack);
        final LnkgCustomRuleConfigItemExport msg = (LnkgCustomRuleConfigItemExport) obj;

        if ((msg == null) || (msg.config_name == null))  return;

        if (msg.checked) {
            ArrayList<Integer> objVal = msg.getArraySetValue();
            // At least two values are needed for the "start-end" text; a shorter list leaves both
            // descriptions as they were.
            if ((objVal != null) && (objVal.size() > 1)) {
                settxvDesc1(TimeUtils.formatTime(objVal.get(0)) + "-"
                        + TimeUtils.formatTime(objVal.get(1)));
                // Weekdays show only for the repeating type with a third value, and the no-repeat
                // type clears the second line with null. A repeating list of exactly two values
                // leaves the second line unchanged.
                if ((msg.config_name.ui_type == ViewType.VIEW_TYPE_TIMER_PERIOD.ordinal())
                        && (objVal.size() > 2)) {
                    settxvDesc2(TimeUtils.getWeek(objVal.get(2), ctx));
                } else if (msg.config_name.ui_type == ViewType.VIEW_TYPE_TIMER_PERIOD_NOREAPT
                                .ordinal()) {
                    settxvDesc2(null);
                }
            }
        } else {
            // An unchecked item clears both description lines.
            settxvDesc1("");
            settxvDesc2("");
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onClickItem(msg, callBack);
            }
        });
    }

}
