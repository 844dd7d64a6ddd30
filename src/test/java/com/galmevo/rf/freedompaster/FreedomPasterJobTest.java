package com.galmevo.rf.freedompaster;

import android.widget.GridView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.base.Pages;
import com.galmevo.rf.RfPages;
import com.ixnezo.clib.RfWukongInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

/** K11: the gateway's air-conditioner paster from P2's device list: its panel's power key. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class FreedomPasterJobTest {
    static final int PASTER = 33559055;

    private static boolean powered() {
        return ((RfWukongInfo) RfPages.slave(PASTER).rfdev.dev_priv_data).stat.isPowerOn();
    }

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
    }
}
