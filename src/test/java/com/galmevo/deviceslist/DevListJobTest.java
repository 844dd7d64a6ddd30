package com.galmevo.deviceslist;

import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.galmevo.common.JniDataPool;
import com.galmevo.deviceslist.shortcut.SceneModeManageActivity;
import com.galmevo.deviceslist.shortcut.SceneModeNotificationBarSetActivity;
import com.galmevo.deviceslist.shortcut.ShortcutEditActivity;
import com.galmevo.deviceslist.shortcut.ShortcutEditNameAvtivity;
import com.galmevo.linkage.label.DevLabelItem;
import com.ixnezo.clib.CLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * K3: the device list of the main page (the home's devices, a group's page), a device's rename
 * from its edit menu, and the shortcuts at the list's head (a scene made from a shortcut, then
 * renamed on the scenes page, and set to show in the notification bar), and the air plug's device
 * info page opened from its settings.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class DevListJobTest {
    /** The handle of the simulated home's family. */
    private static final int FAMILY = 134218241;
    private static final int KITCHEN_SOCKET = 16777730;
    private static final int GATEWAY = 16777731;
    private static final int AIR_PLUG = 16777729;
    private static final int WIFI_LIGHT = 16781829;

    private static MainDevListActivity openDevList() throws InterruptedException {
        MainDevListActivity list = P2Pages.openDevList();
        ExpandableListView devList = Pages.find(list.getWindow().getDecorView(), ExpandableListView.class);
        Pages.waitUntil(() -> {
            devList.setSelection(1);
            Pages.idle(100);
            return P2Pages.texts(list).contains("Living room air plug");
        });
        return list;
    }

    /** The row of the list that shows the text. */
    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Pages.findClickable(list.getChildAt(i), text) != null || texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The names of the list's rows, as its adapter holds them (groups and their children). */
    private static java.util.List<String> names(ExpandableListView list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            names.add(((DevLabelItem) adapter.getGroup(g)).devName);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                names.add(((DevLabelItem) adapter.getChild(g, c)).devName);
            }
        }
        return names;
    }

    private static java.util.List<String> texts(View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static View dialogView() throws InterruptedException {
        Pages.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void clickInDialog(String text) throws InterruptedException {
        View view = Pages.findClickable(dialogView(), text);
        assertNotNull(text, view);
        view.performClick();
        Pages.idle(100);
    }

    /** Types the name in the edit dialog in front and confirms it. */
    private static void enterName(String name) throws InterruptedException {
        View dialog = dialogView();
        Pages.find(dialog, EditText.class).setText(name);
        dialog.findViewById(R.id.custom_dialog_btn_ok).performClick();
        Pages.idle(100);
    }

    @Test
    public void deviceListRenamesADeviceAndOpensTheGatewaysPage() throws InterruptedException {
        MainDevListActivity list = openDevList();
        ExpandableListView devList = Pages.find(list.getWindow().getDecorView(), ExpandableListView.class);
        // the statistic circle, touched at its centre where it shows, opens the devices of the kind its page in view shows
        devList.setSelection(0);
        Pages.idle(100);
        android.support.v4.view.ViewPager pager = list.findViewById(R.id.cwv_dev_statistic_auto_scroll_pager);
        View shown = pager.getChildAt(0);
        for (int i = 0; shown.getLeft() != pager.getCurrentItem() * pager.getWidth(); shown = pager.getChildAt(++i)) { }
        Pages.touch(list.findViewById(R.id.cwv_circle_wave));
        android.content.Intent kind = P2Pages.waitForStarted();
        assertEquals(com.galmevo.linkage.label.CommDevListActivity.class.getName(), kind.getComponent().getClassName());
        assertTrue(texts(shown).toString(), texts(shown).get(1).startsWith(kind.getStringExtra("title") + " "));
        devList.setSelection(1);
        Pages.idle(100);
        // a device renamed from its edit menu (its box asks for the name): an empty name is refused
        Pages.findClickable(row(devList, "Kitchen socket"), list.getString(R.string.common_edit)).performClick();
        clickInDialog(list.getString(R.string.v3_list_long_rename2));
        assertEquals("Enter a nickname", Pages.find(dialogView(), EditText.class).getHint().toString());
        enterName("");
        assertEquals(list.getString(R.string.common_input_name), ShadowToast.getTextOfLatestToast());
        Pages.findClickable(row(devList, "Kitchen socket"), list.getString(R.string.common_edit)).performClick();
        clickInDialog(list.getString(R.string.v3_list_long_rename2));
        // a name longer than the device takes (32 bytes in UTF-8) is undone as it is typed
        EditText field = Pages.find(dialogView(), EditText.class);
        String typed = field.getText().toString();
        field.setText("厨房里的插座厨房里的插座");
        assertEquals(typed, field.getText().toString());
        assertEquals(list.getString(R.string.edt_nickname_long), ShadowToast.getTextOfLatestToast());
        enterName("Pantry socket");
        Pages.waitUntil(() -> {
            devList.setSelection(1);
            Pages.idle(100);
            return P2Pages.texts(list).contains("Pantry socket");
        });
        assertEquals("Pantry socket", CLib.ClUserGetInfo(KITCHEN_SOCKET).getMasterDeviceInfo().nickname);

        // the lights' group row: "All off" turns the Wi-Fi light off too
        Pages.findClickable(row(devList, list.getString(R.string.rfgw_type_led)), list.getString(R.string.label_all_close)).performClick();
        Pages.waitUntil(() -> !((com.ixnezo.clib.YinsuLampState) CLib.ClUserGetInfo(WIFI_LIGHT).getMasterDeviceInfo().com_udp_info.device_info).power);

        // the gateway tab: the gateway heads its group, whose row opens its page of sub-devices
        list.findViewById(R.id.btn_switch_right).performClick();
        int[] group = new int[1];
        Pages.waitUntil(() -> {
            Pages.idle(100);
            for (group[0] = 0; group[0] < devList.getExpandableListAdapter().getGroupCount(); group[0]++) {
                DevLabelItem item = (DevLabelItem) devList.getExpandableListAdapter().getGroup(group[0]);
                if (item.devType == 3 && item.devInfo.handle == GATEWAY) {
                    return true;
                }
            }
            return false;
        });
        // a tap's touch ends before its click, as the swipe list (SwipeListView) expects
        long now = android.os.SystemClock.uptimeMillis();
        devList.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_CANCEL, 1, 1, 0));
        devList.performItemClick(null, devList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group[0])), 0);
        DevClassicListActivity page = P2Pages.openStarted(DevClassicListActivity.class);
        ExpandableListView rows = Pages.find(page.getWindow().getDecorView(), ExpandableListView.class);
        Pages.waitUntil(() -> names(rows).containsAll(java.util.Arrays.asList("Front door", "Bedroom sensor", "Hall light")));
        // each sub-device by its own serial: the light sensor, not the music panel of the same serial
        assertTrue(names(rows).toString(), names(rows).contains("Window light sensor") && !names(rows).contains("Study music panel"));
        // its RF lights by the names given them, the jiade sensors and remote with their state
        P2Pages.printScreen("Gateway's page", page);
        assertTrue(names(rows).toString(), names(rows).containsAll(java.util.Arrays.asList("Hall light", "Porch smart switch", "Hall switch")));
        for (String sensor : new String[] {"Kitchen 3-in-1 detector", "Nursery 4-in-1 sensor", "Lounge IR remote"}) {
            assertFalse(sensor, texts(row(rows, sensor)).contains("null"));
        }
    }

    /** The enhanced air plug's remote panel, a row of its own, renamed from its edit menu. */
    @Test
    public void remotePanelRenamed() throws InterruptedException {
        MainDevListActivity list = openDevList();
        ExpandableListView devList = Pages.find(list.getWindow().getDecorView(), ExpandableListView.class);
        Pages.waitUntil(() -> scrollTo(devList, "Study TV remote") != null);
        Pages.findClickable(row(devList, "Study TV remote"), list.getString(R.string.common_edit)).performClick();
        clickInDialog(list.getString(R.string.v3_list_long_rename2));
        enterName("Study box remote");
        Pages.waitUntil(() -> names(devList).contains("Study box remote"));
        assertEquals("Study box remote", CLib.ClUserGetInfo(ENH_AIR_PLUG).getMasterDeviceInfo().airPlug.priv_rc.name);
    }

    /** Scrolls the list to the device's row, its group opened: the row, or null while it isn't shown. */
    private static View scrollTo(ExpandableListView devList, String name) {
        select(devList, name);
        Pages.idle(100);
        return shownRow(devList, name);
    }

    /** The device's row among those the list has laid out, or null. */
    private static View shownRow(ExpandableListView devList, String name) {
        for (int i = 0; i < devList.getChildCount(); i++) {
            if (texts(devList.getChildAt(i)).contains(name)) {
                return devList.getChildAt(i);
            }
        }
        return null;
    }

    /** Selects the device's row in the list (its group expanded); the list lays it out on its next frame. */
    private static void select(ExpandableListView devList, String name) {
        android.widget.ExpandableListAdapter adapter = devList.getExpandableListAdapter();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (name.equals(((DevLabelItem) adapter.getChild(g, c)).devName)) {
                    devList.expandGroup(g);
                    devList.setSelection(devList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)));
                }
            }
        }
    }

    /** The study's enhanced air plug (stubs/home.json), with its own remote panel. */
    private static final int ENH_AIR_PLUG = 16777735;
    private static final int CAMERA = 16777736;

    /** The camera's row opens its video, which shows the camera's picture; its Device info its serial number. */
    @Test
    public void cameraShowsItsVideo() throws InterruptedException {
        MainDevListActivity list = openDevList();
        P2Pages.clickDev(list, CAMERA);
        com.galmevo.airplug.VideoActivity video = P2Pages.openStarted(com.galmevo.airplug.VideoActivity.class);
        android.widget.ImageView picture = Pages.find(video.findViewById(R.id.LinearLayout_main_page_content), android.widget.ImageView.class);
        Pages.waitUntil(() -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        assertEquals(0xFF3366CC, ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(8, 6));
        P2Pages.returnTo(list);
        ExpandableListView devList = Pages.find(list.getWindow().getDecorView(), ExpandableListView.class);
        Pages.waitUntil(() -> scrollTo(devList, "Hall camera") != null);
        Pages.findClickable(scrollTo(devList, "Hall camera"), list.getString(R.string.common_edit)).performClick();
        clickInDialog(list.getString(R.string.dev_info_title));
        android.app.Activity info = P2Pages.openStarted(com.galmevo.common.showinfo.ShowInfoActivity.class);
        assertTrue(!info.isFinishing() && texts(info.getWindow().getDecorView()).contains("2000 0000 0301"));
    }

    /**
     * A socket deleted from its edit menu leaves the family, and its appliance type (the family's
     * dictionary holds it) the dictionary. The app keeps it deleted for the tests after this one.
     */
    @Test
    public void deviceDeletedFromItsEditMenuLeavesTheFamily() throws InterruptedException {
        MainDevListActivity list = openDevList();
        P2Pages.clickDev(list, KITCHEN_SOCKET);
        com.galmevo.eplug.WunengTabActivity tab = P2Pages.openStarted(com.galmevo.eplug.WunengTabActivity.class);
        android.app.Activity settings = P2Pages.openTab(tab, 3, com.galmevo.airplug.smartsettings.EPlugSmartSettingsActivity.class);
        P2Pages.click(settings, settings.getString(R.string.eplug_eq_type));
        com.galmevo.eplug.EplugChooseEquipActivity types = P2Pages.openStarted(com.galmevo.eplug.EplugChooseEquipActivity.class);
        types.findViewById(R.id.eq_2).performClick();
        types.onBackPressed();
        String key = "200000002101_key_name";
        Pages.waitUntil(() -> dictKeys().contains(key));
        P2Pages.returnTo(list);
        ExpandableListView devList = Pages.find(list.getWindow().getDecorView(), ExpandableListView.class);
        // by the name it has (another test may have renamed it)
        String name = CLib.ClUserGetInfo(KITCHEN_SOCKET).getMasterDeviceInfo().nickname;
        Pages.findClickable(row(devList, name), list.getString(R.string.common_edit)).performClick();
        clickInDialog(list.getString(R.string.v3_list_long_del_dev));
        // asked first, it tells of local linkage; asked again, it names the socket's group
        assertTrue(texts(dialogView()).contains("Local linkage does not cover this device. Delete it?"));
        clickInDialog(list.getString(R.string.slave_reboot_cancel));
        Pages.findClickable(row(devList, name), list.getString(R.string.common_edit)).performClick();
        clickInDialog(list.getString(R.string.v3_list_long_del_dev));
        assertTrue(texts(dialogView()).contains("The device (Smart plug) will be deleted from the home. It can be added back to the home later."));
        clickInDialog(list.getString(R.string.common_ok));
        Pages.waitUntil(() -> java.util.Arrays.stream(CLib.ClLkCommunityUpdate(FAMILY).wifi_dev_sns).noneMatch(sn -> sn == 200000002101L));
        Pages.waitUntil(() -> !names(devList).contains(name) && !dictKeys().contains(key));
    }

    /** The keys of the family's dictionary, as the library reports it. */
    private static java.util.List<String> dictKeys() {
        java.util.List<String> keys = new java.util.ArrayList<>();
        com.ixnezo.clib.ClibLnkgDict[] dict = CLib.ClLkCommunityUpdate(FAMILY).dict;
        for (int i = 0; dict != null && i < dict.length; i++) {
            keys.add(new String(dict[i].key, java.nio.charset.StandardCharsets.UTF_8));
        }
        return keys;
    }

    /** The Wi-Fi light's newer firmware, from its row: it fetches it, then runs it when told to. */
    @Test
    public void lightUpdatedFromItsRow() throws InterruptedException {
        MainDevListActivity list = openDevList();
        ExpandableListView devList = Pages.find(list.getWindow().getDecorView(), ExpandableListView.class);
        String update = list.getString(R.string.rf_slave_click_update);
        // the app asks the cloud once a run, 3 s after the light first reports (in this test or an
        // earlier one); then the cloud tells of its newer firmware, and both answers are in before the tap
        JniDataPool dataPool = JniDataPool.getInstance();
        Pages.waitUntil(() -> dataPool.getWifiDevUpgradeInfo(WIFI_LIGHT) != null && dataPool.getWifiDevUpgradeInfo(WIFI_LIGHT).hasCheckedUpdate);
        Pages.idle(3000);
        simhome.ShadowP2CLib.firmwareReleased(WIFI_LIGHT);
        handOn(dataPool);
        Pages.waitUntil(() -> scrollTo(devList, "Porch light") != null && Pages.findClickable(scrollTo(devList, "Porch light"), update) != null);
        // its row shows the part fetched (from 1 s after the tap) before the device has it all (5 s):
        // frames wait for the clock (else view animations move it on), and once the app has the part
        // and the list's refresh (deferred up to 0.5 s) has begun, the clock moves only to the frames
        // asked for while the list's thread builds the rows
        ShadowChoreographer.setPaused(true);
        Pages.findClickable(scrollTo(devList, "Porch light"), update).performClick();
        Pages.idle(1000);
        handOn(dataPool);
        Pages.idle(600);
        for (Instant end = Pages.deadline(); !partShown(devList) && Pages.before(end); Thread.sleep(50)) {
            Pages.idle(Math.max(0, ShadowChoreographer.getNextVsyncTime() - SystemClock.uptimeMillis()));
        }
        assertTrue(partShown(devList));
        // told to update now once it has it all, it runs the new version
        Pages.waitUntil(() -> list.getString(R.string.v3_upgrate_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1.2.0", CLib.ClUserGetInfo(WIFI_LIGHT).getMasterDeviceInfo().soft_ver);
    }

    /** Lets the app's event merge (1.2 s) and its data thread (JniDataPool) hand on the events they hold. */
    private static void handOn(JniDataPool dataPool) {
        Pages.idle(1300);
        shadowOf(dataPool.getLooper()).idle();
        Pages.idle(0);
    }

    /** Whether the light's row shows the part of its firmware fetched; where the list has left the row, it selects it again. */
    private static boolean partShown(ExpandableListView devList) {
        View row = shownRow(devList, "Porch light");
        if (row == null) {
            select(devList, "Porch light");
            return false;
        }
        android.widget.ImageView icon = row.findViewById(R.id.img_newlist_right);
        int shown = icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
        return shown == R.drawable.upgrade20 || shown == R.drawable.upgrade40 || shown == R.drawable.upgrade60 || shown == R.drawable.upgrade80;
    }

    @Test
    public void airPlugsDeviceInfoFromItsSettings() throws InterruptedException {
        MainDevListActivity list = P2Pages.openDevList();
        P2Pages.clickDev(list, AIR_PLUG);
        com.galmevo.airplug.wukong.WukongTabActivity tab = P2Pages.openStarted(com.galmevo.airplug.wukong.WukongTabActivity.class);
        com.galmevo.airplug.smartsettings.AirPlugSmartSettingsActivity settings =
                P2Pages.openTab(tab, 2, com.galmevo.airplug.smartsettings.AirPlugSmartSettingsActivity.class);
        // the row below its group's heading of the same text
        java.util.List<View> found = new java.util.ArrayList<>();
        textViews(settings.getWindow().getDecorView(), settings.getString(R.string.dev_settings_info), found);
        View row = found.get(found.size() - 1);
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        com.galmevo.eplug.DevInfoActivity info = P2Pages.openStarted(com.galmevo.eplug.DevInfoActivity.class);
        Pages.idle(100);
        assertFalse(info.isFinishing());
        // the plug's serial number, version and Wi-Fi, as the home holds them
        String shown = P2Pages.printScreen("Air plug's device info", info).toString();
        assertTrue(shown, shown.contains(com.ixnezo.utils.MyUtils.formatSnShow(CLib.ClUserGetInfo(AIR_PLUG).getMasterDeviceInfo().sn)));
        assertTrue(shown, shown.contains("3.2.1") && shown.contains("HomeWiFi"));

        // its first row tapped seven times: the hidden section, with its reboot count and flash partitions
        ListView rows = info.findViewById(R.id.list);
        for (int i = 0; i < 7; i++) {
            rows.getChildAt(0).findViewById(R.id.RelativeLayout_list_devinfo_content).performClick();
            Pages.idle(100);
        }
        Pages.waitUntil(() -> {
            rows.setSelection(rows.getCount() - 1);
            Pages.idle(100);
            return P2Pages.texts(info).contains("17") && P2Pages.texts(info).contains("0x10000");
        });
    }

    private static void textViews(View view, String text, java.util.List<View> found) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            textViews(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    @Test
    public void shortcutMadeRenamedAndShownInNotificationBar() throws InterruptedException {
        MainDevListActivity list = openDevList();
        // the first shortcut, not set yet: a new scene of the devices picked (those that the
        // downloaded custom manifest lists)
        Pages.waitUntil(() -> com.galmevo.linkage.datas.LinkageManager.getInstance().getCustomExecuteDevices() != null);
        list.findViewById(R.id.ll_main_list_quick_btn_a).performClick();
        ShortcutEditActivity edit = P2Pages.openStarted(ShortcutEditActivity.class);
        ExpandableListView devs = edit.findViewById(R.id.SwipeListView_label_list);
        P2Pages.printScreen("Shortcut devices", edit);
        Pages.waitUntil(() -> P2Pages.texts(edit).contains("Living room air plug"));
        // the device picked by its check box (a tap on its row opens its action's page)
        View airPlug = row(devs, "Living room air plug");
        View check = airPlug.findViewById(R.id.chb_lable_item_state);
        (check.getVisibility() == View.VISIBLE ? check : airPlug.findViewById(R.id.imgv_label_item_state)).performClick();
        Pages.idle(100);
        Pages.findClickable(edit.getWindow().getDecorView(), edit.getString(R.string.common_next)).performClick();
        ShortcutEditNameAvtivity name = P2Pages.openStarted(ShortcutEditNameAvtivity.class);
        EditText nameField = ((com.galmevo.linkage.family.ClearableLinedEditText) name.findViewById(R.id.clearable_quick_btn_edit_name)).getEditText();
        nameField.setText("");
        assertFalse(name.findViewById(R.id.btn_quick_btn_edit_name_finish).isEnabled());
        nameField.setText("Dinner");
        name.findViewById(R.id.btn_quick_btn_edit_name_finish).performClick();
        Pages.waitUntil(name::isFinishing);
        assertEquals("Dinner", CLib.ClLkCommunityUpdate(FAMILY).la_sc_key[0].name);
        // back on the list, the shortcut shows the scene's name
        P2Pages.returnTo(list);
        ExpandableListView devList = Pages.find(list.getWindow().getDecorView(), ExpandableListView.class);
        Pages.waitUntil(() -> {
            devList.setSelection(0);
            Pages.idle(100);
            return P2Pages.texts(list).contains("Dinner");
        });

        // the scenes page: rename the scene (an empty name refused), then show it in the notification bar
        list.findViewById(R.id.ll_main_dev_list_btn_edit).performClick();
        SceneModeManageActivity scenes = P2Pages.openStarted(SceneModeManageActivity.class);
        Pages.waitUntil(() -> Pages.findClickable(scenes.getWindow().getDecorView(), "Dinner") != null);
        Pages.findClickable(scenes.getWindow().getDecorView(), "Dinner").performClick();
        clickInDialog(scenes.getString(R.string.equip_modname));
        enterName("");
        assertEquals(scenes.getString(R.string.scene_mode_empty_name_tips), ShadowToast.getTextOfLatestToast());
        Pages.findClickable(scenes.getWindow().getDecorView(), "Dinner").performClick();
        clickInDialog(scenes.getString(R.string.equip_modname));
        enterName("Supper");
        Pages.waitUntil(() -> Pages.findClickable(scenes.getWindow().getDecorView(), "Supper") != null);
        assertEquals("Supper", CLib.ClLkCommunityUpdate(FAMILY).la_sc_key[0].name);
        // sorting (a long press) while the screen goes off and on again: Complete ends it and the tiles stop shaking
        // (frames wait for the clock, else the endless shake moves it on)
        ShadowChoreographer.setPaused(true);
        Pages.findClickable(scenes.getWindow().getDecorView(), "Supper").performLongClick();
        Pages.idle(100);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(scenes);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(scenes);
        P2Pages.returnTo(scenes);
        Pages.findClickable(scenes.getWindow().getDecorView(), scenes.getString(R.string.common_complete)).performClick();
        Pages.idle(100);
        ShadowChoreographer.setPaused(false);

        scenes.findViewById(R.id.img_custom_title_btn2).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View item = items.getAdapter().getView(i, null, items);
            if (texts(item).contains(scenes.getString(R.string.scene_mode_title_btn_noti_onoff))) {
                item.performClick();
            }
        }
        SceneModeNotificationBarSetActivity noti = P2Pages.openStarted(SceneModeNotificationBarSetActivity.class);
        P2Pages.printScreen("Notification bar", noti);
        Pages.waitUntil(() -> P2Pages.texts(noti).toString().contains("Supper"));
        // the box ticked as a finger does (the list passes on only a pressed box's change): the scene shows
        CheckBox onOff = noti.findViewById(R.id.cb_scene_noti_set_item_onoff);
        com.galmevo.rf.RfPages.tapAt(onOff, 1, 1);
        NotificationManager notifications = (NotificationManager) noti.getSystemService(Context.NOTIFICATION_SERVICE);
        View bar = shadowOf(notifications).getAllNotifications().get(0).contentView.apply(noti, new android.widget.FrameLayout(noti));
        assertEquals("Supper", ((android.widget.TextView) bar.findViewById(R.id.tv_noti_scene_name)).getText().toString());
        // its button runs the scene's rule
        int ruleId = CLib.ClLkCommunityUpdate(FAMILY).la_sc_key[0].rule_id;
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // the services started before
        }
        bar.findViewById(R.id.btn_noti_scene_exec).performClick();
        Pages.idle(100);
        android.content.Intent run;
        do {
            run = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!run.getComponent().getClassName().equals(com.ixnezo.utils.widget.WidgetService.class.getName()));
        org.robolectric.Robolectric.buildService(com.ixnezo.utils.widget.WidgetService.class, run).create().startCommand(0, 1);
        Pages.waitUntil(() -> java.util.Arrays.stream(CLib.ClLkCommunityUpdate(FAMILY).rule_array)
                .anyMatch(rule -> rule.rule_id == ruleId && rule.last_exec_time > 0));
    }
}
