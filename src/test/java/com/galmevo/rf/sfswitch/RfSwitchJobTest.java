package com.galmevo.rf.sfswitch;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.galmevo.rf.RfPages;
import com.galmevo.rf.smartbox.SmartBoxNewTabActivity;
import com.galmevo.rf.smartbox.SmartboxPanelActivity;
import com.ixnezo.clib.KndSmartBoxInfo;
import com.ixnezo.clib.RFSwitchStat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

/** K10: the gateway's switches from P2's device list: a two-way wall switch and a smart switch box. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class RfSwitchJobTest {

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
}
