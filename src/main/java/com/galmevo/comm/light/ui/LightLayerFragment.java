/*
 * Runs a control screen for a layered light that exposes one cold/warm interface plus a
 * current-layer selection. initLightData keeps the LightLayerInterface and also hands it to the
 * extra-view helper; initView fixes the warm panel and adds power, value, night and layer tabs.
 * Panel value changes and brightness drags are throttled, sent as bytes to mLayerImpl and followed
 * by onCmdHappened. Clicks on the layer tab cycle the layer, and refreshPageUi reads the layer
 * icon, cold value, brightness and power back into mLightView.
 */
package com.galmevo.comm.light.ui;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.util.Log;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightLayerInterface;
import com.galmevo.comm.light.ui.realize.LightExtraViewHelper;
import com.galmevo.view.custom.light.LightControlTabUiAction;
import com.galmevo.view.custom.light.LightControlTabViewAttache;
import com.galmevo.view.custom.light.LightControlView;
import com.galmevo.view.custom.light.LightPanelView;
import com.galmevo.view.custom.light.LightVerticalSeekBar;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

/**
 * desc   : 层叠灯界面
 *
 */
public class LightLayerFragment extends CommLightBaseFragment
        implements LightControlView.CtrlTabViewClickListener, LightPanelView.ValueChangeListener,
                LightVerticalSeekBar.OnProgressChangeListener, KitEventHandler {
    private static final String TAG = "McbLightLayerFrag";
    private static final int ACTION_POWER = 1;
    private static final int ACTION_LIGHT = 2;
    private static final int ACTION_NIGHT = 3;
    private static final int ACTION_LAYER = 4;

    private LightControlView mLightView;

    private LightLayerInterface mLayerImpl;
    private LightExtraViewHelper mExtraViewHelper;

    @DrawableRes
    private int getLayerDrawableRes(byte layerIdx) {
        int iconRes;
        if (layerIdx == 1) {
            iconRes = R.drawable.bsvw_ic_light_layer1;
        } else if (layerIdx == 2) {
            iconRes = R.drawable.bsvw_ic_light_layer2;
        } else {
            iconRes = R.drawable.bsvw_ic_light_layer_sync;
        }
        return iconRes;
    }

    /**
     * Uses the same mapping as the icons: 1 and 2 get their own messages, and everything else gets
     * the sync message.
     */
    private void showLayerSwapRemind(byte layerIdx) {
        String hit;
        if (layerIdx == 1) {
            hit = getStringSafely(R.string.cmlt_light_mode1);
        } else if (layerIdx == 2) {
            hit = getStringSafely(R.string.cmlt_light_mode2);
        } else {
            hit = getStringSafely(R.string.cmlt_light_mode_sync);
        }
        showAlert(hit);
    }

    @Override
    protected void initField() {
        super.initField();

        // Must exist before initLightData calls updateWcInterface on it.
        mExtraViewHelper = new LightExtraViewHelper(this, 0);
    }

    @Override
    protected boolean initLightData(@NonNull LightControlHelper helper) {
        LightLayerInterface LightLayerIf = helper.getLightImpl(LightLayerInterface.class);
        if (LightLayerIf != null) {
            mLayerImpl = LightLayerIf;
            // The layer interface also drives the extra views through the helper.
            mExtraViewHelper.updateWcInterface(LightLayerIf);
        }

        return LightLayerIf != null;
    }

    @Override
    protected void initView() {
        int padding = 0;
        int bottomPadding = mShowTitle ? 0
                : ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height);
        mLightView.setPadding(padding, ControlBarHelper.getTitleSpace(), padding, bottomPadding);

        //添加冷暖光灯pannel，默认显示。
        mLightView.setCurrentIdx(LightPanelView.IDX_WARM);
        // Only the warm panel is registered and there is no panel-switch tab, so every value
        // change is a cold value.
        mLightView.addValueChangeListener(LightPanelView.IDX_WARM, this);

        mLightView.setCtrlTabViewClickListener(this);
        mLightView.setOnProgressChangeListener(this);
        mExtraViewHelper.bindLightView(mLightView);

        // 添加中间的电源按钮
        LightControlTabViewAttache powerAttache = new LightControlTabViewAttache(R.drawable.bsvw_ic_light_power, ACTION_POWER, LightControlTabUiAction.ACTION_ALPHA_CLICK);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.CENTER, powerAttache);

        // 添加数值调节按钮
        LightControlTabViewAttache valueAttache = new LightControlTabViewAttache(R.drawable.bsvw_ic_light_value, ACTION_LIGHT, LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.LEFT, valueAttache);

        // 添加二档亮度按钮
        LightControlTabViewAttache nightAttache = new LightControlTabViewAttache(R.drawable.bsvw_ic_light_night, ACTION_NIGHT, LightControlTabUiAction.ACTION_ALL_HIGH_LIGHT);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.LEFT_CENTER, nightAttache);

        // 添加层叠切换按钮
        LightControlTabViewAttache layerAttache = new LightControlTabViewAttache(R.drawable.bsvw_ic_light_layer1, ACTION_LAYER, LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.RIGHT, layerAttache);
    }

    @Override
    public void onClickCtrlTab(LightControlTabViewAttache attache) {
        Log.d(TAG, "onClickCtrlTab: action=" + attache.getAction());
        CommSoundHelper.getInstance().playSound(7);
        switch (attache.getAction()) {
            // 开关灯
            case ACTION_POWER:
                mPowerCtrlImpl.setPower(!mPowerCtrlImpl.getPower());
                mLightView.setProgressVisible(mPowerCtrlImpl.getPower());

                onCmdHappened();
                refreshPageUi();
                break;

            // 调节数值
            case ACTION_LIGHT:
                mLightView.setProgressOppos();
                break;

            // 切换层叠
            case ACTION_LAYER:
                switchPanelLayerStyle(attache);
                break;

            // 二档亮度
            case ACTION_NIGHT:
                mLayerImpl.setNightMode();
                onCmdHappened();
                refreshPageUi();
                break;

            default:
                break;
        }
    }

    /**
     * 切换层叠灯界面
     */
    private void switchPanelLayerStyle(LightControlTabViewAttache attache) {
        // Cycles 1→2→3→1: 3 becomes 4 and resets to 1, and any out-of-range stored value such as 0
        // or 5 also lands on 1. The byte increment wraps 127 to -128, which resets to 1 too.
        byte layer = mLayerImpl.getCurrentLayer();
        layer += 1;
        // 超出第一层、第二层、同步时回到第一层
        if (layer != 1 && layer != 2 && layer != 3) {
            layer = 1;
        }
        // The icon and reminder are updated before the layer command is sent; refreshPageUi sets
        // the icon again from getCurrentLayer.
        attache.setIcRes(getLayerDrawableRes(layer));
        showLayerSwapRemind(layer);
        mLayerImpl.setCurrentLayer(layer);
        onCmdHappened();
        refreshPageUi();
    }

    @Override
    public void onValueChange(int changeIdx, int value, boolean isFinished) {
        Log.d(TAG, "onValueChange: mIdx=" + changeIdx + ",value=" + value + ",isFinished=" + isFinished);
        // Intermediate drag values are dropped while the getCmdSpace interval has not passed, but
        // the final value is always sent. The value is cast to a byte, so 200 becomes -56, and the
        // extra views are refreshed after each cold change.
        if (BsLogicUtils.IntervalTime.spaceInTime(getCmdSpace()) && !isFinished) {
            // 没有到发送时间且未结束时就不发送
            return;
        }
        // 设置颜色与值
        mLayerImpl.setCold((byte) value);
        // 刷新其他灯值
        mExtraViewHelper.refresh(mLightView);
        onCmdHappened();
    }

    @Override
    public void progressChangeListener(int progressValue, boolean isFinished) {
        Log.d(TAG, "progressChangeListener: progress=" + progressValue + ", isFinished=" + isFinished);
        CommSoundHelper.getInstance().playSound(8, true, false);
        // Brightness uses the same throttling and byte cast; the sound plays before the throttle
        // check, so it sounds even for dropped events.
        if (BsLogicUtils.IntervalTime.spaceInTime(getCmdSpace()) && !isFinished) {
            // 没有到发送时间且未结束时就不发送
            return;
        }
        // 设置亮度
        mLayerImpl.setColdLight((byte) progressValue);
        // 刷新其他灯值
        mExtraViewHelper.refresh(mLightView);
        onCmdHappened();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Power is read once and drives the extra views, enabled state and brightness bar
        // visibility below.
        boolean isPower = mPowerCtrlImpl.getPower();

        // 刷新选择层叠图标
        mLightView.setControlTabViewIc(ACTION_LAYER, getLayerDrawableRes(mLayerImpl.getCurrentLayer()));

        // 刷新滚轮和亮度数值
        mLightView.setCurrentValue(mLayerImpl.getCold());
        mLightView.setProgressValue(mLayerImpl.getColdLight());
        // The panel is always cold/warm, so the extra views simply follow power.
        mLightView.setExtraViewsVisible(isPower);
        mLightView.setEnabled(isPower);
        // The brightness bar is forced hidden when the light is off.
        if (!isPower) {
            mLightView.setProgressVisible(false);
        }

        mExtraViewHelper.refresh(mLightView);
    }

    @Override
    protected void setContent() {
        // Every other method dereferences mLightView, so it must be created before them.
        mLightView = new LightControlView(getContext());
        setContentView(mLightView);
    }
}
