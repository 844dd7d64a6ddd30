package com.galmevo.smartbox;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.smartbox.data.SmartBoxInfo;
import com.galmevo.smartbox.dev.SmartBoxSlave;
import com.galmevo.smartbox.ui.SmartBoxPairFragment;
import com.galmevo.smartbox.ui.SmartBoxRenameFragment;
import com.galmevo.smartbox.ui.SmartBoxTabFragment;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.view.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J11 for the gateway's smart box: list, panel line control (one, all), timer, line renamed,
 * remote pairing; its remote listed.
 */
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

    private static boolean shows(SimpleActivity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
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

    /** The rename page of a key that line L1 holds for a remote. */
    private static SimpleActivity keyRenamePage(int remoteId, byte keyId) {
        Bundle extra = new Bundle();
        extra.putInt("bf.k.handle", BOX_HANDLE);
        extra.putByte("sbox.k.rename.t", SmartBoxRenameFragment.RENAME_KEY);
        extra.putInt("sbox.k.remote.id", remoteId);
        extra.putByte("sbox.k.key.id", keyId);
        return Robolectric.buildActivity(SimpleActivity.class, SimpleActivity.buildIntent(
                RuntimeEnvironment.getApplication(), SmartBoxRenameFragment.class.getName(), extra)).setup().get();
    }

    /** Remote 1's key 12 and remote 11's key 2 keep names of their own. */
    @Test
    public void keyNamesStayApart() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> box() != null && box().getSmartBoxInfo() != null);
        SimpleActivity rename = keyRenamePage(1, (byte) 12);
        Pages.find(rename.getWindow().getDecorView(), EditText.class).setText("Fan");
        rename.findViewById(R.id.sbox_btn_rename_page_ok).performClick();
        assertTrue(rename.isFinishing());
        assertEquals("", Pages.find(keyRenamePage(11, (byte) 2).getWindow().getDecorView(), EditText.class).getText().toString());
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
        // The switch below: all lines on.
        AnimSwitchView all = (AnimSwitchView) ctrl.findViewById(R.id.swpn_asv_ml_switch);
        all.getSwitchStatusChangeListener().onSwitchStatusChangeListener(all, true);
        Pages.waitUntil(() -> deviceLines() == 7 && box().isLineOpen(2));
        Pages.idle(3000);
        assertTrue(ctrl.findViewById(R.id.swpn_ml_switch3).isSelected());

        // Its timer; its settings rename line L3.
        Pages.findClickable(Pages.find(ctrl.getWindow().getDecorView(), TabLayout.class), "Timers").performClick();
        Pages.waitUntil(() -> shows(ctrl, "19:05"));
        Pages.clickText(ctrl, "Settings");
        Pages.clickText(ctrl, "Rename lines");
        SimpleActivity lines = Pages.openStarted();
        Pages.clickText(lines, "L3");
        SimpleActivity rename = Pages.openStarted();
        Pages.find(rename.getWindow().getDecorView(), EditText.class).setText("Lamp");
        // OK, tapped where the page shows it (the name field takes only its own height)
        View ok = rename.findViewById(R.id.sbox_btn_rename_page_ok);
        int[] at = new int[2];
        ok.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            rename.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(0, 0, action, at[0] + ok.getWidth() / 2f, at[1] + ok.getHeight() / 2f, 0));
        }
        Pages.idle(100);
        assertEquals("Lamp", box().getLineName(2));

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
    }
}
