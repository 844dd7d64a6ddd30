package com.galmevo.aprivate;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.aprivate.ui.PrivWkRankFragment;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.ui.menu.CmtyAccountManageFragment;
import com.galmevo.view.edit.ClearableLinedEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;

import simhome.ShadowPrivateModule;

import static com.galmevo.base.Pages.DEV_HANDLE;
import static com.galmevo.base.Pages.before;
import static com.galmevo.base.Pages.clickText;
import static com.galmevo.base.Pages.deadline;
import static com.galmevo.base.Pages.find;
import static com.galmevo.base.Pages.findClickable;
import static com.galmevo.base.Pages.idle;
import static com.galmevo.base.Pages.openStarted;
import static com.galmevo.base.Pages.startSdk;
import static com.galmevo.base.Pages.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J10: feedback (a photo asked of the camera app) and the network check from the app's settings,
 * e-mail binding from the account page, and an air conditioner's rank pages shared, on the
 * stand-ins of the native SDK and of the vendor's servers (SimHomeQuery: data store, share
 * elements, ICE servers' echo).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PrivJobTest {
    private static View bar(SimpleActivity page, int button) {
        return page.getWindow().getDecorView().findViewWithTag(button);
    }

    /** Clicks the text once a dialog shows it. */
    private static void clickInDialog(String text) throws InterruptedException {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && findClickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        findClickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    /**
     * The e-mail page, opened from the account page's e-mail row, which shows the e-mail that the
     * account has bound (stubs/home.json) once the start has loaded it, and from that e-mail's page,
     * with a code mailed to the new address.
     */
    private static SimpleActivity bindPageWithCode(String email) throws InterruptedException {
        waitUntil(() -> "home@example.org".equals(UiShareData.sPrivProvider.getBoundEmail()));
        SimpleActivity.startFragment(RuntimeEnvironment.getApplication(), CmtyAccountManageFragment.class.getName());
        clickText(openStarted(), "home@example.org");
        clickText(openStarted(), ThemeManager.getString(R.string.priv_email_bind_change_title));
        SimpleActivity bind = openStarted();
        ((ClearableLinedEditText) bind.findViewById(R.id.priv_email_bind_address)).getInputEditView().setText(email);
        bind.findViewById(R.id.priv_email_bind_get_ver_code).performClick();
        waitUntil(() -> ShadowPrivateModule.mailTo(email) != null
                && !bind.findViewById(R.id.priv_email_bind_get_ver_code).isEnabled());
        return bind;
    }

    /** Whether the view, or one inside it, shows the text. */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void feedbackNetworkCheckEmailRankAndShare() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        startSdk();
        UiShareData.sCmpgManager.gotoSettingsPage(app, null);
        SimpleActivity settings = openStarted();

        // feedback: a feature suggested, stored by the vendor's data store
        clickText(settings, ThemeManager.getString(R.string.bsvw_setting_feedback));
        SimpleActivity feedback = openStarted();
        clickText(feedback, ThemeManager.getString(R.string.priv_feedback_new_func));
        SimpleActivity suggest = openStarted();
        // a photo: the camera app gets a content URI of the app's file provider (a file URI may not leave the app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        View add = suggest.findViewById(R.id.imgv_recv_item_icon);
        while (!add.isClickable()) {
            add = (View) add.getParent();
        }
        add.performClick();
        clickInDialog(ThemeManager.getString(R.string.priv_feedback_capture));
        Intent shot = shadowOf(suggest).getNextStartedActivityForResult().intent;
        assertEquals("content", ((android.net.Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        find(suggest.getWindow().getDecorView(), EditText.class).setText("A night mode, please");
        clickText(suggest, ThemeManager.getString(R.string.bsvw_comm_commit));
        waitUntil(suggest::isFinishing);
        // its upload task, once ended, is not kept
        waitUntil(() -> com.galmevo.wukit.thread.ThreadManager.getInstance().takeAllThread().stream()
                .allMatch(com.galmevo.wukit.thread.BaseThread::isRunning));

        // network check: switched on, run against the ICE servers' echo, its report uploaded
        clickText(settings, ThemeManager.getString(R.string.bsvw_setting_detect));
        // the row below the group's title of the same name
        RecyclerView list = find(settings.getWindow().getDecorView(), RecyclerView.class);
        View check = null;
        for (int i = list.getChildCount() - 1; check == null; i--) {
            check = findClickable(list.getChildAt(i), ThemeManager.getString(R.string.bsvw_setting_network_detect));
        }
        check.performClick();
        SimpleActivity detect = openStarted();
        // each server address answers, then its socket waits 3 s for late replies
        for (Instant end = deadline(); before(end) && bar(detect, R.drawable.bsvw_detect_upload) == null; ) {
            idle(50);
            Thread.sleep(50);
        }
        assertTrue("ICE servers resolved by stubs/simhome/hosts (jdk.net.hosts.file)", shows(detect.getWindow()
                .getDecorView(), ThemeManager.getString(R.string.priv_detect_network_normal)));
        bar(detect, R.drawable.bsvw_detect_upload).performClick();
        clickInDialog(ThemeManager.getString(R.string.priv_detect_upload_continue));
        clickInDialog(ThemeManager.getString(R.string.bsvw_comm_ok));
        // the report's name in the store, copied
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith(".zip"));

        // e-mail: the code mailed to the address binds it
        SimpleActivity bind = bindPageWithCode("owner@example.org");
        ((EditText) bind.findViewById(R.id.priv_email_bind_ver_code))
                .setText(String.valueOf(ShadowPrivateModule.mailTo("owner@example.org")));
        bind.findViewById(R.id.priv_email_bind_bind).performClick();
        waitUntil(bind::isFinishing);
        assertEquals("owner@example.org", UiShareData.sPrivProvider.getBoundEmail());

        // rank and share, as the air conditioner's tab page shows them; the share waits for the
        // page's share element
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", DEV_HANDLE);
        SimpleActivity.startFragment(app, PrivWkRankFragment.class, args);
        openStarted().findViewById(R.id.wukg_rank_power).performClick();
        SimpleActivity share = openStarted();
        String page = shadowOf((WebView) share.findViewById(R.id.bsvw_wbv_webview)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://www.cloud-service.example/share/weekElectricity.html?sn=100000000001&"));
        waitUntil(() -> {
            bar(share, R.drawable.bsvw_title_share).performClick();
            Intent chooser = shadowOf(app).getNextStartedActivity();
            Intent send = chooser == null ? null : chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            return send != null && "Living room".equals(send.getStringExtra(Intent.EXTRA_SUBJECT))
                    && send.getStringExtra(Intent.EXTRA_TEXT).endsWith(page);
        });
    }

    /** The server row, shown once "Other" is clicked in quick succession, keeps the server chosen. */
    @Test
    public void chosenServerIsKept() throws InterruptedException {
        startSdk();
        UiShareData.sCmpgManager.gotoSettingsPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity settings = openStarted();
        for (int i = 0; i < 8; i++) {
            clickText(settings, ThemeManager.getString(R.string.bsvw_setting_other));
        }
        clickText(settings, ThemeManager.getString(R.string.priv_setting_la_dns));
        android.widget.ListView servers = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        servers.performItemClick(null, 1, 1);
        idle(500);
        clickText(settings, ThemeManager.getString(R.string.priv_setting_la_dns));
        assertEquals(1, ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
    }

    @Test
    public void wrongEmailCodeIsRefused() throws InterruptedException {
        startSdk();
        SimpleActivity bind = bindPageWithCode("guest@example.org");
        int code = ShadowPrivateModule.mailTo("guest@example.org");
        ((EditText) bind.findViewById(R.id.priv_email_bind_ver_code))
                .setText(String.valueOf(code == 999999 ? 100000 : code + 1));
        bind.findViewById(R.id.priv_email_bind_bind).performClick();
        waitUntil(() -> ThemeManager.getString(R.string.priv_email_bind_email_ver_code_invalid)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!bind.isFinishing() && !"guest@example.org".equals(UiShareData.sPrivProvider.getBoundEmail()));
    }
}
