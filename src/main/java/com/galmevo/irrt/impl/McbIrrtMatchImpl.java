/*
 * Supplies the infrared device's hooks into the shared code-match page: the guide and waiting
 * drawable ids, and what happens after a successful match.
 */
package com.galmevo.irrt.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchInterface;
import com.galmevo.irrt.R;
import com.galmevo.view.dialog.toast.AlertToast;

/**
 * CmacMatchFramgent内部匹配引导页接口
 */
public class McbIrrtMatchImpl implements CmacCodeMatchInterface {
    @Override
    public void doSuccessEvent(@NonNull BaseFragment fragment) {
        // 匹配成功后弹出提示并直接关闭匹配界面
        AlertToast.showAlert(fragment.getContext(), ThemeManager.getString(R.string.cmac_match_success_title));
        // The page closes right after the toast, so a successful match needs no further step from
        // the user.
        fragment.finish();
    }

    @Override
    public int getAccGuideDrawable() {
        return R.drawable.irrt_img_match_time_over;
    }

    @Override
    public int getMatchStartGif() {
        return R.drawable.irrt_img_match_waiting;
    }
}
