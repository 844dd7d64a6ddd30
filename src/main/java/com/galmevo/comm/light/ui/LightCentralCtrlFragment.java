/*
 * Central light-control screen. It takes RGB, warm/cold (WC) and layer interfaces from a
 * LightControlHelper and builds a LightControlView whose tab buttons depend on which of them
 * exist. It turns tab clicks, colour-panel changes and brightness-bar drags into device commands.
 * When a layer interface exists it replaces the WC interface everywhere through getWcCtrlImpl.
 * Drag events are throttled by getCmdSpace unless they are final. Most actions then call
 * onCmdHappened and refreshPageUi, which re-read the interfaces to redraw the view.
 */
package com.galmevo.comm.light.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightLayerInterface;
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
 * 通用灯中央控制界面
 */
public class LightCentralCtrlFragment extends CommLightBaseFragment
        implements LightControlView.CtrlTabViewClickListener,
                   LightPanelView.ValueChangeListener,
                   LightVerticalSeekBar.OnProgressChangeListener,
                   KitEventHandler {
    /** 开关灯 */
    private static final int ACTION_POWER = 1;
    /** 调光 */
    private static final int ACTION_LIGHT = 2;
    /** 切换色环 */
    private static final int ACTION_PANEL_SWITCH = 3;
    /** 夜光 */
    private static final int ACTION_NIGHT = 4;
    /** 辅助光 */
    private static final int ACTION_AUX = 5;
    /** 层控 */
    private static final int ACTION_LAYER = 6;

    /** 灯控制视图 */
    private LightControlView mLightView;

    /** RGB 控制接口 */
    private  LightRgbInterface mRgbCtrlImpl;
    /** WC 控制接口 */
    private LightWcInterface mWcCtrlImpl;
    /** 额外灯条UI显示辅助类 */
    private LightExtraViewHelper mExtraViewHelper;
    /** 层控接口 */
    private LightLayerInterface mLayerImpl;
    /** 层控添加层快捷键 */
    private LightControlTabViewAttache mLayerAttacher;

    /**
     * The helper travels in the extras bundle through putSerializable, so LightControlHelper has
     * to be Serializable. SimpleActivity then hosts this fragment class.
     */
    public static void showThisPage(Context context, LightControlHelper helper) {
        Bundle extras = new Bundle();
        extras.putSerializable("key.light.ctrl.helper", helper);
        SimpleActivity.startFragment(context, LightCentralCtrlFragment.class,
                extras);
    }

    @Override
    protected void initField() {
        super.initField();
        // Created here rather than later because initLightData passes the WC or layer interface
        // into this helper through updateWcInterface.
        mExtraViewHelper = new LightExtraViewHelper(this, 0);
    }

    @Override
    protected boolean initLightData(@NonNull LightControlHelper helper) {
        // 获取 RGB 接口
        LightRgbInterface rgbInArg = helper.getLightImpl(LightRgbInterface.class);
        // 获取 WC 接口
        LightWcInterface wcInArg = helper.getLightImpl(LightWcInterface.class);
        // 获取 层控 接口
        LightLayerInterface layerInArg = helper.getLightImpl(LightLayerInterface.class);

        // Each interface is stored only when the helper provides it. Fields left null later decide
        // which panels and tabs are built.
        if (rgbInArg != null) {
            mRgbCtrlImpl = rgbInArg;
        }
        // With both layer and WC present, mWcCtrlImpl stays null. So isSupportWc is false, while
        // hasRgbAndWcCtrl is still true through mLayerImpl.
        if (layerInArg != null) {
            // 如果同时支持层控和WC接口, 则以层控接口为准
            mLayerImpl = layerInArg;
            // 将层控 当做 WC 接口传递给 Aux 辅助光设计
            mExtraViewHelper.updateWcInterface(mLayerImpl);
        } else if (wcInArg != null) {
            mWcCtrlImpl = wcInArg;
            // 将WC 当做 Aux 辅助光设计
            mExtraViewHelper.updateWcInterface(wcInArg);
        }

        // Fails only when none of the three interfaces is available. RGB alone is enough to
        // succeed.
        if (rgbInArg == null && wcInArg == null && layerInArg == null) {
            return false;
        }
        return true;
    }

    @Override
    protected void initView() {
        mCtrlBarHelper.setBarBackground(Color.TRANSPARENT);
        int space_top = ControlBarHelper.getTitleSpace();
        // Bottom padding reserves the tab layout height only when no title is shown. The top
        // always leaves the title space.
        int space_bot = mShowTitle ? 0 : ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height);
        mLightView.setPadding(0, space_top, 0, space_bot);

        // 添加RGB和WC面板的滑块改变监听器
        if (mRgbCtrlImpl != null) {
            // Panel value listeners are registered only for the panels that have a backing
            // interface. The WC panel counts the layer interface as WC.
            mLightView.addValueChangeListener(LightPanelView.IDX_RGB, this);
        }
        if (getWcCtrlImpl() != null) {
            mLightView.addValueChangeListener(LightPanelView.IDX_WARM, this);
        }
        // 条目点击监听
        mLightView.setCtrlTabViewClickListener(this);
        mLightView.setOnProgressChangeListener(this);
        mExtraViewHelper.bindLightView(mLightView);

        // 电源
        LightControlTabViewAttache powerAttacher = new LightControlTabViewAttache(
                R.drawable.bsvw_ic_light_power, ACTION_POWER,
                LightControlTabUiAction.ACTION_ALPHA_CLICK);
        // The power tab is always added at the centre, whatever interfaces exist.
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.CENTER, powerAttacher);


        if (hasLightCtrl()) {
            // 调光
            LightControlTabViewAttache lightAttacher = new LightControlTabViewAttache(
                    R.drawable.bsvw_ic_light_value, ACTION_LIGHT,
                    LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
            mLightView.addCtrlTabItem(LightControlView.CtrlTab.LEFT, lightAttacher);
        }

        // Layout: RGB with WC or layer gets night (left-centre), panel switch (right) and, for
        // layer, layer (right-centre). Layer alone gets night and layer (right). WC alone gets
        // night and aux (right). RGB alone gets only power and brightness.
        if (hasRgbAndWcCtrl()) {
            // 夜光
            addNightCtrl(LightControlView.CtrlTab.LEFT_CENTER);

            // 切换色环
            LightControlTabViewAttache panelSwitchAttacher = new LightControlTabViewAttache(
                    R.drawable.bsvw_ic_light_rgb, ACTION_PANEL_SWITCH,
                    LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
            mLightView.addCtrlTabItem(LightControlView.CtrlTab.RIGHT, panelSwitchAttacher);

            if (isSupportLayer()) {
                // 层控
                addLayerCtrl(LightControlView.CtrlTab.RIGHT_CENTER);
            }
        } else {
            if (isSupportLayer()) {
                // 夜光
                addNightCtrl(LightControlView.CtrlTab.LEFT_CENTER);

                // 层控
                addLayerCtrl(LightControlView.CtrlTab.RIGHT);
            } else if (isSupportWc()) {
                // 夜光
                addNightCtrl(LightControlView.CtrlTab.LEFT_CENTER);

                // 辅助光
                LightControlTabViewAttache daAttacher = new LightControlTabViewAttache(
                        R.drawable.bsvw_ic_light_aux, ACTION_AUX,
                        LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
                mLightView.addCtrlTabItem(LightControlView.CtrlTab.RIGHT, daAttacher);
            }
        }
    }

    @Override
    public void onClickCtrlTab(LightControlTabViewAttache item) {
        Log.Fragment.d("onClickCtrlTab: action="+item.getAction());
        // The click sound plays before any action, including unknown ones.
        CommSoundHelper.getInstance().playSound(7);
        switch (item.getAction()) {
            case ACTION_POWER:
                // Toggles power and shows the brightness bar only when the new state is on.
                // refreshPageUi below hides it again when off.
                mPowerCtrlImpl.setPower(!mPowerCtrlImpl.getPower());
                // 将进度条可视化状态 设置为 电源打开状态
                mLightView.setProgressVisible(mPowerCtrlImpl.getPower());
                break;
            case ACTION_LIGHT:
                // Only flips the bar's visibility in the view. It returns early, so no command is
                // recorded and no refresh happens.
                mLightView.setProgressOppos();
                // 单纯的类别切换，避免重复刷新
                return;
            case ACTION_PANEL_SWITCH:
                switchPanelStyle(item);
                // 类别切换，避免重复刷新
                return;
            case ACTION_AUX:
                // The aux tab exists only in the WC-only layout, so this is always mWcCtrlImpl and
                // is not null here.
                LightWcInterface wcInArg = getWcCtrlImpl();
                wcInArg.setDaEnable(!wcInArg.isDaEnabled());
                item.setSelected(wcInArg.isDaEnabled());
                // Records the command but skips refreshPageUi. The tab's selected state is already
                // set directly from the new value.
                onCmdHappened();
                // 单纯切换效果，避免重复刷新
                return;
            case ACTION_NIGHT:
                // Night mode falls through to the shared onCmdHappened and full refresh below.
                getWcCtrlImpl().setNightMode();
                break;
            case ACTION_LAYER:
                switchPanelLayerStyle(item);
                // 单纯的类别切换，避免重复刷新
                return;
            // Unknown actions do nothing beyond the click sound.
            default:
                return;
        }

        onCmdHappened();
        refreshPageUi();
    }

    @Override
    public void onValueChange(int idx, int value, boolean finish) {
        Log.Fragment.d("onValueChange: mIdx="+idx+",value="+value+",isFinished="+finish);
        // 暖光区的音效提示
        if (LightControlView.isWhiteIdx(idx)) {
            // Only the white panel plays a slider sound. RGB changes are silent here.
            CommSoundHelper.getInstance().playSound(8, true, false);
        }
        // Intermediate values arriving within the getCmdSpace interval are dropped. A finish event
        // is always sent, so the last position reaches the device.
        if (BsLogicUtils.IntervalTime.spaceInTime(getCmdSpace()) && !finish) {
            // 命令间隔内且未完成时不发送命令
            return;
        }

        if (LightControlView.isRgbIdx(idx)) {
            // RGB 区设置
            mRgbCtrlImpl.setRgb(value);
        } else {
            // The value is cast to byte, keeping only the low 8 bits; for example 200 is passed as
            // -56. The extra light bars are then refreshed from the new cold value.
            getWcCtrlImpl().setCold((byte) value);
            // 暖光条联动刷新
            mExtraViewHelper.refresh(mLightView);
        }
        onCmdHappened();
    }

    @Override
    public void progressChangeListener(int progress, boolean isFinished) {
        Log.Fragment.d("progressChangeListener: progress=" + progress + ", isFinished=" + isFinished);
        // 音效提示
        CommSoundHelper.getInstance().playSound(8, true, false);
        if (BsLogicUtils.IntervalTime.spaceInTime(getCmdSpace()) && !isFinished) {
            // 命令间隔内且未完成时不发送命令
            return;
        }

        // The brightness bar controls whichever panel is current: RGB brightness or WC cold-light
        // brightness. It uses the same throttling as the colour panel.
        if (mLightView.isCurrentIdx(LightPanelView.IDX_RGB)) {
            // RGB 区设置
            mRgbCtrlImpl.setRgbLight((byte) progress);
        } else {
            getWcCtrlImpl().setColdLight((byte) progress);
            // 暖光条联动刷新
            mExtraViewHelper.refresh(mLightView);
        }
        onCmdHappened();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // Power is read once and drives both the view's enabled state and the extra bars'
        // visibility.
        final boolean power = mPowerCtrlImpl.getPower();
        mLightView.setEnabled(power);

        // Only the current panel is refreshed. The other panel's values load when switchPanelStyle
        // makes it current and refreshes.
        if (mLightView.isCurrentIdx(LightPanelView.IDX_RGB) && mRgbCtrlImpl != null) {
            // RGB 区刷新
            mLightView.setProgressValue(mRgbCtrlImpl.getRgbLight());
            mLightView.setCurrentValue(mRgbCtrlImpl.getRgb());
        } else if (mLightView.isCurrentIdx(LightPanelView.IDX_WARM)
                && getWcCtrlImpl() != null) {
            // WC 区刷新
            LightWcInterface wcInArg = getWcCtrlImpl();
            mLightView.setCurrentValue(wcInArg.getCold());
            mLightView.setProgressValue(wcInArg.getColdLight());
            mLightView.setExtraViewsVisible(power);
        }

        // 进度条可视化
        if (!power) {
            mLightView.setProgressVisible(power);
        }
        // 辅助光视觉反馈效果刷新
        LightControlTabViewAttache daAttacher = mLightView.getCtrlTabItem(ACTION_AUX);
        if (daAttacher != null && getWcCtrlImpl() != null) {
            daAttacher.setSelected(getWcCtrlImpl().isDaEnabled());
        }

        // 层控UI刷新
        if (mLayerImpl != null) {
            // Keeps the layer icon in step with the device's current layer.
            refreshLayerUi(mLayerImpl.getCurrentLayer());
        }

        // 暖光条联动刷新
        mExtraViewHelper.refresh(mLightView);
    }

    @Override
    protected void refreshPageUi(boolean refresh) {
        // On a full refresh the warm panel becomes current whenever a WC or layer interface
        // exists. Otherwise the current panel is kept.
        if (refresh) {
            // 先将当前区域设置为：冷白区域
            if (getWcCtrlImpl() != null) {
                mLightView.setCurrentIdx(LightPanelView.IDX_WARM);
            }
            mLightView.setExtraViewsVisible(mLightView.isCurrentIdx(LightPanelView.IDX_WARM));
            // Resets the switch-panel icon to match the current panel. The tab may be missing,
            // since the lookup is by action.
            mLightView.resetSwitchPanelIc(mLightView.getCtrlTabItem(ACTION_PANEL_SWITCH));
        }

        super.refreshPageUi(refresh);
    }

    @Override
    protected void setContent() {
        mLightView = new LightControlView(getContext());
        setContentView(mLightView);
    }

    /** 获取WC控制接口(支持层控时为层控接口) */
    private LightWcInterface getWcCtrlImpl() {
        // The layer interface takes precedence, so callers never see mWcCtrlImpl when a layer
        // interface exists.
        return isSupportLayer() ? mLayerImpl : mWcCtrlImpl;
    }

    /** 是否支持层控 */
    private boolean isSupportLayer() {
        return mLayerImpl != null;
    }

    /** 是否支持WC */
    private boolean isSupportWc() {
        // Returns false when a layer interface exists even if WC was offered, because mWcCtrlImpl
        // is then never set.
        return mWcCtrlImpl != null;
    }

    private void switchPanelStyle(LightControlTabViewAttache item) {
        if (mLightView.isCurrentIdx(LightPanelView.IDX_RGB)) {
            // 将当前页切换为暖光
            mLightView.setCurrentIdx(LightPanelView.IDX_WARM);
            LightWcInterface wcInArg = getWcCtrlImpl();
            // The stored cold value and brightness of the newly shown panel are re-sent, so the
            // device switches to that mode with its previous settings.
            wcInArg.setColdAndLight(wcInArg.getCold(), wcInArg.getColdLight());
        } else {
            // 将当前页切换为彩光
            mLightView.setCurrentIdx(LightPanelView.IDX_RGB);
            mRgbCtrlImpl.setRgbAndLight(mRgbCtrlImpl.getRgb(), mRgbCtrlImpl.getRgbLight());
        }

        // The night and layer tabs are shown only while the warm panel is current.
        final boolean isColdWhiteTab = mLightView.isCurrentIdx(LightPanelView.IDX_WARM);
        mLightView.setControlTabViewVisible(ACTION_NIGHT, isColdWhiteTab);
        mLightView.setExtraViewsVisible(isColdWhiteTab);
        mLightView.resetSwitchPanelIc(item);

        // 显示/隐藏 层控按钮
        mLightView.setControlTabViewVisible(ACTION_LAYER, isColdWhiteTab);

        onCmdHappened();
        refreshPageUi();
    }

    /** 添加层控快捷键 */
    private void addLayerCtrl(LightControlView.CtrlTab tab) {
        // The initial icon reflects the device's current layer, not always layer 1.
        mLayerAttacher = new LightControlTabViewAttache(
                getLayerDrawableRes(mLayerImpl.getCurrentLayer()), ACTION_LAYER,
                LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
        mLightView.addCtrlTabItem(tab, mLayerAttacher);
    }

    /** 通过层ID获取 layer icon 的drawable资源ID */
    private @DrawableRes int getLayerDrawableRes(byte layerId) {
        // Any id other than 1 or 2, including 3, gets the sync icon.
        if (layerId == 1) {
            return R.drawable.bsvw_ic_light_layer1;
        } else if (layerId == 2) {
            return R.drawable.bsvw_ic_light_layer2;
        }
        return R.drawable.bsvw_ic_light_layer_sync;
    }

    /** 切换层控样式 */
    private void switchPanelLayerStyle(LightControlTabViewAttache item) {
        // 获取当前层id
        byte curLayerId = mLayerImpl.getCurrentLayer();
        // 计算下一个层id
        byte nextLayerId = (byte) (curLayerId + 1);
        // 层在 1、2、3(同步) 之间循环
        if (nextLayerId != 1 && nextLayerId != 2 && nextLayerId != 3) {
            // Cycles 1→2→3→1. An out-of-range id also resets to 1; for example 127 + 1 overflows
            // the byte to -128, which becomes 1.
            nextLayerId = 1;
        }
        // The icon and the notice are updated before setCurrentLayer is sent.
        item.setIcRes(getLayerDrawableRes(nextLayerId));

        // 提示
        showLayerSwapRemind(nextLayerId);

        // 切换到指定层
        mLayerImpl.setCurrentLayer(nextLayerId);
        onCmdHappened();
        refreshPageUi();
    }

    /** 层切换提示 */
    private void showLayerSwapRemind(byte layerId) {
        // Any id other than 1 or 2 shows the sync text, matching getLayerDrawableRes.
        String content = layerId == 1 ? getStringSafely(R.string.cmlt_light_mode1) :
                layerId == 2 ? getStringSafely(R.string.cmlt_light_mode2) :
                        getStringSafely(R.string.cmlt_light_mode_sync);
        showAlert(content);
    }

    /** 刷新层显示UI */
    private void refreshLayerUi(byte layerId) {
        // Null when no layer tab was built, that is, when there is no layer interface.
        if (mLayerAttacher != null) {
            mLayerAttacher.setIcRes(getLayerDrawableRes(layerId));
        }
    }

    /** 是否有亮灯功能 */
    private boolean hasLightCtrl() {
        // True when RGB, WC or layer is present. The layer counts because getWcCtrlImpl returns
        // it.
        return mRgbCtrlImpl != null || getWcCtrlImpl() != null;
    }

    /** 是否同时有RGB和WC控制 */
    private boolean hasRgbAndWcCtrl() {
        // Checks the fields directly, so a layer interface without WC still counts as WC support
        // here.
        return mRgbCtrlImpl != null && (mWcCtrlImpl != null || mLayerImpl != null);
    }

    /** 添加夜光按键 */
    private void addNightCtrl(LightControlView.CtrlTab tab) {
        // 夜光
        LightControlTabViewAttache nightAttacher = new LightControlTabViewAttache(
                R.drawable.bsvw_ic_light_night, ACTION_NIGHT,
                LightControlTabUiAction.ACTION_ALL_HIGH_LIGHT);
        // Unlike the other tabs, night uses the ACTION_ALL_HIGH_LIGHT UI action.
        mLightView.addCtrlTabItem(tab, nightAttacher);
    }
}
