package com.galmevo.lnkg.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.view.Gravity;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.data.CmtyDoubleSelectData;
import com.galmevo.lnkg.ui.data.CmtyNoContentData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.data.SimpleLineData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区联动-UI类型-回路设定
 *
 */
public class CmtyLnkgUiTypeDHXFragment extends BaseListFragment {

    /**
     * Column counts: three fits the on, off and not-controlled cells of one line per row; five
     * fits the fan row of off, low, mid, high and not-controlled.
     */
    private static final int DF_GRID_NUM = 3;
    private static final int GRID_NUM_FAN_LAMP = 5;

    private static final String KEY_MAX_LINE_NUM = "dhx.h.line_num";
    private static final String KEY_SET_VALUE = "dhx.h.set_value";
    private static final String KEY_MUTEX_STYLE = "dhx.h.mutex_style";

    // 路1
    public static final int SF_SWITCH_PATH1 = 0;
    // 路2
    public static final int SF_SWITCH_PATH2 = 1;
    // 路3
    public static final int SF_SWITCH_PATH3 = 2;
    // 路4
    public static final int SF_SWITCH_PATH4 = 3;

    private BaseRecyclerAdapter mRecyAdapter = null;
    private int mCurrentValue;
    private String mConfigName;
    private int mGridNum = DF_GRID_NUM;
    /**
     * -1 means no mutex style; 1 selects the light-plus-fan layout and the fan speed rules in
     * setIndexEnable, setIndexValid and checkSetValue.
     */
    private int mMutexStyle = -1;
    private int mMaxLine = 0;


    /**
     * setValue uses the mCurrentValue layout; the reply for requestCode carries the edited int
     * under "k.ui_type.single" with the config name.
     */
    public static void showThisPage(@NonNull BaseFragment from, String mConfigName, int mutexStyle,
                                    int maxLine, int setValue, int requestCode) {
        Bundle args = new Bundle();
        args.putBoolean("bf.k.st", true);
        args.putInt(KEY_MUTEX_STYLE, mutexStyle);
        args.putString("k.ui_type.config", mConfigName);
        args.putInt(KEY_MAX_LINE_NUM, maxLine);
        args.putInt(KEY_SET_VALUE, setValue);

        SimpleActivity.startFragmentForResult(from, CmtyLnkgUiTypeDHXFragment.class, args, requestCode);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        if (getValidCount() <= 0) {
            showAlert(ThemeManager.getString(R.string.lnkg_swpn_not_choose_line));
            return;
        }
        Intent data = new Intent();
        data.putExtra("k.ui_type.config", mConfigName);
        data.putExtra("k.ui_type.single", mCurrentValue);
        setResult(-1, data);
        finish();
    }

    @Override
    protected boolean initDatas() {
        // False when the caller passed no positive line count.
        return mMaxLine > 0;
    }

