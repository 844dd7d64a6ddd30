/*
 * Drives a light from its colour-panel page. It takes the light's RGB, warm/cold and power
 * interfaces from a LightControlHelper in the page arguments. It connects the LightControlView's
 * colour panel, brightness slider and control tabs to them, so each user change becomes a call on
 * one interface. After each command, onCmdHappened notifies mCmdHandler. While the page is
 * resumed, Kit events call doCmdRefresh, and its doRefresh runs initDatas and then refreshPageUi
 * again. initDatas needs mExtraViewHelper from initField, and initView needs mLightView from
 * setContent.
 */
package com.galmevo.acoustoopticalarm.ui.light;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.acoustoopticalarm.impl.AcoustoopticLightExtraViewHelper;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.comm.light.impl.LightWcInterface;
import com.galmevo.view.custom.light.LightControlTabUiAction;
import com.galmevo.view.custom.light.LightControlTabViewAttache;
import com.galmevo.view.custom.light.LightControlView;
import com.galmevo.view.custom.light.LightPanelView;
import com.galmevo.view.custom.light.LightVerticalSeekBar;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.common.CommCmdHandler;

public class AcoustoopticLightControlFragment extends BaseFragment
        implements LightControlView.CtrlTabViewClickListener,
        LightPanelView.ValueChangeListener, LightVerticalSeekBar.OnProgressChangeListener, KitEventHandler {

    /**
     * These values tag the control tabs: onClickCtrlTab switches on them, and ACTION_NIGHT is also
     * the key for showing or hiding the night tab.
     */
    private static final int ACTION_POWER = 1;
    private static final int ACTION_LIGHT = 2;
    private static final int ACTION_NIGHT = 4;

    private static final int SEND_CMD_SPACE = 300;       // 默认指令发送间隔 - 300毫秒
    private static final int SEND_WIFI_CMD_SPACE = 100;  // 局域网设备指令发送间隔 - 100毫秒

    /** 灯控制帮助类 */
    private LightControlHelper mCtrlHelper;
    /** 灯光控制实现 */
    private LightRgbInterface mRgbCtrlImpl;
    /**
     * These keep their last non-null value, because initDatas stores only the interfaces the
     * helper actually returns.
     */
    private LightWcInterface mWcCtrlImpl;
    private LightPowerInterface mPowerCtrlImpl;
    /** 灯光状态拓展View帮助类 */
    private AcoustoopticLightExtraViewHelper mExtraViewHelper;
    private LightControlView mLightView;
    /** 控制指令间隔 */
    private int mCmdSpace = SEND_CMD_SPACE;

    @Override
    protected boolean initDatas() {
        // With no helper this returns false, so doRefresh skips refreshPageUi.
        if (mCtrlHelper == null) {
            return false;
        }

        // 更新控制指令间隔，局域网设备间隔100ms，其他设备间隔300ms
        mCmdSpace = mCtrlHelper.isLanDev() ? SEND_WIFI_CMD_SPACE : SEND_CMD_SPACE;
        // RGB功能
        LightRgbInterface rgbImpl = mCtrlHelper.getLightImpl(LightRgbInterface.class);
        if (rgbImpl != null) {
            mRgbCtrlImpl = rgbImpl;
        }

        // 冷暖功能
        LightWcInterface wcImpl = mCtrlHelper.getLightImpl(LightWcInterface.class);
        if (wcImpl != null) {
            mWcCtrlImpl = wcImpl;
            // The extra-view helper is given the same warm/cold interface so it can show that
            // interface's state.
            mExtraViewHelper.updateWcInterface(wcImpl);
        }

        // 开关功能
        LightPowerInterface powerImpl = mCtrlHelper.getLightImpl(LightPowerInterface.class);
        if (powerImpl != null) {
            mPowerCtrlImpl = powerImpl;
        }

        // RGB和冷暖至少要有一个，开关属性也得有
        return powerImpl != null && (rgbImpl != null || wcImpl != null);
    }

    @Override
    protected void initField() {

        setImmerseTitle(true);

        setImmerseTab(true);

        // This is the key that AcoustoopticLightTabFragment.showThisPage uses when it stores the
        // helper.
        mCtrlHelper = (LightControlHelper) mExtra.getSerializable("key.light.ctrl.helper");
        mExtraViewHelper = new AcoustoopticLightExtraViewHelper(this);
    }

    @Override
    protected void initView() {

        // 为标题栏留出顶部填充，不显示标题栏时为Tab栏留出底部填充
        mLightView.setPadding(0,  // left
                        ControlBarHelper.getTitleSpace(), // top
                        0,  // right
                        mShowTitle ? 0 : ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height)); // bottom

        // 界面UI初始化
        mLightView.addValueChangeListener(LightPanelView.IDX_RGB, this);
        // Both panels share one listener, and onValueChange tells them apart with isRgbIdx.
        mLightView.addValueChangeListener(LightPanelView.IDX_WARM, this);
        mLightView.setCtrlTabViewClickListener(this);
        mLightView.setOnProgressChangeListener(this);

        // 绑定拓展View帮助类
        mExtraViewHelper.bindLightView(mLightView);

        // Power sits in the centre slot; each tab's action value is what onClickCtrlTab receives.
        LightControlTabViewAttache item1 = new LightControlTabViewAttache(
                R.drawable.bsvw_ic_light_power,
                ACTION_POWER,                                   // 控制模式 - 电源
                LightControlTabUiAction.ACTION_ALPHA_CLICK);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.CENTER, item1);

        LightControlTabViewAttache item2 = new LightControlTabViewAttache(
                R.drawable.bsvw_ic_light_value,
                ACTION_LIGHT,                                   // 控制模式 - 亮度
                LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.LEFT, item2);

        LightControlTabViewAttache item3 = new LightControlTabViewAttache(
                R.drawable.bsvw_ic_light_night,
                ACTION_NIGHT,                                   // 控制模式 - 夜间模式
                LightControlTabUiAction.ACTION_ALL_HIGH_LIGHT);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.RIGHT, item3);

        // 两侧默认不显示
        LightControlTabViewAttache blank = new LightControlTabViewAttache(0, 0);
        blank.setVisible(false);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.LEFT_CENTER, blank);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.RIGHT_CENTER, blank);
    }

    @Override
    protected void setContent() {
        // The view is created here because initView configures it and would fail without it.
        mLightView = new LightControlView(getContext());
        setContentView(mLightView);
    }

    @Override
    public void onClickCtrlTab(LightControlTabViewAttache item) {
        Log.Activity.d("DEBUG onClickCtrlTab: action=" + item.getAction());
        CommSoundHelper.getInstance().playSound(7);
        switch (item.getAction()) {
            case ACTION_POWER:
                // 先取反后设置状态
                mPowerCtrlImpl.setPower(!mPowerCtrlImpl.getPower());
                mLightView.setProgressVisible(mPowerCtrlImpl.getPower());
                break;

            case ACTION_NIGHT:
                mWcCtrlImpl.setNightMode();
                break;

            case ACTION_LIGHT:
                // 不用设置指令，也不用刷新页面
                mLightView.setProgressOppos();
                // return instead of break skips onCmdHappened and refreshPageUi, because only the
                // view's slider changes.
                return;

            default:
                return;
        }
        onCmdHappened();
        refreshPageUi();
    }

    /**
     * 指令发生时，通知指令处理器.
     */
    public void onCmdHappened() {
        mCmdHandler.onHappened(0, null);
    }

    /**
     * 界面暂停时，反注册KitEvent事件.
     */
    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // This pairs with the registration in onCompatResume, so Kit events are handled only while
        // the page is resumed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    /**
     * 界面显示时，重新注册KitEvent事件.
     */
    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onKitEventReceived(int evType, int errorCode, int dataSrc) {
        switch (evType) {
            case 1:
            case 2:
            case 3:
            case 4:
                // These event types all lead to a full re-read through doRefresh; other types are
                // ignored.
                mCmdHandler.doCmdRefresh();
                break;

            default:
                break;
        }
    }

    /**
     * 值修改处理事件.
     */
    @Override
    public void onValueChange(int idx, int value, boolean isFinish) {
        Log.Activity.d("DEBUG onValueChange: mIdx=" + idx + ",value=" + value +",isFinished="  + isFinish);

        // Throttles drags: a value is dropped when spaceInTime(getCmdSpace()) returns true and the
        // gesture has not finished. A finishing value is never dropped, so the last position
        // always reaches the light.
        if (BsLogicUtils.IntervalTime.spaceInTime(getCmdSpace()) && !isFinish) {
            return;
        }
        if (LightControlView.isRgbIdx(idx)) {
            // 设置RGB颜色
            mRgbCtrlImpl.setRgb(value);
        } else {
            // 设置冷暖色温
            mWcCtrlImpl.setCold((byte) value);
            // Refreshes the extra views right after the warm/cold change so they show the new
            // value.
            mExtraViewHelper.refresh(mLightView);
        }
        onCmdHappened();
    }

    /**
     * 进度值修改事件.
     */

    @Override
    public void progressChangeListener(int progress, boolean isFinish) {
        Log.Activity.d("DEBUG progressChangeListener: progress=" + progress +
                ", isFinished=" + isFinish);
        // The sound plays before the throttle check, so progress events that are dropped still
        // play it.
        CommSoundHelper.getInstance().playSound(8);
        if (BsLogicUtils.IntervalTime.spaceInTime(getCmdSpace()) && !isFinish) {
            return;
        }
        // The slider controls the brightness of the panel currently shown, RGB or warm.
        if (mLightView.isCurrentIdx(LightPanelView.IDX_RGB)) {
            // 设置RGB亮度
            mRgbCtrlImpl.setRgbLight((byte) progress);
        } else {
            // 设置冷暖亮度
            mWcCtrlImpl.setColdLight((byte) progress);
            mExtraViewHelper.refresh(mLightView);
        }

        onCmdHappened();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // The power state decides whether the whole control view is enabled, and whether the warm
        // panel's extra views show.
        boolean isOn = mPowerCtrlImpl.getPower();
        mLightView.setEnabled(isOn);
        // On the RGB panel the night tab and extra views are hidden whatever the power state.
        if (mLightView.isCurrentIdx(LightPanelView.IDX_RGB)) {
            mLightView.setProgressValue(mRgbCtrlImpl.getRgbLight());
            mLightView.setCurrentValue(mRgbCtrlImpl.getRgb());
            // 需要隐藏夜间模式的Icon和拓展View
            mLightView.setControlTabViewVisible(ACTION_NIGHT, false);
            mLightView.setExtraViewsVisible(false);
        } else if (mLightView.isCurrentIdx(LightPanelView.IDX_WARM)) {
            mLightView.setCurrentValue(mWcCtrlImpl.getCold());
            mLightView.setProgressValue(mWcCtrlImpl.getColdLight());
            // 需要显示夜间模式的Icon和拓展View
            mLightView.setControlTabViewVisible(ACTION_NIGHT, true);
            // 灯的拓展View是否显示
            mLightView.setExtraViewsVisible(isOn);
        }
        // 进度条显示判断
        if (!isOn) {
            // When the light is on, slider visibility is left as it was set elsewhere, such as by
            // the power tab.
            mLightView.setProgressVisible(false);
        }
        mExtraViewHelper.refresh(mLightView);
    }

    /**
     * 界面刷新.
     */
    @Override
    protected void refreshPageUi(boolean isRgbDev) {
        // For RGB devices this forces the colour panel. The visibility is read back from the view
        // after switching, so the night tab follows the panel the view actually reports.
        if (isRgbDev) {
            // 更新显示面板为彩光
            mLightView.setCurrentIdx(LightPanelView.IDX_RGB);
            // 只有冷暖面板才显示夜间模式按钮和拓展View
            boolean visible = mLightView.isCurrentIdx(LightPanelView.IDX_WARM);
            mLightView.setControlTabViewVisible(ACTION_NIGHT, visible);
            mLightView.setExtraViewsVisible(visible);
        }

        // 调用父类的界面刷新方法
        super.refreshPageUi(isRgbDev);
    }

    /**
     * Protected and non-final, so a subclass can change the throttle interval used by both change
     * handlers.
     */
    protected int getCmdSpace() {
        return mCmdSpace;
    }

    /**
     * Ignores actions. A refresh re-reads the light interfaces and redraws only when initDatas
     * succeeds.
     */
    protected CommCmdHandler mCmdHandler = new CommCmdHandler() {

        @Override
        public void doAction(int whichOpt, boolean canVoiceCtrl, Object param0) {}

        @Override
        public void doRefresh() {
            if (AcoustoopticLightControlFragment.this.initDatas()) {
                AcoustoopticLightControlFragment.this.refreshPageUi();
            }
        }
    };

    /**
     * 切换RGB和暖光.
     */
    public void switchPanelStyle() {
        // After switching, the new panel's interface resends its current values, so the light
        // follows the panel now shown.
        if (mLightView.isCurrentIdx(LightPanelView.IDX_RGB)) {
            mLightView.setCurrentIdx(LightPanelView.IDX_WARM);
            mWcCtrlImpl.setColdAndLight(mWcCtrlImpl.getCold(), mWcCtrlImpl.getColdLight());
        } else {
            mLightView.setCurrentIdx(LightPanelView.IDX_RGB);
            mRgbCtrlImpl.setRgbAndLight(mRgbCtrlImpl.getRgb(), mRgbCtrlImpl.getRgbLight());
        }
        // The night tab and extra views follow the panel now shown: visible only for warm.
        boolean isWC = mLightView.isCurrentIdx(LightPanelView.IDX_WARM);
        mLightView.setControlTabViewVisible(ACTION_NIGHT, isWC);
        mLightView.setExtraViewsVisible(isWC);
        // 切换需要一条指令来同步数据
        onCmdHappened();
        refreshPageUi();
    }

}
