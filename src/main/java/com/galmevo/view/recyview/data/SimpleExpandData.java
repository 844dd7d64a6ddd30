/*
 * A header row of an expandable list that owns its child rows and serves as their click listener.
 * A header click flips isExpand and passes the header to its own listener. takeAllChildItems
 * returns the children only while expanded, and points each child's listener back at this object.
 * A child click moves the selection to that child, forwards the click, then either collapses the
 * header or just refreshes it. When no rightDesc is given, the header can show the selected
 * child's title on its right side.
 */
package com.galmevo.view.recyview.data;

import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 简单可展开列表项.
 *
 */
public class SimpleExpandData extends BaseHolderData
implements IItemClickListener<BaseHolderData> {
    public CharSequence title = null;
    public CharSequence desc = null;
    public CharSequence rightDesc = null;
    /**
     * Flipped by a header click and cleared by a child click when clickAutoCollapse is set; it
     * gates takeAllChildItems and picks the expand icon's tint.
     */
    public boolean isExpand = false;
    /**
     * When true and rightDesc is empty, the header's right text shows the selected child's title.
     */
    public boolean showChildItem = true;
    public boolean clickAutoCollapse = false;

    /**
     * Stays null until setChildItems gets a non-empty array.
     */
    private List<SimpleExpChildData> expChildItems = null;
    public IItemClickListener<SimpleExpChildData> childClickListener = null;

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_expand;
    }

    /**
     * Returns the first selected child in list order, or null when there are no children or none
     * is selected.
     */
    public SimpleExpChildData getSelectedItem() {
        if (SysUtils.Arrays.isEmpty(expChildItems)) {
            return null;
        }
        for (SimpleExpChildData curItem : expChildItems) {
            if (curItem.selected) {
                return curItem;
            }
        }
        return null;
    }

    @Override
    public void onItemClick(View v, BaseHolderData data) {
        // Children reach this method because takeAllChildItems makes this object their listener;
        // any other data is ignored.
        if (!(data instanceof SimpleExpChildData)) {
            return;
        }

        // 更新子列表的选中信息
        for (SimpleExpChildData curItem : expChildItems) {
            // Every child is reset and refreshed, so the previous selection is cleared and only
            // children equal (by title and desc) to the clicked one end up selected.
            curItem.selected = curItem.equals(data);
            curItem.notifyDataChanged();
        }


        if (childClickListener != null) {
            childClickListener.onItemClick(v, (SimpleExpChildData) data);
        }

        // With auto-collapse, the header's listener gets this item with isExpand already false,
        // the same call a header click makes; otherwise only this row is refreshed so its right
        // text shows the new selection.
        if (clickAutoCollapse) {
            isExpand = false;
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, this);
            }
        } else {
            notifyDataChanged();
        }
    }

    /**
     * A null or empty argument returns false and keeps the current children; otherwise the reused
     * list's contents are replaced by the given items in order.
     */
    public boolean setChildItems(SimpleExpChildData... childItems) {
        if (childItems == null || childItems.length == 0) {
            return false;
        }
        if (expChildItems == null) {
            expChildItems = new ArrayList<>();
        }
        expChildItems.clear();
        expChildItems.addAll(Arrays.asList(childItems));
        return true;
    }

    /**
     * 获取展开后的所有子ITEM信息, 如果没有展开, 返回空列表
     * @return 所有子ITEM列表
     */
    @NonNull
    public List<BaseHolderData> takeAllChildItems() {
        // A new list on each call, so callers can change it without touching expChildItems.
        List<BaseHolderData> retList = new ArrayList<>();
        if (isExpand && !SysUtils.Arrays.isEmpty(expChildItems)) {
            for (BaseHolderData holderData : expChildItems) {
                // 子ITEM的点击监听设置为本对象
                holderData.mItemClickListener = this;
                retList.add(holderData);
            }
        }
        return retList;
    }

    public static class SimpleExpandHolder extends BaseHolder<SimpleExpandData> {
        private TextView mTxtTitle = null;
        private TextView mTxtDesc = null;
        private TextView mTxtRightDesc = null;
        private ImageView mImgvExpand = null;

        /**
         * Holds a resolved color from ThemeManager.getColor, used to tint the expand icon while
         * collapsed; it stays 0 until setStyle runs with style 0, 1 or 2.
         */
        private int mExpandColorRid = 0;

        public SimpleExpandHolder(View itemView) {
            super(itemView);
            mTxtTitle = findViewById(R.id.txt_recv_item_title);
            mTxtDesc = findViewById(R.id.txt_recv_item_desc);
            mTxtRightDesc = findViewById(R.id.txt_recv_item_right_desc);

            mImgvExpand = findViewById(R.id.imgv_recv_item_expand);
        }

        @Override
        protected View.OnClickListener getItemClickListener() {
            // isExpand flips before the listener is called, so the listener sees the new state;
            // the row is refreshed even when nothing is bound.
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleExpandData curData = getBindData();
                    if (curData != null) {
                        curData.isExpand = !curData.isExpand;
                        if (curData.mItemClickListener != null) {
                            curData.mItemClickListener.onItemClick(v, curData);
                        }
                    }

                    notifyDataChanged();
                }
            };
        }

        @Override
        public void onBindView(SimpleExpandData bindData, int position) {
            super.onBindView(bindData, position);
            mTxtTitle.setText(bindData.title);

            if (TextUtils.isEmpty(bindData.desc)) {
                mTxtDesc.setVisibility(View.GONE);
            } else {
                mTxtDesc.setVisibility(View.VISIBLE);
                mTxtDesc.setText(bindData.desc);
            }

            // Right text is chosen in order: an explicit rightDesc, then the selected child's
            // title if showChildItem is true, else hidden. With rightDesc empty and child "B"
            // selected, "B" shows; with no selection it is GONE.
            boolean rightDescVisible = true;
            if (!TextUtils.isEmpty(bindData.rightDesc)) {
                mTxtRightDesc.setText(bindData.rightDesc);
            } else if (bindData.showChildItem) {
                SimpleExpChildData selItem = bindData.getSelectedItem();
                if (selItem != null) {
                    mTxtRightDesc.setText(selItem.title);
                } else {
                    rightDescVisible = false;
                }
            } else {
                rightDescVisible = false;
            }

            if (rightDescVisible) {
                mTxtRightDesc.setVisibility(View.VISIBLE);
            } else {
                mTxtRightDesc.setVisibility(View.GONE);
            }

            // Expanded headers tint the arrow with the main color, collapsed ones with the color
            // from setStyle.
            int colorRid = bindData.isExpand ? mMainColor : mExpandColorRid;
            mImgvExpand.setColorFilter(colorRid, PorterDuff.Mode.SRC_IN);
        }

        /**
         * Besides background and text colors, this sets the collapsed icon tint used by
         * onBindView, so it must run before a bind for that tint to be non-zero.
         */
        @Override
        public void setStyle(byte style) {
            super.setStyle(style);
            switch (style) {
                case 2:
                    ThemeManager.setBackground(itemView,
                            R.drawable.bsvw_selector_item_recyview_black);
                    mTxtTitle.setTextColor(ThemeManager.getColor(R.color.comm_white_85));
                    mTxtDesc.setTextColor(ThemeManager.getColor(R.color.comm_white_60));
                    mTxtRightDesc.setTextColor(ThemeManager.getColor(R.color.comm_white_60));

                    mExpandColorRid = ThemeManager.getColor(R.color.comm_white_70);
                    break;
                case 0:
                case 1:
                    ThemeManager.setBackground(itemView,
                            R.drawable.bsvw_selector_item_recyview_white);
                    mTxtTitle.setTextColor(ThemeManager.getColor(R.color.comm_black_85));
                    mTxtDesc.setTextColor(ThemeManager.getColor(R.color.comm_black_60));
                    mTxtRightDesc.setTextColor(ThemeManager.getColor(R.color.comm_black_60));

                    mExpandColorRid = ThemeManager.getColor(R.color.comm_gray);
                    break;
                default:
                    break;
            }
        }
    }
}
