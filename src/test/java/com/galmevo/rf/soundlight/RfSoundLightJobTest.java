/*
 * Drives the sound-and-light alarm's tabs under Robolectric: the control panel (0), the records
 * (1) and the smart settings (2). Each test acts through the pages and then waits on the library's
 * RfYlLightInfo for the slave, often followed by the view. In light mode, the panel's centre opens
 * the lamp's own tabs, which one test uses to switch the lamp off.
 */
package com.galmevo.rf.soundlight;

import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.galmevo.rf.RfPages;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfYlLightInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** K10: the gateway's sound-and-light alarm from P2's device list: its sound mode, its alarm sounding and recorded, and how long it sounds. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class RfSoundLightJobTest {

    /**
     * Reads the library's data for the slave on every call, so waits that poll it see each update.
     */
    static RfYlLightInfo alarm() {
        return (RfYlLightInfo) RfPages.slave(RfPages.SOUND_LIGHT).rfdev.dev_priv_data;
    }

    @Test
    public void soundModeAlarmOn() throws InterruptedException {
        SoundLightTab tab = P2Pages.openSlave(P2Pages.openDevList(), RfPages.SOUND_LIGHT, SoundLightTab.class);
        SoundLightControlActivity panel = P2Pages.openTab(tab, 0, SoundLightControlActivity.class);
        TextView centre = panel.findViewById(R.id.rf_soundlight_ctrl_center_desp);
        // The panel starts in light mode, which decides what a tap on the centre image does below.
        assertEquals(panel.getString(R.string.rf_soundlight_ctrl_light), centre.getText().toString());

        panel.findViewById(R.id.rf_soundlight_ctrl_model_sound_img).performClick();
        // Tapping the sound image must set mode to 1 before the centre is tapped, so that the tap
        // sounds the alarm instead of opening the lamp pages.
        Pages.waitUntil(() -> alarm().mode == 1);
        panel.findViewById(R.id.rf_soundlight_ctrl_center_img).performClick();
        Pages.waitUntil(() -> alarm().is_alarm && panel.getString(R.string.rf_soundlight_ctrl_sound_alarm).equals(centre.getText().toString()));
        P2Pages.printScreen("RF sound and light alarm", panel);

        // its records: the alarm, sounded by hand (once the app knows of the record)
        Pages.waitUntil(() -> RfPages.known(RfPages.SOUND_LIGHT).rfdev.chi != null && RfPages.known(RfPages.SOUND_LIGHT).rfdev.chi.index_current == 1);
        // The records tab opens only after the wait above sees the record index reach 1, so the
        // page loads with the record present.
        SoundLightHistoryActivity records = P2Pages.openTab(tab, 1, SoundLightHistoryActivity.class);
        // The expected row is the first trigger label, a space, then the alarm-on text.
        String sounded = records.getResources().getStringArray(R.array.rf_soundlight_his_trigger)[0] + " "
                + records.getString(R.string.rf_soundlight_his_alarm_on);
        Pages.waitUntil(() -> P2Pages.texts(records).contains(sounded));
    }

    @Test
    public void alarmSetToSoundOnce() throws InterruptedException {
        SoundLightTab tab = P2Pages.openSlave(P2Pages.openDevList(), RfPages.SOUND_LIGHT, SoundLightTab.class);
        com.galmevo.airplug.smartsettings.SoundlightSmartSettingsActivity settings =
                P2Pages.openTab(tab, 2, com.galmevo.airplug.smartsettings.SoundlightSmartSettingsActivity.class);
        P2Pages.click(settings, settings.getString(R.string.rf_soundlight_alarm_setting));
        SoundLightSettingsActivity alarm = P2Pages.openStarted(SoundLightSettingsActivity.class);
        // Choosing "once" here is not yet saved when the injected report arrives.
        alarm.findViewById(R.id.rf_soundlight_set_once_img_ll).performClick();
        // the light reports its state meanwhile (3, on line): the choice not yet saved stays
        Object light = RfPages.known(RfPages.SOUND_LIGHT);
        CLib.pumpEvent(3, RfPages.SOUND_LIGHT, 0);
        // The wait ends when RfPages.known returns a new object, which proves the report replaced
        // the known entry; the idle then lets the page handle it before saving.
        Pages.waitUntil(() -> RfPages.known(RfPages.SOUND_LIGHT) != light);
        Pages.idle(500);
        P2Pages.click(alarm, alarm.getString(R.string.common_save));
        // After saving, the library must show alarm_mode 1 and a positive on_time.
        Pages.waitUntil(() -> alarm().alarm_mode == 1 && alarm().on_time > 0);
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void lampPowerOff() throws InterruptedException {
        SoundLightTab tab = P2Pages.openSlave(P2Pages.openDevList(), RfPages.SOUND_LIGHT, SoundLightTab.class);
        SoundLightControlActivity control = P2Pages.openTab(tab, 0, SoundLightControlActivity.class);
        // in light mode the centre opens the lamp's pages
        control.findViewById(R.id.rf_soundlight_ctrl_center_img).performClick();
        // Tapping the centre in light mode starts LampTab, whose tab 0 is the lamp's panel page.
        LampPanelActivity page = P2Pages.openTab(P2Pages.openStarted(LampTab.class), 0, LampPanelActivity.class);
        LampPanelView panel = Pages.find(page.getWindow().getDecorView(), LampPanelView.class);
        // The lamp starts on, so the tap below has a change to make.
        Pages.waitUntil(panel::getOnoffStatus);

        // the power key in the panel's middle
        RfPages.tapAt(panel, (Float) ReflectionHelpers.callInstanceMethod(com.galmevo.rf.light.RFLightPanelView.class, panel, "getCx"),
                (Float) ReflectionHelpers.callInstanceMethod(com.galmevo.rf.light.RFLightPanelView.class, panel, "getCy"));
        // The lamp's power is confirmed off in the library first, and only then in the panel's
        // on/off state.
        Pages.waitUntil(() -> !alarm().lamp_stat.power);
        Pages.waitUntil(() -> !panel.getOnoffStatus());
        P2Pages.printScreen("RF sound-light's lamp", page);
    }
}
