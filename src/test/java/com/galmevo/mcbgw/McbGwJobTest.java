package com.galmevo.mcbgw;

import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.ui.McbGwTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J11 for the gateway: list, panel, and its linkage alarm setting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class McbGwJobTest {
    /** The gateway of the simulated home (stubs/home.json). */
    private static final int GW_HANDLE = 0x01001E01;

    private static McbGwDev gateway() {
        Object dev = UiShareData.sApiFactory.getDev(GW_HANDLE);
        return dev instanceof McbGwDev && ((McbGwDev) dev).getMcbGwData() != null ? (McbGwDev) dev : null;
    }

    @Test
    public void settingsSwitchLinkageAlarm() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> gateway() != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Gateway");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof McbGwTabFragment);

        Pages.clickText(ctrl, "Settings");
        Pages.idle(500);
        assertFalse(gateway().getMcbGwData().isUnionOnOff());
        View row = Pages.findClickable(ctrl.getWindow().getDecorView(), "Linkage alarm");
        Pages.find(row, CheckBox.class).performClick();
        Pages.waitUntil(() -> gateway().getMcbGwData().isUnionOnOff());
        Pages.idle(3000);
        row = Pages.findClickable(ctrl.getWindow().getDecorView(), "Linkage alarm");
        assertTrue(Pages.find(row, CheckBox.class).isChecked());
    }
}
