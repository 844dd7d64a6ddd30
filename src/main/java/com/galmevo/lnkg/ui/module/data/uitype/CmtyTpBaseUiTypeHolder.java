/*
 * Base view holder for parameter rows: it looks up an optional title TextView and, on every bind,
 * shows the bound data's mTitle in it. Expand and collapse callbacks are empty, since the data
 * rows are built with expansion turned off.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.view.View;
import android.widget.TextView;

import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseGroupHolder;

/**
 * 简述：设置参数项的父类
 */
public class CmtyTpBaseUiTypeHolder<T extends CmtyTpBaseUiTypeData> extends BaseGroupHolder<T> {

    /** 描述标题 */
    private TextView mTvTitle;

    /**
     * 单元布局初始化
     * @param itemView 单元view
     */
    public CmtyTpBaseUiTypeHolder(View itemView) {
        super(itemView);
        mTvTitle = (TextView) findViewById(R.id.cmty_tp_item_ui_type_title);
    }

    @Override
    public void onBindView(T data, int position) {
        super.onBindView(data, position);
        // Layouts without the title view skip this step instead of failing.
        if (mTvTitle != null) {
            mTvTitle.setText(data.mTitle);
        }
    }

    @Override
    public void onGroupExpanded(T data) { }

    @Override
    public void onGroupCollapsed(T data) { }
}
