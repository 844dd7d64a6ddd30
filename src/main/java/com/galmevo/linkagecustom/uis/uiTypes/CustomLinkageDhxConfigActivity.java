/*
 * Lets the user choose, for each output path of a panel, whether a linkage turns it on, turns it
 * off or leaves it uncontrolled, and returns that choice as one packed int. The incoming extras
 * supply the style, the path count and a starting value, which lives in mSetValue. Every click
 * handler edits mSetValue through setIndexValid and setIndexEnable and then calls refreshUi.
 * refreshUi throws away all rows and rebuilds them from mSetValue, so the list holds no state of
 * its own. Style 1 shows a lamp on path 0 and a fan whose low, mid and high speeds on paths 1 to 3
 * are kept exclusive; any other style shows a plain on, off or uncontrolled row per path. The OK
 * button hands the value back with result code 10002, but only once at least one shown path is
 * controlled.
 */
package com.galmevo.linkagecustom.uis.uiTypes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.linkagecustom.uis.uiTypes.holder.CircleDoubleSelectHolder.CircleDoubleSelectHolderData;

import java.util.ArrayList;

public class CustomLinkageDhxConfigActivity extends CommDoubleSelectActivity {
    /**
     * Extra that names the key the result list is written under. When it is absent the result goes
     * under "key.arr", the same key the starting value was read from, so it replaces that value in
     * the returned bundle.
     */
    public static final String ON_ACTIVITY_RESULT_KEY = "CustomLinkageDhxConfigActivity.onActivityResultKey";
    /**
     * Grid count for the plain style, matching the three cells (on, off, uncontrolled) built for
     * each path.
     */
    private static final int GRID_NUM_DHX = 3;
    /**
     * Grid count for style 1, matching the five fan cells (off, low, mid, high, uncontrolled) in
     * the widest row.
     */
    private static final int GRID_NUM_FAN_LAMP = 5;

    /**
     * Incoming extras. The result is written back into this same bundle, so every other extra goes
     * back to the caller as it came in.
     */
    private Bundle mExtras;
    /**
     * A value of 1 selects the lamp-and-fan layout. The constructor's -1, or the 0 that
     * Bundle.getInt gives for a missing "key.style", selects the plain layout.
     */
    private int mStyle;
    private String onActivityResultKey;
    /**
     * Number of paths shown and counted. The default of 1 survives only when there are no extras
     * at all, because Bundle.getInt yields 0 for a missing "key.value", and then no paths are
     * shown.
     */
    private int mMaxDhxPath = 1;
    /**
     * Packed selection: bit n set means path n is switched on, and bit 16+n set means path n is
     * not controlled. Example: 0x00020001 is path 0 controlled and on, with path 1 uncontrolled.
     */
    private int mSetValue = 0;

