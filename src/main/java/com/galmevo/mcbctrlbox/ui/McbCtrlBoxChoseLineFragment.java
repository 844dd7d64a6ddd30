/*
 * Lets the user set each of three lines to on, off or unassigned, and hands the choice back to the
 * caller as two bit fields. showThisPage passes a mask byte and a value byte in the extras, and
 * initDatas copies them into mMask and mSetValue. Each tap on a line item edits those bytes and
 * calls refreshPageUi, which rebuilds the whole holder list from them. The list sits in a
 * three-column grid: full-width rows span all three columns, and each line's on, off and
 * unassigned choices fill one row. Save returns both bytes with RESULT_OK, but only when at least
 * one line is assigned.
 */
package com.galmevo.mcbctrlbox.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.mcbctrlbox.ui.adapters.GridLayoutSpanLookUp;
import com.galmevo.mcbctrlbox.ui.data.CircleDoubleSelectHolderData;
import com.galmevo.mcbctrlbox.ui.data.LineHolderData;
import com.galmevo.mcbctrlbox.ui.data.NoContentHolderData;
import com.galmevo.mcbctrlbox.ui.data.SingleTitleHolderData;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.IPageStyle;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class McbCtrlBoxChoseLineFragment extends BaseListFragment implements IPageStyle {

    /**
     * These extra keys carry the arguments in showThisPage and also the result Intent written by
     * Save, so the caller reads the result back under the same names.
     */
    private static final String KEY_GROUP_MASK = "mcf.k.g.m";
    private static final String KEY_GROUP_STATUS = "mcf.k.g.s";


    /**
     * Number of lines and also the grid's column count; bit i of mMask and mSetValue belongs to
     * line i, so only bits 0 to 2 are ever read or changed.
     */
    protected static final  int DF_GRID_NUM = 3;
    private byte mMask;
    private byte mPageStyle = 1;
    /**
     * A set bit means the line is switched on; the bit only matters for lines whose mMask bit is
     * clear.
     */
    private byte mSetValue = 0x00;


    // 响应数据布局管理器
    GridLayoutManager layoutManager;
    // 响应数据列表
    protected List<BaseHolderData> mHolderDataList;


    // 初始参数
    private int      mStyle           = -1;

    /**
     * Starts this page inside SimpleActivity for a result under reqCode; the result extras carry
     * the edited mask and value under the same keys.
     */
    public static void showThisPage(BaseFragment baseFragment, int reqCode, byte mask, byte setValue) {
        Bundle extra = new Bundle();
        extra.putBoolean("bf.k.st", true);
        extra.putByte(KEY_GROUP_MASK, mask);
        extra.putByte(KEY_GROUP_STATUS, setValue);
        SimpleActivity.startFragmentForResult(baseFragment, McbCtrlBoxChoseLineFragment.class.getName(), extra, reqCode);
    }

    @Override
    protected void initField() {
        mHolderDataList = new ArrayList<>();
        // 样式设置
        mPageStyle = mExtra.getByte("bf.k.style", (byte) 1);

        this.mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cbox_timer_choise_lines));
        this.mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save is refused while bits 0 to 2 of the mask are all set, so the caller never
                // gets back a choice with no assigned line.
                int validCount = getValidCount();
                if (validCount <= 0) {
                    AlertToast.showAlert(getContext(), getString(R.string.cbox_no_line_choise));
                    return;
                }
                Intent data = new Intent();
                data.putExtra(KEY_GROUP_MASK, mMask);
                data.putExtra(KEY_GROUP_STATUS, mSetValue);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected boolean initDatas() {
        // Bundle.getByte gives 0 when a key is absent, which reads as every line assigned and
        // switched off.
        mMask = mExtra.getByte(KEY_GROUP_MASK);
        mSetValue = mExtra.getByte(KEY_GROUP_STATUS);
        return true;
    }

    private int getValidCount() {
        int count = 0;
        // Counts clear bits among bits 0 to 2 only; e.g. mask 0b110 gives 1 and mask 0b111 gives
        // 0.
        for (int i = 0; i < DF_GRID_NUM; i++) {
            if (isIndexValid(i)) {
                count += 1;
            }
        }
        return count;
    }

    private boolean isIndexValid(int myOrder) {
        return (mMask & (0x0001 << myOrder)) == 0;
    }

    /**
     * Clearing the bit assigns the line and setting it unassigns it; e.g. setIndexValid(1, true)
     * on 0b110 gives 0b100.
     */
    private void setIndexValid(int myOrder, boolean isValid) {
        mMask = (byte) (isValid? (mMask & ~(0x0001 << myOrder)) : (mMask | (0x0001 << myOrder)));
    }

    private boolean isIndexSelect(int myOrder) {
        return (mSetValue & (0x0001 << myOrder)) != 0;
    }

    /**
     * Only edits mSetValue; the on and off taps also call setIndexValid so that the line becomes
     * assigned as well.
     */
    private void setIndexEnable(int myOrder, boolean isSelected) {
        mSetValue = (byte) (isSelected? (mSetValue | (0x0001 << myOrder)) : (mSetValue & ~(0x0001 << myOrder)));
    }





    /**
     * 创建线路控制项及线路选择项
     */
    private void buildNormalHolderData2() {
        // 标题 -> 线路控制项
        mHolderDataList.add(buildTitle(getString(R.string.cbox_timer_control)));
        // 构建线路控制项
        boolean hasCtrlItem = false;
        // The summary section lists only assigned lines, labelled by 1-based number with their on
        // or off state; if none are assigned, a full-width notice is shown instead.
        for (int i = 0; i < DF_GRID_NUM; i++) {
            if (isIndexValid(i)) {
                int actionRes = isIndexSelect(i) ? R.string.cmtm_action_on : R.string.cmtm_action_off;
                mHolderDataList.add(buildItem(i, String.valueOf(i + 1), getString(actionRes), false, true, false, null, null, null));
                hasCtrlItem = true;
            }
        }
        if (!hasCtrlItem) {
            mHolderDataList.add(buildNoContent(getString(R.string.cbox_timer_no_control)));
        }
        // 构建标题: 线路选择
        mHolderDataList.add(buildTitle(getString(R.string.cbox_timer_choise)));
        // 构建线路选择项
        for (int i = 0; i < DF_GRID_NUM; i++) {
            // A separator goes between line rows, not before the first one.
            if (i != 0) {
                mHolderDataList.add(buildHorLine());
            }
            // 线路开

            boolean isValid = isIndexValid(i);
            boolean isSelected = isIndexSelect(i);

            // The on choice shows as selected only for an assigned line whose value bit is set;
            // tapping it assigns the line, sets the bit and rebuilds the list.
            CircleDoubleSelectHolderData holderData = buildItem(i, ThemeManager.getString(R.string.cbox_line_path_format, i + 1), getString(R.string.cmtm_action_on), false,
                    isValid && isSelected, false, new IItemClickListener<CircleDoubleSelectHolderData>() {
                        @Override
                        public void onItemClick(View clickView, CircleDoubleSelectHolderData info) {
                            setIndexValid(info.mIndex, true);
                            setIndexEnable(info.mIndex, true);
                            refreshPageUi();
                        }
                    }, null, null);
            // The on item shows only its right connector, off shows both and unassigned shows only
            // its left, so the three items of a row look joined.
            holderData.mIsShowLeftLine = false;
            holderData.mIsShowRightLine = true;

            mHolderDataList.add(holderData);

            // 线路关闭
            holderData = buildItem(i, ThemeManager.getString(R.string.cbox_line_path_format, i + 1), getString(R.string.cmtm_action_off), false,
                    isValid && !isSelected, false, new IItemClickListener<CircleDoubleSelectHolderData>() {
                        @Override
                        public void onItemClick(View clickView, CircleDoubleSelectHolderData info) {
                            // Tapping off assigns the line and clears its value bit.
                            setIndexValid(info.mIndex, true);
                            setIndexEnable(info.mIndex, false);
                            refreshPageUi();
                        }
                    }, null, null);
            holderData.mIsShowLeftLine = true;
            holderData.mIsShowRightLine = true;
            mHolderDataList.add(holderData);
            // 未分配线路
            holderData = buildItem(i, getString(R.string.cbox_un_ctrl), null, false,
                    !isValid, false, new IItemClickListener<CircleDoubleSelectHolderData>() {
                        @Override
                        public void onItemClick(View clickView, CircleDoubleSelectHolderData info) {
                            // Passes the item's mIsCenterSelected flag, which was built as
                            // !isValid. With the flag as built, a tap on an unassigned line
                            // assigns it and a tap on an assigned line unassigns it; the value bit
                            // is left as it was.
                            setIndexValid(info.mIndex, info.mIsCenterSelected);
                            refreshPageUi();
                        }
                    }, null, null);
            holderData.mIsShowLeftLine = true;
            holderData.mIsShowRightLine = false;
            holderData.mCenterBitmapRes = R.drawable.cbox_slid_disable;
            mHolderDataList.add(holderData);
        }
    }

    // 创建一个水平分割线
    protected LineHolderData buildHorLine() {
        LineHolderData holderData = new LineHolderData();
        // Spans all three columns so the separator fills a whole row.
        holderData.mItemSpanSize = 3;
        return holderData;
    }


    // 创建一个线路选项
    protected CircleDoubleSelectHolderData buildItem(int index, String bottomDesc, String centerDesc, boolean showTopRight, boolean isCenterSelected, boolean isTopRightSelected, IItemClickListener<CircleDoubleSelectHolderData> itemCallback, IItemClickListener<CircleDoubleSelectHolderData> centerCallback, IItemClickListener<CircleDoubleSelectHolderData> topRightCallback) {
        CircleDoubleSelectHolderData holderData = new CircleDoubleSelectHolderData();
        holderData.mIndex = index;
        holderData.mBottomDesc = bottomDesc;
        holderData.mCenterText = centerDesc;
        holderData.mIsShowTopRight = showTopRight;
        holderData.mIsCenterSelected = isCenterSelected;
        holderData.mIsTopRightSelected = isTopRightSelected;
        // 中间按钮点击回调
        holderData.mCenterClickListener = centerCallback;
        // 条目区域点击回调
        holderData.mItemClickListener = itemCallback;
        // 右上角区域点击回调，未设置时使用中间按钮回调
        holderData.mTopRightClickListener = (topRightCallback == null) ? centerCallback : topRightCallback;
        return holderData;
    }
    // 创建一个无内容提示
    protected NoContentHolderData buildNoContent(String desc) {
        NoContentHolderData holderData = new NoContentHolderData();
        holderData.mItemSpanSize = 3;
        holderData.mDesc = desc;
        return holderData;
    }

    // 创建标题
    protected SingleTitleHolderData buildTitle(String title) {
        SingleTitleHolderData holderData = new SingleTitleHolderData();
        holderData.mItemSpanSize = 3;
        holderData.mTitleDesc = title;
        return holderData;
    }



    @Override
    protected void initView() {
        super.initView();
        // Applies the style read from the "bf.k.style" extra, which falls back to 1 when absent.
        setStyle(mPageStyle);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // The list is cleared and rebuilt from scratch, so a line's state lives only in mMask and
        // mSetValue, never in the holder objects.
        mHolderDataList.clear();
        buildNormalHolderData2();
        mRecyclerAdapter.updateData(mHolderDataList);
        mRecyclerAdapter.notifyDataSetChanged();
        this.updateListDatas(mHolderDataList);
    }

    @Override
    public byte getStyle() {
        return mPageStyle;
    }

    @Override
    public void setStyle(byte style) {
        // A new decoration is made on every call. Style 1 gives a light background with a dark
        // divider and style 2 a dark background with a light divider. Any other value keeps the
        // current backgrounds but still installs a decoration whose line color is not set here.
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
        switch (style) {
            case 1:
                this.setBackgroundColor(ThemeManager.getColor(R.color.bsvw_cmpg_background));
                mRecyclerView.setBackgroundColor(ThemeManager.getColor(R.color.bsvw_cmpg_background));
                itemDecoration.setLineColor(ThemeManager.getColor(R.color.comm_black_20));
                break;
            case 2:
                this.setBackgroundColor(ThemeManager.getColor(R.color.bsvw_cmpg_background_black));
                mRecyclerView.setBackgroundColor(ThemeManager.getColor(R.color.comm_white_20));
                itemDecoration.setLineColor(ThemeManager.getColor(R.color.comm_white_20));
                break;
            default:
                break;
        }
        this.setItemDecoration(itemDecoration);
    }

    @Override
    protected void updateListDatas(List<? extends BaseHolderData> handleList) {
        // The grid manager is created once and reused on later calls; its span lookup receives the
        // adapter and the column count, and the full-width rows rely on it to span all three
        // columns.
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(getContext(), DF_GRID_NUM);
            layoutManager.setSpanSizeLookup(new GridLayoutSpanLookUp(mRecyclerAdapter, DF_GRID_NUM));
        }
        mRecyclerView.setLayoutManager(layoutManager);
        super.updateListDatas(handleList);
    }
}
