/*
 * Drives a live light device from the panel: it reads the device's stat object, shows it on the
 * panel, and turns panel gestures into control commands. initDatas looks up the device by mHandle,
 * requires a LedeLightDev with a non-null stat, and chooses a send interval. While the page is
 * resumed, kit events 1 to 4 reload that stat and redraw the panel. Gesture handlers write into
 * lightStat through setLightValue, setRgbValue or setWcValue, which then call sendLightCmd; calls
 * that are not forced are throttled by mSpaceInterval. mPageStyle tracks the panel style (1
 * colour, 2 white), and MagicLightDev devices keep colour brightness in ColdL instead of ColorL.
 */
package com.galmevo.ledelight.ui;

import android.graphics.drawable.Drawable;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.ledelight.R;
import com.galmevo.ledelight.data.ClibLedeLight;
import com.galmevo.ledelight.data.LedeLightStat;
import com.galmevo.ledelight.dev.LedeLightDev;
import com.galmevo.ledelight.dev.MagicLightDev;
import com.galmevo.view.custom.CustomWcLightPanelView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

/**
 * 魔光面板控制界面
 */
public class MagicLightPanelFragment extends BaseFragment implements KitEventHandler {
    /**
     * These are the keys sendLightCmd switches on to choose between the power, state and
     * colour-temperature commands.
     */
    private static final int CMD_KEY_POWER = 1;         // 电源
    private static final int CMD_KEY_VALUE = 2;         // 亮度
    private static final int CMD_KEY_WC = 3;            // 冷暖

    private CustomWcLightPanelView lightPanelView = null;
    private Drawable drawableRgb; // 彩光模式切换显示
    private Drawable drawableWc;  // 冷暖模式切换显示

    private LedeLightDev mLedeLightDev;
    private LedeLightStat lightStat;    // 魔光状态
    /**
     * This is 0 until initView sets it to 1 or 2; refreshPageUi and onClickSwitchPanel compare
     * against it to decide whether to call refreshPanelStyle.
     */
    private int mPageStyle = 0;

    /**
     * This is the throttle window, in milliseconds, passed to spaceInTime by the three setters; it
     * is 100 over a LAN connection and 1000 otherwise.
     */
    private long mSpaceInterval = 1000L; // 控制间隔

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // A false return here also makes refreshPageUi(true) stop before touching the panel.
        if (!(dev instanceof LedeLightDev)) {
            return false;
        }

