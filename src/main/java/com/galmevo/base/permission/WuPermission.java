/*
 * Handles Android runtime permissions: it checks them, requests them and routes the result, and it
 * opens the system settings pages for overlay, write-settings and app details. When all
 * permissions are already held, requestDynamicPermissions calls granted at once. Otherwise it
 * attaches a headless RequestFragment under the calling fragment and asks through it, so that
 * fragment receives the result, removes itself, and then calls granted, shows a retry dialog, or
 * calls denied. Request is a small builder for activity-level requests and only issues the
 * request.
 */
package com.galmevo.base.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.permission.target.AppActivityTarget;
import com.galmevo.base.permission.target.Target;

/**
 * 动态权限申请与系统设置页跳转
 */
public final class WuPermission {
    /**
     * Request code shared by Request.start and requestDynamicPermissions; RequestFragment ignores
     * results that carry any other code.
     */
    private static final int REQUEST_CODE = 0x5750;

    /**
     * Static-only holder; never instantiated.
     */
    private WuPermission() {}

    /**
     * True only when every listed permission is granted; the loop stops at the first missing one.
     * An empty array skips the loop and returns true, so asking for nothing counts as granted.
     */
    public static boolean hasPermission(@NonNull Context context, @NonNull String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(@NonNull Fragment fragment, @NonNull String... permissions) {
        return hasPermission(fragment.getContext(), permissions);
    }

    /** 悬浮窗权限 */
    public static boolean checkSystemAlertWindow(@NonNull Context context) {
        // Before API 23 overlay access is granted at install, so the check short-circuits to true;
        // Settings.canDrawOverlays exists only from API 23.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** 修改系统设置权限 */
    public static boolean checkWriteSettings(@NonNull Context context) {
        // Same API 23 rule as the overlay check: Settings.System.canWrite exists only from that
        // level.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    public static void openAlertWindowSettings(@NonNull Fragment fragment) {
        openSettings(fragment, "android.settings.action.MANAGE_OVERLAY_PERMISSION");
    }

    public static void openWriteSettings(@NonNull Fragment fragment) {
        openSettings(fragment, "android.settings.action.MANAGE_WRITE_SETTINGS");
    }

    /**
     * The "package:<name>" data URI opens the page for this app. startActivity returns no result,
     * so callers must check again with checkSystemAlertWindow or checkWriteSettings afterwards.
     */
    private static void openSettings(Fragment fragment, String action) {
        fragment.startActivity(new Intent(action, Uri.parse("package:" + fragment.getContext().getPackageName())));
    }

    /**
     * Uses the host activity; if the fragment is detached that is null, and start() then does
     * nothing.
     */
    public static Request with(@NonNull Fragment fragment) {
        return new Request(fragment.getActivity());
    }

    public static Request with(@NonNull Activity activity) {
        return new Request(activity);
    }

    /**
     * 去系统应用设置页开启权限的对话框，从设置页返回时页面收到{@code requestCode}的onActivityResult
     */
    public static AlertDialog.Builder defaultSettingDialog(@NonNull Fragment fragment, final int requestCode) {
        // Captured final so the positive button can build the intent and launch it with
        // requestCode when clicked.
        final Target target = new AppActivityTarget(fragment.getActivity());
        return new AlertDialog.Builder(target.getContext())
                .setTitle(R.string.bsvw_permission_title)
                .setCancelable(false)
                .setPositiveButton(R.string.bsvw_permission_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The app-details page for this package is where the user can toggle each
                        // permission by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + target.getContext().getPackageName()));
                        target.startActivityForResult(intent, requestCode);
                    }
                })
                .setNegativeButton(R.string.bsvw_permission_cancel, null);
    }

