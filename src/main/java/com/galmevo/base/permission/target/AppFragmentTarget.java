/*
 * Wraps a framework Fragment as a Target, so permission code gets the same Context, rationale and
 * launch calls it uses for an Activity. Each call forwards to the fragment, so requests and their
 * results go through that Fragment.
 */
package com.galmevo.base.permission.target;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

public class AppFragmentTarget implements Target {
    private Fragment mFragment;

    public AppFragmentTarget(Fragment fragment) {
        this.mFragment = fragment;
    }

    @Override
    public Context getContext() {
        // Returns the host Activity, which is null while the fragment is not attached, so callers
        // may get a null Context.
        return mFragment.getActivity();
    }

    @Override
    public boolean shouldShowRationalePermissions(@NonNull String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (String permission : permissions) {
            // Returns true on the first permission that needs a rationale. An empty array, or a
            // device below API 23, gives false.
            if (mFragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void startActivity(Intent intent) {
        mFragment.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        mFragment.startActivityForResult(intent, requestCode);
    }
}
