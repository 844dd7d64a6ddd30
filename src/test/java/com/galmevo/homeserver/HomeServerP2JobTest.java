package com.galmevo.homeserver;

import android.view.View;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.ixnezo.clib.CLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * K12, P2's page of the home server (sub type 146) from P2's device list: its disks and ports as
 * the library reports them, and its reboot from the page's menu.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class HomeServerP2JobTest {
    /** The home server of the simulated home (stubs/home.json, p2): two disks, two ports, up a day. */
    static final int SERVER = 16781830;

    @Test
    public void disksPortsAndReboot() throws InterruptedException {
        P2Pages.clickDev(P2Pages.openDevList(), SERVER);
        HomeServerActivity page = P2Pages.openStarted(HomeServerActivity.class);
        Pages.waitUntil(() -> P2Pages.texts(page).containsAll(Arrays.asList("WAN", "192.168.1.2", "2.00 KB/s", "WX11A5", "Z4Z2B7")));
        P2Pages.printScreen("Home server", page);

        // the menu's reboot, confirmed: the server restarts
        page.findViewById(R.id.img_custom_title_btn2).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 600, 600);
        Pages.findClickable(menu, page.getString(R.string.dev_reroot)).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Pages.findClickable(dialog, page.getString(R.string.slave_reboot_reboot)).performClick();
        assertEquals(page.getString(R.string.sys_dev_reroot_ok), ShadowToast.getTextOfLatestToast());
        Pages.waitUntil(() -> CLib.clLookupSlaveStatInfo(SERVER).uptime == 0);
        assertTrue(!page.isFinishing());
    }
}
