package com.galmevo.rf.freedompaster;

import android.widget.GridView;
import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.galmevo.rf.RfPages;
import com.ixnezo.clib.RfWukongInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import simhome.ShadowP2CLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** K11: the gateway's air-conditioner paster from P2's device list: its panel's power key, a timer, its code match. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class FreedomPasterJobTest {
    static final int PASTER = 33559055;
    /** "Study air conditioner paster", which does not check by itself. */
    static final int OLDER_PASTER = 33559070;
    /** The code set that the cloud finds for the home's air conditioner remote (stubs/home.json, p2.ac_remote). */
    static final int AC_CODE_SET = 1021;

    private static boolean powered() {
        return ((RfWukongInfo) RfPages.slave(PASTER).rfdev.dev_priv_data).stat.isPowerOn();
    }

    @org.junit.After
    public void framesRun() {
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
    }

    /** Its panel's power key, then its countdown: off in 60 minutes (the second choice), sent in seconds. */
    @Test
    public void powerOnFromPanel() throws InterruptedException {
        RFWuKongTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), PASTER, RFWuKongTabActivity.class);
        RFWuKongPanelActivity panel = P2Pages.openTab(tab, 0, RFWuKongPanelActivity.class);
        GridView keys = Pages.find(panel.getWindow().getDecorView(), GridView.class);
        Pages.waitUntil(() -> keys.getChildCount() >= 6);
        // the fan key works only while the air conditioner is on
        assertFalse(keys.getChildAt(2).isEnabled());

        keys.getChildAt(1).performClick();
        Pages.waitUntil(FreedomPasterJobTest::powered);
        Pages.waitUntil(() -> keys.getChildAt(2).isEnabled());

        keys.getChildAt(0).performClick();
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Pages.waitUntil(() -> RfPages.slave(PASTER).shortcuts_onoff.enable);
        assertEquals(3600, RfPages.slave(PASTER).shortcuts_onoff.remain_time);
    }

    /** A paster whose battery reads 104, the level that marks charging, without its charge flag: its panel says it charges. */
    @Test
    public void batteryLevelOfChargingShown() throws Exception {
        String home = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/home.json")), java.nio.charset.StandardCharsets.UTF_8);
        java.nio.file.Path file = java.nio.file.Files.createTempFile("home", ".json");
        java.nio.file.Files.write(file, home.replace("\"temp\": 26, \"wind\": 0, \"battary\": 90,", "\"temp\": 26, \"wind\": 0, \"battary\": 104,")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        file.toFile().deleteOnExit();
        System.setProperty("simhome.file", file.toString());
        simhome.ShadowClib.reset();
        RFWuKongTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), PASTER, RFWuKongTabActivity.class);
        System.clearProperty("simhome.file");
        RFWuKongPanelActivity panel = P2Pages.openTab(tab, 0, RFWuKongPanelActivity.class);
        Pages.waitUntil(() -> P2Pages.texts(panel).contains(panel.getString(R.string.charging)));
    }

    @Test
    public void timerAdded() throws InterruptedException {
        RFWuKongTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), PASTER, RFWuKongTabActivity.class);
        com.galmevo.airplug.SmartSocketTimerListActivity timers = P2Pages.openTab(tab, 1, com.galmevo.airplug.SmartSocketTimerListActivity.class);
        // a timer that switches it on
        timers.findViewById(R.id.rel_no_content).performClick();
        P2Pages.clickInDialog(timers.getString(R.string.appli_oper_timer_on));
        FDPTimerEditActivity edit = P2Pages.openStarted(FDPTimerEditActivity.class);
        // the start hour scrolled, then cancelled: the row keeps its time
        P2Pages.click(edit, edit.getString(R.string.v3_electric_begin_time));
        Pages.tapWheelRowBelow(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel1));
        P2Pages.clickInDialog(edit.getString(R.string.common_cancle));
        java.util.List<String> shown = P2Pages.texts(edit);
        edit.findViewById(R.id.btn_sigle_list_page_bottom).performClick();
        Pages.waitUntil(() -> RfPages.slave(PASTER).comm_timer.getTimerList().size() == 1);
        // a one-time switching on (type 1), at the time the editor proposes (the time its row shows)
        assertEquals(1, RfPages.slave(PASTER).comm_timer.getTimerList().get(0).type);
        com.ixnezo.clib.CommTimer saved = RfPages.slave(PASTER).comm_timer.getTimerList().get(0);
        assertTrue(shown.toString(), shown.contains(String.format("%02d:%02d", saved.hour, saved.min)));
        assertTrue(edit.isFinishing());
    }

    private static com.ixnezo.clib.RfWukongStat stat() {
        return ((RfWukongInfo) RfPages.slave(PASTER).rfdev.dev_priv_data).stat;
    }

    /** The settings row of that title. */
    private static android.view.View row(android.app.Activity page, String title) {
        android.widget.ListView rows = Pages.find(page.getWindow().getDecorView(), android.widget.ListView.class);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.txt_item_content);
            if (text != null && title.equals(text.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(title);
    }

    /** Its settings: the LED's smart mode, remote sync and vibration on, the room temperature corrected by 1 °C. */
    @Test
    public void settingsLedSyncShockTempAdjust() throws InterruptedException {
        com.galmevo.airplug.smartsettings.RFWukongSmartSettingActivity settings = settings(PASTER);
        P2Pages.click(settings, settings.getString(R.string.v3_led_mode_ctl));
        P2Pages.click(settings, settings.getString(R.string.v3_led_mode_smart));
        Pages.waitUntil(() -> stat().led_mode == com.ixnezo.clib.RfWukongStat.SF_RFWUKONG_LED_SMART);
        row(settings, settings.getString(R.string.v3_remote_sync)).findViewById(R.id.chb_item_selected).performClick();
        Pages.waitUntil(() -> stat().ir_sync_ctrl);
        row(settings, settings.getString(R.string.v3_shock_ctrl)).findViewById(R.id.chb_item_selected).performClick();
        Pages.waitUntil(() -> stat().shock_ctrl);
        assertFalse(ShadowToast.showedToast(settings.getString(R.string.common_fail)));
        P2Pages.printScreen("Paster settings, changed", settings);

        String params = settings.getString(R.string.parameter_adjust);
        Pages.findClickable(row(settings, params).findViewById(R.id.txt_item_content), params).performClick();
        FDPParamAdjustActivity adjust = P2Pages.openStarted(FDPParamAdjustActivity.class);
        P2Pages.click(adjust, adjust.getString(R.string.tempe_adjust));
        Pages.tapWheelRowBelow(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel1));
        P2Pages.clickInDialog(adjust.getString(R.string.common_ok));
        Pages.waitUntil(() -> stat().tmp_adjust == 1);
        P2Pages.printScreen("Paster parameter adjust", adjust);
    }

    /** Its infrared calibration: the paster tries its matched code, the air conditioner answers; its queries report that from 10 s on. */
    @Test
    public void infraredCalibrationAdjusts() throws InterruptedException {
        com.galmevo.airplug.smartsettings.RFWukongSmartSettingActivity settings = settings(PASTER);
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        P2Pages.click(settings, settings.getString(R.string.rf_wukong_irt_adjust));
        FDPAdjustPositionActivity guide = P2Pages.openStarted(FDPAdjustPositionActivity.class);
        guide.findViewById(R.id.btn_rf_wukong_click).performClick();
        FDPAutoAdjustActivity adjust = P2Pages.openStarted(FDPAutoAdjustActivity.class);
        Pages.idle(12_000);
        Pages.waitUntil(adjust::isFinishing);
        assertEquals(adjust.getString(R.string.rf_wukong_all_adjust_success), ShadowToast.getTextOfLatestToast());
    }

    /** The paster's settings tab, opened from the device list. */
    private static com.galmevo.airplug.smartsettings.RFWukongSmartSettingActivity settings(int paster) throws InterruptedException {
        RFWuKongTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), paster, RFWuKongTabActivity.class);
        return P2Pages.openTab(tab, 2, com.galmevo.airplug.smartsettings.RFWukongSmartSettingActivity.class);
    }

    /** The GL paster (30/97) set to infrared address 4 on its wheel (from 3): the paster keeps it, its row shows it. */
    @Test
    public void glPasterAddress() throws InterruptedException {
        int glPaster = 33559097;
        com.galmevo.airplug.smartsettings.RFWukongSmartSettingActivity settings = settings(glPaster);
        P2Pages.click(settings, settings.getString(R.string.rf_wukong_addr_set));
        Pages.tapWheelRowBelow(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel1));
        P2Pages.clickInDialog(settings.getString(R.string.common_ok));
        Pages.waitUntil(() -> ((RfWukongInfo) RfPages.slave(glPaster).rfdev.dev_priv_data).stat.addr == 4);
        Pages.waitUntil(() -> "4".equals(((TextView) row(settings, settings.getString(R.string.rf_wukong_addr_set))
                .findViewById(R.id.txt_item_selected_desc)).getText().toString()));
    }

    /** Its on/off check: the air conditioner switched off, then its remote's on/off key pressed, which the paster feels it answer. */
    @Test
    public void onOffCheckOfOlderPaster() throws InterruptedException {
        com.galmevo.airplug.smartsettings.RFWukongSmartSettingActivity settings = settings(OLDER_PASTER);
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        P2Pages.click(settings, settings.getString(R.string.rf_wukong_onoff_check));
        FDPOnoffAdjustActivity off = P2Pages.openStarted(FDPOnoffAdjustActivity.class);
        off.findViewById(R.id.btn_confirm).performClick();
        FDPOnoffAdjustNextStepActivity press = P2Pages.openStarted(FDPOnoffAdjustNextStepActivity.class);
        P2Pages.click(press, press.getString(R.string.common_next));
        // its notice, then its first query
        Pages.idle(13_000);
        Pages.waitUntil(press::isFinishing);
        org.robolectric.Shadows.shadowOf(off).receiveResult(press.getIntent(),
                org.robolectric.Shadows.shadowOf(press).getResultCode(), org.robolectric.Shadows.shadowOf(press).getResultIntent());
        assertTrue(off.isFinishing());
        assertEquals(1, ((RfWukongInfo) RfPages.slave(OLDER_PASTER).rfdev.dev_priv_data).stat.onoff);
    }

    /** Its direction: the paster tries its code's directions until the air conditioner answers. */
    @Test
    public void orientationOfOlderPaster() throws InterruptedException {
        com.galmevo.airplug.smartsettings.RFWukongSmartSettingActivity settings = settings(OLDER_PASTER);
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        P2Pages.click(settings, settings.getString(R.string.rf_wukong_adjust_orientation));
        FDPOrientationActivity orient = P2Pages.openStarted(FDPOrientationActivity.class);
        orient.findViewById(R.id.btn_rf_wukong_click).performClick();
        Pages.idle(10_000);
        Pages.waitUntil(orient::isFinishing);
        assertEquals(orient.getString(R.string.mnwk_adjust_alert_msg_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeMatchFailsThenMatches() throws InterruptedException {
        com.galmevo.airplug.smartsettings.RFWukongSmartSettingActivity settings = settings(PASTER);
        // the match page's animations repeat without end: frames come only as the clock moves
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);

        // the cloud knows no code for the remote: the match fails, and its page tells why
        ShadowP2CLib.cloudCodeSet(0);
        P2Pages.click(settings, settings.getString(R.string.v3_list_long_changmatch));
        FDPMatchEncodeActivity failed = P2Pages.openStarted(FDPMatchEncodeActivity.class);
        Pages.waitUntil(failed::isFinishing);
        FDPMatchFailActivity fail = P2Pages.openStarted(FDPMatchFailActivity.class);
        assertEquals(fail.getString(R.string.dev_err_ir_invalid),
                ((TextView) fail.findViewById(R.id.txt_match_fail_reason)).getText().toString());

        // once it knows one, the retry uploads the remote's code, downloads the code set to the
        // paster, which checks the air conditioner's answers for a minute
        ShadowP2CLib.cloudCodeSet(AC_CODE_SET);
        RfPages.tap(fail.findViewById(R.id.btn_match_fail_retry));
        FDPMatchEncodeActivity match = P2Pages.openStarted(FDPMatchEncodeActivity.class);
        TextView status = match.findViewById(R.id.fdp_match_status);
        Pages.waitUntil(() -> match.getString(R.string.notify_dev).equals(status.getText().toString()));
        assertEquals(AC_CODE_SET, ((RfWukongInfo) RfPages.slave(PASTER).rfdev.dev_priv_data).stat.ir_id);
        // the match's last step, then its minute of checking (the clock moves once each step is posted)
        Pages.idle(3000);
        assertFalse(match.isFinishing());
        Pages.idle(60_000);
        assertTrue(match.isFinishing());
        assertEquals(match.getString(R.string.match_success_title), ShadowToast.getTextOfLatestToast());
    }
}
