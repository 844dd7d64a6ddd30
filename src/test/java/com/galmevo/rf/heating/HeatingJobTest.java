/*
 * Robolectric tests drive the radiator valve's pages, opened from P2's device list, with clicks
 * and wheel taps, then poll the valve's simulated state until it shows the change. Each test opens
 * the valve's tab activity with openSlave, then picks a tab by index: 0 for the control panel, 1
 * for the smart settings. valve() and the other checks read the slave's private data afresh on
 * each poll, so every wait sees the latest state the simulated home reports. Short Pages.idle
 * calls let the views catch up after the state has changed and before their text is compared.
 */
package com.galmevo.rf.heating;

import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.galmevo.linkage.speech.SpeechCtrlDataHelper;
import com.galmevo.rf.RfPages;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.devtype.ShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** K11: the gateway's radiator valve from P2's device list: its power button and its mode, its child lock. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class HeatingJobTest {
    /**
     * The valve's handle, used both to open its row in the device list and to look up its slave
     * through RfPages.slave.
     */
    static final int VALVE = 33559053;

    /**
     * Casts dev_priv_data on every call instead of keeping a reference, so each poll reads current
     * state; the cast throws ClassCastException if the slave holds some other data type.
     */
    private static HeatingValveStat valve() {
        return ((HeatingValue) RfPages.slave(VALVE).rfdev.dev_priv_data).stat;
    }

    @Test
    public void powerDownThenAutoMode() throws InterruptedException {
        HeatingValveTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), VALVE, HeatingValveTabActivity.class);
        HeatingValveControlActivity panel = P2Pages.openTab(tab, 0, HeatingValveControlActivity.class);
        TextView setTemp = panel.findViewById(R.id.tv_set_temp);
        TextView mode = panel.findViewById(R.id.tv_dev_time);
        // Waits until the panel shows manual mode, so the checks below start from that known mode.
        Pages.waitUntil(() -> panel.getString(R.string.heating_manual).equals(mode.getText().toString()));

        // speech's "turn the radiator on" (ControllerSet's setDevsOpen) is refused: it does not turn the valve down
        DevInfo dev = SpeechCtrlDataHelper.getAllHeatingValueDevs().get(0);
        assertFalse(ShareData.getDevTypeCallback().getDevTypeClass(dev).setDevOpen(dev, true));
        // The idle gives any command the refused call might still have sent time to land before
        // manual_temp is checked.
        Pages.idle(500);
        // 220 is the value manual_temp still holds, which is what proves the speech call changed
        // nothing.
        assertEquals(220, valve().manual_temp);

        // the power button turns the valve down to its lowest
        panel.findViewById(R.id.imv_heating_onoff).performClick();
        Pages.waitUntil(() -> valve().manual_temp == 45);
        // The state has already changed at this point; the idle lets the panel redraw its
        // temperature text before the assertion.
        Pages.idle(1000);
        assertEquals(panel.getString(R.string.heating_temp_min), setTemp.getText().toString());

        // the title's mode button switches it to its timed (auto) mode
        panel.findViewById(R.id.img_custom_title_btn2).performClick();
        Pages.waitUntil(() -> valve().mode);
        Pages.idle(1000);
        assertEquals(panel.getString(R.string.heating_auto_mode), mode.getText().toString());

        // Monday's periods: its first comfort period ends an hour later (06:00 to 07:00), then sent
        Pages.idle(500);
        // Index 0 of week_array is the day row that the comment above treats as Monday.
        P2Pages.click(panel, panel.getResources().getStringArray(R.array.week_array)[0]);
        P2Pages.clickInDialog(panel.getString(R.string.period_settings));
        HeatingAutoSettingActivity day = P2Pages.openStarted(HeatingAutoSettingActivity.class);
        P2Pages.click(day, day.getString(R.string.heating_group1) + day.getString(R.string.heating_hot_temp));
        Pages.tapWheelRowBelow(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel1));
        P2Pages.clickInDialog(day.getString(R.string.common_ok));
        P2Pages.click(day, day.getString(R.string.common_ok));
        // hh1 of day_period[0] is the hour that the test expects to be 7 once the edit has been
        // sent.
        Pages.waitUntil(() -> ((HeatingValue) RfPages.slave(VALVE).rfdev.dev_priv_data).day_period[0].hh1 == 7);
    }

    @Test
    public void countdownToOff() throws InterruptedException {
        HeatingValveTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), VALVE, HeatingValveTabActivity.class);
        HeatingValveControlActivity panel = P2Pages.openTab(tab, 0, HeatingValveControlActivity.class);
        // the timer button, while the valve is on: it turns off once the countdown has run
        RfPages.tap(panel.findViewById(R.id.imv_set_timer));
        // Both conditions must hold, so the test goes on only once the countdown is enabled and
        // its remaining time has arrived.
        Pages.waitUntil(() -> RfPages.slave(VALVE).shortcuts_onoff.enable && RfPages.slave(VALVE).shortcuts_onoff.remain_time > 0);
        Pages.idle(1000);
        assertEquals(android.view.View.VISIBLE, panel.findViewById(R.id.ll_shortcut_timer).getVisibility());
        // a second tap while it runs adds another half hour to what is left
        RfPages.tap(panel.findViewById(R.id.imv_set_timer));
        // With r seconds left before the second tap, adding 1800 gives r + 1800, which is above
        // 1800 only if r > 0; so the check proves the time was added to what was left and not
        // reset to a half hour.
        Pages.waitUntil(() -> RfPages.slave(VALVE).shortcuts_onoff.remain_time > 1800);
    }

    @Test
    public void deviceTimeFromSettings() throws InterruptedException {
        HeatingValveTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), VALVE, HeatingValveTabActivity.class);
        com.galmevo.airplug.smartsettings.HeatingValveSmartSettingsActivity settings = P2Pages.openTab(tab, 1,
                com.galmevo.airplug.smartsettings.HeatingValveSmartSettingsActivity.class);
        P2Pages.click(settings, settings.getString(R.string.heating_dev_time));
        HeatingSetTimeActivity time = P2Pages.openStarted(HeatingSetTimeActivity.class);
        // its clock's hour one up the wheel (08:00 to 09:00), then sent
        P2Pages.click(time, time.getString(R.string.heating_time));
        Pages.tapWheelRowBelow(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel1));
        P2Pages.clickInDialog(time.getString(R.string.common_ok));
        P2Pages.click(time, time.getString(R.string.common_ok));
        // The wait ends only when the valve's own hour reads 9, so the sent time is checked on the
        // device, not on the page.
        Pages.waitUntil(() -> valve().hour == 9);
    }

    @Test
    public void childLockFromSettings() throws InterruptedException {
        HeatingValveTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), VALVE, HeatingValveTabActivity.class);
        com.galmevo.airplug.smartsettings.HeatingValveSmartSettingsActivity settings = P2Pages.openTab(tab, 1,
                com.galmevo.airplug.smartsettings.HeatingValveSmartSettingsActivity.class);
        String childLock = settings.getString(R.string.childlock_title);
        // Waits for the box to show unchecked first, so the click below is known to switch the
        // lock on; the row is looked up again on each poll rather than held.
        Pages.waitUntil(() -> !RfPages.row(settings, childLock).<android.widget.CheckBox>findViewById(R.id.chb_item_selected).isChecked());

        RfPages.row(settings, childLock).findViewById(R.id.chb_item_selected).performClick();
        Pages.waitUntil(() -> valve().child_proof);
        Pages.idle(1000);
        // The box must turn checked after the state change, which shows the settings page redraws
        // from the valve's reported child_proof.
        Pages.waitUntil(() -> RfPages.row(settings, childLock).<android.widget.CheckBox>findViewById(R.id.chb_item_selected).isChecked());
    }
}
