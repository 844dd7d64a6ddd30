/*
 * Shows and edits a two-axis angle setting of a linkage rule item, held as a horizontal and a
 * vertical value in an integer list. setViewValue stores the bound item in export, renders both
 * angles with direction words and wires clicks to onClickItem. setViewExtValue picks a device
 * handle from serial numbers passed in a Bundle. Unless mutex_state is 1, onClickItem launches
 * VideoPreviewActivity with the item and that handle. The fields export and handle carry state
 * between these calls, so setViewExtValue does nothing until setViewValue has bound an item.
 */
package com.galmevo.linkagecustom.uis.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.customview.CallBackInterface;
import com.ixnezo.customview.TextItemView;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.uiTypes.VideoPreviewActivity;

import java.util.ArrayList;

public class CustomLnkgVideoAngleView extends TextItemView {

    /**
     * handle stays 0 until setViewExtValue finds a matching device, and it is sent to
     * VideoPreviewActivity under "handle".
     */
    private int handle;
    /**
     * export holds the item most recently bound by setViewValue; both the click listener and
     * setViewExtValue read it.
     */
    private LnkgCustomRuleConfigItemExport export;
    public CustomLnkgVideoAngleView(LayoutInflater inflater) {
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
            // A mutex_state of 2 reorders the config item before the preview opens.
            if (msg.config_name.mutex_state == 2) {
                msg.modifyConfigItemOrder();
            }
            Activity curActivity;
            if (mContext instanceof Activity) {
                curActivity = (Activity) mContext;
            } else {
                curActivity = ActivityManagement.getInstance().getLastActivity();
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setClass (curActivity, VideoPreviewActivity.class);
            // The whole item is passed as a Serializable under "serializable_export", together
            // with the current handle.
            bundle.putSerializable("serializable_export", msg);
            bundle.putInt("handle", handle);
            intent.putExtras(bundle);
            curActivity.startActivityForResult(intent, 10001);
            
            if (callBack != null) {
                callBack.doSome(msg);
            }
        }
    }

    @Override
    public void setViewExtValue(Bundle onStartParam) {
        if(onStartParam != null && export != null){
            // "key.arr" is read as a list of serial numbers, and UserManager resolves each one to
            // a Slave. The handle is taken from any Slave whose dev_type is 55 or 3. With several
            // matches the last one wins, and no match leaves the earlier handle in place.
            ArrayList<Long> objVal = (ArrayList<Long> )onStartParam.getSerializable("key.arr");
            if(!LnkgCustomUtils.isEmpty(objVal)){
                for(Long sn : objVal){
                    Slave tmpObj =  (Slave) UserManager.getObjBySn(sn, false);
                    if(tmpObj != null && (tmpObj.dev_type == 55 || tmpObj.dev_type == 3)){
                        handle = tmpObj.handle;
                    }
                }
            }
        }
    }
    
    @Override
    public void setViewValue(Object obj, Context ctx, final CallBackInterface callBack) {
        super.setViewValue(obj, ctx, callBack);
        export = (LnkgCustomRuleConfigItemExport) obj;

        if ((export == null) || (export.config_name == null))  return;

        if (export.checked) {
            ArrayList<Integer> objVal = export.getArraySetValue();
            if ((objVal != null) && (objVal.size() > 1)) {
                // A negative first value reads as left, and zero or positive as right, followed by
                // the magnitude: -30 shows as left 30.
                String horizontalDir = objVal.get(0)<0?ctx.getString(R.string.eq_tv_left):ctx.getString(R.string.eq_tv_right);
                String horizontalDegree =  horizontalDir+Math.abs(objVal.get(0));
                setTxvValue2(ctx.getString(R.string.video_preview_horizontal_angle,horizontalDegree));

                // The vertical test is the opposite way round: a positive value reads as up and
                // zero or negative as down. So a vertical 0 shows as down 0, while a horizontal 0
                // shows as right 0.
                String verticalDir = objVal.get(1)>0?ctx.getString(R.string.eq_tv_up):ctx.getString(R.string.eq_tv_down);
                String verticalDegree =  verticalDir+Math.abs(objVal.get(1));
                // The vertical text goes into the first value field and the horizontal text into
                // the second.
                setTxvValue1(ctx.getString(R.string.video_preview_horizontal_angle,verticalDegree));
            }
        } else {
            // An unchecked item clears both value fields.
            setTxvValue1("");
            setTxvValue2("");
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The listener reads the export field rather than a captured local, so it acts on
                // whatever item was bound most recently.
                onClickItem(export, callBack);
            }
        });
    }
}
