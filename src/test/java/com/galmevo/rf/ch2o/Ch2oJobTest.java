package com.galmevo.rf.ch2o;

import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** K11: the gateway's formaldehyde sensor from P2's device list: a reading taken at once. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class Ch2oJobTest {
    static final int CH2O = 33559045;

    @Test
    public void refreshTakesReading() throws InterruptedException {
        Ch2oTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), CH2O, Ch2oTabActivity.class);
        Ch2oControlActivity panel = P2Pages.openTab(tab, 0, Ch2oControlActivity.class);
        TextView density = panel.findViewById(R.id.hcho_tv_hcho_density);
        Pages.waitUntil(() -> "0.06".equals(density.getText().toString()));

        // the refresh button has the sensor measure the room's air (0.12 mg/m³) now
        panel.findViewById(R.id.hcho_btn_refresh).performClick();
        Pages.waitUntil(() -> "0.12".equals(density.getText().toString()));
    }
}
