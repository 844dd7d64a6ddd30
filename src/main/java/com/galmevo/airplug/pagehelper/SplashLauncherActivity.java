/*
 * Invisible entry page for shortcut launches: it does first-run setup, moves its task to the back
 * and hands the launch to SplashHelper. It stays open while SplashHelper waits for a device,
 * forwarding SDK events to it, and releases the helper when destroyed.
 */
package com.galmevo.airplug.pagehelper;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenu;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.common.CommRingHelper;

/**
 * 快捷方式的入口点。
 */
public class SplashLauncherActivity extends BaseActivity {
    private SplashHelper mSplashHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 先创建一次WebView
        new WebView(this);
        setPageType(2);
        // Shared menu and ring setup runs only when no managed activity exists, that is, when the
        // app was not running.
        if (ActivityManagement.getInstance().getCount() == 0) {
            MoreMenu.initIcons();
            MoreMenu.initTitles();
            CommRingHelper.initInstance(getApplicationContext());
        }
        super.onCreate(savedInstanceState);
        // 本页面不计入页面管理
        ActivityManagement.getInstance().removeActivity(this);
        AlertToast.initToast(SplashLauncherActivity.this);
        hideBottomBtn();
        // Sends the task to the back so nothing shows while the helper works.
        moveTaskToBack(true);
        mSplashHelper = new SplashHelper(this);
        boolean busy = mSplashHelper.shortcutEntrance();
        // When the helper reports work in progress, the page stays open and calls setHandler;
        // otherwise it closes at once.
        if (busy) {
            setHandler();
        } else {
            finish();
        }
    }

    /**
     * 隐藏底部按钮
     */
    @SuppressLint("NewApi")
    private void hideBottomBtn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            System.out.println("----系统版本:" + Build.VERSION.RELEASE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void setActivityStyle() {

    }

    /**
     * Back is ignored so the user cannot end a pending device lookup.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onBackBtnClick() {
    }

    @Override
    protected void CallbackHandler(final int event, final int obj_handle, final int param) {
        super.CallbackHandler(event, obj_handle, param);
        // Forwards after the base handling so the helper can resolve handles and retry opening the
        // page.
        mSplashHelper.eventCallBack(event, obj_handle, param);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending timeout and clears the shared busy flag.
        mSplashHelper.release();
    }

}
