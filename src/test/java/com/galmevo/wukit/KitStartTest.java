/*
 * Four Robolectric tests drive the kit through its entry points and check what reaches event
 * listeners, the data manager, an OkHttp request and the network state. The start and forced-event
 * tests register a KitEventHandler on ShareData.sKitEventDispatcher before triggering any work.
 * They then poll by idling the main looper and sleeping 25 ms until the expected result appears or
 * Pages.deadline() passes. Received events go into a CopyOnWriteArrayList, which can be added to
 * while the polling test reads it. The URL and network tests are synchronous: they build a request
 * or feed one connectivity broadcast and read the result at once.
 */
package com.galmevo.wukit;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.galmevo.base.Pages;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.event.CusEventMapper;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.event.UserEventMapper;
import com.galmevo.wukit.receiver.NetWorkReceiver;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukit.tools.https.CallBack;
import com.galmevo.wukit.tools.https.HttpReqBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The kit's start on the native SDK stand-in (simhome.ShadowClib, home in stubs/home.json).
 */
@RunWith(RobolectricTestRunner.class)
public class KitStartTest {
    /**
     * Used both for the data manager's lookups and as the handle filter of the state-notify
     * registration below.
     */
    private static final int PLUG_HANDLE = 0x01000001;

    @Test
    public void startReportsAuthRefusalAndBringsHomeDevices() throws InterruptedException {
        // The application's start has run ShareData.init and ModuleManager.initModules.
        Context context = RuntimeEnvironment.getApplication();
        // Registered before the start, so an auth-failure event raised during the start is still
        // recorded.
        final List<Integer> kitEvents = new CopyOnWriteArrayList<>();
        ShareData.sKitEventDispatcher.registerEvent(new KitEventHandler() {
            @Override
            public void onKitEventReceived(int event, int handle, int errno) {
                kitEvents.add(event);
            }
        }, 0, CusEventMapper.CUS_EVENT_APP_AUTH_FAIL);
        // The device data arrives asynchronously after this call, hence the polling loop.
        ClibInitHelper.getHelper().startLocalClibSdk(context);

        DevInfoInterface dev = null;
        // Keeps going until both the cloned info and the stat info exist; if the deadline passes
        // first, the asserts below fail instead.
        for (Instant end = Pages.deadline(); Pages.before(end)
                && (dev == null || ShareData.sDataManager.getDevStatInfo(PLUG_HANDLE) == null); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            dev = ShareData.sDataManager.cloneInfoInterface(PLUG_HANDLE);
        }
        // Delivers anything posted during the last sleep before the events are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one auth failure; a repeated or extra event would fail this.
        assertEquals(Collections.singletonList(CusEventMapper.CUS_EVENT_APP_AUTH_FAIL), kitEvents);
        assertNotNull(dev);
        assertEquals(100000000001L, dev.getSn());
        assertEquals("Living room", ((WifiDevInfo) dev).mCommonInfo.getNickName());
        assertTrue(dev.isOnline());
        assertEquals(PLUG_HANDLE, ShareData.sDataManager.getDevStatInfo(PLUG_HANDLE).mNormalState.mHandle);
    }

    /** A password reset's e-mail with a '+' in it reaches the server whole. */
    @Test
    public void urlParamValueReachesServerWhole() {
        Request request = HttpReqBuilder.builder("https://127.0.0.1/cgi-bin/linkuser", new CallBack<String>() {
            @Override
            public void onSuccess(String s) {
            }
        }).addUrlParam("contacts", "home+hub@example.org").build();
        // queryParameter decodes the query, and there an unencoded '+' reads back as a space, so
        // this passes only if the builder percent-encodes it.
        assertEquals("home+hub@example.org", request.url().queryParameter("contacts"));
    }

    /** A device's state asked for twice in a row is answered twice: a forced event is not merged with its repeat. */
    @Test
    public void forcedEventRepeatIsAnswered() throws InterruptedException {
        Pages.startSdk();
        final List<Integer> answers = new CopyOnWriteArrayList<>();
        ShareData.sKitEventDispatcher.registerEvent(new KitEventHandler() {
            @Override
            public void onKitEventReceived(int event, int handle, int errno) {
                answers.add(event);
            }
        }, PLUG_HANDLE, UserEventMapper.UE_STATE_NOTIFY);
        // Each round waits for the answer count to reach that round's number, so round 2 passes
        // only if the repeat was answered on its own.
        for (int sent = 1; sent <= 2; sent++) {
            ShareData.sClibEventDispatcher.forceEvent(10001, PLUG_HANDLE, 0);
            // the main looper's clock stands still, so the merge window stays open
            for (Instant end = Pages.deadline(); Pages.before(end) && answers.size() < sent; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            // An exact count: a merged repeat leaves 1, a duplicated answer gives 3.
            assertEquals(sent, answers.size());
        }
    }

    /** A mobile link on HSPA is told as 3G. */
    @Test
    public void hspaLinkIs3G() {
        Context context = RuntimeEnvironment.getApplication();
        // A connected mobile network of subtype HSPA becomes the active network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        TelephonyManager.NETWORK_TYPE_HSPA, true, NetworkInfo.State.CONNECTED));
        // The receiver is called directly with the broadcast action it handles, and it updates the
        // state that SysUtils.Net reports.
        new NetWorkReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(NetUtil.NetState.M_3G, SysUtils.Net.getNetState());
    }
}
