package com.galmevo.ifunsac;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ifunsac.dev.IFunsAcDev;
import com.galmevo.ifunsac.ui.IFunsAcTabFragment;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.view.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import simhome.ShadowIFunsAcDev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J11 for the AC router: list, panel's AP list, renaming an AP, the WAN and hotspot settings, the LAN settings' rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class IFunsAcJobTest {
    /** The router of the simulated home (stubs/home.json): APs "Hall AP" and "Garage AP", LAN 192.168.10.1/24. */
    private static final int ROUTER_HANDLE = 0x01009601;

    private static IFunsAcDev router() {
        Object dev = UiShareData.sApiFactory.getDev(ROUTER_HANDLE);
        return dev instanceof IFunsAcDev && ((IFunsAcDev) dev).getRouterStat() != null ? (IFunsAcDev) dev : null;
    }

    /** Opens the router's panel from its row in the device list. */
    private static SimpleActivity openPanel() throws InterruptedException {
        Pages.startSdk();
        Pages.waitUntil(() -> router() != null);
        // Pages of an earlier test are no longer on screen.
        ActivityManager.getInstance().finishAllActivity();
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Office router");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof IFunsAcTabFragment);
        return ctrl;
    }

    /** The dialog of the type that a page or one of its tabs shows, or null. */
    private static <T extends Fragment> T shown(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            T found = type.isInstance(fragment) ? type.cast(fragment)
                    : shown(fragment.getChildFragmentManager().getFragments(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void panelRenamesAnAp() throws Exception {
        SimpleActivity ctrl = openPanel();

        // The AP's swipe menu: edit, then rename.
        Pages.clickText(ctrl, ThemeManager.getString(R.string.bsvw_swipe_menu_edit));
        Pages.idle(100);
        StripDialogFragment strip = shown(ctrl.getSupportFragmentManager().getFragments(), StripDialogFragment.class);
        assertNotNull(strip);
        Pages.findClickable(strip.getView(), ThemeManager.getString(R.string.ifac_edit_name)).performClick();
        SimpleActivity edit = Pages.openStarted();
        ((ClearableLinedEditText) edit.findViewById(R.id.cledt_input_content)).setInputText("Porch AP");
        edit.findViewById(R.id.btn_ifac_next_or_ok).performClick();

        // The router takes the name and the panel shows it.
        Pages.waitUntil(() -> "Porch AP".equals(router().getRouterStat().findApItem((byte) 1).getApName()));
        Pages.idle(3000);
        ArrayList<View> shown = new ArrayList<>();
        ctrl.getWindow().getDecorView().findViewsWithText(shown, "Porch AP", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(shown.isEmpty());

        // The WAN tab: static IP shows the router's kept addresses; a new one is applied to the router.
        Pages.findClickable(Pages.find(ctrl.getWindow().getDecorView(), TabLayout.class),
                ThemeManager.getString(R.string.ifac_extranet_set)).performClick();
        Pages.idle(500);
        ctrl.findViewById(R.id.rab_switch_static_ip).performClick();
        EditText ip = (EditText) ctrl.findViewById(R.id.edt_extranet_ip_addr);
        assertEquals("192.168.1.20", ip.getText().toString());
        ip.setText("192.168.1.30");
        Pages.clickText(ctrl, ThemeManager.getString(R.string.bsvw_comm_apply));
        Pages.waitUntil(() -> router().getWanConfig().mWanPhyItem[0].mNetworkType == 1
                && "192.168.1.30".equals(router().getWanConfig().mWanPhyItem[0].findCurrentConfigItem().getIp()));

        // The hotspot tab: a new SSID applied to the router.
        Pages.findClickable(Pages.find(ctrl.getWindow().getDecorView(), TabLayout.class),
                ThemeManager.getString(R.string.ifac_hotspot_set)).performClick();
        Pages.idle(500);
        ((EditText) ctrl.findViewById(R.id.edt_wlan_ssid)).setText("Office 5G");
        Pages.clickText(ctrl, ThemeManager.getString(R.string.bsvw_comm_apply));
        Pages.waitUntil(() -> "Office 5G".equals(router().getApConfig().mSsid));
    }

    @Test
    public void lanRangeMayNotHoldTheGateway() throws Exception {
        SimpleActivity ctrl = openPanel();
        Pages.findClickable(Pages.find(ctrl.getWindow().getDecorView(), TabLayout.class),
                ThemeManager.getString(R.string.ifac_intranet_set)).performClick();
        Pages.idle(500);
        EditText start = (EditText) ctrl.findViewById(R.id.edt_intranet_start_ip);
        EditText end = (EditText) ctrl.findViewById(R.id.edt_intranet_end_ip);

        // 192.168.10.1 is the gateway: refused, the router keeps its range.
        start.setText("192.168.10.1");
        end.setText("192.168.10.50");
        Pages.clickText(ctrl, ThemeManager.getString(R.string.bsvw_comm_apply));
        assertNotNull(shown(ctrl.getSupportFragmentManager().getFragments(), MsgDialogFragment.class));
        assertEquals("192.168.10.100", router().getDhcpConfig().mStartIp);

        start.setText("192.168.10.2");
        Pages.clickText(ctrl, ThemeManager.getString(R.string.bsvw_comm_apply));
        Pages.waitUntil(() -> "192.168.10.2".equals(router().getDhcpConfig().mStartIp)
                && "192.168.10.50".equals(router().getDhcpConfig().mEndIp));

        // The router gone from the network for a moment: the page says the change failed, the router keeps its range.
        ShadowIFunsAcDev.router(ROUTER_HANDLE).put("online", false);
        end.setText("192.168.10.60");
        Pages.clickText(ctrl, ThemeManager.getString(R.string.bsvw_comm_apply));
        ShadowIFunsAcDev.router(ROUTER_HANDLE).put("online", true);
        assertEquals(ThemeManager.getString(R.string.bsvw_comm_ctrl_failure_tips), ShadowToast.getTextOfLatestToast());
        assertEquals("192.168.10.50", router().getDhcpConfig().mEndIp);
    }
}
