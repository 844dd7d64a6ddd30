/*
 * Drives a heat valve control screen: it shows the valve's temperatures, mode, battery, lock and
 * window states, and lets the user change the temperatures and the mode. initDatas reads the
 * device object and copies its manual, heat and economy temperatures into mHeatValveTemp, a
 * working copy that the wheel, the power area and the temperature dialog edit before it is sent
 * back through ctrlTemp. A wheel index from 0 to 52 maps to 4.5 plus 0.5 per step, the two ends
 * are labelled closed and open, and the same index drives the wheel, the panel and the
 * set-temperature text. Mode changes arrive as a local broadcast sent by clickChangeMode, which
 * flips the mode and passes a command to mCmdHandler. Kit events and the broadcast receiver are
 * registered in onCompatResume and removed in onCompatPause.
 */
package com.galmevo.heatvalve.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.heatvalve.R;
import com.galmevo.heatvalve.data.ClibHeatValvePeriod;
import com.galmevo.heatvalve.data.ClibHeatValveTemp;
import com.galmevo.heatvalve.dev.McbHeatValveSlave;
import com.galmevo.heatvalve.ui.data.TempPeriodData;
import com.galmevo.heatvalve.ui.view.HeatValveShowPanel;
import com.galmevo.view.custom.CustomWheelView;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.custom.SquareImageView;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerHelper;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the item-click, kit-event and shortcut-timer callbacks itself, so this page is the
 * listener given to each period row, to the event dispatcher and to the shortcut helper.
 */
