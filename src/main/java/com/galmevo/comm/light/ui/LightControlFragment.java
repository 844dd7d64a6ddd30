/*
 * Runs a light control screen for a device that may have an RGB light, a cold/warm light, or both.
 * initLightData keeps whichever implementations the helper returns, and initView adds panels and
 * tab buttons only for those present. Tab clicks, panel value changes and brightness drags write
 * to the implementation of the panel being shown, then call onCmdHappened. refreshPageUi reads
 * power, colour and brightness back into mLightView. The panel index held by mLightView (RGB or
 * warm) is the shared state that decides where brightness goes and what is refreshed.
 */
package com.galmevo.comm.light.ui;

import android.support.annotation.NonNull;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.comm.light.impl.LightWcInterface;
import com.galmevo.comm.light.ui.realize.LightExtraViewHelper;
import com.galmevo.view.custom.light.LightControlTabUiAction;
import com.galmevo.view.custom.light.LightControlTabViewAttache;
import com.galmevo.view.custom.light.LightControlView;
import com.galmevo.view.custom.light.LightPanelView;
import com.galmevo.view.custom.light.LightVerticalSeekBar;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

/**
 * desc   : RGB灯和暖光灯控制界面
 *
 */
public class LightControlFragment extends CommLightBaseFragment
        implements LightControlView.CtrlTabViewClickListener, LightPanelView.ValueChangeListener,
                LightVerticalSeekBar.OnProgressChangeListener, KitEventHandler {
    /**
     * Action codes carried by each tab attachment and dispatched in onClickCtrlTab; ACTION_NIGHT,
     * ACTION_PANEL_SWITCH and ACTION_AUX also serve as keys when looking tabs up in mLightView.
     */
    private static final int ACTION_POWER = 1;
    private static final int ACTION_LIGHT = 2;
    private static final int ACTION_PANEL_SWITCH = 3;
    private static final int ACTION_NIGHT = 4;
    private static final int ACTION_AUX = 5;

    private LightControlView mLightView;

    /**
     * Either field stays null when the helper lacks that light; later code relies on null checks
     * or on initView having added only the tabs and panels for the lights present.
     */
    private LightRgbInterface mRgbCtrlImpl;
    private LightWcInterface mWcCtrlImpl;
    private LightExtraViewHelper mExtraViewHelper;

    @Override
    protected void initField() {
        super.initField();

        // Must exist before initLightData, which calls updateWcInterface on it when a cold/warm
        // light is found.
        mExtraViewHelper = new LightExtraViewHelper(this, 0);
    }

    @Override
    protected boolean initLightData(@NonNull LightControlHelper helper) {
        LightRgbInterface rgbInt = helper.getLightImpl(LightRgbInterface.class);
        LightWcInterface wcInt = helper.getLightImpl(LightWcInterface.class);
        if (rgbInt != null) {
            mRgbCtrlImpl = rgbInt;
        }

        if (wcInt != null) {
            mWcCtrlImpl = wcInt;
            mExtraViewHelper.updateWcInterface(wcInt);
        }

        // Reports success when at least one of the two light types is available.
        return rgbInt != null || wcInt != null;
    }

    @Override
    protected void initView() {
        // Top padding reserves the title space; without a title, bottom padding also reserves the
        // tab layout height.
        int bottomPadding = mShowTitle ? 0
                : ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height);
        mLightView.setPadding(0, ControlBarHelper.getTitleSpace(), 0, bottomPadding);

        if (mRgbCtrlImpl != null) {
            // 如果有RGB灯，添加RGB灯pannel
            mLightView.addValueChangeListener(LightPanelView.IDX_RGB, this);
        }

        if (mWcCtrlImpl != null) {
            // 如果有冷暖光灯，添加冷暖光灯pannel。
            mLightView.addValueChangeListener(LightPanelView.IDX_WARM, this);
        }

        mLightView.setCtrlTabViewClickListener(this);
        mLightView.setOnProgressChangeListener(this);
        mExtraViewHelper.bindLightView(mLightView);

        // 添加中间的电源按钮
        LightControlTabViewAttache powerAttache = new LightControlTabViewAttache(R.drawable.bsvw_ic_light_power, ACTION_POWER, LightControlTabUiAction.ACTION_ALPHA_CLICK);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.CENTER, powerAttache);

        // 添加数值调节按钮
        LightControlTabViewAttache valueAttache = new LightControlTabViewAttache(R.drawable.bsvw_ic_light_value, ACTION_LIGHT, LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.LEFT, valueAttache);

        // The night tab exists only with a cold/warm light. The right tab is the panel switch when
        // both lights exist and the auxiliary-light toggle when only cold/warm exists. An RGB-only
        // device gets just the power and value tabs.
        if (mWcCtrlImpl != null) {
            // 添加二档亮度按钮
            LightControlTabViewAttache nightViewAttache = new LightControlTabViewAttache(R.drawable.bsvw_ic_light_night, ACTION_NIGHT, LightControlTabUiAction.ACTION_ALL_HIGH_LIGHT);
            mLightView.addCtrlTabItem(LightControlView.CtrlTab.LEFT_CENTER, nightViewAttache);

            if (mRgbCtrlImpl != null) {
                // 如果有RGB灯，添加调色界面切换按钮
                LightControlTabViewAttache rgbSwitchViewAttache = new LightControlTabViewAttache(R.drawable.bsvw_ic_light_rgb, ACTION_PANEL_SWITCH, LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
                mLightView.addCtrlTabItem(LightControlView.CtrlTab.RIGHT, rgbSwitchViewAttache);
            } else {
                // 如果没有RGB灯，添加辅助灯功能按钮
                LightControlTabViewAttache auxViewAttache = new LightControlTabViewAttache(R.drawable.bsvw_ic_light_aux, ACTION_AUX, LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
                mLightView.addCtrlTabItem(LightControlView.CtrlTab.RIGHT, auxViewAttache);
            }
        }
    }

    @Override
    public void onClickCtrlTab(LightControlTabViewAttache attache) {
        Log.Fragment.d("action=%d", attache.getAction());
        CommSoundHelper.getInstance().playSound(7);
        switch (attache.getAction()) {
            // 开关灯
            case ACTION_POWER:
                // Flips power, then shows the brightness bar only if the light is now on.
                mPowerCtrlImpl.setPower(!mPowerCtrlImpl.getPower());
                mLightView.setProgressVisible(mPowerCtrlImpl.getPower());

                onCmdHappened();
                refreshPageUi();
                break;

            // 调节数值
            case ACTION_LIGHT:
                mLightView.setProgressOppos();
                break;

            // 切换调色/调白界面
            case ACTION_PANEL_SWITCH:
                switchPanelStyle(attache);
                break;

            // 二档亮度
            case ACTION_NIGHT:
                mWcCtrlImpl.setNightMode();

                onCmdHappened();
                refreshPageUi();
                break;

            // 辅助灯
            case ACTION_AUX:
                // Toggles the auxiliary light and mirrors its new state in the tab's selection;
                // unlike power and night, no full page refresh follows.
                mWcCtrlImpl.setDaEnable(!mWcCtrlImpl.isDaEnabled());
                attache.setSelected(mWcCtrlImpl.isDaEnabled());

                onCmdHappened();
                break;

            default:
                break;
        }
    }

    /**
     * 切换调色/调白界面
     */
    private void switchPanelStyle(LightControlTabViewAttache attache) {
        // Reachable only when both lights exist, because initView adds this tab only then.
        // Re-sending the stored values of the newly chosen light switches the device to that mode
        // without changing its settings.
        if (mLightView.isCurrentIdx(LightPanelView.IDX_RGB)) {
            // 当前显示RGB灯，切换为冷暖光灯
            mLightView.setCurrentIdx(LightPanelView.IDX_WARM);
            mWcCtrlImpl.setColdAndLight(mWcCtrlImpl.getCold(), mWcCtrlImpl.getColdLight());
        } else {
            mLightView.setCurrentIdx(LightPanelView.IDX_RGB);
            mRgbCtrlImpl.setRgbAndLight(mRgbCtrlImpl.getRgb(), mRgbCtrlImpl.getRgbLight());
        }
        // After the switch, the night tab and extra views are shown only while the cold/warm panel
        // is current.
        boolean isWcMode = mLightView.isCurrentIdx(LightPanelView.IDX_WARM);
        mLightView.setControlTabViewVisible(ACTION_NIGHT, isWcMode);
        mLightView.setExtraViewsVisible(isWcMode);
        mLightView.resetSwitchPanelIc(attache);

        onCmdHappened();
        refreshPageUi();
    }

    @Override
    public void onValueChange(int changeIdx, int value, boolean isFinished) {
        Log.Fragment.d("idx=%d, value=%d", changeIdx, value);
        // While dragging, updates are dropped when spaceInTime reports that the getCmdSpace
        // interval has not passed. The value sent when isFinished is true always goes through, so
        // the last position reaches the device.
        if (BsLogicUtils.IntervalTime.spaceInTime(getCmdSpace()) && !isFinished) {
            // 没有到发送时间且未结束时就不发送
            return;
        }
        // 设置颜色与值
        if (LightControlView.isRgbIdx(changeIdx)) {
            mRgbCtrlImpl.setRgb(value);
        } else {
            // The cast keeps only the low 8 bits, so a wheel value of 200 is sent as the byte -56;
            // the other lights shown by the extra views are refreshed after every cold change.
            mWcCtrlImpl.setCold((byte) value);
            // 刷新其他灯值
            mExtraViewHelper.refresh(mLightView);
        }
        onCmdHappened();
    }

    @Override
    public void progressChangeListener(int progressValue, boolean isFinished) {
        Log.Fragment.d("progress=%d", progressValue);
        // The sound plays on every progress event, including ones throttled out below.
        CommSoundHelper.getInstance().playSound(8, true, false);
        if (BsLogicUtils.IntervalTime.spaceInTime(getCmdSpace()) && !isFinished) {
            // 没有到发送时间且未结束时就不发送
            return;
        }
        // 设置亮度
        if (mLightView.isCurrentIdx(LightPanelView.IDX_RGB)) {
            // Brightness goes to whichever panel is current, with the same byte truncation as the
            // cold value.
            mRgbCtrlImpl.setRgbLight((byte) progressValue);
        } else {
            mWcCtrlImpl.setColdLight((byte) progressValue);
            // 刷新其他灯值
            mExtraViewHelper.refresh(mLightView);
        }

        onCmdHappened();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        boolean isPower = mPowerCtrlImpl.getPower();
        // Powering off disables the whole control view.
        mLightView.setEnabled(isPower);
        // 电源状态刷新，主要刷新显示调色/调白界面
        if (mLightView.isCurrentIdx(LightPanelView.IDX_RGB) && mRgbCtrlImpl != null) {
            mLightView.setProgressValue(mRgbCtrlImpl.getRgbLight());
            mLightView.setCurrentValue(mRgbCtrlImpl.getRgb());
        } else if (mLightView.isCurrentIdx(LightPanelView.IDX_WARM) && mWcCtrlImpl != null) {
            // In the cold/warm panel, the extra views also follow the power state.
            mLightView.setCurrentValue(mWcCtrlImpl.getCold());
            mLightView.setProgressValue(mWcCtrlImpl.getColdLight());
            mLightView.setExtraViewsVisible(isPower);
        }

        // The brightness bar is hidden whenever power is off, whatever panel is current.
        if (!isPower) {
            mLightView.setProgressVisible(false);
        }

        // The auxiliary tab exists only on cold/warm-only devices, so a non-null result means
        // mWcCtrlImpl is set.
        LightControlTabViewAttache attache = mLightView.getCtrlTabItem(ACTION_AUX);
        if (attache != null) {
            attache.setSelected(mWcCtrlImpl.isDaEnabled());
        }
        mExtraViewHelper.refresh(mLightView);
    }
    @Override
    protected void refreshPageUi(boolean initOrUpdate) {
        // On init or update, the RGB panel is chosen if the RGB implementation says its mode is
        // showing, otherwise the warm panel if present. With neither, the index is left unchanged.
        // The extra views, switch icon and night tab are then synced to that panel before the base
        // class refreshes.
        if (initOrUpdate) {
            if (mRgbCtrlImpl != null && mRgbCtrlImpl.isRgbModeShowing()) {
                // RGB灯调色模式正在显示
                mLightView.setCurrentIdx(LightPanelView.IDX_RGB);
            } else if (mWcCtrlImpl != null) {
                // 冷暖光灯调光模式正在显示
                mLightView.setCurrentIdx(LightPanelView.IDX_WARM);
            }

            mLightView.setExtraViewsVisible(mLightView.isCurrentIdx(LightPanelView.IDX_WARM));
            // There is no panel-switch tab unless both lights exist; the lookup result is passed
            // on as is.
            mLightView.resetSwitchPanelIc(mLightView.getCtrlTabItem(ACTION_PANEL_SWITCH));
            mLightView.setControlTabViewVisible(ACTION_NIGHT, mLightView.isCurrentIdx(LightPanelView.IDX_WARM));
        }

        super.refreshPageUi(initOrUpdate);
    }

    @Override
    protected void setContent() {
        // All other methods dereference mLightView, so this view has to exist before them.
        mLightView = new LightControlView(getContext());
        setContentView(mLightView);
    }
}
