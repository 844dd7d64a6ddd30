/*
 * Page tied to a Wukong device's IR info, opened through showThisPage with the device handle.
 * initDatas finds the device and sets the title to the device's display name when a title bar is
 * shown. Init succeeds only when the device has IR info that reports it can switch IR mode.
 * initField, initView and setContent are empty, so no content view is set.
 */
package com.galmevo.wukong.ui;

import android.os.Bundle;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.wukong.data.ClibWukongIr;
import com.galmevo.wukong.dev.WukongDev;

public class WukongSwitchPanFragment extends BaseFragment {

    private ClibWukongIr mWukongIr = null;

    public static void showThisPage(BaseFragment fragment, int handle) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(fragment.getContext(), WukongSwitchPanFragment.class.getName(), bundle);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || !(dev instanceof WukongDev)) {
            return false;
        }

        mWukongIr = ((WukongDev) dev).getIRInfo();
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
        }
        // Init fails when IR info is null or when the device reports it cannot switch IR mode.
        return mWukongIr != null && mWukongIr.isCanSwitchIrMode();
    }

    @Override
    protected void initField() {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void setContent() {
    }
}