public class McbHeatValveControlFragment extends BaseFragment implements IItemClickListener<BaseHolderData>,
        KitEventHandler, ShortcutPowerHelper.ShortcutPowerUiCallBack {
    private LinearLayout mLlTimer;
    private LinearLayout mLlPower;
    private ImageView mImgVChildLock;
    private ImageView mImgVWindowFun;
    private SlashBatteryView mSbvBattery;
    private LinearLayout mLlTimerRemain;
    private TextView mTxtTimerRemain;
    private TextView mTxtDevMode;
    private TextView mTxtRoomTemp;
    private TextView mTxtSetTemp;
    private SquareImageView mSivCircle;
    private HeatValveShowPanel mMspPanel;
    private CustomWheelView mCwvSetTemp;
    private RecyclerView mRcvTempPeriod;
    private LinearLayout mLlControl;
    private ImageView mImgVPower;
    private ImageView mImgVTimer;
    private ImageView mImgVRemainTimer;

    /**
     * Set only by initDatas; most methods use it without a null check, so they rely on initDatas
     * having found a McbHeatValveSlave.
     */
    private McbHeatValveSlave mHeatValveSlave = null;
    private BaseRecyclerAdapter mAdapter;
    /**
     * Working copy of the three temperatures in tenths of a degree; edits land here first, the
     * whole object is sent to the device, and refreshPageUi(boolean) replaces it with fresh device
     * values.
     */
    private ClibHeatValveTemp mHeatValveTemp;
    private int mTempSize;
    /**
     * Wheel labels, one per 0.5 step from 4.5 upward; index 0 and the last index hold the closed
     * and open strings instead of a number.
     */
    private String[] mTempDesc;
    private String[] mPeriodTitles = null;

    private ShortcutPowerHelper mShortcutPowerHelper = null;
    private ShortcutPowerImpl mShortcutPowerImpl = null;
    private RotateAnimation mRotateAnimation;
    /**
     * Command ids handed to mCmdHandler.onHappened and dispatched in doAction.
     */
    private static final int CMD_SET_TEMP = 1;
    private static final int CMD_SET_MODE = 2;
    /**
     * Wheel and power-area changes are handed to this handler through onHappened instead of
     * calling the device directly; doAction performs the device call and doRefresh redraws the
     * page.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {

        @Override
        public void doAction(int cmd, boolean isShortcut, Object attach) {
            switch (cmd) {
                // Sends all three temperatures held in mHeatValveTemp, not only the one that
                // changed.
                case CMD_SET_TEMP:
                    // 温度
                    int ret = mHeatValveSlave.ctrlTemp(mHeatValveTemp);
                    Log.Tools.d("control heat valve temp : " + ret + ",temp : " + mHeatValveTemp);
                    break;
                case CMD_SET_MODE:
                    // 模式
                    ret = mHeatValveSlave.ctrlHeatValve(130, (Byte) attach);
                    Log.Tools.d("control heat valve mode : " + ret + ",mode : " + attach);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void doRefresh() {
            // Passes true so refreshPageUi(boolean) re-reads the device before drawing.
            refreshPageUi(true);
        }
    };

    @Override
    protected void setContent() {
        setContentView(R.layout.htvl_control_fragment);
    }

    @Override
    protected boolean initDatas() {
        // mHandle identifies this page's device; a missing device or one of another type makes
        // this return false.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if(baseDev != null && baseDev instanceof McbHeatValveSlave) {
            mHeatValveSlave = (McbHeatValveSlave) baseDev;

            if (mShowTitle) {
                mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(baseDev));
            }
            mShortcutPowerImpl = mHeatValveSlave.getShortcutPowerImpl();
            // A new object on each call, so any unsent edits in the previous copy are dropped
            // whenever refreshPageUi(boolean) runs.
            mHeatValveTemp = new ClibHeatValveTemp();
            mHeatValveTemp.setManualTemp(mHeatValveSlave.getManualTemp());
            mHeatValveTemp.setHeatTemp(mHeatValveSlave.getHeatTemp());
            mHeatValveTemp.setEconomyTemp(mHeatValveSlave.getEconomyTemp());
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void initField() {
        mShortcutPowerHelper = new ShortcutPowerHelper();
        mShortcutPowerHelper.setUiCallBack(this);
        mAdapter = SimpleAdapterHelper.recyclerAdapter();
        mPeriodTitles = ThemeManager.getStringArray(R.array.bsvw_week_desc);
        mCmdHandler.setCmdDelayMs(600);
        mCmdHandler.setRefreshDelayMs(10000);
        // One full turn around the view's own centre every 5000 ms, repeated, with an identity
        // interpolator so the speed stays constant.
        mRotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(5000);
        mRotateAnimation.setRepeatCount(Integer.MAX_VALUE);
        mRotateAnimation.setFillAfter(true);
        mRotateAnimation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        // 53 steps cover 4.5 to 30.5, since 4.5 + 0.5 * 52 = 30.5.
        mTempSize = 53;
        mTempDesc = new String[mTempSize];
        for (int i = 0; i < mTempSize; i++) {
            mTempDesc[i] = UiUtils.TempHum.getCentTempDesc(4.5f +0.5f*i, 1);
        }
        // The end labels replace the numbers 4.5 and 30.5, so those two indexes read as closed and
        // open on the wheel.
        mTempDesc[0] = ThemeManager.getString(R.string.htvl_state_close);
        mTempDesc[mTempDesc.length - 1] = ThemeManager.getString(R.string.htvl_state_open);
    }

    @Override
    protected void initView() {
        mLlTimer = (LinearLayout) findViewById(R.id.ll_timer);
        mLlPower = (LinearLayout) findViewById(R.id.ll_power);
        mCwvSetTemp = (CustomWheelView) findViewById(R.id.cwv_temp_set);
        mImgVChildLock = (ImageView) findViewById(R.id.imgv_child_lock);
        mImgVWindowFun = (ImageView) findViewById(R.id.imgv_window_fun);
        mSbvBattery = (SlashBatteryView) findViewById(R.id.sbv_battery);
        mLlTimerRemain = (LinearLayout) findViewById(R.id.ll_timer_remain);
        mTxtTimerRemain = (TextView) findViewById(R.id.txt_timer_remain);
        mTxtDevMode = (TextView) findViewById(R.id.txt_dev_mode);
        mTxtRoomTemp = (TextView) findViewById(R.id.txt_room_temp);
        mTxtSetTemp = (TextView) findViewById(R.id.txt_set_temp);
        mMspPanel = (HeatValveShowPanel) findViewById(R.id.msp_ctrl_panel);
        mSivCircle = (SquareImageView) findViewById(R.id.siv_ctrl_circle);
        mRcvTempPeriod = (RecyclerView) findViewById(R.id.rcv_temp_period);
        mLlControl = (LinearLayout) findViewById(R.id.ll_control);
        mImgVPower = (ImageView) findViewById(R.id.imgv_ctrl_power);
        mImgVTimer = (ImageView) findViewById(R.id.imgv_ctrl_timer);
        mImgVRemainTimer = (ImageView) findViewById(R.id.imgv_timer_remain);


        // The panel uses the same 0 to 52 index range as the wheel, so one index can drive both.
        mMspPanel.setUnit(UiUtils.TempHum.getTempUnit());
        mMspPanel.setMinProgress(0);
        mMspPanel.setMaxProgress(mTempSize - 1);

        mRcvTempPeriod.setLayoutManager(new LinearLayoutManager(getContext()));
        // Change animations are off so updated rows redraw without the default change cross-fade.
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        mRcvTempPeriod.setItemAnimator(animator);
        mRcvTempPeriod.setHasFixedSize(true);
        mRcvTempPeriod.addItemDecoration(new SimpleItemDecoration(getContext()));
        mRcvTempPeriod.setAdapter(mAdapter);

        initWheelView();
        // Only the power and timer areas are routed to baseViewOnClickListerCallBack.
        setOnClickListener(mLlPower, mLlTimer);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);

        // The flag keeps unregister from running for a receiver that is not registered.
        if(mRegisterFlag) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mModeReceiver);
            mRegisterFlag = false;
        }
        mCmdHandler.releaseAll();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // Events are taken for both the valve and its master device, so master events also reach
        // onKitEventReceived.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHeatValveSlave.getMasterHandle(), 0, 99);

        mShortcutPowerHelper.setUiCallBack(this);

        // The flag stops a second registration of the same receiver on repeated resumes.
        if(!mRegisterFlag) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_MODE);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mModeReceiver, filter);
            mRegisterFlag = true;
        }
    }

    @Override
    protected void refreshPageUi(boolean force) {
        // Re-reads the device first; if it is gone or of another type, the base refresh is
        // skipped.
        if(initDatas()) {
            super.refreshPageUi(force);
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        checkDevOffline(mHeatValveSlave);

        // Redraws the power state, wheel, panel and set-temperature text from mHeatValveTemp.
        happenTempChanged();

        refreshChildLockWindow();

        // setMacbeeV2Power reports whether it could show the reading; when it cannot, INVISIBLE
        // hides the view but keeps its space in the layout.
        if(mSbvBattery.setMacbeeV2Power(mHeatValveSlave.getBattery())){
            mSbvBattery.setVisibility(View.VISIBLE);
        } else {
            mSbvBattery.setVisibility(View.INVISIBLE);
        }

        mTxtRoomTemp.setText(UiUtils.TempHum.getCentTempDesc(mHeatValveSlave.getRoomTemp(), 1));

        refreshMode();

        refreshShortcutPower();
    }

    @Override
    public void updateShortcutTimerUi(boolean isSwitchOn, int remain) {
        // A remaining time of 0 hides the countdown row while keeping its space in the layout.
        int remainVisibility = remain == 0 ? View.INVISIBLE : View.VISIBLE;
        mLlTimerRemain.setVisibility(remainVisibility);
        mTxtTimerRemain.setText(ShortcutPowerHelper.buildTimeString(remain));
        int timerIconRes = isSwitchOn ? R.drawable.htvl_timer_on : R.drawable.htvl_timer_off;
        mImgVRemainTimer.setImageResource(timerIconRes);
    }

    /**
     * Opens a two-item menu for a period row: the temperature item opens the wheel dialog titled
     * with the clicked text, and the period item opens McbHeatValvePeriodFragment for that row's
     * title and index.
     */
    private void showPeriodDialog(final TempPeriodData periodData) {
        StripDialogFragment dialogFragment = DialogFactory.buildStripDialog(null,
                new String[] { ThemeManager.getString(R.string.htvl_temp_setting),
                        ThemeManager.getString(R.string.htvl_period_setting)}, null);
        dialogFragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String clickStr) {
                // Items are matched by comparing the clicked text with the same resource strings
                // used to build the menu, so both sides must use the same strings.
                if (ThemeManager.getString(R.string.htvl_temp_setting).equals(clickStr)) {
                    // 显示设置温度
                    showTempSetDialog(clickStr);
                } else if(ThemeManager.getString(R.string.htvl_period_setting).equals(clickStr)) {
                    // 显示设置周期折页
                    McbHeatValvePeriodFragment.showThisPage(McbHeatValveControlFragment.this,
                            mHandle, periodData.title, periodData.index);
                }
            }
        });
        dialogFragment.show(this);
    }

    /**
     * Builds two wheels, heat and economy, each over the 53 values from 4.5 to 30.5 in 0.5 steps,
     * starting at the stored values converted from tenths to the display unit.
     */
    private void showTempSetDialog(final String title) {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(title, null);
        // Item ids 1 and 3 are the keys passed to getSelectedIndex in the OK handler below.
        final WheelDialogFragment.Item hotItem = WheelDialogFragment.buildItem(1);
        hotItem.setDataSource(UiUtils.TempHum.getCentTempList(4.5f, 30.5f, 0.5f, 1));
        hotItem.label(UiUtils.TempHum.getTempUnit()).wheelDesc(ThemeManager.getString(R.string.htvl_hot_temp));
        // Example: a stored heat value of 215 becomes 21.5, is converted to the display unit and
        // is formatted with one decimal.
        hotItem.currentValue(String.valueOf(SysUtils.Format.formatFloat(
                UiUtils.TempHum.getDisplayTemp(mHeatValveTemp.getHeatTemp()/10.0f), 1)));
        dialogFragment.addItems(hotItem);

        WheelDialogFragment.Item econItem = WheelDialogFragment.buildItem(3);
        econItem.setDataSource(UiUtils.TempHum.getCentTempList(4.5f, 30.5f, 0.5f, 1));
        econItem.label(UiUtils.TempHum.getTempUnit()).wheelDesc(ThemeManager.getString(R.string.htvl_economic_temp));
        econItem.currentValue(String.valueOf(SysUtils.Format.formatFloat(
                UiUtils.TempHum.getDisplayTemp(mHeatValveTemp.getEconomyTemp()/10.0f), 1)));
        dialogFragment.addItems(econItem);

        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read by index (4.5 in 0.5 steps), since the shown strings are in the display
                // unit. Stored in tenths: 21.5 becomes 215.
                float hot = 4.5f + 0.5f * dialogFragment.getSelectedIndex(1);
                mHeatValveTemp.setHeatTemp((short) (hot * 10));
                float economic = 4.5f + 0.5f * dialogFragment.getSelectedIndex(3);
                mHeatValveTemp.setEconomyTemp((short) (economic * 10));

                // Sent at once, unlike the page wheel, which goes through mCmdHandler; the manual
                // value in mHeatValveTemp is sent along unchanged.
                int ret = mHeatValveSlave.ctrlTemp(mHeatValveTemp);
                Log.Tools.d("control heat valve ret = " + ret);

                // Each row shows the hot/economy pair, so the list is rebuilt with the new values.
                updatePeriodDatas();
            }
        });
        dialogFragment.setNegativeMsg(R.string.common_cancel);
        dialogFragment.show(this);
    }

    /**
     * Sets up the page wheel over indexes 0 to 52 with the labels from mTempDesc; only a finished
     * change sends a command, while each step during scrolling only updates the panel and text.
     */
    private void initWheelView() {
        float size = ThemeManager.getDimens(R.dimen.bsvw_font_biggest);
        mCwvSetTemp.setWheelStyle(false);
        mCwvSetTemp.setWrapSelectorWheel(false);
        mCwvSetTemp.setEnableItemOffset(true);
        // Seven visible rows, each 1.5 times the biggest font size tall.
        mCwvSetTemp.setWheelItemCount(7);
        mCwvSetTemp.setNormalTextColor(mMainColor);
        mCwvSetTemp.setNormalTextSize((int)size);
        mCwvSetTemp.setItemHeight((int) (size * 1.5f));
        mCwvSetTemp.setDisplayedValues(mTempDesc);
        mCwvSetTemp.setMaxValue(mTempSize - 1);
        // Starts at the device's manual value converted from tenths; happenTempChanged later sets
        // the wheel by index.
        mCwvSetTemp.setContentValue(SysUtils.Format.formatBigDecimal((float)mHeatValveSlave.getManualTemp() / 10.0f, 1));

        mCwvSetTemp.setOnValueChangeFinishListener(new CustomWheelView.OnValueChangeFinishListener() {

            @Override
            public void onValueChange(CustomWheelView numberCampWv, int value) {
                // The manual temperature is stored from the same index that updateHeatTempState
                // shows, so the sent value matches the label.
                // Index 10 gives (4.5 + 5.0) * 10 = 95.
                mHeatValveTemp.setManualTemp((short) ((4.5f + 0.5f * value) * 10));
                updateHeatTempState(value);
                // Redraws the power icon and animation for the new manual value; the wheel itself
                // is not reset while it is still scrolling.
                happenTempChanged();
                mCmdHandler.onHappened(CMD_SET_TEMP, mHeatValveTemp);
            }
        });
        mCwvSetTemp.setOnValueChangedListener(new CustomWheelView.OnValueChangeListener() {
            @Override
            public void onValueChange(CustomWheelView picker, int oldVal, int newVal) {
                // Only the display follows during scrolling; mHeatValveTemp and the device are
                // left alone until the finish listener runs.
                updateHeatTempState(newVal);
            }
        });
        mCwvSetTemp.setDefaultSoundEnable(true, 11);
    }

    /**
     * Turns the manual value in tenths into a wheel index: 215 gives (21.5 - 4.5) / 0.5 = 34.
     * Results below 0 become 0, and the cast truncates, so 217 also gives 34.
     */
    private int getTempIndex() {
        int index = (int) (((float)mHeatValveTemp.getManualTemp() / 10.0f - 4.5f) / 0.5f);
        return index < 0 ? 0 : index;
    }

    private void happenTempChanged() {
        updateOnOffState();
        // only sync the wheel while it is not being scrolled
        if (mCwvSetTemp.getScrollState() == 0) {
            int index = getTempIndex();
            mCwvSetTemp.setValue(index);
            updateHeatTempState(index);
        }
    }

    /**
     * Index 0 and the last index show the closed and open text; any other index shows the
     * temperature with the number in the big font and the unit in the normal font.
     */
    private void updateHeatTempState(int index) {
        mMspPanel.setProgress(index);
        if (index == 0) {
            mTxtSetTemp.setText(ThemeManager.getString(R.string.htvl_state_close));
            mTxtSetTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ThemeManager.getDimens(R.dimen.htvl_font_normal));
        } else if (index == mTempDesc.length - 1) {
            mTxtSetTemp.setText(ThemeManager.getString(R.string.htvl_state_open));
            mTxtSetTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ThemeManager.getDimens(R.dimen.htvl_font_normal));
        } else {
            String show = UiUtils.TempHum.getCentTempDesc(4.5f + 0.5f * index, 1);
            String unit = UiUtils.TempHum.getTempUnit();
            // Assumes the description ends with the unit string. For a 6-character text and a
            // 2-character unit, characters 0 to 3 get the big size and 4 to 5 the normal size.
            int unitStart = show.length() - unit.length();
            SpannableString spannableString = new SpannableString(show);
            spannableString.setSpan(
                    new AbsoluteSizeSpan(ThemeManager.getDimens(R.dimen.htvl_font_big)),
                    0, unitStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(
                    new AbsoluteSizeSpan(ThemeManager.getDimens(R.dimen.htvl_font_normal)),
                    unitStart, show.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTxtSetTemp.setText(spannableString);
        }
    }

    /**
     * When manual is off, the rotating circle is stopped and hidden; otherwise the animation is
     * attached only if none is set, so repeated refreshes do not restart it mid-turn.
     */
    private void updateOnOffState() {
        if (mHeatValveTemp.isManualOff()) {
            mImgVPower.setImageResource(R.drawable.htvl_power_off);
            mImgVPower.setColorFilter(ThemeManager.getColor(R.color.comm_gray));
            mSivCircle.clearAnimation();
            mSivCircle.setVisibility(View.GONE);
            mImgVTimer.setImageResource(R.drawable.htvl_timer_on);
        } else {
            mImgVPower.setImageResource(R.drawable.htvl_power_on);
            mImgVPower.setColorFilter(mMainColor);
            if(mSivCircle.getAnimation() == null) {
                mSivCircle.setAnimation(mRotateAnimation);
                mRotateAnimation.start();
            }
            mSivCircle.setVisibility(View.VISIBLE);
            mImgVTimer.setImageResource(R.drawable.htvl_timer_off);
        }
        // The timer icon gets the theme colour in both states.
        mImgVTimer.setColorFilter(mMainColor);
    }

    /**
     * Both indicators stay visible: full opacity marks the feature as on, and 0.4 dims it when
     * off.
     */
    private void refreshChildLockWindow() {
        if (mHeatValveSlave.isChildLock()) {
            mImgVChildLock.setAlpha(1.0f);
        } else {
            mImgVChildLock.setAlpha(0.4f);
        }

        if(mHeatValveSlave.isWindowFun()) {
            mImgVWindowFun.setAlpha(1.0f);
        } else {
            mImgVWindowFun.setAlpha(0.4f);
        }
    }

    private static final String ACTION_MODE = "heatvalve.intent.action.MODE";
    private boolean mRegisterFlag = false;
    /**
     * Flips the mode: 1 becomes 0, and 0 or any other value becomes 1. changeMode runs before the
     * redraw, and the same byte is passed to doAction boxed as a Byte.
     */
    private BroadcastReceiver mModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if(ACTION_MODE.equals(action)) {
                byte mode = mHeatValveSlave.getMode();
                if (mode == 1) {
                    mode = 0;
                } else {
                    mode = 1;
                }
                mHeatValveSlave.changeMode(mode);
                mCmdHandler.onHappened(CMD_SET_MODE, Byte.valueOf(mode));
                // Calls refreshPageUi() directly, without re-reading the device through initDatas.
                refreshPageUi();
            }
        }
    };

    /**
     * Sends the action through LocalBroadcastManager, so it only reaches a page whose receiver is
     * registered, that is, between onCompatResume and onCompatPause.
     */
    public static void clickChangeMode(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_MODE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Mode 1 shows the auto label and the period list and hides the manual controls; any other
     * mode shows the manual label and controls.
     */
    private void refreshMode() {
        if (mHeatValveSlave.getMode() == 1) {
            mTxtDevMode.setText(ThemeManager.getString(R.string.htvl_mode_auto));
            mRcvTempPeriod.setVisibility(View.VISIBLE);
            mLlControl.setVisibility(View.GONE);
            updatePeriodDatas();
        } else {
            mTxtDevMode.setText(ThemeManager.getString(R.string.htvl_mode_manual));
            mRcvTempPeriod.setVisibility(View.GONE);
            mLlControl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The shortcut helper is told the valve is on whenever the manual value is not off.
     */
    private void refreshShortcutPower() {
        if (mShortcutPowerImpl.isSupportShortcutPower()) {
            mLlTimerRemain.setVisibility(View.VISIBLE);
            mShortcutPowerHelper.updateShortcutPower(!mHeatValveTemp.isManualOff(), mShortcutPowerImpl);
        } else {
            mLlTimerRemain.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds one row per period. Titles cycle through mPeriodTitles by position modulo its length,
     * so with 7 titles the eighth period gets the first title again. Every row shows the same
     * hot/economy text, and an empty array leaves the list as it was.
     */
    private void updatePeriodDatas() {
        ClibHeatValvePeriod[] periods = mHeatValveSlave.getPeriods();
        if (!SysUtils.Arrays.isEmpty(periods)) {
            List<BaseHolderData> list = new ArrayList<>(periods.length);
            int count = 0;
            for (ClibHeatValvePeriod period : periods) {
                TempPeriodData data = new TempPeriodData();
                data.dayPeriod = period;
                // count is incremented while the title is picked, so index is count - 1, the row's
                // position in the array.
                data.title = mPeriodTitles[count++ % mPeriodTitles.length];
                data.index = count -1;
                data.value = getHotEconTempDesc();
                data.mItemClickListener = this;
                list.add(data);
            }
            mAdapter.updateAndNotifyData(list);
        }
    }

    /**
     * Both values are kept within 4.5 to 30.5 before formatting: a stored heat value of 320 shows
     * as 30.5.
     */
    private String getHotEconTempDesc() {
        float hot = BsLogicUtils.Business.limitValue(4.5f, 30.5f,
                (float)mHeatValveTemp.getHeatTemp()/10.0f).floatValue();
        float econ = BsLogicUtils.Business.limitValue(4.5f, 30.5f,
                (float)mHeatValveTemp.getEconomyTemp()/10.0f).floatValue();
        return UiUtils.TempHum.getCentTempDesc(hot, 1) + "/" +UiUtils.TempHum.getCentTempDesc(econ, 1);
    }

    /**
     * Only period rows open the menu; other holder types are ignored.
     */
    @Override
    public void onItemClick(View view, BaseHolderData baseHolderData) {
        if(baseHolderData instanceof TempPeriodData) {
            showPeriodDialog( (TempPeriodData)baseHolderData);
        }
    }

    @Override
    public void onKitEventReceived(int msgId, int handle, int error) {
        UiUtils.Dev.logKitEvent(this, msgId, handle, error);
        // Ids 1 to 3 recheck the offline state and id 4 asks mCmdHandler to refresh; other ids are
        // only logged.
        switch (msgId) {
            case 1:
            case 2:
            case 3:
                checkDevOffline();
                break;
            case 4:
                mCmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (id == R.id.ll_power) {
            // 45 tenths is 4.5, index 0, so the page shows the closed label; the change is then
            // sent through mCmdHandler like a wheel change.
            mHeatValveTemp.setManualTemp((short)45);
            happenTempChanged();
            mCmdHandler.onHappened(CMD_SET_TEMP, mHeatValveTemp);
        } else if (id == R.id.ll_timer) {
            // Passes the current on state to the shortcut helper, then plays sound 1.
            mShortcutPowerHelper.onHappendShortcutPower(!mHeatValveTemp.isManualOff());
            CommSoundHelper.getInstance().playSound(1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper and drops the callback so it no longer calls into this page.
        if (mShortcutPowerHelper != null) {
            mShortcutPowerHelper.release();
            mShortcutPowerHelper.setUiCallBack(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the panel from the stored manual value after a 50 ms delay posted on the panel
        // view.
        mMspPanel.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMspPanel.setProgress(getTempIndex());
            }
        }, 50);
    }
}
