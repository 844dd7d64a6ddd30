/*
 * Shows and edits a single-time setting of a linkage rule item, held as an integer list whose
 * first value is a time and whose second is a weekday value. setViewValue renders both values when
 * the item is checked and routes clicks to onClickItem. onClickItem shows a toast when mutex_state
 * is 1. Otherwise it launches SetTimeActivity for a result with the current list and style 0, then
 * passes the item to the callback's doSome.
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

public class CustomLnkgTimerView extends TimerView{

    public CustomLnkgTimerView(LayoutInflater inflater) {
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
            // A mutex_state of 2 reorders the config item before the editor opens.
            if (msg.config_name.mutex_state == 2) {
                msg.modifyConfigItemOrder();
            }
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
                // This picker sends style 0, while the period view sends 1 or 2 depending on
                // ui_type.
                bundle.putInt("key.style", 0);
                bundle.putIntegerArrayList("key.arr", objVal);
                intent.putExtras(bundle);
                // The result for request code 10001 is handled outside this view; doSome runs
                // immediately after the launch, before any result exists.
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
            // Both description lines need at least two values; a shorter list leaves the previous
            // text in place.
            if ((objVal != null) && (objVal.size() > 1)) {
                settxvDesc1(TimeUtils.formatTime(objVal.get(0)));
                settxvDesc2(TimeUtils.getWeek(objVal.get(1), ctx));
            }
        }else {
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
