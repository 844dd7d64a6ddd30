/*
 * Colour picker page that edits a single packed int: the slider progress in the top byte and an
 * RGB colour in the low three bytes. The value is loaded into LinkageLightColorView in initView
 * and packed back in checkData when saving.
 */
package com.galmevo.lnkg.ui.module.data.uitype.fragment;

import android.os.Bundle;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.view.LinkageLightColorView;
import com.galmevo.view.custom.light.LightPanelView;

/**
 * @ClassName CmtyTpColorPickFragment
 * @Description 灯颜色选择器
 */
public class CmtyTpColorPickFragment extends CmtyTpBaseFragment {

    private static final int MIN_DATA_LENGTH = 1;

    private LinkageLightColorView mLightColorView;

    public static void showThisPage(BaseFragment from, int[] data, int requestCode) {
        Bundle args = new Bundle();
        args.putIntArray(KEY_TP_DATA, data);
        SimpleActivity.startFragmentForResult(from, CmtyTpColorPickFragment.class, args, requestCode);
    }

    @Override
    protected boolean checkData() {
        int progress = mLightColorView.getProgress();
        // Example: progress 50 (0x32) and panel 0xFF123456 pack to 0x32123456; the mask drops the
        // panel's own top byte.
        setDataById(0, ((progress << 24) | (mLightColorView.getPanelValue() & 0xFFFFFF)));
        return true;
    }

    @Override
    protected int getCorrectDataLength() {
        return MIN_DATA_LENGTH;
    }

    @Override
    protected void initView() {
        super.initView();

        int value = getDataById(0);
        // Forces the top byte to 0xFF for the panel, while the shift below takes the top byte as
        // progress; mLightColorView must already exist from setContent.
        mLightColorView.setPanelValue(0xFF000000 | value);
        mLightColorView.setProgress(value >> 24);
        setTitle(R.string.lnkg_modl_set_color_pick);
    }

    @Override
    protected void setContent() {
        mLightColorView = new LinkageLightColorView(getContext());
        mLightColorView.setPanelStyle(LightPanelView.IDX_RGB);
        setContentView(mLightColorView);
    }

}
