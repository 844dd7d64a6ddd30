/*
 * Adapts the multi-sensor's infrared-control slave for display and interaction. It turns off slave
 * upgrades, colours its icon by online state, and shows a status line that falls back to the
 * online text. The swipe edit action is replaced with a dialog that offers only an unbind entry.
 * Every other swipe action is left to McbIrrtSlave.
 */
package com.galmevo.multisensor6.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.entity.SwipeEditItem;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.irrt.data.McbIrrtInfo;
import com.galmevo.irrt.dev.McbIrrtSlave;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.multisensor6.R;
import com.galmevo.view.recyview.swipe.OnDefaultSwipeEditListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 多功能六合一 红外控制从设备
 */
public class McbMul6IrrtSlave extends McbIrrtSlave {
    public McbMul6IrrtSlave(McbIrrtInfo info) {
        super(info);
    }

    /**
     * Always reports that this slave cannot be upgraded, whatever its online or firmware state.
     */
    @Override
    public boolean canMcbSlaveUpgrade() {
        return false;
    }

   /**
    * Uses the main theme colour while online and the offline colour otherwise.
    */
   @Override
    public int getIconColorRid() {
        if (isOnline()) {
            return R.color.comm_main;
        } else {
            return R.color.comm_offline_color;
        }
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int statusRid = getCommDevStatusRes(false);
        // A status id of 0 (no status) and the not-authorised string both show as online, so this
        // slave's line never reads as unauthorised.
        if (statusRid == 0 || statusRid == R.string.bsvw_comm_not_auth) {
            statusRid = R.string.bsvw_comm_online;
        }
        ssb.append(ThemeManager.getString(statusRid));
        return ssb;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment top, int actionFlag) {
        switch (actionFlag) {
            case EnhBitSet.ACTION_EDIT:
                 // The edit dialog holds one unbind item. Its click opens the unbind dialog only
                 // when the clicked device is a MacbeeSlave, because showUnbindDialog needs that
                 // cast.
                 SwipeItemHelper.getInstance().showCustomSwipeEditDialog(top, getHandle(), new OnDefaultSwipeEditListener() {
                     @Override
                     public List<SwipeEditItem> getEditItems(int actionFlag) {
                         ArrayList<SwipeEditItem> editItems = new ArrayList<>();
                         SwipeEditItem unbind = buildUnBindSlave(actionFlag);
                         unbind.setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                             @Override
                             public void onItemClick(@NonNull BaseFragment baseFragment, @NonNull BaseDev baseDev) {
                                 if (baseDev instanceof MacbeeSlave) {
                                     showUnbindDialog(baseFragment, (MacbeeSlave) baseDev);
                                 }
                             }
                         });
                         editItems.add(unbind);
                         return editItems;
                     }
                 });
                // Returns 0 after opening the dialog instead of falling through, so the parent's
                // edit handling never runs for this slave.
                return 0;
            default:
                break;
        }
        // Any action flag other than edit keeps McbIrrtSlave's handling.
        return super.doSwipeAction(top, actionFlag);
    }
}
