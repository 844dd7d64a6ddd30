package com.galmevo.lnkg;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LnkgScratchTest {
    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        if (v.getVisibility() == View.VISIBLE) System.out.println(ind + v.getClass().getSimpleName() + name(v) + t + (v.isClickable() ? " [c]" : ""));
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }

    static String name(View v) { try { return v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { return ""; } }

    static void layout(SimpleActivity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        dump(root, "");
    }

    @Test
    public void scratch() throws Exception {
        Pages.startSdk();
        for (int i = 0; i < 100 && LnkgShareData.sLnkgApiFactory.getCmntyInterface() == null; i++) { Pages.idle(100); Thread.sleep(30); }
        System.out.println("LNKG=" + LnkgShareData.sLnkgApiFactory.getCmntyInterface());
        System.out.println("MANIFEST=" + LnkgShareData.sLnkgMemCache.getManifestV2());
        System.out.println("RULES=" + LnkgShareData.sLnkgApiFactory.getCmntyInterface().getLnkgRules());
        System.out.println("RULE1=" + LnkgShareData.sLnkgApiFactory.getCmntyInterface().getLnkgRule(1));
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        for (int i = 0; i < 10; i++) { Pages.idle(200); Thread.sleep(30); }
        layout(main);
        Pages.clickText(main, "Scene");
        SimpleActivity edit = Pages.openStarted();
        System.out.println("EDIT " + edit.getRootFragment());
        layout(edit);
        Pages.clickText(edit, "Living room");
        SimpleActivity cfg = Pages.openStarted();
        System.out.println("CFG " + cfg.getRootFragment());
        layout(cfg);
        Pages.clickText(cfg, "OK");
        System.out.println("CFG finishing=" + cfg.isFinishing() + " rc=" + org.robolectric.Shadows.shadowOf(cfg).getResultCode());
        org.robolectric.Shadows.shadowOf(edit).receiveResult(cfg.getIntent(), org.robolectric.Shadows.shadowOf(cfg).getResultCode(), null);
        Pages.idle(100);
        layout(edit);
        Pages.clickText(edit, "Next");
        Pages.idle(500);
        System.out.println("NAME");
        layout(edit);
        ((android.widget.EditText) edit.findViewById(com.galmevo.lnkg.R.id.bsvw_clearable_edittext_edt_input)).setText("Movie night");
        Pages.clickText(edit, "Create desktop shortcut");
        Pages.clickText(edit, "Save");
        for (int i = 0; i < 30 && !edit.isFinishing(); i++) { Pages.idle(100); Thread.sleep(30); }
        System.out.println("SAVED finishing=" + edit.isFinishing());
        System.out.println("SCENES=" + LnkgShareData.sLnkgApiFactory.getCmntyInterface().getScenes()[3].getName());
        android.content.pm.ShortcutManager sm = RuntimeEnvironment.getApplication().getSystemService(android.content.pm.ShortcutManager.class);
        System.out.println("PINNED=" + sm.getPinnedShortcuts());
        for (int i = 0; i < 5; i++) { Pages.idle(200); Thread.sleep(30); }
        Pages.clickText(main, "Movie night");
        System.out.println("TOAST1=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        android.content.pm.ShortcutInfo sc = sm.getPinnedShortcuts().get(0);
        System.out.println("SCINTENT=" + sc.getIntent() + " extras=" + sc.getIntent().getExtras());
        SimpleActivity launcher = org.robolectric.Robolectric.buildActivity(com.galmevo.lnkg.ui.splash.LnkgSplashLauncherActivity.class, sc.getIntent()).setup().get();
        for (int i = 0; i < 50; i++) { Pages.idle(100); Thread.sleep(30); }
        System.out.println("TOAST2=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " fin=" + launcher.isFinishing());
        Pages.clickText(main, "Edit");
        SimpleActivity manage = Pages.openStarted();
        layout(manage);
        View more = manage.findViewById(com.galmevo.lnkg.R.id.fmwk_base_ui_root_container);
        System.out.println("MANAGE " + manage.getRootFragment());
        manage.getWindow().getDecorView().findViewWithTag(com.galmevo.lnkg.R.drawable.fmwk_ic_more).performClick();
        android.widget.ListView menu = (android.widget.ListView) org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        Pages.idle(100);
        SimpleActivity noti = Pages.openStarted();
        layout(noti);
        android.support.v7.widget.RecyclerView list = noti.findViewById(com.galmevo.lnkg.R.id.fmwk_list_fragment_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Movie night".equals(((TextView) row.findViewById(com.galmevo.lnkg.R.id.cmty_scene_tv_noti_set_item_name)).getText().toString())) row.findViewById(com.galmevo.lnkg.R.id.cmty_scene_cb_noti_set_item_onoff).performClick();
        }
        Pages.idle(100);
        android.app.NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        java.util.List<android.app.Notification> all = org.robolectric.Shadows.shadowOf(nm).getAllNotifications();
        System.out.println("NOTIS=" + all);
        android.widget.FrameLayout parent = new android.widget.FrameLayout(RuntimeEnvironment.getApplication());
        android.app.Notification sn = null; for (android.app.Notification n : all) if (n.contentView != null) sn = n;
        View nv = sn.contentView.apply(RuntimeEnvironment.getApplication(), parent);
        System.out.println("NOTI NAME=" + ((TextView) nv.findViewById(com.galmevo.lnkg.R.id.cmty_tv_scene_noti_name)).getText());
        nv.findViewById(com.galmevo.lnkg.R.id.cmty_btn_scene_noti_exec).performClick();
        Pages.idle(100);
        Intent svc = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        System.out.println("SVC=" + svc + " " + (svc == null ? "" : svc.getExtras()));
        org.robolectric.shadows.ShadowToast.reset();
        org.robolectric.Robolectric.buildService(com.galmevo.lnkg.ui.widget.WidgetInner.class, svc).create().startCommand(0, 1);
        for (int i = 0; i < 50 && org.robolectric.shadows.ShadowToast.shownToastCount() == 0; i++) { Pages.idle(100); Thread.sleep(30); }
        System.out.println("TOAST3=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
