/*
 * Drives the control page of a panel device that has two to nine keys, laid out in a fixed 3x3
 * grid above a scrolling history timeline. initDatas looks up the device by mHandle and caches it
 * with its history interfaces. A suspend refresh then runs initUiButton, which shows, hides or
 * disables grid cells for the key count and fills mIvKeys/mTvKeys plus each key's id tag.
 * refreshUiButton later stores each key's bound rule ids on its icon tag, and a click reads both
 * tags to run the rules through mCommCmdHandler or open the rule chooser. Kit events, registered
 * only between resume and pause, trigger page or history refreshes.
 */
package com.galmevo.scpn.ui.cp;

import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.BaseHisRecdFragment;
import com.galmevo.history.ui.CommHisRecdCtrlAdapter;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.scpn.R;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;
import com.galmevo.view.custom.curvescroll.CurveScrollData;
import com.galmevo.view.custom.curvescroll.CurveScrollView;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 情景面板操作页面.
 */
public class ScpnCpControlFragment extends BaseHisRecdFragment<ClibMcbHisRecdItem> implements KitEventHandler {
    /**
     * Command code routed through mCommCmdHandler to sendCmd; the data that goes with it is the
     * clicked key's list of rule ids.
     */
    private static final int KEY_EXE_RULE = 1;

    /**
     * One field per grid cell, named by row and column; each key view holds an icon and a text
     * child, and each row container lets a whole row be hidden at once.
     */
    private View mVKeyContainerRow1, mVKeyRow11, mVKeyRow12, mVKeyRow13;
    private View mVKeyContainerRow2, mVKeyRow21, mVKeyRow22, mVKeyRow23;
    private View mVKeyContainerRow3, mVKeyRow31, mVKeyRow32, mVKeyRow33;
    private ImageView mIvKeyRow11, mIvKeyRow12, mIvKeyRow13;
    private ImageView mIvKeyRow21, mIvKeyRow22, mIvKeyRow23;
    private ImageView mIvKeyRow31, mIvKeyRow32, mIvKeyRow33;
    private TextView mTvKeyRow11, mTvKeyRow12, mTvKeyRow13;
    private TextView mTvKeyRow21, mTvKeyRow22, mTvKeyRow23;
    private TextView mTvKeyRow31, mTvKeyRow32, mTvKeyRow33;
    /**
     * Separators looked up by the center-line ids; mVLine12 is hidden whenever row 2 is hidden,
     * and the per-row lines are hidden with the columns they sit between.
     */
    private View mVLine12, mVLine23;
    private View mVRow1Line12, mVRow1Line23;
    private View mVRow2Line12, mVRow2Line23;
    private View mVRow3Line12, mVRow3Line23;

    /**
     * The keys in use, in key-id order, so index i belongs to key id i + 1. These are null until
     * initUiButton handles a known key count, and refreshUiButton does nothing until then.
     */
    private ImageView[] mIvKeys;
    private TextView[] mTvKeys;

    /**
     * Reused buffer: refreshUiHistory clears it, refills it with date titles and entries, then
     * hands it to the adapter.
     */
    private List<CurveScrollData> mHisRecdList = new ArrayList<>();
    private CurveScrollView mCsvHistory;
    private CommHisRecdCtrlAdapter mHisRecdAdapter = new CommHisRecdCtrlAdapter();

    private ScpnCpSlave mSlave;

