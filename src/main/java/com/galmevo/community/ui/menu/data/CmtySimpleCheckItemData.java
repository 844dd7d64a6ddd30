/*
 * Renders a checkable row: a main text, a checkbox, and top and bottom divider lines that can be
 * shown or hidden and drawn full width or inset. onBindView copies the checked state and divider
 * settings into the views. The checkbox click listener writes the new state back into the bound
 * data object and then calls mCheckBoxListener, so later binds read the state the user last set.
 */
package com.galmevo.community.ui.menu.data;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.community.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 多选列表
 *
 */
public class CmtySimpleCheckItemData extends BaseHolderData {
    public String mMainDesc;            // 主描述
    public boolean mIsChecked;          // 是否被选中
    public boolean mIsShowTopLine;      // 是否显示顶部分割线
    public boolean mIsTopLineShort;     // 顶部分割线是否短线
    /**
     * Defaults to true, so a new item shows its bottom divider unless the caller turns it off; the
     * top divider defaults to hidden.
     */
    public boolean mIsShowBottomLine = true;   // true 显示行下方分割线，false 不显示行下方分割线
    public boolean mIsBottomLineShort;  // 是否显示短分割线(左侧留出16dp)
    public IItemClickListener<CmtySimpleCheckItemData> mCheckBoxListener;
    public int mId;

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_menu_simple_check;
    }

    public static class CmtySimpleCheckItemDataHolder extends BaseHolder<CmtySimpleCheckItemData> {

        private View mVTopLine;
        private TextView mMainDesc;
        private CheckBox mCheckBox;
        private View mVBottomLine;

        public CmtySimpleCheckItemDataHolder(View itemView) {
            super(itemView);
            mVTopLine = findViewById(R.id.cmty_item_menu_simple_item_top_line);
            mMainDesc = (TextView) findViewById(R.id.cmty_item_menu_simple_item_main_desc);
            mCheckBox = (CheckBox) findViewById(R.id.cmty_item_menu_simple_item_right_check);
            mVBottomLine = findViewById(R.id.cmty_item_menu_simple_item_bottom_line);
            // One listener per holder, reading the bound item on each click; when no item is
            // bound, a click changes only the checkbox view itself.
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CmtySimpleCheckItemData data = getBindData();
                    // mIsChecked is written back on every click, before the listener (if any) is
                    // called, so the next bind shows the same state.
                    if (data != null) {
                        data.mIsChecked = mCheckBox.isChecked();
                        if (data.mCheckBoxListener != null) {
                            data.mCheckBoxListener.onItemClick(v, data);
                        }
                    }
                }
            });
        }

        @Override
        public void onBindView(CmtySimpleCheckItemData data, int position) {
            super.onBindView(data, position);
            mMainDesc.setText(data.mMainDesc);
            mCheckBox.setChecked(data.mIsChecked);
            // Hidden dividers use INVISIBLE, so each line keeps its space in the layout whether or
            // not it is drawn.
            mVTopLine.setVisibility(data.mIsShowTopLine ? View.VISIBLE : View.INVISIBLE);
            mVBottomLine.setVisibility(data.mIsShowBottomLine ? View.VISIBLE : View.INVISIBLE);
            // The cast requires the divider's parent to be a LinearLayout. A short line gets a
            // 16dp left margin converted to pixels and a full line gets 0. Both cases write the
            // margin, so a recycled row does not keep another item's inset.
            LinearLayout.LayoutParams topLp =(LinearLayout.LayoutParams) mVTopLine.getLayoutParams();
            if (data.mIsTopLineShort) {
                topLp.leftMargin = SysUtils.Dimen.dp2px(mVTopLine.getContext(), 16);
            } else {
                topLp.leftMargin = 0;
            }
            LinearLayout.LayoutParams lp =(LinearLayout.LayoutParams) mVBottomLine.getLayoutParams();
            if (data.mIsBottomLineShort) {
                lp.leftMargin = SysUtils.Dimen.dp2px(mVBottomLine.getContext(), 16);
            } else {
                lp.leftMargin = 0;
            }
        }
    }
}
