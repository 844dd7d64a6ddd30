/*
 * Drives the router's pages from P2's device list in three separate tests. Each one opens the tab
 * activity and one of its tabs through P2Pages and acts on lists and dialogs. It then confirms the
 * change twice: in the device data read back by handle through MyUtils.getDevByHandle or CLib, and
 * in the page's texts. P2Pages.returnTo is called once a child page is done, so the earlier page
 * can be read again.
 */
package com.galmevo.ifanbox;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.ixnezo.utils.MyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * K12, the router (ifanbox, sub type 150) from P2's device list: its access points and
 * strategies, an access point renamed from its row's edit button, another linked to a strategy.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class IFanBoxJobTest {
    /** The router of the simulated home (stubs/home.json, p2): two access points, one strategy. */
    static final int ROUTER = 16781832;

    @Test
    public void accessPointRenamedAndLinkedToStrategy() throws InterruptedException {
        P2Pages.clickDev(P2Pages.openDevList(), ROUTER);
        IFanBoxTabActivity tab = P2Pages.openStarted(IFanBoxTabActivity.class);
        IFanBoxControlActivity control = P2Pages.openTab(tab, 0, IFanBoxControlActivity.class);
        // The list fills from the library's report, so the test waits for the first access point's
        // name before it acts.
        Pages.waitUntil(() -> P2Pages.texts(control).contains("Hall AP"));
        P2Pages.printScreen("Router", control);

        // the first access point's row swiped open, its edit button touched, its name edited
        android.view.ViewGroup aps = control.findViewById(R.id.list_ifanbox_ap);
        // The first row is swiped open before its edit button is touched.
        Pages.swipeOpen(aps.getChildAt(0));
        Pages.touch(Pages.findClickable(aps.getChildAt(0), control.getString(R.string.common_edit)));
        // The edit button opens a dialog of actions; clickOnceShown presses the named one once it
        // has appeared.
        P2Pages.clickOnceShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), control.getString(R.string.ifanbox_edit_name));
        NameEditActivity edit = P2Pages.openStarted(NameEditActivity.class);
        assertEquals("Hall AP", ((ClearableLinedEditText) edit.findViewById(R.id.clearable_create_label_name)).getEditText().getText().toString());
        ((ClearableLinedEditText) edit.findViewById(R.id.clearable_create_label_name)).getEditText().setText("Porch AP");
        edit.findViewById(R.id.btn_label_next_or_ok).performClick();
        assertTrue(edit.isFinishing());
        P2Pages.returnTo(control);
        // The new name is checked both in the router's first ap_list item and in the control
        // page's texts.
        Pages.waitUntil(() -> "Porch AP".equals(MyUtils.getDevByHandle(ROUTER, false).com_udp_info.ap_list.items[0].ap_name)
                && P2Pages.texts(control).contains("Porch AP"));

        // the second access point's edit button, its strategy linked: no row is left without one
        Pages.findClickable(aps.getChildAt(1), control.getString(R.string.common_edit)).performClick();
        // The link action opens the control activity a second time, listing the strategies to
        // choose from.
        P2Pages.clickOnceShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), control.getString(R.string.ifanbox_link_strategy));
        IFanBoxControlActivity link = P2Pages.openStarted(IFanBoxControlActivity.class);
        P2Pages.clickOnceShown(link, "Guests");
        link.findViewById(R.id.btn_ok).performClick();
        P2Pages.returnTo(control);
        // A row without a strategy shows these two strings joined together; the wait passes once
        // no text on the page contains them.
        String none = control.getString(R.string.ifanbox_link_stra) + control.getString(R.string.ifanbox_link_null);
        Pages.waitUntil(() -> !P2Pages.texts(control).toString().contains(none));
    }

    /** The extranet tab: the WAN port switched from DHCP to a static address and saved; the page shows it again. */
    @Test
    public void wanSetToStaticAddress() throws InterruptedException {
        P2Pages.clickDev(P2Pages.openDevList(), ROUTER);
        IFanBoxTabActivity tab = P2Pages.openStarted(IFanBoxTabActivity.class);
        com.galmevo.rf.RFGWNetworkSettingsActivity wan = P2Pages.openTab(tab, 1, com.galmevo.rf.RFGWNetworkSettingsActivity.class);
        // The left switch starts out selected; pressing the middle one shows the static address
        // field, already holding 192.168.10.20.
        assertTrue(wan.findViewById(R.id.rfgw_s4_btn_switch_left).isSelected());
        wan.findViewById(R.id.rfgw_s4_btn_switch_mide).performClick();
        android.widget.EditText ip = wan.findViewById(R.id.rfgw_s4_outside_ip_address);
        assertEquals("192.168.10.20", ip.getText().toString());
        ip.setText("192.168.10.40");
        P2Pages.click(tab, tab.getString(R.string.ifanbox_save));
        assertEquals(tab.getString(R.string.common_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The saved type is read back from the first wan_config entry, where this test expects 1
        // after the middle switch is chosen.
        Pages.waitUntil(() -> MyUtils.getDevByHandle(ROUTER, false).com_udp_info.wan_config.config[0].select_network_type == 1);

        // shown again: static, with the address sent
        ip.setText("");
        // The field was emptied before returning, so the address seen afterwards was put back by
        // the page and is not left over from typing.
        P2Pages.returnTo(wan);
        assertTrue(wan.findViewById(R.id.rfgw_s4_btn_switch_mide).isSelected());
        assertEquals("192.168.10.40", ip.getText().toString());
    }

    /** A strategy added from the strategies' add row: named, then its WLAN; done closes both pages. */
    @Test
    public void strategyAddedClosesItsPages() throws InterruptedException {
        P2Pages.clickDev(P2Pages.openDevList(), ROUTER);
        IFanBoxControlActivity control = P2Pages.openTab(P2Pages.openStarted(IFanBoxTabActivity.class), 0, IFanBoxControlActivity.class);
        control.findViewById(R.id.btn_switch_ac).performClick();
        android.view.ViewGroup strategies = control.findViewById(R.id.list_ifanbox_ac);
        // Two children are expected: the existing strategy and the row that holds the add bar used
        // below.
        Pages.waitUntil(() -> strategies.getChildCount() == 2);
        // the strategy's WLAN saved unchanged: its power stays
        Pages.swipeOpen(strategies.getChildAt(0));
        Pages.touch(Pages.findClickable(strategies.getChildAt(0), control.getString(R.string.common_edit)));
        P2Pages.clickOnceShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), control.getString(R.string.ifanbox_edit_wlan));
        P2Pages.openStarted(IFanBoxWlanSettingActivity.class).findViewById(R.id.btn_next_or_ok).performClick();
        // Saving without changes leaves the first template's power at 2, read back through CLib.
        assertEquals(2, com.ixnezo.clib.CLib.ClUserGetInfo(ROUTER).getMasterDeviceInfo().com_udp_info.ap_templet.items[0].power);

        strategies.getChildAt(1).findViewById(R.id.rel_add_bar).performClick();
        NameEditActivity name = P2Pages.openStarted(NameEditActivity.class);
        ((ClearableLinedEditText) name.findViewById(R.id.clearable_create_label_name)).getEditText().setText("Kids");
        name.findViewById(R.id.btn_label_next_or_ok).performClick();
        IFanBoxWlanSettingActivity wlan = P2Pages.openStarted(IFanBoxWlanSettingActivity.class);
        // back from it: the name typed stays
        wlan.finish();
        // Finishing the WLAN page and returning shows that the name page keeps the text typed into
        // it.
        P2Pages.returnTo(name);
        assertEquals("Kids", ((ClearableLinedEditText) name.findViewById(R.id.clearable_create_label_name)).getEditText().getText().toString());
        name.findViewById(R.id.btn_label_next_or_ok).performClick();
        wlan = P2Pages.openStarted(IFanBoxWlanSettingActivity.class);
        ((android.widget.EditText) wlan.findViewById(R.id.rfgw_ap_config_ssid)).setText("kids");
        wlan.findViewById(R.id.btn_next_or_ok).performClick();
        assertTrue(wlan.isFinishing());
        org.robolectric.Shadows.shadowOf(name).receiveResult(wlan.getIntent(),
                org.robolectric.Shadows.shadowOf(wlan).getResultCode(), org.robolectric.Shadows.shadowOf(wlan).getResultIntent());
        // The WLAN page's result is passed to the name page by hand through its shadow; receiving
        // that result makes the name page finish as well.
        assertTrue(name.isFinishing());
        // The router then reports two templates, the existing one and Kids.
        Pages.waitUntil(() -> MyUtils.getDevByHandle(ROUTER, false).com_udp_info.ap_templet.count == 2);
    }
}
