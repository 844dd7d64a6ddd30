package com.galmevo.scrm;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.scrm.ui.ScrmTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J11 for the gateway's scene remote: list, panel keys, a key with no rule, key names from settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ScrmJobTest {
    /** The gateway's scene remote in the simulated home (stubs/home.json): top key "Movie". */
    private static final int REMOTE_HANDLE = 0x02004001;

    private static String text(SimpleActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** A tap on the flower button at the given share of its width and height. */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * x, view.getHeight() * y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() * x, view.getHeight() * y, 0));
    }

    @Test
    public void keysShowTheirNamesAndRenameReachesTheRemote() throws Exception {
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

        // The right key has no rule bound, and the home has no rules: the page says so.
        tap(panel.findViewById(R.id.scrm_cfbv), 0.9f, 0.5f);
        Pages.idle(500);
        assertNotNull(Pages.findClickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        Pages.findClickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();

        // Settings: rename the top key; the remote takes the name and the panel shows it.
        Pages.clickText(panel, "Settings");
        Pages.idle(500);
        Pages.clickText(panel, "Rename");
        SimpleActivity rename = Pages.openStarted();
        ((EditText) rename.findViewById(R.id.bsvw_recv_item_simple_key_rename_et)).setText("Cinema");
        Pages.clickText(rename, "Done");
        Pages.clickText(panel, "Control");
        Pages.waitUntil(() -> "Cinema".equals(text(panel, R.id.scrm_btns_top_tv)));
    }
}
