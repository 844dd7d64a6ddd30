/*
 * Base for the AP setup page: onCreate loads the layout through initLayout, turns off the network
 * effect, shows the title bar with its text and keeps the screen on, while initSubView fills the
 * protected view fields that subclasses drive.
 */
package com.galmevo.airplug.smartconfig.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.view.recyview.BaseRecyclerAdapter;

/**
 * <p>AP 配置页面基类, 负责加载布局和查找子控件.
 *
 */
public abstract class ApConfigBaseActivity extends BaseActivity {
    protected TextView mTvTitle;// 标题
    protected TextView mTvTitleAnim;// 标题动画(省略号)
    protected TextView mTvDesc;// 标题描述

    protected ImageView mIvImg;// 图片, 扫描图片

    protected RecyclerView mRecycler;// 扫描列表
    /** 扫描列表适配器. */
    protected BaseRecyclerAdapter mAdapter;

    protected Button mBtnSc1;
    protected Button mBtnSc2;
    protected Button mBtnSc3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayout();
        setNetworkEffect(false);
        setTitleVisibility(true);
        setTitle(getString(R.string.config_dev));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mTvTitle = (TextView) subFindViewById(R.id.tv_title);
        mTvTitleAnim = (TextView) subFindViewById(R.id.tv_title_anim);
        mIvImg = (ImageView) subFindViewById(R.id.iv_icon);
        mRecycler = (RecyclerView) subFindViewById(R.id.rv_scan_list);
        mTvDesc = (TextView) subFindViewById(R.id.tv_desc);
        mBtnSc1 = (Button) subFindViewById(R.id.btn_sc_foot1);
        mBtnSc2 = (Button) subFindViewById(R.id.btn_sc_foot2);
        mBtnSc3 = (Button) subFindViewById(R.id.btn_sc_foot3);
    }

    /**
     * A subclass may load another layout, but it must hold every id looked up in initSubView.
     */
    protected void initLayout() {
        this.setContentView(R.layout.activity_layout_ap_config);
    }
}
