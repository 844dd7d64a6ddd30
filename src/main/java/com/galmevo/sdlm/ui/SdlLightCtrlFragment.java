/*
 * Drives one gateway LED from a colour-wheel panel and a vertical brightness bar, sending the
 * combined colour through SdlModule.jniSdlLedCtrl on mHandle. Panel and bar changes both go
 * through getColorByLight, which keeps the wheel colour's hue and saturation and takes the value
 * from the bar's 0–100 progress. The centre tab toggles the view's enabled state and the power;
 * switching off sends 0. The left tab calls setProgressOppos on the view. Kit event 4 for this
 * handle is received only between resume and pause, and it re-runs initDatas.
 */
package com.galmevo.sdlm.ui;

import android.graphics.Color;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.dev.McbGwSdlDev;
import com.galmevo.sdlm.R;
import com.galmevo.sdlm.SdlModule;
import com.galmevo.view.custom.light.LightControlTabUiAction;
import com.galmevo.view.custom.light.LightControlTabViewAttache;
import com.galmevo.view.custom.light.LightControlView;
import com.galmevo.view.custom.light.LightPanelView;
import com.galmevo.view.custom.light.LightVerticalSeekBar;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

public class SdlLightCtrlFragment extends BaseFragment implements LightControlView.CtrlTabViewClickListener, LightPanelView.ValueChangeListener, LightVerticalSeekBar.OnProgressChangeListener, KitEventHandler {

    /**
     * Throttle window passed to IntervalTime.spaceInTime. Non-touch changes that land inside it
     * are dropped, while touch changes are always sent.
     */
    private static final int TIME_SPACE = 300;

    /**
     * Action ids carried by the two tab attachments and matched in onClickCtrlTab.
     */
    private static final int ACTION_POWER = 0x01;
    private static final int ACTION_LIGHT = 0x02;

    private LightControlView mLightView;
    private McbGwSdlDev mSdlDev;

    /**
     * Scratch HSV buffer that every getColorByLight call reuses and overwrites.
     */
    private float[] mHsv = {0,0,0};

    /**
     * The native return code is only logged, so a failed send is not reported to the caller.
     */
    private void sendCmd(int rgb) {
        int ret = SdlModule.jniSdlLedCtrl(mHandle, rgb);
        Log.Fragment.d("set rgb =%s ret=%d", Integer.toHexString(rgb), ret);
    }

    /**
     * 由色环颜色和亮度获取最终颜色
     * @param rgbColor 色环颜色
     * @param brightness 亮度
     * @return 最终颜色
     */

    public int getColorByLight(int rgbColor, float brightness) {
        // Hue and saturation come from the wheel colour, and the value is replaced by brightness
        // scaled from 0–100 down to 0–1. For example, pure red at brightness 50 comes out as a red
        // of about half intensity, with alpha forced to 0xff.
        Color.colorToHSV(rgbColor, mHsv);
        mHsv[2] = brightness / 100.0f;

        return Color.HSVToColor(0xff, mHsv);
    }

    @Override
    protected boolean initDatas() {
        // Only an McbGwSdlDev is assigned. For any other device this returns false, unless an
        // earlier call had already set mSdlDev.
        BaseDev dev = getBaseDev();
        if (dev instanceof McbGwSdlDev) {
            mSdlDev = (McbGwSdlDev) dev;
        }
        return mSdlDev != null;
    }

    @Override
    protected void initField() {
        setImmerseTitle(true);
    }

    @Override
    protected void initView() {
        setTitle(R.string.sdl_ctrl_title);
        getBarHelper().setBarBackground(Color.TRANSPARENT);
        getBarHelper().addPopMenuButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SdlPointCtrlFragment.showThisPage(getContext(), mHandle);
            }
        });

        // The top padding clears the immersive title bar, and the bottom padding reserves the
        // tab-layout height only when the title is hidden.
        mLightView.setPadding(0, ControlBarHelper.getTitleSpace(), 0, mShowTitle ? 0 : ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height));

        // The fragment itself handles wheel changes, tab clicks and bar changes, and each of them
        // ends in sendCmd.
        mLightView.addValueChangeListener(LightPanelView.IDX_RGB, this);
        mLightView.setCtrlTabViewClickListener(this);
        mLightView.setOnProgressChangeListener(this);

        LightControlTabViewAttache powerAttache = new LightControlTabViewAttache(
                R.drawable.bsvw_ic_light_power,
                ACTION_POWER,
                LightControlTabUiAction.ACTION_ALPHA_CLICK);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.CENTER, powerAttache);

        LightControlTabViewAttache lightAttache = new LightControlTabViewAttache(
                R.drawable.bsvw_ic_light_value,
                ACTION_LIGHT,
                LightControlTabUiAction.ACTION_ALPHA_NO_CLICK);
        mLightView.addCtrlTabItem(LightControlView.CtrlTab.LEFT, lightAttache);

        // The bar starts at full, so the first colour sent keeps the wheel's value at 1.0.
        mLightView.setProgressValue(100);
    }

    @Override
    protected void setContent() {
        // initView dereferences mLightView, so this must run before it.
        mLightView = new LightControlView(getContext());
        setContentView(mLightView);
    }

    @Override
    public void onClickCtrlTab(LightControlTabViewAttache attache) {
        CommSoundHelper.getInstance().playSound(7);
        switch (attache.getAction()){
            case ACTION_POWER:
                // The view's enabled flag doubles as the power state. Flipping it hides or shows
                // the bar and makes setPower send either the current colour or 0.
                boolean isEnabled = !mLightView.isEnabled();
                mLightView.setProgressVisible(isEnabled);
                mLightView.setEnabled(isEnabled);
                setPower(isEnabled);
                break;

            case ACTION_LIGHT:
                mLightView.setProgressOppos();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Each resume registers and each pause unregisters, so event 4 for mHandle is delivered
        // only while the page is resumed.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
    }

    @Override
    public void onKitEventReceived(int eventId, int result, int handle) {
        switch (eventId) {
            case 4:
                // Refreshes mSdlDev from the current base device; the boolean result is ignored
                // here.
                initDatas();
                break;
            default:
                break;
        }
    }

    @Override
    public void onValueChange(int whichPanel, int value, boolean isTouch) {
        // spaceInTime is evaluated on every call. The send is skipped only when it returns true
        // and the change did not come from touch.
        if (BsLogicUtils.IntervalTime.spaceInTime(TIME_SPACE) && !isTouch) {
            return;
        }
        sendCmd(getColorByLight(value, mLightView.getProgress()));
    }

    @Override
    public void progressChangeListener(int progress, boolean isTouch) {
        // The sound plays on every progress change, including changes that are then throttled.
        CommSoundHelper.getInstance().playSound(8, true, false);
        if (BsLogicUtils.IntervalTime.spaceInTime(TIME_SPACE) && !isTouch) {
            return;
        }
        sendCmd(getColorByLight(mLightView.getLightPanelView().getCurrentValue(), progress));
    }

    public void setPower(boolean isPowerOn) {
        // Powering on rebuilds the colour from the current wheel value and bar progress, and
        // powering off sends 0.
        int sendRgb = isPowerOn ? getColorByLight(mLightView.getLightPanelView().getCurrentValue(), mLightView.getProgress()) : 0;
        sendCmd(sendRgb);
    }

}
