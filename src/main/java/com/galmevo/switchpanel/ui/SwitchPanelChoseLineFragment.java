package com.galmevo.switchpanel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.ui.adapters.GridLayoutSpanLookUp;
import com.galmevo.switchpanel.ui.data.CircleDoubleSelectHolderData;
import com.galmevo.switchpanel.ui.data.LineHolderData;
import com.galmevo.switchpanel.ui.data.NoContentHolderData;
import com.galmevo.switchpanel.ui.data.SingleTitleHolderData;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.IPageStyle;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择开关，
 */

public class SwitchPanelChoseLineFragment extends BaseListFragment implements IPageStyle {
    /**
     * Column count of the grid. Full-width rows (titles, dividers, the empty notice) set their
     * span to this same value, and the plain layout puts three items (on, off, not controlled) per
     * line.
     */
    protected static final int DF_GRID_NUM = 3;

    /** Use GridLayoutManager*/
    GridLayoutManager layoutManager;

    /**
     * Cleared and refilled on every refreshPageUi, then handed to the adapter, so nothing in it
     * outlives one refresh.
     */
    protected List<BaseHolderData> mHolderDataList;
    /**
     * Colour scheme read from the extras: setStyle treats 1 as the light scheme and 2 as the dark
     * one.
     */
    private byte mPageStyle = 1;
    private int mSetValue = 0;

    /**
     * Every loop over lines runs from 0 to mLineNum - 1, so 0 gives no line items in the plain
     * layout and a save that never passes its check.
     */
    private byte mLineNum = 0;

    /**
     * Chooses the layout in refreshPageUi: STYLE_MUTEX_YS selects the lamp-and-fan layout, and any
     * other value selects the plain per-line layout.
     */
    private int mStyle = -1;

    private static final int STYLE_MUTEX_YS = 1;

    @Override
    protected boolean initDatas() {
        // Bundle getters return 0 for a missing key, so without these extras there are no lines,
        // and every line reads as controlled and off.
        mLineNum = mExtra.getByte("mcf.k.g.n");
        mSetValue = mExtra.getInt("mcf.k.g.s");
        return true;
    }

