package com.galmevo.mcbgw;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galmevo.base.Pages;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.community.ui.CmtyDevListJobTest;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.mcbdoormagnet.dev.DoorMagnetSlave;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.dev.McbGwS3Dev;
import com.galmevo.mcbgw.ui.McbGwTabFragment;
import com.galmevo.view.custom.light.LightControlView;
import com.galmevo.wukit.ShareData;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import simhome.ShadowS0CbenGwInfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J11 for the gateway: list, panel, its settings, binding its sub-devices, arming them, and its linkage rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class McbGwJobTest {
    /** The gateway of the simulated home (stubs/home.json). */
    private static final int GW_HANDLE = 0x01001E01;
    /** The home's cben coordinator (type 30/184). */
    private static final int CBEN_HANDLE = 0x0100B801;

    /**
     * The result is null until the factory holds an McbGwDev whose gateway data has arrived. That
     * lets waits use gateway() != null as the readiness test, and lets later reads call
     * getMcbGwData safely.
     */
    private static McbGwDev gateway() {
        Object dev = UiShareData.sApiFactory.getDev(GW_HANDLE);
        return dev instanceof McbGwDev && ((McbGwDev) dev).getMcbGwData() != null ? (McbGwDev) dev : null;
    }

    /** The pages of a test end with it (see CmtyDevListJobTest). */
    @After
    public void closePages() {
        // This closes the pages through the shared helper in CmtyDevListJobTest.
        CmtyDevListJobTest.closeAllPages();
    }

    /** The home tab, from the app's main page. */
    private static SimpleActivity openMain() throws Exception {
        // Each test starts the SDK itself before waiting for the gateway.
        Pages.startSdk();
        Pages.waitUntil(() -> gateway() != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        // Two seconds of idle time let the home tab's device list fill before rows are clicked by
        // text.
        Pages.idle(2000);
        return main;
    }

    /** The gateway's page from the home tab, on its Settings tab. */
    private static SimpleActivity openSettings() throws Exception {
        // Builds on openMain: it opens the gateway's page from its row and then clicks the
        // Settings tab on that page.
        SimpleActivity main = openMain();
        Pages.clickText(main, "Gateway");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.clickText(ctrl, "Settings");
        return ctrl;
    }

    public static void clickInDialog(String text) {
        // Only the latest shown dialog is searched. The 100 ms idle that follows lets the click's
        // effects run before the next step.
        Pages.findClickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        Pages.idle(100);
    }

    private static boolean unbound(int handle) {
        // The cast assumes a device exists under the handle. A null lookup makes isUnBound throw
        // NullPointerException, and another type throws ClassCastException.
        return ((Slave) UiShareData.sApiFactory.getDev(handle)).isUnBound();
    }

    /** Last (it unbinds every sub-device). */
    @Test
    @Config(qualifiers = "h4000dp")
    public void unbindOneSubDeviceThenClearAll() throws Exception {
        SimpleActivity main = openMain();
        // Swiping the row reveals its Edit action, which opens the dialog handled by the next two
        // clicks.
        Pages.swipeMenu(main, "Garden light sensor", "Edit");
        clickInDialog("Unbind");
        clickInDialog("OK");
        Pages.waitUntil(() -> unbound(0x02006401));
        // Unbinding one sub-device must leave the others bound, and the door magnet serves as the
        // witness.
        assertFalse(unbound(0x02002B01));

        // Settings: remove all sub-devices, and the gateway binds none.
        Pages.clickText(main, "Gateway");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.clickText(ctrl, "Settings");
        Pages.clickText(ctrl, "Remove all sub-devices");
        clickInDialog("OK");
        // allMatch is also true for an empty list, so this wait ends if the gateway lists no
        // sub-devices at all.
        Pages.waitUntil(() -> gateway().getAllMacbeeSlaves().stream().allMatch(MacbeeSlave::isUnBound));
    }

    @Test
    public void bindAllBindsTheSubDevicesHeard() throws Exception {
        SimpleActivity main = openMain();
        // The sub-device starts unbound, so the wait that follows shows that Bind all is what
        // bound it.
        assertTrue(unbound(0x02002B02));
        Pages.clickText(main, "Gateway");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.clickText(ctrl, "Bind all");
        Pages.waitUntil(() -> !unbound(0x02002B02));
    }

    @Test
    @Config(qualifiers = "h4000dp")
    public void armAllFromTheGatewayRowArmsItsSensors() throws Exception {
        SimpleActivity main = openMain();
        DoorMagnetSlave magnet = (DoorMagnetSlave) UiShareData.sApiFactory.getDev(0x02002B01);
        // The magnet starts unarmed. The wait fetches it again on each poll instead of reusing
        // this reference.
        assertFalse(magnet.isGuardState());
        Pages.swipeMenu(main, "Gateway", "Arm all");
        Pages.waitUntil(() -> ((DoorMagnetSlave) UiShareData.sApiFactory.getDev(0x02002B01)).isGuardState());
    }

    /** The cben coordinator's remote lights: one is added and named, switched on from its page; another is deleted. */
    @Test
    public void cbenCoordinatorAddsControlsAndDeletesRemoteLights() throws Exception {
        SimpleActivity main = openMain();
        Pages.clickText(main, "Hall coordinator");
        SimpleActivity ctrl = Pages.openStarted();
        // The add button is found by its tag, which is its drawable id.
        ctrl.getWindow().getDecorView().findViewWithTag(R.drawable.bsvw_comm_add).performClick();
        SimpleActivity add = Pages.openStarted();
        ((ClearableLinedEditText) add.findViewById(R.id.bsvw_edit)).getInputEditView().setText("Desk lamp");
        add.findViewById(R.id.bsvw_ok).performClick();
        // findListed returns null while no list row carries the name, so this polls until the new
        // light is listed.
        Pages.waitUntil(() -> Pages.findListed(ctrl.getWindow().getDecorView(), "Desk lamp") != null);

        Pages.clickText(ctrl, "Desk lamp");
        Pages.openStarted().findViewById(R.id.cb_rf_light_power_on_key).performClick();
        // The wait reads the simulated coordinator's lamp record through ShadowS0CbenGwInfo.lamp
        // until its on flag is set.
        Pages.waitUntil(() -> ShadowS0CbenGwInfo.lamp(CBEN_HANDLE, 3, 0).getBooleanValue("on"));

        Pages.swipeMenu(ctrl, "Remote light 2", "Edit");
        clickInDialog("Delete");
        // Deletion is confirmed by the row's absence from the list.
        Pages.waitUntil(() -> Pages.findListed(ctrl.getWindow().getDecorView(), "Remote light 2") == null);
    }

    /**
     * Waits until the row exists, then finds it again and clicks the CheckBox inside it rather
     * than the row.
     */
    private static void clickCheck(SimpleActivity page, String row) throws InterruptedException {
        Pages.waitUntil(() -> Pages.findClickable(page.getWindow().getDecorView(), row) != null);
        Pages.find(Pages.findClickable(page.getWindow().getDecorView(), row), CheckBox.class).performClick();
    }

    @Test
    public void linkageRulesAreDeletedAndMade() throws Exception {
        SimpleActivity main = openMain();
        Pages.clickText(main, "Gateway");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.clickText(ctrl, "Linkage");
        Pages.swipeMenu(ctrl, "Night guard", "Edit");
        clickInDialog("Delete");
        // Deleting this rule leaves none, which is why the empty-list row is clicked next.
        Pages.waitUntil(() -> gateway().getMcbGwInfo().mUnionCtrl.mRules.length == 0);

        Pages.clickText(ctrl, "No linkages yet");
        SimpleActivity edit = Pages.openStarted();
        ((ClearableLinedEditText) edit.findViewById(R.id.bsvw_edit)).getInputEditView().setText("Away");
        edit.findViewById(R.id.bsvw_ok).performClick();
        // Exactly one rule must exist, and it must be named Away.
        Pages.waitUntil(() -> gateway().getMcbGwInfo().mUnionCtrl.mRules.length == 1
                && "Away".equals(gateway().getMcbGwInfo().mUnionCtrl.mRules[0].mName));
    }

    @Test
    public void settingsRowsReachTheGateway() throws Exception {
        SimpleActivity ctrl = openSettings();
        clickCheck(ctrl, "Smart security");
        // Each checkbox is followed by a wait on the matching gateway flag.
        Pages.waitUntil(() -> ((McbGwS3Dev) gateway()).getLanUserManage().isEnable());
        clickCheck(ctrl, "Virtual device");
        Pages.waitUntil(() -> gateway().getMcbGwData().getVirtualRmt().isEnable());

        Pages.clickText(ctrl, "Compatibility level");
        // The second mode in the dialog sets compatibility level 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_compat_level_mode_2).performClick();
        Pages.waitUntil(() -> gateway().getMcbGwData().getCompatLevel() == 1);

        Pages.clickText(ctrl, "Working mode");
        SimpleActivity mode = Pages.openStarted();
        // The left option followed by OK sets the gateway's AP mode to 2.
        mode.findViewById(R.id.rel_model_left).performClick();
        mode.findViewById(R.id.btn_model_ok).performClick();
        Pages.waitUntil(() -> ((McbGwS3Dev) gateway()).getApMode() == 2);

        Pages.clickText(ctrl, "Server address");
        SimpleActivity server = Pages.openStarted();
        clickCheck(server, "Custom address");
        Pages.idle(500);
        // The address goes into the page's only EditText, and leaving with back sends it to the
        // gateway.
        Pages.find(server.getWindow().getDecorView(), EditText.class).setText("192.168.1.20");
        server.onBackPressed();
        Pages.waitUntil(() -> "192.168.1.20".equals(gateway().getStateInfo().getNetworkState().getServerDoName()));

        // Custom address unchecked: the gateway goes back to the default server.
        Pages.clickText(ctrl, "Server address");
        server = Pages.openStarted();
        clickCheck(server, "Custom address");
        server.onBackPressed();
        // With the custom address unchecked, the gateway reports its default server name in place
        // of the custom one.
        Pages.waitUntil(() -> "0.0.0.0".equals(gateway().getStateInfo().getNetworkState().getServerDoName()));
    }

    /** After settingsRowsReachTheGateway (it switches the virtual devices on): pair key A, then clear the codes. */
    @Test
    public void virtualRemotePairsAKeyAndClearsItsCodes() throws Exception {
        SimpleActivity main = openMain();
        Pages.clickText(main, "Virtual remote");
        SimpleActivity keys = Pages.openStarted();
        keys.findViewById(R.id.lede_rmt_ctrl_a).performClick();
        SimpleActivity keyA = Pages.openStarted();
        Pages.clickText(keyA, "Pair");
        // Seven seconds of idle time let pairing finish before the control view is polled for
        // being enabled.
        Pages.idle(7000);
        Pages.waitUntil(() -> Pages.find(keyA.getWindow().getDecorView(), LightControlView.class).isEnabled());
        Pages.swipeMenu(main, "Virtual remote", "Edit");
        clickInDialog("Clear codes");
        // Clearing the codes from the row's Edit menu leaves no match code at index 0.
        Pages.waitUntil(() -> !gateway().getMcbGwData().getVirtualRmt().hasMatchCode(0));
    }

    @Test
    public void settingsSwitchLinkageAlarm() throws Exception {
        SimpleActivity main = openMain();
        Pages.clickText(main, "Gateway");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof McbGwTabFragment);

        Pages.clickText(ctrl, "Settings");
        Pages.idle(500);
        // Linkage alarm starts off, so the wait that follows shows the click turned it on.
        assertFalse(gateway().getMcbGwData().isUnionOnOff());
        View row = Pages.findClickable(ctrl.getWindow().getDecorView(), "Linkage alarm");
        Pages.find(row, CheckBox.class).performClick();
        Pages.waitUntil(() -> gateway().getMcbGwData().isUnionOnOff());
        Pages.idle(3000);
        // The row is looked up again rather than reused, so the check reads the checkbox now on
        // screen.
        row = Pages.findClickable(ctrl.getWindow().getDecorView(), "Linkage alarm");
        assertTrue(Pages.find(row, CheckBox.class).isChecked());
    }

    /** Settings → configuration backup: a named backup of the gateway is made and listed, then imported; another is taken from the cloud. */
    @Test
    public void configBackupIsMadeListedAndImported() throws Exception {
        SimpleActivity ctrl = openSettings();
        Pages.clickText(ctrl, "Configuration backup");
        SimpleActivity list = Pages.openStarted();
        Pages.clickText(list, "No backups yet");
        // The backup's name goes into the dialog's EditText before OK.
        Pages.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Before move");
        clickInDialog("OK");
        // The source page opens next, and Gateway backup takes the backup from the gateway itself.
        Pages.clickText(Pages.openStarted(), "Gateway backup");
        // listed once added; its page offers the import once the app has it exported
        Pages.waitUntil(() -> Pages.findListed(list.getWindow().getDecorView(), "Before move") != null
                && java.util.Arrays.stream(gateway().getConfigBackup().getItems()).anyMatch(b -> "Before move".equals(b.getConfigName())
                        && b.getConfigState() == com.galmevo.wukit.data.ClibCfgBackupItem.STATE_EXPORT));

        // Its page imports it into the gateway.
        Pages.clickText(list, "Before move");
        SimpleActivity detail = Pages.openStarted();
        detail.findViewById(R.id.btn_import_backup).performClick();
        Pages.idle(100);
        clickInDialog("OK");
        // This checks the first item, on the assumption that the new backup is listed first.
        Pages.waitUntil(() -> gateway().getConfigBackup().getItems()[0].getImportTime() > 0);

        // A new backup taken from one of the gateway's backups on the cloud.
        Pages.idle(1500);
        // Adding again starts from the list page's add button, since the list is no longer empty.
        list.findViewById(R.id.btn_add_backup).performClick();
        Pages.idle(100);
        Pages.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("From cloud");
        clickInDialog("OK");
        Pages.clickText(Pages.openStarted(), "Cloud backup");
        Pages.clickText(Pages.openStarted(), "Old gateway");
        Pages.openStarted().findViewById(R.id.btn_import_backup).performClick();
        Pages.idle(100);
        clickInDialog("OK");
        // The new backup must carry both its name and the nickname of the cloud source it came
        // from.
        Pages.waitUntil(() -> java.util.Arrays.stream(gateway().getConfigBackup().getItems())
                .anyMatch(b -> "From cloud".equals(b.getConfigName()) && "Old gateway".equals(b.getDevNickname())));
    }

    /** Settings → Wi-Fi: the gateway joins the home's Wi-Fi that it is sent, and the page shows it connected. */
    @Test
    public void settingsWifiJoinsTheHomeWifi() throws Exception {
        SimpleActivity ctrl = openSettings();
        Pages.clickText(ctrl, "Wi-Fi");
        SimpleActivity wifi = Pages.openStarted();
        ((com.galmevo.view.edit.ClearableLinedEditText) wifi.findViewById(R.id.edt_wifi_manage_ssid)).setInputText("HomeWiFi");
        ((com.galmevo.view.edit.ClearableLinedEditText) wifi.findViewById(R.id.edt_wifi_manage_pwd)).setInputText("wifi-pass");
        // The SSID and password are sent only on this click.
        wifi.findViewById(R.id.btn_wifi_manage_config).performClick();
        android.widget.TextView state = wifi.findViewById(R.id.txt_wifi_manage_state);
        Pages.waitUntil(() -> "Connected".equals(state.getText().toString()));
        // Once the page shows Connected, the gateway's Wi-Fi state must be 1.
        assertTrue(gateway().getMcbGwData().getWiFiState() == 1);
    }

    /** The cloud offers the light sensors a newer firmware: a tap on their group on the gateway's page upgrades them to its end. */
    @Test
    public void subDevicesUpgradeFromTheirGroup() throws Exception {
        SimpleActivity main = openMain();
        Pages.clickText(main, "Gateway");
        SimpleActivity ctrl = Pages.openStarted();
        // The group row must show Upgrade before it is tapped.
        Pages.waitUntil(() -> groupShows(ctrl, "Light sensor", "Upgrade"));
        Pages.clickText(ctrl, "Light sensor");
        // The wait ends only when the toast reports success, updateDevStatInfo returns 0, and the
        // sensor reports the new version.
        Pages.waitUntil(() -> "Upgrade finished".equals(ShadowToast.getTextOfLatestToast())
                && ShareData.sDataManager.updateDevStatInfo(0x02006401) == 0
                && "1.3.0".equals(UiShareData.sApiFactory.getDev(0x02006401).getStateInfo().getUpgrade().mUpgradeVersion));
    }

    /** Whether the group row with the title on the gateway's page (scrolled to) shows the text. */
    private static boolean groupShows(SimpleActivity page, String title, String text) {
        View row = Pages.findListed(page.getWindow().getDecorView(), title);
        // The walk climbs from the matched text view to the list's direct child, which is the
        // whole row. It stops at null if no RecyclerView is above it.
        while (row != null && !(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        if (row != null) {
            row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        // findViewsWithText matches containment, ignoring case, so this also requires an exact,
        // visible match.
        return found.stream().anyMatch(v -> v.isShown() && text.equals(((android.widget.TextView) v).getText().toString()));
    }
}
