/*
 * Gives every OnDialogListener callback a default body that only writes a debug log line, so a
 * subclass can override just the callbacks it needs. onDismiss also logs the autoClick flag.
 */
package com.galmevo.view.dialog.fragment;

import com.galmevo.wukit.tools.Log;

public abstract class OnDefaultDialogListener implements OnDialogListener {
    @Override
    public void onDismiss(BaseDialogFragment dialog, boolean autoClick) {
        Log.Fragment.d("the dialog onDismiss() : " + autoClick);
    }

    @Override
    public void onPause(BaseDialogFragment dialog) {
        Log.Fragment.d("the dialog onPause()");
    }

    @Override
    public void onResume(BaseDialogFragment dialog) {
        Log.Fragment.d("the dialog onResume()");
    }

    @Override
    public void onStart(BaseDialogFragment dialog) {
        Log.Fragment.d("the dialog onStart()");
    }

    @Override
    public void onStop(BaseDialogFragment dialog) {
        Log.Fragment.d("the dialog onStop()");
    }
}
