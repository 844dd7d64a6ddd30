package com.galmevo.airplug.service;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.CLibService;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.ixnezo.utils.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * K13: the crash handler (a crash's log kept, the user asked to upload it, then packed and sent),
 * and the services that keep P2 alive: the CLib service in the global list of live services, and
 * the daemon that starts it again once it is gone.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class ServiceJobTest {

    @Test
    public void crashLogKeptThenPackedAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        P2Pages.startService();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("simulated crash");
        });
        crashing.start();
        crashing.join();

        // the crash's log is kept, and the crash service asked to offer its upload
        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && !CrashService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertNotNull(start);
        File dir = new File(CrashHandler.buildDebugFile(app, "crash"));
        // (a service thread left from the earlier test in this JVM may crash too: only this crash's logs count)
        File[] logs = dir.listFiles(log -> {
            try {
                return new String(Files.readAllBytes(log.toPath())).contains("simulated crash");
            } catch (java.io.IOException e) {
                return false;
            }
        });
        assertEquals(1, logs.length);

        ServiceController<CrashService> controller = Robolectric.buildService(CrashService.class, start).create().startCommand(0, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.crash_upload_remind), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pages.waitUntil(() -> shadowOf(controller.get()).isStoppedBySelf());
        File[] packed = new File(CrashHandler.buildDebugFile(app, "")).listFiles((d, name) -> name.startsWith("android_debug_"));
        assertEquals(1, packed.length);
        assertTrue(packed[0].length() > 0);
    }

    @Test
    public void clibServiceListedAndStartedAgainByTheDaemon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CLibService clib = P2Pages.startService();
        assertSame(clib, GlobalServiceManager.getInstance().getService(CLibService.class));

        // the daemon's alarm starts the service again every 20 s
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(20000, alarm.getIntervalMs());
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(CLibService.class.getName(), restart.getComponent().getClassName());

        // the system stops it: it leaves the list, and the daemon's alarm starts it again (a debug
        // build: a release build's service also ends its process there, with System.exit)
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        clib.onDestroy();
        assertFalse(GlobalServiceManager.getInstance().isAlive(CLibService.class));
        while (shadowOf(app).getNextStartedService() != null) {
            // the services started before
        }
        alarm.operation.send();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CLibService.class.getName(), started.getComponent().getClassName());
        CLibService again = Robolectric.buildService(CLibService.class, started).create().get();
        assertTrue(GlobalServiceManager.getInstance().isAlive(CLibService.class));
        assertSame(again, GlobalServiceManager.getInstance().getService(CLibService.class));
    }
}
