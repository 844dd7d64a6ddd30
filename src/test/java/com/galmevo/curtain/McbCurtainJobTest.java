package com.galmevo.curtain;

import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.dev.McbCurtainSlave;
import com.galmevo.curtain.dev.WifiCurtainDev;
import com.galmevo.curtain.ui.CurtainTabFragment;
import com.galmevo.view.custom.CurtainView;
import com.galmevo.view.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J11 for the curtain motors: both in the list; the gateway's one's panel closes it and follows;
 * its timer; its settings reverse its direction and clear a travel limit; the Wi-Fi one's panel
 * opens it.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1600dp")
public class McbCurtainJobTest {
    /** The gateway's curtain in the simulated home (stubs/home.json): open 30%, limits set. */
    private static final int CURTAIN_HANDLE = 0x02004201;
    /** The Wi-Fi curtain, closed. */
    private static final int WIFI_CURTAIN_HANDLE = 0x01006501;

    private static ClibCurtain curtain() {
        McbCurtainSlave slave = (McbCurtainSlave) UiShareData.sApiFactory.getDev(CURTAIN_HANDLE);
        return slave == null ? null : slave.getCurtainData();
    }

    private static boolean shows(SimpleActivity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void panelClosesCurtainAndShowsNewPosition() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> curtain() != null);
        // The Wi-Fi curtain of the simulated home is in the kit's list too.
        assertTrue(UiShareData.sApiFactory.getDev(WIFI_CURTAIN_HANDLE) instanceof WifiCurtainDev);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Bedroom curtain");
        SimpleActivity panel = Pages.openStarted();
        Pages.idle(500);
        assertTrue(panel.getRootFragment() instanceof CurtainTabFragment);
        SeekBar seek = panel.findViewById(R.id.sb_curtain_ctrl_seek_bar);
        TextView percent = panel.findViewById(R.id.tv_curtain_ctrl_seek_percent);
        assertEquals(30, seek.getProgress());
        assertEquals("30%", percent.getText().toString());

        panel.findViewById(R.id.curtain_ctrl_close).performClick();
        Pages.waitUntil(() -> curtain().getPercent() == 0);
        Pages.idle(3000);
        assertEquals(0, seek.getProgress());
        assertEquals("0%", percent.getText().toString());
        // The drawing stands still when set to where it is (closed), and reports its way to another
        // position.
        CurtainView drawing = panel.findViewById(R.id.cv_curtain);
        ArrayList<Integer> moves = new ArrayList<>();
        drawing.setOnCurtainChangeListener(new CurtainView.OnCurtainChangeListener() {
            public void onCurtainChange(int p) { moves.add(p); }
            public void onCurtainStop(int p) { }
            public void onScreenChange(int p) { }
            public void onScreenStop(int p) { }
        });
        drawing.setCurtain(0);
        Pages.idle(1000);
        assertTrue(moves.isEmpty());
        drawing.setCurtain(50);
        Pages.waitUntil(() -> !moves.isEmpty() && moves.get(moves.size() - 1) >= 40);

        // Its timer; its settings reverse its direction.
        Pages.findClickable(Pages.find(panel.getWindow().getDecorView(), TabLayout.class), "Timers").performClick();
        Pages.waitUntil(() -> shows(panel, "07:20"));
        Pages.clickText(panel, "Settings");
        Pages.waitUntil(() -> shows(panel, "Reverse direction"));
        View dir = (View) Pages.findClickable(panel.getWindow().getDecorView(), "Reverse direction").getParent();
        Pages.find(dir, CheckBox.class).performClick();
        Pages.waitUntil(() -> curtain().isDirReverse());
        // and clear its upper travel limit, confirmed.
        Pages.clickText(panel, "Travel limits");
        SimpleActivity limits = Pages.openStarted();
        limits.findViewById(R.id.rl_curtain_set_upper_limit).performClick();
        limits.findViewById(R.id.btn_curtain_trip_limit_save).performClick();
        Pages.idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        Pages.waitUntil(() -> !curtain().isUpperLimitSet());

        // The Wi-Fi curtain's panel opens it.
        Pages.clickText(main, "Study curtain");
        SimpleActivity wifi = Pages.openStarted();
        Pages.idle(500);
        assertTrue(wifi.getRootFragment() instanceof CurtainTabFragment);
        wifi.findViewById(R.id.curtain_ctrl_open).performClick();
        Pages.waitUntil(() -> ((WifiCurtainDev) UiShareData.sApiFactory.getDev(WIFI_CURTAIN_HANDLE))
                .getCurtainData().getPercent() == 100);
    }
}
