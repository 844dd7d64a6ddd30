package com.galmevo.commonaircon;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.commonaircon.ui.match.CmacCodeMatchFragment;
import com.galmevo.irrt.dev.McbIrrtSlave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 for the shared code matching: a remote's menu starts it, the remote keeps the matched code library, or times out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CodeMatchJobTest {
    /** The gateway's IR remote in the simulated home (stubs/home.json): library 1, hears code 7001. */
    private static final int REMOTE_HANDLE = 0x02007701;

    private static McbIrrtSlave remote() {
        Object dev = UiShareData.sApiFactory.getDev(REMOTE_HANDLE);
        return dev instanceof McbIrrtSlave && ((McbIrrtSlave) dev).getNormalState() != null ? (McbIrrtSlave) dev : null;
    }

    /** The clickable view under view that shows the icon. */
    private static View cell(View view, int icon) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == icon) {
            while (!view.isClickable()) {
                view = (View) view.getParent();
            }
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = cell(((ViewGroup) view).getChildAt(i), icon);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Starts matching from the remote panel's menu; the match page once its steps are over. */
    private static SimpleActivity matchFromMenu(SimpleActivity ctrl) throws InterruptedException {
        cell(ctrl.getWindow().getDecorView(), R.drawable.fmwk_ic_more).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, menu.getAdapter().getCount() - 1, 0);
        SimpleActivity match = Pages.openStarted();
        assertTrue(match.getRootFragment() instanceof CmacCodeMatchFragment);
        // the remote's steps come a second apart, and the page shows each for two seconds
        for (Instant end = Pages.deadline(); Pages.before(end) && !match.isFinishing(); ) {
            Pages.idle(500);
            Thread.sleep(50);
        }
        return match;
    }

    @Test
    public void remoteMatchesTheCodeItHears() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> remote() != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Study IR remote");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);

        // The menu's last item matches the remote again: it hears the code held up to it.
        // (the match page's waiting animations ask for frames without end: frames only as the clock goes on)
        ShadowChoreographer.setPaused(true);
        assertTrue(matchFromMenu(ctrl).isFinishing());
        assertEquals("Match succeeded", ShadowToast.getTextOfLatestToast());
        assertEquals(7001, remote().getNormalState().mIrId);

        // Again, with no code held up to it: the remote gives up and the failure page says why.
        assertTrue(matchFromMenu(ctrl).isFinishing());
        TextView reason = (TextView) Pages.openStarted().findViewById(R.id.txt_match_fail_reason);
        assertEquals("No remote signal was received", reason.getText().toString());
    }
}
