/*
 * Single-color light control page: a LightControlView with a white panel and, when the device also
 * has RGB control, an RGB panel, plus tab buttons for power, brightness, night mode and panel
 * switching. initLightData takes the C and RGB control implementations from the helper, and
 * initView then lays out the tabs according to whether RGB is present. Panel, tab and vertical
 * seek bar callbacks send commands through these implementations and report each one through
 * onCmdHappened. refreshPageUi reads the stored state back from the implementations into the view
 * and the extra view helper.
 */
package com.galmevo.comm.light.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.impl.LightCInterface;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.comm.light.ui.realize.LightExtraViewHelper;
import com.galmevo.view.custom.light.LightControlTabUiAction;
import com.galmevo.view.custom.light.LightControlTabViewAttache;
import com.galmevo.view.custom.light.LightControlView;
import com.galmevo.view.custom.light.LightPanelView;
import com.galmevo.view.custom.light.LightVerticalSeekBar;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

public class LightSingleCFragment extends CommLightBaseFragment
        implements LightControlView.CtrlTabViewClickListener,
        LightPanelView.ValueChangeListener, LightVerticalSeekBar.OnProgressChangeListener,
        KitEventHandler {
    private static final String TAG = "McbLightSingleCFrag";

    /**
     * Action ids are stored in each tab attache and switched on in onClickCtrlTab.
     * ACTION_PANEL_SWITCH is also used to look up its tab in refreshPageUi(boolean).
     */
    private static final int ACTION_POWER = 1;
    private static final int ACTION_LIGHT = 2;
    private static final int ACTION_PANEL_SWITCH = 3;
    private static final int ACTION_NIGHT = 4;

    private LightControlView mLightView;
    private LightExtraViewHelper mExtraViewHelper;
    private LightCInterface mCCtrlImpl;
    /**
     * Stays null when the helper has no RGB implementation. In that case initView adds no
     * panel-switch tab.
     */
    private LightRgbInterface mRgbCtrlImpl;

    /**
     * Starts the page in a SimpleActivity with the helper passed as a Serializable under
     * key.light.ctrl.helper.
     */
    public static void showThisPage(Context context, LightControlHelper ctrlHelper) {
        Bundle args = new Bundle();
        args.putSerializable("key.light.ctrl.helper", ctrlHelper);
        SimpleActivity.startFragment(context, LightSingleCFragment.class, args);
    }

    @Override
    protected void setContent() {
        mLightView = new LightControlView(getContext());
        setContentView(mLightView);
    }

    @Override
    protected void initField() {
        super.initField();
        mExtraViewHelper = new LightExtraViewHelper(this, 1);
    }

    @Override
    protected boolean initLightData(@NonNull LightControlHelper helper) {
        LightRgbInterface rgbImpl = helper.getLightImpl(LightRgbInterface.class);
        LightCInterface cImpl = helper.getLightImpl(LightCInterface.class);

        if (rgbImpl != null) {
            mRgbCtrlImpl = rgbImpl;
        }
        if (cImpl != null) {
            mCCtrlImpl = cImpl;
            // The extra view helper needs the C implementation so that its refresh calls reflect
            // the white light state.
            mExtraViewHelper.updateCInterface(cImpl);
        }

        return cImpl != null;
    }

    @Override
    protected void initView() {
        mCtrlBarHelper.setTitleColor(0x99000000);
        mCtrlBarHelper.setBarImageTintColor(0x99000000);

        // When the title is hidden, bottom padding of the tab layout height is reserved.
        mLightView.setPadding(0, ControlBarHelper.getTitleSpace(),
                0, mShowTitle ? 0 : ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height));

        // Both panels report to onValueChange and pass their own index, which that method uses to
        // choose RGB or white handling.
        mLightView.addValueChangeListener(LightPanelView.IDX_RGB, this);
        mLightView.addValueChangeListener(LightPanelView.IDX_WHITE, this);
        mLightView.setCtrlTabViewClickListener(this);
        mLightView.setOnProgressChangeListener(this);

        mExtraViewHelper.bindLightView(mLightView);

        LightControlTabViewAttache powerAttach = new LightControlTabViewAttache(
                R.drawable.bsvw_ic_light_power, ACTION_POWER, LightControlTabUiAction.ACTION_ALPHA_CLICK);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.CENTER, powerAttach);

        LightControlTabViewAttache valueAttach = new LightControlTabViewAttache(
                R.drawable.bsvw_ic_light_value, ACTION_LIGHT, LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.LEFT, valueAttach);

        // Without RGB, the night tab sits at RIGHT. With RGB, night moves to LEFT_CENTER and the
        // panel-switch tab takes RIGHT. The variable is reused for whichever attache ends up on
        // the right.
        LightControlTabViewAttache nightAttach;
        if (mRgbCtrlImpl == null) {
            nightAttach = new LightControlTabViewAttache(R.drawable.bsvw_ic_light_night,
                    ACTION_NIGHT, LightControlTabUiAction.ACTION_ALL_HIGH_LIGHT);
        } else {
            nightAttach = new LightControlTabViewAttache(R.drawable.bsvw_ic_light_night,
                    ACTION_NIGHT, LightControlTabUiAction.ACTION_ALL_HIGH_LIGHT);
            mLightView.addCtrlTabItem(LightControlView.CtrlTab.LEFT_CENTER, nightAttach);
            nightAttach = new LightControlTabViewAttache(R.drawable.bsvw_ic_light_rgb,
                    ACTION_PANEL_SWITCH, LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
        }
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.RIGHT, nightAttach);
    }

    @Override
    public void onClickCtrlTab(LightControlTabViewAttache attache) {
        Log.d(TAG, "onClickCtrlTab: action=" + attache.getAction());
        boolean needCmd = true;
        // The click sound plays for every tab, including unknown actions.
        CommSoundHelper.getInstance().playSound(7);

        // needCmd is cleared for panel switch, because switchPanelStyle reports and refreshes on
        // its own. It is also cleared for brightness, which only changes the view, and for unknown
        // actions.
        switch (attache.getAction()) {
            case ACTION_PANEL_SWITCH:
                switchPanelStyle(attache);
                needCmd = false;
                break;

            case ACTION_NIGHT:
                mCCtrlImpl.setNightMode();
                break;

            case ACTION_POWER:
                // Power is toggled, then read back to show or hide the progress bar.
                mPowerCtrlImpl.setPower(!mPowerCtrlImpl.getPower());
                mLightView.setProgressVisible(mPowerCtrlImpl.getPower());
                break;

            case ACTION_LIGHT:
                needCmd = false;
                mLightView.setProgressOppos();
                break;

            default:
                // skip other value
                needCmd = false;
                break;
        }

        if (needCmd) {
            onCmdHappened();
            refreshPageUi();
        }
    }

    @Override
    public void onValueChange(int idx, int value, boolean isUp) {
        Log.d(TAG, "onValueChange: mIdx=" + idx +
                ",value=" + value + ",isFinished=" + isUp);
        // Only the white panel plays the slider sound; RGB changes are silent.
        if (!LightControlView.isRgbIdx(idx)) {
            CommSoundHelper.getInstance().playSound(8, true, false);
        }

        // A command is sent when spaceInTime(getCmdSpace()) returns false. It is always sent when
        // the gesture ends (isUp), so the final value is not dropped.
        if (!BsLogicUtils.IntervalTime.spaceInTime(getCmdSpace()) || isUp) {
            if (LightControlView.isRgbIdx(idx)) {
                mRgbCtrlImpl.setRgb(value);
            } else {
                // The byte cast keeps the low 8 bits, so for example 200 becomes -56.
                mCCtrlImpl.setLightValue((byte) value);

                // Mirrors the panel value onto the progress bar so the two controls agree.
                mLightView.setProgressValue(value);

                // update for extra
                mExtraViewHelper.refresh(mLightView);
            }
            onCmdHappened();
        }
    }

    @Override
    public void progressChangeListener(int progress, boolean isUp) {
        Log.d(TAG, "progressChangeListener: progress=" + progress + ", isFinished=" + isUp);
        CommSoundHelper.getInstance().playSound(8, true, false);
        if (!BsLogicUtils.IntervalTime.spaceInTime(getCmdSpace()) || isUp) {
            // On the RGB panel the progress bar sets RGB brightness. Otherwise it sets white
            // brightness and copies the value into the panel.
            if (mLightView.isCurrentIdx(LightPanelView.IDX_RGB)) {
                mRgbCtrlImpl.setRgbLight((byte) progress);
            } else {
                mCCtrlImpl.setLightValue((byte) progress);

                mLightView.setCurrentValue(progress);

                // update for extra
                mExtraViewHelper.refresh(mLightView);
            }
            onCmdHappened();
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // The view accepts input only while the light is powered.
        boolean isPower = mPowerCtrlImpl.getPower();
        mLightView.setEnabled(isPower);

        // The RGB panel shows the color, with the progress bar showing RGB brightness. The white
        // panel shows the light value on both controls.
        if (mLightView.isCurrentIdx(LightPanelView.IDX_RGB)) {
            mLightView.setProgressValue(mRgbCtrlImpl.getRgbLight());
            mLightView.setCurrentValue(mRgbCtrlImpl.getRgb());
        } else if (mLightView.isCurrentIdx(LightPanelView.IDX_WHITE)) {
            mLightView.setCurrentValue(mCCtrlImpl.getLightValue());
            mLightView.setProgressValue(mCCtrlImpl.getLightValue());
            // 处理extra view状态
            mLightView.setExtraViewsVisible(isPower);
        }

        // The progress bar is forced hidden when off. When on, its visibility is left as the power
        // and brightness tabs set it.
        if (!isPower) {
            mLightView.setProgressVisible(false);
        }

        // update for extra
        mExtraViewHelper.refresh(mLightView);
    }

    @Override
    protected void refreshPageUi(boolean setIdx) {
        if (setIdx) {
            mLightView.setCurrentIdx((mRgbCtrlImpl != null && mRgbCtrlImpl.isRgbModeShowing()) ?
                    LightPanelView.IDX_RGB : LightPanelView.IDX_WHITE);
            // 设置目前是否显示extra view
            mLightView.setExtraViewsVisible(mLightView.isCurrentIdx(LightPanelView.IDX_WHITE));
            mLightView.resetSwitchPanelIc(mLightView.getCtrlTabItem(ACTION_PANEL_SWITCH));
        }
        super.refreshPageUi(setIdx);
    }

    /**
     * 切换面板类型
     * @param attache 切换按钮的view
     */
    private void switchPanelStyle(LightControlTabViewAttache attache) {
        // Switching re-sends the stored value of the panel being shown, so the device follows the
        // visible panel. White re-sends the light value; RGB re-sends color and brightness.
        if (mLightView.isCurrentIdx(LightPanelView.IDX_RGB)) {
            mLightView.setCurrentIdx(LightPanelView.IDX_WHITE);
            mCCtrlImpl.setLightValue(mCCtrlImpl.getLightValue());
        } else {
            mLightView.setCurrentIdx(LightPanelView.IDX_RGB);
            mRgbCtrlImpl.setRgbAndLight(mRgbCtrlImpl.getRgb(), mRgbCtrlImpl.getRgbLight());
        }
        // 设置目前是否显示extra view
        boolean pageIsWhite = mLightView.isCurrentIdx(LightPanelView.IDX_WHITE);
        // The night tab is visible only on the white panel.
        mLightView.setControlTabViewVisible(ACTION_NIGHT, pageIsWhite);
        mLightView.setExtraViewsVisible(pageIsWhite);

        mLightView.resetSwitchPanelIc(attache);
        onCmdHappened();
        refreshPageUi();
    }
}
