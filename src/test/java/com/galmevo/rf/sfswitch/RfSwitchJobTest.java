/*
 * Exercises the gateway's switch slaves under Robolectric: two wall switches and a smart switch
 * box, reached from the device list by tab index. Panel tests tap a path and wait for the
 * library's device state, then for the view's selected state. Timer, rename and pairing tests walk
 * several activities. Where one page starts another for a result, the test builds or opens the
 * next activity itself and hands results back with shadowOf(...).receiveResult, because
 * Robolectric does not pass results between activities on its own. Assertions read RfPages.slave
 * data, the RfPages.known copy and, for box line names, the family's dictionary.
 */
package com.galmevo.rf.sfswitch;

import android.content.Intent;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.uiTypes.CustomLinkageDhxConfigActivity;
import com.galmevo.rf.RfPages;
import com.galmevo.rf.smartbox.SmartBoxNewTabActivity;
import com.galmevo.rf.smartbox.SmartboxPanelActivity;
import com.galmevo.rf.smartbox.SmartboxRenameActivity;
import com.galmevo.rf.smartbox.SmartboxSigleRenameActivity;
import com.galmevo.airplug.smartsettings.SmartboxSmartSettingActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.ixnezo.clib.KndSmartBoxInfo;
import com.ixnezo.clib.MlDHXTimer;
import com.ixnezo.clib.RFSwitchStat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** K10: the gateway's switches from P2's device list: a two-way wall switch (a timer of its first path added and deleted, the path renamed) and a smart switch box (a line renamed in the family dictionary). */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class RfSwitchJobTest {

    /**
     * The second path starts unselected; after the tap, the test waits for the device state value
     * 3 and then for the view to follow.
     */
    @Test
    public void wallSwitchSecondPathOn() throws InterruptedException {
        SFSwitchTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), RfPages.SWITCH, SFSwitchTabActivity.class);
        MlSwitchCtrlPanelActivity panel = P2Pages.openTab(tab, 0, MlSwitchCtrlPanelActivity.class);
        assertFalse(panel.findViewById(R.id.txtv_ml_switch2).isSelected());

        RfPages.tap(panel.findViewById(R.id.txtv_ml_switch2));
        Pages.waitUntil(() -> ((RFSwitchStat) RfPages.slave(RfPages.SWITCH).rfdev.dev_priv_data).on_off_stat == 3);
        Pages.waitUntil(() -> panel.findViewById(R.id.txtv_ml_switch2).isSelected());
        P2Pages.printScreen("RF wall switch", panel);
    }

    /** The single live-wire switch (ext 156, stubs/home.json): its second path on, through its masked command. */
    @Test
    public void liveWireSwitchSecondPathOn() throws InterruptedException {
        // Local handle for this switch; it opens YsSwitchTabActivity rather than
        // SFSwitchTabActivity, yet reuses the same MlSwitchCtrlPanelActivity at tab 0 and the same
        // expected state value.
        int stairs = 33571585;
        com.galmevo.rf.sfswitch.yinsu.YsSwitchTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), stairs,
                com.galmevo.rf.sfswitch.yinsu.YsSwitchTabActivity.class);
        MlSwitchCtrlPanelActivity panel = P2Pages.openTab(tab, 0, MlSwitchCtrlPanelActivity.class);
        RfPages.tap(panel.findViewById(R.id.txtv_ml_switch2));
        Pages.waitUntil(() -> ((RFSwitchStat) RfPages.slave(stairs).rfdev.dev_priv_data).on_off_stat == 3);
        Pages.waitUntil(() -> panel.findViewById(R.id.txtv_ml_switch2).isSelected());
    }

    @Test
    public void wallSwitchTimerAddedAndDeleted() throws InterruptedException {
        SFSwitchTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), RfPages.SWITCH, SFSwitchTabActivity.class);
        SFSwitchTimerListActivity timers = P2Pages.openTab(tab, 1, SFSwitchTimerListActivity.class);
        // With no timers yet, the empty view's on/off entry is what starts the timer editor.
        timers.findViewById(R.id.rl_timer_empty_style_onoff).performClick();
        SFSwitchTimerEditActivity edit = P2Pages.openStarted(SFSwitchTimerEditActivity.class);

        // the paths it switches: the first one on
        P2Pages.click(edit, edit.getString(R.string.rf_switch_choose));
        // The path chooser is started for a result; the test captures that intent and builds the
        // chooser itself from it.
        Intent asked = P2Pages.waitForStarted();
        CustomLinkageDhxConfigActivity paths = Robolectric.buildActivity(CustomLinkageDhxConfigActivity.class, asked).setup().get();
        // A row's label is the path number followed by the localized path word, so path one is "1"
        // plus that string.
        RfPages.clickRow(paths, "1" + paths.getString(R.string.ysfl_path));
        P2Pages.click(paths, paths.getString(R.string.common_ok));
        assertTrue(paths.isFinishing());
        // The chooser's result code and intent are handed to the editor here, before saving, since
        // Robolectric returns no result on its own.
        shadowOf(edit).receiveResult(asked, shadowOf(paths).getResultCode(), shadowOf(paths).getResultIntent());
        P2Pages.click(edit, edit.getString(R.string.common_save));
        // The save is confirmed by the library's timer list holding exactly one entry; only then
        // is the editor expected to close.
        Pages.waitUntil(() -> RfPages.slave(RfPages.SWITCH).comm_timer.getTimerList().size() == 1);
        Pages.waitUntil(edit::isFinishing);

        // The single entry is cast to MlDHXTimer, and its on_off_stat must equal the exact value
        // that choosing only the first path produces.
        MlDHXTimer timer = (MlDHXTimer) RfPages.slave(RfPages.SWITCH).comm_timer.getTimerList().get(0);
        assertEquals(0x7FFE0001, timer.on_off_stat);
        // The editor's result is handed back to the timer list in the same manual way before
        // returning to it.
        shadowOf(timers).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        P2Pages.returnTo(timers);
        // The expected row text is built by the app's own LnkgCustomUtils.getDHXDecs from the
        // stored timer state, so the test follows the app's wording in any locale.
        String action = LnkgCustomUtils.getDHXDecs(timers, 2, timer.on_off_stat);
        Pages.waitUntil(() -> P2Pages.texts(timers).contains(action));
        P2Pages.printScreen("RF wall switch timers", timers);

        // deleted from its row's slide-out button
        RfPages.row(timers, action).findViewById(R.id.rl_slide_container2).performClick();
        // Deletion is confirmed first in the library's timer list and then by the row
        // disappearing.
        Pages.waitUntil(() -> RfPages.slave(RfPages.SWITCH).comm_timer.getTimerList().isEmpty());
        Pages.waitUntil(() -> !P2Pages.texts(timers).contains(action));
    }

    /**
     * The title's second button opens the path renamer; the first path starts as "Lamp" and the
     * second as "Fan".
     */
    @Test
    public void wallSwitchPathRenamed() throws InterruptedException {
        SFSwitchTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), RfPages.SWITCH, SFSwitchTabActivity.class);
        MlSwitchCtrlPanelActivity panel = P2Pages.openTab(tab, 0, MlSwitchCtrlPanelActivity.class);
        tab.findViewById(R.id.img_custom_title_btn2).performClick();
        MlRenameActivity rename = P2Pages.openStarted(MlRenameActivity.class);
        com.galmevo.linkage.family.ClearableLinedEditText first = rename.findViewById(R.id.edittext_list_rf_ml_name1);
        assertEquals("Lamp", first.getEditText().getText().toString());
        first.getEditText().setText("Desk");
        P2Pages.click(rename, rename.getString(R.string.common_ok));
        // Only key 0 changes to "Desk"; key 1 staying "Fan" shows the rename writes one path
        // without touching the other.
        Pages.waitUntil(() -> "Desk".equals(((RFSwitchStat) RfPages.slave(RfPages.SWITCH).rfdev.dev_priv_data).keys[0].name));
        assertEquals("Fan", ((RFSwitchStat) RfPages.slave(RfPages.SWITCH).rfdev.dev_priv_data).keys[1].name);
        assertTrue(rename.isFinishing());

        // the panel names the path so
        Pages.waitUntil(() -> "Desk".equals(((RFSwitchStat) RfPages.known(RfPages.SWITCH).rfdev.dev_priv_data).keys[0].name));
        // The test returns to the panel only after RfPages.known also carries the new name, so the
        // panel redraws from updated data.
        P2Pages.returnTo(panel);
        Pages.waitUntil(() -> P2Pages.texts(panel).contains("Desk"));
    }

    /**
     * Same pattern as the wall switch, but reading the box's switch_stat, which must reach 3 after
     * the second path is tapped.
     */
    @Test
    public void smartBoxSecondPathOn() throws InterruptedException {
        SmartBoxNewTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), RfPages.SMART_BOX, SmartBoxNewTabActivity.class);
        SmartboxPanelActivity panel = P2Pages.openTab(tab, 0, SmartboxPanelActivity.class);
        assertFalse(panel.findViewById(R.id.txtv_smartbox_switch2).isSelected());

        RfPages.tap(panel.findViewById(R.id.txtv_smartbox_switch2));
        Pages.waitUntil(() -> ((KndSmartBoxInfo) RfPages.slave(RfPages.SMART_BOX).rfdev.dev_priv_data).switch_stat == 3);
        Pages.waitUntil(() -> panel.findViewById(R.id.txtv_smartbox_switch2).isSelected());
        P2Pages.printScreen("RF smart box", panel);
    }

    /** A remote paired to the smart box's first line from its more menu, listed in the settings' pair manager and unbound there. */
    @Test
    public void smartBoxRemotePairedAndUnbound() throws InterruptedException {
        SmartBoxNewTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), RfPages.SMART_BOX, SmartBoxNewTabActivity.class);
        tab.findViewById(R.id.img_custom_title_btn2).performClick();
        // The more menu is a popup ListView; its row 0 holds the entry that pairs line one.
        android.widget.ListView menu = (android.widget.ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Pages.findClickable(menu.getAdapter().getView(0, null, menu), tab.getString(R.string.smartbox_line_pair1)).performClick();
        com.galmevo.rf.smartbox.SmartboxPairActivity pair = P2Pages.openStarted(com.galmevo.rf.smartbox.SmartboxPairActivity.class);
        // Starting the pairing closes the pair page; a success toast and remote id 4001 in line
        // one's first bound item confirm it.
        RfPages.tap(pair.findViewById(R.id.smartbox_pair_start));
        Pages.waitUntil(pair::isFinishing);
        assertEquals(pair.getString(R.string.smartbox_pair_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(4001, ((KndSmartBoxInfo) RfPages.slave(RfPages.SMART_BOX).rfdev.dev_priv_data).bind_info[0].items[0].remote_id);
        // paired again: the remote's other pressed key, 2
        tab.findViewById(R.id.img_custom_title_btn2).performClick();
        // The menu ListView captured from the first popup is reused here instead of being fetched
        // again.
        Pages.findClickable(menu.getAdapter().getView(0, null, menu), tab.getString(R.string.smartbox_line_pair1)).performClick();
        com.galmevo.rf.smartbox.SmartboxPairActivity pairKey2 = P2Pages.openStarted(com.galmevo.rf.smartbox.SmartboxPairActivity.class);
        RfPages.tap(pairKey2.findViewById(R.id.smartbox_pair_start));
        // bind_num counts the keys bound to line one: the second pairing takes it to 2, and the
        // unbinds below take it to 1 and then 0.
        Pages.waitUntil(() -> ((KndSmartBoxInfo) RfPages.slave(RfPages.SMART_BOX).rfdev.dev_priv_data).bind_info[0].bind_num == 2);

        // the pair manager's first line lists the remote and its keys; key 2's slide button unbinds the key, the remote's the rest
        SmartboxSmartSettingActivity settings = P2Pages.openTab(tab, 2, SmartboxSmartSettingActivity.class);
        // The path to the manager runs from settings to the pair manager entry, then the lines
        // page, then line one's container.
        P2Pages.click(settings, settings.getString(R.string.smartbox_pair_manager));
        SmartboxRenameActivity lines = P2Pages.openStarted(SmartboxRenameActivity.class);
        RfPages.tap(lines.findViewById(R.id.ll_list_smartbox_contaner1));
        com.galmevo.rf.smartbox.SmartboxPairManagerActivity paired = P2Pages.openStarted(com.galmevo.rf.smartbox.SmartboxPairManagerActivity.class);
        // The remote's row label is formatted from a resource with the id 4001, and the same
        // string is used later to find and clear that row.
        String remote = paired.getString(R.string.smartbox_remote_name, 4001);
        Pages.waitUntil(() -> P2Pages.texts(paired).contains(remote));
        // Found by the key label "2", this row's slide button unbinds that key alone, so bind_num
        // drops from 2 to 1.
        RfPages.row(paired, paired.getString(R.string.smartbox_key_name, "2")).findViewById(R.id.rl_slide_smartbox_item_container1).performClick();
        Pages.waitUntil(() -> ((KndSmartBoxInfo) RfPages.slave(RfPages.SMART_BOX).rfdev.dev_priv_data).bind_info[0].bind_num == 1);
        // The remote's group button then unbinds what is left, taking bind_num from 1 to 0 and
        // removing the remote's row.
        RfPages.row(paired, remote).findViewById(R.id.rl_smartbox_group_container1).performClick();
        Pages.waitUntil(() -> ((KndSmartBoxInfo) RfPages.slave(RfPages.SMART_BOX).rfdev.dev_priv_data).bind_info[0].bind_num == 0);
        Pages.waitUntil(() -> !P2Pages.texts(paired).contains(remote));

        // paired again while the emptied manager stays open: back on it, the remote shows its key
        tab.findViewById(R.id.img_custom_title_btn2).performClick();
        Pages.findClickable(menu.getAdapter().getView(0, null, menu), tab.getString(R.string.smartbox_line_pair1)).performClick();
        com.galmevo.rf.smartbox.SmartboxPairActivity pairAgain = P2Pages.openStarted(com.galmevo.rf.smartbox.SmartboxPairActivity.class);
        RfPages.tap(pairAgain.findViewById(R.id.smartbox_pair_start));
        // The test waits for the pair page to finish before returning, so the manager resumes only
        // after the new binding exists.
        Pages.waitUntil(pairAgain::isFinishing);
        P2Pages.returnTo(paired);
        Pages.waitUntil(() -> P2Pages.texts(paired).contains(paired.getString(R.string.smartbox_key_name, "1")));
    }

    @Test
    public void smartBoxLineRenamed() throws InterruptedException {
        SmartBoxNewTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), RfPages.SMART_BOX, SmartBoxNewTabActivity.class);
        SmartboxSmartSettingActivity settings = P2Pages.openTab(tab, 2, SmartboxSmartSettingActivity.class);
        P2Pages.click(settings, settings.getString(R.string.smartbox_line_rename));
        SmartboxRenameActivity lines = P2Pages.openStarted(SmartboxRenameActivity.class);
        RfPages.tap(lines.findViewById(R.id.ll_list_smartbox_contaner1));
        SmartboxSigleRenameActivity rename = P2Pages.openStarted(SmartboxSigleRenameActivity.class);
        ((com.galmevo.linkage.family.ClearableLinedEditText) rename.findViewById(R.id.edittext_smartbox_sigle_name)).getEditText().setText("Sink");
        // The rename page must be finishing right after the click, with no wait.
        rename.findViewById(R.id.btn_smartbox_sigle_name_finish).performClick();
        assertTrue(rename.isFinishing());

        // the family's dictionary holds the line's name, and the lines page shows it
        com.ixnezo.clib.ClibLnkgDict[] dict = com.ixnezo.clib.CLib.ClLkCommunityUpdate(LinkageManager.getInstance().getCurrentCommunityHandle()).dict;
        // The family dictionary is read through the current community handle; its first entry must
        // carry this key, and its value, built as a String from bytes, only has to contain "Sink".
        assertEquals("200000011401_key_name", new String(dict[0].key));
        assertTrue(new String(dict[0].value).contains("Sink"));
        // Returning to the lines page must show the new name there too.
        P2Pages.returnTo(lines);
        Pages.waitUntil(() -> P2Pages.texts(lines).contains("Sink"));
    }
}
