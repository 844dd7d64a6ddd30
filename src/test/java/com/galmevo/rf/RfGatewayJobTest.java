package com.galmevo.rf;

import android.os.Looper;
import android.widget.CheckBox;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.GatewaySmartSettingsActivity;
import com.galmevo.base.Pages;
import com.galmevo.common.CommRingHelper;
import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevConfigBackupItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import static com.galmevo.rf.RfPages.GATEWAY;
import static com.galmevo.airplug.P2Pages.click;
import static com.galmevo.rf.RfPages.dev;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * K10: the RF gateway from P2's device list: its tab page with its sub-devices, and its settings:
 * the Wi-Fi it joins, its home network, its hot spot, its configuration backups (from the gateway
 * and from the cloud), the vase's LED and its alarm text messages.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class RfGatewayJobTest {

    /**
     * Each test starts as a new start of the app does, from the simulated home as its file holds it:
     * the app's process ends after each test, before the next test's app starts and reads the home.
     */
    @org.junit.After
    public void freshHome() throws InterruptedException {
        P2Pages.endProcess();
    }

    /** The gateway's tab page from the device list, and its settings tab. */
    static GatewaySmartSettingsActivity openSettings() throws InterruptedException {
        MainDevListActivity list = P2Pages.openDevList();
        P2Pages.clickDev(list, GATEWAY);
        RFGWTabActivity tab = P2Pages.openStarted(RFGWTabActivity.class);
        RFGWDNewControlActivity devs = P2Pages.openTab(tab, 0, RFGWDNewControlActivity.class);
        P2Pages.printScreen("Gateway devices", devs);
        for (int slave : new int[]{RfPages.SWITCH, RfPages.T10, RfPages.G1, RfPages.CURTAIN, RfPages.SCENE_KEYS,
                RfPages.SMART_BOX, RfPages.SOUND_LIGHT, RfPages.SMART_SWITCH}) {
            // once the page has its sub-devices
            Pages.waitUntil(() -> RfPages.listed(devs, slave));
        }
        // the wall switch's row (its kind's group unfolded): on, with its first path
        android.widget.ExpandableListView rows = Pages.find(devs.getWindow().getDecorView(), android.widget.ExpandableListView.class);
        Pages.waitUntil(() -> {
            for (int g = 0; g < rows.getExpandableListAdapter().getGroupCount(); g++) {
                rows.expandGroup(g);
            }
            Pages.idle(100);
            return P2Pages.texts(devs).contains("On  1 ");
        });
        return P2Pages.openTab(tab, 1, GatewaySmartSettingsActivity.class);
    }

    @Test
    public void wifiNetworkHotSpotAndBackup() throws InterruptedException {
        GatewaySmartSettingsActivity settings = openSettings();
        P2Pages.printScreen("Gateway settings", settings);

        // the Wi-Fi that the gateway joins: another network
        click(settings, settings.getString(R.string.rf_gw_s3_wifi_management));
        RFGWWiFiManageActivity wifi = P2Pages.openStarted(RFGWWiFiManageActivity.class);
        ClearableLinedEditText ssid = wifi.findViewById(R.id.clearable_text_wifi_manage_ssid);
        assertEquals("Home Wi-Fi", ssid.getEditText().getText().toString());
        ssid.getEditText().setText("Attic Wi-Fi");
        ((ClearableLinedEditText) wifi.findViewById(R.id.clearable_text_wifi_manage_passwd)).getEditText().setText("attic12345");
        wifi.findViewById(R.id.btn_rfgw_wifi_manage_config).performClick();
        Pages.waitUntil(() -> "Attic Wi-Fi".equals(CLib.clLookupSlaveStatInfo(GATEWAY).getSsidString())
                && wifi.findViewById(R.id.btn_rfgw_wifi_manage_config).isEnabled());
        assertTrue(P2Pages.printScreen("Gateway Wi-Fi", wifi).contains(wifi.getString(R.string.rf_gw_s3_wifi_config_stat_connected)));

        // its hot spot: a too short password refused, then the hot spot off, its password kept
        click(settings, settings.getString(R.string.rf_gw_s4_ap_config));
        RFGWHotPotsSettingActivity hotSpot = P2Pages.openStarted(RFGWHotPotsSettingActivity.class);
        CheckBox open = hotSpot.findViewById(R.id.rfgw_ap_config_isopened);
        assertTrue(open.isChecked());
        ((android.widget.EditText) hotSpot.findViewById(R.id.rfgw_ap_config_password)).setText("short");
        click(hotSpot, hotSpot.getString(R.string.common_save));
        open.performClick();
        Pages.waitUntil(() -> dev(GATEWAY).com_udp_info.ap_config.enable == 0);
        assertEquals("gateway123", dev(GATEWAY).com_udp_info.ap_config.pwd);
        Pages.waitUntil(() -> !open.isChecked());

        // its home network: addresses up to .150
        click(settings, settings.getString(R.string.rf_gw_s4_inside_setting));
        RFGWNetworkSettingsActivity network = P2Pages.openStarted(RFGWNetworkSettingsActivity.class);
        android.widget.EditText end = network.findViewById(R.id.rfgw_s4_insdie_ip_end);
        assertEquals("192.168.10.200", end.getText().toString());
        end.setText("192.168.10.150");
        click(network, network.getString(R.string.common_save));
        Pages.waitUntil(() -> "192.168.10.150".equals(dev(GATEWAY).com_udp_info.dhcp_Config.end_ip));

        // its WAN, over the Wi-Fi it joins: repeating that network on, then another network saved
        click(settings, settings.getString(R.string.rf_gw_s4_outside_setting));
        RFGWNetworkSettingsActivity wan = P2Pages.openStarted(RFGWNetworkSettingsActivity.class);
        android.widget.EditText wanSsid = wan.findViewById(R.id.rfgw_s4_wifi_ssid);
        assertEquals("Attic Wi-Fi", wanSsid.getText().toString());
        wan.findViewById(R.id.rfgw_s4_wifi_relay_isenable).performClick();
        Pages.waitUntil(() -> dev(GATEWAY).com_udp_info.repeat_onoff);
        wanSsid.setText("Loft Wi-Fi");
        ((android.widget.EditText) wan.findViewById(R.id.rfgw_s4_wifi_password)).setText("loft12345");
        click(wan, wan.getString(R.string.common_save));
        Pages.waitUntil(() -> "Loft Wi-Fi".equals(CLib.clLookupSlaveStatInfo(GATEWAY).getSsidString()) && wan.isFinishing());

        // a backup of its configuration, from the gateway
        click(settings, settings.getString(R.string.rf_gw_s3_wifi_config_backup));
        RFGWConfigManagerActivity backups = P2Pages.openStarted(RFGWConfigManagerActivity.class);
        backups.findViewById(R.id.base_list_activity_empty_container).performClick();
        RfPages.enterInDialog("Before the move", backups.getString(R.string.common_ok));
        RFGWConfigSelectActivity from = P2Pages.openStarted(RFGWConfigSelectActivity.class);
        RfPages.clickRow(from, from.getString(R.string.rfgw_config_backup_from_device));
        Pages.waitUntil(() -> {
            DevConfigBackupItem[] items = dev(GATEWAY).com_udp_info.dev_conf_backup.item;
            return items.length == 1 && "Before the move".equals(items[0].conf_name);
        });
        RfPages.backTo(from, backups);
        assertTrue(P2Pages.texts(backups).contains("Before the move"));
        P2Pages.printScreen("Gateway backups", backups);

        // the backup's page: a comment on it, then the backup imported back into the gateway
        RfPages.clickRow(backups, "Before the move");
        com.galmevo.rf.RFGWConfigDetailsActivity details = P2Pages.openStarted(com.galmevo.rf.RFGWConfigDetailsActivity.class);
        P2Pages.click(details, details.getString(R.string.scan_invite_list_remark));
        RfPages.enterInDialog("Kept safe", details.getString(R.string.common_ok));
        Pages.waitUntil(() -> P2Pages.texts(details).contains("Kept safe"));
        details.findViewById(R.id.bt_config_import).performClick();
        P2Pages.clickInDialog(details.getString(R.string.common_ok));
        Pages.waitUntil(() -> dev(GATEWAY).com_udp_info.dev_conf_backup.item[0].import_time > 0);
        // the gateway restarts on it: the page's notice, once shown, closes the page
        Pages.waitUntil(() -> {
            android.app.Dialog notice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (notice.isShowing()) {
                P2Pages.clickInDialog(details.getString(R.string.common_ok));
            }
            return details.isFinishing();
        });
    }

    @Test
    public void smartDefenceSwitchedOn() throws InterruptedException {
        GatewaySmartSettingsActivity settings = openSettings();
        String title = settings.getString(R.string.linage_intelligent_safety);
        RfPages.row(settings, title).findViewById(R.id.chb_item_selected).performClick();
        Pages.waitUntil(() -> dev(GATEWAY).com_udp_info.lum_info.enable);
        Pages.idle(1000);
        Pages.waitUntil(() -> RfPages.row(settings, title).<android.widget.CheckBox>findViewById(R.id.chb_item_selected).isChecked());
    }

    @Test
    public void backupFromTheCloud() throws InterruptedException {
        GatewaySmartSettingsActivity settings = openSettings();
        click(settings, settings.getString(R.string.rf_gw_s3_wifi_config_backup));
        RFGWConfigManagerActivity backups = P2Pages.openStarted(RFGWConfigManagerActivity.class);
        backups.findViewById(R.id.base_list_activity_empty_container).performClick();
        RfPages.enterInDialog("From the cloud", backups.getString(R.string.common_ok));
        RFGWConfigSelectActivity from = P2Pages.openStarted(RFGWConfigSelectActivity.class);
        RfPages.clickRow(from, from.getString(R.string.rfgw_config_backup_from_server));

        // the gateway's backups on the cloud: the old one exported to the new name
        RFGWConfigCloudListActivity cloud = P2Pages.openStarted(RFGWConfigCloudListActivity.class);
        Pages.waitUntil(() -> P2Pages.texts(cloud).contains("Old hall gateway"));
        RfPages.clickRow(cloud, "Old hall gateway");
        RFGWConfigCloudDetailActivity detail = P2Pages.openStarted(RFGWConfigCloudDetailActivity.class);
        P2Pages.printScreen("Cloud backup", detail);
        detail.findViewById(R.id.bt_config_import).performClick();
        P2Pages.clickInDialog(detail.getString(R.string.common_ok));
        Pages.waitUntil(() -> {
            DevConfigBackupItem[] items = dev(GATEWAY).com_udp_info.dev_conf_backup.item;
            return items.length == 1 && "From the cloud".equals(items[0].conf_name) && "Old Wi-Fi".equals(items[0].ssid);
        });
        Pages.waitUntil(detail::isFinishing);
    }

    @Test
    public void vaseLedAndAlarmSms() throws InterruptedException {
        GatewaySmartSettingsActivity settings = openSettings();

        // the vase's LED: off, from its colour panel
        click(settings, settings.getString(R.string.gw_vase_led_control));
        RFGWVaseTabLedActivity led = P2Pages.openStarted(RFGWVaseTabLedActivity.class);
        RFGWVaseLedColorActivity colour = P2Pages.openTab(led, 0, RFGWVaseLedColorActivity.class);
        // its scenes' page, which shows the LED's state once the gateway reports it (to the page in front)
        RFGWVaseLedScenceActivity scenes = P2Pages.openTab(led, 1, RFGWVaseLedScenceActivity.class);
        P2Pages.returnTo(scenes);
        com.galmevo.ledelight.LightPanelView panel = Pages.find(colour.getWindow().getDecorView(), com.galmevo.ledelight.LightPanelView.class);
        RfPages.tapArea(panel, "rectPanelPower");
        Pages.waitUntil(() -> !lamp().power);
        Pages.waitUntil(() -> panel.getPowerStatus() == com.galmevo.view.custom.CustomLightPanelView.POWER_STATUS_OFF);

        // a scene: reading, which turns the LED on
        Pages.waitUntil(() -> highlighted(scenes, "Bright"));
        click(scenes, "Reading");
        Pages.waitUntil(() -> lamp().power && lamp().modeId == 66);
        Pages.waitUntil(() -> highlighted(scenes, "Reading"));

        // the alarm's text messages: in English, without Anna
        click(settings, settings.getString(R.string.gw_vase_alarm_setting));
        P2Pages.clickInDialog(settings.getString(R.string.gw_vase_sms_alarm));
        RFGWVaseAlarmSmsActivity sms = P2Pages.openStarted(RFGWVaseAlarmSmsActivity.class);
        assertTrue(P2Pages.printScreen("Vase alarm SMS", sms).contains("Anna"));
        sms.findViewById(R.id.ll_vase_language).performClick();
        sms.findViewById(R.id.ll_vase_language_item_english).performClick();
        Pages.waitUntil(() -> hp().sms_lang == 1);
        // a contact row takes no click; its delete button does
        RfPages.row(sms, "Anna").findViewById(R.id.btn_vase_item_delete).performClick();
        Pages.waitUntil(() -> hp().users.length == 0 && !P2Pages.texts(sms).contains("Anna"));
        assertTrue(P2Pages.printScreen("Vase alarm SMS", sms).contains("English"));

        // a contact entered by hand
        sms.findViewById(R.id.img_custom_title_btn2).performClick();
        P2Pages.clickInDialog(sms.getString(R.string.gw_vase_add_manual));
        RFGWVaseAddByManualActivity manual = P2Pages.openStarted(RFGWVaseAddByManualActivity.class);
        ((android.widget.EditText) manual.findViewById(R.id.edt_vase_manual_nickname)).setText("Ben");
        ((android.widget.EditText) manual.findViewById(R.id.edt_vase_manual_phone)).setText("13900000002");
        manual.findViewById(R.id.btn_vase_manual_ok).performClick();
        Pages.waitUntil(() -> hp().users.length == 1 && "Ben".equals(hp().users[0].name));
        assertTrue(manual.isFinishing());

        // the gateway's union alarm: on
        RfPages.row(settings, settings.getString(R.string.rf_gw_linkalarm)).findViewById(R.id.chb_item_selected).performClick();
        Pages.waitUntil(() -> ((com.ixnezo.clib.RFDevGwInfo) dev(GATEWAY).com_udp_info.device_info).union_alarm_onoff);
    }

    /** The alarm's text messages to a contact picked from the SIM card, beside the phonebook's. */
    @Test
    public void alarmSmsContactFromTheSim() throws InterruptedException {
        org.robolectric.Robolectric.setupContentProvider(PhoneContacts.class, android.provider.ContactsContract.AUTHORITY);
        org.robolectric.Robolectric.setupContentProvider(PhoneContacts.class, "icc");
        GatewaySmartSettingsActivity settings = openSettings();
        // 15 numbers set, Dora's among them: one more may be added
        for (long number = 13900000010L; number < 13900000023L; number++) {
            CLib.ClHpGwConfigPhoneUser(GATEWAY, "User", number);
        }
        CLib.ClHpGwConfigPhoneUser(GATEWAY, "Dora", 13900000004L);
        click(settings, settings.getString(R.string.gw_vase_alarm_setting));
        P2Pages.clickInDialog(settings.getString(R.string.gw_vase_sms_alarm));
        RFGWVaseAlarmSmsActivity sms = P2Pages.openStarted(RFGWVaseAlarmSmsActivity.class);
        Pages.waitUntil(() -> ((android.widget.ListView) sms.findViewById(R.id.list_vase_ring)).getCount() == 15);
        sms.findViewById(R.id.img_custom_title_btn2).performClick();
        P2Pages.clickInDialog(sms.getString(R.string.gw_vase_add_contact));
        RFGWVaseAddByContactActivity contacts = P2Pages.openStarted(RFGWVaseAddByContactActivity.class);
        Pages.waitUntil(() -> P2Pages.texts(contacts).contains("Dora") && P2Pages.texts(contacts).contains("Carl"));

        // shown again: the list on screen stays whole while the contacts are read once more
        PhoneContacts.held = new java.util.concurrent.Semaphore(0);
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnStop(contacts);
        system.callActivityOnStart(contacts);
        Pages.waitUntil(PhoneContacts.held::hasQueuedThreads);
        contacts.findViewById(R.id.list_vase_contact).requestLayout();
        Pages.idle(100);
        assertTrue(P2Pages.texts(contacts).contains("Carl"));
        PhoneContacts.held.release();
        ((Thread) org.robolectric.util.ReflectionHelpers.getField(contacts, "mReadContactThread")).join();
        Pages.idle(100);

        // Carl picked: 16 numbers
        RfPages.row(contacts, "Carl").findViewById(R.id.ll_vase_item_root).performClick();
        click(contacts, contacts.getString(R.string.common_ok));
        Pages.waitUntil(() -> hp().users.length == 16);
    }

    /** The phone's contacts: Dora in its phonebook, Carl on its SIM card (whose columns are name and number). */
    public static class PhoneContacts extends android.content.ContentProvider {
        /** When set, the SIM card's read waits for it. */
        static java.util.concurrent.Semaphore held;

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
            boolean sim = "icc".equals(uri.getAuthority()), phones = uri.getPath().startsWith("/data/phones");
            if (sim && held != null) {
                held.acquireUninterruptibly();
            }
            android.database.MatrixCursor rows = new android.database.MatrixCursor(
                    sim ? new String[]{"name", "number"} : phones ? new String[]{"data1"} : new String[]{"_id", "display_name"});
            rows.addRow(sim ? new Object[]{"Carl", "139 0000 0003"} : phones ? new Object[]{"13900000004"} : new Object[]{1, "Dora"});
            return rows;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String where, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String where, String[] args) { return 0; }
    }

    /** The sub-devices' settings pages share their device-info row: a switch's, with its serial number. */
    @Test
    public void subDeviceInfoFromItsSettings() throws InterruptedException {
        com.galmevo.rf.sfswitch.SFSwitchTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), RfPages.SWITCH,
                com.galmevo.rf.sfswitch.SFSwitchTabActivity.class);
        com.galmevo.airplug.smartsettings.SFSwitchSmarSettingActivity settings =
                P2Pages.openTab(tab, 2, com.galmevo.airplug.smartsettings.SFSwitchSmarSettingActivity.class);
        // the row below its group's heading of the same text
        RfPages.lastClickable(settings.getWindow().getDecorView(), settings.getString(R.string.dev_settings_info)).performClick();
        com.galmevo.eplug.DevInfoActivity info = P2Pages.openStarted(com.galmevo.eplug.DevInfoActivity.class);
        assertTrue(P2Pages.printScreen("RF switch's device info", info)
                .contains(com.ixnezo.utils.MyUtils.formatSnShow(RfPages.slave(RfPages.SWITCH).sn)));
    }

    @Test
    public void alarmPushAndCompatibility() throws InterruptedException {
        GatewaySmartSettingsActivity settings = openSettings();
        // the alarm's push to the phone: on
        click(settings, settings.getString(R.string.gw_vase_alarm_setting));
        P2Pages.clickInDialog(settings.getString(R.string.gw_vase_push_alarm));
        com.galmevo.common.RingChooseActivity ring = P2Pages.openStarted(com.galmevo.common.RingChooseActivity.class);
        CheckBox push = ring.findViewById(R.id.chb_ring_push);
        assertFalse(push.isChecked());
        push.performClick();
        Pages.waitUntil(() -> hp().support_appinfo);
        Pages.idle(500);
        assertTrue(push.isChecked());

        // its Wi-Fi compatibility: level 2
        click(settings, settings.getString(R.string.rf_gw_compat));
        P2Pages.clickInDialog(settings.getString(R.string.rf_gw_compat_level) + "2");
        Pages.waitUntil(() -> ((com.ixnezo.clib.RFDevGwInfo) dev(GATEWAY).com_udp_info.device_info).commpat == 2);

    }

    /** The alarm ring page's bundled rings: each is read for its length by a player that is then let go. */
    @Test
    public void bundledRingsReleaseTheirPlayers() throws InterruptedException {
        List<ShadowMediaPlayer> readers = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        // the players made off the main thread: the loading thread's
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            if (Looper.myLooper() == null) {
                readers.add(shadow);
            }
        });
        CommRingHelper.initInstance(RuntimeEnvironment.getApplication());
        Pages.waitUntil(() -> CommRingHelper.getHelper(RuntimeEnvironment.getApplication()).getDefaultRings().size() == 15);
        Pages.waitUntil(() -> readers.stream().allMatch(reader -> reader.getState() == ShadowMediaPlayer.State.END));
    }

    /** The ring helper released while its thread still reads the bundled rings: that thread ends without a fault. */
    @Test
    public void ringHelperReleasedWhileLoading() throws InterruptedException {
        CountDownLatch reading = new CountDownLatch(1);
        CountDownLatch released = new CountDownLatch(1);
        List<Throwable> faults = new CopyOnWriteArrayList<>();
        List<Thread> loaders = new CopyOnWriteArrayList<>();
        // the loading thread's first ring waits (through the helper's interrupt) until the helper is released
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            if (Looper.myLooper() == null && loaders.isEmpty()) {
                loaders.add(Thread.currentThread());
                Thread.currentThread().setUncaughtExceptionHandler((thread, fault) -> faults.add(fault));
                reading.countDown();
                while (released.getCount() > 0) {
                    try {
                        released.await();
                    } catch (InterruptedException e) {
                        // the helper's release interrupts it
                    }
                }
            }
            return new ShadowMediaPlayer.MediaInfo(800, 0);
        });
        CommRingHelper.initInstance(RuntimeEnvironment.getApplication());
        reading.await();
        CommRingHelper.getHelper(RuntimeEnvironment.getApplication()).releaseAll();
        released.countDown();
        loaders.get(0).join(30000);
        assertTrue(faults.toString(), faults.isEmpty());
    }

    @Test
    public void subDeviceRenamedAndUnbound() throws InterruptedException {
        MainDevListActivity list = P2Pages.openDevList();
        // the water sensor (none of the gateway's other jobs here use it), renamed from its edit menu
        Pages.findClickable(rowOf(list, WATER_SENSOR), list.getString(R.string.common_edit)).performClick();
        P2Pages.clickInDialog(list.getString(R.string.v3_list_long_rename2));
        RfPages.enterInDialog("Laundry water sensor", list.getString(R.string.common_ok));
        Pages.waitUntil(() -> "Laundry water sensor".equals(RfPages.slave(WATER_SENSOR).name)
                && P2Pages.texts(list).contains("Laundry water sensor"));
        // unbound: the gateway forgets it
        Pages.findClickable(rowOf(list, WATER_SENSOR), list.getString(R.string.common_edit)).performClick();
        P2Pages.clickInDialog(list.getString(R.string.sys_dev_action_unbind));
        P2Pages.clickInDialog(list.getString(R.string.common_ok));
        Pages.waitUntil(() -> RfPages.slave(WATER_SENSOR) == null && !RfPages.listed(list, WATER_SENSOR));
    }

    @Test
    public void foundSensorBoundThenAllUnbound() throws InterruptedException {
        MainDevListActivity list = P2Pages.openDevList();
        // the sensor the gateway has found but not bound: its row asks which gateway binds it
        P2Pages.clickDev(list, FOUND_SENSOR);
        P2Pages.clickInDialog("Hall gateway");
        Pages.waitUntil(() -> RfPages.slave(FOUND_SENSOR).status == 2);

        // the gateway's settings: all its sub-devices unbound (the home is fresh for the next test)
        P2Pages.clickDev(list, GATEWAY);
        GatewaySmartSettingsActivity settings = P2Pages.openTab(P2Pages.openStarted(RFGWTabActivity.class), 1, GatewaySmartSettingsActivity.class);
        click(settings, settings.getString(R.string.rf_gw_delete_all));
        P2Pages.clickInDialog(settings.getString(R.string.common_ok));
        Pages.waitUntil(() -> dev(GATEWAY).getObjs() == null || dev(GATEWAY).getObjs().length == 0);
    }

    /** The gateway offers a newer firmware for its DW remote: the app has it upgrade the remote, which then runs it. */
    @Test
    public void remoteFirmwareUpgradedByItsGateway() throws InterruptedException {
        // the phone's clock, as the app reads it, shows today's time (it spaces a remote's upgrades a minute apart)
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        MainDevListActivity list = P2Pages.openDevList();
        // the list's gateway has the offer; the cloud's word of it (the app's check, once a run) starts the upgrade
        com.ixnezo.clib.DevInfo[] offering = new com.ixnezo.clib.DevInfo[1];
        Pages.waitUntil(() -> (offering[0] = com.ixnezo.utils.MyUtils.getDevByHandle(GATEWAY, false)) != null
                && offering[0].rfSlaveUpgrade != null && offering[0].rfSlaveUpgrade.canUpgrade());
        com.ixnezo.clib.DevInfo gateway = offering[0];
        simhome.ShadowP2CLib.firmwareReleased(GATEWAY);
        Pages.waitUntil(() -> list.getString(R.string.rf_slave_upgrade_tips_msg).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                && gateway.isSlaveUpgrading());
        // the gateway row's upgrade tells it is busy
        com.galmevo.deviceslist.data.SwipeRightClickHelper.getInstance().devUpgrade(gateway);
        assertEquals(list.getString(R.string.rf_gw_remind_upgrading), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Pages.waitUntil(() -> "1.1.0".equals(RfPages.slave(DW_REMOTE).upgrade_version) && !gateway.isSlaveUpgrading()
                && !gateway.rfSlaveUpgrade.canUpgrade());
    }

    private static final int DW_REMOTE = 33571621;

    private static final int FOUND_SENSOR = 33559056;

    private static final int WATER_SENSOR = 33559044;

    /** The device list's row of the sub-device (under its kind's heading), scrolled into view. */
    static android.view.View rowOf(MainDevListActivity list, int handle) throws InterruptedException {
        android.widget.ExpandableListView rows = Pages.find(list.getWindow().getDecorView(), android.widget.ExpandableListView.class);
        android.view.View[] row = new android.view.View[1];
        Pages.waitUntil(() -> {
            for (int g = 0; rows.getExpandableListAdapter() != null && g < rows.getExpandableListAdapter().getGroupCount(); g++) {
                rows.expandGroup(g);
            }
            for (int p = 0; p < rows.getCount(); p++) {
                Object item = rows.getItemAtPosition(p);
                if (item instanceof com.galmevo.linkage.label.DevLabelItem && ((com.galmevo.linkage.label.DevLabelItem) item).devInfo != null
                        && ((com.galmevo.linkage.label.DevLabelItem) item).devInfo.handle == handle
                        && android.widget.ExpandableListView.getPackedPositionType(rows.getExpandableListPosition(p))
                        == android.widget.ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    rows.setSelection(p);
                    Pages.idle(200);
                    row[0] = rows.getChildAt(p - rows.getFirstVisiblePosition());
                    return row[0] != null;
                }
            }
            return false;
        });
        return row[0];
    }

    /** Whether the scenes' page shows the scene as the LED's (its row lit). */
    static boolean highlighted(RFGWVaseLedScenceActivity scenes, String scene) {
        android.graphics.drawable.Drawable row = Pages.findClickable(scenes.getWindow().getDecorView(), scene).getBackground();
        return row instanceof android.graphics.drawable.ColorDrawable
                && ((android.graphics.drawable.ColorDrawable) row).getColor() == 0x33FFFFFF;
    }

    static com.ixnezo.clib.RFHpGwInfo hp() {
        return ((com.ixnezo.clib.RFDevGwInfo) dev(GATEWAY).com_udp_info.device_info).hpinfo;
    }

    static com.ixnezo.clib.RFLightState lamp() {
        return hp().lamp_stat;
    }
}
