package com.galmevo.rf.irt;

import android.view.View;
import android.widget.EditText;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.galmevo.rf.RfPages;
import com.ixnezo.clib.RFMultiSensorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import simhome.ShadowP2CLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** K11: the gateway's IR remote from P2's device list: a learnt key sent, a new key learnt, its code matched (after a failed match). */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class IrtJobTest {
    static final int IRT = 33559054;

    @org.junit.After
    public void framesRun() {
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
    }

    @Test
    public void sendKeyThenLearnOne() throws InterruptedException {
        RFIrtTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), IRT, RFIrtTabActivity.class);
        RFIrtCustomKeyActivity keys = P2Pages.openTab(tab, 1, RFIrtCustomKeyActivity.class);
        Pages.waitUntil(() -> P2Pages.texts(keys).contains("TV power"));

        // a learnt key is sent when tapped
        RfPages.clickRow(keys, "TV power");
        assertEquals(Collections.singletonList(1), ShadowP2CLib.irtSent(IRT));

        // the add cell opens the learning page: named, then learnt from a remote's key press
        android.support.v7.widget.RecyclerView list = Pages.find(keys.getWindow().getDecorView(),
                android.support.v7.widget.RecyclerView.class);
        View add = null;
        for (int i = 0; add == null && i < list.getChildCount(); i++) {
            add = list.getChildAt(i).findViewById(R.id.irt_custom_key_add).getVisibility() == View.VISIBLE ? list.getChildAt(i) : null;
        }
        add.performClick();
        RFIrtLearnActivity learn = P2Pages.openStarted(RFIrtLearnActivity.class);
        Pages.find(learn.getWindow().getDecorView(), EditText.class).setText("Fan");
        learn.findViewById(R.id.wukong_learn_next_step).performClick();
        RFIrtLearnWaitActivity wait = P2Pages.openStarted(RFIrtLearnWaitActivity.class);
        assertTrue(learn.isFinishing());
        Pages.waitUntil(wait::isFinishing);
        P2Pages.returnTo(keys);
        Pages.waitUntil(() -> P2Pages.texts(keys).contains("Fan"));
    }

    @Test
    public void matchCodeFromPanel() throws InterruptedException {
        RFIrtTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), IRT, RFIrtTabActivity.class);
        RFIrtPanelActivity panel = P2Pages.openTab(tab, 0, RFIrtPanelActivity.class);
        String unmatched = panel.getString(R.string.rf_irt_not_match);
        Pages.waitUntil(() -> P2Pages.texts(panel).contains(unmatched));

        // the match page's animations repeat without end: frames come only as the clock moves
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // an unmatched remote's key opens the match page; a key pressed at it completes the match
        android.support.v7.widget.RecyclerView keys = Pages.find(panel.getWindow().getDecorView(),
                android.support.v7.widget.RecyclerView.class);
        // the cloud knows no code for the remote: the match fails, and the remote's failure page tells why
        ShadowP2CLib.cloudCodeSet(0);
        keys.getChildAt(0).performClick();
        RFIrtMatchEncodeActivity failed = P2Pages.openStarted(RFIrtMatchEncodeActivity.class);
        Pages.waitUntil(failed::isFinishing);
        RFIrtMatchFailActivity fail = P2Pages.openStarted(RFIrtMatchFailActivity.class);
        assertEquals(fail.getString(R.string.dev_err_ir_invalid),
                ((android.widget.TextView) fail.findViewById(R.id.txt_match_fail_reason)).getText().toString());

        // once it knows one (the home's remote's, stubs/home.json p2.ac_remote), the retry matches
        ShadowP2CLib.cloudCodeSet(1021);
        RfPages.tap(fail.findViewById(R.id.btn_match_fail_retry));
        RFIrtMatchEncodeActivity match = P2Pages.openStarted(RFIrtMatchEncodeActivity.class);
        Pages.waitUntil(match::isFinishing);
        assertEquals(match.getString(R.string.match_success_title), ShadowToast.getTextOfLatestToast());
        assertFalse(((RFMultiSensorInfo) RfPages.slave(IRT).rfdev.dev_priv_data).ir_stat.isIrIdInvalid());
        P2Pages.returnTo(panel);
        Pages.waitUntil(() -> !P2Pages.texts(panel).contains(unmatched));
    }
}
