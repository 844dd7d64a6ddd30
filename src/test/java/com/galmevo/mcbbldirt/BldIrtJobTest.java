package com.galmevo.mcbbldirt;

import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.dev.McbBldIrtSlave;
import com.galmevo.mcbbldirt.ui.fragment.BldIrtAirCtrlFragment;
import com.galmevo.mcbbldirt.ui.fragment.BldIrtRemoterListFragment;
import com.galmevo.mcbgw.dev.McbGwDev;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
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

    @Test
    public void airRemoteRaisesTheTemperature() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> UiShareData.sApiFactory.getDev(HUB_HANDLE) instanceof McbBldIrtSlave);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Living room IR hub");
        SimpleActivity remotes = Pages.openStarted();
        Pages.idle(500);
        assertTrue(remotes.getRootFragment() instanceof BldIrtRemoterListFragment);

        Pages.clickText(remotes, "Air conditioner");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof BldIrtAirCtrlFragment);
        assertEquals(String.valueOf(UiUtils.TempHum.getDisplayTemp(24)), shownTemp(ctrl));

        Pages.clickText(ctrl, "Temp +");
        Pages.waitUntil(() -> deviceTemp() == 25);
        Pages.idle(3000);
        assertEquals(String.valueOf(UiUtils.TempHum.getDisplayTemp(25)), shownTemp(ctrl));
    }
}
