package com.galmevo.deviceslist;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 设备列表页中的子页面基类：加载{@link #setContentView()}给出的布局，
 * 依次调用{@link #initData()}与{@link #initSubView()}；页面所在的Activity把SDK事件与
 * 家庭切换转给已附着的子页面({@link #onCallback(int, int, int)}、{@link #onCommunityChanged()})
 */
public abstract class BaseCallbackFragment extends Fragment implements View.OnClickListener {
    private View mRootView;

    /**
     * @return 页面的布局
     */
    @LayoutRes
    protected abstract int setContentView();

    protected abstract void initData();

    protected abstract void initSubView();

    /**
     * SDK事件
     */
    public abstract void onCallback(int callbackType, int handle, int param);

    /**
     * 当前家庭切换或家庭数据变化
     */
    protected abstract void onCommunityChanged();

    /**
     * 经{@link #setSubViewOnClickListener(View)}设置的控件被点击
     */
    protected void onSubViewClick(View v) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(setContentView(), container, false);
        initData();
        initSubView();
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
    }

    public View findViewById(int id) {
        return mRootView == null ? null : mRootView.findViewById(id);
    }

    /**
     * 页面已附着到Activity且视图已创建
     */
    public boolean isAttached() {
        return isAdded() && mRootView != null;
    }

    protected void setSubViewOnClickListener(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        onSubViewClick(v);
    }
}
