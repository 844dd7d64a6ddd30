/*
 * Keeps a process-wide list of live activities, in the order they were added, and answers lookups
 * and finish requests against it. A lazily created singleton holds the list, a copy of the newest
 * entry's activity, class name and extras, a separate main-activity entry, and a counter that
 * onActivityStart and onActivityStop move to tell whether the app is in the background. Entries
 * enter only through addActivity and leave through removeActivity, the finish methods or a clear.
 * AppExit releases app-wide services, finishes every tracked activity and then ends the process.
 */
package com.ixnezo.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.coolerfall.daemon.DaemonHelper;
import com.ixnezo.common.UserManager;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.common.https.CommHttpHelper;
import com.galmevo.deviceslist.shortcut.SceneUtils;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.LinkedList;
import java.util.List;

public class ActivityManagement {
    /**
     * Pairs an activity with the extras it was registered with; removeActivity compares these
     * wrapper objects by identity.
     */
    public static class ActivityData {
        public Activity activity;
        public Bundle Extras;

        public ActivityData(Activity activity, Bundle _extras) {
            this.activity = activity;
            Extras = _extras;
        }
    }

    /**
     * These three fields follow the newest entry: addActivity sets them, and removeActivity moves
     * them to the new list tail or nulls them when the list empties.
     */
    private Activity LastActivity;
    private String LastActivityName;
    private Bundle LastActivityExtras;
    private List<ActivityData> activityStack;
    private ActivityData mainActivity;
    private static ActivityManagement instance;
    /**
     * Starts minus stops, never clamped, so unmatched stops can push it below zero, which
     * isAppOnBackground still reads as background.
     */
    private int refCount = 0;

    private ActivityManagement() {
        activityStack = new LinkedList<ActivityData>();
    }

    /**
     * Created on the first call and returned on every later one.
     */
    public static ActivityManagement getInstance() {
        if (instance == null) {
            instance = new ActivityManagement();
        }
        return instance;
    }

    /**
     * Example: one start then one stop gives 1 - 1 = 0, which counts as background.
     */
    public boolean isAppOnBackground() {
        return refCount <= 0;
    }

    public void onActivityStart() {
        ++refCount;
    }

    public void onActivityStop() {
        --refCount;
    }

