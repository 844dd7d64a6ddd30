/*
 * Wraps an Activity as a Target, so permission code can get a Context, ask whether to show a
 * rationale and launch intents without knowing whether the host is an Activity or a Fragment. Each
 * method forwards the call to the wrapped Activity.
 */
package com.galmevo.base.permission.target;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

public class AppActivityTarget implements Target {
    private Activity mActivity;

    public AppActivityTarget(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public boolean shouldShowRationalePermissions(@NonNull String... permissions) {
        // Permission rationales exist only from API 23 (M), so older devices always get false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (String permission : permissions) {
            // Returns true as soon as any one permission needs a rationale. An empty array gives
            // false.
            if (mActivity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void startActivity(Intent intent) {
        mActivity.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        mActivity.startActivityForResult(intent, requestCode);
    }
}
