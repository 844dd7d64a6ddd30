package com.galmevo.mcbctrlbox;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbctrlbox.data.ClibCtrlBoxTimer;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxSlave;
import com.galmevo.view.widget.TabItemLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J11 for the control box's timers: one that switches the relay's line 2 on and lines 1, 3 off. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1600dp")
public class McbCtrlBoxTimerJobTest {
    /** The gateway's control box in the simulated home (stubs/home.json): a relay, no timers. */
    private static final int BOX_HANDLE = 0x0200FE01;

    private static View tab(View view, int textRes) {
        if (view instanceof TabItemLayout && ((TabItemLayout) view).isTabText(textRes)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tab(((ViewGroup) view).getChildAt(i), textRes);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void timerSwitchesChosenLines() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> McbCtrlBoxSlave.getMcbCtrlBoxSlave(BOX_HANDLE) != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Porch control box");
        SimpleActivity panel = Pages.openStarted();
        Pages.idle(500);
        tab(panel.getWindow().getDecorView(), R.string.bsvw_tab_timer).performClick();
        Pages.idle(500);
        panel.getWindow().getDecorView().findViewWithTag(R.drawable.bsvw_comm_add).performClick();
        SimpleActivity edit = Pages.openStarted();

        Pages.clickText(edit, "Lines");
        Intent choose = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        SimpleActivity lines = Pages.openStarted();
        // Rows: the title, the lines controlled (all off), the title, then line 1's on, off and
        // not controlled, a separator, and line 2's on.
        ((RecyclerView) lines.findViewById(R.id.fmwk_list_fragment_list)).getChildAt(9).performClick();
        Pages.clickText(lines, "Save");
        // The system hands the page's result back to the timer's page.
        shadowOf(edit).receiveResult(choose, shadowOf(lines).getResultCode(), shadowOf(lines).getResultIntent());
        Pages.clickText(edit, "Save");

        Pages.waitUntil(() -> Pages.findClickable(panel.getWindow().getDecorView(), "2 On 1、3 Off") != null);
        ClibCtrlBoxTimer timer = (ClibCtrlBoxTimer) McbCtrlBoxSlave.getMcbCtrlBoxSlave(BOX_HANDLE)
                .getTimerInterface().getTimers().get(0);
        assertEquals(0, timer.getMask());
        assertEquals(2, timer.getTimerOnOff());
        assertEquals(4, timer.getSwitchWhat());
    }
}
