/*
 * Drives the RF light pages under Robolectric, reading device state through RfPages and the
 * gateway's device info. The tests tap the light panel's quick key and power key and wait for the
 * lamp's brightness and power to change. They switch a smart switch on and check its status
 * drawable by resource id. They reach the lamp remote through the gateway tab using clickRow, and
 * give key B another slave. They create, use and delete a light group from the label tab. They
 * read the light sensor's text.
 */
package com.galmevo.rf.light;

import android.widget.ImageView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.galmevo.rf.RfPages;
import com.galmevo.rf.dianwei.LightSmartSwitchActivity;
import com.galmevo.rf.g1.G1PanelActivity;
import com.ixnezo.clib.RFLightState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * K10: the gateway's RF lights from P2's device list: a light's colour panel, a light switch's key,
 * and the light sensor's reading.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class RfLightJobTest {

    /**
     * Casts the slave's dev_priv_data to RFLightState, so the handle given must belong to a
     * light-type slave or the cast throws.
     */
    static RFLightState lamp(int handle) {
        return (RFLightState) RfPages.slave(handle).rfdev.dev_priv_data;
    }

    @Test
    public void lightPanelWhiteBrightnessThenPowerOff() throws InterruptedException {
        RFLightTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), RfPages.LIGHT, RFLightTabActivity.class);
        RFLightControlActivity control = P2Pages.openTab(tab, 0, RFLightControlActivity.class);
        RFLightPanelView panel = Pages.find(control.getWindow().getDecorView(), RFLightPanelView.class);
        // The panel's own on/off flag must be true before the quick key is tapped, so the test
        // starts from a powered light.
        Pages.waitUntil(panel::getOnoffStatus);

        // the first quick key (25%): the light's white brightness
        RfPages.tapAt(panel, panel.getWidth() / 8f, (Float) ReflectionHelpers.callInstanceMethod(panel, "getQuickRowY"));
        // The quick key lands at one eighth of the panel width on the row from getQuickRowY. The
        // lamp's cold-light value of 25 confirms that the 25% key was the one hit.
        Pages.waitUntil(() -> lamp(RfPages.LIGHT).getColdLight() == 25);

        // the power key in the panel's middle
        RfPages.tapAt(panel, (Float) ReflectionHelpers.callInstanceMethod(panel, "getCx"),
                (Float) ReflectionHelpers.callInstanceMethod(panel, "getCy"));
        // The device's power flag is waited on before the panel's flag, so the command is shown to
        // reach the device and not just the view.
        Pages.waitUntil(() -> !lamp(RfPages.LIGHT).power);
        Pages.waitUntil(() -> !panel.getOnoffStatus());
        P2Pages.printScreen("RF light", control);
    }

    @Test
    public void lightSwitchOn() throws InterruptedException {
        LightSmartSwitchActivity page = P2Pages.openSlave(P2Pages.openDevList(), RfPages.SMART_SWITCH, LightSmartSwitchActivity.class);
        ImageView status = page.findViewById(R.id.img_rf_light_sw_status);
        // The drawable is compared by the resource id it was created from. This needs the status
        // image to have been set from a resource, and it starts from the off image.
        assertEquals(R.drawable.rf_light_sw_status_of, shadowOf(status.getDrawable()).getCreatedFromResId());

        RfPages.tap(page.findViewById(R.id.img_rf_light_sw_power));
        Pages.waitUntil(() -> lamp(RfPages.SMART_SWITCH).power);
        assertEquals(R.drawable.rf_light_sw_status_on, shadowOf(status.getDrawable()).getCreatedFromResId());
        P2Pages.printScreen("RF light switch", page);
    }

    /** The gateway's lamp remote (its key A holds the hall light) from the device list: its power key; its key B given the porch's smart switch. */
    @Test
    public void lampRemotePowerAndKeyB() throws InterruptedException {
        // the device list's gateway tab: the gateway's row opens its page, whose remote row opens the remote
        com.galmevo.deviceslist.MainDevListActivity list = P2Pages.openDevList();
        // The right switch button turns the list to its gateway tab before the expandable list is
        // searched.
        list.findViewById(R.id.btn_switch_right).performClick();
        // The predicate matches the gateway's row by its devType and handle fields.
        clickRow(Pages.find(list.getWindow().getDecorView(), android.widget.ExpandableListView.class),
                item -> item.devType == 3 && item.devInfo.handle == RfPages.GATEWAY);
        com.galmevo.deviceslist.DevClassicListActivity page = P2Pages.openStarted(com.galmevo.deviceslist.DevClassicListActivity.class);
        // On the gateway's page, the remote's row is picked by its sub_type and ext_type values,
        // not by its text.
        clickRow(Pages.find(page.getWindow().getDecorView(), android.widget.ExpandableListView.class),
                item -> item.devInfo.sub_type == 0xFE && item.devInfo.ext_type == 3);
        com.galmevo.rf.dianwei.LightRemoteControl remote = P2Pages.openStarted(com.galmevo.rf.dianwei.LightRemoteControl.class);
        remote.findViewById(R.id.lede_rmt_ctrl_power).performClick();
        Pages.waitUntil(() -> !lamp(RfPages.LIGHT).power);

        // its more menu: the remote's keys, key B
        remote.findViewById(R.id.img_custom_title_btn2).performClick();
        // The more menu is a popup window whose content view is a ListView; its first adapter view
        // holds the remote-keys entry.
        android.widget.ListView menu = (android.widget.ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // getView builds a fresh row from the adapter, and the clickable found inside it is
        // clicked directly.
        Pages.findClickable(menu.getAdapter().getView(0, null, menu), remote.getString(R.string.rf_light_rmt_ctrl)).performClick();
        // The key's label is the history key string with "B" appended, and clickOnceShown waits
        // for it in the latest dialog.
        P2Pages.clickOnceShown(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), remote.getString(R.string.rf_hm_his_key) + "B");
        com.galmevo.rf.dianwei.LightRemoteSetActivity set = P2Pages.openStarted(com.galmevo.rf.dianwei.LightRemoteSetActivity.class);
        RfPages.clickRow(set, "Porch smart switch");
        set.findViewById(R.id.btn_save).performClick();
        // The check reads the first remote's second key, matching key B, and passes if any of its
        // slave handles is the smart switch's.
        Pages.waitUntil(() -> java.util.Arrays.stream(((com.ixnezo.clib.RFDevGwInfo) RfPages.dev(RfPages.GATEWAY).com_udp_info.device_info)
                .rmtCtrlInfos[0].key[1].slave_handle).anyMatch(h -> h == RfPages.SMART_SWITCH));
    }

    /** A light group made from the label tab's lighting label: the gateway holds it with the hall light. */
    @Test
    public void lightGroupFromTheLightingLabel() throws InterruptedException {
        // The main page is opened first because its intent for the label tab is built from it.
        com.galmevo.linkage.muduleslist.LinkageTabActivity main = P2Pages.openMainPage();
        // The label tab activity is built and set up directly with that intent, not started from
        // the main page's tabs.
        com.galmevo.linkage.label.LabelTabListActivity labels = org.robolectric.Robolectric.buildActivity(com.galmevo.linkage.label.LabelTabListActivity.class,
                com.galmevo.linkage.LinkageJobTest.tabIntent(main, R.string.label_str)).setup().get();
        Pages.waitUntil(() -> P2Pages.texts(labels).contains("Lighting"));
        // a tap's touch ends before its click, as the swipe list expects
        long now = android.os.SystemClock.uptimeMillis();
        Pages.find(labels.getWindow().getDecorView(), android.widget.ExpandableListView.class)
                .onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_CANCEL, 1, 1, 0));
        RfPages.clickRow(labels, "Lighting");
        com.galmevo.linkage.label.LabelDevListActivity lights = P2Pages.openStarted(com.galmevo.linkage.label.LabelDevListActivity.class);
        // The add shortcut is waited on until visible, since it is only touched after the label's
        // page shows it.
        Pages.waitUntil(() -> lights.findViewById(R.id.ll_label_shortcut_add).getVisibility() == android.view.View.VISIBLE);
        Pages.touch(lights.findViewById(R.id.ll_label_shortcut_add));
        com.galmevo.linkage.label.LightGroupDevSelectActivity select = P2Pages.openStarted(com.galmevo.linkage.label.LightGroupDevSelectActivity.class);
        Pages.waitUntil(() -> P2Pages.texts(select).contains("Hall light"));
        // Only the row's checkbox is clicked, so that row alone is selected.
        RfPages.row(select, "Hall light").findViewById(R.id.chb_lable_item_state).performClick();
        com.galmevo.linkage.LinkageJobTest.clickText(select, select.getString(R.string.common_next));
        com.galmevo.linkage.label.LabelCreateOrEditActivity name = P2Pages.openStarted(com.galmevo.linkage.label.LabelCreateOrEditActivity.class);
        ((com.galmevo.linkage.family.ClearableLinedEditText) name.findViewById(R.id.clearable_create_label_name)).getEditText().setText("Hall lights");
        name.findViewById(R.id.btn_label_next_or_ok).performClick();
        // The group is accepted only when it is the gateway's single group, has the given name,
        // and has exactly one member whose sn equals the hall light's.
        Pages.waitUntil(() -> {
            com.ixnezo.clib.RFDevGroupInfo[] groups = ((com.ixnezo.clib.RFDevGwInfo) RfPages.dev(RfPages.GATEWAY).com_udp_info.device_info).groupInfos;
            return groups != null && groups.length == 1 && "Hall lights".equals(groups[0].name)
                    && groups[0].dev_sn.length == 1 && groups[0].dev_sn[0] == RfPages.slave(RfPages.LIGHT).sn;
        });

        // the group's page from the label tab: its power key switches its lights
        P2Pages.returnTo(labels);
        // The new group's row must be on the label tab before the cancel event and click below.
        Pages.waitUntil(() -> P2Pages.texts(labels).contains("Hall lights"));
        now = android.os.SystemClock.uptimeMillis();
        Pages.find(labels.getWindow().getDecorView(), android.widget.ExpandableListView.class)
                .onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_CANCEL, 1, 1, 0));
        RfPages.clickRow(labels, "Hall lights");
        RFLightControlActivity group = P2Pages.openStarted(RFLightControlActivity.class);
        RFLightPanelView panel = Pages.find(group.getWindow().getDecorView(), RFLightPanelView.class);
        // The power state is captured before the tap, so the wait passes on a change in either
        // direction, whatever earlier steps left the light in.
        boolean wasOn = lamp(RfPages.LIGHT).power;
        RfPages.tapAt(panel, (Float) ReflectionHelpers.callInstanceMethod(panel, "getCx"),
                (Float) ReflectionHelpers.callInstanceMethod(panel, "getCy"));
        Pages.waitUntil(() -> lamp(RfPages.LIGHT).power != wasOn);

        // deleted from its row's slid-out buttons on the label tab: the gateway forgets it
        P2Pages.returnTo(labels);
        // (its row swiped open to the left, as a finger does)
        android.view.View row = RfPages.row(labels, "Hall lights");
        // The row is swiped open so its slid-out buttons exist to be touched.
        Pages.swipeOpen(row);
        // The third slide container is the delete button, and the OK click below confirms its
        // dialog.
        Pages.touch(row.findViewById(R.id.slide_container_3));
        P2Pages.clickInDialog(labels.getString(R.string.common_ok));
        // A null or empty group array both count as removed, and the label tab must also have
        // dropped the row.
        Pages.waitUntil(() -> {
            com.ixnezo.clib.RFDevGroupInfo[] groups = ((com.ixnezo.clib.RFDevGwInfo) RfPages.dev(RfPages.GATEWAY).com_udp_info.device_info).groupInfos;
            return (groups == null || groups.length == 0) && !P2Pages.texts(labels).contains("Hall lights");
        });
    }

    /** Clicks a device list's row (a group's own or a child) whose item matches, once the list holds it. */
    private static void clickRow(android.widget.ExpandableListView rows,
                                 java.util.function.Predicate<com.galmevo.linkage.label.DevLabelItem> match) throws InterruptedException {
        // A one-element array holds the found position, because the lambda cannot assign a local
        // variable.
        long[] packed = new long[1];
        Pages.waitUntil(() -> {
            android.widget.ExpandableListAdapter adapter = rows.getExpandableListAdapter();
            // A null adapter means the list is not filled yet, so the lambda returns false and the
            // wait goes on.
            for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
                // Starting c at -1 tests the group's own item before its children.
                for (int c = -1; c < adapter.getChildrenCount(g); c++) {
                    Object item = c < 0 ? adapter.getGroup(g) : adapter.getChild(g, c);
                    if (item instanceof com.galmevo.linkage.label.DevLabelItem && ((com.galmevo.linkage.label.DevLabelItem) item).devInfo != null
                            && match.test((com.galmevo.linkage.label.DevLabelItem) item)) {
                        // Only a child needs its group expanded, since a collapsed group's
                        // children have no flat list position to click.
                        if (c >= 0) {
                            rows.expandGroup(g);
                        }
                        // Group and child positions are packed differently, so the packed form
                        // matching the found item is kept.
                        packed[0] = c < 0 ? android.widget.ExpandableListView.getPackedPositionForGroup(g)
                                : android.widget.ExpandableListView.getPackedPositionForChild(g, c);
                        return true;
                    }
                }
            }
            return false;
        });
        // a tap's touch ends before its click, as the swipe list expects
        long now = android.os.SystemClock.uptimeMillis();
        rows.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_CANCEL, 1, 1, 0));
        // The packed position is turned into a flat list position and clicked with a null view and
        // id 0.
        rows.performItemClick(null, rows.getFlatListPosition(packed[0]), 0);
        // A short idle lets the click's work run before the caller looks for the started page.
        Pages.idle(100);
    }

    @Test
    public void lightSensorReading() throws InterruptedException {
        G1PanelActivity page = P2Pages.openSlave(P2Pages.openDevList(), RfPages.G1, G1PanelActivity.class);
        android.widget.TextView reading = page.findViewById(R.id.txt_g1_down3);
        // The expected text is the unit string with every "0" replaced by "320", so the reading
        // must equal that string filled with 320.
        Pages.waitUntil(() -> page.getString(R.string.rf_g1_unit).replace("0", "320").equals(reading.getText().toString()));
        P2Pages.printScreen("RF light sensor", page);
    }
}
