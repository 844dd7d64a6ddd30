package com.galmevo.rf;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.smartsettings.GatewaySmartSettingsActivity;
import com.galmevo.deviceslist.MainDevListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * K10: the RF gateway from P2's device list: its tab page with the sub-devices and its settings.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class RfGatewayJobTest {
    static final int GATEWAY = 16777731;

    @Test
    public void gatewayPages() throws InterruptedException {
        MainDevListActivity list = P2Pages.openDevList();
        P2Pages.clickDev(list, GATEWAY);
        RFGWTabActivity tab = P2Pages.openStarted(RFGWTabActivity.class);
        P2Pages.printScreen("Gateway", tab);
        RFGWDNewControlActivity devs = P2Pages.openTab(tab, 0, RFGWDNewControlActivity.class);
        P2Pages.printScreen("Gateway devices", devs);
        GatewaySmartSettingsActivity settings = P2Pages.openTab(tab, 1, GatewaySmartSettingsActivity.class);
        P2Pages.printScreen("Gateway settings", settings);
    }
}
