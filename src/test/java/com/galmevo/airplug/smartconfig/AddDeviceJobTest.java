package com.galmevo.airplug.smartconfig;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartconfig.ui.ApConfigActivity;
import com.galmevo.airplug.smartconfig.ui.SmartConfigActivity;
import com.galmevo.airplug.smartconfig.ui.SmartConfigErrActivity;
import com.galmevo.airplug.smartconfig.ui.SmartConfigTryCharsetActivity;
import com.galmevo.airplug.smartconfig.ui.update.SmartConfigUpdateActivity;
import com.galmevo.base.Pages;
import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.linkage.label.DevLabelItem;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * K4: a device added from the main page's add entry by the Wi-Fi smart configuration: the phone on
 * the home's Wi-Fi (stubs/home.json, p2.wifi), its password sent, the socket that no family holds
 * yet joins the Wi-Fi, is found on the LAN, logged in and added to the family, and its next page
 * opens; the device list then shows it. A wrong password reaches no device and ends on the error
 * page, whose hotspot way fails where the phone does not let the app open its hotspot. On a Wi-Fi
 * whose name the devices hear only in another charset (p2.guest_wifi), the error page's charset
 * retries add the socket. On the phone's own hotspot, a socket whose firmware can't take a Wi-Fi
 * name is updated from the hotspot page.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class AddDeviceJobTest {
    /** The socket on the LAN that no family holds yet (stubs/home.json). */
    private static final long NEW_SN = 200000002102L;

    /**
     * Each test on the home as stubs/home.json gives it, from a new start of the app (a class's tests
     * share one process: its app state ends before each).
     */
    @Before
    public void freshHome() throws InterruptedException {
        P2Pages.endProcess();
    }

    /** P2's start to the main page, the phone on the Wi-Fi of that name; the add entry's menu open. */
    private static LinkageTabActivity mainPageOnWifi(String ssid) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setFrequency(2437);
        shadowOf(wifi).setConnectionInfo(info);
        return P2Pages.openMainPage();
    }

    /** The main page's add entry (the title's add button), then its menu's entry. */
    private static void clickAddEntry(LinkageTabActivity main, String entry) {
        main.findViewById(R.id.img_custom_title_btn2).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(menu);
        ListView items = (ListView) menu.getContentView();
        ListAdapter adapter = items.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, items);
            if (Pages.findClickable(item, entry) != null) {
                Pages.findClickable(item, entry).performClick();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /** The smart configuration page, its password entered and started. */
    private static SmartConfigActivity startConfig(LinkageTabActivity main, String ssid, String password) throws InterruptedException {
        clickAddEntry(main, main.getString(R.string.add_new_device));
        SmartConfigActivity config = P2Pages.openStarted(SmartConfigActivity.class);
        P2Pages.printScreen("Smart config", config);
        assertEquals(ssid, ((TextView) config.findViewById(R.id.sc_tv_wifi_ssid)).getText().toString());
        ((EditText) config.findViewById(R.id.sc_et_wifi_pwd)).setText(password);
        config.findViewById(R.id.sc_btn_start).performClick();
        return config;
    }

    @Test
    public void socketAddedBySmartConfig() throws InterruptedException {
        LinkageTabActivity main = mainPageOnWifi("HomeWiFi");
        assertNull(UserManager.sharedUserManager().findUserBySn(NEW_SN));
        SmartConfigActivity config = startConfig(main, "HomeWiFi", "wifi-pass-1");

        // the socket hears the Wi-Fi, the LAN probe finds it, the app logs it in: the family has it
        DevInfo dev = newSocketsPage();
        assertTrue(config.isFinishing());

        // the device list shows it, as the family's (no longer as a LAN device to add)
        MainDevListActivity list = P2Pages.openTab(main, 0, MainDevListActivity.class);
        ExpandableListView rows = Pages.find(list.getWindow().getDecorView(), ExpandableListView.class);
        Pages.waitUntil(() -> {
            Pages.idle(100);
            return hasRow(rows, dev.handle);
        });
        P2Pages.printScreen("Device list", list);
    }

    /** The socket added by scanning its label from the main page's add menu. */
    @Test
    public void socketAddedByItsQrCode() throws InterruptedException {
        LinkageTabActivity main = mainPageOnWifi("HomeWiFi");
        clickAddEntry(main, main.getString(R.string.scan_qr_code));
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(scan.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("RESULT", "\"v\":\"1\",\"1E\":\"200000002102\",\"1R\":\"q7Hk2c\""));
        com.galmevo.airplug.ScanAddDevTipActivity tip = P2Pages.openStarted(com.galmevo.airplug.ScanAddDevTipActivity.class);
        P2Pages.click(tip, tip.getString(R.string.common_ok));
        Pages.waitUntil(() -> java.util.Arrays.stream(CLib.ClLkCommunityUpdate(134218241).wifi_dev_sns).anyMatch(sn -> sn == NEW_SN));
        assertNotNull(UserManager.sharedUserManager().findUserBySn(NEW_SN).getMasterDeviceInfo());
    }

    /**
     * The socket on the LAN, tapped in the device list's LAN devices: its login page, its serial
     * filled in; a wrong password fails (the page shows the device's password error and stays), the
     * right one typed again adds it and closes the page, and the list shows it as the family's.
     */
    @Test
    public void lanSocketAddedByItsLogin() throws InterruptedException {
        MainDevListActivity list = P2Pages.openTab(mainPageOnWifi("HomeWiFi"), 0, MainDevListActivity.class);
        ExpandableListView rows = Pages.find(list.getWindow().getDecorView(), ExpandableListView.class);
        Pages.waitUntil(() -> {
            Pages.idle(100);
            return clickLanRow(rows, NEW_SN);
        });
        com.galmevo.airplug.PhoneAddDeviceActivity login = P2Pages.openStarted(com.galmevo.airplug.PhoneAddDeviceActivity.class);
        EditText sn = Pages.find(login.getWindow().getDecorView(), EditText.class);
        assertEquals("200000002102", sn.getText().toString());
        EditText password = (EditText) ((android.view.ViewGroup) sn.getParent()).getChildAt(1);
        // a wrong password: the page tells why the login failed and stays for another
        password.setText("654321");
        P2Pages.click(login, login.getString(R.string.common_ok));
        Pages.waitUntil(() -> login.getString(R.string.sys_dev_err_pwd).equals(ShadowToast.getTextOfLatestToast()));
        // not added: its login's user dropped, and the family lacks it
        Pages.waitUntil(() -> UserManager.sharedUserManager().findUserBySn(NEW_SN) == null
                && java.util.Arrays.stream(CLib.ClLkCommunityUpdate(134218241).wifi_dev_sns).noneMatch(held -> held == NEW_SN));
        org.junit.Assert.assertFalse(login.isFinishing());
        password.setText("123456");
        P2Pages.click(login, login.getString(R.string.common_ok));
        Pages.waitUntil(login::isFinishing);
        P2Pages.returnTo(list);
        assertEquals(0, UserManager.sharedUserManager().findUserBySn(NEW_SN).last_err);
        Pages.waitUntil(() -> {
            Pages.idle(100);
            return hasRow(rows, UserManager.sharedUserManager().findUserBySn(NEW_SN).UserHandle);
        });
    }

    /** Clicks the device list's row of the device on the LAN with the serial, once it shows one. */
    private static boolean clickLanRow(ExpandableListView rows, long sn) {
        ExpandableListAdapter adapter = rows.getExpandableListAdapter();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                Object item = adapter.getChild(g, c);
                if (item instanceof DevLabelItem && ((DevLabelItem) item).devInfo != null
                        && ((DevLabelItem) item).devInfo.isLanDev && ((DevLabelItem) item).devInfo.sn == sn) {
                    rows.expandGroup(g);
                    long now = android.os.SystemClock.uptimeMillis();
                    rows.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_CANCEL, 1, 1, 0));
                    rows.performItemClick(null, rows.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    return true;
                }
            }
        }
        return false;
    }

    /** The new socket's page that the app opens once the family has the socket, on line. */
    private static DevInfo newSocketsPage() throws InterruptedException {
        Intent next = P2Pages.waitForStarted();
        assertEquals(EplugModInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_new_config_dev", false));
        UserInfo added = UserManager.sharedUserManager().findUserBySn(NEW_SN);
        assertNotNull(added);
        DevInfo dev = added.getMasterDeviceInfo();
        assertEquals(dev.handle, next.getIntExtra("dev_handle", 0));
        assertTrue(dev.is_online);
        return dev;
    }

    /** Whether the device list has a row of the family's device with the handle. */
    private static boolean hasRow(ExpandableListView rows, int handle) {
        ExpandableListAdapter adapter = rows.getExpandableListAdapter();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                Object item = adapter.getChild(g, c);
                if (item instanceof DevLabelItem && ((DevLabelItem) item).devInfo != null
                        && ((DevLabelItem) item).devInfo.handle == handle && !((DevLabelItem) item).devInfo.isLanDev) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void wrongPasswordEndsOnErrorPage() throws InterruptedException {
        LinkageTabActivity main = mainPageOnWifi("HomeWiFi");
        SmartConfigActivity config = startConfig(main, "HomeWiFi", "wrong-pass");
        // the multi-way configuration, then the hotspot's: no device hears the Wi-Fi
        Pages.idle(250_000);
        SmartConfigErrActivity error = P2Pages.openStarted(SmartConfigErrActivity.class);
        P2Pages.printScreen("Smart config failed", error);
        assertNull(UserManager.sharedUserManager().findUserBySn(NEW_SN));
        assertEquals(config.getString(R.string.config_begin),
                ((TextView) config.findViewById(R.id.sc_btn_start)).getText().toString());

        // the hotspot's way: the phone does not let the app open its hotspot, and the page says so
        Pages.findClickable(error.getWindow().getDecorView(), error.getString(R.string.config_try_ap)).performClick();
        ApConfigActivity ap = P2Pages.openStarted(ApConfigActivity.class);
        P2Pages.printScreen("Hotspot config", ap);
        Pages.idle(10_000);
        assertTrue(error.isFinishing());
        SmartConfigErrActivity apFailed = P2Pages.openStarted(SmartConfigErrActivity.class);
        P2Pages.printScreen("Hotspot config failed", apFailed);
        assertTrue(P2Pages.texts(apFailed).contains(apFailed.getString(R.string.config_open_ap_failed)));
        assertTrue(ap.isFinishing());
    }

    /**
     * A Wi-Fi whose name the phone shows in characters the app cannot tell the devices' encoding
     * of: the configuration fails, the error page offers the other charsets, and the charset page
     * reaches the socket in GBK.
     */
    @Test
    public void socketAddedByTryingCharsets() throws InterruptedException {
        LinkageTabActivity main = mainPageOnWifi("家里的WiFi");
        startConfig(main, "家里的WiFi", "guest-pass-1");
        Pages.idle(250_000);
        SmartConfigErrActivity error = P2Pages.openStarted(SmartConfigErrActivity.class);
        P2Pages.printScreen("Smart config failed", error);
        assertNull(UserManager.sharedUserManager().findUserBySn(NEW_SN));
        Pages.findClickable(error.getWindow().getDecorView(), error.getString(R.string.config_anyway)).performClick();

        SmartConfigTryCharsetActivity charsets = P2Pages.openStarted(SmartConfigTryCharsetActivity.class);
        P2Pages.printScreen("Try charsets", charsets);
        newSocketsPage();
        assertTrue(charsets.isFinishing());
    }

    /**
     * The user opens the phone's hotspot: the phone's Wi-Fi service says so, and the phone is on
     * mobile data. Returns the Wi-Fi service as it was.
     */
    private static Object hotspotOn() {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        Object service = ReflectionHelpers.getField(wifi, "mService");
        ReflectionHelpers.setField(wifi, "mService", java.lang.reflect.Proxy.newProxyInstance(service.getClass().getClassLoader(),
                service.getClass().getInterfaces(), (proxy, method, args) -> method.getName().equals("getWifiApEnabledState")
                        ? WifiManager.WIFI_AP_STATE_ENABLED : method.invoke(service, args)));
        android.net.ConnectivityManager net = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_MOBILE, 13, true, android.net.NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED"));
        return service;
    }

    /** The hotspot's way with the phone's hotspot already on when its page opens: the page scans at once and lists the sockets there. */
    @Test
    public void hotspotOnBeforeItsPageScansAtOnce() throws InterruptedException {
        LinkageTabActivity main = mainPageOnWifi("家里的WiFi");
        startConfig(main, "家里的WiFi", "guest-pass-1");
        Pages.idle(250_000);
        SmartConfigErrActivity error = P2Pages.openStarted(SmartConfigErrActivity.class);
        hotspotOn();
        Pages.findClickable(error.getWindow().getDecorView(), error.getString(R.string.config_try_ap)).performClick();
        ApConfigActivity ap = P2Pages.openStarted(ApConfigActivity.class);
        android.support.v7.widget.RecyclerView found = Pages.find(ap.getWindow().getDecorView(), android.support.v7.widget.RecyclerView.class);
        Pages.waitUntil(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 2);
    }

    /**
     * The hotspot's way with the phone's own hotspot on (which the app cannot open itself) and its
     * mobile data, on the Wi-Fi whose name the devices hear only in GBK (smart configuration fails
     * there): the socket waiting on the hotspot can't take a Wi-Fi name, and its page updates its
     * firmware, which then can; the socket takes the Wi-Fi's name and password and joins it, and
     * once the phone is back on the Wi-Fi the app finds it there and adds it.
     */
    @Test
    public void apDeviceUpdatedOnHotspot() throws InterruptedException {
        LinkageTabActivity main = mainPageOnWifi("家里的WiFi");
        startConfig(main, "家里的WiFi", "guest-pass-1");
        Pages.idle(250_000);
        SmartConfigErrActivity error = P2Pages.openStarted(SmartConfigErrActivity.class);
        Pages.findClickable(error.getWindow().getDecorView(), error.getString(R.string.config_try_ap)).performClick();
        ApConfigActivity ap = P2Pages.openStarted(ApConfigActivity.class);

        // the user opens the hotspot
        Object service = hotspotOn();
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        android.net.ConnectivityManager net = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        android.support.v7.widget.RecyclerView found = Pages.find(ap.getWindow().getDecorView(), android.support.v7.widget.RecyclerView.class);
        Pages.waitUntil(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 2);
        P2Pages.printScreen("Hotspot config", ap);
        found.findViewHolderForAdapterPosition(1).itemView.performClick();
        SmartConfigUpdateActivity update = P2Pages.openStarted(SmartConfigUpdateActivity.class);
        Pages.waitUntil(() -> {
            Pages.idle(1000);
            return update.isFinishing();
        });
        P2Pages.printScreen("Update", update);
        assertEquals(update.getString(R.string.v3_upgrate_ok), ShadowToast.getTextOfLatestToast());
        LanDevInfo[] onHotspot = CLib.ClGetProbeList();
        assertEquals(1, onHotspot.length);
        assertTrue(onHotspot[0].is_support_wifi_ssid_set);

        // back on the hotspot page with the update's result: the page logs the socket in and sends it the Wi-Fi
        shadowOf(ap).callOnActivityResult(ApConfigActivity.SF_REQUEST_CODE, android.app.Activity.RESULT_OK, null);
        P2Pages.returnTo(ap);
        Pages.idle(2000);
        // the hotspot closed, the phone back on the Wi-Fi: the app finds the socket on the LAN and adds it
        ReflectionHelpers.setField(wifi, "mService", service);
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        Intent next = P2Pages.waitForStarted();
        assertEquals(EplugModInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(java.util.Arrays.stream(CLib.ClLkCommunityUpdate(134218241).wifi_dev_sns).anyMatch(sn -> sn == onHotspot[0].dev_sn));
    }
}