        if (mShowTitle) mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev)); // 标题栏显示，则需要更新标题内容

        mLedeLightDev = (LedeLightDev) dev;
        // 魔光使用局域网后，调整下间隔
        // A later initDatas without LAN restores 1000 ms.
        mSpaceInterval = mLedeLightDev.isLanConnect() ? 100L : 1000L;

        ClibLedeLight lightModule = mLedeLightDev.getLedeLight();
        if (lightModule != null) {
            // lightStat holds whatever getStat returns, and the setters below write into it before
            // each command is sent.
            lightStat = lightModule.getStat();
        }

        return lightStat != null;
    }

    @Override
    protected void initField() {
        setImmerseTitle(true);
        setImmerseTab(!mShowTitle); // 在使用非设备详情页的方案后，打开沉浸式tab模式
    }

    @Override
    protected void initView() {
        // Bottom padding is added only when the title bar is hidden, to keep the panel clear of
        // the tab layout.
        lightPanelView.setPadding(0, ControlBarHelper.getTitleSpace(), 0
                , mShowTitle ? 0 : ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height));
        // 初始化魔光样式的模式
        drawableRgb = ThemeManager.getDrawable(R.drawable.wlgt_rgb_mode);
        drawableWc = ThemeManager.getDrawable(R.drawable.wlgt_wc_mode);
        // Colour mode gives style 1 and white mode gives style 2; refreshPageUi later compares
        // this value to detect a change of mode on the device.
        mPageStyle = lightStat.isRgbMode() ? 1 : 2;

        // The inner progress ring is shown only while the light is on.
        lightPanelView.setInnerProgressVisible(lightStat.isOnoff());
        lightPanelView.setInnerProgressAutoDismissEnable(false);
        lightPanelView.setModeStatus(mPageStyle);
        lightPanelView.setMinLightValueOffset(1);
        lightPanelView.setLeftModeDrawable(ThemeManager.getDrawable(R.drawable.wlgt_value));
        lightPanelView.isModeLeftCenterHighLight = true;
        lightPanelView.supportExtraMode = 2;
        lightPanelView.setQuickCtrlDesc(getStringSafely(R.string.wlgt_desc_warm)
                , getStringSafely(R.string.wlgt_desc_neuter)
                , getStringSafely(R.string.wlgt_desc_white));

        lightPanelView.setRightModeDrawable(lightStat.isRgbMode() ? drawableWc : drawableRgb);

        initClickListener();
        lightPanelView.postRefreshView();
    }

    @Override
    protected void setContent() {
        lightPanelView = new CustomWcLightPanelView(getContext());
        setContentView(lightPanelView);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Unregistering here and registering in onCompatResume means kit events are handled only
        // while the page is resumed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    // 事件回调
    @Override
    public void onKitEventReceived(int eventId, int hint, int error) {
        UiUtils.Dev.logKitEvent(this, eventId, hint, error);

        // Events 1 to 4 reload the device stat and redraw the panel; any other event is only
        // logged.
        switch (eventId) {
            case 1:
            case 2:
            case 3:
            case 4:
                refreshPageUi(true);
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        lightPanelView.setPowerStatus(lightStat.isOnoff());
        // For MagicLightDev the colour brightness slider shows ColdL, matching where setRgbValue
        // and setLightValue store it.
        lightPanelView.setRGBLightValue(mLedeLightDev instanceof MagicLightDev
                ? lightStat.getColdL() : lightStat.getColorL());
        lightPanelView.setColdLightValue(lightStat.getColdL());
        lightPanelView.setRgbValue(lightStat.getColor());
        lightPanelView.setColourTempValue(lightStat.getCold());
        lightPanelView.refreshView();

        // 刷新额外模式的选中项
        int extraMode = 0;
        // Presets are highlighted only in white mode at brightness 100: cold 0, 50 and 100 map to
        // 1, 2 and 4, and anything else clears the highlight to 0.
        if (!lightStat.isRgbMode() && lightStat.getColdL() == 100) {
            if (lightStat.getCold() == 0) {
                extraMode = 1;
            } else if (lightStat.getCold() == 50) {
                extraMode = 2;
            } else if (lightStat.getCold() == 100) {
                extraMode = 4;
            }
        }
        lightPanelView.setColourTempValueSelected(extraMode);
    }

    /**
     * 刷新界面UI，需要重载个方法，主要在于该界面依赖于是否是彩光
     *
     * @param needUpdateDev 是否需要更新设备Dev
     */
    @Override
    protected void refreshPageUi(boolean needUpdateDev) {
        if (needUpdateDev) {
            // This reloads lightStat from the device; if the device or its stat is gone, the page
            // is left as it was.
            if (!initDatas()) {
                return;
            }
        }

        int pageStyle;
        if (lightStat.isRgbMode()) {
            pageStyle = 1;
        } else {
            pageStyle = 2;
        }
        super.refreshPageUi(needUpdateDev);

        // The panel style is changed only when the device's mode differs from the style currently
        // shown, which avoids a forced resend on every event.
        if (mPageStyle != pageStyle) {
            // This runs after super.refreshPageUi, so the forced send inside refreshPanelStyle
            // uses the values the panel holds after this update.
            refreshPanelStyle(pageStyle);
        }
    }

    private void initClickListener() {
        lightPanelView.setOnLightValueChangeListener(new CustomWcLightPanelView.OnLightValueChangeListener() {
            @Override
            public void onColdLightValueChange(CustomWcLightPanelView lightView, int value, boolean fromUser) {
                setLightValue(value, fromUser, 1);  // 冷暖动作
            }

            @Override
            public void onRGBLightValueChange(CustomWcLightPanelView lightView, int value, boolean fromUser) {
                setLightValue(value, fromUser, 0);
            }
        });

        lightPanelView.setPanelClickListener(new CustomWcLightPanelView.LightPanelClickListener() {
            @Override
            public void onClickPower(CustomWcLightPanelView lightView, int percent) {
                // 控制电源
                lightStat.setOnoff(!lightStat.isOnoff());
                // The power state is toggled locally first, so the command sent and the redraw
                // both use the new on or off value.
                lightView.setPowerStatus(lightStat.isOnoff());
                lightView.setInnerProgressVisible(lightStat.isOnoff());
                sendLightCmd(CMD_KEY_POWER);
                refreshPageUi(); // 手动刷新界面
            }

            @Override
            public void onClickLightMode(CustomWcLightPanelView lightView, int index) {
                lightView.setColourTempValueSelected(index);

                // 点击额外开放的模式有效
                if (lightView.getModeStatus() == 2) {
                    // The click sound plays before the validity check, so it also plays for clicks
                    // outside any preset.
                    CommSoundHelper.getInstance().playSound(1);
                    int value = lightView.getColdValueScale(index);
                    if (value == -1) {
                        return; // 非有效区域的点击
                    }
                    lightView.setColourTempValue(value);
                    lightView.setColdLightValue(100);
                    lightView.refreshView();
                    // Passing force true bypasses the throttle, so a preset click is always sent.
                    setWcValue(value, 100, true);
                }
            }

            @Override
            public void onClickSwitchPanel(CustomWcLightPanelView lightView, int curStyle) {
                // Switching style is ignored while the light is off.
                if (!lightStat.isOnoff()) return; // 使用关闭时不允许切换

                // Clicking the style already shown sends nothing.
                if (mPageStyle != curStyle) {
                    refreshPanelStyle(curStyle); // 用户点击模式切换时，主动切换
                }
            }

            @Override
            public void onLightValueChange(CustomWcLightPanelView lightView, int value, boolean fromUser) {
                // no op
            }

            @Override
            public void onCtrlRGBColor(CustomWcLightPanelView lightView, int argb, boolean fromUser) {
                // The colour is sent together with the slider's current brightness, so both reach
                // the device in one command.
                setRgbValue(argb, lightView.getRGBLightValue(), fromUser);
            }

            @Override
            public void onChangeCtrlColdValue(CustomWcLightPanelView lightView, int value, boolean fromUser) {
                setWcValue(value, lightView.getColdLightValue(), fromUser);
            }

            @Override
            public void onClickPowerLeft(CustomWcLightPanelView lightView) {
                lightView.setInnerProgressOpposed();
            }

            @Override
            public void onClickLeftCenter(CustomWcLightPanelView lightView) {
            }

            @Override
            public void onClickRightCenter(CustomWcLightPanelView lightView) {

            }
        });
    }

    /**
     * 刷新面板样式
     */
    private void refreshPanelStyle(int curStyle) {
        // mPageStyle is updated first so later refreshPageUi comparisons see the new style.
        mPageStyle = curStyle;
        lightPanelView.setInnerProgressVisible(true);
        lightPanelView.setModeStatus(curStyle);

        lightPanelView.refreshView();

        // 这里需要保证彩光和冷暖切换时，控制的是否正确
        if (curStyle == 1) {
            // The values are sent with force, so a style switch reaches the device even inside the
            // throttle window.
            setRgbValue(lightPanelView.getRgbValue(), lightPanelView.getRGBLightValue(), true);
        } else if (curStyle == 2) {
            setWcValue(lightPanelView.getColourTempValue(), lightPanelView.getColdLightValue(), true);
        }

        // The icon is chosen after the send, from the stat as the setters left it.
        lightPanelView.setRightModeDrawable(lightStat.isRgbMode() ? drawableWc : drawableRgb);
    }

    /**
     * 发送面板的led灯控制命令
     */
    private void sendLightCmd(int ctrlKey) {
        // The value -2 is logged only if ctrlKey matches no case; the result is logged and not
        // otherwise acted on.
        int result = -2;
        switch (ctrlKey) {
            case CMD_KEY_POWER:
                result = mLedeLightDev.ctrlPower(lightStat);
                break;
            case CMD_KEY_VALUE:
                result = mLedeLightDev.ctrlState(lightStat);
                break;
            case CMD_KEY_WC:
                result = mLedeLightDev.ctrlModeWc(lightStat);
                break;
        }
        Log.Tools.i("control lede light state,result : " + result);
    }

    /**
     * 设置灯的亮度
     *
     * @param lightValue 灯的亮度值
     * @param option     是否需要强制设置
     * @param action     彩光选0，冷暖选1
     */
    private void setLightValue(int lightValue, boolean option, int action) {
        // The listeners pass fromUser as option, so user drags are sent at once while programmatic
        // changes are throttled by mSpaceInterval.
        if (!option
                && BsLogicUtils.IntervalTime.spaceInTime(mSpaceInterval)) {
            return; // 不强制设置、又在设置间隔内，则不需要发送命令
        }

        // The action is stored first; the branch below then uses isRgbMode to choose which
        // brightness field to update and which command to send.
        lightStat.setAction(action);
        if (lightStat.isRgbMode()) {
            // 彩光处理，魔光的亮度放在冷光亮度处
            if (mLedeLightDev instanceof MagicLightDev) {
                lightStat.setColdL(lightValue);
            } else {
                lightStat.setColorL(lightValue);
            }
            lightStat.setModeId(0);
            sendLightCmd(CMD_KEY_VALUE);
        } else {
            // 冷暖处理
            lightStat.setColdL(lightValue);
            lightStat.setModeId(0);
            sendLightCmd(CMD_KEY_WC);
        }

        // 只有当限制刷新内操作才会不会播放声音
        if (!BsLogicUtils.IntervalTime.refreshInTime(1000L)) {
            // 播放声音
            CommSoundHelper.getInstance().playSound(8);
        }
    }

    /**
     * 设置彩光灯的颜色和亮度值
     *
     * @param force      是否强制生效，防抖动时使用
     */
    private void setRgbValue(int rgb, int lightValue, boolean force) {
        if (!force
                && BsLogicUtils.IntervalTime.spaceInTime(mSpaceInterval)) {
            return; // 不强制设置、又在设置间隔内，则不需要发送命令
        }

        // The colour, brightness, mode id and action are all written before the command, so
        // ctrlState sends one consistent stat.
        lightStat.setColor(rgb);
        if (mLedeLightDev instanceof MagicLightDev) {
            lightStat.setColdL(lightValue);
        } else {
            lightStat.setColorL(lightValue);
        }
        lightStat.setModeId(0);
        lightStat.setAction(0);
        sendLightCmd(CMD_KEY_VALUE);
    }

    /**
     * 设置冷暖灯的色温和亮度值
     *
     * @param force      是否强制生效，防抖动时使用
     */
    private void setWcValue(int kelvin, int sleepValue, boolean force) {
        if (!force
                && BsLogicUtils.IntervalTime.spaceInTime(mSpaceInterval)) {
            return; // 不强制设置、又在设置间隔内，则不需要发送命令
        }

        // sleepValue is the brightness and is stored in ColdL; kelvin is the colour-temperature
        // value stored in Cold.
        lightStat.setColdL(sleepValue);
        lightStat.setCold(kelvin);
        lightStat.setModeId(0);
        lightStat.setAction(1);
        sendLightCmd(CMD_KEY_WC);
    }
}
