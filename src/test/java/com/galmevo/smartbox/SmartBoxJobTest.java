package com.galmevo.smartbox;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.smartbox.data.SmartBoxInfo;
import com.galmevo.smartbox.dev.SmartBoxSlave;
import com.galmevo.smartbox.ui.SmartBoxPairFragment;
import com.galmevo.smartbox.ui.SmartBoxTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 for the gateway's smart box: list, panel line control, remote pairing; its remote listed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SmartBoxJobTest {
    /** The gateway's smart box in the simulated home (stubs/home.json): three lines, L1 on. */
    private static final int BOX_HANDLE = 0x02007201;

    private static SmartBoxSlave box() {
        Object dev = UiShareData.sApiFactory.getDev(BOX_HANDLE);
        return dev instanceof SmartBoxSlave ? (SmartBoxSlave) dev : null;
    }

    /** The box's lines as the device holds them now. */
    private static int deviceLines() {
        SmartBoxInfo info = new SmartBoxInfo();
        McbGwDev.jniUpdateMcbSlave(BOX_HANDLE, SmartBoxInfo.class.getName(), info);
        return info.mSmartBox.mSwitchStat;
    }

    /** The pairing page of line L1, as the panel's menu opens it. */
    private static SimpleActivity pairPage() {
        Bundle extra = new Bundle();
        extra.putInt("bf.k.handle", BOX_HANDLE);
        extra.putByte("sbox.k.line", (byte) 0);
        SimpleActivity page = Robolectric.buildActivity(SimpleActivity.class, SimpleActivity.buildIntent(
                RuntimeEnvironment.getApplication(), SmartBoxPairFragment.class.getName(), extra)).setup().get();
        Pages.idle(500);
        return page;
    }

    @Test
    public void panelLinesAndPairing() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> box() != null && box().getSmartBoxInfo() != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Study smart box");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof SmartBoxTabFragment);
        assertTrue(ctrl.findViewById(R.id.swpn_ml_switch1).isSelected());
        assertFalse(ctrl.findViewById(R.id.swpn_ml_switch2).isSelected());

        // Line 2 on.
        ctrl.findViewById(R.id.swpn_ml_switch2).performClick();
        Pages.waitUntil(() -> deviceLines() == 3 && box().isLineOpen(1));
        Pages.idle(3000);
        assertTrue(ctrl.findViewById(R.id.swpn_ml_switch2).isSelected());
        assertTrue(ctrl.findViewById(R.id.swpn_ml_switch1).isSelected());

        // The remote's second key is pressed: bound to L1, the page closes.
        SimpleActivity pair = pairPage();
        pair.findViewById(R.id.sbox_pair_start).performClick();
        Pages.waitUntil(() -> pair.isFinishing());
        Pages.waitUntil(() -> box().getSmartBoxInfo().getMappedBindData(0).get(1).size() == 2);
        assertEquals(pair.getString(R.string.sbox_pair_success), ShadowToast.getTextOfLatestToast());

        // No key left to bind: the page says so and stays.
        SimpleActivity again = pairPage();
        again.findViewById(R.id.sbox_pair_start).performClick();
        Pages.waitUntil(() -> again.getString(R.string.sbox_pair_overtime).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());

        // The box's remote (sn ...1321) is listed on its gateway's page as a remote; it has no panel.
        Pages.clickText(main, main.getString(R.string.cmty_radio_gateway));
        Pages.idle(2000);
        Pages.clickText(main, "Gateway");
        SimpleActivity gateway = Pages.openStarted();
        Pages.waitUntil(() -> Pages.find(gateway.getWindow().getDecorView(), RecyclerView.class).getAdapter().getItemCount() > 1);
        Pages.clickText(gateway, gateway.getString(R.string.sbox_remote_control) + "[1321]");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
