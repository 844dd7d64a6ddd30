/*
 * Base screen for infrared remote learning. It inflates cmac_fragment_learn_irt and binds the wait
 * title, icon and remote image to protected fields for subclasses to update.
 */
package com.galmevo.commonaircon.ui;

import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.commonaircon.R;

/**
 * 红外遥控学习界面
 *
 */
public abstract class BaseLearnIrtFragment extends BaseFragment {

    protected TextView mTvDesc;
    protected ImageView mIvIc;
    protected ImageView mIvBg;

    @Override
    protected void initView() {
        mTvDesc = (TextView) findViewById(R.id.cmac_learn_wait_title);
        mIvIc = (ImageView) findViewById(R.id.cmac_learn_wait_img);
        mIvBg = (ImageView) findViewById(R.id.cmac_learn_wait_img_rm);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmac_fragment_learn_irt);
    }
}
