package com.galmevo.wukong;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.custom.CustomWheelView;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukong.data.ClibWukongWorkState;
import com.galmevo.wukong.data.WukongEnhInfo;
import com.galmevo.wukong.data.WukongInfo;
import com.galmevo.wukong.ui.WuKongTabFragment;
import com.galmevo.wukong.ui.match.WukongCodeMatchFragment;
import com.galmevo.wukong.ui.rcpanel.StbPanelFragment;
import com.galmevo.wukong.ui.view.FloatPoint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import simhome.ShadowClib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 for the IR remote hub "Living room" (stubs/home.json): list, panel, power to the air conditioner. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class WukongJobTest {
    /** The enhanced hub "Den hub" (stubs/home.json), the host of the remote panel. */
    private static final int DEN_HUB = 16781319;

    /** The hub's work state as the device holds it now. */
    private static ClibWukongWorkState deviceState() {
        return hub().mWorkState;
    }

    /** The hub as the device holds it now. */
    private static WukongInfo hub() {
        WukongInfo info = new WukongInfo();
        Clib.jniUpdateDevInfo(Pages.DEV_HANDLE, WukongInfo.class.getName(), info);
        return info;
    }

    /** The enhanced hub "Den hub" as the device holds it now. */
    private static WukongEnhInfo den() {
        WukongEnhInfo info = new WukongEnhInfo();
        Clib.jniUpdateDevInfo(DEN_HUB, WukongEnhInfo.class.getName(), info);
        return info;
    }

    /** Clicks the check box of the page's row that shows the text. */
    private static void check(SimpleActivity page, int text) {
        Pages.find(Pages.findClickable(page.getWindow().getDecorView(), ThemeManager.getString(text)), CheckBox.class)
                .performClick();
        Pages.idle(500);
    }

    private static void clickInDialog(String text) {
        Pages.findClickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        Pages.idle(500);
    }

    /** The clickable cell of the control list that shows the icon. */
    private static View cell(View view, int icon) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == icon) {
            while (!view.isClickable()) {
                view = (View) view.getParent();
            }
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = cell(((ViewGroup) view).getChildAt(i), icon);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The clickable cell of the control list that shows the text (a key's name), or null. */
    private static View cell(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            while (!view.isClickable()) {
                view = (View) view.getParent();
            }
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = cell(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The next test finds no page open and the simulated home as stubs/home.json gives it. */
    @After
    public void closePagesAndResetHome() {
        ActivityManager.getInstance().finishAllActivity();
        ShadowClib.reset();
        // the kit, which lives on, reads the hubs again
        ShareData.sDataManager.updateDevInfo(Pages.DEV_HANDLE);
        ShareData.sDataManager.updateDevInfo(DEN_HUB);
    }

    @Test
    public void panelPowersTheAirConditioner() throws Exception {
        Pages.startSdk();
        SimpleActivity ctrl = Pages.openDevice("Living room");
        assertTrue(ctrl.getRootFragment() instanceof WuKongTabFragment);
        TextView stat = (TextView) ctrl.findViewById(R.id.bsvw_tv_stat);
        assertEquals(View.VISIBLE, stat.getVisibility());

        cell(ctrl.findViewById(R.id.wukg_control_list), R.drawable.cmac_ic_ctrl_power).performClick();
        Pages.waitUntil(() -> deviceState().mOnoff);
        Pages.idle(3000);
        // On: the panel shows the set temperature in place of "Off".
        assertEquals(View.INVISIBLE, stat.getVisibility());
        assertEquals(String.valueOf(UiUtils.TempHum.getDisplayTemp(26)),
                ((TextView) ctrl.findViewById(R.id.bsvw_tv_temp)).getText().toString());
        // A tap on the wheel's next row: once the wheel settles, the device takes 27.
        Pages.tapWheelRowBelow(ctrl.findViewById(R.id.cmac_cwv_temp_wheel));
        Pages.waitUntil(() -> deviceState().getTemp() == 27);
    }

    /** A hub that has matched no code: a control opens code matching, and the hub takes the code it hears. */
    @Test
    public void unmatchedHubMatchesTheCodeItHears() throws Exception {
        Pages.startSdk();
        ActivityManager.getInstance().finishAllActivity();
        SimpleActivity ctrl = Pages.openDevice("Den hub");
        // (the match page's waiting animations ask for frames without end: frames only as the clock goes on)
        ShadowChoreographer.setPaused(true);
        cell(ctrl.findViewById(R.id.wukg_control_list), R.drawable.cmac_ic_ctrl_power).performClick();
        Pages.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        SimpleActivity match = Pages.openStarted();
        assertTrue(match.getRootFragment() instanceof WukongCodeMatchFragment);
        Pages.waitUntil(() -> den().mIr.mCurPairId == 312);
        // the page says so
        Pages.waitUntil(() -> match.getSupportFragmentManager().getFragments().stream()
                .anyMatch(shown -> shown instanceof MsgDialogFragment));
        // the match done, back leaves the page
        match.onBackPressed();
        assertTrue(match.isFinishing());
    }

    /** The enhanced hub's settings: a new on/off state timer is kept by the hub; its electricity cleared. */
    @Test
    public void denHubTimerAndElectricity() throws Exception {
        Pages.startSdk();
        SimpleActivity ctrl = Pages.openDevice("Den hub");
        Pages.clickText(ctrl, ThemeManager.getString(R.string.bsvw_tab_device_setting));
        Pages.clickText(ctrl, ThemeManager.getString(R.string.bsvw_dev_setting_timer));
        SimpleActivity list = Pages.openStarted();
        list.getWindow().getDecorView().findViewWithTag(R.drawable.bsvw_comm_add).performClick();
        Pages.idle(500);
        clickInDialog(ThemeManager.getString(R.string.cmtm_list_switch_timer));
        SimpleActivity edit = Pages.openStarted();
        Pages.clickText(edit, ThemeManager.getString(R.string.bsvw_comm_save));
        Pages.waitUntil(() -> den().mTimerInfo.mTimers != null && den().mTimerInfo.mTimers.length == 1);

        // Electricity: all its counts cleared.
        Pages.clickText(ctrl, ThemeManager.getString(R.string.wukg_elec_manager));
        SimpleActivity elec = Pages.openStarted();
        Pages.clickText(elec, ThemeManager.getString(R.string.wukg_elec_clear));
        clickInDialog(ThemeManager.getString(R.string.bsvw_comm_ok));
        Pages.waitUntil(() -> den().mElectricInfo.mPeriod.mElec == 0 && den().mElectricInfo.mTotal.mElec == 0);
    }

    /** The hub's settings: its rows, parameter adjust, the IR code it uses. */
    @Test
    public void hubSettings() throws Exception {
        Pages.startSdk();
        ActivityManager.getInstance().finishAllActivity();
        SimpleActivity ctrl = Pages.openDevice("Living room");
        Pages.clickText(ctrl, ThemeManager.getString(R.string.bsvw_tab_device_setting));
        Pages.idle(500);

        // Rows: smart sleep and notices on, the LED off, its colour the second of the list.
        check(ctrl, R.string.wukg_smart_sleep);
        check(ctrl, R.string.wukg_smart_notice);
        Pages.clickText(ctrl, ThemeManager.getString(R.string.cmac_led_mode_ctl));
        Pages.clickText(ctrl, ThemeManager.getString(R.string.cmac_led_mode_off));
        Pages.clickText(ctrl, ThemeManager.getString(R.string.cmac_led_color_ctl));
        clickInDialog(ThemeManager.getStringArray(R.array.wukg_led_color_items)[1]);
        clickInDialog(ThemeManager.getString(R.string.bsvw_comm_ok));
        Pages.waitUntil(() -> hub().mSmart.mSmartSleepEnable && hub().mMsgConfig.mOnOff && hub().mLed.mMode == 0
                && hub().mLed.mOnColor == 1);

        // Parameter adjust: the fan runs the other way.
        Pages.clickText(ctrl, ThemeManager.getString(R.string.cmac_params_adjust));
        SimpleActivity adjust = Pages.openStarted();
        check(adjust, R.string.cmac_wind_adjust);
        Pages.waitUntil(() -> hub().mAdjust.mIsWindOpposite);
        // The room temperature's calibration, in whole degrees from -5: the row below the first, -4, sent in tenths.
        Pages.clickText(adjust, ThemeManager.getString(R.string.cmac_tempe_adjust));
        CustomWheelView wheel = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel2);
        Pages.tapWheelRowBelow(wheel);
        assertEquals(String.valueOf(UiUtils.TempHum.getDisplayTemp(-4)), wheel.getContentValue());
        clickInDialog(ThemeManager.getString(R.string.bsvw_comm_ok));
        Pages.waitUntil(() -> hub().mAdjust.mRoomTempAdjustValue == -40);

        // Match type: the hub takes the other code it has matched.
        Pages.clickText(ctrl, ThemeManager.getString(R.string.wukg_match_type));
        SimpleActivity codes = Pages.openStarted();
        Pages.clickText(codes, "ID 302");
        // (the wait dialog's animation asks for frames without end: frames only as the clock goes on)
        ShadowChoreographer.setPaused(true);
        clickInDialog(ThemeManager.getString(R.string.bsvw_comm_ok));
        Pages.waitUntil(() -> ThemeManager.getString(R.string.wukg_match_success_title).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(302, hub().mIr.mCurPairId);
    }

    /** A learnt key: added and named, learned from the code the hub hears, renamed, deleted. */
    @Test
    public void hubLearnsAKey() throws Exception {
        Pages.startSdk();
        ActivityManager.getInstance().finishAllActivity();
        SimpleActivity ctrl = Pages.openDevice("Living room");
        cell(ctrl.findViewById(R.id.wukg_control_list), R.drawable.cmac_ic_ctrl_add).performClick();
        Pages.idle(500);
        clickInDialog(ThemeManager.getString(R.string.wukg_learn_dialog_title));
        SimpleActivity name = Pages.openStarted();
        Pages.find(name.getWindow().getDecorView(), EditText.class).setText("Fan boost");
        name.findViewById(R.id.wukong_learn_next_step).performClick();
        // (the kit's event thread takes the new key before the page hears the hub is ready)
        Pages.idle(3000);
        Thread.sleep(500);
        Pages.idle(500);
        Pages.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        SimpleActivity learn = Pages.openStarted();
        Pages.waitUntil(learn::isFinishing);
        assertTrue(hub().mIr.mLearnKeys[0].mIsLearned);
        Pages.idle(500);

        cell(ctrl.findViewById(R.id.wukg_control_list), "Fan boost").performLongClick();
        Pages.idle(500);
        clickInDialog(ThemeManager.getString(R.string.wukg_edit_learn_key_name));
        SimpleActivity rename = Pages.openStarted();
        Pages.find(rename.getWindow().getDecorView(), EditText.class).setText("Turbo");
        rename.findViewById(R.id.wukong_learn_next_step).performClick();
        Pages.waitUntil(() -> cell(ctrl.findViewById(R.id.wukg_control_list), "Turbo") != null);
        assertEquals("Turbo", hub().mIr.mLearnKeys[0].mName);
        cell(ctrl.findViewById(R.id.wukg_control_list), "Turbo").performLongClick();
        Pages.idle(500);
        clickInDialog(ThemeManager.getString(R.string.common_delete));
        Pages.waitUntil(() -> hub().mIr.mLearnKeys.length == 0);
    }

    /** The remote panel renamed from the list's edit menu; its own key renamed, then deleted. */
    @Test
    public void rcPanelNameAndKeys() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Pages.startSdk();
        ActivityManager.getInstance().finishAllActivity();
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.swipeMenu(main, "Den TV box", ThemeManager.getString(R.string.bsvw_swipe_menu_edit));
        Pages.idle(500);
        clickInDialog(ThemeManager.getString(R.string.bsvw_modify_name));
        Pages.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Den box");
        clickInDialog(ThemeManager.getString(R.string.bsvw_comm_ok));
        Pages.clickText(main, "Den box");
        SimpleActivity panel = Pages.openStarted();
        Pages.idle(500);

        Pages.findClickable(panel.getWindow().getDecorView(), "Guide").performLongClick();
        Pages.idle(500);
        clickInDialog(ThemeManager.getString(R.string.wukg_stb_mod_key));
        Pages.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Films");
        clickInDialog(ThemeManager.getString(R.string.bsvw_comm_ok));
        Pages.waitUntil(() -> Pages.findClickable(panel.getWindow().getDecorView(), "Films") != null);
        Pages.findClickable(panel.getWindow().getDecorView(), "Films").performLongClick();
        Pages.idle(500);
        clickInDialog(ThemeManager.getString(R.string.wukg_delete_custom_key));
        Pages.waitUntil(() -> Pages.findClickable(panel.getWindow().getDecorView(), "Films") == null);

        // A new key: its learning page opens, and the hub learns it from the code it hears.
        cell(panel.getWindow().getDecorView(), R.drawable.wukg_learn_add_btn).performClick();
        Pages.idle(500);
        Pages.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Sports");
        clickInDialog(ThemeManager.getString(R.string.bsvw_comm_ok));
        Pages.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        SimpleActivity learn = Pages.openStarted();
        learn.findViewById(R.id.step_btn).performClick();
        Pages.waitUntil(learn::isFinishing);
        assertEquals(ThemeManager.getString(R.string.wukg_rc_learn_success), ShadowToast.getTextOfLatestToast());
    }

    /** The remote panel's set-top box matched again from the list's edit menu: it takes the remote it hears. */
    @Test
    public void rcPanelMatchesTheSetTopBox() throws Exception {
        Pages.startSdk();
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.swipeMenu(main, "Den TV box", ThemeManager.getString(R.string.bsvw_swipe_menu_edit));
        Pages.idle(500);
        // (the match page's waiting animations ask for frames without end: frames only as the clock goes on)
        ShadowChoreographer.setPaused(true);
        clickInDialog(ThemeManager.getString(R.string.wukg_rc_match_stb));
        SimpleActivity match = Pages.openStarted();
        Pages.waitUntil(() -> match.getSupportFragmentManager().getFragments().stream()
                .anyMatch(shown -> shown instanceof MsgDialogFragment));
        assertEquals(312, den().mPairRc.mStbItem.mMatchedIrId);
    }

    /** The enhanced hub's remote panel: its floating TV button opens the TV keys, whose close button closes them. */
    @Test
    public void rcPanelTvKeysClose() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Pages.startSdk();
        ActivityManager.getInstance().finishAllActivity();
        SimpleActivity panel = Pages.openDevice("Den TV box");
        assertTrue(panel.getRootFragment() instanceof StbPanelFragment);
        ShadowWindowManagerImpl windows = Shadow.extract(panel.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof FloatPoint) {
                // a tap: down, then up in place
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
            }
        }
        Dialog tvKeys = ShadowDialog.getLatestDialog();
        assertTrue(tvKeys.isShowing());
        tvKeys.findViewById(R.id.closeIv).performClick();
        assertFalse(tvKeys.isShowing());
    }
}
