/*
 * Base activity for screens that show one list. onCreate reads the intent extras through
 * initIntentData, sets the activity_recycler_view layout and attaches a new SimpleRecyclerAdapter
 * with a vertical linear layout manager, no item animator and a divider of 1.0. initSubView,
 * inherited from BaseActivity, looks up the list and its empty-state views by id and tints the
 * empty icon.
 */
package com.galmevo.common.recycler;

import com.galmevo.view.recyview.SimpleItemDecoration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * <p>定义</p>
 * 使用Recycler的快速开发实现类
 * 基于BaseActivity开发，因此可以获取全部默认的功能
 * 实现{@link #initSubView()}进行视图装载与RecyclerView的初始化
 * 重载{@link #initSubView()}与 {@link #onCreate(Bundle)} 以使用Recycler的不同功能
 * 布局为R.layout.activity_recycler_view
 */
public abstract class SimpleRecyclerActivity extends BaseActivity {

    /**
     * Stays null until onCreate creates it.
     */
    protected SimpleRecyclerAdapter mSimpleReyAdapter = null;

    protected RecyclerView mRecyclerView = null;                    // RecyclerView
    protected RelativeLayout mRlEmptyView = null;                   // 空视图
    protected TextView mTxtEmptyView = null;                        // 显示文字
    protected ImageView mImgEmptyView = null;                       // 带动的图标

    /**
     * <h3>必须重载函数，获取Intent中携带的数据</h3>
     * 该函数会在{@link #onCreate(Bundle)} 函数中被首先调用到
     *
     * @param bundle 数据包，可能为null
     * @return true 初始化参数成功; false 初始化参数出错
     */
    protected abstract boolean initIntentData(Bundle bundle);

    /**
     * Every view is found by id, so this must run after the layout has been set; otherwise
     * findViewById gives null and the setColorFilter call on mImgEmptyView throws.
     */
    @Override
    protected void initSubView() {
        super.initSubView();

        mRecyclerView = (RecyclerView) findViewById(R.id.rcv_recycler_view);
        mRecyclerView.setBackgroundColor(getResources().getColor(R.color.comm_white));
        mRlEmptyView = (RelativeLayout) findViewById(R.id.rl_recycler_view_empty);
        mTxtEmptyView = (TextView) findViewById(R.id.txt_recycler_view_tips);
        mImgEmptyView = (ImageView) findViewById(R.id.img_recycler_view_smile);
        // 修改图标颜色
        mImgEmptyView.setColorFilter(getResources().getColor(R.color.black_10),
                PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取Intent参数
        initIntentData(getIntent().getExtras());

        // The RecyclerView is built in code here, and it is this instance that the layout manager,
        // adapter, animator and divider below are applied to.
        mRecyclerView = new RecyclerView(this);
        setContentView(R.layout.activity_recycler_view);

        // Unlike BaseExpandableAdapter, this adapter is created with no holder factory argument.
        mSimpleReyAdapter = new SimpleRecyclerAdapter();

        // 设置RecyclerView样式
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 设置RecyclerView的Item适配器
        mRecyclerView.setAdapter(mSimpleReyAdapter);
        // 设置空的Item动画，保证模块弹出的时候不影响
        mRecyclerView.setItemAnimator(null);
        // 设置默认颜色的分隔线
        mRecyclerView.addItemDecoration(new SimpleItemDecoration(this, 1.0F));
    }
}
