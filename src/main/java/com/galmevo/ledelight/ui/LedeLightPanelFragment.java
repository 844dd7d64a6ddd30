/*
 * Live control page for a LedeLightDev. It reads the device's current LedeLightStat, shows it on a
 * CustomLightPanelView and turns panel gestures into control commands. initDatas finds the device
 * by mHandle and takes the stat from its ClibLedeLight. Listener callbacks change that stat and
 * call sendCtrlCmd, which sends it through ctrlPower or ctrlState. While the page is resumed it
 * receives kit events for mHandle; events 1 to 4 rerun initDatas and refresh power and brightness.
 * mSpaceInterval throttles the commands sent during drags.
 */
package com.galmevo.ledelight.ui;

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
import com.galmevo.view.custom.CustomLightPanelView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

public class LedeLightPanelFragment extends BaseFragment implements KitEventHandler {
    /**
     * Holds the stat returned by ClibLedeLight.getStat. Callbacks change it before each send, and
     * initDatas replaces it on each handled device event.
     */
    private LedeLightStat mLightStat = null;
    private LedeLightDev  mLedeLightDev = null;
    /**
     * Throttle interval in milliseconds for commands sent during a drag. initDatas sets it to 100
     * on a LAN connection and 1000 otherwise.
     */
    private long mSpaceInterval = 1000;
    private CustomLightPanelView mLightPanelView = null;
    /**
     * Command keys that sendCtrlCmd maps to ctrlPower (power) and ctrlState (value).
     */
    private static final int CMD_KEY_POWER = 1;
    private static final int CMD_KEY_VALUE = 2;
    /**
     * Window in milliseconds within which a repeated power tap is ignored.
     */
    private static final int CLICK_CTRL_SPACE = 300;

    private void initClickListener() {
        mLightPanelView.setPanelClickListener(new CustomLightPanelView.LightPanelClickListener() {

            @Override
            public void onChangeCtrlColdValue(CustomLightPanelView manager, int id, boolean changeStop) {
                // Only plays a sound; the cold value is not stored or sent.
                CommSoundHelper.getInstance().playSound(1);
            }

            //点击色温
            @Override
            public void onClickLightMode(CustomLightPanelView manager, int value) {
                manager.setColourTempValue(value);
                int progress = manager.getLightValueScale(value);

                //如果value等于0，表示取  最后一次亮度值（无pwm亮度值的情况）
                if(progress != 0 && progress != mLightStat.getColorL()) {
                    mLightStat.setColorL(progress);
                    sendCtrlCmd(CMD_KEY_VALUE);
                }
            }

            @Override
            public void onClickPower(CustomLightPanelView manager, int isOn) {
                // The toggle runs only when clickInTime reports no recent click. The isOn argument
                // is ignored: the new state is the inverse of the stored onoff.
                if (!BsLogicUtils.IntervalTime.clickInTime(CLICK_CTRL_SPACE)) {
                    mLightStat.setOnoff(!mLightStat.isOnoff());
                    sendCtrlCmd(CMD_KEY_POWER);
                    CommSoundHelper.getInstance().playSound(1);
                }
            }

            @Override
            public void onClickPowerLeft(CustomLightPanelView manager) {
                manager.setInnerProgressOpposed();
            }

            @Override
            public void onClickSwitchPanel(CustomLightPanelView manager, int position) {
                // Mode switches are ignored while the light is off, and the panel keeps its
                // current mode.
                if(!LedeLightPanelFragment.this.mLightStat.isOnoff()) {
                    return;
                }else {
                    manager.setModeStatus(position);
                    manager.refreshView();

                    // The panel has already switched by this point. Positions other than 1 and 3
                    // return here, so no command is sent for them.
                    switch (position) {
                        case 3:		//自定义模式
                            manager.setInnerProgressVisible(true);
                            mLightStat.setAction(1);
                            break;
                        case 1:		//默认色温模式
                            mLightStat.setAction(0);
                            break;
                        default:
                            return;
                    }

                    // Before sending, the color is read back from the panel, and modeId and cold
                    // are reset to 0.
                    mLightStat.setColor(manager.getRgbValue());
                    mLightStat.setModeId(0);
                    mLightStat.setCold(0);
                    sendCtrlCmd(CMD_KEY_VALUE);
                }
            }

            //颜色控制
            @Override
            public void onCtrlRGBColor(CustomLightPanelView manager, int rgb, boolean changeStop) {

                // The final change of a drag (changeStop) always sends. Intermediate values send
                // only when spaceInTime(mSpaceInterval) returns false. Each send also resets
                // modeId and action to 0, which leaves custom mode.
                if (changeStop || !BsLogicUtils.IntervalTime.spaceInTime(mSpaceInterval)) {
                    mLightStat.setColor(rgb);
                    mLightStat.setModeId(0);
                    mLightStat.setAction(0);
                    sendCtrlCmd( CMD_KEY_VALUE);
                }
            }

            //亮度控制
            @Override
            public void onLightValueChange(CustomLightPanelView manager, int lightValue, boolean changeStop) {
                // Same throttling as color, plus a check that skips values equal to the stored
                // brightness. The sound plays on every change, whether or not anything is sent.
                if ((changeStop || !BsLogicUtils.IntervalTime.spaceInTime(mSpaceInterval)) &&
                        mLightStat.getColorL() != lightValue) {
                    mLightStat.setColorL(lightValue);
                    sendCtrlCmd( CMD_KEY_VALUE);
                }

                CommSoundHelper.getInstance().playSound(8);
            }
        });
    }


