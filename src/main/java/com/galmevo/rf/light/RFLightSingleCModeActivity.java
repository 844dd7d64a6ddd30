/*
 * Drives one RF lamp screen in cold-light mode, with an optional RGB page, for a single lamp, a
 * gateway group or one remote-control key. Extras from the intent choose the mode, and initDevInfo
 * resolves the shared RFLightState held in lampInfo. RFLightPanelView callbacks write new values
 * into lampInfo and call sendCmd, which picks one of three CLib control routes. A successful send
 * opens a 5 s window in which device status events do not redraw the panel, so the user's new
 * values stay on screen. While the activity is started, queryRunnable polls the device every 5 s.
 */
package com.galmevo.rf.light;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class RFLightSingleCModeActivity extends BaseActivity {
    @SuppressWarnings("unused")
    private static final boolean DEBUG = true;

    /**
     * Set after each successful command and cleared by refreshRunable after 5 s. While it is true,
     * status event 4 does not redraw, so device reports sent before the command arrived cannot
     * overwrite the panel.
     */
    private boolean isLocalRefreshEvent;
    /**
     * Runs both refreshRunable and queryRunnable. It is bound to the looper of the thread that
     * builds the activity, so both runnables can touch views.
     */
    private Handler delayRefreshHandler = new Handler();
    private Runnable refreshRunable = new Runnable() {
        @Override
        public void run() {
            // Ends the quiet window. The panel is redrawn from lampInfo only while isPageVisible
            // is true.
            isLocalRefreshEvent = false;
            if (isPageVisible) {
                refreshUI();
            }
        }
    };

    protected int groupId;
    protected byte keyId;
    protected String title;
    protected boolean showTitle;
    /**
     * In single-lamp mode this is the lamp's own object handle. In group and remote modes it is
     * passed as the gateway handle to the RFDevGwInfo lookups and to the CLib group and remote
     * calls.
     */
    protected int handle;
    protected int rmtId;
    protected DevInfo devInfo;
    protected RFLightState lampInfo;
    protected int pageType;
    /**
     * Handle of the first slave found for the group or remote key, used for polling and for
     * accepting callbacks. It is 0 when no light state was found.
     */
    private int mQueryHandle;
    private PopMenu mMenu;
    private SoundUtls soundUtls;
    private Slave slave;
    protected boolean isGroupSupportDelay;

    /**
     * Interval in ms passed to AppTimerManager.appearInTime. Slider updates with refresh false are
     * dropped while that call returns true.
     */
    private int sendSpace = 300;



    private RFLightPanelView lightPanelView;

    private Drawable nightModeDrawable;
    private Drawable lightDrawable;
    private Drawable rgbPageDrawable;
    private Drawable wcPageDrawable;
    private Runnable queryRunnable = new Runnable() {

        @Override
        public void run() {
            // In group and remote modes this polls the slave chosen by initDevInfo instead of the
            // gateway handle. The task reposts itself every 5 s until onStop removes it.
            int h = handle;
            if (!isSingleLight()) {
                h = mQueryHandle;
            }
            if (devInfo != null) {
                CLib.ClRFGWDevWorkQuery(devInfo.handle, new int[]{h});
            }
            delayRefreshHandler.postDelayed(this, 5000);
        }
    };

    /**
     * Restarts the 5 s quiet window. Calling it again during the window pushes the next redraw
     * back rather than adding a second one.
     */
    private void controlClick() {
        isLocalRefreshEvent = true;
        delayRefreshHandler.removeCallbacks(refreshRunable);
        delayRefreshHandler.postDelayed(refreshRunable, 5000);
    }

    @Override
    protected void CallbackHandler(int msg, int msglen, int lParam) {
        super.CallbackHandler(msg, msglen, lParam);
        // msglen carries an object handle here. Events with handle or msglen equal to 0 are
        // dropped. In group and remote modes, only events for the gateway handle or the polled
        // slave are handled.
        if (handle == 0 || msglen == 0 || (!isSingleLight() && msglen != handle && msglen != mQueryHandle)) {
            return;
        }
        switch (msg) {
            case 1:
            case 2:
            case 3:
            case 11:
                // These events re-read the light state without redrawing. checkStatus in
                // BaseActivity then handles the status.
                initDevInfo();
                checkStatus(msg, msglen, devInfo);
                break;
            case 4:
                // During the local quiet window, the lamp state is not re-read or redrawn for this
                // event, but checkStatus still runs.
                if (!isLocalRefreshEvent) {
                    if (initDevInfo()) {
                        refreshUI();
                        refreshTitle();
                    }
                }
                checkStatus(msg, msglen, devInfo);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        // When no lamp state exists, initDevInfo has already shown a toast and called finish.
        // Returning here skips building any views.
        if (!initDevInfo()) {
            return;
        }

        lightPanelView = new RFLightPanelView(this);
        setContentView(lightPanelView);
        setStatusErrFullScreenEnabled(true);

        // showTitle also switches on full-screen and immersive mode for the panel.
        boolean isFullScreen = showTitle;
        if (isFullScreen) {
            lightPanelView.setFullScreenEnable(isFullScreen);
            setImmerseStyle(isFullScreen);
            setTitleBackgroudColor(0);
        }

        soundUtls = new SoundUtls();
        soundUtls.initLedeSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);

        setTitleVisibility(showTitle);
        refreshTitle();
        initViewClickListener();

        initMoreMenu();
    }

    @Override
    protected void onDestroy() {
        if (soundUtls != null) {
            soundUtls.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (initDevInfo()) {
            refreshUI();
            refreshTitle();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posting with no delay makes the first query run at once. Later queries follow every 5 s.
        if (queryRunnable != null) {
            delayRefreshHandler.post(queryRunnable);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (queryRunnable != null) {
            delayRefreshHandler.removeCallbacks(queryRunnable);
        }
    }

    /**
     * Returns true when lampInfo is set. In group mode the state comes from the group's first
     * slave; with no group it comes from the first slave bound to rmtId and keyId. A failed lookup
     * there keeps any earlier lampInfo. When lampInfo is still null, the method shows an offline
     * toast and finishes the activity.
     */
    protected boolean initDevInfo() {
        if (!isSingleLight()) {
            devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            // This local variable hides the slave field. Only single-lamp mode sets the field,
            // which refreshTitle reads.
            Slave slave;
            if (groupId != 0) {
                slave = RFDevGwInfo.getFirstGroupSlave(handle, groupId);
            } else {
                slave = RFDevGwInfo.getFirstRmtSlave( handle, rmtId, keyId);
            }
            RFLightState tmpInfo = RFLightDev.getLightState(slave);
            if (tmpInfo != null) {
                lampInfo = tmpInfo;
                mQueryHandle = slave.handle;
            } else {
                mQueryHandle = 0;
            }
        } else {
            Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
            if (obj != null) {
                devInfo = obj.dev_info;
                if (obj instanceof Slave) {
                    slave = (Slave) obj;
                    if (slave.rfdev != null) {
                        lampInfo = (RFLightState) slave.rfdev.dev_priv_data;
                    }
                }
            }
        }
        if (lampInfo == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            Log.Activity.e("RF light status info is null!!");
            finish();
        }
        return lampInfo != null;
    }

    /**
     * Remote mode shows the title passed in the extras. Group mode shows the gateway's group name,
     * and single mode shows the slave's name. Without a title bar, the text goes to the enclosing
     * tab's title.
     */
    protected void refreshTitle() {
        if (rmtId != 0) {
            setTitle(title);
        } else {
            String title = "";
            if (groupId != 0) {
                title = RFLightTabActivity.getRFGWGroupName(this, (byte) groupId, devInfo);
            } else {
                title = WuDev.getWuDevName(slave);
            }
            if (showTitle) {
                setTitle(title);
            } else {
                RFLightTabActivity.setLigthTabTitle(title);
            }
        }
    }

    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only handle and group_id have explicit defaults of 0. The other numeric keys fall
            // back to the Bundle default of 0.
            handle = bundle.getInt("handle", 0);
            rmtId = bundle.getInt("remote_control_id");
            keyId = bundle.getByte("key_id");
            groupId = bundle.getInt("group_id", 0);

            isGroupSupportDelay = bundle.getBoolean("is_group_support_delay");
            title = bundle.getString("title");
            // Defaults to true. When it is false the page sits inside a tab, so the tab immersive
            // style is applied.
            showTitle = bundle.getBoolean("ShowTitle", true);
            pageType = bundle.getInt("light_page_stytle", 0);
            if (!showTitle) {
                setTabImmerseStyle(true);
            }
        } else {
            Log.Activity.e("error extras data!");
        }
    }

    private void initViewClickListener() {
        lightPanelView.setOnLightValueChangeListener(new RFLightPanelView.OnLightValueChangeListener() {

            @Override
            public void onRGBLightValueChange(RFLightPanelView panelView, int rgbLightValue, boolean refresh) {
                // Sends the panel's current colour together with the new RGB brightness.
                sendRgbValue(panelView.getRgbValue(), rgbLightValue, refresh);
                soundUtls.playSound(2);
            }

            @Override
            public void onColdLightValueChange(RFLightPanelView panelView, int coldLightValue, boolean refresh) {
                soundUtls.playSound(2);
                sendCLightValue(coldLightValue, refresh);
                refreshExtraUI();

            }
        });

        lightPanelView.setPanelClickListener(new RFLightPanelView.LightPanelClickListener() {

            @Override
            public void onClickSwitchPanel(RFLightPanelView panelView, int panelStyle) {
                soundUtls.playSound(1);
                // The right button's drawable decides the action. Outside pageType 33 it is always
                // the night drawable, so the tap sends night mode. In pageType 33 the tap swaps
                // between the cold-light page and the RGB page.
                Drawable rightDrawable = getRightModeDrawable();
                if (rightDrawable == nightModeDrawable) { //点击了夜灯
                    sendNightValue();
                } else if (rightDrawable == rgbPageDrawable || rightDrawable == wcPageDrawable) {
                    lightPanelView.setModeStatus(panelStyle);
                    if (panelStyle == 2) { //单色灯
                        sendCLightValue(panelView.getColdLightValue(), true);
                        // Only the cold-light page shows the night button in the left centre, and
                        // only for pageType 33.
                        lightPanelView.setLeftCenterDrawable(getLeftCenterDrawable());
                    } else if (panelStyle == 1) { //RGB灯
                        sendRgbValue(panelView.getRgbValue(), panelView.getRGBLightValue(), true);
                        lightPanelView.setLeftCenterDrawable(null);
                    } else {
                        Log.Activity.e("error panel style, panelStyle=" + panelStyle);
                    }
                    // Recomputed after the mode change, so the button now shows the page the user
                    // can switch to next.
                    lightPanelView.setRightModeDrawable(getRightModeDrawable());
                    lightPanelView.refreshView();
                }

                refreshUI();
            }

            @Override
            public void onClickPowerLeft(RFLightPanelView v) {

            }

            @Override
            public void onClickRightCenter(RFLightPanelView v) {

            }

            @Override
            public void onClickPower(RFLightPanelView panelView, int powerStatus) {
                // The panel's power state and inner progress change only when the command was
                // accepted.
                if( onClickSwitch() ) {
                    panelView.setPowerStatus(powerStatus);
                    panelView.setInnerProgressVisible(lampInfo.power);
                }
            }

            @Override
            public void onClickLightMode(RFLightPanelView panelView, int lightMode) {
                soundUtls.playSound(1);
                // A preset is sent as a cold-light brightness. The panel then shows
                // lampInfo.getColdLight() rather than the preset value.
                sendCLightValue(modeToClightValue(lightMode), true);
                panelView.setColdLightValue(lampInfo.getColdLight());
                refreshExtraUI();
            }

            @Override
            public void onClickLeftCenter(RFLightPanelView panelView) {
                soundUtls.playSound(1);
                sendNightValue();
                refreshUI();
            }

            @Override
            public void onChangeCtrlColdValue(RFLightPanelView panelView, int coldLightValue, boolean refresh) {

            }

            @Override
            public void onCtrlRGBColor(RFLightPanelView panelView, int rgbValue, boolean refresh) {
                sendRgbValue(rgbValue, panelView.getRGBLightValue(), refresh);
            }

            @Override
            public void onLightValueChange(RFLightPanelView panelView, int lightValue, boolean refresh) {

            }
        });
    }

    /**
     * Decodes the preset bit flags. A value of exactly 1 gives 25, bit 1 gives 50 and bit 2 gives
     * 75; anything else, such as 1<<9, gives 100. For example, 4 has bit 1 clear and bit 2 set, so
     * it gives 75. A value of 3 is not exactly 1 but has bit 1 set, so it gives 50.
     */
    private int modeToClightValue(int lightMode) {
        int light = 100;

        if (lightMode == 1) {
            light = 25;
        } else if ((lightMode >> 1 & 1) == 1) {
            light = 50;
        } else if ((lightMode >> 2 & 1) == 1) {
            light = 75;
        }
        return light;
    }

    private void sendCLightValue(int coldLightStatus, boolean refresh) {
        if (refresh || !AppTimerManager.appearInTime(sendSpace)) {
            lampInfo.action = coldLightStatus;
            // 0x0A marks a cold-light command and 0x07 an RGB command. refreshExtraUI checks the
            // 0x07 value to clear the preset selection.
            lampInfo.modeId = 0x0A;
            sendCmd();
        }
    }

    private void refreshExtraUI() {

        // This is the inverse of modeToClightValue. RGB mode, modeId 7, selects no preset. A
        // brightness of exactly 25, 50, 75 or 100 selects flag bit 0, 1, 2 or 9, and any other
        // value leaves 0, so nothing is selected.
        int clightMode = 0;
        if (lampInfo.modeId == 7) {
            clightMode = 0;
        } else {
            if (lampInfo.getColdLight() == 25) {
                clightMode = 1 << 0;

            } else if (lampInfo.getColdLight() == 50) {
                clightMode = 1 << 1;
            } else if (lampInfo.getColdLight() == 75) {
                clightMode = 1 << 2;
            } else if (lampInfo.getColdLight() == 100) {
                clightMode = 1 << 9;
            }
        }
        lightPanelView.setColourTempValueSelected(clightMode);

    }

    /**
     * Does nothing when lampInfo is null. Otherwise it copies power, brightness, colour and the
     * preset selection into the panel before one refreshView.
     */
    private void refreshUI() {
        if (lampInfo != null) {
            lightPanelView.setPowerStatus(lampInfo.power);
            lightPanelView.setInnerProgressVisible(lampInfo.power);
            refreshViewData();
            refreshExtraUI();
            lightPanelView.refreshView();
        }
    }

    private void refreshViewData() {
        lightPanelView.setColdLightValue(lampInfo.getColdLight());
        lightPanelView.setRgbValue(lampInfo.getRGB());
        lightPanelView.setRGBLightValue(lampInfo.getRGBLight());
    }

    /**
     * Night mode turns the lamp on with cold-light action 1 and cold-light modeId 0x0a.
     */
    private void sendNightValue() {
        lampInfo.power = true;
        lampInfo.action = 1;
        lampInfo.modeId = 0x0a;
        sendCmd();
    }

    private void sendRgbValue(int rgbValue, int rgbLightValue, boolean refresh) {
        if (refresh || !AppTimerManager.appearInTime(sendSpace)) {
            // For lamp_type 3, colour temperature and cold light are taken from the panel as well.
            if (lampInfo.lamp_type == 3) {
                lampInfo.cold = lightPanelView.getColourTempValue();
                lampInfo.action = lightPanelView.getColdLightValue();
            }
            lampInfo.setRGB(rgbValue);
            // l holds the RGB brightness taken from the panel, separate from action, which holds
            // the cold-light brightness.
            lampInfo.l = rgbLightValue;

            lampInfo.modeId = 0x07;
            // The ctrl_mode values used here are 11 for RGB, 14 for cold light and night mode
            // through sendCmd(), and 13 for the power switch.
            sendCmd(11);
        }
    }

    /**
     * Outside pageType 33 this always returns the night drawable. In pageType 33 it returns the
     * drawable of the page the panel is not showing.
     */
    private Drawable getRightModeDrawable() {
        Drawable rightDrawable = nightModeDrawable;
        if (pageType == 33) {
            if (lightPanelView.getModeStatus() == 1) {
                rightDrawable = wcPageDrawable;
            } else {
                rightDrawable = rgbPageDrawable;
            }
        }
        return rightDrawable;
    }

    private Drawable getLeftCenterDrawable() {
        Drawable leftCenterDrawable = null;
        if (pageType == 33) {
            leftCenterDrawable = nightModeDrawable;
        }
        return leftCenterDrawable;
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        Resources res = getResources();
        {
            nightModeDrawable = res.getDrawable(R.drawable.lede_night_mode);
            lightDrawable = res.getDrawable(R.drawable.rf_light_value);
            rgbPageDrawable = res.getDrawable(R.drawable.rf_light_rgb_mode);
            wcPageDrawable = res.getDrawable(R.drawable.rf_light_wc_mode);
            lightPanelView.setInnerProgressAutoDismissEnable(false);
            lightPanelView.setModeStatus(2);
            lightPanelView.setMinLightValueOffset(1);
            lightPanelView.setLeftModeDrawable(lightDrawable);
            lightPanelView.setRightModeDrawable(getRightModeDrawable());
            lightPanelView.setLeftCenterDrawable(getLeftCenterDrawable());

            lightPanelView.setSingleCMode(true);
            lightPanelView.isModeRightHighLight = true;

            lightPanelView.supportExtraMode = 2;

            // These labels match the 25/50/75/100 brightness values that modeToClightValue and
            // refreshExtraUI use.
            lightPanelView.setQuickCtrlDesc("25%", "50%", "75%", "100%");
        }

        if (isSingleLight()) {
            if (!lampInfo.power) {
                lightPanelView.setInnerProgressVisible(false);
            }
        }

        if (lampInfo.isOrRgbTypeLight() && lampInfo.isRGBMode()) {
            lightPanelView.setModeStatus(1);
        }

        setTitleTxtColor(res.getColor(R.color.black));
        setBackBtnColorFilter(res.getColor(R.color.black));
        setMoreMenuBtnColorFilter(res.getColor(R.color.black));
    }

    private boolean sendCmd() {
        return sendCmd(14);
    }

    /**
     * Stamps the control mode and sends lampInfo through the group, remote or single-lamp route. A
     * nonzero result shows an error and returns false. A zero result starts the quiet window and
     * returns true.
     */
    private boolean sendCmd(int ctrlMode) {
        int ret = 0;
        lampInfo.ctrl_mode = ctrlMode;
        // cold is set to 0x32 on every command, except that RGB commands for lamp_type 3 keep the
        // colour temperature the caller stored.
        if (ctrlMode != 11 || lampInfo.lamp_type != 3) {
            lampInfo.cold = 0x32;
        }

        if (!isSingleLight()) {
            if (groupId != 0) {                          //分组控制
                // The power-delay value is added only when the extras flag it. The remote route
                // checks the same flag.
                if ((isGroupSupportDelay)) {
                    lampInfo.setPowerDelayValue(RFLightDelayPowerHelper.TYPE.GROUP,
                            handle, groupId);
                }
                RFGroupCtrlParam param = new RFGroupCtrlParam(handle, groupId, lampInfo);
                ret = CLib.ClRFGroupCtrl(param);
            } else {                                     //遥控器控制
                if (isGroupSupportDelay)
                    lampInfo.setPowerDelayValue(RFLightDelayPowerHelper.TYPE.REMOTER, handle, rmtId);
                ret = CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
            }
        } else {                                         //单品模式控制
            ret = lampInfo.setLightState(handle);
        }
        if (ret != 0) {
            CLib.showRSErro(getBaseContext(), ret);
        } else {
            controlClick();
        }
        Log.Activity.d("sendCmd  r=" + lampInfo.r + "  g=" + lampInfo.g + "  b=" + lampInfo.b + "  l=" + lampInfo.l + "  c=" + lampInfo.cold);
        if (ret != 0) {
            return false;
        } else {
            return true;
        }
    }

    private boolean onClickSwitch() {
        // The new power state is the opposite of what the panel shows, not of lampInfo.power.
        // Between events the two can differ.
        lampInfo.power = !lightPanelView.getOnoffStatus();
        soundUtls.playSound(1);
        return sendCmd(13);
    }

    // 单品模式
    private boolean isSingleLight() {
        return rmtId == 0 && groupId == 0;
    }

    /**
     * The more-menu button is added only for groups that support delay, and its PopMenu is built
     * on the first tap and reused. imgvBtn2 is tinted black in every case.
     */
    protected void initMoreMenu() {
        if (isLightGroupStyle() && isGroupSupportDelay)
            addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMenu == null) {
                        mMenu = new PopMenu(RFLightSingleCModeActivity.this);
                        mMenu.addItem(new PopMenuItem(R.drawable.dev_icon_light, getString(R.string.rf_light_power_switch_delay)));
                        mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                            @Override
                            public void onItemClick(String itemString) {
                                if (getString(R.string.rf_light_power_switch_delay).equals(itemString)) {
                                    UIHelper.showRFLightSmartSettingPage(RFLightSingleCModeActivity.this, handle, true, getString(R.string.tab_settings), 0, groupId, true);
                                }
                            }
                        });
                    }
                    mMenu.show(v);
                }
            });
        imgvBtn2.setColorFilter(Color.BLACK);

    }

    private boolean isLightGroupStyle() {
        return groupId != 0;
    }
}
