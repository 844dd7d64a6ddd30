/*
 * Blank page that starts the linkage shortcut on each resume. It builds a fresh
 * LnkgSplashLauncherHelper and finishes itself only when the helper returns false; on success the
 * helper finishes the page.
 */
package com.galmevo.lnkg.ui.splash;

import android.view.View;

import com.galmevo.base.ui.BaseFragment;

public class LnkgSplashLauncherFragment extends BaseFragment {

    private LnkgSplashLauncherHelper mSplashHelper;

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initField() {

    }

    @Override
    protected void setContent() {
        // An empty View is the whole content, so nothing visible is drawn while the shortcut runs.
        setContentView(new View(getContext()));
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // A new helper on each resume re-reads the arguments, so no ids from a previous resume
        // carry over.
        mSplashHelper = new LnkgSplashLauncherHelper(this);
        if (!mSplashHelper.shortcutEnterance()) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
