/*
 * Shared base for the AP-mode configuration pages. It inflates one common layout and binds its
 * title, animated title, icon, list, description and three footer buttons into protected fields,
 * leaving their content to subclasses. initField turns off the error view, sets the configuration
 * title and keeps the screen on for the activity's window, and postFinish closes the page one
 * second after it is called.
 */
package com.galmevo.base.cmpg.config;

import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.view.recyview.BaseRecyclerAdapter;

/**
 * <p>
 *     SmartConfig AP配置方式的基类{@link BaseFragment}
 * </p>
 *
 */
abstract class CmpgApBaseFragment extends BaseFragment {
    protected TextView mTvTitle;
    protected TextView mTvTitleAnim;
    protected ImageView mIvImg;
    protected RecyclerView mRecycler;
    protected TextView mTvDesc;
    protected Button mBtnSc1;
    protected Button mBtnSc2;
    protected Button mBtnSc3;

    /**
     * Not assigned in this class.
     */
    protected BaseRecyclerAdapter mAdapter;

    @Override
    protected void initField() {
        setErrorInfoEnable(false);
        setTitle(R.string.bsvw_config_dev);
        // 保持屏幕常亮
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_smart_ap_base);
    }

    @Override
    protected void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);

        mTvTitleAnim = (TextView) findViewById(R.id.tv_title_anim);

        mIvImg = (ImageView) findViewById(R.id.iv_icon);

        mRecycler = (RecyclerView) findViewById(R.id.rv_scan_list);

        mTvDesc = (TextView) findViewById(R.id.tv_desc);

        mBtnSc1 = (Button) findViewById(R.id.btn_sc_foot1);
        mBtnSc2 = (Button) findViewById(R.id.btn_sc_foot2);
        mBtnSc3 = (Button) findViewById(R.id.btn_sc_foot3);
    }

    /**
     * 延迟一秒后结束页面
     */
    public void postFinish() {
        // Each call posts its own run of finish, 1000 ms later, so calling this twice posts two
        // runs.
        postDelay(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

}