    /**
     * 申请权限：已有权限或用户同意时回调{@code granted}；用户拒绝但仍可再次询问时，
     * 以{@code failMsg}提示重试，放弃重试回调{@code cancel}；用户选择不再询问时回调{@code denied}
     */
    public static void requestDynamicPermissions(@NonNull Fragment fragment, @StringRes int failMsg,
                                                 @Nullable View.OnClickListener granted,
                                                 @Nullable View.OnClickListener denied,
                                                 @Nullable View.OnClickListener cancel,
                                                 @NonNull String... permissions) {
        // Fast path: granted runs synchronously and no fragment is added.
        if (hasPermission(fragment.getContext(), permissions)) {
            click(granted);
            return;
        }
        // Listeners and the message live on the headless fragment so its result callback can pick
        // the outcome.
        RequestFragment request = new RequestFragment();
        request.mFailMsg = failMsg;
        request.mGranted = granted;
        request.mDenied = denied;
        request.mCancel = cancel;
        request.mPermissions = permissions;
        // commitNow attaches the fragment synchronously, because Fragment.requestPermissions on
        // the next line throws if the fragment has no host yet; AllowingStateLoss lets this run
        // after state was saved.
        fragment.getChildFragmentManager().beginTransaction().add(request, null).commitNowAllowingStateLoss();
        // Asking through the child fragment sends the answer to its onRequestPermissionsResult,
        // not to the caller's.
        request.requestPermissions(permissions, REQUEST_CODE);
    }

    /**
     * Listeners receive a null View; a null listener is skipped.
     */
    private static void click(View.OnClickListener listener) {
        if (listener != null) {
            listener.onClick(null);
        }
    }

    /**
     * Builder for activity-level requests. The permission list defaults to empty, and start() with
     * an empty list asks nothing because hasPermission returns true.
     */
    public static final class Request {
        private final Activity mActivity;
        private String[] mPermissions = new String[0];

        private Request(Activity activity) {
            mActivity = activity;
        }

        public Request permission(String... permissions) {
            // Replaces any earlier list; it does not append.
            mPermissions = permissions;
            return this;
        }

        public void start() {
            // Skips when there is no activity or everything is already held. The result goes to
            // the activity's own callback, not to RequestFragment.
            if (mActivity != null && !hasPermission(mActivity, mPermissions)) {
                ActivityCompat.requestPermissions(mActivity, mPermissions, REQUEST_CODE);
            }
        }
    }

    /** 接收权限申请结果的无界面Fragment */
    public static final class RequestFragment extends Fragment {
        /**
         * Set by requestDynamicPermissions right after construction, not passed as arguments, so
         * they exist only on this instance.
         */
        private int mFailMsg;
        private View.OnClickListener mGranted, mDenied, mCancel;
        private String[] mPermissions;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Drops other request codes and results that arrive after the fragment has detached.
            if (requestCode != REQUEST_CODE || getActivity() == null) {
                return;
            }
            // Removes itself first, so every round, including a retry, uses a fresh fragment.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // Checks the stored permissions again rather than reading grantResults, so the outcome
            // reflects whether all of them are held now.
            if (hasPermission(getActivity(), mPermissions)) {
                click(mGranted);
            } else if (new AppActivityTarget(getActivity()).shouldShowRationalePermissions(mPermissions)) {
                // Reached when something is still missing and a rationale should be shown, meaning
                // the user refused without choosing "don't ask again". The parent is captured now
                // for the retry.
                final Fragment parent = getParentFragment();
                new AlertDialog.Builder(getActivity())
                        .setMessage(mFailMsg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.bsvw_permission_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry runs the whole flow again with the same listeners,
                                // attaching a new RequestFragment under the parent.
                                requestDynamicPermissions(parent, mFailMsg, mGranted, mDenied, mCancel, mPermissions);
                            }
                        })
                        .setNegativeButton(R.string.bsvw_permission_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                click(mCancel);
                            }
                        })
                        .show();
            } else {
                // Still missing and no rationale: the user chose not to be asked again, so only
                // settings can grant it now.
                click(mDenied);
            }
        }
    }
}
