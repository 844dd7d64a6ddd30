/*
 * Shows a four-key remote's control page: a four-button flower widget whose keys run linked rules,
 * a battery indicator and a history timeline grouped by date. initDatas fetches the ScrmSlave for
 * mHandle and its history interfaces. refreshPageUi then rebuilds the four ButtonItem entries from
 * the key info and rule bindings and pushes them to the top, right, bottom and left views. A key
 * tap either sends KEY_EXE_RULE through mCommCmdHandler, whose doAction reaches sendCmd and
 * onExeRuleCmd, or opens rule selection. Kit events, registered only while resumed, trigger a data
 * refresh or a history redraw.
 */
package com.galmevo.scrm.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.galmevo.scrm.R;
import com.galmevo.scrm.data.CLibScrmKey;
import com.galmevo.scrm.dev.ScrmSlave;
import com.galmevo.scrm.ui.view.CircleFlowerBtnView;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.custom.curvescroll.CurveScrollData;
import com.galmevo.view.custom.curvescroll.CurveScrollView;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class ScrmControlFragment extends BaseHisRecdFragment<ClibMcbHisRecdItem> implements CircleFlowerBtnView.OnBtnClickListener, KitEventHandler {
    /**
     * Command key passed to mCommCmdHandler.onHappened; sendCmd matches it to run the tapped key's
     * bound rules.
     */
    protected static final int KEY_EXE_RULE = 1;

    private CircleFlowerBtnView mCircleFlowerBtnView;
    private ImageView mIvBtnTop;
    private ImageView mIvBtnBottom;
    private ImageView mIvBtnLeft;
    private ImageView mIvBtnRight;
    private TextView mTvBtnTop;
    private TextView mTvBtnBottom;
    private TextView mTvBtnLeft;
    private TextView mTvBtnRight;
    private SlashBatteryView mSbvBattery;
    private CurveScrollView mCsvHistory;

    private ScrmSlave mSlave;
    /**
     * One entry per key, created in initUiButton; index i describes key i+1, and both refresh
     * helpers read it by the same index as their view arguments.
     */
    private List<ButtonItem> mButtonItemList = new ArrayList<>();
    /**
     * Rows handed to the history adapter, cleared and rebuilt on every refreshUiHistory call.
     */
    private List<CurveScrollData> mHisRecdList = new ArrayList<>();
    private CommHisRecdCtrlAdapter mHisRecdAdapter = new CommHisRecdCtrlAdapter();

    @Override
    protected boolean initDatas() {
        ScrmSlave slave = (ScrmSlave) UiShareData.sApiFactory.getDev(mHandle);
        if(slave != null) {
            mSlave = slave;
            mHisRecdUI = mSlave.getHisRecdUiInterface();
            mHisRecdParser = mSlave.getHisRecdItemParser();
            return true;
        }

        // When the lookup fails, success depends on a slave cached by an earlier call, so a page
        // that loaded once keeps working with its last device object.
        return mSlave != null;
    }

    @Override
    protected void initField() {}

    @Override
    protected void initView() {
        mCircleFlowerBtnView = (CircleFlowerBtnView) findViewById(R.id.scrm_cfbv);
        // Four buttons match the four ButtonItem entries that initUiButton creates.
        mCircleFlowerBtnView.setButtonCount(4);
        mCircleFlowerBtnView.setOnBtnClickListener(this);
        mIvBtnTop = (ImageView) findViewById(R.id.scrm_btns_top_iv);
        mTvBtnTop = (TextView) findViewById(R.id.scrm_btns_top_tv);
        mIvBtnBottom = (ImageView) findViewById(R.id.scrm_btns_bottom_iv);
        mTvBtnBottom = (TextView) findViewById(R.id.scrm_btns_bottom_tv);
        mIvBtnLeft = (ImageView) findViewById(R.id.scrm_btns_left_iv);
        mTvBtnLeft = (TextView) findViewById(R.id.scrm_btns_left_tv);
        mIvBtnRight = (ImageView) findViewById(R.id.scrm_btns_right_iv);
        mTvBtnRight = (TextView) findViewById(R.id.scrm_btns_right_tv);
        mSbvBattery = (SlashBatteryView) findViewById(R.id.scrm_battery_sbv);
        mCsvHistory = (CurveScrollView) findViewById(R.id.scrm_his_csv);
        mCsvHistory.setCurveScrollAdapter(mHisRecdAdapter);

        // Must run here so mButtonItemList holds its four entries before any refresh or click
        // indexes into it.
        initUiButton();
    }

    @Override
    public void onClick(int btnIndex) {
        // Ignores indexes outside the four entries instead of throwing.
        if(btnIndex < 0 || btnIndex >= mButtonItemList.size() || mButtonItemList.get(btnIndex) == null) {
            return;
        }
        ButtonItem buttonItem = mButtonItemList.get(btnIndex);
        if(!SysUtils.Arrays.isEmpty(buttonItem.mBindRuleIds)) {
            // 执行关联的联动规则
            mCommCmdHandler.onHappened(KEY_EXE_RULE, buttonItem.mBindRuleIds);
        } else {
            // 按键未关联联动规则
            if(LnkgRuleBindInfo.hasLnkgRule()) {
                // The key has no bound rules but rules exist, so the user picks some;
                // ScrmNameFragment is named as the page that completes the binding and naming.
                LnkgRuleBindInfo.gotoRuleChosePage(this, mHandle, buttonItem.mKeyId,
                        buttonItem.mBindRuleIds, ScrmNameFragment.class.getName());
            } else {
                // No rules exist at all, so there is nothing to bind and only a reminder is shown.
                LnkgRuleBindInfo.showNoRuleRemindDialog(this);
            }
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.scrm_layout_fragment_control);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Pairs with the registration in onCompatResume, so events only arrive while the page is
        // in the foreground.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Two event ranges are registered for this device handle; onKitEventReceived acts only on
        // codes 1 to 4 and 402 and ignores the rest.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);
    }

    @Override
    public void onKitEventReceived(int kitEvent, int handle, int error) {
        UiUtils.Dev.logKitEvent(this, kitEvent, handle, error);
        switch (kitEvent) {
            case 1:
            case 2:
            case 3:
            case 4:
                // Codes 1 to 4 ask mCommCmdHandler for a full refresh, while 402 below redraws
                // only the history.
                mCommCmdHandler.doCmdRefresh();
                break;
            case 402:
                refreshUiHistory();
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        refreshUiButton();
        refreshUiBattery();
        refreshUiHistory();
    }

    /**
     * Both paths return true; for KEY_EXE_RULE the value is the ArrayList taken from
     * ButtonItem.mBindRuleIds in onClick.
     */
    protected boolean sendCmd(int key, Object val) {
        switch (key) {
            case KEY_EXE_RULE: {
                @SuppressWarnings("unchecked")
                ArrayList<Integer> ids = (ArrayList<Integer>) val;
                onExeRuleCmd(ids);
                return true;
            }
            default:
        }
        return true;
    }

    private void onExeRuleCmd(@NonNull List<Integer> ids) {
        // A result of 0 counts as success; any other value shows the failure toast.
        int result = LnkgRuleBindInfo.exeRule(ids);
        String resultStr = getStringSafely((result == 0) ? R.string.lnkg_exe_success:R.string.lnkg_exe_failed);
        AlertToast.showShortAlert(this, resultStr);
    }

    private void refreshUiButton() {
        if(mSlave == null) {
            return;
        }
        // 查询联动规则字段
        long masterSn = 0;
        // masterSn stays 0 when the slave has no master, and that 0 is still passed to the bind
        // lookup.
        McbGwDev master = mSlave.getMaster();
        if(master != null) {
            masterSn = master.getSn();
        }
        // One lookup covers all keys; entry i of the returned list belongs to key i+1.
        List<LnkgRuleBindInfo> ruleBindInfoList = LnkgRuleBindInfo.getKeyBindInfos(
                masterSn, mSlave.getSn(), mButtonItemList.size(), false);

        // keyId runs 1 to 4 while list indexes run 0 to 3, hence keyId - 1 in each lookup.
        for(byte keyId = 1; keyId <= mButtonItemList.size(); ++keyId) {
            CLibScrmKey keyInfo = mSlave.getKey(keyId);
            ButtonItem buttonItem = mButtonItemList.get(keyId - 1);
            buttonItem.mKeyId = keyId;
            // 联动规则绑定
            if(ruleBindInfoList != null && keyId-1 < ruleBindInfoList.size()
                    && ruleBindInfoList.get(keyId-1) != null) {
                buttonItem.mBindRuleIds = ruleBindInfoList.get(keyId-1).getBindRuleIds();
            }
            // icon颜色
            buttonItem.mIconColor = SysUtils.Arrays.isEmpty(buttonItem.mBindRuleIds) ? 0x66ffffff : 0xffffffff;

            // Label choice: a bound key without a valid name reads as unnamed, an unbound one as
            // not added; a valid non-empty name is shown either way. The icon above is dimmed to
            // alpha 0x66 only when no rules are bound.
            if(!SysUtils.Arrays.isEmpty(buttonItem.mBindRuleIds)) {
                if (keyInfo == null || !keyInfo.mIsValid ||
                        TextUtils.isEmpty(keyInfo.mName)) {
                    // 已绑定,但未点击过
                    buttonItem.mText = getStringSafely(R.string.scrm_ctrl_not_name);
                } else {
                    // 已绑定,已点击
                    buttonItem.mText = keyInfo.mName;
                }
            } else {
                if (keyInfo == null || !keyInfo.mIsValid ||
                        TextUtils.isEmpty(keyInfo.mName)) {
                    // 未绑定,也未点击过
                    buttonItem.mText = getStringSafely(R.string.scrm_ctrl_not_add);
                } else {
                    // 未绑定,已点击
                    buttonItem.mText = keyInfo.mName;
                }
            }
            // 文字颜色
            boolean isNormal = keyInfo != null && keyInfo.mIsValid &&
                    !TextUtils.isEmpty(keyInfo.mName);
            // Text dimming depends only on the key having a valid, non-empty name, not on its
            // bindings.
            buttonItem.mTextColor = isNormal ? Color.WHITE : 0x66ffffff;
        }

        // Argument order fixes the mapping: key 1 top, key 2 right, key 3 bottom, key 4 left, the
        // same order as the rename page's icons.
        refreshButtonIcon(mIvBtnTop, mIvBtnRight, mIvBtnBottom, mIvBtnLeft);
        refreshButtonText(mTvBtnTop, mTvBtnRight, mTvBtnBottom, mTvBtnLeft);
    }

    private void refreshButtonIcon(ImageView... ivBtns) {
        for(int i = 0; i < ivBtns.length; ++i) {
            // An entry whose color is still 0, as before the first refresh, leaves its icon
            // unchanged.
            if(mButtonItemList.get(i).mIconColor == 0) {
                continue;
            }
            ivBtns[i].clearColorFilter();
            // A translucent color goes through SRC_IN so the icon takes the color's alpha; opaque
            // white uses setColorFilter(int), whose mode is SRC_ATOP.
            if(0xff != Color.alpha(mButtonItemList.get(i).mIconColor)) {
                ivBtns[i].setColorFilter(mButtonItemList.get(i).mIconColor, PorterDuff.Mode.SRC_IN);
            } else {
                ivBtns[i].setColorFilter(mButtonItemList.get(i).mIconColor);
            }
        }
    }

    private void refreshButtonText(TextView... tvBtns) {
        for(int i = 0; i < tvBtns.length; ++i) {
            tvBtns[i].setText(mButtonItemList.get(i).mText);
            // Same rule as icons: the text color is set only once a refresh has computed one.
            if(mButtonItemList.get(i).mTextColor != 0) {
                tvBtns[i].setTextColor(mButtonItemList.get(i).mTextColor);
            }
        }
    }

    private void refreshUiBattery() {
        if(mSlave == null) {
            return;
        }

        // The boolean from setMacbeeV2Power decides visibility; on false the view keeps its layout
        // space but is hidden.
        mSbvBattery.setVisibility(
                mSbvBattery.setMacbeeV2Power(mSlave.getBatteryValue()) ?
                View.VISIBLE : View.INVISIBLE);
    }

    private void refreshUiHistory() {
        if(mHisRecdParser == null) {
            return;
        }
        mHisRecdList.clear();
        List<ClibMcbHisRecdItem> hisRecdItemList = mHisRecdUI.getAllHisItems();
        // 日期显示
        String lastItemDate = "#";
        for(ClibMcbHisRecdItem hisRecdItem : hisRecdItemList) {
            ClibMcbHisRecdItem hisRecdData = mHisRecdParser.checkHisItem(hisRecdItem);
            // Items the parser rejects or marks invalid are skipped and never open a date group.
            if(hisRecdData == null || !hisRecdData.mValid) {
                // 无效历史
                continue;
            }

            // 日期变化时插入日期标题
            String itemDate = SysUtils.Time.getFormatTime("yyyy-MM-dd", hisRecdData.mTimeStamp);
            // Only the previous item's date is compared. Example: two items on one day then one on
            // the next yield title, item, item, title, item; a day that reappears later gets a
            // second title.
            if(!lastItemDate.equals(itemDate)) {
                // 获取日期描述
                CurveScrollData titleItem = buildHisRecdTitle(hisRecdData.mTimeStamp);
                mHisRecdList.add(titleItem);
                // 更新上个item日期
                lastItemDate = itemDate;
            }

            CurveScrollData item = new CurveScrollData();
            // 历史事件
            item.mAction = mHisRecdParser.parseHisItemDesc(hisRecdData);
            // 历史时间
            item.mTime = SysUtils.Time.getFormatTime("HH:mm", hisRecdData.mTimeStamp);
            // 背景
            item.mPointColor = mHisRecdParser.getBgColor(hisRecdData);

            mHisRecdList.add(item);
        }

        mHisRecdAdapter.updateDatas(mHisRecdList);
    }

    /**
     * Title row for a date group; a negative timestamp is treated as unsynced and shows fixed
     * strings instead of a year.
     */
    private CurveScrollData buildHisRecdTitle(int time) {
        CurveScrollData titleItem = new CurveScrollData();
        // 无效时间描述
        if(time < 0) {
            titleItem.mAction = getStringSafely(R.string.hsry_item_time);
            titleItem.mTime = getStringSafely(R.string.hsry_item_unsync);
        } else {
            // 日期
            titleItem.mAction = SysUtils.Time.getFormatTime("yyyy", time);
            // 时间描述
            titleItem.setTimeDesc(time);
        }
        // 背景
        titleItem.mPointColor = -1;

        return titleItem;
    }

    /**
     * doAction forwards to sendCmd and ignores the wait flag; doRefresh reloads the device before
     * redrawing.
     */
    protected CommCmdHandler mCommCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int key, boolean wait, Object val) {
            sendCmd(key, val);
        }

        @Override
        public void doRefresh() {
            // initDatas runs first so the redraw uses the current device object; nothing is
            // redrawn without a slave or while the page is inactive.
            if(initDatas() && isPageActive()) {
                refreshPageUi(false);
            }
        }
    };

    private void initUiButton() {
        // Four entries, matching setButtonCount(4) and the four icon and text view pairs.
        for(int i = 0; i < 4; ++i) {
            mButtonItemList.add(new ButtonItem());
        }
    }

    /**
     * Per-key display state filled by refreshUiButton; colors of 0 mean not yet computed, and
     * empty mBindRuleIds means no rules are bound.
     */
    private class ButtonItem {
        private byte mKeyId;
        @ColorInt
        private int mIconColor;
        @ColorInt
        private int mTextColor;
        @Nullable
        private String mText;
        private ArrayList<Integer> mBindRuleIds;
    }
}
