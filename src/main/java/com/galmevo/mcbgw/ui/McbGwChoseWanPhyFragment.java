/*
 * Offers a choice between wired and wireless for the outside network and opens
 * McbGwNetSettingFragment for the same device handle, in the mode that matches the button pressed.
 */
package com.galmevo.mcbgw.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.view.button.BaseButton;

/**
 * @ClassName McbGwChoseWanPhyFragment
 * @Description 选择外网配置类型（有线/无线）
 */
public class McbGwChoseWanPhyFragment extends BaseFragment {
    private BaseButton mBtnWired = null;
    private BaseButton mBtnWireless = null;

    public static void showThisPage(@NonNull BaseFragment fragment, int handle) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        // Unlike the other pages, this one is started by class name string rather than by class
        // object.
        SimpleActivity.startFragment(fragment.getContext(), McbGwChoseWanPhyFragment.class.getName(), bundle);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int mode;
        // Buttons are told apart by view id. Any other view that reaches this callback returns
        // before a page is opened.
        if (v.getId() == R.id.btn_network_wired) {
            // 有线
            mode = McbGwNetSettingFragment.TYPE_SHOW_WIRED;

        } else if (v.getId() == R.id.btn_network_wireless) {
            // 无线
            mode = McbGwNetSettingFragment.TYPE_SHOW_WIFI;

        } else {
            return;
        }

        McbGwNetSettingFragment.showThisPage(this, mHandle, mode);
    }

    @Override
    protected boolean initDatas() {
        // Needs no device data, so the page always opens.
        return true;
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbgw_outside_net_config));
    }

    @Override
    protected void initView() {
        mBtnWired = (BaseButton) findViewById(R.id.btn_network_wired);
        mBtnWireless = (BaseButton) findViewById(R.id.btn_network_wireless);
        // Both buttons get the same shape and style values and differ only in image and id.
        mBtnWired.setShape(3);
        mBtnWired.setStyle(2);
        mBtnWired.setImageRid(R.drawable.mbgw_network_wired);
        mBtnWireless.setShape(3);
        mBtnWireless.setStyle(2);
        mBtnWireless.setImageRid(R.drawable.mbgw_network_wireless);
        // Routes both buttons to baseViewOnClickListerCallBack.
        setOnClickListener(mBtnWired, mBtnWireless);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_chose_wan_phy);
    }
}
