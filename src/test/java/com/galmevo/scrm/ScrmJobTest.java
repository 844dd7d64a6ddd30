package com.galmevo.scrm;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.scrm.dev.ScrmSlave;
import com.galmevo.scrm.ui.ScrmTabFragment;
import com.galmevo.view.recyview.swipe.SwipeItemLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J11 for the gateway's scene remote: list, panel keys, history, a key with no rule, then bound to one, key names from settings, lost from the list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ScrmJobTest {
    /** The gateway's scene remote in the simulated home (stubs/home.json): top key "Movie". */
    private static final int REMOTE_HANDLE = 0x02004001;

    private static String text(SimpleActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static boolean lists(SimpleActivity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** A tap on the flower button at the given share of its width and height. */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * x, view.getHeight() * y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() * x, view.getHeight() * y, 0));
    }

    @Test
    public void keysBindRulesAndRenameReachesTheRemote() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> UiShareData.sApiFactory.getDev(REMOTE_HANDLE) != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Hall scene remote");
        SimpleActivity panel = Pages.openStarted();
        assertTrue(panel.getRootFragment() instanceof ScrmTabFragment);
        assertEquals("Movie", text(panel, R.id.scrm_btns_top_tv));
        assertEquals("Not added", text(panel, R.id.scrm_btns_right_tv));

        // History: the remote's key presses, by the keys' names.
        Pages.clickText(panel, "History");
        Pages.waitUntil(() -> lists(panel, "Pressed Movie"));
        Pages.clickText(panel, "Control");

        // The right key has no rule bound, and the home has no rules: the page says so.
        tap(panel.findViewById(R.id.scrm_cfbv), 0.9f, 0.5f);
        Pages.idle(500);
        assertNotNull(Pages.findClickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        Pages.findClickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();

        // Once the home has a linkage rule (saved as the rule editor saves one), the key binds it:
        // rule chooser -> name page -> the key shows its name (and runs the rule, below).
        LnkgCustomRule rule = LnkgCustomRule.buildDefaultRule(false);
        rule.setModuleName("Lights off");
        LnkgShareData.sLnkgApiFactory.getCmntyInterface().editLnkgRule(rule.getRuleId(), rule.toJson());
        Pages.waitUntil(LnkgRuleBindInfo::hasLnkgRule);
        tap(panel.findViewById(R.id.scrm_cfbv), 0.9f, 0.5f);
        SimpleActivity rules = Pages.openStarted();
        Pages.waitUntil(() -> Pages.findClickable(rules.getWindow().getDecorView(), "Lights off") != null);
        Pages.clickText(rules, "Lights off");
        Pages.clickText(rules, "Next");
        SimpleActivity name = Pages.openStarted();
        ((EditText) name.findViewById(R.id.bsvw_clearable_edittext_edt_input)).setText("Night");
        name.findViewById(R.id.bsvw_ok).performClick();
        // the name reaches the remote, and the bind the home's rules (the panel reads it at its next
        // refresh, on the rename below), each in its own time
        ScrmSlave remote = (ScrmSlave) UiShareData.sApiFactory.getDev(REMOTE_HANDLE);
        Pages.waitUntil(() -> "Night".equals(text(panel, R.id.scrm_btns_right_tv))
                && LnkgRuleBindInfo.getKeyBindInfos(remote.getMaster().getSn(), remote.getSn(), 4, false).get(1)
                .getBindType() == LnkgRuleBindInfo.BIND_TYPE_LINKAGE);

        // Settings: rename the top key; the remote takes the name and the panel shows it.
        Pages.clickText(panel, "Settings");
        Pages.idle(500);
        Pages.clickText(panel, "Rename");
        SimpleActivity rename = Pages.openStarted();
        ((EditText) rename.findViewById(R.id.bsvw_recv_item_simple_key_rename_et)).setText("Cinema");
        Pages.clickText(rename, "Done");
        Pages.clickText(panel, "Control");
        Pages.waitUntil(() -> "Cinema".equals(text(panel, R.id.scrm_btns_top_tv)));

        // The bound key runs its rule.
        ShadowToast.reset();
        tap(panel.findViewById(R.id.scrm_cfbv), 0.9f, 0.5f);
        Pages.waitUntil(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));

        // The list's swipe menu marks the remote lost: the remote keeps it, the menu offers "Found".
        View row = Pages.findClickable(main.getWindow().getDecorView(), "Hall scene remote");
        while (!(row instanceof SwipeItemLayout)) {
            row = (View) row.getParent();
        }
        Pages.findClickable(row, "Lost").performClick();
        Pages.waitUntil(() -> Pages.findClickable(main.getWindow().getDecorView(), "Found") != null);
    }
}
