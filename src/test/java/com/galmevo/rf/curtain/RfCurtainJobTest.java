package com.galmevo.rf.curtain;

import android.widget.SeekBar;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.CurtainSmartSettingsActivity;
import com.galmevo.base.Pages;
import com.galmevo.rf.RfPages;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainCtrl2In1Activity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTabActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTimerEditActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTimerListActivity;
import com.ixnezo.clib.ZhMotorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** K10: the gateway's curtain motor from P2's device list: closed from its panel; a timer added; the way it opens set. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class RfCurtainJobTest {

    static ZhMotorInfo motor() {
        return (ZhMotorInfo) RfPages.slave(RfPages.CURTAIN).rfdev.dev_priv_data;
    }

    @Test
    public void curtainClosedAndTimerAdded() throws InterruptedException {
        ZhCurtainTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), RfPages.CURTAIN, ZhCurtainTabActivity.class);
        ZhCurtainCtrl2In1Activity panel = P2Pages.openTab(tab, 0, ZhCurtainCtrl2In1Activity.class);
        SeekBar position = panel.findViewById(R.id.sb_curtain_ctrl_seek_bar);
        assertEquals(30, position.getProgress());

        panel.findViewById(R.id.curtain_ctrl_close).performClick();
        Pages.waitUntil(() -> motor().percent == 0);
        Pages.waitUntil(() -> position.getProgress() == 0);
        P2Pages.printScreen("RF curtain", panel);

        // a timer, as the editor proposes it
        ZhCurtainTimerListActivity timers = P2Pages.openTab(tab, 1, ZhCurtainTimerListActivity.class);
        timers.findViewById(R.id.rl_timer_empty_style_onoff).performClick();
        ZhCurtainTimerEditActivity edit = P2Pages.openStarted(ZhCurtainTimerEditActivity.class);
        P2Pages.click(edit, edit.getString(R.string.common_save));
        Pages.waitUntil(() -> RfPages.slave(RfPages.CURTAIN).comm_timer.getTimerList().size() == 1);
        assertTrue(edit.isFinishing());
        // the list shows it once the app knows of it
        Pages.waitUntil(() -> RfPages.known(RfPages.CURTAIN).comm_timer.timer.length == 1);
        P2Pages.returnTo(timers);
        android.widget.ListView rows = timers.findViewById(R.id.swipe_list);
        Pages.waitUntil(() -> rows.getVisibility() == android.view.View.VISIBLE && rows.getAdapter().getCount() == 1);
    }

    /** The bedroom curtain bound to the study's as a pair, its lower limit cleared, its motor turned the other way. */
    @Test
    public void curtainsPairedReversedAndLimitCleared() throws InterruptedException {
        int study = 33571588;
        ZhCurtainTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), RfPages.CURTAIN, ZhCurtainTabActivity.class);
        CurtainSmartSettingsActivity settings = P2Pages.openTab(tab, 2, CurtainSmartSettingsActivity.class);
        P2Pages.click(settings, settings.getString(R.string.pop_menu_bind_curtain));
        com.galmevo.rf.curtain.zhihuang.ZhCurtainBindDevActivity bind = P2Pages.openStarted(com.galmevo.rf.curtain.zhihuang.ZhCurtainBindDevActivity.class);
        RfPages.clickRow(bind, "Study curtain");
        P2Pages.click(bind, bind.getString(R.string.common_complete));
        Pages.waitUntil(() -> motor().magic != 0 && motor().magic == ((ZhMotorInfo) RfPages.slave(study).rfdev.dev_priv_data).magic);
        assertTrue(bind.isFinishing());

        // the trip limits (a moment after the bind's click): the lower one cleared; the page lays itself out
        // again on each frame, and frames come at the display's rate
        Pages.idle(1000);
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        P2Pages.click(settings, settings.getString(R.string.curtain_dev_setting_trip_limit));
        com.galmevo.rf.curtain.zhihuang.ZhCurtainTripLimitActivity limits = P2Pages.openStarted(com.galmevo.rf.curtain.zhihuang.ZhCurtainTripLimitActivity.class);
        limits.findViewById(R.id.rl_curtain_set_lower_limit).performClick();
        limits.findViewById(R.id.btn_curtain_trip_limit_save).performClick();
        P2Pages.clickInDialog(limits.getString(R.string.common_ok));
        Pages.waitUntil(() -> !motor().limit_low_set && motor().limit_high_set);

        // its motor turned the other way
        RfPages.row(settings, settings.getString(R.string.curtain_dir_reverse)).findViewById(R.id.chb_item_selected).performClick();
        Pages.waitUntil(() -> motor().isDirReverse());
    }

    @Test
    public void curtainOpensUpAndDown() throws InterruptedException {
        ZhCurtainTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), RfPages.CURTAIN, ZhCurtainTabActivity.class);
        CurtainSmartSettingsActivity settings = P2Pages.openTab(tab, 2, CurtainSmartSettingsActivity.class);
        assertEquals(0, motor().type);
        // the way it opens: its choices unfold under it
        P2Pages.click(settings, settings.getString(R.string.curtain_type_open));
        P2Pages.click(settings, settings.getString(R.string.curtain_type_updown));
        Pages.waitUntil(() -> motor().type == 1);
        // folded again, the row names the new way only
        java.util.List<String> shown = P2Pages.printScreen("RF curtain settings", settings);
        assertTrue(shown.contains(settings.getString(R.string.curtain_type_updown)));
        assertFalse(shown.contains(settings.getString(R.string.curtain_type_leftright)));
    }
}
