/*
 * Adds deletion to the MCB remote device through its swipe edit dialog, which offers a rename item
 * and a delete item. Delete asks each gateway handle that reported this remote to remove it, and
 * shows a success toast if at least one gateway accepts.
 */
package com.galmevo.mcblight.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.entity.SwipeEditItem;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.data.ClibMcbRmtInfo;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.swipe.OnDefaultSwipeEditListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;

import java.util.ArrayList;
import java.util.List;

/**
 * 可删除的Mcb遥控器设备.
 */
public class McbLightBindRmtDev extends McbLightRmtDev {

    public McbLightBindRmtDev(@NonNull ClibMcbRmtInfo rawDev) {
        super(rawDev);
    }

    @Override
    protected void doEditAction(@NonNull BaseFragment fragment) {
        // The dialog is opened for this device's handle. getEditItems builds a new list on each
        // call, with rename first and delete second.
        SwipeItemHelper.getInstance().showCustomSwipeEditDialog(fragment, getHandle(),
                new OnDefaultSwipeEditListener() {

                    @Override
                    public List<SwipeEditItem> getEditItems(int handle) {
                        List<SwipeEditItem> items = new ArrayList<>();
                        // 名称修改
                        items.add(buildModifyName(handle).setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                            @Override
                            public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev dev) {
                                doModifyName(fragment);
                            }
                        }));
                        // 删除
                        items.add(new SwipeEditItem(ThemeManager.getString(R.string.bsvw_swipe_menu_delete),
                                ThemeManager.getColor(R.color.comm_alarm_color)).setHandle(handle).setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                            @Override
                            public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev dev) {
                                // The handler ignores the fragment and dev it receives and deletes
                                // this remote.
                                doDelRmt();
                            }
                        }));
                        return items;
                    }
                });
    }

    /**
     * 删除遥控器
     */
    private void doDelRmt() {
        boolean result = false;
        // Loops over every gateway handle merged into the remote info, so a remote seen through
        // several gateways is removed from each one. A failure on one handle does not stop the
        // rest.
        for (Integer handle: getHandles()) {
            int sts = McbGwDev.jniMcbRmtDel(handle, getRemoteId());
            // The raw status is mapped with KitRs.clibRsMap, and only a mapped value of 0 counts
            // as success.
            sts = KitRs.clibRsMap(sts);

            if (sts == 0) {
                result = true;
            }
        }

        // The toast appears only when at least one gateway succeeded; when all fail, nothing is
        // shown.
        if (result) {
            AlertToast.showAlert(ShareData.sAppContext, ThemeManager.getString(R.string.bsvw_comm_apply_success_tips));
        }
    }

    @Override
    public int getIconRid() {
        return R.drawable.mlgt_rmt_cloud_icon;
    }
}