    public CustomLinkageDhxConfigActivity() {
        mStyle = -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read first because mStyle, which picks the grid count, comes from them, and
        // mGridNum is assigned before the superclass onCreate runs.
        getExtraData();

        if (1 == mStyle) {
            mGridNum = GRID_NUM_FAN_LAMP;
        } else {
            mGridNum = GRID_NUM_DHX;
        }
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.rf_switch_panel));

        refreshUi();

        addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is returned while every shown path is uncontrolled; the user gets a
                // toast instead and stays on the screen.
                if (getValidCount() > 0) {
                    Intent intent = new Intent();
                    // The whole selection goes back as a one-element list, the same shape in which
                    // the starting value was read.
                    ArrayList<Integer> outValue = new ArrayList();
                    outValue.clear();
                    outValue.add(mSetValue);
                    mExtras.putIntegerArrayList(onActivityResultKey, outValue);
                    intent.putExtras(mExtras);
                    // The intent carries the full incoming bundle plus the new list under
                    // onActivityResultKey.
                    setResult(10002, intent);
                    finish();
                } else {
                    AlertToast.showAlert(getApplication(), getString(R.string.rf_switch_no_road_choose));
                }
            }
        });
    }

    /**
     * Loads the style, the result key, the path count and the starting value; with no extras every
     * field keeps its default. Only the first element of the incoming list is used, and
     * checkSetValue trims it straight away, so the fan starts with at most one speed.
     */
    private void getExtraData() {
        mExtras = getIntent().getExtras();
        if (null != mExtras) {
            mStyle = mExtras.getInt("key.style");
            onActivityResultKey = mExtras.getString(ON_ACTIVITY_RESULT_KEY, "key.arr");
            mMaxDhxPath = mExtras.getInt("key.value");
            ArrayList<Integer> arr = mExtras.getIntegerArrayList("key.arr");
            if (null != arr && arr.size() > 0) {
                mSetValue = arr.get(0);
                checkSetValue();
            }
        }
    }

    // The fan speeds are mutually exclusive: keep only one of low/mid/high if several are set.
    private void checkSetValue() {
        // Bits 1, 2 and 3 carry low, mid and high; only style 1 has a fan, so other styles are
        // left untouched.
        if (1 == mStyle) {
            boolean lowRuleOk  = (1 == ((mSetValue >> 1) & 0x01))?true:false;
            boolean midRuleOk  = (1 == ((mSetValue >> 2) & 0x01))?true:false;
            boolean highRuleOk = (1 == ((mSetValue >> 3) & 0x01))?true:false;

            // Runs only when two or more speeds are on; a single speed, or none, is left as it is.
            if( (lowRuleOk && midRuleOk) || (lowRuleOk && highRuleOk) || (midRuleOk && highRuleOk)) {
                // Low wins when it is set. ~(0xFFFF - 0x3) is 0xFFFF0003, which keeps lamp bit 0,
                // low bit 1 and all uncontrolled bits while clearing bits 2 to 15. Example: 0x0E
                // becomes 0x02.
                if (lowRuleOk) {
                    mSetValue &= ~(0xFFFF - 0x3);
                } else {
                    mSetValue &= ~(0xFFFF - 0x5);
                }
            }
        }
    }


    /**
     * Counts paths 0 to mMaxDhxPath-1 whose uncontrolled bit is clear. In style 1 the three fan
     * bits move together, so a controlled fan adds one for each fan path below mMaxDhxPath.
     */
    private int getValidCount() {
        int count = 0;
        for(int index=0; index<mMaxDhxPath; index++) {
            if (isIndexValid(index)) {
                count++;
            }
        }
        return  count;
    }

    // Low 16 bits hold the on/off state of each path.
    private boolean isIndexSelect(int index) {
        // Example: index 3 tests mask 0x8.
        return (0 != (mSetValue & (1<<index)));
    }

    // Bits from 16 up mark a path as not controlled.
    private boolean isIndexValid(int index) {
        // A clear bit means controlled, so a value of zero has every path controlled and off.
        // Example: index 2 tests 0x40000.
        return (0 == (mSetValue & (0x10000<<index)));
    }

    /**
     * Clears the list first so rows are never appended twice, fills in the layout for the current
     * style, then tells the adapter the whole data set changed. Every click handler ends here, so
     * any change to mSetValue shows up only after this call.
     */
    private void refreshUi() {
        mHolderDataList.clear();
        if (1 == mStyle) {
            buildYsMutexHolderData2();
        } else {
            buildNormalHolderData2();
        }
        mBaseRecyclerAdapter.updateData(mHolderDataList);
        mBaseRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Marked deprecated and not called by refreshUi. It builds a toggle for each controlled path,
     * above check-style cells whose top-right mark flips the path's uncontrolled bit.
     */
    @Deprecated
    private void buildNormalHolderData() {
        mHolderDataList.add(buildTitle(getString(R.string.cuslink_control)));

        boolean isHasOpen = false;
        // With a single path no choose section is built below, so path 0 is forced to controlled.
        if (1 == mMaxDhxPath) {
            setIndexValid(0, true);
        }
        for (int path = 0; path < mMaxDhxPath; path++) {
            if (isIndexValid(path)) {
                isHasOpen = true;
                boolean isOpen = isIndexSelect(path);
                String bottom = isOpen ?
                        getString(R.string.guard_title_on) : getString(R.string.guard_title_off);
                mHolderDataList.add(
                        buildItem(
                                path,
                                bottom,
                                String.valueOf(path + 1),
                                false,
                                isOpen, false,
                                new IItemClickListener<CircleDoubleSelectHolderData>() {
                                    @Override
                                    public void onItemClick(View view, CircleDoubleSelectHolderData item) {
                                        // Flips the cell in place and rewrites its text without
                                        // rebuilding the list.
                                        item.mIsCenterSelected = !item.mIsCenterSelected;
                                        setIndexEnable(item.mIndex, item.mIsCenterSelected);
                                        item.mBottomDesc = item.mIsCenterSelected ?
                                                getString(R.string.guard_title_on) :
                                                getString(R.string.guard_title_off);
                                        item.notifyDataChanged();
                                    }
                                }, null, null
                        )
                );
            }
        }

        if (!isHasOpen) {
            mHolderDataList.add(buildNoContent(getString(R.string.cuslink_no_control)));
        }

        // The choose section appears only when there is more than one path.
        if (1 < mMaxDhxPath) {
            mHolderDataList.add(buildTitle(getString(R.string.cuslink_choose)));
            for (int path = 0; path < mMaxDhxPath; path++) {
                boolean isMatch = isIndexValid(path);
                mHolderDataList.add(
                        buildItem(
                                path,
                                "",
                                String.valueOf(path + 1),
                                true,
                                true, isMatch,
                                new IItemClickListener<CircleDoubleSelectHolderData>() {
                                    @Override
                                    public void onItemClick(View view, CircleDoubleSelectHolderData item) {
                                        // The top-right mark stands for controlled; clicking it
                                        // inverts that and rebuilds the list.
                                        setIndexValid(item.mIndex, !item.mIsTopRightSelected);
                                        refreshUi();
                                    }
                                }, null, null
                        )
                );
            }
        }

    }

    /**
     * Builds the plain layout: a read-only summary of each controlled path's on or off state, then
     * a row of on, off and uncontrolled cells for every path. The selection tests split into valid
     * and on, valid and off, and not valid, so exactly one cell per path is selected.
     */
    private void buildNormalHolderData2() {
        mHolderDataList.add(buildTitle(getString(R.string.cuslink_control)));

        boolean isHasOpen = false;
        // Summary rows get no click listener; they only mirror mSetValue.
        for (int path = 0; path < mMaxDhxPath; path++) {
            if (isIndexValid(path)) {
                isHasOpen = true;
                boolean isOpen = isIndexSelect(path);
                String bottom = isOpen ?
                        getString(R.string.guard_title_on) : getString(R.string.guard_title_off);
                mHolderDataList.add(
                        buildItem(
                                path,
                                String.valueOf(path + 1),
                                bottom,
                                false,
                                true, false,
                                null, null, null
                        )
                );
            }
        }

        // When every path is uncontrolled, a placeholder row stands in for the summary.
        if (!isHasOpen) {
            mHolderDataList.add(buildNoContent(getString(R.string.cuslink_no_control)));
        }

        mHolderDataList.add(buildTitle(getString(R.string.cuslink_choose)));

        for(int path = 0; path < mMaxDhxPath; path++) {
            // A divider goes above each path's row except the first.
            if (path != 0) {
                mHolderDataList.add(buildHorLine());
            }

            boolean isValid    = isIndexValid(path);
            boolean isSelected = isIndexSelect(path);

            CircleDoubleSelectHolderData item = buildItem(
                    path,
                    String.valueOf(path + 1) + getString(R.string.ysfl_path),
                    getString(R.string.guard_title_on),
                    false,
                    isValid && isSelected, false,
                    new IItemClickListener<CircleDoubleSelectHolderData>() {
                        @Override
                        public void onItemClick(View view, CircleDoubleSelectHolderData item) {
                            // Choosing on also clears the uncontrolled bit, so the choice takes
                            // effect even if the path was uncontrolled.
                            setIndexValid(item.mIndex, true);
                            setIndexEnable(item.mIndex, true);
                            refreshUi();
                        }
                    }, null, null
            );
            // Left and right lines join the three cells of a row; the first cell has no left line
            // and the last no right line.
            item.mIsShowLeftLine  = false;
            item.mIsShowRightLine = true;
            mHolderDataList.add(item);

            item = buildItem(
                    path,
                    String.valueOf(path + 1) + getString(R.string.ysfl_path),
                    getString(R.string.guard_title_off),
                    false,
                    isValid && !isSelected, false,
                    new IItemClickListener<CircleDoubleSelectHolderData>() {
                        @Override
                        public void onItemClick(View view, CircleDoubleSelectHolderData item) {
                            setIndexValid(item.mIndex, true);
                            setIndexEnable(item.mIndex, false);
                            refreshUi();
                        }
                    }, null, null
            );
            item.mIsShowLeftLine = true;
            item.mIsShowRightLine = true;
            mHolderDataList.add(item);

            item = buildItem(
                    path,
                    getString(R.string.ysfl_un_ctrl),
                    null,
                    false,
                    !isValid, false,
                    new IItemClickListener<CircleDoubleSelectHolderData>() {
                        @Override
                        public void onItemClick(View view, CircleDoubleSelectHolderData item) {
                            // The cell's current center state becomes the new valid flag. A
                            // selected uncontrolled cell makes the path controlled again, and an
                            // unselected one marks it uncontrolled. The path's on bit is left as
                            // it was.
                            setIndexValid(item.mIndex, item.mIsCenterSelected);
                            refreshUi();
                        }
                    }, null, null
            );
            item.mIsShowLeftLine = true;
            item.mIsShowRightLine = false;
            item.mCenterBitmapRes = R.drawable.slid_disable;
            mHolderDataList.add(item);
        }
    }

    /**
     * Marked deprecated and not called by refreshUi. It treats paths 0 to 3 as separate toggles
     * and ignores mMaxDhxPath.
     */
    @Deprecated
    private void buildYsMutexHolderData() {
        mHolderDataList.add(buildTitle(getString(R.string.cuslink_control)));

        boolean isHasOpen = false;

        if (isIndexValid(0)) {
            boolean isOpen = isIndexSelect(0);
            String bottom = isOpen ?
                    getString(R.string.guard_title_on) : getString(R.string.guard_title_off);
            mHolderDataList.add(
                    buildItem(
                            0,
                            bottom,
                            "1",
                            false,
                            isOpen, false,
                            new IItemClickListener<CircleDoubleSelectHolderData>() {
                                @Override
                                public void onItemClick(View view, CircleDoubleSelectHolderData item) {
                                    setIndexEnable(item.mIndex, !item.mIsCenterSelected);
                                    refreshUi();
                                }
                            }, null, null
                    )
            );
            isHasOpen = true;
        }
        // The fan is shown in the summary when any of its three paths is controlled.
        if (isIndexValid(1) || isIndexValid(2) || isIndexValid(3)) {
            boolean isSelected = isIndexSelect(1);

            CircleDoubleSelectHolderData item = buildItem(
                    1,
                    isSelected ?
                            getString(R.string.guard_title_on) : getString(R.string.guard_title_off),
                    "2",
                    false,
                    isSelected, false,
                    new IItemClickListener<CircleDoubleSelectHolderData>() {
                        @Override
                        public void onItemClick(View view, CircleDoubleSelectHolderData item) {
                            setIndexEnable(item.mIndex, !item.mIsCenterSelected);
                            refreshUi();
                        }
                    }, null, null
            );
            item.mIsShowLeftLine = false;
            item.mIsShowRightLine = true;
            mHolderDataList.add(item);

            isSelected = isIndexSelect(2);
            item = buildItem(
                    2,
                    isSelected ?
                            getString(R.string.guard_title_on) : getString(R.string.guard_title_off),
                    "3",
                    false,
                    isSelected, false,
                    new IItemClickListener<CircleDoubleSelectHolderData>() {
                        @Override
                        public void onItemClick(View view, CircleDoubleSelectHolderData item) {
                            setIndexEnable(item.mIndex, !item.mIsCenterSelected);
                            refreshUi();
                        }
                    }, null, null
            );
            item.mIsShowLeftLine = true;
            item.mIsShowRightLine = true;
            mHolderDataList.add(item);

            isSelected = isIndexSelect(3);
            item = buildItem(
                    3,
                    isSelected ?
                            getString(R.string.guard_title_on) : getString(R.string.guard_title_off),
                    "4",
                    false,
                    isSelected, false,
                    new IItemClickListener<CircleDoubleSelectHolderData>() {
                        @Override
                        public void onItemClick(View view, CircleDoubleSelectHolderData item) {
                            setIndexEnable(item.mIndex, !item.mIsCenterSelected);
                            refreshUi();
                        }
                    }, null, null
            );
            item.mIsShowLeftLine = true;
            item.mIsShowRightLine = false;
            mHolderDataList.add(item);

            isHasOpen = true;
        }
        if (!isHasOpen) {
            mHolderDataList.add(
                    buildNoContent(getString(R.string.cuslink_no_control))
            );
        }

        int lineColor = getResources().getColor(R.color.main_blue);

        mHolderDataList.add(buildTitle(getString(R.string.cuslink_choose)));

        CircleDoubleSelectHolderData item = buildItem(
               0,
               "",
               "1",
               true,
               true,
               isIndexValid(0),
               new IItemClickListener<CircleDoubleSelectHolderData>() {
                   @Override
                   public void onItemClick(View view, CircleDoubleSelectHolderData item) {
                       setIndexValid(item.mIndex, !item.mIsTopRightSelected);
                       refreshUi();
                   }
               }, null, null
        );
        mHolderDataList.add(item);

        boolean isValid = (isIndexValid(1) || isIndexValid(2) || isIndexValid(3));


        item = buildItem(
                1,
                "",
                "2",
                false,
                true, isValid,
                new IItemClickListener<CircleDoubleSelectHolderData>() {
                    @Override
                    public void onItemClick(View view, CircleDoubleSelectHolderData item) {
                        setIndexValid(item.mIndex, !item.mIsTopRightSelected);
                        refreshUi();
                    }
                }, null, null
        );
        item.mIsShowLeftLine = false;
        item.mIsShowRightLine = true;
        item.mLineColor = lineColor;
        mHolderDataList.add(item);

        item = buildItem(
                2,
                "",
                "3",
                false,
                true, isValid,
                new IItemClickListener<CircleDoubleSelectHolderData>() {
                    @Override
                    public void onItemClick(View view, CircleDoubleSelectHolderData item) {
                        setIndexValid(item.mIndex, !item.mIsTopRightSelected);
                        refreshUi();
                    }
                }, null, null
        );
        item.mIsShowLeftLine = true;
        item.mIsShowRightLine = true;
        item.mLineColor = lineColor;
        mHolderDataList.add(item);

        item = buildItem(
                3,
                "",
                "4",
                true,
                true, isValid,
                new IItemClickListener<CircleDoubleSelectHolderData>() {
                    @Override
                    public void onItemClick(View view, CircleDoubleSelectHolderData item) {
                        setIndexValid(item.mIndex, !item.mIsTopRightSelected);
                        refreshUi();
                    }
                }, null, null
        );
        item.mIsShowLeftLine = true;
        item.mIsShowRightLine = false;
        item.mLineColor = lineColor;
        mHolderDataList.add(item);

    }

    /**
     * Builds the style 1 layout, always for paths 0 to 3 whatever mMaxDhxPath is. It shows a lamp
     * and fan summary, then a lamp row of on, off and uncontrolled cells, then a fan row of off,
     * low, mid, high and uncontrolled cells.
     */
    private void buildYsMutexHolderData2() {
        mHolderDataList.add(buildTitle(getString(R.string.cuslink_control)));

        boolean isHasOpen = false;

        if (isIndexValid(0)) {
            boolean isOpen = isIndexSelect(0);
            String bottom = isOpen ?
                    getString(R.string.guard_title_on) : getString(R.string.guard_title_off);
            // Read-only summary row; it has no click listener.
            mHolderDataList.add(
                    buildItem(
                            0,
                            getString(R.string.ysfl_lamp),
                            bottom,
                            false,
                            true, false,
                            null, null, null
                    )
            );
            isHasOpen = true;
        }
        if (isIndexValid(1) || isIndexValid(2) || isIndexValid(3)) {
            // The fan text follows the order low, then mid, then high, so a value with several
            // speed bits still shows one speed. With no speed bit set it reads off.
            String bottom = getString(R.string.ysfl_off);
            if (isIndexSelect(1)) {
                bottom = getString(R.string.ysfl_low);
            } else if (isIndexSelect(2)) {
                bottom = getString(R.string.ysfl_mid);
            } else if (isIndexSelect(3)) {
                bottom = getString(R.string.ysfl_high);
            }
            mHolderDataList.add(
                    buildItem(
                            1,
                            getString(R.string.ysfl_fan),
                            bottom,
                            false,
                            true, false,
                            null, null, null
                    )
            );
            isHasOpen = true;
        }
        if (!isHasOpen) {
            mHolderDataList.add(
                    buildNoContent(getString(R.string.cuslink_no_control))
            );
        }


        int lineColor = getResources().getColor(R.color.black_20);

        mHolderDataList.add(buildTitle(getString(R.string.cuslink_choose)));

        // The lamp row uses the same three-way split as the plain layout, so exactly one lamp cell
        // is selected.
        boolean isValid    = isIndexValid(0);
        boolean isSelected = isIndexSelect(0);
        CircleDoubleSelectHolderData item = buildItem(
                0,
                getString(R.string.ysfl_lamp),
                getString(R.string.guard_title_on),
                false,
                isValid && isSelected, false,
                new IItemClickListener<CircleDoubleSelectHolderData>() {
                    @Override
                    public void onItemClick(View view, CircleDoubleSelectHolderData item) {
                        setIndexValid(item.mIndex, true);
                        setIndexEnable(item.mIndex, true);
                        refreshUi();
                    }
                }, null, null
        );
        item.mIsShowLeftLine = false;
        item.mIsShowRightLine = true;
        item.mLineColor = lineColor;
        mHolderDataList.add(item);
        item = buildItem(
                0,
                getString(R.string.ysfl_lamp),
                getString(R.string.guard_title_off),
                false,
                isValid && !isSelected, false,
                new IItemClickListener<CircleDoubleSelectHolderData>() {
                    @Override
                    public void onItemClick(View view, CircleDoubleSelectHolderData item) {
                        setIndexValid(item.mIndex, true);
                        setIndexEnable(item.mIndex, false);
                        refreshUi();
                    }
                }, null, null
        );
        item.mIsShowLeftLine = true;
        item.mIsShowRightLine = true;
        item.mLineColor = lineColor;
        mHolderDataList.add(item);
        item = buildItem(
                0,
                getString(R.string.ysfl_un_ctrl),
                null, false,
                !isValid, false,
                new IItemClickListener<CircleDoubleSelectHolderData>() {
                    @Override
                    public void onItemClick(View view, CircleDoubleSelectHolderData item) {
                        setIndexValid(item.mIndex, item.mIsCenterSelected);
                        refreshUi();
                    }
                }, null, null
        );
        item.mIsShowLeftLine = true;
        item.mIsShowRightLine = false;
        item.mLineColor = lineColor;
        item.mCenterBitmapRes = R.drawable.slid_disable;
        mHolderDataList.add(item);

        // A divider separates the lamp row from the fan row.
        mHolderDataList.add(buildHorLine());

        // isOpen1 says whether the fan is controlled; isOpen2 says whether any speed is on.
        boolean isOpen1 = isIndexValid(1) || isIndexValid(2) || isIndexValid(3);
        boolean isOpen2 = isIndexSelect(1) || isIndexSelect(2) || isIndexSelect(3);
        // Off is selected only for a controlled fan that has no speed on.
        item = buildItem(
                1,
                getString(R.string.ysfl_fan),
                getString(R.string.ysfl_off),
                false,
                (isOpen1 && !isOpen2), false,
                new IItemClickListener<CircleDoubleSelectHolderData>() {
                    @Override
                    public void onItemClick(View view, CircleDoubleSelectHolderData item) {
                        // Each call clears the shared fan mask 0x000E0000, making the fan
                        // controlled. Any setIndexEnable call with a fan index clears bits 1 to 3,
                        // so every speed ends up off.
                        setIndexValid(1, true);
                        setIndexValid(2, true);
                        setIndexValid(3, true);
                        setIndexEnable(1, false);
                        setIndexEnable(2, false);
                        setIndexEnable(3, false);
                        refreshUi();
                    }
                }, null, null
        );
        item.mIsShowLeftLine = false;
        item.mIsShowRightLine = true;
        item.mLineColor = lineColor;
        mHolderDataList.add(item);


        boolean isLow = isIndexSelect(1);
        item = buildItem(
                1,
                getString(R.string.ysfl_fan),
                getString(R.string.ysfl_low),
                false,
                isOpen1 && isLow, false,
                new IItemClickListener<CircleDoubleSelectHolderData>() {
                    @Override
                    public void onItemClick(View view, CircleDoubleSelectHolderData item) {
                        // setIndexEnable clears bits 1 to 3 before setting this one, which keeps
                        // the speeds exclusive. Example: 0x05 (lamp and mid on) becomes 0x01 and
                        // then 0x03 after clicking low.
                        setIndexValid(item.mIndex, true);
                        setIndexEnable(item.mIndex, true);
                        refreshUi();
                    }
                }, null, null
        );
        item.mIsShowLeftLine = true;
        item.mIsShowRightLine = true;
        item.mLineColor = lineColor;
        mHolderDataList.add(item);
        // isMid and isHigh repeat the summary's low, mid, high order, so at most one speed cell is
        // selected. Together with the off and uncontrolled cells, exactly one fan cell is
        // selected.
        boolean isMid = !isIndexSelect(1) && isIndexSelect(2);
        item = buildItem(
                2,
                getString(R.string.ysfl_fan),
                getString(R.string.ysfl_mid),
                false,
                isOpen1 && isMid, false,
                new IItemClickListener<CircleDoubleSelectHolderData>() {
                    @Override
                    public void onItemClick(View view, CircleDoubleSelectHolderData item) {
                        setIndexValid(item.mIndex, true);
                        setIndexEnable(item.mIndex, true);
                        refreshUi();
                    }
                }, null, null
        );
        item.mIsShowLeftLine = true;
        item.mIsShowRightLine = true;
        item.mLineColor = lineColor;
        mHolderDataList.add(item);
        boolean isHigh = !isIndexSelect(1) && !isIndexSelect(2) && isIndexSelect(3);
        item = buildItem(
                3,
                getString(R.string.ysfl_fan),
                getString(R.string.ysfl_high),
                false,
                isOpen1 && isHigh, false,
                new IItemClickListener<CircleDoubleSelectHolderData>() {
                    @Override
                    public void onItemClick(View view, CircleDoubleSelectHolderData item) {
                        setIndexValid(item.mIndex, true);
                        setIndexEnable(item.mIndex, true);
                        refreshUi();
                    }
                }, null, null
        );
        item.mIsShowLeftLine = true;
        item.mIsShowRightLine = true;
        item.mLineColor = lineColor;
        mHolderDataList.add(item);
        // The cell carries index 1, but its handler sets all three fan paths.
        item = buildItem(
                1,
                getString(R.string.ysfl_un_ctrl),
                null, false,
                !isOpen1, false,
                new IItemClickListener<CircleDoubleSelectHolderData>() {
                    @Override
                    public void onItemClick(View view, CircleDoubleSelectHolderData item) {
                        // Works like the lamp's uncontrolled cell, applied to all three fan paths;
                        // the speed bits are kept.
                        setIndexValid(1, item.mIsCenterSelected);
                        setIndexValid(2, item.mIsCenterSelected);
                        setIndexValid(3, item.mIsCenterSelected);
                        refreshUi();
                    }
                }, null, null
        );
        item.mIsShowLeftLine = true;
        item.mIsShowRightLine = false;
        item.mLineColor = lineColor;
        item.mCenterBitmapRes = R.drawable.slid_disable;
        mHolderDataList.add(item);

    }

    /**
     * Clears the uncontrolled bit to mark a path controlled, or sets it to mark it uncontrolled.
     * In style 1, paths 1 to 3 share one switch: mask 0x000E0000 covers bits 17 to 19, so any fan
     * index changes all three. Other paths use bit 16+index; for example, index 2 uses 0x40000.
     */
    private void setIndexValid(int index, boolean isValid) {
        if ((1 == mStyle) && ((1 == index) || (2 == index) || (3 == index))) {
            if (isValid) {
                mSetValue &= ~0x000E0000;
            } else {
                mSetValue |= 0x000E0000;
            }
        } else {
            if (isValid) {
                mSetValue &= ~(0x00010000 << index);
            } else {
                mSetValue |= (0x00010000 << index);
            }
        }
    }

    /**
     * Sets or clears the on bit of path index. In style 1 a fan index first clears bits 1 to 3
     * with 0xFFFFFFF1, which keeps the lamp bit and the high half, so at most one speed is on
     * afterwards. Example: 0x0B with high requested becomes 0x01, then 0x09.
     */
    private void setIndexEnable(int index, boolean isEnable) {
        if ((1 == mStyle) && ((1 == index) || (2 == index) || (3 == index))) {
            mSetValue &= 0xFFFFFFF1;
        }
        if (isEnable) {
            mSetValue |= (1 << index);
        } else {
            mSetValue &= ~(1 << index);
        }
    }
}
