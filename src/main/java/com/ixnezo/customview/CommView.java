/*
 * Base for configuration list rows. Each subclass inflates its own layout and assigns these shared
 * widgets, and setViewValue binds one LnkgCustomRuleConfigItemExport to them. Binding sets the
 * title colour from the mutex state, draws the left checkbox and installs a click handler. That
 * handler unchecks a checked item in place or hands an unchecked one to onClickItem. The callback
 * lets a row ask its host to redraw after the data changes.
 */
package com.ixnezo.customview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;

public abstract class CommView{
    public View itemRoot;
    /**
     * These widgets stay null unless the subclass layout provides them, so every setter checks for
     * null before use.
     */
    protected TextView txvTitle;
    protected ImageView imvDown;
    protected View viewBottom;
    protected Context mContext;

    public ImageView imgCheckbox;
    public ImageView imgIndent;


    public void setViewValue(Object data, Context context, final CallBackInterface callBack){
        mContext = context;
        // The cast throws ClassCastException for any other data type; null data or a missing
        // config_name ends binding with nothing changed.
        final LnkgCustomRuleConfigItemExport export = (LnkgCustomRuleConfigItemExport)data;
        if(export == null || export.config_name == null) return;

        int mutexLabColor = context.getResources().getColor(R.color.black_85);
        int mutexNameColor = context.getResources().getColor(R.color.black_40);
        // A mutex_state of 1 draws the title in black_40; any other value draws it in black_85.
        setCommViewTitle(export.config_name.title, export.config_name.mutex_state == 1 ? mutexNameColor : mutexLabColor);

        //控制左侧勾选框
        setLeftCheckBox(export.checked);
        // Must run after setLeftCheckBox: for a prime config it swaps the image to the disabled
        // drawable and attaches no listener, so the item cannot be toggled here.
        setOnCheckBoxClickListener(((LnkgCustomRuleConfigItemExport) data).isPrimeConfig, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(export != null){
                    // Unchecking happens here on the shared export object, then its order is
                    // updated and the host is asked to refresh; checking is left to the subclass.
                    if(export.checked){
                        export.checked = false;
                        export.modifyConfigItemOrder();
                        if(callBack != null) callBack.doRefreshUI();
                    }else {
                        onClickItem(export, callBack);
                    }
                }
            }
        });
    }

    /**
     * 点击未勾选的项时调用，由子类实现
     * */
    public void onClickItem(LnkgCustomRuleConfigItemExport data, CallBackInterface callBack){}

    public void setCommViewTitle(String title, int color) {
        if(txvTitle != null){
            if(TextUtils.isEmpty(title)){
                txvTitle.setText("");
            }else {
                txvTitle.setText(title);
            }
            txvTitle.setTextColor(color);
        }
    }

    /**
     * Any value other than VISIBLE, INVISIBLE included, collapses the arrow to GONE.
     */
    public void setImvIsShow(int Visibility){
        if(imvDown != null){
            if(Visibility == View.VISIBLE){
                imvDown.setVisibility(View.VISIBLE);
            }else {
                imvDown.setVisibility(View.GONE);
            }
        }
    }

    public void setBottomIsShow(boolean isShow){
        if(viewBottom != null){
            if(isShow){
                viewBottom.setVisibility(View.VISIBLE);
            }else {
                viewBottom.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both states keep the image visible; only the drawable changes.
     */
    public void setLeftCheckBox(boolean isCheck){
        if(imgCheckbox != null){
            if(isCheck){
                imgCheckbox.setImageResource(R.drawable.check_ok);
                imgCheckbox.setVisibility(View.VISIBLE);
            }else {
                imgCheckbox.setImageResource(R.drawable.check_no);
                imgCheckbox.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setOnCheckBoxClickListener(boolean isPrime, View.OnClickListener listener){
        if(listener != null){
            if(imgCheckbox != null){
                if(isPrime){
                    imgCheckbox.setImageResource(R.drawable.check_disable);
                }else {
                    imgCheckbox.setOnClickListener(listener);
                    if(imgIndent != null) imgIndent.setOnClickListener(listener);

                    //设置text点击事件
                    if(txvTitle != null){
                        txvTitle.setOnClickListener(listener);
                    }
                }
            }
        }
    }

    public void setViewExtValue(Bundle value){}

    public void setViewIndentSplit(boolean isIndent, int position){}


}
