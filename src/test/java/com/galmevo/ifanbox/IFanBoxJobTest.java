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
        Pages.waitUntil(() -> P2Pages.texts(control).contains("Hall AP"));
        P2Pages.printScreen("Router", control);

        // the first access point's edit button, its name edited
        P2Pages.clickOnceShown(control.getWindow().getDecorView(), control.getString(R.string.common_edit));
        P2Pages.clickOnceShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), control.getString(R.string.ifanbox_edit_name));
        NameEditActivity edit = P2Pages.openStarted(NameEditActivity.class);
        assertEquals("Hall AP", ((ClearableLinedEditText) edit.findViewById(R.id.clearable_create_label_name)).getEditText().getText().toString());
        ((ClearableLinedEditText) edit.findViewById(R.id.clearable_create_label_name)).getEditText().setText("Porch AP");
        edit.findViewById(R.id.btn_label_next_or_ok).performClick();
        assertTrue(edit.isFinishing());
        P2Pages.returnTo(control);
        Pages.waitUntil(() -> "Porch AP".equals(MyUtils.getDevByHandle(ROUTER, false).com_udp_info.ap_list.items[0].ap_name)
                && P2Pages.texts(control).contains("Porch AP"));

        // the second access point's edit button, its strategy linked: no row is left without one
        android.view.ViewGroup aps = control.findViewById(R.id.list_ifanbox_ap);
        Pages.findClickable(aps.getChildAt(1), control.getString(R.string.common_edit)).performClick();
        P2Pages.clickOnceShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), control.getString(R.string.ifanbox_link_strategy));
        IFanBoxControlActivity link = P2Pages.openStarted(IFanBoxControlActivity.class);
        P2Pages.clickOnceShown(link, "Guests");
        link.findViewById(R.id.btn_ok).performClick();
        P2Pages.returnTo(control);
        String none = control.getString(R.string.ifanbox_link_stra) + control.getString(R.string.ifanbox_link_null);
        Pages.waitUntil(() -> !P2Pages.texts(control).toString().contains(none));
    }
}
