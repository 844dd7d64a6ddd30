package com.galmevo.ifunsac;

import android.support.v4.app.Fragment;
import android.view.View;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ifunsac.dev.IFunsAcDev;
import com.galmevo.ifunsac.ui.IFunsAcTabFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.edit.ClearableLinedEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J11 for the AC router: list, panel's AP list, renaming an AP through the router. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class IFunsAcJobTest {
    /** The router of the simulated home (stubs/home.json), with APs "Hall AP" and "Garage AP". */
    private static final int ROUTER_HANDLE = 0x01009601;

    private static IFunsAcDev router() {
        Object dev = UiShareData.sApiFactory.getDev(ROUTER_HANDLE);
        return dev instanceof IFunsAcDev && ((IFunsAcDev) dev).getRouterStat() != null ? (IFunsAcDev) dev : null;
    }

    /** The menu dialog that a page or one of its tabs shows, or null. */
    private static StripDialogFragment shown(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            StripDialogFragment found = fragment instanceof StripDialogFragment ? (StripDialogFragment) fragment
                    : shown(fragment.getChildFragmentManager().getFragments());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void panelRenamesAnAp() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> router() != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Office router");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof IFunsAcTabFragment);

        // The AP's swipe menu: edit, then rename.
        Pages.clickText(ctrl, ThemeManager.getString(R.string.bsvw_swipe_menu_edit));
        Pages.idle(100);
        StripDialogFragment strip = shown(ctrl.getSupportFragmentManager().getFragments());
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
    }
}