    private void sendCtrlCmd( int cmdKey) {
        // -2 stays as the logged result when cmdKey matches neither key.
        int result = -2;
        
        switch (cmdKey) {
        case CMD_KEY_POWER:
            result = mLedeLightDev.ctrlPower(mLightStat);
            break;
        case CMD_KEY_VALUE:
            result = mLedeLightDev.ctrlState(mLightStat);
            break;
        default:
            break;
        }
        Log.Tools.i("control lede light state,result : " + result);
    
    }

    @Override
    protected boolean initDatas() {
        // Returns false when the device is not a LedeLightDev, has no ClibLedeLight or has no
        // stat. onKitEventReceived then skips the refresh and keeps the previous stat.
        BaseDev brandDev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(brandDev instanceof LedeLightDev)) {
            return false;
        }
        mLedeLightDev = (LedeLightDev) brandDev;
        if (mShowTitle) {
            // Update the Title
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(mLedeLightDev));
        }
        ClibLedeLight ledeLight = mLedeLightDev.getLedeLight();
        if (ledeLight == null) {
            return false;
        }

        // 局域网模式下的长按事件的更新速度干脆再快一点吧
        mSpaceInterval = mLedeLightDev.isLanConnect() ? 100 : 1000;
        mLightStat = ledeLight.getStat();
        return  mLightStat == null ? false : true;
    }

    @Override
    protected void initField() {
        setImmerseTitle(true);
        // The tab is made immersive only when no title is shown, which matches the bottom padding
        // in initView.
        setImmerseTab(!mShowTitle);
    }

    @Override
    protected void initView() {
        // 适配沉浸式状态栏和tab的高度
        mLightPanelView.setPadding(0, ControlBarHelper.getTitleSpace(), 0, mShowTitle ?
                0 : ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height));

        mLightPanelView.setLeftModeDrawable(ThemeManager.getDrawable(R.drawable.wlgt_value));
        mLightPanelView.isLeftNotAlwaysEnable = true;
        mLightPanelView.supportExtraMode = 3;
        mLightPanelView.setQuickCtrlDesc("20%", "50%", "100%");

        // Initial values go into the panel before the listener is attached, and postRefreshView
        // then draws once.
        mLightPanelView.setPowerStatus(mLightStat.isOnoff());
        mLightPanelView.setLightValue(mLightStat.getColorL());
        mLightPanelView.setRgbValue(mLightStat.getColor());

      //如果UI初始化时是 自定义模式  状态   则将自定义模式按钮设置为选择状态
        if (mLightStat.getAction()  == 1){
        	mLightPanelView.setModeStatus(3);
        }
        
        initClickListener();
        mLightPanelView.postRefreshView();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Unregistering here pairs with the registration in onCompatResume, so events are handled
        // only while the page is resumed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this,
                mHandle, 0, 99);
    }

    @Override
    public void onKitEventReceived(int event, int handle, int arg1) {
    	UiUtils.Dev.logKitEvent(this, event, handle, arg1);
        // Events 1 to 4 reload the stat and refresh the page; every event, handled or not, is
        // logged first.
        switch (event) {
        case 1:
        case 2:
        case 3:
        case 4:
            if (!initDatas()) {
                return;
            }
            refreshPageUi();
            break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Only brightness and power are refreshed here. Color and mode are applied only by
        // refreshPageUi(true).
        mLightPanelView.setLightValue(mLightStat.getColorL());
        mLightPanelView.setPowerStatus(mLightStat.isOnoff());
    }

    @Override
    protected void refreshPageUi(boolean isFirstUpdate) {
        // On the first update, action 0 selects mode 1 and loads the stored color. Any other
        // action selects mode 3 and leaves the panel color unchanged.
        if (isFirstUpdate) {
        	
            if (mLightStat.getAction() == 0){
                mLightPanelView.setModeStatus(1);   //表示默认色温的 白色页面 及二级页面
                mLightPanelView.setRgbValue(mLightStat.getColor());
            }else {
                mLightPanelView.setModeStatus(3);
            }
            mLightPanelView.refreshView();
        }
        // Every call, first or not, ends with the brightness and power refresh.
        refreshPageUi();
    }

    @Override
    protected void setContent() {
        mLightPanelView = new CustomLightPanelView(getContext());
        setContentView(mLightPanelView);
    }
}