    @Override
    protected void initField() {
        mHolderDataList = new ArrayList<BaseHolderData>();
        // Falls back to the light scheme 1 when the caller passed no style.
        mPageStyle = mExtra.getByte("bf.k.style", (byte) 1);
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.swpn_timer_choise_lines));
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs at least one controlled line. Otherwise a toast is shown, and the
                // page stays open with no result set.
                if (SwitchPanelChoseLineFragment.this.getValidCount() <= 0) {
                    AlertToast.showAlert(getContext(), getString(R.string.swpn_no_line_choise));
                } else {
                    Intent data = new Intent();
                    // The result is put under the same key the value came in under, so the caller
                    // reads it back in the form it passed to showThisPage.
                    data.putExtra("mcf.k.g.s", mSetValue);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    private int getValidCount() {
        int count = 0;
        for (int i = 0; i < mLineNum; ++i) {
            if (isIndexValid(i)) {
                ++count;
            }
        }
        return count;
    }

    private boolean isIndexSelect(int index) {
        // Reads only the on bit and says nothing about control, so callers pair it with
        // isIndexValid.
        return (mSetValue & (0x01 << index)) != 0;
    }

    private boolean isIndexValid(int index) {
        // A line is valid (controlled) when bit 16 + index is clear, so the default 0 means every
        // line is controlled. Example: index 1 tests 0x20000.
        return (mSetValue & (0x10000 << index)) == 0;
    }

    /**
     * Sets or clears only the on bit. The not-controlled bit is left as it is.
     */
    private void setIndexEnable(int index, boolean enable) {
        if (enable) {
            mSetValue = mSetValue | (0x01 << index);
        } else {
            mSetValue = mSetValue & (~(0x01 << index));
        }
    }

    /**
     * Valid clears bit 16 + index and invalid sets it. The on bit is kept, so a line made
     * controlled again shows its earlier on or off choice.
     */
    private void setIndexValid(int index, boolean valid) {
        if (valid) {
            mSetValue = mSetValue & (~(0x10000 << index));
        } else {
            mSetValue = mSetValue | (0x10000 << index);
        }
    }

    @Override
    protected void initView() {
        // setStyle runs after the base setup and adds one item decoration each time it is called.
        super.initView();
        // 设置页面风格
        setStyle(mPageStyle);
    }

    @Override
    protected void updateListDatas(List<? extends BaseHolderData> datas) {
        // The grid manager is created once and reused. Its span lookup gets the adapter and the
        // same column count, so rows with span DF_GRID_NUM fill a full row.
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(getContext(), DF_GRID_NUM);
            layoutManager.setSpanSizeLookup(new GridLayoutSpanLookUp(mRecyclerAdapter, DF_GRID_NUM));
        }
        // Reassigned on each update, before the base class loads the data.
        mRecyclerView.setLayoutManager(layoutManager);
        super.updateListDatas(datas);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // 每次刷新都重新构建HolderData

        mHolderDataList.clear();
        // The layout is picked anew on each refresh, so a change to mStyle shows at the next
        // rebuild.
        if (STYLE_MUTEX_YS == mStyle) {
            buildYsMutexHolderData2();
        } else {
            buildNormalHolderData2();
        }
        // Items are recreated rather than patched, so the adapter gets the new list and a full
        // change notice. updateListDatas then installs the grid and passes the same list to the
        // base class.
        mRecyclerAdapter.updateData(mHolderDataList);
        mRecyclerAdapter.notifyDataSetChanged();
        updateListDatas(mHolderDataList);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
    }

    /**
     * 构建普通的holderData
     */
    private void buildNormalHolderData2() {
        // Plain layout: first a summary of each controlled line with its on or off word, then a
        // choice section with one row of three items per line.
        IItemClickListener<CircleDoubleSelectHolderData> clickListener = null;
        // Set once any line is listed in the summary. If it stays false, a notice row stands in
        // for the empty summary.
        boolean methodFlag = false;

        // 构建当前控制标题
        mHolderDataList.add(buildTitle(getString(R.string.swpn_timer_control)));

        // 若包含开关在需控制列表中，则显示
        for (int i = 0; i < mLineNum; ++i) {
            // Only controlled lines are listed. Numbers shown start at 1, so index 0 appears as
            // "1".
            boolean isValid = isIndexValid(i);
            boolean isOpen = isIndexSelect(i);
            if (isValid) {
                String desc = getString(isOpen ? R.string.cmtm_action_on : R.string.cmtm_action_off);
                // Summary items are passed as selected and with null listeners, so they only show
                // state.
                mHolderDataList.add(buildItem(i, String.valueOf(i + 1), desc, false, true, false, null, null, null));
                methodFlag = true;
            }
        }

        // 没有需要控制的开关添加说明行
        if (!methodFlag) {
            mHolderDataList.add(buildNoContent(getString(R.string.swpn_timer_no_control)));
        }

        mHolderDataList.add(buildTitle(getString(R.string.swpn_timer_choise)));
        for (int i = 0; i < mLineNum; ++i) {
            // A divider row goes between lines, with none before the first.
            if (i != 0) {
                mHolderDataList.add(buildHorLine());
            }
            // These flags fix the highlighting at build time. The listeners instead read the line
            // from the tapped holder's mIndex.
            final boolean isValid = isIndexValid(i);
            final boolean isOpen = isIndexSelect(i);
            // On: marks the line controlled and sets its on bit.
            clickListener = new IItemClickListener<CircleDoubleSelectHolderData>() {
                @Override
                public void onItemClick(View view, CircleDoubleSelectHolderData holderData) {
                    // 选中
                    setIndexValid(holderData.mIndex, true);
                    setIndexEnable(holderData.mIndex, true);
                    refreshPageUi();
                }
            };
            // Highlighted only for a controlled line that is on. With the off item (valid and not
            // on) and the not-controlled item (not valid), exactly one of a line's three items is
            // selected.
            CircleDoubleSelectHolderData onItemData = buildItem(i,
                    ThemeManager.getString(R.string.swpn_line_path_format, i + 1),
                    getString(R.string.cmtm_action_on),
                    false,
                    isValid && isOpen,
                    false,
                    clickListener,
                    null,
                    null);
            // Connector flags as set here: on hides its left one, not-controlled hides its right
            // one, and off keeps both.
            onItemData.mIsShowLeftLine = false;
            onItemData.mIsShowRightLine = true;
            mHolderDataList.add(onItemData);

            // Off: marks the line controlled and clears its on bit.
            clickListener = new IItemClickListener<CircleDoubleSelectHolderData>() {
                @Override
                public void onItemClick(View view, CircleDoubleSelectHolderData holderData) {
                    // 选中
                    setIndexValid(holderData.mIndex, true);
                    setIndexEnable(holderData.mIndex, false);
                    refreshPageUi();
                }
            };
            CircleDoubleSelectHolderData offItemData = buildItem(i,
                    ThemeManager.getString(R.string.swpn_line_path_format, i + 1),
                    getString(R.string.cmtm_action_off),
                    false,
                    isValid && !isOpen,
                    false,
                    clickListener,
                    null,
                    null);
            offItemData.mIsShowLeftLine = true;
            offItemData.mIsShowRightLine = true;

            mHolderDataList.add(offItemData);

            IItemClickListener<CircleDoubleSelectHolderData> unItemClickListener = new IItemClickListener<CircleDoubleSelectHolderData>() {
                @Override
                public void onItemClick(View view, CircleDoubleSelectHolderData holderData) {
                    // The new valid flag is the tapped item's mIsCenterSelected, which buildItem
                    // set to !isValid. As built, a tap on an uncontrolled line makes it controlled
                    // again with its old on bit, and a tap on a controlled line makes it
                    // uncontrolled.
                    setIndexValid(holderData.mIndex, holderData.mIsCenterSelected);
                    SwitchPanelChoseLineFragment.this.refreshPageUi();
                }
            };
            CircleDoubleSelectHolderData unItemData = buildItem(i,
                    getString(R.string.swpn_ys_fanlamp_un_ctrl),
                    null,
                    false,
                    !isValid,
                    false,
                    unItemClickListener,
                    null,
                    null);
            unItemData.mIsShowLeftLine = true;
            unItemData.mIsShowRightLine = false;
            // This item gets no center text (null is passed) and shows this drawable as its center
            // image instead.
            unItemData.mCenterBitmapRes = R.drawable.swpn_slid_disable;
            mHolderDataList.add(unItemData);
        }
    }

    /**
     * 构建一个有特殊风格修改的互斥逻辑
     */
    private void buildYsMutexHolderData2() {
        IItemClickListener<CircleDoubleSelectHolderData> clickListener = null;
        boolean methodFlag = false;

        mHolderDataList.add(buildTitle(getString(R.string.swpn_timer_control)));

        // 若包含了开关在需要控制列表中，则显示
        if (isIndexValid(0)) {
            String desc = getString(isIndexSelect(0) ? R.string.cmtm_action_on : R.string.cmtm_action_off);
            mHolderDataList.add(buildItem(0, getString(R.string.swpn_ys_fanlamp_lamp), desc, false, true, false, null, null, null));
            methodFlag = true;
        }

        // 若包含了风扇再需要控制列表中，则显示
        if (isIndexValid(1) | isIndexValid(2) | isIndexValid(3)) {
            // The speed word comes from the lowest set on bit: 0x0A (bits 1 and 3) gives low, and
            // 0x0C (bits 2 and 3) gives mid. No on bit leaves off.
            String desc = getString(R.string.swpn_ys_fanlamp_off);
            if (isIndexSelect(1)) {
                desc = getString(R.string.swpn_ys_fanlamp_low);
            } else if (isIndexSelect(2)) {
                desc = getString(R.string.swpn_ys_fanlamp_mid);
            } else if (isIndexSelect(3)) {
                desc = getString(R.string.swpn_ys_fanlamp_high);
            }
            // The fan summary item carries index 1 and no listener.
            mHolderDataList.add(buildItem(1, getString(R.string.swpn_ys_fanlamp_fan), desc, false, true, false, null, null, null));
            methodFlag = true;
        }

        // 没有需要控制的开关添加说明行
        if (!methodFlag) {
            mHolderDataList.add(buildNoContent(getString(R.string.swpn_timer_no_control)));
        }
        // Divider colour for every item of this layout, taken from resources rather than
        // ThemeManager.
        int lineColor = getResources().getColor(R.color.comm_black_20);

        // 灯
        mHolderDataList.add(buildTitle(getString(R.string.swpn_timer_choise)));
        {
            boolean isValid = isIndexValid(0);
            boolean isOpen = isIndexSelect(0);

            clickListener = new IItemClickListener<CircleDoubleSelectHolderData>() {
                @Override
                public void onItemClick(View view, CircleDoubleSelectHolderData holderData) {
                    setIndexValid(holderData.mIndex, true);
                    setIndexEnable(holderData.mIndex, true);
                    refreshPageUi();
                }
            };
            CircleDoubleSelectHolderData lampOnData = buildItem(0,
                    getString(R.string.swpn_ys_fanlamp_lamp),
                    getString(R.string.cmtm_action_on),
                    false,
                    isValid && isOpen,
                    false,
                    clickListener,
                    null,
                    null);
            lampOnData.mIsShowLeftLine = false;
            lampOnData.mIsShowRightLine = true;
            lampOnData.mLineColor = lineColor;
            mHolderDataList.add(lampOnData);

            IItemClickListener<CircleDoubleSelectHolderData> lampOffClickListener = new IItemClickListener<CircleDoubleSelectHolderData>() {
                @Override
                public void onItemClick(View view, CircleDoubleSelectHolderData holderData) {
                    setIndexValid(holderData.mIndex, true);
                    setIndexEnable(holderData.mIndex, false);
                    refreshPageUi();
                }
            };
            CircleDoubleSelectHolderData lampOffData = buildItem(0,
                    getString(R.string.swpn_ys_fanlamp_lamp),
                    getString(R.string.cmtm_action_off),
                    false,
                    isValid && !isOpen,
                    false,
                    lampOffClickListener,
                    null,
                    null);
            lampOffData.mIsShowLeftLine = true;
            lampOffData.mIsShowRightLine = true;
            lampOffData.mLineColor = lineColor;
            mHolderDataList.add(lampOffData);

            IItemClickListener<CircleDoubleSelectHolderData> unLampClickListener = new IItemClickListener<CircleDoubleSelectHolderData>() {
                @Override
                public void onItemClick(View view, CircleDoubleSelectHolderData holderData) {
                    setIndexValid(holderData.mIndex, holderData.mIsCenterSelected);
                    SwitchPanelChoseLineFragment.this.refreshPageUi();
                }
            };
            CircleDoubleSelectHolderData lampUnCtrl = buildItem(0,
                    getString(R.string.swpn_ys_fanlamp_un_ctrl),
                    null,
                    false,
                    !isValid,
                    false,
                    unLampClickListener,
                    null,
                    null);
            lampUnCtrl.mIsShowLeftLine = true;
            lampUnCtrl.mIsShowRightLine = false;
            lampUnCtrl.mLineColor = lineColor;
            lampUnCtrl.mCenterBitmapRes = R.drawable.swpn_slid_disable;
            mHolderDataList.add(lampUnCtrl);
        }

        // Divider row between the lamp row and the fan items.
        mHolderDataList.add(buildHorLine());

        //风扇
        final boolean isValid = isIndexValid(1) || isIndexValid(2) || isIndexValid(3);
        final boolean isOpen = isIndexSelect(1) || isIndexSelect(2) || isIndexSelect(3);

        // 第一个为关闭
        clickListener = new IItemClickListener<CircleDoubleSelectHolderData>() {
            @Override
            public void onItemClick(View view, CircleDoubleSelectHolderData holderData) {
                // Fan off makes all three speed lines controlled and clears all three on bits,
                // whatever was set before.
                setIndexValid(1, true);
                setIndexValid(2, true);
                setIndexValid(3, true);
                setIndexEnable(1, false);
                setIndexEnable(2, false);
                setIndexEnable(3, false);
                refreshPageUi();
            }
        };
        // Off is highlighted only when the fan is controlled and no speed bit is on.
        CircleDoubleSelectHolderData offItemData = buildItem(1,
                getString(R.string.swpn_ys_fanlamp_fan),
                getString(R.string.swpn_ys_fanlamp_off),
                false,
                isValid && !isOpen,
                false,
                clickListener,
                null,
                null);
        offItemData.mIsShowLeftLine = false;
        offItemData.mIsShowRightLine = true;
        offItemData.mLineColor = lineColor;
        mHolderDataList.add(offItemData);

        // 第二个为低
        final boolean isIndex1Open = isIndexSelect(1);
        // Low, mid and high each make only their own line controlled and set its on bit. The other
        // two speed lines' bits are left untouched.
        clickListener = new IItemClickListener<CircleDoubleSelectHolderData>() {
            @Override
            public void onItemClick(View view, CircleDoubleSelectHolderData holderData) {
                setIndexValid(holderData.mIndex, true);
                setIndexEnable(holderData.mIndex, true);
                refreshPageUi();
            }
        };
        // Low is highlighted whenever bit 1 is on, mid only when bit 2 is on without bit 1, and
        // high only when bit 3 is on alone. So at most one speed is highlighted, the lowest set
        // one, matching the summary word.
        CircleDoubleSelectHolderData lowItemData = buildItem(1,
                getString(R.string.swpn_ys_fanlamp_fan),
                getString(R.string.swpn_ys_fanlamp_low),
                false,
                isValid && isIndex1Open,
                false,
                clickListener,
                null,
                null);
        lowItemData.mIsShowLeftLine = true;
        lowItemData.mIsShowRightLine = true;
        lowItemData.mLineColor = lineColor;
        mHolderDataList.add(lowItemData);

        // 第三个为中
        final boolean isIndex2Open = !isIndexSelect(1) && isIndexSelect(2);
        clickListener = new IItemClickListener<CircleDoubleSelectHolderData>() {
            @Override
            public void onItemClick(View view, CircleDoubleSelectHolderData holderData) {
                setIndexValid(holderData.mIndex, true);
                setIndexEnable(holderData.mIndex, true);
                refreshPageUi();
            }
        };
        CircleDoubleSelectHolderData mediumItemData = buildItem(2,
                getString(R.string.swpn_ys_fanlamp_fan),
                getString(R.string.swpn_ys_fanlamp_mid),
                false,
                isValid && isIndex2Open,
                false,
                clickListener,
                null,
                null);
        mediumItemData.mIsShowLeftLine = true;
        mediumItemData.mIsShowRightLine = true;
        mediumItemData.mLineColor = lineColor;
        mHolderDataList.add(mediumItemData);

        // 第四个为高
        final boolean isIndex3Open = !isIndexSelect(1) && !isIndexSelect(2) && isIndexSelect(3);
        clickListener = new IItemClickListener<CircleDoubleSelectHolderData>() {
            @Override
            public void onItemClick(View view, CircleDoubleSelectHolderData holderData) {
                setIndexValid(holderData.mIndex, true);
                setIndexEnable(holderData.mIndex, true);
                refreshPageUi();
            }
        };
        CircleDoubleSelectHolderData highItemData = buildItem(3,
                getString(R.string.swpn_ys_fanlamp_fan),
                getString(R.string.swpn_ys_fanlamp_high),
                false,
                isValid && isIndex3Open,
                false,
                clickListener,
                null,
                null);
        highItemData.mIsShowLeftLine = true;
        highItemData.mIsShowRightLine = true;
        highItemData.mLineColor = lineColor;
        mHolderDataList.add(highItemData);

        // 不控制风扇
        IItemClickListener<CircleDoubleSelectHolderData> unconctroledClickListener = new IItemClickListener<CircleDoubleSelectHolderData>() {
            @Override
            public void onItemClick(View view, CircleDoubleSelectHolderData holderData) {
                setIndexValid(1, holderData.mIsCenterSelected);
                setIndexValid(2, holderData.mIsCenterSelected);
                setIndexValid(3, holderData.mIsCenterSelected);
                SwitchPanelChoseLineFragment.this.refreshPageUi();
            }
        };
        CircleDoubleSelectHolderData uncontrolItemData = buildItem(1,
                getString(R.string.swpn_ys_fanlamp_un_ctrl),
                null,
                false,
                !isValid,
                false,
                unconctroledClickListener,
                null,
                null);
        uncontrolItemData.mIsShowLeftLine = true;
        uncontrolItemData.mIsShowRightLine = false;
        uncontrolItemData.mLineColor = lineColor;
        uncontrolItemData.mCenterBitmapRes = R.drawable.swpn_slid_disable;
        mHolderDataList.add(uncontrolItemData);
    }

    /**
     * Section header spanning all DF_GRID_NUM columns.
     */
    protected SingleTitleHolderData buildTitle(String title) {
        SingleTitleHolderData singleTitleHolderData = new SingleTitleHolderData();
        singleTitleHolderData.mItemSpanSize = DF_GRID_NUM;
        singleTitleHolderData.mTitleDesc = title;
        return singleTitleHolderData;
    }

    /**
     * Divider row with no text, spanning the full width.
     */
    protected LineHolderData buildHorLine() {
        LineHolderData lineHolderData = new LineHolderData();
        lineHolderData.mItemSpanSize = DF_GRID_NUM;
        return lineHolderData;
    }

    /**
     * 构建一个没有的行说明
     */
    protected NoContentHolderData buildNoContent(String noContentDes) {
        // Notice row spanning the full width, used when a summary would be empty.
        NoContentHolderData noContentHolderData = new NoContentHolderData();
        noContentHolderData.mItemSpanSize = DF_GRID_NUM;
        noContentHolderData.mDesc = noContentDes;
        return noContentHolderData;
    }

    /**
     * index is the line the listeners act on, bottomDesc is the label under the circle, centerText
     * is the word inside it, and isCenterSelecte sets whether the item is highlighted.
     */
    protected CircleDoubleSelectHolderData buildItem(int index, String bottomDesc,
                                                     String centerText, boolean isShowTopRight,
                                                     boolean isCenterSelecte, boolean isTopRightSelected,
                                                     IItemClickListener<CircleDoubleSelectHolderData> itemClickListener,
                                                     IItemClickListener<CircleDoubleSelectHolderData> centerItemListener,
                                                     IItemClickListener<CircleDoubleSelectHolderData> rightClickListener) {
        CircleDoubleSelectHolderData circleDoubleSelectHolderData = new CircleDoubleSelectHolderData();
        circleDoubleSelectHolderData.mIndex = index;
        circleDoubleSelectHolderData.mBottomDesc = bottomDesc;
        circleDoubleSelectHolderData.mCenterText = centerText;
        circleDoubleSelectHolderData.mIsShowTopRight = isShowTopRight;
        circleDoubleSelectHolderData.mIsCenterSelected = isCenterSelecte;
        // 右上角标记是否被选中
        circleDoubleSelectHolderData.mIsTopRightSelected = isTopRightSelected;


        // 设置监听
        circleDoubleSelectHolderData.mCenterClickListener = centerItemListener;
        circleDoubleSelectHolderData.mItemClickListener = itemClickListener;
        // The top-right listener falls back to the center listener when none is given. Every call
        // in this class passes null for both, so both stay null.
        if (rightClickListener == null) {
            circleDoubleSelectHolderData.mTopRightClickListener = centerItemListener;
        } else {
            circleDoubleSelectHolderData.mTopRightClickListener = rightClickListener;
        }
        return circleDoubleSelectHolderData;
    }

    @Override
    public byte getStyle() {
        // Returns the style read in initField. setStyle does not change mPageStyle.
        return mPageStyle;
    }

    @Override
    public void setStyle(byte i) {
        // A new decoration is created and added on every call.
        SimpleItemDecoration simpleItemDecoration = new SimpleItemDecoration(getContext());

        // Style 1 uses the light background with a dark divider. Style 2 uses a black page with a
        // light list background and divider. Any other value changes no colour and adds the
        // decoration with its default line colour.
        switch (i) {
            case 1:
                // 设置背景色
                setBackgroundColor(ThemeManager.getColor(R.color.bsvw_cmpg_background));
                mRecyclerView.setBackgroundColor(ThemeManager.getColor(R.color.bsvw_cmpg_background));
                simpleItemDecoration.setLineColor(ThemeManager.getColor(R.color.comm_black_20));
                break;
            case 2:
                // 设置背景色
                setBackgroundColor(ThemeManager.getColor(R.color.bsvw_cmpg_background_black));
                mRecyclerView.setBackgroundColor(ThemeManager.getColor(R.color.comm_white_20));
                simpleItemDecoration.setLineColor(ThemeManager.getColor(R.color.comm_white_20));
                break;
        }
        mRecyclerView.addItemDecoration(simpleItemDecoration);
    }

    public static void showThisPage(BaseFragment fragment, int requestCode,
                                    byte lineNum, int setValue) {
        // The line count and current packed selection go under the same keys that initDatas reads.
        Bundle budle = new Bundle();
        budle.putBoolean("bf.k.st", true);
        budle.putByte("mcf.k.g.n", lineNum);
        budle.putInt("mcf.k.g.s", setValue);

        // Started for a result, so after a successful save the caller receives the edited packed
        // value under this request code.
        SimpleActivity.startFragmentForResult(fragment, SwitchPanelChoseLineFragment.class.getName(), budle, requestCode);
    }
}
