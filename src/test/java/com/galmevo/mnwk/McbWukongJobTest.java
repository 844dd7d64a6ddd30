package com.galmevo.mnwk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mnwk.data.McbWukongInfo;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.mnwk.ui.McbWukongTabFragment;
import com.galmevo.mnwk.ui.adjust.McbWkAutoAdjustFragment;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 for the gateway's mini IR remote (stubs/home.json): list, panel, power to the air conditioner. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class McbWukongJobTest {
    private static final int REMOTE_HANDLE = 0x02004101;
    /** A remote that checks itself (auto check), vibration sensing on. */
    private static final int SELF_CHECKING_HANDLE = 0x02004102;

    /** The remote's info as the device holds it now. */
    private static McbWukongInfo device() {
        return device(REMOTE_HANDLE);
    }

    private static McbWukongInfo device(int handle) {
        McbWukongInfo info = new McbWukongInfo();
        McbGwDev.jniUpdateMcbSlave(handle, McbWukongInfo.class.getName(), info);
        return info;
    }

    /** The clickable cell of the control list that shows the icon. */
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

    /** Opens the remote's panel from its row in the device list. */
    private static SimpleActivity openPanel(int handle, String name) throws InterruptedException {
        Pages.startSdk();
        Pages.waitUntil(() -> UiShareData.sApiFactory.getDev(handle) instanceof McbWukongSlave);
        // Pages of an earlier test are no longer on screen.
        ActivityManager.getInstance().finishAllActivity();
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        // The list may still be filling with the earlier test's devices.
        Pages.waitUntil(() -> {
            try {
                Pages.clickText(main, name);
                return true;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof McbWukongTabFragment);
        return ctrl;
    }

    @After
    public void framesAgain() {
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void panelPowersTheAirConditioner() throws Exception {
        SimpleActivity ctrl = openPanel(REMOTE_HANDLE, "Bedroom mini remote");
        TextView stat = (TextView) ctrl.findViewById(R.id.bsvw_tv_stat);
        assertEquals(View.VISIBLE, stat.getVisibility());

        cell(ctrl.findViewById(R.id.mnwk_control_list), R.drawable.cmac_ic_ctrl_power).performClick();
        Pages.waitUntil(() -> device().mMcbWkWorkStat.mOnoff);
        Pages.idle(3000);
        // On: the panel shows the set temperature in place of "Off".
        assertEquals(View.INVISIBLE, stat.getVisibility());
        assertEquals(String.valueOf(UiUtils.TempHum.getDisplayTemp(25)),
                ((TextView) ctrl.findViewById(R.id.bsvw_tv_temp)).getText().toString());

        // Settings: the remote follows the air conditioner's own remote.
        Pages.clickText(ctrl, "Settings");
        Pages.idle(1000);
        View sync = Pages.findClickable(ctrl.getWindow().getDecorView(), "Follow the original remote");
        Pages.find((View) sync.getParent(), CheckBox.class).performClick();
        Pages.waitUntil(() -> device().mMcbWkAdjust.mIrSyncCtrl);

        // Orientation: the air conditioner answers the remote's code; the first query after 10 s
        // reports it and the page closes (frames only as the clock goes on: the pages animate).
        ShadowChoreographer.setPaused(true);
        Pages.clickText(ctrl, "Orientation");
        SimpleActivity orientation = Pages.openStarted();
        orientation.findViewById(R.id.btn_rf_wukong_click).performClick();
        Pages.idle(10000);
        Pages.waitUntil(orientation::isFinishing);
        // the panel tells the user the adjustment succeeded
        Pages.waitUntil(() -> ctrl.getSupportFragmentManager().getFragments().stream()
                .anyMatch(shown -> shown instanceof MsgDialogFragment));
    }

    /** The on/off check of a remote that doesn't sense the air conditioner asks the user to confirm. */
    @Test
    public void onOffCheckWithoutVibrationAsksTheUser() throws Exception {
        SimpleActivity ctrl = openPanel(REMOTE_HANDLE, "Bedroom mini remote");
        Pages.clickText(ctrl, "Settings");
        Pages.idle(1000);
        Pages.clickText(ctrl, "On/off check");
        SimpleActivity check = Pages.openStarted();
        ShadowChoreographer.setPaused(true);
        check.findViewById(R.id.btn_confirm).performClick();
        Pages.idle(10000);
        TextView title = (TextView) check.findViewById(R.id.tv_adjust_remind_title);
        Pages.waitUntil(() -> "Adjustment succeeded".equals(title.getText().toString()));
        assertEquals(2, device().mMcbWkAdjust.mAutoCheckStatus);
        check.findViewById(R.id.btn_confirm).performClick();
        assertTrue(check.isFinishing());
    }

    /** A self-checking remote's adjustment ends with the result that the remote reports when asked. */
    @Test
    public void autoAdjustEndsWithTheCheckResult() throws Exception {
        SimpleActivity ctrl = openPanel(SELF_CHECKING_HANDLE, "Study mini remote");
        Pages.clickText(ctrl, "Settings");
        Pages.idle(1000);
        Pages.clickText(ctrl, "Same code for on and off");
        SimpleActivity adjust = Pages.openStarted();
        assertTrue(adjust.getRootFragment() instanceof McbWkAutoAdjustFragment);
        ShadowChoreographer.setPaused(true);
        Pages.idle(9000);
        assertFalse(adjust.isFinishing());
        Pages.idle(1000);
        Pages.waitUntil(adjust::isFinishing);
        assertEquals(0, device(SELF_CHECKING_HANDLE).mMcbWkAdjust.mAutoCheckStatus);
    }
}
