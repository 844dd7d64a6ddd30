package com.galmevo.airplug.feedback;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * K6: feedback from the app's settings: its kinds, a new feature asked for on the detail page with a
 * photo from the camera app, and the report packed and sent to the vendor's data store (the
 * stand-in's web service, which stores it and answers with its time); the page closes when it is
 * stored.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class FeedbackJobTest {

    @Test
    public void newFeatureAskedAndStored() throws InterruptedException {
        LinkageTabActivity main = P2Pages.openMainPage();
        P2Pages.clickMenu(main, R.id.more_menu_footer_setting_ll);
        SystemSettingsActivity settings = P2Pages.openStarted(SystemSettingsActivity.class);

        settings.findViewById(R.id.rel_other_feedback).performClick();
        FeedBackMainActivity kinds = P2Pages.openStarted(FeedBackMainActivity.class);
        P2Pages.printScreen("Feedback", kinds);
        String feature = kinds.getString(R.string.need_new_feature);
        Pages.waitUntil(() -> Pages.findClickable(kinds.getWindow().getDecorView(), feature) != null);
        Pages.findClickable(kinds.getWindow().getDecorView(), feature).performClick();

        FeedBackGeneralDetailActivity detail = P2Pages.openStarted(FeedBackGeneralDetailActivity.class);
        P2Pages.printScreen("Feedback detail", detail);
        View submit = detail.findViewById(R.id.button_feed_back_submit);
        // nothing written yet: nothing to send
        assertFalse(submit.isClickable());
        // a photo: the camera app gets a content URI of the app's file provider (a file URI may not leave the app)
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        detail.findViewById(R.id.image_feed_back_one).performClick();
        P2Pages.clickInDialog(detail.getString(R.string.take_picture));
        ShadowActivity.IntentForResult shot = shadowOf(detail).getNextStartedActivityForResult();
        Uri photo = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        assertEquals("image/jpeg", detail.getContentResolver().getType(photo));
        shadowOf(detail).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals("1/3", ((TextView) detail.findViewById(R.id.text_image_count)).getText().toString());
        ((EditText) detail.findViewById(R.id.edit_content_bug)).setText("A timer for the socket, please");
        ((EditText) detail.findViewById(R.id.edit_contact)).setText("home@example.org");
        assertTrue(submit.isClickable());
        submit.performClick();
        // the report sent and stored: the page shows it, then closes (a failed upload leaves it open)
        Pages.waitUntil(() -> {
            Pages.idle(100);
            return detail.isFinishing();
        });
    }
}
