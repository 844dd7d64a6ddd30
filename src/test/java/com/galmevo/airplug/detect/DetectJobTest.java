package com.galmevo.airplug.detect;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SystemSettingsActivity;
import com.galmevo.base.Pages;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * K6: the network check from the app's settings, once the debug log is switched on: the phone's
 * network, the LAN's devices, then the vendor's ICE servers resolved and their echo measured (the
 * stand-in's echo on this machine, as stubs/simhome/hosts names two of them), and the check's log
 * uploaded to the vendor's data store.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class DetectJobTest {

    /** Clicks the text once the latest dialog shows it. */
    private static void clickInDialog(String text) throws InterruptedException {
        Pages.waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && Pages.findClickable(dialog.getWindow().getDecorView(), text) != null;
        });
        Pages.findClickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    @Test
    public void networkCheckedAndItsLogUploaded() throws InterruptedException {
        LinkageTabActivity main = P2Pages.openMainPage();
        P2Pages.clickMenu(main, R.id.more_menu_footer_setting_ll);
        SystemSettingsActivity settings = P2Pages.openStarted(SystemSettingsActivity.class);

        // the check shows once the library's debug log is on
        View check = settings.findViewById(R.id.rel_detect_network);
        assertEquals(View.GONE, check.getVisibility());
        CheckBox debugLog = settings.findViewById(R.id.cb_detect);
        debugLog.performClick();
        assertTrue(debugLog.isChecked());
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();

        DetectActivity detect = P2Pages.openStarted(DetectActivity.class);
        TextView state = detect.findViewById(R.id.txt_detect_main_state);
        String normal = detect.getString(R.string.detect_network_normal);
        String limited = detect.getString(R.string.detect_network_limit);
        // each server's addresses echo, then its socket waits 3 s for late replies
        Pages.waitUntil(() -> {
            Pages.idle(200);
            return normal.equals(state.getText().toString()) || limited.equals(state.getText().toString());
        });
        // the server connection's state among them
        assertTrue(P2Pages.printScreen("Network check", detect).contains("Connected"));
        assertEquals("the ICE servers that stubs/simhome/hosts names answer every echo", normal, state.getText().toString());

        // the log uploaded, over mobile data once its size is agreed: its name in the store, copied
        View upload = detect.findViewById(R.id.img_custom_title_btn2);
        assertEquals(View.VISIBLE, upload.getVisibility());
        upload.performClick();
        clickInDialog(detect.getString(R.string.sys_settings_detect_ok));
        Dialog asked = ShadowDialog.getLatestDialog();
        Pages.waitUntil(() -> ShadowDialog.getLatestDialog() != asked);
        clickInDialog(detect.getString(R.string.common_ok));
        ClipboardManager clipboard = (ClipboardManager) detect.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getText().toString().endsWith(".zip"));
    }
}
