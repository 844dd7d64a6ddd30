/*
 * DBox selection row. It takes device serials from the extra bundle, and its description is a
 * formatted count computed from mask. Clicks always pass validity and show an alert toast that
 * includes the first serial.
 */
package com.galmevo.lnkg.ui.data;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * DBox 选择项数据类
 *
 */
public class CmtyUiTypeDBoxData extends CmtyUiTypeTextData {
    public int onoff;
    /**
     * Read only by updateViewData; onoff is not read in this class.
     */
    public int mask;
    private List<Long> mDevSn;

    CmtyUiTypeDBoxData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    protected boolean checkDataValid() {
        // Always valid, so clicks depend only on the mutex check.
        return true;
    }

    @Override
    public void onClickItem(View view) {
        AlertToast.showAlert(mFragment, "进入选择页面！！" + String.valueOf(mDevSn.get(0)));
    }

    @Override
    public boolean setExtraBundle(Bundle bundle) {
        // The base result is ignored. This returns true only when a non-empty serial array
        // arrives, and each such call replaces the list.
        super.setExtraBundle(bundle);
        if (bundle != null && !bundle.isEmpty()) {
            long[] array = bundle.getLongArray("k.ui_type.dev_sn");
            if (array != null && array.length > 0) {
                mDevSn = SysUtils.Arrays.asList(array);
                return !mDevSn.isEmpty();
            }
        }
        return false;
    }

    @Override
    protected void updateViewData() {
        super.updateViewData();
        // desc is rebuilt from mask on every update, so a change to mask shows only after
        // updateViewData runs again. The number is SysUtils.Format.countBinaryBit applied to mask
        // with 1.
        desc = SysUtils.Text.format(ThemeManager.getString(R.string.lnkg_dbox_selt_format),
                SysUtils.Format.countBinaryBit(mask, 1));
    }
}
