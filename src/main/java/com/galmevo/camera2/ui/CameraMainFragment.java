/*
 * Fragment that only inflates the camr2_fragment_main layout; its field, data and view hooks do
 * nothing, and initDatas always reports success by returning true.
 */
package com.galmevo.camera2.ui;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.camera2.R;

/**
 * 摄像头大页面
 *
 */
public class CameraMainFragment extends BaseFragment {

    @Override
    protected void initField() {
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.camr2_fragment_main);
    }

}
