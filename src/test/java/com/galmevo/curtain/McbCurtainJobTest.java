package com.galmevo.curtain;

import android.widget.SeekBar;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.dev.McbCurtainSlave;
import com.galmevo.curtain.dev.WifiCurtainDev;
import com.galmevo.curtain.ui.CurtainTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J11 for the curtain motors: both in the list; the gateway's one's panel closes it and follows. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1600dp")
public class McbCurtainJobTest {
    /** The gateway's curtain in the simulated home (stubs/home.json): open 30%, limits set. */
    private static final int CURTAIN_HANDLE = 0x02004201;

    private static ClibCurtain curtain() {
        McbCurtainSlave slave = (McbCurtainSlave) UiShareData.sApiFactory.getDev(CURTAIN_HANDLE);
        return slave == null ? null : slave.getCurtainData();
    }

    @Test
    public void panelClosesCurtainAndShowsNewPosition() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> curtain() != null);
        // The Wi-Fi curtain of the simulated home is in the kit's list too.
        assertTrue(UiShareData.sApiFactory.getDev(0x01006501) instanceof WifiCurtainDev);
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
    }
}