    @Override
    protected void initField() {
        // The default of -1 keeps the normal layout when no style was passed.
        mMutexStyle = mExtra.getInt(KEY_MUTEX_STYLE, -1);
        mCurrentValue = mExtra.getInt(KEY_SET_VALUE);
        mMaxLine = mExtra.getInt(KEY_MAX_LINE_NUM);
        mConfigName = mExtra.getString("k.ui_type.config");

        // 显示标题
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_dhx_title));
        }

        // Any style other than -1 widens the grid to five columns, but the fan layout itself is
        // only built for style 1.
        if (-1 != mMutexStyle) {
            mGridNum = GRID_NUM_FAN_LAMP;
        }
        // Normalises conflicting fan speed bits before the page is first built.
        checkSetValue();

        // 右侧"确认"按钮
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_ok, getBaseOnClickListener());
    }

    @Override
    protected void initView() {
        super.initView();
        mRecyAdapter = SimpleAdapterHelper.recyclerAdapter();
        setAdapter(mRecyAdapter);
        // Span lookup is delegated to the adapter with the column count; headers, separators and
        // the empty notice carry mItemSpanSize = mGridNum.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(
                getContext(), mGridNum);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mRecyAdapter.getItemSpanSize(mGridNum, position);
            }
        });
        setLayoutManager(gridLayoutManager);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        List<BaseHolderData> list = new ArrayList<>();
        if (1 == mMutexStyle) { // 吊扇灯专用
            buildYsMutexHolderData2(list);
        } else {
            buildNormalHolderData2(list);
        }
        mRecyAdapter.updateAndNotifyData(list);
    }

    /**
     * 构建通用的回路选择界面数据
     *
     *
     */
    private void buildNormalHolderData2(List<BaseHolderData> list) {
        list.add(buildTitleData(getString(R.string.lnkg_swpn_title_control)));

        // 回路控制显示
        boolean isHadContent = false;
        // The status section lists only controlled lines, labelled 1-based, and shows on or off
        // from bit i.
        for (int i = 0; i < mMaxLine; i++) {
            boolean valid = isIndexValid(i);
            if (valid) {
                isHadContent = true;
                boolean isSelect = isIndexSelect(i);
                String isSwStr = getString(isSelect ? R.string.lnkg_swpn_open : R.string.lnkg_swpn_close);
                list.add(buildItemData(i, String.valueOf(i + 1), isSwStr, true, null));
            }
        }
        // If every line is not controlled, a single notice row replaces the status list.
        if (!isHadContent) {
            list.add(buildNoContentData(getString(R.string.lnkg_swpn_not_ctrl_content)));
        }

        list.add(buildTitleData(getString(R.string.lnkg_swpn_title_choose)));

        // 回路设定
        for (int i = 0; i < mMaxLine; i++) {
            // A separator goes before every line's row except the first.
            if (i != 0) {
                // 添加横向分隔线
                list.add(buildLineData());
            }
            // Exactly one of the three cells is highlighted: on if the line is controlled and its
            // bit is set, off if it is controlled and the bit is clear, not-controlled otherwise.
            boolean valid = isIndexValid(i);
            boolean isSelect = isIndexSelect(i);
            CmtyDoubleSelectData data;
            data = buildItemData(i, ThemeManager.getString(R.string.lnkg_swpn_path_format, (i + 1)),
                    getString(R.string.lnkg_swpn_open), valid && isSelect,
                    new DhxItemClickListener(DhxItemClickListener.STATE_LIGHT_TYPE_ON));
            data.mIsShowLeftLine = false;
            data.mIsShowRightLine = true;
            list.add(data);

            data = buildItemData(i, ThemeManager.getString(R.string.lnkg_swpn_path_format, (i + 1)),
                    getString(R.string.lnkg_swpn_close), valid && !isSelect,
                    new DhxItemClickListener(DhxItemClickListener.STATE_LIGHT_TYPE_OFF));
            data.mIsShowLeftLine = true;
            data.mIsShowRightLine = true;
            list.add(data);

            // STATE_LIGHT_TYPE_NONE passes this cell's highlight, so clicking a highlighted
            // (uncontrolled) line makes it controlled and clicking it otherwise makes the line
            // uncontrolled.
            data = buildItemData(i, getString(R.string.lnkg_swpn_not_ctrl), null, !valid,
                    new DhxItemClickListener(DhxItemClickListener.STATE_LIGHT_TYPE_NONE));
            data.mIsShowLeftLine = true;
            data.mIsShowRightLine = false;
            data.mCenterBitmapRes = R.drawable.bsvw_swipe_menu_disable;
            list.add(data);
         }
    }

    /**
     * 构建单路吊扇灯的回路选择界面，存在三个回路绑定到一个选项，因此需要做特殊处理
     *
     *
     */
    private void buildYsMutexHolderData2(List<BaseHolderData> list) {
        final int lightType = SF_SWITCH_PATH1;
        final int fanType = SF_SWITCH_PATH2;

        // 标题
        list.add(buildTitleData(ThemeManager.getString(R.string.lnkg_swpn_title_control)));

        // 回路控制显示

        boolean isHadContent = false;

        // 灯的处理
        if (isIndexValid(lightType)) {
            isHadContent = true;
            boolean isSelect = isIndexSelect(lightType);
            String isSwStr = ThemeManager.getString(isSelect ? R.string.lnkg_swpn_open : R.string.bsvw_swpn_close);
            list.add(buildItemData(lightType, ThemeManager.getString(R.string.lnkg_swpn_light), isSwStr, true, null));
        }

        // 风扇的处理
        if (isIndexValid(SF_SWITCH_PATH2) | isIndexValid(SF_SWITCH_PATH3)| isIndexValid(SF_SWITCH_PATH4)) {
            isHadContent = true;
            String isSwStr = getString(R.string.bsvw_swpn_close);
            if (isIndexSelect(SF_SWITCH_PATH2)) {
                isSwStr = getString(R.string.bsvw_swpn_low);
            } else if (isIndexSelect(SF_SWITCH_PATH3)) {
                isSwStr = getString(R.string.bsvw_swpn_mid);
            } else if (isIndexSelect(SF_SWITCH_PATH4)) {
                isSwStr = getString(R.string.bsvw_swpn_high);
            }

            list.add(buildItemData(fanType, getString(R.string.lnkg_swpn_fan), isSwStr, true, null));
        }

        if (!isHadContent) {
            list.add(buildNoContentData(getString(R.string.lnkg_swpn_not_ctrl_content)));
        }

        int lineColor = ThemeManager.getColor(R.color.comm_black_20);

        list.add(buildTitleData(getString(R.string.lnkg_swpn_title_choose)));
        // 回路设定
        CmtyDoubleSelectData data;

        // 灯
        boolean valid = isIndexValid(lightType);
        boolean isSelect = isIndexSelect(lightType);
        data = buildItemData(lightType, getString(R.string.lnkg_swpn_light), getString(R.string.lnkg_swpn_open),
                valid && isSelect, new DhxItemClickListener(DhxItemClickListener.STATE_LIGHT_TYPE_ON));
        data.mIsShowLeftLine = false;
        data.mIsShowRightLine = true;
        data.mLineColor = lineColor;
        list.add(data);
        data = buildItemData(lightType, getString(R.string.lnkg_swpn_light), getString(R.string.lnkg_swpn_close),
                valid && !isSelect, new DhxItemClickListener(DhxItemClickListener.STATE_LIGHT_TYPE_OFF));
        data.mIsShowLeftLine = true;
        data.mIsShowRightLine = true;
        data.mLineColor = lineColor;
        list.add(data);
        data = buildItemData(lightType, getString(R.string.lnkg_swpn_not_ctrl), null, !valid,
                new DhxItemClickListener(DhxItemClickListener.STATE_LIGHT_TYPE_NONE));
        data.mIsShowLeftLine = true;
        data.mIsShowRightLine = false;
        data.mLineColor = lineColor;
        data.mCenterBitmapRes = R.drawable.bsvw_swipe_menu_disable;
        list.add(data);
        // Separator between the three-cell light row and the five-cell fan row.
        list.add(buildLineData());

        // 风扇
        valid = isIndexValid(SF_SWITCH_PATH2) | isIndexValid(SF_SWITCH_PATH3)| isIndexValid(SF_SWITCH_PATH4);
        isSelect = isIndexSelect(SF_SWITCH_PATH2) | isIndexSelect(SF_SWITCH_PATH3)| isIndexSelect(SF_SWITCH_PATH4);
        // Fan off is highlighted when the fan is controlled and no speed bit is set.
        data = buildItemData(fanType, getString(R.string.lnkg_swpn_fan), getString(R.string.lnkg_swpn_close),
                valid && !isSelect, new DhxItemClickListener(DhxItemClickListener.STATE_FAN_TYPE_OFF));
        data.mIsShowLeftLine = false;
        data.mIsShowRightLine = true;
        data.mLineColor = lineColor;
        list.add(data);

        isSelect = isIndexSelect(SF_SWITCH_PATH2);

        data = buildItemData(SF_SWITCH_PATH2, getString(R.string.lnkg_swpn_fan),
                getString(R.string.bsvw_swpn_low), valid && isSelect,
                new DhxItemClickListener(DhxItemClickListener.STATE_FAN_TYPE_ON));

        data.mIsShowLeftLine = true;
        data.mIsShowRightLine = true;
        data.mLineColor = lineColor;
        list.add(data);

        // Speed cells follow the same priority as the status text, so exactly one of the five fan
        // cells is highlighted: with bits 1 and 2 both set, only low shows.
        isSelect = !isIndexSelect(SF_SWITCH_PATH2) && isIndexSelect(SF_SWITCH_PATH3);
        data = buildItemData(SF_SWITCH_PATH3, getString(R.string.lnkg_swpn_fan),
                getString(R.string.bsvw_swpn_mid), valid && isSelect,
                new DhxItemClickListener(DhxItemClickListener.STATE_FAN_TYPE_ON));
        data.mIsShowLeftLine = true;
        data.mIsShowRightLine = true;
        data.mLineColor = lineColor;
        list.add(data);

        isSelect = !isIndexSelect(SF_SWITCH_PATH2) && !isIndexSelect(SF_SWITCH_PATH3) && isIndexSelect(SF_SWITCH_PATH4);
        data = buildItemData(SF_SWITCH_PATH4, getString(R.string.lnkg_swpn_fan),
                getString(R.string.bsvw_swpn_high), valid && isSelect,
                new DhxItemClickListener(DhxItemClickListener.STATE_FAN_TYPE_ON));
        data.mIsShowLeftLine = true;
        data.mIsShowRightLine = true;
        data.mLineColor = lineColor;
        list.add(data);

        // Clicking this cell sets or clears the not-controlled bits of all three speed lines
        // together.
        data = buildItemData(fanType, getString(R.string.lnkg_swpn_not_ctrl), null, !valid,
                new DhxItemClickListener(DhxItemClickListener.STATE_FAN_TYPE_NONE));
        data.mIsShowLeftLine = true;
        data.mIsShowRightLine = false;
        data.mLineColor = lineColor;
        data.mCenterBitmapRes = R.drawable.bsvw_swipe_menu_disable;
        list.add(data);
    }

    private SimpleLineData buildLineData() {
        SimpleLineData data = new SimpleLineData();
        data.mItemSpanSize = mGridNum;
        return data;
    }

    private SimpleTextData buildTitleData(String title) {
        SimpleTextData data = new SimpleTextData();
        data.title = title;
        data.mItemSpanSize = mGridNum;
        data.mBgColorRid = R.color.comm_black_5;
        data.mTextGravity = Gravity.BOTTOM;
        data.extraObj = true;
        return data;
    }

    private CmtyDoubleSelectData buildItemData(int index, String bottomDesc, String centerText,
                                               boolean isCenterSelect, IItemClickListener<BaseHolderData> centerClickListener) {
        // Short form: the listener becomes the item click listener, with no top-right marker and
        // no center or top-right listeners.
        return buildItemData(index, bottomDesc, centerText, false, isCenterSelect,
                false, centerClickListener, null, null);
    }

    private CmtyDoubleSelectData buildItemData(int index, String bottomDesc, String centerText,
                                               boolean isShowTopRight, boolean isCenterSelect,
                                               boolean isTopRightSelect,
                                               IItemClickListener<BaseHolderData> itemClickListener,
                                               IItemClickListener<CmtyDoubleSelectData> centerClickListener,
                                               IItemClickListener<CmtyDoubleSelectData> topRightClickListener) {
        CmtyDoubleSelectData data = new CmtyDoubleSelectData();
        data.mIndex = index;
        data.mBottomDesc = bottomDesc;
        data.mCenterText = centerText;
        data.mIsShowTopRight = isShowTopRight;
        data.mIsCenterSelected = isCenterSelect;
        data.mIsTopRightSelected = isTopRightSelect;
        data.mItemClickListener = itemClickListener;
        data.mCenterClickListener = centerClickListener;
        data.mTopRightClickListener = topRightClickListener;
        return data;
    }

    private CmtyNoContentData buildNoContentData(String desc) {
        CmtyNoContentData data = new CmtyNoContentData();
        data.desc = desc;
        data.mItemSpanSize = mGridNum;
        return data;
    }

    /**
     * 回路点击监听器，在大部分场合下左右两侧需要通过点击触发其内容的变化，单独封装
     *
     *
     */
    private class DhxItemClickListener implements IItemClickListener<BaseHolderData> {

        // 灯常亮
        private static final byte STATE_LIGHT_TYPE_ON = 1;
        // 灯常灭
        private static final byte STATE_LIGHT_TYPE_OFF = 2;
        // 灯关闭联动
        private static final byte STATE_LIGHT_TYPE_NONE = 3;

        // 风扇开启
        private static final byte STATE_FAN_TYPE_ON = 7;
        // 风扇关闭
        private static final byte STATE_FAN_TYPE_OFF = 6;
        // 风扇关闭联动
        private static final byte STATE_FAN_TYPE_NONE = 5;

        private byte mStateType;

        private DhxItemClickListener(byte stateType) {
            mStateType = stateType;
        }

        @Override
        public void onItemClick(View view, BaseHolderData obj) {
            if (obj instanceof CmtyDoubleSelectData) {
                CmtyDoubleSelectData data = (CmtyDoubleSelectData) obj;
                // Every case edits only mCurrentValue. data.mIndex is the line the cell was built
                // for, so the light cases serve every line in the normal layout.
                switch (mStateType) {
                    case STATE_FAN_TYPE_NONE:
                        // Toggle: a highlighted not-controlled cell makes the fan controlled,
                        // otherwise all three speed lines become uncontrolled; in style 1 a single
                        // call already sets all three.
                        setIndexValid(SF_SWITCH_PATH2, data.mIsCenterSelected);
                        setIndexValid(SF_SWITCH_PATH3, data.mIsCenterSelected);
                        setIndexValid(SF_SWITCH_PATH4, data.mIsCenterSelected);
                        break;
                    case STATE_FAN_TYPE_ON:
                        // Controlled and on. In style 1, setIndexEnable first clears the other
                        // speed bits, so this speed becomes the only one set.
                        setIndexValid(data.mIndex, true);
                        setIndexEnable(data.mIndex, true);
                        break;
                    case STATE_FAN_TYPE_OFF:
                        // Fan off: all speeds are controlled and their on bits are cleared.
                        setIndexValid(SF_SWITCH_PATH2, true);
                        setIndexValid(SF_SWITCH_PATH3, true);
                        setIndexValid(SF_SWITCH_PATH4, true);
                        setIndexEnable(SF_SWITCH_PATH2, false);
                        setIndexEnable(SF_SWITCH_PATH3, false);
                        setIndexEnable(SF_SWITCH_PATH4, false);
                        break;
                    case STATE_LIGHT_TYPE_ON:
                        setIndexValid(data.mIndex, true);
                        setIndexEnable(data.mIndex, true);
                        break;
                    case STATE_LIGHT_TYPE_OFF:
                        setIndexValid(data.mIndex, true);
                        setIndexEnable(data.mIndex, false);
                        break;
                    case STATE_LIGHT_TYPE_NONE:
                        // Same toggle as the fan case, for a single line.
                        setIndexValid(data.mIndex, data.mIsCenterSelected);
                        break;
                }

                // Rebuilds the list so the highlights follow the new bits.
                refreshPageUi();
            }
        }
    }

    /**
     * 查询有效的回路数
     *
     * @return 有效的回路数
     */
    private int getValidCount() {
        int maxLine = mMaxLine;
        int validCount = 0;
        for (int i = 0; i < maxLine; i++) {
            if (isIndexValid(i)) {
                validCount++;
            }
        }
        return validCount;
    }

    /**
     * 查询对应的回路是否选中
     *
     * @param index 回路号
     *
     * @return 是否选中
     */
    private boolean isIndexSelect(int index) {
        // Bit index holds the on state; for example, index 2 tests 0x4.
        return (mCurrentValue & (1 << index)) != 0;
    }

    /**
     * 查询对应的回路是否有效
     *
     * @param index 回路号
     *
     * @return 是否有效
     */
    private boolean isIndexValid(int index) {
        // Shifts bind tighter than &, so this tests bit index+16. A clear bit means controlled, so
        // a value of 0 marks every line controlled and off.
        return (mCurrentValue & (1 << index) << 16) == 0;
    }

    /**
     * 设定对应的回路的使能状态
     *
     * @param index 回路号
     * @param isEnable 是否使能
     */
    private void setIndexEnable(int index, boolean isEnable) {
        // In style 1, setting any speed line first clears bits 1 to 3, which keeps at most one
        // speed on. For example, 0b0101 with index 3 enabled becomes 0b0001 and then 0b1001;
        // disabling any speed leaves all three off.
        if (1 == mMutexStyle) { // 吊扇灯专用
            if (SF_SWITCH_PATH2 == index || SF_SWITCH_PATH3 == index || SF_SWITCH_PATH4 == index) { // 设置吊扇档位
                mCurrentValue &= ~((1<<SF_SWITCH_PATH2) | (1<<SF_SWITCH_PATH3) | (1<<SF_SWITCH_PATH4));
            }
        }
        mCurrentValue = isEnable ? (mCurrentValue |(1 << index)) : (mCurrentValue & (~(1 << index)));
    }

    /**
     * 设定对应的回路的有效状态
     *
     * @param index 回路号
     * @param isValid 是否有效
     */
    private void setIndexValid(int index, boolean isValid) {
        // In style 1 the three speed lines share control: bits 17, 18 and 19 are cleared or set
        // together, and the per-line path below is skipped.
        if (1 == mMutexStyle) { // 吊扇灯专用
            if (SF_SWITCH_PATH2 == index || SF_SWITCH_PATH3 == index || SF_SWITCH_PATH4 == index) { // 设置吊扇档位
                mCurrentValue = isValid ? mCurrentValue & ~((1 << SF_SWITCH_PATH2) << 16 | (1 << SF_SWITCH_PATH3) << 16 | (1 << SF_SWITCH_PATH4) << 16)
                        : mCurrentValue | ((1 << SF_SWITCH_PATH2) << 16 | (1 << SF_SWITCH_PATH3) << 16 | (1 << SF_SWITCH_PATH4) << 16);
                return;
            }
        }
        // All other cases touch only bit index+16.
        mCurrentValue = isValid ? (mCurrentValue & (~((1 << index) << 16)))
                : (mCurrentValue | ((1 << index) << 16));
    }
    /**
     * 检验设定的值是否合法
     */
    private void checkSetValue() {
        // Only style 1 has rules; other styles keep the value as passed.
        if (1 == mMutexStyle) { // 吊扇灯专用
            boolean isSetLight = 1 == ((mCurrentValue >> SF_SWITCH_PATH2) & 1);
            boolean isSetLow = 1 == ((mCurrentValue >> SF_SWITCH_PATH3) & 1);
            boolean isSetMid = 1 == ((mCurrentValue >> SF_SWITCH_PATH4) & 1);

            // When two or more of these bits are set, only one is kept, preferring bit 1 and then
            // bit 2.
            if ((isSetLight && isSetLow) ||
                    (isSetLight && isSetMid) ||
                    (isSetLow && isSetMid)) {
                // 不合法的数据,按照优先级来规整
                if (isSetLight) {
                    // ~0xFFFC is 0xFFFF0003, which keeps bits 0 and 1 and the whole not-controlled
                    // half; for example, 0b0110 becomes 0b0010.
                    mCurrentValue &= ~0xFFFC;
                } else {
                    // ~0xFFFA is 0xFFFF0005, which keeps bits 0 and 2 and the upper half; for
                    // example, 0b1100 becomes 0b0100.
                    mCurrentValue &= ~0xFFFA;
                }
            }
        }
    }
}
