/*
 * Drives the app from SDK start to the light sensor's panel and then its device information page,
 * checking the text shown at each step. The test waits until the SDK factory holds the sensor as a
 * LuminSensorSlave, opens the main page, and takes each newly started activity with
 * Pages.openStarted before clicking in it. Clicks must follow that order, since each page exists
 * only once the click before it has started it.
 */
package com.galmevo.luminsensor;

import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.luminsensor.dev.LuminSensorSlave;
import com.galmevo.luminsensor.ui.LuminControlFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 for the gateway's light sensor: list, panel with its reading, device information. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class LuminSensorJobTest {
    /** The gateway's light sensor in the simulated home (stubs/home.json). */
    private static final int LUMIN_HANDLE = 0x02006401;

    @Test
    public void panelShowsReadingAndOpensDeviceInfo() throws Exception {
        Pages.startSdk();
        // Nothing runs until the SDK has reported the sensor under its handle as a
        // LuminSensorSlave.
        Pages.waitUntil(() -> UiShareData.sApiFactory.getDev(LUMIN_HANDLE) instanceof LuminSensorSlave);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        // Two seconds of idle time let the list fill before its row is looked up by text.
        Pages.idle(2000);
        // findClickable returns null when no clickable view carries this text, which fails the
        // assertion.
        assertNotNull(Pages.findClickable(main.getWindow().getDecorView(), "Light level 6"));
        Pages.clickText(main, "Garden light sensor");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof LuminControlFragment);
        // The level and the lux value sit in two separate text views, and each is compared as
        // exact text.
        assertEquals("6", ((TextView) ctrl.findViewById(R.id.txt_g1_down2)).getText().toString());
        assertEquals("320 lux", ((TextView) ctrl.findViewById(R.id.txt_g1_down3)).getText().toString());

        // The bar's menu opens the device information.
        ctrl.getWindow().getDecorView().findViewWithTag(R.drawable.fmwk_ic_more).performClick();
        // The more button opens a popup window, and Robolectric's latest popup supplies the menu's
        // ListView as its content view.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Device information is taken to be the menu's last entry, at count minus one.
        int last = menu.getAdapter().getCount() - 1;
        // performItemClick needs a row view, so the adapter builds one for that position.
        menu.performItemClick(menu.getAdapter().getView(last, null, menu), last, last);
        SimpleActivity info = Pages.openStarted();
        // The info page fills in after it opens, so the check polls for the text instead of
        // asserting once.
        Pages.waitUntil(() -> Pages.findClickable(info.getWindow().getDecorView(), "1000 0001 0001") != null);
    }
}
