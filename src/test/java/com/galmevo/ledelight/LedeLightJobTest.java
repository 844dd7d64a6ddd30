package com.galmevo.ledelight;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.ledelight.dev.LedeLightDev;
import com.galmevo.ledelight.ui.LedeLightChoseColorFragment;
import com.galmevo.ledelight.ui.LedeLightTabFragment;
import com.galmevo.view.custom.CustomLightPanelView;
import com.galmevo.view.custom.CustomWcLightPanelView;
import com.galmevo.view.widget.TabLayout;
import com.galmevo.wukit.ShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J11 for the LED lights of the simulated home (stubs/home.json): the LED light (ext type 1) and
 * the magic light (ext type 2), from the device list through their panels to the light and back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class LedeLightJobTest {
    private static final int LIGHT_HANDLE = 0x01001A01;
    private static final int MAGIC_HANDLE = 0x01001A02;

    @Test
    public void panelsControlTheLights() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> light(LIGHT_HANDLE) != null && light(MAGIC_HANDLE) != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);

        SimpleActivity ctrl = openFromList(main, "Bedroom light");
        CustomLightPanelView panel = find(ctrl.getWindow().getDecorView(), CustomLightPanelView.class, null);
        assertFalse(panel.getOnoffStatus());
        // its brightness ring is laid out within the panel
        View ring = find(panel, android.widget.AbsoluteLayout.class, null);
        assertTrue(ring != null && ring.getWidth() > 0);
        panel.getPanelClickListener().onClickPower(panel, CustomLightPanelView.POWER_STATUS_ON);
        // a second tap within 300 ms is dropped, so the light stays switched on
        panel.getPanelClickListener().onClickPower(panel, CustomLightPanelView.POWER_STATUS_OFF);
        Pages.waitUntil(() -> panel.getOnoffStatus() && light(LIGHT_HANDLE).getLedeLight().isPowerOn());
        // the custom mode: the light takes it (action 1)
        panel.getPanelClickListener().onClickSwitchPanel(panel, 3);
        Pages.waitUntil(() -> light(LIGHT_HANDLE).getLedeLight().getStat().getAction() == 1);

        clickTab(ctrl, "Scene");
        Pages.clickText(ctrl, "Reading");
        Pages.waitUntil(() -> light(LIGHT_HANDLE).getLedeLight().getStat().getModeId() == 6
                && text(ctrl, "Reading").isSelected());

        clickTab(ctrl, "Timers");
        Pages.waitUntil(() -> find(ctrl.getWindow().getDecorView(), TextView.class, "19:00") != null);
        // the timer's colour row opens the LED light's own colour page
        Pages.clickText(ctrl, "19:00");
        Pages.clickText(Pages.openStarted(), "Colour and brightness");
        assertTrue(Pages.openStarted().getRootFragment() instanceof LedeLightChoseColorFragment);

        clickTab(ctrl, "Settings");
        Pages.idle(2500);
        assertNotNull(text(ctrl, "8 seconds"));
        View recoverPower = (View) text(ctrl, "Restore state after power cut").getParent().getParent();
        find(recoverPower, CheckBox.class, null).performClick();
        Pages.waitUntil(() -> light(LIGHT_HANDLE).getLedeLight().getOnStat().isEnable());
        // the cloud offers the light a newer firmware: the update runs to its end and the row shows it
        Pages.clickText(ctrl, "Check for updates");
        Pages.waitUntil(() -> text(ctrl, "1.1.0") != null);
        // Change Wi-Fi (the phone on the home's Wi-Fi): the light takes it with the password typed
        WifiInfo phoneWifi = ShadowWifiInfo.newInstance();
        shadowOf(phoneWifi).setSSID("HomeWiFi");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(phoneWifi);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Pages.clickText(ctrl, "Change Wi-Fi");
        SimpleActivity reset = Pages.openStarted();
        ((EditText) reset.findViewById(R.id.edt_light_pwd)).setText("wifi-pass");
        reset.findViewById(R.id.btn_light_change).performClick();
        // the light keeps the network (read back as its device info shows it); the page tells and closes
        Pages.waitUntil(() -> reset.isFinishing() && "Control succeeded".equals(ShadowToast.getTextOfLatestToast()) && ShareData.sDataManager.updateDevStatInfo(LIGHT_HANDLE) == 0
                && light(LIGHT_HANDLE).getStateInfo().getNetworkState() != null
                && "HomeWiFi".equals(light(LIGHT_HANDLE).getStateInfo().getNetworkState().getApSsid()));
        // Restore factory settings: the reopened tab shows a new light's settings
        Pages.clickText(ctrl, "Restore factory settings");
        Pages.findClickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        clickTab(ctrl, "Timers");
        clickTab(ctrl, "Settings");
        Pages.waitUntil(() -> text(ctrl, "8 seconds") == null && text(ctrl, "Off") != null && !find((View) text(ctrl,
                "Restore state after power cut").getParent().getParent(), CheckBox.class, null).isChecked());

        // the magic light's panel sends power through the L5 call
        SimpleActivity magic = openFromList(main, "Study magic light");
        CustomWcLightPanelView wcPanel = find(magic.getWindow().getDecorView(), CustomWcLightPanelView.class, null);
        assertTrue(wcPanel.getOnoffStatus());
        wcPanel.getPanelClickListener().onClickPower(wcPanel, 0);
        Pages.waitUntil(() -> !light(MAGIC_HANDLE).getLedeLight().isPowerOn());
        // its controller's firmware is offered: the update runs to its end, and the row shows the version again
        clickTab(magic, "Settings");
        Pages.idle(2500);
        Pages.clickText(magic, "Check for updates");
        Pages.waitUntil(() -> text(magic, "1.0.8") != null
                && "2.1.0".equals(light(MAGIC_HANDLE).getStateInfo().getUpgrade().mStmCurVersion));
    }

    /** Opens the light's panel from its row in the device list of the main page. */
    private static SimpleActivity openFromList(SimpleActivity main, String name) {
        Pages.clickText(main, name);
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof LedeLightTabFragment);
        return ctrl;
    }

    private static void clickTab(SimpleActivity page, String name) {
        Pages.findClickable(find(page.getWindow().getDecorView(), TabLayout.class, null), name).performClick();
        Pages.idle(500);
    }

    /** The light as the kit holds it now, or null while its state is not read. */
    private static LedeLightDev light(int handle) {
        Object dev = UiShareData.sApiFactory.getDev(handle);
        return dev instanceof LedeLightDev && ((LedeLightDev) dev).getLedeLight() != null ? (LedeLightDev) dev : null;
    }

    private static TextView text(SimpleActivity page, String text) {
        return find(page.getWindow().getDecorView(), TextView.class, text);
    }

    /** The first view of the type (showing the text, if one is given), or null. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