    /**
     * Queries the system instead of refCount, so it works without the start and stop calls.
     */
    public static boolean isAppOnForeground(Context context) {
        if (context == null) return false;
        String packageName = context.getPackageName();
        ActivityManager activityManager =
            (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        boolean isForeground = false;
        // From API 21 on, the running-process list is checked; older versions inspect the top
        // activity of the single newest task.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // No process information available: treated as foreground
            if (appProcesses == null) return true;

            // Foreground when any process of foreground importance lists this package; the scan
            // runs to the end, which does not change the result.
            for (int i = 0; i < appProcesses.size(); i++) {
                RunningAppProcessInfo appProcess = appProcesses.get(i);
                if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : appProcess.pkgList) {
                        if (activeProcess.equals(packageName)) isForeground = true;
                    }
                }
            }
        } else {
            // Only one task is requested; an empty list leaves the result false.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            if (runningTaskInfos.size() > 0) {
                ComponentName componentInfo = runningTaskInfos.get(0).topActivity;
                isForeground = componentInfo.getPackageName().equals(packageName);
            }
        }
        return isForeground;
    }

    /**
     * A null activity is ignored; the same class may be added many times, each as its own entry.
     */
    public void addActivity(Activity act, Bundle _extras) {
        if (act != null) {
            activityStack.add(new ActivityData(act, _extras));
            LastActivity = act;
            LastActivityName = act.getClass().getName();
            LastActivityExtras = _extras;
        }
    }

    /**
     * Matches on exact runtime class, so another instance of the same class counts, while a
     * subclass does not.
     */
    public boolean checkHasActivity(Activity act) {
        if (act == null) return false;

        for (int i = 0; i < activityStack.size(); i++) {
            if (activityStack.get(i).activity.getClass() == act.getClass()) return true;
        }
        return false;
    }

    /**
     * The list tail is the most recently added entry still present.
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1).activity;
    }

    public Activity getLastActivity() {
        // Returns null whenever the list is empty, even if LastActivity still holds a reference,
        // as after finishAllActivity, which clears the list without resetting it.
        return activityStack.isEmpty() ? null : LastActivity;
    }

    public String getLastActivityName() {
        // Not gated on the list, so it can still return a name after finishAllActivity.
        return LastActivityName;
    }

    /**
     * Removes the oldest entry of the same class, not necessarily act itself: with [A1, B, A2],
     * removeActivity(A2) removes A1.
     */
    public void removeActivity(Activity act) {
        ActivityData last = null;
        if (act != null) {
            for (int i = 0; i < activityStack.size(); i++) {
                ActivityData activityData = activityStack.get(i);
                if (activityData != null && activityData.activity != null && activityData.activity.getClass() == act.getClass()) {
                    activityStack.remove(i);
                    last = activityData;
                    break;
                }
            }
        }
        // The newest-entry fields change only when something was removed; they then point at the
        // new tail.
        if (last != null) {
            if (activityStack.isEmpty()) {
                LastActivity = null;
                LastActivityName = null;
                LastActivityExtras = null;
            } else {
                ActivityData activityData = activityStack.get(activityStack.size() - 1);
                if (activityData != last) {
                    LastActivity = activityData.activity;
                    LastActivityExtras = activityData.Extras;
                    LastActivityName = activityData.activity.getClass().getName();
                }
            }
        }
    }

    /**
     * Finishes each entry and then empties the list; the newest-entry fields and mainActivity are
     * left as they were.
     */
    public void finishAllActivity() {
        for (ActivityData a : activityStack) {
            if (a != null) {
                a.activity.finish();
            }
        }
        activityStack.clear();
    }

    public void finishOtherActivity(Activity act) {
        ActivityData preserve = null;
        for (ActivityData a : activityStack) {
            // Compares instances by identity; if act is not in the list, every entry is finished
            // and the list ends empty.
            if (a.activity != act) {
                a.activity.finish();
            } else {
                preserve = a;
            }
        }
        // The list is rebuilt so it holds only the preserved entry.
        activityStack.clear();
        if (preserve != null) {
            activityStack.add(preserve);
        }
    }

    public void finishActivity(Activity act) {
        if (act != null) {
            // Removal goes by class, as in removeActivity, before the instance itself is finished.
            removeActivity(act);
            act.finish();
        }
    }

    public void finishActivity(Class<?>... claszz) {
        // A null array is ignored; each class is handled in turn.
        if (claszz != null) {
            for (Class<?> clazz : claszz) {
                finishActivity(clazz);
            }
        }
    }

    public void finishActivity(Class<?> clazz) {
        for (ActivityData a : activityStack) {
            if (a.activity.getClass().equals(clazz)) {
                // Stopping at the first match is required because finishActivity removes from the
                // list being iterated; only the oldest instance of the class is finished.
                finishActivity(a.activity);
                break;
            }
        }
    }

    /**
     * 获取指定Activity的实例
     */
    public Activity getActivityByClassName(Class<?> clazz) {
        // Scans from the oldest entry and returns the first with exactly this class, or null.
        Activity result = null;
        for (ActivityData a : activityStack) {
            if (a.activity.getClass().equals(clazz)) {
                result = a.activity;
                break;
            }
        }
        return result;
    }

    /**
     * 获取当前Activity数量
     */
    public int getCount() {
        // Duplicates of one class each count.
        return activityStack.size();
    }

    public void setMainActivity(ActivityData mainActivity) {
        // Held apart from the list and not updated by the finish methods; checkMainActivityAlive
        // clears it.
        this.mainActivity = mainActivity;
    }

    public ActivityData getMainActivity() {
        return mainActivity;
    }

    /**
     * 用于处理应用退出时的各个残留项的释放
     */
    public void AppExit(Activity act, boolean bNeedLoginWhenExit) {
        // All users are logged out only when no login is required after exit.
        if (!bNeedLoginWhenExit){
            UserManager.sharedUserManager().logoutAllUsers();
        }
        SceneUtils.removeAllNotiScene();
        CommHttpHelper.getInstance().cancelAllRequest();
        HistoryRecordAgent.getInstance().releaseAll();

        // The exit-safely flag is written before the daemon stops and the process ends.
        Config.getInstance(act).setExitSafely(true);
        DaemonHelper.stopDaemon(act);
        // The cast requires the application to be a CLibApplication; any other type throws
        // ClassCastException.
        CLibApplication app = (CLibApplication) act.getApplication();
        if (app != null) {
            app.stopClibService();
        }
        if (activityStack.size() > 0) {
            finishAllActivity();
        }

        // Analytics are told before killProcess, since code after that call cannot be relied on to
        // run.
        UserAnalysisAgent.onKillProcess(act);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }


    /**
     * With true only the activities are finished and the process keeps running; with false it also
     * sets the exit flag, stops the daemon and exits with status 10, using the application
     * context.
     */
    public void AppExit(Boolean b) {
        finishAllActivity();
        if (!b) {
            Config.getInstance(CLibApplication.getAppContext()).setExitSafely(true);
            DaemonHelper.stopDaemon(CLibApplication.getAppContext());
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    @TargetApi(17)
    public void checkMainActivityAlive() {
        if (mainActivity != null && mainActivity.activity != null) {
            Activity act = mainActivity.activity;
            // isDestroyed exists only from API 17, so older versions rely on isFinishing alone.
            if (Build.VERSION.SDK_INT >= 17) {
                if (act.isFinishing() || act.isDestroyed()) {
                    mainActivity = null;
                }
            } else if (act.isFinishing()){
                mainActivity = null;
            }
        }
    }
}
