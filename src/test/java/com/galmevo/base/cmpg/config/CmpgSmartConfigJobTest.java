package com.galmevo.base.cmpg.config;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgScanQrCodeFragment;
import com.galmevo.base.cmpg.CmpgSmartConfigNextFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.ui.CmtyDevListJobTest;
import com.galmevo.mcbgw.data.ClibG4GwInfo;
import com.galmevo.mcbgw.dev.McbGw4GDev;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.smartconfig.way.MultiConfigImpl;
import com.galmevo.wukong.ui.match.WukongEditInfoFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import simhome.ShadowClib;

import java.time.Instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5: add device from the home tab's add menu, Wi-Fi smart config through
 * com.galmevo.wukit.smartconfig to the native SDK stand-in, whose home holds a device that waits for
 * the home's Wi-Fi (stubs/home.json: "HomeWiFi", "wifi-pass").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CmpgSmartConfigJobTest {
    /** Waits for the home's Wi-Fi; another one waits too, with a label to scan. */
    private static final int NEW_DEV = 0x01000002;
    private static final int LABELLED_DEV = 0x01000003;
    /** A plug that waits next, set up after the hub. */
    private static final int NEW_PLUG = 0x01001504;
    /** A 4G gateway on its own mobile link, added through the server. */
    private static final int GATEWAY_4G = 0x01001e06;

    /** The next test finds no page open and the simulated home as stubs/home.json gives it. */
    @After
    public void closePagesAndResetHome() {
        CmtyDevListJobTest.closeAllPages();
        ShadowClib.reset();
    }

    /** The shown view with the tag (a control bar button's is its drawable). */
    public static View shownWithTag(View root, Object tag) {
        if (tag.equals(root.getTag()) && root.isShown()) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shownWithTag(((ViewGroup) root).getChildAt(i), tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the home tab's add button, then the item of its menu: 0 "Add device", 1 "Scan". */
    private static SimpleActivity openAddMenuItem(SimpleActivity main, int item) {
        shownWithTag(main.getWindow().getDecorView(), R.drawable.bsvw_comm_add).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, item, 0);
        return item == 0 ? Pages.openStarted() : null;
    }

    /**
     * The phone is on the home Wi-Fi with location on; from the home tab's add menu, "Add device"
     * opens smart config, which starts with the password. The home tab is returned.
     */
    private static SimpleActivity startSmartConfig(String wifiPassword) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeWiFi");
        shadowOf(wifi).setConnectionInfo(info);

        SimpleActivity main = CmtyDevListJobTest.openHome();
        runSmartConfig(main, wifiPassword);
        return main;
    }

    private static void runSmartConfig(SimpleActivity main, String wifiPassword) {
        SimpleActivity config = openAddMenuItem(main, 0);
        ((EditText) config.findViewById(R.id.sc_et_wifi_pwd)).setText(wifiPassword);
        config.findViewById(R.id.sc_btn_start).performClick();
    }

    /**
     * The page that the app starts next, waited for until its clock has run the given seconds and
     * the wait's time is up. Real time passes too: the kit sends events that it held back as
     * repeats on a real-time timer.
     */
    private static Intent nextPage(int seconds) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Instant end = Pages.deadline();
        for (int i = 0; shadowOf(app).peekNextStartedActivity() == null && (i < seconds || Pages.before(end)); i++) {
            Pages.idle(1000);
            Thread.sleep(200);
        }
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void smartConfigAddsTheDeviceThatTheHomeReports() throws InterruptedException {
        SimpleActivity main = startSmartConfig("wifi-pass");
        Intent next = nextPage(60);
        assertNotNull(next);
        // the device's own next page: a wukong device asks for its details
        assertEquals(WukongEditInfoFragment.class.getName(), next.getStringExtra("ba.k.fn"));
        assertNotNull(UiShareData.sApiFactory.getDev(NEW_DEV));
        // the naming page takes a name within the device's limit (32 bytes) and the home keeps it
        SimpleActivity naming = Robolectric.buildActivity(SimpleActivity.class, next).setup().get();
        ((EditText) naming.findViewById(R.id.bsvw_et_name)).setText("Nursery hub");
        naming.findViewById(R.id.bsvw_btn_ok).performClick();
        Pages.waitUntil(() -> "Nursery hub".equals(UiShareData.sApiFactory.getDev(NEW_DEV).getNickName()));

        // the plug, set up next, goes to the common naming page: a name over 32 bytes is refused
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        runSmartConfig(main, "wifi-pass");
        next = nextPage(60);
        assertEquals(CmpgSmartConfigNextFragment.class.getName(), next.getStringExtra("ba.k.fn"));
        SimpleActivity plugNaming = Robolectric.buildActivity(SimpleActivity.class, next).setup().get();
        ((EditText) plugNaming.findViewById(R.id.bsvw_et_name)).setText("A plug name of more than 32 bytes");
        plugNaming.findViewById(R.id.bsvw_btn_ok).performClick();
        assertEquals(ThemeManager.getString(R.string.bsvw_nickname_toolong), ShadowToast.getTextOfLatestToast());
        ((EditText) plugNaming.findViewById(R.id.bsvw_et_name)).setText("Nursery plug");
        // (the wait dialog's animation asks for frames without end: frames only as the clock goes on)
        ShadowChoreographer.setPaused(true);
        plugNaming.findViewById(R.id.bsvw_btn_ok).performClick();
        Pages.waitUntil(() -> "Nursery plug".equals(UiShareData.sApiFactory.getDev(NEW_PLUG).getNickName()));
    }

    /**
     * With a wrong password no device joins; after the Wi-Fi phase the hotspot phase cannot open.
     * The failure page (on SDK 26 and up, its style without a retry) shows its icon, title and
     * hint, and its Exit button closes it.
     */
    @Test
    public void failedSmartConfigReportsFailure() throws InterruptedException {
        startSmartConfig("wrong-pass");
        Intent next = nextPage(MultiConfigImpl.DEF_TOTAL_TIME + 10);
        assertNotNull(next);
        assertEquals(CmpgSmartConfigFailedFragment.class.getName(), next.getStringExtra("ba.k.fn"));
        SimpleActivity failed = Robolectric.buildActivity(SimpleActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, failed.findViewById(R.id.iv_icon).getVisibility());
        assertEquals(ThemeManager.getString(R.string.bsvw_smart_config_no_search_dev),
                ((TextView) failed.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(ThemeManager.getString(R.string.bsvw_smart_config_remind_content),
                ((TextView) failed.findViewById(R.id.tv_desc)).getText().toString());
        Pages.clickText(failed, ThemeManager.getString(R.string.bsvw_comm_exit));
        assertTrue(failed.isFinishing());
    }

    /** The 4G gateway's network info as the kit reads it from the gateway again. */
    private static ClibG4GwInfo gateway4G() {
        ShareData.sDataManager.updateDevInfo(GATEWAY_4G);
        return ((McbGw4GDev) UiShareData.sApiFactory.getDev(GATEWAY_4G)).getG4Info();
    }

    /**
     * A 4G gateway's scanned serial goes to the server, which adds the gateway to the family's list.
     * Its network tab switches its 4G off and puts Wi-Fi first; its Wi-Fi page joins the home's Wi-Fi.
     */
    @Test
    public void scannedGatewaySerialJoinsThroughTheServer() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SimpleActivity main = CmtyDevListJobTest.openHome();
        openAddMenuItem(main, 1);
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("RESULT", "100000003006"));
        Pages.waitUntil(() -> UiShareData.sApiFactory.getDev(GATEWAY_4G) != null);
        assertEquals("Cottage 4G gateway", UiShareData.sApiFactory.getDev(GATEWAY_4G).getNickName());

        // the family's three gateways now share one row of the list
        Pages.clickText(main, "SDL gateway");
        SimpleActivity gateways = Pages.openStarted();
        Pages.clickText(gateways, "Cottage 4G gateway");
        SimpleActivity gateway = Pages.openStarted();
        Pages.clickText(gateway, "Network");
        gateway.findViewById(R.id.chb_rate_check).performClick();
        gateway.findViewById(R.id.ll_item_priority).performClick();
        Pages.idle(100);
        Pages.findClickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Wi-Fi first").performClick();
        Pages.waitUntil(() -> !gateway4G().isSwitch4g() && gateway4G().getNetPriority() == ClibG4GwInfo.PRIORITY_WIFI);

        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(java.util.Collections.singletonList(
                ShadowScanResult.newInstance("HomeWiFi", "02:00:00:00:00:01", "[WPA2-PSK]", -50, 2412)));
        gateway.findViewById(R.id.ll_item_wifi).performClick();
        Pages.clickText(Pages.openStarted(), "HomeWiFi");
        SimpleActivity password = Pages.openStarted();
        ((ClearableLinedEditText) password.findViewById(R.id.clearable_edittext_edt_input)).setInputText("wifi-pass");
        password.findViewById(R.id.btn_ssid_next).performClick();
        Pages.waitUntil(() -> gateway4G().getLinkState(ClibG4GwInfo.TYPE_WIFI_STATE) == ClibG4GwInfo.LINK_STATE_CONNECTED);
    }

    /** The scanner hands the device's label back to the home tab, which adds the device. */
    @Test
    public void scannedLabelAddsTheDevice() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SimpleActivity main = CmtyDevListJobTest.openHome();
        openAddMenuItem(main, 1);
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CmpgScanQrCodeFragment.class.getName(), scan.getStringExtra("ba.k.fn"));
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("RESULT", "\"v\":\"1\",\"1E\":\"sim-label-3\",\"1R\":\"sim-label-3\""));
        SimpleActivity tips = Pages.openStarted();
        TextView title = tips.findViewById(R.id.tv_scan_invite_result_title);
        for (Instant end = Pages.deadline(); Pages.before(end)
                && !title.getText().toString().equals(ThemeManager.getString(R.string.zxing_qr_scan_success)); ) {
            Pages.idle(200);
            Thread.sleep(10);
        }
        assertEquals(ThemeManager.getString(R.string.zxing_qr_scan_success), title.getText().toString());
        assertNotNull(UiShareData.sApiFactory.getDev(LABELLED_DEV));
    }
}
