package com.galmevo.acoustoopticalarm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.acoustoopticalarm.dev.AcoustoopticAlarmSlave;
import com.galmevo.acoustoopticalarm.ui.AcoustoopticAlarmSettingFragment;
import com.galmevo.acoustoopticalarm.ui.AcoustoopticTabFragment;
import com.galmevo.acoustoopticalarm.ui.light.AcoustoopticLightTabFragment;
import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.view.custom.light.LightControlView;
import com.galmevo.view.custom.light.LightPanelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J11 for the gateway's sound and light alarm: list, panel alarm and mode, light, settings, history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AcoustoopticAlarmJobTest {
    /** The gateway's alarm in the simulated home (stubs/home.json). */
    private static final int ALARM_HANDLE = 0x02004A01;

    /** The alarm as the app has it now (rebuilt from each report of the SDK). */
    private static AcoustoopticAlarmSlave alarm() {
        return AcoustoopticAlarmSlave.getSlaveByHandle(ALARM_HANDLE);
    }

    /** Whether a view under view shows the text. */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void panelSoundsAlarmSwitchesLightAndSetsAlarm() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> alarm() != null && alarm().checkDataValid());
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Hall siren");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof AcoustoopticTabFragment);
        TextView center = (TextView) ctrl.findViewById(R.id.atal_ctrl_center_desc);
        assertEquals("Tap to sound the alarm", center.getText().toString());

        // Alarm mode: the centre sounds the alarm.
        ctrl.findViewById(R.id.atal_ctrl_center_state_container).performClick();
        Pages.waitUntil(() -> alarm().isAlarm());
        Pages.idle(3000);
        assertEquals("Alarming, tap to stop", center.getText().toString());

        // Light mode: the centre opens the light, whose power goes to the alarm's light.
        ctrl.findViewById(R.id.atal_ctrl_mode_light_container).performClick();
        Pages.waitUntil(() -> alarm().getMode() == 0);
        Pages.idle(3000);
        assertEquals("Tap to set the light", center.getText().toString());
        assertTrue(ctrl.findViewById(R.id.atal_ctrl_mode_light_icon).isSelected());
        ctrl.findViewById(R.id.atal_ctrl_center_state_container).performClick();
        SimpleActivity light = Pages.openStarted();
        Pages.idle(500);
        assertTrue(light.getRootFragment() instanceof AcoustoopticLightTabFragment);
        LightControlView panel = Pages.find(light.getWindow().getDecorView(), LightControlView.class);
        assertFalse(panel.isEnabled());
        panel.getTabItemView(LightControlView.CtrlTab.CENTER).performClick();
        Pages.waitUntil(() -> alarm().getLightStat().getPower());
        Pages.idle(3000);
        assertTrue(panel.isEnabled());
        // The colour panel's style button turns the panel to cold and warm light.
        light.getWindow().getDecorView().findViewWithTag(R.drawable.atal_light_ctrl_ic_switch_style).performClick();
        Pages.idle(500);
        assertTrue(panel.isCurrentIdx(LightPanelView.IDX_WARM));

        // Settings: alarm once is chosen and saved to the alarm.
        Pages.clickText(ctrl, "Settings");
        Pages.idle(500);
        Pages.clickText(ctrl, "Alarm settings");
        SimpleActivity setting = Pages.openStarted();
        Pages.idle(500);
        assertTrue(setting.getRootFragment() instanceof AcoustoopticAlarmSettingFragment);
        Pages.findClickable(setting.getWindow().getDecorView(), "Sound once").findViewById(R.id.atal_alarm_setting_select_container).performClick();
        Pages.idle(500);
        Pages.clickText(setting, "Save");
        Pages.waitUntil(() -> alarm().getAlarmConfig().mAlarmMode == 1);
        assertEquals(5, alarm().getAlarmConfig().mOnTime);
        assertTrue(setting.isFinishing());

        // History: the alarm's records are listed.
        Pages.clickText(ctrl, "History");
        Pages.idle(1000);
        assertTrue(shows(ctrl.getWindow().getDecorView(), "The alarm went off"));
    }
}
