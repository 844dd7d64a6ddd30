/*
 * Shows a DHX mutex configuration item as a tappable row whose text describes the current setting
 * for the selected devices. Binding runs in two steps. setViewHolder stores the export and context
 * and installs the click handler, then setViewExtValue reads the selected serials and path count
 * from a Bundle, caches the first setValue entry and fills in the description. The click handler
 * sends those cached fields to CustomLinkageDhxConfigActivity, so what it sends depends on
 * setViewExtValue having run after the latest bind.
 */
package com.galmevo.linkage.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.utils.ActivityManagement;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.uiTypes.CustomLinkageDhxConfigActivity;

import java.util.ArrayList;

public class ViewHolderDhx extends CommViewHolder {
    private Context ctx;
    /**
     * Path count passed to the config screen; it is 3 until setViewExtValue replaces it.
     */
    private int dhxMaxPath = 3;
    private LnkgConfigItemExport export;
    /**
     * First setValue entry cached by setViewExtValue; it stays 0 if that method has not run.
     */
    private int setValue;
    /**
     * Serials of the selected devices taken from the ext Bundle; they drive both the description
     * and the mutex style.
     */
    private ArrayList<Long> selectSn;
    
    // 子元素
    private TextView txvValue;
    private RelativeLayout bar;

    public ViewHolderDhx(LayoutInflater inflater) {
        // Reuses the timer-delay row layout and shows the description in its time text view.
        itemRoot = inflater.inflate(R.layout.list_item_module_timer_delay, null);
        bar = (RelativeLayout) itemRoot.findViewById(R.id.bar);
        txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
        txvValue = (TextView) itemRoot.findViewById(R.id.txv_time);
        imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
        viewBottom = itemRoot.findViewById(R.id.view_bottom);

    }

    /**
     * 
     * <b>Description:</b> 获取互斥样式，全部为风扇灯设备时为1，否则为-1<br>
     * @return <br>
     */
    private int getMutexStyle() {
        // Returns 1 when RFSwitchStat reports every selected device as a fan-lamp device, and -1
        // otherwise.
        return RFSwitchStat.isAllFanLampDevice(selectSn) ? 1 : -1;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setViewExtValue(Bundle ext) {
        if (ext != null) {
            // Needs an export from an earlier setViewHolder, with a range and at least one value;
            // otherwise the row keeps its previous text.
            if (export == null || export.range == null || export.setValue == null
                    || export.setValue.size() <= 0) {
                return;
            }
            selectSn = (ArrayList<Long>) ext.getSerializable(ViewHolder.KEY_SELECT_DEV);
            // getInt returns 0 when key.value is absent, and the fallback below then applies.
            this.dhxMaxPath = ext.getInt("key.value");
            // A path count of zero or less is derived from the selected serials when there are
            // any; with no serials it stays as given.
            if (dhxMaxPath <=0 && !LnkgCustomUtils.isEmpty(selectSn)) {
                dhxMaxPath = LnkgCustomUtils.getDHXMaxPath(selectSn);
            }
            setValue = export.setValue.get(0);
            String desc = LnkgCustomUtils.getMutexDhxDesc(ctx, selectSn, dhxMaxPath, setValue);
            // An empty description hides the value text rather than showing a blank line.
            if (TextUtils.isEmpty(desc)) {
                txvValue.setVisibility(View.GONE);
            } else {
                txvValue.setVisibility(View.VISIBLE);
                txvValue.setText(desc);
            }
        }
    }

    @Override
    public void setViewHolder(Object value, final Context ctx, final int groupPosition,
            final int childPosition) {
        export = (LnkgConfigItemExport) value;
        this.ctx = ctx;

        if (export != null) {
            // 从父类中抽取的规律
            setCommHolderTitle(export.title);
            setImvIsShow(childPosition);

            bar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Activity activity;
                    // Falls back to the most recently tracked activity when the bound context is
                    // not an Activity, since startActivityForResult needs one.
                    if (ctx instanceof Activity) {
                        activity = (Activity) ctx;
                    } else {
                        activity = ActivityManagement.getInstance().getLastActivity();
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(activity, CustomLinkageDhxConfigActivity.class);

                    // The current value travels as a one-element list under key.arr, and the
                    // result key name "value" tells the config screen where to put its answer.
                    ArrayList<Integer> mutexDhxValue = new ArrayList<Integer>();
                    mutexDhxValue.add(setValue);
                    bundle.putInt("groupPosition", groupPosition);
                    bundle.putInt("childPosition", childPosition);
                    bundle.putIntegerArrayList("key.arr", mutexDhxValue);
                    bundle.putInt("key.value", dhxMaxPath);
                    bundle.putInt("key.style", getMutexStyle());
                    bundle.putString("CustomLinkageDhxConfigActivity.onActivityResultKey",
                            "value");
                    intent.putExtras(bundle);

                    // Request code 10001 lets the hosting activity's onActivityResult recognise
                    // this screen's result.
                    activity.startActivityForResult(intent, 10001);
                }
            });

        }

    }
}
