package com.galmevo.irrt;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.irrt.data.McbIrrtInfo;
import com.galmevo.irrt.dev.McbIrrtSlave;
import com.galmevo.irrt.ui.McbIrrtTabFragment;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.view.edit.ClearableLinedEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J11 for the gateway's IR remote (stubs/home.json): list, panel, temperature up to the air conditioner. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class McbIrrtJobTest {
    private static final int REMOTE_HANDLE = 0x02007701;

    /** The set temperature as the device holds it now. */
    private static int deviceTemp() {
        McbIrrtInfo info = new McbIrrtInfo();
        McbGwDev.jniUpdateMcbSlave(REMOTE_HANDLE, McbIrrtInfo.class.getName(), info);
        return info.mWorkStat.mTemp;
    }

    private static String shownTemp(SimpleActivity page) {
        return ((TextView) page.findViewById(R.id.bsvw_tv_temp)).getText().toString();
    }

    @Test
    public void panelRaisesTheTemperature() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> UiShareData.sApiFactory.getDev(REMOTE_HANDLE) instanceof McbIrrtSlave);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Study IR remote");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof McbIrrtTabFragment);
        // The air conditioner is off: the panel shows its off state until it is turned on.
        assertEquals(View.VISIBLE, ctrl.findViewById(R.id.bsvw_tv_stat).getVisibility());
        Pages.clickText(ctrl, "Turn on");
        Pages.idle(3000);
        assertEquals(String.valueOf(UiUtils.TempHum.getDisplayTemp(24)), shownTemp(ctrl));

        Pages.clickText(ctrl, "Temp +");
        Pages.waitUntil(() -> deviceTemp() == 25);
        Pages.idle(3000);
        assertEquals(String.valueOf(UiUtils.TempHum.getDisplayTemp(25)), shownTemp(ctrl));

        // Custom keys: a new key, learned from the original remote held up to it (home.json's
        // irHeard); the wait page closes on the result and the key shows, ready to send.
        Pages.clickText(ctrl, "Custom");
        Pages.idle(500);
        View add = ctrl.findViewById(R.id.irt_custom_key_add);
        while (!add.isClickable()) {
            add = (View) add.getParent();
        }
        add.performClick();
        SimpleActivity learn = Pages.openStarted();
        ((ClearableLinedEditText) learn.findViewById(R.id.irrt_learn_edit_name)).setInputText("Fan");
        learn.findViewById(R.id.irrt_learn_next_step).performClick();
        SimpleActivity wait = Pages.openStarted();
        Pages.idle(1000);
        Pages.waitUntil(wait::isFinishing);
        McbIrrtInfo info = new McbIrrtInfo();
        McbGwDev.jniUpdateMcbSlave(REMOTE_HANDLE, McbIrrtInfo.class.getName(), info);
        assertTrue(info.mIrKeys[0].mValid);
        Pages.idle(3000);
        Pages.clickText(ctrl, "Fan");
    }
}
