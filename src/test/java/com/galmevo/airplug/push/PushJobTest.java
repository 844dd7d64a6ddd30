package com.galmevo.airplug.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.mipush.XMPushManager;
import com.galmevo.base.Pages;
import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.rf.magnetic.MagneticTabActivity;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.SimPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * K13: push messages. The app registers with Xiaomi push once a device's news comes in; a message
 * that the push service delivers shows in the notification bar, and its tap opens the page of the
 * device that it names.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class PushJobTest {
    private static final long FRONT_DOOR_SN = 200000003601L;
    private static final int FRONT_DOOR = 33554946;

    /** Clicks the air plug's power in the device list, which the plug reports back. */
    private static void togglePlug(MainDevListActivity list) throws InterruptedException {
        ExpandableListView rows = Pages.find(list.getWindow().getDecorView(), ExpandableListView.class);
        String[] power = {"turn off", "turn on"};
        View[] button = new View[1];
        Pages.waitUntil(() -> {
            rows.setSelection(1);
            Pages.idle(100);
            for (String text : power) {
                button[0] = button[0] != null ? button[0] : Pages.findClickable(list.getWindow().getDecorView(), text);
            }
            return button[0] != null;
        });
        button[0].performClick();
        Pages.idle(200);
    }

    @Test
    public void pushedMessageNotifiesAndItsTapOpensTheDevicePage() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        MainDevListActivity list = P2Pages.openDevList();

        // the first news of a device registers the app with the push service
        togglePlug(list);
        Pages.waitUntil(() -> MiPushClient.getRegId(app) != null && XMPushManager.getInstance().isXMServerRegisted());
        String regId = MiPushClient.getRegId(app);

        // the push service delivers a message about the front door: it shows, and its tap opens the door's page
        assertTrue(SimPushService.sendNotification(app, regId, "Front door", "The door is open",
                new MiPushMessage("msg1", "{\"msg_type\":1,\"extra\":\"" + FRONT_DOOR_SN + "\"}", null, null)));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if ("Front door".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                shown = n;
            }
        }
        assertNotNull(shown);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // pages asked for before the tap
        }
        try {
            shown.contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        Intent page = P2Pages.waitForStarted();
        assertEquals(MagneticTabActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(FRONT_DOOR, page.getIntExtra("handle", 0));
    }
}
