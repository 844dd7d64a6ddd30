/*
 * Waits for the lock's admin login reply while a dialog is shown. onResume registers for the
 * handle's kit events 1100 to 1199 and starts a 20-second timer; onPause unregisters and cancels
 * that timer. A success event shows a toast and opens the control page, a failure event only shows
 * a toast, and either one dismisses the dialog. When the timer fires, it pumps event 1219 for the
 * same handle.
 */
package com.galmevo.htllock.impl;

import android.os.Handler;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.htllock.R;
import com.galmevo.htllock.ui.HtlLockTabFragment;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;
import com.galmevo.view.dialog.fragment.OnDefaultDialogListener;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

/**
 * 密码登陆超时提示
 */
public class HtlLockLoginDialogImpl extends OnDefaultDialogListener implements KitEventHandler {

    private int mHandle = 0;
    /**
     * Cleared on dismiss; any event received after that is only logged and then ignored.
     */
    private BaseFragment mFragment = null;
    /**
     * Held only between onResume and onPause; null means there is no visible dialog to dismiss.
     */
    private BaseDialogFragment mDialogFragment = null;

    private Handler mHandler = new Handler();
    private static final int DELAY_LOGIN_WAIT = 20 * 1000; // 20秒超时

    public HtlLockLoginDialogImpl(BaseFragment fragment, int handle) {
        mFragment = fragment;
        mHandle = handle;
    }

    /**
     * 跳转到控制页
     */
    private void gotoControlPage() {
        HtlLockTabFragment.showThisPage(mFragment.getContext(), mHandle, false);
    }

    @Override
    public void onDismiss(BaseDialogFragment dialog, boolean fromUser) {
        super.onDismiss(dialog, fromUser);
        mFragment = null;
    }

    @Override
    public void onKitEventReceived(int cliEvent, int cliHandle, int errCode) {
        if (mFragment == null) {
            Log.Tools.e("recv the event = %d handle = %d,kitError = %d,but the fragment is null.",cliEvent,cliHandle,errCode);
            return;
        }
        UiUtils.Dev.logKitEvent(mFragment, cliEvent, cliHandle, errCode);
        switch (cliEvent) {
            case 1101: // 登陆成功
                AlertToast.showAlert(mFragment,
                        ThemeManager.getString(R.string.hlck_login_admin_ok));
                gotoControlPage(); // 跳转到控制页
                break;
            case 1102: // 登陆失败
                AlertToast.showAlert(mFragment,
                        ThemeManager.getString(R.string.hlck_login_admin_fail));
                break;
            default:
                // Other events in the registered range return here and leave the dialog open.
                return;
        }

        if (mDialogFragment != null) {
            mDialogFragment.dismiss();
        }
    }

    @Override
    public void onPause(BaseDialogFragment dialog) {
        super.onPause(dialog);
        // Unregistering and cancelling here stops a hidden dialog from reacting to replies or
        // firing the timeout.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        mHandler.removeCallbacks(mDelayWaitTask);

        mDialogFragment = null;
    }

    @Override
    public void onResume(BaseDialogFragment dialog) {
        super.onResume(dialog);
        mDialogFragment = dialog;

        ShareData.sKitEventDispatcher.registerEvent(this,
                mHandle, 1100,
                1199);

        // 设置登陆超时
        mHandler.removeCallbacks(mDelayWaitTask);
        // Because removeCallbacks runs first, repeated resumes keep a single pending timeout,
        // restarted at the full 20 seconds.
        mHandler.postDelayed(mDelayWaitTask, DELAY_LOGIN_WAIT);
    }


    //定义延时等待控制设备返回处理任务
    private Runnable mDelayWaitTask = new Runnable() {
        @Override
        public void run() {
            // Puts the timeout into the kit pump as an event with error code 0, rather than
            // handling it directly here.
            ShareData.sClibEventPump.pumpMessage(
                    1219,
                    mHandle, 0);
        }
    };
}