    /**
     * doAction forwards commands to sendCmd. doRefresh reloads the device first so mSlave is
     * current, and redraws only if a device exists and the page is active.
     */
    private CommCmdHandler mCommCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int cmd, boolean sync, Object data) {
            sendCmd(cmd, data);
        }

        @Override
        public void doRefresh() {
            if (initDatas() && isPageActive()) {
                // False skips the grid relayout and only refreshes contents.
                refreshPageUi(false);
            }
        }
    };

    @Override
    protected void setContent() {
        setContentView(R.layout.scpn_cp_layout_fragment_control);
    }

    @Override
    protected void initField() {
    }

    /**
     * Icon and text are looked up inside each key view, so every key layout must contain both ids.
     * Click listeners go on all nine keys, including ones later hidden or disabled for smaller key
     * counts.
     */
    @Override
    protected void initView() {
        mVKeyContainerRow1 = findViewById(R.id.scpn_cp_ctrl_key_container_row1);
        mVKeyRow11 = findViewById(R.id.scpn_cp_ctrl_key1_1);
        mVKeyRow12 = findViewById(R.id.scpn_cp_ctrl_key1_2);
        mVKeyRow13 = findViewById(R.id.scpn_cp_ctrl_key1_3);
        mVRow1Line12 = findViewById(R.id.scpn_cp_ctrl_line1_center1_2);
        mVRow1Line23 = findViewById(R.id.scpn_cp_ctrl_line1_center2_3);
        mIvKeyRow11 = (ImageView) findViewById( mVKeyRow11, R.id.icon);
        mIvKeyRow12 = (ImageView) findViewById( mVKeyRow12, R.id.icon);
        mIvKeyRow13 = (ImageView) findViewById( mVKeyRow13, R.id.icon);
        mTvKeyRow11 = (TextView) findViewById( mVKeyRow11, R.id.text);
        mTvKeyRow12 = (TextView) findViewById( mVKeyRow12, R.id.text);
        mTvKeyRow13 = (TextView) findViewById( mVKeyRow13, R.id.text);
        mVLine12 = findViewById(R.id.scpn_cp_ctrl_line_center1_2);

        mVKeyContainerRow2 = findViewById(R.id.scpn_cp_ctrl_key_container_row2);
        mVKeyRow21 = findViewById(R.id.scpn_cp_ctrl_key2_1);
        mVKeyRow22 = findViewById(R.id.scpn_cp_ctrl_key2_2);
        mVKeyRow23 = findViewById(R.id.scpn_cp_ctrl_key2_3);
        mVRow2Line12 = findViewById(R.id.scpn_cp_ctrl_line2_center1_2);
        mVRow2Line23 = findViewById(R.id.scpn_cp_ctrl_line2_center2_3);
        mIvKeyRow21 = (ImageView) findViewById( mVKeyRow21, R.id.icon);
        mIvKeyRow22 = (ImageView) findViewById( mVKeyRow22, R.id.icon);
        mIvKeyRow23 = (ImageView) findViewById( mVKeyRow23, R.id.icon);
        mTvKeyRow21 = (TextView) findViewById( mVKeyRow21, R.id.text);
        mTvKeyRow22 = (TextView) findViewById( mVKeyRow22, R.id.text);
        mTvKeyRow23 = (TextView) findViewById( mVKeyRow23, R.id.text);
        mVLine23 = findViewById(R.id.scpn_cp_ctrl_line_center2_3);

        mVKeyContainerRow3 = findViewById(R.id.scpn_cp_ctrl_key_container_row3);
        mVKeyRow31 = findViewById(R.id.scpn_cp_ctrl_key3_1);
        mVKeyRow32 = findViewById(R.id.scpn_cp_ctrl_key3_2);
        mVKeyRow33 = findViewById(R.id.scpn_cp_ctrl_key3_3);
        mVRow3Line12 = findViewById(R.id.scpn_cp_ctrl_line3_center1_2);
        mVRow3Line23 = findViewById(R.id.scpn_cp_ctrl_line3_center2_3);
        mIvKeyRow31 = (ImageView) findViewById( mVKeyRow31, R.id.icon);
        mIvKeyRow32 = (ImageView) findViewById( mVKeyRow32, R.id.icon);
        mIvKeyRow33 = (ImageView) findViewById( mVKeyRow33, R.id.icon);
        mTvKeyRow31 = (TextView) findViewById( mVKeyRow31, R.id.text);
        mTvKeyRow32 = (TextView) findViewById( mVKeyRow32, R.id.text);
        mTvKeyRow33 = (TextView) findViewById( mVKeyRow33, R.id.text);

        // The adapter is attached once here; refreshUiHistory only swaps its data.
        mCsvHistory = (CurveScrollView) findViewById(R.id.scpn_cp_ctrl_csv);
        mCsvHistory.setCurveScrollAdapter(mHisRecdAdapter);

        // 为开关添加事件
        setOnClickListener(mVKeyRow11, mVKeyRow12, mVKeyRow13,
                mVKeyRow21, mVKeyRow22, mVKeyRow23,
                mVKeyRow31, mVKeyRow32, mVKeyRow33);
    }

    /**
     * The key view's tag is its 1-based key id from setTagAsKeyId, and the icon's tag is the
     * rule-id list from refreshUiButton.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        // 获取按键 id 和 icon 上记录的已绑定规则
        byte keyId = (Byte) v.getTag();
        // A null tag means refreshUiButton found no binding entry for this key, so the user goes
        // straight to the chooser. A non-empty list runs at once. An empty list opens the chooser
        // only if any rule exists, otherwise it shows a reminder dialog.
        Object tag = findViewById(v, R.id.icon).getTag();

        if (tag != null) {
            // Unchecked cast; it relies on refreshUiButton storing the list returned by
            // getBindRuleIds.
            ArrayList<Integer> ruleIds = (ArrayList<Integer>) tag;
            if (!SysUtils.Arrays.isEmpty(ruleIds)) {
                // 已经存在规则直接执行
                mCommCmdHandler.onHappened(KEY_EXE_RULE, ruleIds);
            } else if (LnkgRuleBindInfo.hasLnkgRule()) {
                // 存在可选择的情景规则
                LnkgRuleBindInfo.gotoRuleChosePage(this, mHandle, keyId,
                        ruleIds, ScpnCpNameFragment.class.getName());
            } else {
                LnkgRuleBindInfo.showNoRuleRemindDialog(this);
            }
        } else {
            // 没有绑定信息, 直接去选择编辑
            LnkgRuleBindInfo.gotoRuleChosePage(this, mHandle, keyId,
                    null, ScpnCpNameFragment.class.getName());
        }
    }

    /**
     * The device must be a ScpnCpSlave. On success the device and the base class's history
     * interfaces are cached.
     */
    @Override
    protected boolean initDatas() {
        ScpnCpSlave local = (ScpnCpSlave) UiShareData.sApiFactory.getDev(mHandle);
        if (local != null) {
            mSlave = local;
            // 获取历史记录接口
            mHisRecdUI = mSlave.getHisRecdUiInterface();
            mHisRecdParser = mSlave.getHisRecdItemParser();
            return true;
        }
        // If the lookup fails, this still returns true when an earlier lookup succeeded, keeping
        // the old device and history interfaces.
        return  mSlave != null;
    }

    /**
     * Only a suspend refresh rebuilds the grid layout, before the base refresh runs.
     */
    @Override
    protected void refreshPageUi(boolean isSuspendRefresh) {
        // 初始化按钮的可见性
        if (isSuspendRefresh) {
            initUiButton();
        }

        super.refreshPageUi(isSuspendRefresh);
    }

    @Override
    public void refreshPageUi() {
        // Keys are refreshed before history; refreshUiButton depends on the arrays built by
        // initUiButton.
        super.refreshPageUi();
        // 刷新按键和历史记录
        refreshUiButton();
        refreshUiHistory();
    }

    /**
     * 根据按键数量，初始化按钮的可见性.
     */
    private void initUiButton() {
        // Every view is first reset to visible and enabled, so switching key counts always starts
        // from the full grid. Counts outside 2..9 leave the full grid with no key tags and keep
        // the previous arrays.
        if (mSlave == null) {
            return;
        }

        // 显示所有控件
        setVisibleOrGone(true, mVKeyContainerRow1, mVKeyContainerRow2, mVKeyContainerRow3,
                mVKeyRow11, mVKeyRow12, mVKeyRow13,
                mVKeyRow21, mVKeyRow22, mVKeyRow23,
                mVKeyRow31, mVKeyRow32, mVKeyRow33,
                mVRow1Line12, mVRow1Line23, mVLine12,
                mVRow2Line12, mVRow2Line23, mVLine23,
                mVRow3Line12, mVRow3Line23);
        setEnable(true, mVKeyRow11, mVKeyRow12, mVKeyRow13,
                mVKeyRow21, mVKeyRow22, mVKeyRow23,
                mVKeyRow31, mVKeyRow32, mVKeyRow33);
        // Each case hides or disables unused cells, gives the outer visible cells corner
        // backgrounds, and numbers the used keys in reading order.
        int count = mSlave.getKeyCount();
        switch (count) {
            case 9: {
                // 全部显示
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topleft, mVKeyRow11);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topright, mVKeyRow13);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomleft, mVKeyRow31);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomright, mVKeyRow33);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_center,
                        mVKeyRow12, mVKeyRow21, mVKeyRow22, mVKeyRow23, mVKeyRow32);

                setTagAsKeyId(mVKeyRow11, mVKeyRow12, mVKeyRow13,
                        mVKeyRow21, mVKeyRow22, mVKeyRow23,
                        mVKeyRow31, mVKeyRow32, mVKeyRow33);
                mIvKeys = new ImageView[]{mIvKeyRow11, mIvKeyRow12, mIvKeyRow13,
                        mIvKeyRow21, mIvKeyRow22, mIvKeyRow23,
                        mIvKeyRow31, mIvKeyRow32, mIvKeyRow33};
                mTvKeys = new TextView[]{mTvKeyRow11, mTvKeyRow12, mTvKeyRow13,
                        mTvKeyRow21, mTvKeyRow22, mTvKeyRow23,
                        mTvKeyRow31, mTvKeyRow32, mTvKeyRow33};
                break;
            }
            // The center cell is disabled, so it stays in place but blank, and the numbering skips
            // it: 11→1, 12→2, 13→3, 21→4, 23→5, 31→6, 32→7, 33→8.
            case 8:{
                // 隐藏中间键
                setEnable(false, mVKeyRow22);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topleft, mVKeyRow11);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topright, mVKeyRow13);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomleft, mVKeyRow31);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomright, mVKeyRow33);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_center,
                        mVKeyRow12, mVKeyRow21, mVKeyRow22, mVKeyRow23, mVKeyRow32);

                setTagAsKeyId(mVKeyRow11, mVKeyRow12, mVKeyRow13,
                        mVKeyRow21, mVKeyRow23,
                        mVKeyRow31, mVKeyRow32, mVKeyRow33);
                mIvKeys = new ImageView[]{mIvKeyRow11, mIvKeyRow12, mIvKeyRow13,
                        mIvKeyRow21, mIvKeyRow23, mIvKeyRow31, mIvKeyRow32, mIvKeyRow33};
                mTvKeys = new TextView[]{mTvKeyRow11, mTvKeyRow12, mTvKeyRow13,
                        mTvKeyRow21, mTvKeyRow23, mTvKeyRow31, mTvKeyRow32, mTvKeyRow33};
                break;
            }
            // The bottom corners are disabled but keep their corner backgrounds. Ids run 11..23 as
            // 1..6, then 32 is 7.
            case 7:{
                // 隐藏左下和右下键
                setEnable(false, mVKeyRow31, mVKeyRow33);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topleft, mVKeyRow11);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topright, mVKeyRow13);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomleft, mVKeyRow31);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomright, mVKeyRow33);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_center,
                        mVKeyRow12, mVKeyRow21, mVKeyRow22, mVKeyRow23, mVKeyRow32);

                setTagAsKeyId(mVKeyRow11, mVKeyRow12, mVKeyRow13,
                        mVKeyRow21, mVKeyRow22, mVKeyRow23, mVKeyRow32);
                mIvKeys = new ImageView[]{mIvKeyRow11, mIvKeyRow12, mIvKeyRow13,
                        mIvKeyRow21, mIvKeyRow22, mIvKeyRow23, mIvKeyRow32};
                mTvKeys = new TextView[]{mTvKeyRow11, mTvKeyRow12, mTvKeyRow13,
                        mTvKeyRow21, mTvKeyRow22, mTvKeyRow23, mTvKeyRow32};
                break;
            }
            // With row 2 gone, top keys get ids 1..3 and bottom keys get 4..6.
            case 6:{
                // 隐藏中间行
                setVisibleOrGone(false, mVKeyContainerRow2);
                setVisibleOrGone(false, mVLine12);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topleft, mVKeyRow11);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topright, mVKeyRow13);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomleft, mVKeyRow31);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomright, mVKeyRow33);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_center, mVKeyRow12, mVKeyRow32);

                setTagAsKeyId(mVKeyRow11, mVKeyRow12, mVKeyRow13,
                        mVKeyRow31, mVKeyRow32, mVKeyRow33);
                mIvKeys = new ImageView[]{mIvKeyRow11, mIvKeyRow12, mIvKeyRow13,
                        mIvKeyRow31, mIvKeyRow32, mIvKeyRow33};
                mTvKeys = new TextView[]{mTvKeyRow11, mTvKeyRow12, mTvKeyRow13,
                        mTvKeyRow31, mTvKeyRow32, mTvKeyRow33};
                break;
            }
            // Row 2 is gone and the bottom middle is disabled, giving 11→1, 12→2, 13→3, 31→4,
            // 33→5.
            case 5:{
                // 隐藏中间行, 只显示四角和中间的按钮, 去掉底部中间按钮
                setVisibleOrGone(false, mVKeyContainerRow2);
                setEnable(false, mVKeyRow32);
                setVisibleOrGone(false, mVLine12);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topleft, mVKeyRow11);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topright, mVKeyRow13);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomleft, mVKeyRow31);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomright, mVKeyRow33);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_center, mVKeyRow12, mVKeyRow32);

                setTagAsKeyId(mVKeyRow11, mVKeyRow12, mVKeyRow13, mVKeyRow31, mVKeyRow33);
                mIvKeys = new ImageView[]{mIvKeyRow11, mIvKeyRow12, mIvKeyRow13,
                        mIvKeyRow31, mIvKeyRow33};
                mTvKeys = new TextView[]{mTvKeyRow11, mTvKeyRow12, mTvKeyRow13,
                        mTvKeyRow31, mTvKeyRow33};
                break;
            }
            // With the right column gone, the middle column takes the right-corner backgrounds so
            // the remaining 2x2 block keeps rounded corners. Ids are 11→1, 12→2, 31→3, 32→4.
            case 4:{
                // 隐藏中间行和右侧列
                setVisibleOrGone(false, mVKeyRow13, mVKeyContainerRow2, mVKeyRow33);
                setVisibleOrGone(false, mVRow1Line23, mVLine12, mVRow3Line23);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topleft, mVKeyRow11);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topright, mVKeyRow12);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomleft, mVKeyRow31);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomright, mVKeyRow32);

                setTagAsKeyId(mVKeyRow11, mVKeyRow12, mVKeyRow31, mVKeyRow32);
                mIvKeys = new ImageView[]{mIvKeyRow11, mIvKeyRow12, mIvKeyRow31, mIvKeyRow32};
                mTvKeys = new TextView[]{mTvKeyRow11, mTvKeyRow12, mTvKeyRow31, mTvKeyRow32};
                break;
            }
            // The row containers stay visible and only the second and third columns and the column
            // separators are hidden, giving ids 1..3 from top to bottom.
            case 3:{
                // 只显示第一列
                setVisibleOrGone(false, mVKeyRow12, mVKeyRow13,
                        mVKeyRow22, mVKeyRow23,
                        mVKeyRow32, mVKeyRow33);
                setVisibleOrGone(false, mVRow1Line12, mVRow1Line23,
                        mVRow2Line12, mVRow2Line23,
                        mVRow3Line12, mVRow3Line23);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topleftright, mVKeyRow11);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_center, mVKeyRow21);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomleftright, mVKeyRow31);

                setTagAsKeyId(mVKeyRow11, mVKeyRow21, mVKeyRow31);
                mIvKeys = new ImageView[]{mIvKeyRow11, mIvKeyRow21, mIvKeyRow31};
                mTvKeys = new TextView[]{mTvKeyRow11, mTvKeyRow21, mTvKeyRow31};
                break;
            }
            // Row 2 is gone entirely, so the left-column top and bottom keys get ids 1 and 2.
            case 2:{
                // 只显示第一列的第一行和第三行
                setVisibleOrGone(false, mVKeyRow12, mVKeyRow13,
                        mVKeyContainerRow2,
                        mVKeyRow32, mVKeyRow33);
                setVisibleOrGone(false, mVRow1Line12, mVRow1Line23, mVLine12,
                        mVRow3Line12, mVRow3Line23);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_topleftright, mVKeyRow11);
                setSelector(R.drawable.scpn_cp_selector_ctrl_key_bottomleftright, mVKeyRow31);

                setTagAsKeyId(mVKeyRow11, mVKeyRow31);
                mIvKeys = new ImageView[]{mIvKeyRow11, mIvKeyRow31};
                mTvKeys = new TextView[]{mTvKeyRow11, mTvKeyRow31};
                break;
            }
        }
    }

    /**
     * 隐藏部分按钮后，调整背景效果.
     */
    private void setSelector(@DrawableRes int resid, @NonNull View... views) {
        // The background resource carries the pressed and corner look of each cell.
        for (View v : views) {
            v.setBackgroundResource(resid);
        }
    }

    /**
     * 记录按键序号.
     */
    private void setTagAsKeyId(@NonNull View... views) {
        // The counter is a byte so each tag is boxed as Byte, which is what the click handler
        // casts to. Ids follow argument order starting at 1, and nine views stay well within byte
        // range.
        for (byte i = 1; i <= views.length; i++) {
            views[i - 1].setTag(i);
        }
    }

    /**
     * 设置控件的显示与隐藏.
     */
    private void setVisibleOrGone(boolean isShow, @NonNull View... views) {
        for (View v : views) {
            v.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置按键是否可用, 不可用时隐藏其中的 icon 和文字.
     * Note: 每个按键内需含有 icon 和 text 两个子控件.
     */
    private void setEnable(boolean isEnable, @NonNull View... views) {
        // A disabled key keeps its layout space, unlike GONE, and only its icon and text are
        // hidden, which keeps the grid shape.
        for (View v : views) {
            v.setEnabled(isEnable);
            v.findViewById(R.id.icon).setVisibility(isEnable ? View.VISIBLE : View.GONE);
            v.findViewById(R.id.text).setVisibility(isEnable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 刷新按键显示状态及按键名称.
     */
    private void refreshUiButton() {
        // This does nothing before initUiButton has built the arrays for a supported key count.
        if (mSlave == null || mIvKeys == null || mTvKeys == null) {
            return;
        }

        // 获取按键绑定的情景规则
        long masterSn = 0L;
        McbGwDev master = mSlave.getMaster();
        if (master != null) {
            masterSn = master.getSn();
        }
        // One binding entry is requested per key in use; entry i - 1 belongs to key id i.
        List<LnkgRuleBindInfo> list = LnkgRuleBindInfo.getKeyBindInfos(masterSn,
                mSlave.getSn(), mTvKeys.length, false);
        // Loops over 1-based key ids; the guard keeps the icon index in range if the two arrays
        // ever differ in length.
        for (int i = 1; i <= mTvKeys.length; i++) {
            if ( i > mIvKeys.length) {
                break;
            }

            // 获取按键名称和 icon
            byte keyId = (byte) i;
            @DrawableRes int resId = mSlave.getKeyIconResId(keyId);
            // A 0 resource means no icon, and the previous image is kept.
            if (resId != 0) {
                mIvKeys[i - 1].setImageResource(resId);
            }
            String name = mSlave.getKeyName(keyId);

            // 将绑定信息记录到视图的 tag 上
            List<Integer> ruleIds = null;
            // A null list, a short list or a null entry all leave ruleIds null, which the click
            // handler treats as "no binding, go choose".
            if (list != null && (i - 1) < list.size() && list.get(i - 1) != null) {
                ruleIds = list.get(i - 1).getBindRuleIds();
            }

            // 此处将规则记录到 icon 的 tag 上
            mIvKeys[i - 1].setTag(ruleIds);

            // 根据是否绑定规则更新 icon 可用性
            if (!SysUtils.Arrays.isEmpty(ruleIds)) {
                mIvKeys[i - 1].setEnabled(true);
            } else {
                mIvKeys[i - 1].setEnabled(false);
            }

            // 有按键名称时显示名称, 否则根据是否绑定规则显示提示
            if (!TextUtils.isEmpty(name)) {
                mTvKeys[i - 1].setText(name);
                mTvKeys[i - 1].setEnabled(true);
            } else if (SysUtils.Arrays.isEmpty(ruleIds)) {
                mTvKeys[i - 1].setText(getStringSafely(R.string.scpn_cp_ctrl_not_add));
                mTvKeys[i - 1].setEnabled(false);
            } else {
                mTvKeys[i - 1].setText(getStringSafely(R.string.scpn_cp_ctrl_not_name));
                mTvKeys[i - 1].setEnabled(false);
            }
        }
    }

    /**
     * 刷新历史记录.
     */
    private void refreshUiHistory() {
        // The parser is null until initDatas has succeeded once.
        if (mHisRecdParser == null) {
            return;
        }
        mHisRecdList.clear();
        List<ClibMcbHisRecdItem> hisList = mHisRecdUI.getAllHisItems();
        // '#' never matches a formatted date, so the first valid item always gets a title.
        String lastDate = "#";
        for (ClibMcbHisRecdItem item : hisList) {
            // The parser may replace an item or return null; null or invalid items are skipped and
            // add no title.
            item = mHisRecdParser.checkHisItem(item);
            if (item == null || !item.mValid) {
                continue;
            }
            // item 数据合格, 创建 CurveScrollData, 并添加到历史记录列表
            String date = SysUtils.Time.getFormatTime("yyyy-MM-dd", item.mTimeStamp);
            // A title is added whenever the day changes between valid items. For example, items on
            // day A, A and B give title A, item, item, title B, item. An unsorted list can
            // therefore repeat a day's title.
            if (!lastDate.equals(date)) {
                mHisRecdList.add(buildHisRecdTitle(item.mTimeStamp));
                lastDate = date;
            }
            CurveScrollData itemData = new CurveScrollData();
            itemData.mAction = mHisRecdParser.parseHisItemDesc(item);
            itemData.mTime = SysUtils.Time.getFormatTime("HH:mm", item.mTimeStamp);
            itemData.mPointColor = mHisRecdParser.getBgColor(item);
            mHisRecdList.add(itemData);
        }

        mHisRecdAdapter.updateDatas(mHisRecdList);
    }

    /**
     * A negative timestamp marks an unsynced time, so the title shows placeholder strings instead
     * of a year and date. Titles always use a white point to set them apart from entries.
     */
    private CurveScrollData buildHisRecdTitle(int time) {
        CurveScrollData cnHistory = new CurveScrollData();
        if (time < 0) {
            // 非法时间
            cnHistory.mAction = getStringSafely(R.string.hsry_item_time);
            cnHistory.mTime = getStringSafely(R.string.hsry_item_unsync);
        } else {
            // 合法时间
            cnHistory.mAction = SysUtils.Time.getFormatTime("yyyy", time);
            cnHistory.setTimeDesc(time);
        }
        cnHistory.mPointColor = Color.WHITE;

        return  cnHistory;
    }

    /**
     * Only KEY_EXE_RULE is handled; the true result is ignored by doAction.
     */
    private boolean sendCmd(int commonKey, Object data) {
        switch (commonKey){
            case KEY_EXE_RULE:
                // Unchecked cast; the data comes from the click handler's rule-id list.
                onExeRuleCmd((List<Integer>) data);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 执行绑定的规则.
     */
    private void onExeRuleCmd(@NonNull List<Integer> ruleIds) {
        // A return of 0 means success; any other value shows the failure toast.
        int ret = LnkgRuleBindInfo.exeRule(ruleIds);
        AlertToast.showShortAlert(this, getStringSafely(ret == 0 ?
                R.string.lnkg_exe_success : R.string.lnkg_exe_failed));
    }

    /**
     * Two event ranges are registered for this device handle on each resume and dropped on pause,
     * so no events arrive while the page is in the background.
     */
    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // 注册设备基础事件和设备专有事件
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int event, int sn, int hdlInf) {
        // Every received event is logged before dispatch.
        UiUtils.Dev.logKitEvent(this, event, sn, hdlInf);

        // 设备基础事件刷新页面, 历史记录事件刷新历史记录
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
                // These events go through the command handler, which reloads the device before
                // redrawing.
                mCommCmdHandler.doCmdRefresh();
                break;
            case 402:
                // This event only rebuilds the timeline from the cached history interfaces,
                // without reloading the device or the keys.
                refreshUiHistory();
                break;
            default:
                break;
        }
    }
}
