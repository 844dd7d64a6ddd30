package com.galmevo.mcbbldirt;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.dev.McbBldIrtSlave;
import com.galmevo.mcbbldirt.ui.fragment.BldIrtAirCtrlFragment;
import com.galmevo.mcbbldirt.ui.fragment.BldIrtRemoterListFragment;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.view.edit.ClearableLinedEditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J11 for the gateway's IR hub (stubs/home.json): list, its remotes, the air conditioner's
 * panel, temperature up to the air conditioner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class BldIrtJobTest {
    private static final int HUB_HANDLE = 0x0200ED01;

    /** The set temperature as the device holds it now. */
    private static int deviceTemp() {
        McbBldIrtInfo info = new McbBldIrtInfo();
        McbGwDev.jniUpdateMcbSlave(HUB_HANDLE, McbBldIrtInfo.class.getName(), info);
        return info.mMcbWkWorkStat.mTemp;
    }

    private static String shownTemp(SimpleActivity page) {
        return ((TextView) page.findViewById(R.id.bsvw_tv_temp)).getText().toString();
    }

    /** The hub's remotes as the device holds them now. */
    private static McbBldIrtInfo device() {
        McbBldIrtInfo info = new McbBldIrtInfo();
        McbGwDev.jniUpdateMcbSlave(HUB_HANDLE, McbBldIrtInfo.class.getName(), info);
        return info;
    }

    private static boolean shows(SimpleActivity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Opens the hub's list of remotes from its row in the device list. */
    private static SimpleActivity openRemotes() throws InterruptedException {
        Pages.startSdk();
        Pages.waitUntil(() -> UiShareData.sApiFactory.getDev(HUB_HANDLE) instanceof McbBldIrtSlave);
        // Pages of an earlier test are no longer on screen.
        ActivityManager.getInstance().finishAllActivity();
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        // The list may still be filling with the earlier test's devices.
        Pages.waitUntil(() -> {
            try {
                Pages.clickText(main, "Living room IR hub");
                return true;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        SimpleActivity remotes = Pages.openStarted();
        Pages.idle(500);
        assertTrue(remotes.getRootFragment() instanceof BldIrtRemoterListFragment);
        return remotes;
    }

    @After
    public void framesAgain() {
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void airRemoteRaisesTheTemperature() throws Exception {
        SimpleActivity remotes = openRemotes();

        Pages.clickText(remotes, "Air conditioner");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof BldIrtAirCtrlFragment);
        assertEquals(String.valueOf(UiUtils.TempHum.getDisplayTemp(24)), shownTemp(ctrl));

        Pages.clickText(ctrl, "Temp +");
        Pages.waitUntil(() -> deviceTemp() == 25);
        Pages.idle(3000);
        assertEquals(String.valueOf(UiUtils.TempHum.getDisplayTemp(25)), shownTemp(ctrl));

        // Turned off, the panel shows its off state in place of the temperature.
        Pages.clickText(ctrl, "Turn off");
        Pages.waitUntil(() -> !device().mMcbWkWorkStat.mOnoff);
        Pages.idle(3000);
        assertEquals(View.VISIBLE, ctrl.findViewById(R.id.bsvw_tv_stat).getVisibility());
    }

    /** A TV remote matched from the library's codes of its brand, named, listed and used. */
    @Test
    public void tvRemoteIsMatchedAndAdded() throws Exception {
        SimpleActivity remotes = openRemotes();
        ShadowChoreographer.setPaused(true);
        remotes.getWindow().getDecorView().findViewWithTag(R.drawable.bsvw_comm_add).performClick();
        Pages.openStarted().findViewById(R.id.rel_type_tv).performClick();
        SimpleActivity brands = Pages.openStarted();
        Pages.waitUntil(() -> shows(brands, "Sony"));
        Pages.clickText(brands, "Sony");

        // Sony's first code, sent on the power key, works.
        SimpleActivity match = Pages.openStarted();
        TextView tries = (TextView) match.findViewById(R.id.txt_match_tip_percent);
        Pages.waitUntil(() -> "(1/2)".equals(tries.getText().toString()));
        match.findViewById(R.id.btn_match_key).performClick();
        Pages.waitUntil(() -> match.findViewById(R.id.rel_try_result).getVisibility() == View.VISIBLE);
        // The hub answered before the page's loading dialog was due: none comes up after the answer.
        Pages.idle(1000);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        match.findViewById(R.id.btn_match_yes).performClick();
        SimpleActivity name = Pages.openStarted();
        ((ClearableLinedEditText) name.findViewById(R.id.clear_edit_name)).setInputText("Bedroom TV");
        name.findViewById(R.id.btn_edit_ok).performClick();
        Pages.waitUntil(() -> name.isFinishing() && match.isFinishing());
        assertEquals(2, device().mDevs.length);
        Pages.waitUntil(() -> shows(remotes, "Bedroom TV"));

        Pages.clickText(remotes, "Bedroom TV");
        Pages.openStarted().findViewById(R.id.btn_power).performClick();
    }

    /** A custom remote's key learned while no remote is held up to the hub: learning times out. */
    @Test
    public void customKeyLearningTimesOut() throws Exception {
        Pages.clickText(openRemotes(), "Projector");
        RecyclerView keys = Pages.find(Pages.openStarted().getWindow().getDecorView(), RecyclerView.class);
        Pages.idle(500);
        ShadowChoreographer.setPaused(true);
        keys.getChildAt(keys.getChildCount() - 1).performClick();
        SimpleActivity name = Pages.openStarted();
        ((ClearableLinedEditText) name.findViewById(R.id.clear_edit_name)).setInputText("Off");
        name.findViewById(R.id.btn_edit_ok).performClick();

        // The hub waits for a code (the page says so), then gives up.
        SimpleActivity wait = Pages.openStarted();
        View remind = wait.findViewById(R.id.irrt_learn_wait_title);
        Pages.waitUntil(() -> remind.getVisibility() == View.VISIBLE);
        Pages.idle(30000);
        Pages.waitUntil(wait::isFinishing);
        assertEquals(1, device().mDevs[0].mKeys.length);
        assertFalse(name.isFinishing());
    }
}
