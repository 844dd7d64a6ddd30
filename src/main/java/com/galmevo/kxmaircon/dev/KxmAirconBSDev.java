/*
 * Models the BS variant of the thermostat as a restricted KxmAirconDev. It reports no power state,
 * offers no scene data and shows a toast instead of a control page. It keeps only swipe action 17,
 * and it shares the parent's branch so both kinds group together.
 */
package com.galmevo.kxmaircon.dev;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.kxmaircon.R;
import com.galmevo.kxmaircon.data.KxmAirconInfo;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;

/**
 * BS 类型的温控设备，不支持直接控制和场景。
 *
 */
public class KxmAirconBSDev extends KxmAirconDev {

    public KxmAirconBSDev(KxmAirconInfo dev) {
        super(dev);
    }

    /**
     * 0 is the no-state value in the parent's scheme, where 1 means on and 2 means off.
     */
    @Override
    public int getDevAttr() {
        // 没有任何状态
        return 0;
    }

    /**
     * The parent's major text, which is the status or the mode and set temperature, serves as the
     * label, so no room temperature is appended.
     */
    @Override
    public SpannableStringBuilder getLabelDesc(Context context) {
        // 标签用父类的主要描述
        return super.getMajorDesc(context);
    }

    @Override
    public int getNameRid() {
        return R.string.kmac_dev_bs_name;
    }

    /**
     * Shows a centered toast instead of opening a page; returning true reports the request as
     * handled.
     */
    @Override
    public boolean gotoControlPage(Context context, boolean isAutoFinish) {
        AlertToast.showAlertCenter(context, ThemeManager.getString(R.string.kmac_tip_disable_control));
        return true;
    }

    @Override
    public boolean isSupportScene() {
        return false;
    }

    @Override
    public String branchId() {
        // 与原设备归为同一分支
        return super.branchId();
    }

    @Override
    public SceneDevJson getSceneData() {
        return null;
    }

    /**
     * Only action 17 is offered; the power actions 12 and 13 that the parent chooses between are
     * left out.
     */
    @Override
    public EnhBitSet getSwipeActions() {
        mSwipeBitSet.clear();
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }
}
